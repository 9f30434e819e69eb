package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.BAPFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassification;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationBAP;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.PosDescriptionExport;
import de.evrirel.eedb.network.util.DevelopmentError;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jdom.Element;

/**
 * Exports a function.
 * 
 */
public abstract class FunctionExport extends Export {
	/**
	 * Static and filled once when the class loads, so all instances share the same
	 * classification-to-export-class lookup.
	 */
	private static Map<AbstractFunctionClassification, Class<?>> functionClassifications = new HashMap<AbstractFunctionClassification, Class<?>>();
	
	static {
		// A MOSTSpecificationException in initClass becomes a RuntimeException here, so the class
		// fails to initialise and cannot be used.
		initClass();
	}

	
	/**
	 * Subclasses have to return an XML root element representing a "Method" or "Property" element
	 * @see de.evrirel.eedb.network.exchange.xml.exporting.Export#createLocalXml(ExportContext context)
	 */
	protected abstract Element createLocalXml(ExportContext context);
	
	/**
	 * Adds a "FunctionClass" element to the root and returns its "Property" or "Method" child element.
	 * @see de.evrirel.eedb.network.exchange.xml.exporting.Export#createTailXml(Element root, ExportContext context)
	 */
	protected Element createTailXml(Element root, ExportContext context) {
		Element functionClassNode = new Element("FunctionClass"); 
		// ClassRef holds the class ID of the XML classification, which depends on isMOST().
		functionClassNode.setAttribute("ClassRef", getFunctionClassAttribute());
		root.addContent(functionClassNode);

		PosDescriptionExport.addFunctionClassDesc(functionClassNode, getFunction());
				
		String typeTag;
		if (getFunction().isProperty()) {
			typeTag = "Property";
		} else {
			typeTag = "Method";
		}
		// The returned node is the Property or Method child, not functionClassNode, so later
		// content is placed under that child.
		Element functionPropertyOrMethodNode = addChildNode(functionClassNode, typeTag);
		// Only MOST properties carry Notification, and only when the value is set; a null value
		// means the attribute is left out.
		if (getFunction().isProperty() && getFunction().isMOST()) {
			MOSTFunction mostFunction = (MOSTFunction)getFunction();
			if (mostFunction.getPropertyNotification() != null) {
				functionPropertyOrMethodNode.setAttribute("Notification", mostFunction.getPropertyNotification().booleanValue() ? "true" : "false");
			}
		}
		
		return functionPropertyOrMethodNode;
	}
	
	/**
	 * Returns a collection containing the function classification of the function.
	 * @see Export#getChildElements(ExportContext context)
	 */
	protected Collection<?> getChildElements(ExportContext context) {
		// A set with a single entry, so there is exactly one child export, for the function's own
		// classification.
		Collection<AbstractFunctionClassification> answer = new HashSet<AbstractFunctionClassification>();
		answer.add(getFunction().getFunctionClassification());
		return answer;
	}
	
	/**
	 * Returns the classID of the classification.
	 */
	protected String getFunctionClassAttribute() {
		return getXmlFunctionClassification().getClassID();
	}
	
	/**
	 * Creates the function classification export for the given child element.
	 * @see #getChildElements(ExportContext context)
	 */
	protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
		FunctionClassificationExport childExport;
		
		// This can be null when getFunction() is null, and the setters below would then throw a
		// NullPointerException.
		childExport = newFunctionClassificationExport();
		
		childExport.setElement(childElement);
		childExport.setParent(this);
		childExport.setExportType(getExportType());
		
		return childExport;
	}

	/**
	 * Returns the function element itself.
	 */
	public AbstractFunction getFunction() {
		return (AbstractFunction) getElement();
	}
	
	/**
	 * Returns the function class description.
	 */
	protected String getFunctionClassDesc() {
		return getXmlFunctionClassification().getName();
	}
	
	/**
	 * For every function class a map contains itself and its export class.
	 */
	private Map<AbstractFunctionClassification, Class<?>> getFunctionClassifications() {
		return functionClassifications;
	}

	/**
	 * Returns the XML representation of the function classification:
	 * a MOST function classification if this export is MOST, otherwise a BAP one.
	 */
	protected XmlFunctionClassification getXmlFunctionClassification() {
		if (this.isMOST()) {
			return XmlFunctionClassificationMOST.forMOSTFunctionClassification(getFunction().getFunctionClassification());
		}
		return XmlFunctionClassificationBAP.forBAPFunctionClassification(getFunction().getFunctionClassification());
	}
	
	private static void initClass() {
		try {
			// Lookup relies on the classifications' equals and hashCode; an entry only matches if
			// named(...) returns an equal object to the one the function holds.
			functionClassifications.put(MOSTFunctionClassification.named("Array"), ArrayFunctionClassificationExport.class);
			// Dynamic arrays reuse the array export, and BAP Array does the same below.
			functionClassifications.put(MOSTFunctionClassification.named("Dynamic Array"), ArrayFunctionClassificationExport.class);
			functionClassifications.put(MOSTFunctionClassification.named("Record"), RecordFunctionClassificationExport.class);
			functionClassifications.put(MOSTFunctionClassification.named("Unclassified Property"), UnclassifiedFunctionClassificationExport.class);
			functionClassifications.put(MOSTFunctionClassification.named("Container"), ContainerFunctionClassificationExport.class);
			functionClassifications.put(MOSTFunctionClassification.named("Sequence Property"), SequencePropertyFunctionClassificationExport.class);
			functionClassifications.put(MOSTFunctionClassification.named("Sequence Method"), SequenceMethodFunctionClassificationExport.class);
			functionClassifications.put(BAPFunctionClassification.named("Array"), ArrayFunctionClassificationExport.class);
			// BAP Cache maps to the base export, which is the same as having no entry at all.
			functionClassifications.put(BAPFunctionClassification.named("Cache"), FunctionClassificationExport.class);
			functionClassifications.put(BAPFunctionClassification.named("Unclassified Property"), UnclassifiedFunctionClassificationExport.class);
			// Unclassified Method shares the export class with Unclassified Property, which skips
			// Length for methods.
			functionClassifications.put(BAPFunctionClassification.named("Unclassified Method"), UnclassifiedFunctionClassificationExport.class);
		} catch (MOSTSpecificationException ex) {
			throw new RuntimeException(ex);
		}
	}
	

	/**
	 * Returns TRUE if the function is a property function.
	 */
	protected boolean isProperty() {
		return getFunction().isProperty();
	}

	/**
	 * Creates a new function classification export.
	 */
	protected FunctionClassificationExport newFunctionClassificationExport() {
		if (getFunctionClassifications() == null || getFunction() == null) {
			return null;
		}
		Class<?> exportClass = (Class<?>) getFunctionClassifications().get(getFunction().getFunctionClassification());
		if (exportClass == null) {
			// A classification with no entry in the map falls back to the base export.
			exportClass = FunctionClassificationExport.class;
		}
		try {
			// Every mapped class needs a public no-argument constructor; a failure to create it
			// becomes a DevelopmentError.
			return (FunctionClassificationExport)exportClass.newInstance();
		} catch (Exception e) {
			throw new DevelopmentError(e);
		}
	}
}
