/*
 * Imports a short-stream parameter type, reading its optional MaxLength attribute into the
 * business object and resolving its XML type, which is looked up only in the MOST family. If the
 * inherited factory yields some other kind of object, a violation is recorded and an empty
 * short-stream property is returned instead.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class ParameterTypeShortStreamImport extends ParameterTypeImport
{

	@Override
	public Object createBusinessObject(ImportContext importContext)
	{
		Object bo = super.createBusinessObject(importContext);
		if (bo instanceof ParameterShortStreamProperty) {
			ParameterShortStreamProperty shortStreamProperty = (ParameterShortStreamProperty) bo;

			// MaxLength
			Long maxLength = null;
			// A missing or non-numeric MaxLength leaves the value null without any violation;
			// "255" gives 255.
			String maxLengthString = getAttributeValue("MaxLength");
			if (maxLengthString != null) {
				try {
					maxLength = Long.valueOf(maxLengthString);
				} catch (NumberFormatException ex) {
					// MaxLength is not a number, it stays unset
				}
			}
			shortStreamProperty.setMaxLength(maxLength);

			return shortStreamProperty;
		} else {
			// For the wrong object kind, the violation is recorded and a fresh property is
			// returned, so the caller still gets the expected type.
			addModelViolation(importContext, new XMLModelViolation("Parameter.TypeShortStream", (ElementWithPosition)getDocumentNode()));
			return new ParameterShortStreamProperty();
		}
	}

	/**
	 * Returns the {@link XmlParameterType} for the current type.
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext) {
		XmlParameterType xmlType = null;

		try {
			// Only the MOST family is resolved here; for any other family the method returns null.
			if (isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("ShortStream", getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			// A failed lookup becomes a warning tied to this node, and the MOST default type is
			// used.
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
			modelViolation.setSeverity(ModelViolation.Severity.Warning);
			addModelViolation(importContext, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
			if (isMOST()) {
				xmlType = getDefaultXmlParameterTypeMOST();
			}
		}

		return xmlType;
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeMOST()
	{
		try {
			return XmlParameterTypeMOST.forName("ShortStream");
		} catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}
}
