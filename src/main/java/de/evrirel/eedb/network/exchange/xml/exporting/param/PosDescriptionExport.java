package de.evrirel.eedb.network.exchange.xml.exporting.param;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCollectionProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassification;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationBAP;
import de.evrirel.eedb.network.exchange.xml.XmlFunctionClassificationMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.XmlSupport;
import de.evrirel.eedb.network.util.DevelopmentError;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * This is the base class for all function parameter exporters.
 * It contains a factory method which constructs the correct subclass.
 * 
 */
public abstract class PosDescriptionExport extends XmlSupport {

	/** The element in the XML document which will receive the FunctionClassUsage subchild. */
	protected Element element;

	/** The function being exported. */
	protected AbstractFunction function;

	/**
	 * The function parameter for the function being exported.  It may be an array,
	 * a record or null, the allowed types depending on the exporter subclass.
	 */
	protected ParameterCollectionProperty classificationProperty;

	/**
	 * Export the subchild for FunctionClassUsage with tag FunctionClassDesc.
	 * This is done by one of the subclasses.
	 *
	 * @see PosDescriptionArrayExport#addFunctionClassDesc
	 * @see PosDescriptionRecordExport#addFunctionClassDesc
	 */
	public abstract void addFunctionClassDesc();

	/**
	 * Construct a suitable exporter instance based on the function type, then
	 * export the subchild for FunctionClassUsage with tag FunctionClassDesc.
	 * This is done by one of the subclasses.
	 * 
	 * @param parent	The element that receives the new subchild.
	 * @param function	The function being exported.
	 */
	public static void addFunctionClassDesc(Element parent, AbstractFunction function) {
		// Each call builds a fresh exporter, so no state carries between functions.
		ParameterCollectionProperty property = getClassificationProperty(function);
		PosDescriptionExport export = newPosDescriptionExport(property, function);
		export.setFunction(function);
		export.setElement(parent);
		// The property must be set before export, because subclasses read it through
		// getClassificationProperty.
		export.setClassificationProperty(property);
		export.addFunctionClassDesc();
	}

	/**
	 * Export the FunctionClassUsage subchild with tag PosDescription.
	 * This is done by one of the subclasses.
	 *
	 * @see PosDescriptionArrayExport#addPosDecription
	 * @see PosDescriptionRecordExport#addPosDecription
	 */
	public abstract void addPosDecription();

	/**
	 * Construct a suitable exporter instance based on the function type, then
	 * export the subchild for FunctionClassUsage with tag PosDescription.
	 * This is done by one of the subclasses.
	 * 
	 * @param parent	The element that receives the new subchild.
	 * @param function	The function being exported.
	 */
	public static void addPosDescription(Element parent, AbstractFunction function) {
		ParameterCollectionProperty property = getClassificationProperty(function);
		PosDescriptionExport export = newPosDescriptionExport(property, function);
		export.setFunction(function);
		export.setElement(parent);
		export.setClassificationProperty(property);
		export.addPosDecription();
	}

	/**
	 * The map of classification property types and the specific exporter classes.
	 * The classification property types may be "Array" or "Record".
	 */
	private static Map<AbstractParameterType, Class<?>> exports = new HashMap<AbstractParameterType, Class<?>>();

	static {
		initClass();
	}

	public ParameterCollectionProperty getClassificationProperty() {
		return classificationProperty;
	}

	/** Return the function's array property or record property, or null if none. */
	protected static ParameterCollectionProperty getClassificationProperty(AbstractFunction function) {
		// The first optype parameter whose property matches the classification wins; later ones
		// are ignored.
		for (AbstractParameter parameter : function.getAllOptypeParameters()) {
			ParameterProperty arrProperty = parameter.getProperty();
			// Support special xml writing in case it is a array or record classification,
			// so check the optype properties
			if ("Array".equals(function.getFunctionClassification().getName())
					|| "Dynamic Array".equals(function.getFunctionClassification().getName())
					|| "Long Array".equals(function.getFunctionClassification().getName())
					|| "Array".equals(function.getFunctionClassification().getName())) {
				if (arrProperty instanceof ParameterArrayProperty) {
					return (ParameterArrayProperty) arrProperty;
				}
			} else if ("Record".equals(function.getFunctionClassification().getName())) {
				// A "Record" classification accepts only record properties, so an array property
				// here gives null.
				if (arrProperty instanceof ParameterRecordProperty) {
					return (ParameterRecordProperty) arrProperty;
				}
			}
		}
		return null;
	}

