/*
 * Builds the "Definition" XML element that lists the class, command, report, type, unit and error
 * definitions an export refers to by ID. Subclasses supply the class, command, report and type
 * lists through the abstract methods and build each entry with the protected newXxxDefElement
 * factories. Unit definitions come from the ExportContext, sorted by name and then code. The error
 * list is a fixed table here that subclasses may override. createXml sets the order in which the
 * groups appear under the root.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

/**
 * Each newXxxDefElement factory returns a detached element that the caller places in its list.
 * createXml then attaches those elements to the root.
 */
public abstract class DefinitionExport extends Export {

    /**
     * Each of these abstract list methods is called once per createXml call. Its elements are
     * added to the root in the order the list returns them.
     */
    protected abstract List<Element> classDefElements();

    protected abstract List<Element> mCmdDefElements();

    protected abstract List<Element> mReportDefElements();

    protected abstract List<Element> pReportDefElements();

    protected abstract List<Element> pCmdDefElements();

    protected abstract List<Element> typeDefElements();

    private void addChildElements(Element parent, List<Element> childs) {
	for (Element child : childs) {
	    parent.addContent(child);
	}
    }

    /**
     * The groups are appended in a fixed sequence: classes, property commands, method commands,
     * property reports, method reports, types, units and errors. The XML children follow this
     * sequence, so reordering these calls changes the output document.
     */
    public org.jdom.Element createXml(ExportContext context) {
	final Element root = new Element("Definition");

	addChildElements(root, classDefElements());
	addChildElements(root, pCmdDefElements());
	addChildElements(root, mCmdDefElements());
	addChildElements(root, pReportDefElements());
	addChildElements(root, mReportDefElements());
	addChildElements(root, typeDefElements());
	// Units are the only group read from the context, so unit definitions depend on the units the
	// context holds at the time of the call.
	addChildElements(root, unitDefElements(context));
	addChildElements(root, errorDefElements());

	return root;
    }

    /**
     * ClassDefDesc is always given null. Its handling is left to addTextedChildNode.
     */
    protected Element newClassDefElement(String classID, String name) {
	Element element = new Element("ClassDef");
	element.setAttribute("ClassID", classID);
	addTextedChildNode(element, "ClassDefName", name);
	addTextedChildNode(element, "ClassDefDesc", null);
	return element;
    }

    protected Element newErrorDefElement(String id, String code, String codeDesc, String info, String infoDesc) {

	Element element = new Element("ErrorDef");
	element.setAttribute("ErrorID", id);
	addTextedChildNode(element, "ErrorDefCode", code);
	addTextedChildNode(element, "ErrorDefCodeDesc", codeDesc);
	addTextedChildNode(element, "ErrorDefInfo", info);
	addTextedChildNode(element, "ErrorDefInfoDesc", infoDesc);

	return element;
    }

    /**
     * The ID is the name with an "MCmd" prefix, so "Start" becomes "MCmdStart". The same name can
     * therefore also appear as a property command, whose ID gets the "PCmd" prefix instead.
     */
    protected Element newMCmdDefElement(String name) {
	Element element = new Element("MCmdDef");
	element.setAttribute("MCmdID", "MCmd" + name);
	addTextedChildNode(element, "CmdDefName", name);
	addTextedChildNode(element, "CmdDefDesc", null);

	return element;
    }

    /**
     * Builds the name-only element first, so CmdDefOPType always comes after CmdDefName and
     * CmdDefDesc. The same pattern holds for the opType overloads of the report and property
     * factories below.
     */
    protected Element newMCmdDefElement(String name, String opType) {
	Element element = newMCmdDefElement(name);
	addTextedChildNode(element, "CmdDefOPType", opType);

	return element;
    }

    protected Element newMReportDefElement(String name) {
	Element element = new Element("MReportDef");
	element.setAttribute("MReportID", "MReport" + name);
	addTextedChildNode(element, "ReportDefName", name);
	addTextedChildNode(element, "ReportDefDesc", null);

	return element;
    }

    protected Element newMReportDefElement(String name, String opType) {
	Element element = newMReportDefElement(name);
	addTextedChildNode(element, "ReportDefOPType", opType);

	return element;
    }

    protected Element newPCmdDefElement(String name, String opType) {
	Element element = newPCmdDefElement(name);
	addTextedChildNode(element, "CmdDefOPType", opType);

	return element;
    }

    protected Element newPCmdDefElement(String name) {
	Element element = new Element("PCmdDef");
	element.setAttribute("PCmdID", "PCmd" + name);
	addTextedChildNode(element, "CmdDefName", name);
	addTextedChildNode(element, "CmdDefDesc", null);

	return element;
    }

    protected Element newPReportDefElement(String name, String opType) {
	Element element = newPReportDefElement(name);
	addTextedChildNode(element, "ReportDefOPType", opType);

	return element;
    }

