/*
 * Creates the property object for a boolean parameter type in MOST or BAP models. getXMLType
 * resolves the XML metadata from "Boolean", the base type name and the type id, and falls back to
 * a fixed Boolean type with a warning when the lookup fails. createBusinessObject takes the
 * property built by the superclass. For MOST elements that carry a TypeRef attribute, it copies
 * the base type from the inherited xmlType field.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Represents an import of parameter of boolean parameter type.
 * 
 *
 */
public class ParameterTypeBooleanImport extends ParameterTypeImport {

	/**
	 * The ParameterProperty for this parameter.
	 * 
	 * @param importContext can be used to collect {@link XMLModelViolation}s
	 * @return the businessobject
	 */
	@Override
	public Object createBusinessObject(ImportContext importContext) {
		Object bo = super.createBusinessObject(importContext);
		if (bo instanceof ParameterBooleanProperty) {
			ParameterBooleanProperty booleanProperty = (ParameterBooleanProperty) bo; 
			// Only MOST properties get their base type overwritten here; BAP properties keep what
			// the superclass set, and so does a MOST element without TypeRef.
			if (isMOST()) {
				String baseTypeRef = getDocumentNode().getAttributeValue("TypeRef");
				if(baseTypeRef != null ){
					String baseType = xmlType.getBaseType();
					booleanProperty.setBaseTypeString(baseType);
				}
			}
			return booleanProperty;
		} 
		// Reached when the superclass returned a non-boolean object: an Error is recorded and a
		// plain property with base type "Boolean" is returned instead.
		addModelViolation(importContext, new XMLModelViolation("Parameter.TypeBoolean", ModelViolation.Severity.Error, (ElementWithPosition) getDocumentNode()));
		ParameterBooleanProperty property = new ParameterBooleanProperty();
		property.setBaseTypeString("Boolean");
		return property;
	}

	@Override
	protected XmlParameterType getXMLType(ImportContext importContext) {
		XmlParameterType xmlType = null;
		try {
			if(isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("Boolean",  getBaseTypeName(), getTypeId());
			} else {
				xmlType = XmlParameterTypeBAP.forTypeID("Boolean",  getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			// Downgraded to a warning because the default Boolean type below replaces the failed
			// lookup.
			modelViolation.setSeverity(ModelViolation.Severity.Warning);
			addModelViolation(importContext, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
			if (isMOST()) {
				xmlType = getDefaultXmlParameterTypeMOST();
			} else {
				xmlType = getDefaultXmlParameterTypeBAP();
			}
		}
		return xmlType;
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeMOST() {
		try {
			return XmlParameterTypeMOST.forName("Boolean");
		} catch (ModelViolation e) {
			// The built-in "Boolean" name is expected to resolve, so a violation here becomes an
			// unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeBAP() {
		try {
			return XmlParameterTypeBAP.forName("Boolean");
		} catch (ModelViolation e) {
			throw new IllegalStateException(e);
		}
	}

}