	public Element getElement() {
		return element;
	}

	public AbstractFunction getFunction() {
		return function;
	}

	/** Return the function classification name of a leaf sub parameter. */
	protected String getFunctionClassificationNameFor(AbstractParameter subParameter) {
		// A null sub parameter maps to an empty string rather than failing.
		if (subParameter == null) {
			return "";
		}
		AbstractParameterType subParameterType = subParameter.getProperty().getType();
		XmlFunctionClassification xmlFunctionClassification;
		// MOST types are looked up in the MOST table, all others in the BAP table.
		if (subParameterType.isMOST()) {
			xmlFunctionClassification = XmlFunctionClassificationMOST.forAssociatedType(subParameterType);
		} else {
			xmlFunctionClassification = XmlFunctionClassificationBAP.forAssociatedType(subParameterType);
		}

		// Falls back to the raw type name when no XML classification is associated.
		return (xmlFunctionClassification != null) ? xmlFunctionClassification.getName()
				: subParameterType.getName();
	}

	/** Fetch the XML function classification of the function. */
	protected XmlFunctionClassification getXmlFunctionClassification() {
		if (getFunction().isMOST()) {
			return XmlFunctionClassificationMOST
					.forMOSTFunctionClassification(getFunction().getFunctionClassification());
		}
		return XmlFunctionClassificationBAP
				.forBAPFunctionClassification(getFunction().getFunctionClassification());
	}

	/** Initialize the map of classification property types and the specific exporter classes. */
	private static void initClass() {
		// A lookup failure while filling the map aborts class initialization with a
		// RuntimeException.
		try {
			exports.put(MOSTParameterType.named("Array"), PosDescriptionArrayExport.class);
			exports.put(MOSTParameterType.named("Record"), PosDescriptionRecordExport.class);
			exports.put(BAPParameterType.named("Array"), PosDescriptionArrayExport.class);
			exports.put(BAPParameterType.named("Record"), PosDescriptionRecordExport.class);
		} catch (MOSTSpecificationException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Construct a suitable exporter instance based on the function type.
	 * 
	 * @param aClassificationProperty 	The function's classification property, which may be
	 * 									an array, record or null.
	 * @param aFunction					The function being exported.
	 * @return PosDescriptionExport new instance
	 */
	protected static PosDescriptionExport newPosDescriptionExport(
			ParameterCollectionProperty aClassificationProperty,
			AbstractFunction aFunction) {
		// Array-of-record functions are checked first, before the map lookup, so they never reach
		// the plain array exporter.
		if (aFunction.getFunctionClassificationName().contains("Array")
				&& aFunction.isArrayOfRecordClassification()) {
			return new PosDescriptionArrayOfRecordExport();
		}

		if (aClassificationProperty != null) {
			// A property type missing from the map gives a null class, and newInstance then fails.
			Class<?> cls = (Class<?>) exports.get(aClassificationProperty.getType());
			try {
				return (PosDescriptionExport) cls.newInstance();
			} catch (Exception ex) {
				throw new DevelopmentError(ex);
			}
		}
		// Functions with no array or record property get the default exporter.
		return new PosDescriptionDefaultExport();
	}

	public void setClassificationProperty(ParameterCollectionProperty newClassificationProperty) {
		classificationProperty = newClassificationProperty;
	}

	public void setElement(Element newElement) {
		element = newElement;
	}

	public void setFunction(AbstractFunction newFunction) {
		function = newFunction;
	}
}
