/*
 * Imports a string parameter type: turns the MaxSize attribute into the string property's length
 * and resolves the XML type in the MOST or BAP family. If the detailed lookup fails, it uses the
 * family's plain "String" type with a warning. When the inherited factory yields a different kind
 * of object, a violation is recorded and an empty string property is returned.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import java.math.BigInteger;

public class ParameterTypeStringImport extends ParameterTypeImport
{
	
	private static final String MINUS="-", NULL="#NULL#";
	
	@Override
	public Object createBusinessObject(ImportContext importContext)
	{
		Object bo = super.createBusinessObject(importContext);

		if (bo instanceof ParameterStringProperty) {
			ParameterStringProperty stringProperty = (ParameterStringProperty) bo;

			// A non-numeric MaxSize makes getLength throw NumberFormatException; this is reported
			// as Version.IncorrectNumber, and setLength is skipped.
			try {
				// MaxSize ==> Length
				stringProperty.setLength(getLength());
			} catch (NumberFormatException ex) {
				addModelViolation(importContext, new XMLModelViolation("Version.IncorrectNumber", (ElementWithPosition)getDocumentNode()));
			}
			return stringProperty;
		} else {
			addModelViolation(importContext,new XMLModelViolation("Parameter.TypeString", (ElementWithPosition)getDocumentNode()));
			return new ParameterStringProperty();
		}
	}

	private BigInteger getLength() {
		String maxSizeValue= getAttributeValue("MaxSize");
		// Absent, "#NULL#", "-" and the empty string all mean no length. "64" gives 64, BigInteger
		// allows sizes beyond the long range, and "64 " or "abc" throw NumberFormatException to
		// the caller.
		if(maxSizeValue==null || "#NULL#".equals(maxSizeValue)|| "-".equals(maxSizeValue))
			return null;
		return maxSizeValue.isEmpty() ? null : new BigInteger(maxSizeValue);
	}

	/**
	 * Returns the {@link XmlParameterType} for the current type.
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext) {
		XmlParameterType xmlType = null;

		try {
			if (isMOST()) {
				xmlType = XmlParameterTypeMOST.forTypeID("String", getBaseTypeName(), getTypeId());
			} else {
				xmlType = XmlParameterTypeBAP.forTypeID("String", getBaseTypeName(), getTypeId());
			}
		} catch (ModelViolation mv) {
			// The lookup failure is recorded as a warning tied to this node, and the same family's
			// default type is used.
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
			// This is a name-only lookup; a failure is rethrown as IllegalStateException instead
			// of becoming a violation.
			return XmlParameterTypeMOST.forName("String");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeBAP()
	{
		try {
			// This is the BAP counterpart, with the same unchecked rethrow on failure.
			return XmlParameterTypeBAP.forName("String");
		}
		catch (ModelViolation exc) {
			throw new IllegalStateException(exc);
		}
	}
}