    protected Element newPReportDefElement(String name) {
	Element element = new Element("PReportDef");
	element.setAttribute("PReportID", "PReport" + name);
	addTextedChildNode(element, "ReportDefName", name);
	addTextedChildNode(element, "ReportDefDesc", null);

	return element;
    }

    protected Element newTypeDefElement(String id, String name, String size) {
	Element element = new Element("TypeDef");
	element.setAttribute("TypeID", id);
	addTextedChildNode(element, "TDefName", name);
	addTextedChildNode(element, "TDefDesc", null);
	addTextedChildNode(element, "TDefSize", size);

	return element;
    }

    /**
     * Unlike the other optional fields, UnitDefGroup is skipped entirely when group is null, so
     * units without a group get no UnitDefGroup child.
     */
    protected Element newUnitDefElement(String id, String name, String code, String group) {
	Element element = new Element("UnitDef");
	element.setAttribute("UnitID", id);
	addTextedChildNode(element, "UnitDefName", name);
	addTextedChildNode(element, "UnitDefCode", code);
	if (group != null) {
	    addTextedChildNode(element, "UnitDefGroup", group);
	}

	return element;
    }

    private List<Element> unitDefElements(ExportContext context) {
	List<Element> unitDefs = new ArrayList<Element>();
	for (MOSTUnit unit : sortedMOSTUnits(context.getUnits())) {
	    unitDefs.add(newUnitDefElement(unit.getUnitId(), unit.getName(), unit.getCode(), unit.getGroup()));
	}
	return unitDefs;
    }

    /**
     * Sorts a new list, so the caller's collection is never reordered. Two units with the same
     * name are ordered by their codes.
     */
    protected List<? extends MOSTUnit> sortedMOSTUnits(Collection<? extends MOSTUnit> units) {
	List<MOSTUnit> unitsSorted = new ArrayList<MOSTUnit>(units);
	Collections.sort(unitsSorted, new Comparator<MOSTUnit>() {
	    public int compare(MOSTUnit o1, MOSTUnit o2) {
		return CompareTo.lexCompareTo(o1.getName(), o2.getName(), o1.getCode(), o2.getCode());
	    }
	});
	return unitsSorted;
    }

    /**
     * Each ID is "error_general_" followed by the code string, for example "error_general_0x05"
     * for code "0x05". The fourth argument fills ErrorDefInfo, and ErrorDefInfoDesc is always
     * null.
     */
    protected List<Element> errorDefElements() {
	List<Element> errorDefs = new ArrayList<Element>();
	errorDefs.add(newErrorDefElement("error_general_0x01",
		"0x01", " = FBlockID not available", "0x00", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x02",
		"0x02", " = InstID not available", "0x00", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x03",
		"0x03", " = FktID not available", "0x00", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x04",
		"0x04", " = OPType not available", "return OPType", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x05",
		"0x05", " = Invalid length", "0x00", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x06",
		"0x06", " = Parameter wrong / out of range", "return Parameter", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x07",
		"0x07", " = Parameter not available", "return Parameter", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x08",
		"0x08", " = Parameter missing", "0x00", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x09",
		"0x09", " = Too many parameters", "0x00", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x0A",
		"0x0A", "= Seconary Node", "return Address of Primary", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x0B",
		"0x0B", " = Device Malfunction", "return Parameter", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x0C",
		"0x0C", " = Segmentation Error", //$NON-NLS-1$ //$NON-NLS-2$
		"0x01 First segment missing;\n0x02 Target device does not provide enough buffers to handle a message of this size;\n0x03 Unexpected segment number;\n0x04 Too many unfinished segmentation messages pending;\n0x05 Timeout while waiting for next segment;\n0x06 Device not capable to handle segmented messages;\n0x07 Segmented message has not been finished before the arrival of another message sent by the same node", //$NON-NLS-1$
		null));
	errorDefs.add(newErrorDefElement("error_general_0x20",
		"0x20", " = Function specific", //$NON-NLS-1$ //$NON-NLS-2$
		"0x01 Buffer overflow; 0x02 List overflow; 0x03 Element overflow; 0x04 Value not available", //$NON-NLS-1$
		null));
	errorDefs.add(newErrorDefElement("error_general_0x40",
		"0x40", " = Busy", "return Parameter", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x41",
		"0x41", " = Not available", "return Parameter", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x42",
		"0x42", "= Processing Error", "return Parameter", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	errorDefs.add(newErrorDefElement("error_general_0x43",
		"0x43", "= Method aborted", "return Parameter", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	// The last entry has no code, description or info, so it always follows the coded entries.
	errorDefs.add(newErrorDefElement("error_general_unknown", //$NON-NLS-1$
		null, null, null, null));
	return errorDefs;
    }

}
