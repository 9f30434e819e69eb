/*
 * Imports a stream parameter type: parses its Length and MinLength attributes into the stream
 * property and resolves the XML type in the MOST or BAP family. When the detailed lookup fails, it
 * falls back to the family's plain "Stream" type with a warning. If the inherited factory returns
 * an object that is not a stream property, a violation is recorded and a new empty stream property
 * is returned.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class ParameterTypeStreamImport extends ParameterTypeImport
{

	@Override
	public Object createBusinessObject(ImportContext importContext)
	{
		Object bo = super.createBusinessObject(importContext);

		if (bo instanceof ParameterStreamProperty) {
			ParameterStreamProperty streamProperty = (ParameterStreamProperty) bo;

			// Length
			Long length = null;
			String lengthString = getAttributeValue("Length");
			// A missing value or "-" means no length. A value such as "8" becomes 8, while "8a"
			// records an IncorrectAttributeValue violation and leaves the length null.
			if (lengthString != null && !lengthString.equals("-")) {
				try {
					length = Long.valueOf(lengthString);
				} catch (NumberFormatException ex) {
					addModelViolation(importContext, new XMLModelViolation("Parameter.IncorrectAttributeValue", (ElementWithPosition)getDocumentNode()));
				}
			}
			streamProperty.setLength(length);

			// MinLength
			Long minLength = null;
			String minLengthString = getAttributeValue("MinLength");
			// MinLength follows the same rules as Length, including the "-" placeholder and the
			// violation on non-numeric text.
			if (minLengthString != null && !minLengthString.equals("-")) {
				try {
					minLength = Long.valueOf(minLengthString);
				} catch (NumberFormatException ex) {
					addModelViolation(importContext, new XMLModelViolation("Parameter.IncorrectAttributeValue", (ElementWithPosition)getDocumentNode()));
				}
			}
			// A short-stream object reaching this branch keeps its MinLength untouched; the parsed
			// value is applied only to other stream properties.
			if (!(bo instanceof ParameterShortStreamProperty))
				streamProperty.setMinLength(minLength);

			return streamProperty;
		} else {
			addModelViolation(importContext, new XMLModelViolation("Parameter.TypeStream", (ElementWithPosition)getDocumentNode()));
			return new ParameterStreamProperty();
		}
	}

	/**
	 * Returns the {@link XmlParameterType} for the current type.
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext) {
		XmlParameterType xmlType = null;

		try {
			if (isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("Stream", getBaseTypeName(), getTypeId());
			} else {
				xmlType = XmlParameterTypeBAP.forTypeID("Stream", getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			// On a lookup failure, a warning is tied to this node and the default type of the same
			// family is used.
			XMLModelViolation modelViolation = new XMLModelViolation(mv);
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
	protected XmlParameterType getDefaultXmlParameterTypeMOST()
	{
		try {
			// This is a name-only lookup; its failure is rethrown unchecked rather than reported
			// as a violation.
			return XmlParameterTypeMOST.forName("Stream");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeBAP()
	{
		try {
			// This is the BAP counterpart of the name-only lookup, with the same unchecked rethrow
			// on failure.
			return XmlParameterTypeBAP.forName("Stream");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}
}
