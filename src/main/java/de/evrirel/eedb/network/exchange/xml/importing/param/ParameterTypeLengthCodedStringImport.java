/*
 * Imports length-coded string parameter types. It resolves the XML type under LengthCodedString
 * for MOST or BAP, falls back to that name's default type on failure, and sets the property's
 * length from the MaxSize attribute. Malformed numbers and unexpected property kinds are recorded
 * as model violations rather than thrown.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import java.math.BigInteger;

public class ParameterTypeLengthCodedStringImport extends ParameterTypeImport
{
	/**
	 * These are the MaxSize values that mean no length: both "-" and the marker below leave the
	 * length null.
	 */
	private static final String MINUS = "-";
	private static final String NULL = "#NULL#";

	public ParameterTypeLengthCodedStringImport()
	{
		super();
	}

	public Object createBusinessObject(ImportContext importContext)
	{
		Object bo = super.createBusinessObject(importContext);

		if(bo instanceof ParameterLCStringProperty)
		{
			ParameterLCStringProperty stringProperty = (ParameterLCStringProperty) bo;

			try
			{
				// A non-numeric MaxSize is reported as an incorrect number, and the property is
				// still returned without a length set here.
				stringProperty.setLength(getLength());
			}
			catch (NumberFormatException ex)
			{
				addModelViolation(
					importContext,
					new XMLModelViolation("Version.IncorrectNumber", (ElementWithPosition) getDocumentNode()));
			}

			return stringProperty;
		}
		else
		{
			// Any other property kind is an error and is replaced by a new, unconfigured string
			// property.
			addModelViolation(
				importContext,
				new XMLModelViolation("Parameter.TypeLengthCodedString", (ElementWithPosition) getDocumentNode()));
		}
		return new ParameterLCStringProperty();
	}

	/**
	 * A missing, "#NULL#", "-" or empty MaxSize gives null. Other text goes straight to
	 * BigInteger, so "12" gives 12, while text with surrounding spaces throws
	 * NumberFormatException, which the caller turns into a violation.
	 */
	private BigInteger getLength()
	{
		String maxSizeValue = getAttributeValue("MaxSize");
		if(   maxSizeValue == null
           || NULL.equals(maxSizeValue)
           || MINUS.equals(maxSizeValue))
		{
			return null;
		}
		else if(!maxSizeValue.isEmpty())
		{
		    return new BigInteger(maxSizeValue);
		}
        else
        {
            return null;
        }
	}

	/**
	 * A failed lookup becomes a warning, and the protocol's length-coded string default is used
	 * instead.
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext)
	{
		XmlParameterType xmlType = null;
		try
		{
			if (isMOST())
			{
				xmlType = XmlParameterTypeMOST.forTypeID("LengthCodedString", getBaseTypeName(), getTypeId());
			}
			else
			{
				xmlType = XmlParameterTypeBAP.forTypeID("LengthCodedString", getBaseTypeName(), getTypeId());
			}
		}
		catch (ModelViolation mv)
		{
			final XMLModelViolation modelViolation = new XMLModelViolation(mv);
			modelViolation.setSeverity(ModelViolation.Severity.Warning);
			addModelViolation(importContext, modelViolation);
			modelViolation.setElement((ElementWithPosition) getDocumentNode());
			if (isMOST())
			{
				xmlType = getDefaultXmlParameterTypeMOST();
			}
			else
			{
				xmlType = getDefaultXmlParameterTypeBAP();
			}
		}
		return xmlType;
	}

	/**
	 * If the default cannot be found by name, this throws IllegalStateException rather than
	 * recording a violation.
	 */
	@Override
	protected XmlParameterType getDefaultXmlParameterTypeMOST()
	{
		try
		{
			return XmlParameterTypeMOST.forName("LengthCodedString");
		}
		catch (ModelViolation e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected XmlParameterType getDefaultXmlParameterTypeBAP()
	{
		try
		{
			return XmlParameterTypeBAP.forName("LengthCodedString");
		}
		catch (ModelViolation e)
		{
			throw new IllegalStateException(e);
		}
	}
}
