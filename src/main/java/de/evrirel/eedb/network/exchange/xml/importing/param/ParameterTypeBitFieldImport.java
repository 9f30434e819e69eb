/*
 * Creates the property object for a bitfield parameter type in MOST or BAP models.
 * createBusinessObject resolves the XML type itself from "BitField", the base type name and
 * getTypeId, and falls back to a fixed BitField type with a warning when the lookup fails. It then
 * asks the resolved parameter type for a new property and, when a base type reference exists,
 * derives its base type string from it.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * Represents an import of parameter of bitfield parameter type.
 * 
 *
 */
public class ParameterTypeBitFieldImport extends ParameterTypeImport {

	/**
	 * @return constructs the id used to identify the type of the parameter for the xml meta data 
	 */
	@Override
	protected String getTypeId() {
		if (isMOST()) {
			return super.getTypeId();
		} else {
			// BAP identifies the type by the base type reference instead of the inherited id.
			return getBaseTypeRef();
		}
	}

	/**
	 * Create the parameter property for this bitfield parameter.
	 * 
	 * @param importContext can be used to collect {@link XMLModelViolation}s
	 * @return the businessobject
	 */
	@Override
	public Object createBusinessObject(ImportContext importContext) {
		XmlParameterType xmlType = null;
		try {
			if(isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("BitField",  getBaseTypeName(), getTypeId());
			} else {
				xmlType = XmlParameterTypeBAP.forTypeID("BitField",  getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			// A failed lookup is only a warning; the default BitField type below keeps the import
			// going.
			modelViolation.setSeverity(ModelViolation.Severity.Warning);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
			addModelViolation(importContext, modelViolation);
			if (isMOST()) {
				xmlType = getDefaultXmlParameterTypeMOST();
			} else {
				xmlType = getDefaultXmlParameterTypeBAP();
			}
		}
		AbstractParameterType type = xmlType.asParameterType();
		String baseTypeRef = getBaseTypeRef();
		ParameterProperty property = type.newParameterProperty();
		// Without a base type reference, the property keeps whatever base type
		// newParameterProperty gave it.
		if (baseTypeRef != null) {
			String baseType;
			if (!isMOST()) {
				// The name of the resolved type, not the literal "BitField", is combined with the
				// reference, so a default type from a failed lookup goes through the same
				// derivation.
				baseType = XmlParameterTypeBAP.baseTypeForTypeID(type.getName(), baseTypeRef); 
				property.setBaseTypeString(baseType);
			} else {
				baseType = XmlParameterTypeMOST.baseTypeForTypeID(type.getName(), baseTypeRef);
				property.setBaseTypeString(baseType);
			}
		}
		return property;
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeMOST() {
		try {
			return XmlParameterTypeMOST.forName("BitField");
		} catch (ModelViolation e) {
			// The built-in "BitField" name is expected to resolve, so a violation here is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeBAP() {
		try {
			return XmlParameterTypeBAP.forName("BitField");
		} catch (ModelViolation e) {
			throw new IllegalStateException(e);
		}
	}

}
