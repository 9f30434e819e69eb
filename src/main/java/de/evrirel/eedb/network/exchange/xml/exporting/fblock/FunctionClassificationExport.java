package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassification;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationBAP;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterUse;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterUseExport;
import de.evrirel.eedb.network.exchange.xml.exporting.param.PosDescriptionExport;

import java.util.Collection;

import org.jdom.Element;

/**
 * Exports a function classification.
 * 
 */
public class FunctionClassificationExport extends Export {
	/**
	 * Returns a new XML element named after the node name of the function classification.
	 * <p>
	 * The subclasses are responsible for adding further content.
	 * @see de.evrirel.eedb.network.exchange.xml.exporting.Export#createLocalXml(ExportContext context)
	 */
	protected Element createLocalXml(ExportContext context) {
		// The element name comes from the XML classification chosen by isMOST(), so a MOST and a
		// BAP function with the same classification name may yield different element names.
		return new Element(getXmlFunctionClassification().getNodeName());
	}

	/**
	 * Adds the position description for "PArray" and "PRecord" elements.
	 * @see de.evrirel.eedb.network.exchange.xml.exporting.Export#createTailXml(Element root, ExportContext context)
	 */
	protected Element createTailXml(Element root, ExportContext context) {
		// Only PArray and PRecord get a position description; any other node name is returned with
		// no added content.
		if (root.getName().equals("PArray") || root.getName().equals("PRecord")) {
			PosDescriptionExport.addPosDescription(root, getFunction());
		}
				
		return root;
	}
	
	/**
	 * @see Export#getChildElements(ExportContext context).
	 * <p>
	 * Returns the parameter uses read from the optype calls of the function.
	 */
	protected Collection<?> getChildElements(ExportContext context) {
		// Each parameter use found in the function's optype calls becomes one child export; the
		// collection's order is the order in which the children are exported.
		return ParameterUse.readAllFrom(getFunction().getOptypeCalls());
	}

	/**
	 * @see #getChildElements(ExportContext context)
	 * <p>
	 * Creates a parameter use export for the given child element.
	 */
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		Export childExport;
		
		// Every child is a ParameterUseExport whatever the classification, so subclasses that need
		// other children must override this method.
		childExport = new ParameterUseExport();
		
		childExport.setElement(childElement);
		childExport.setParent(this);
		// The export type is copied so that isMOST() in the child gives the same answer as in this
		// export.
		childExport.setExportType(getExportType());
		
		return childExport;
	}

	/**
	 * Returns the XML representation of the function classification:
	 * a MOST function classification if this export is MOST, otherwise a BAP one.
	 */
	protected XmlFunctionClassification getXmlFunctionClassification() {
		// MOST and BAP are the only two cases; every export that is not MOST is treated as BAP.
		if (this.isMOST()) {
			return XmlFunctionClassificationMOST.forMOSTFunctionClassification(getFunction().getFunctionClassification());
		}
		return XmlFunctionClassificationBAP.forBAPFunctionClassification(getFunction().getFunctionClassification());
	}
}
