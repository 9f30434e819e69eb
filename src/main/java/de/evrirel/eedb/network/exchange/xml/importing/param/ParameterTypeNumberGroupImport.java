/*
 * Imports number parameter types. The XML type is looked up under the Number name, using the
 * BasisDataType reference as the type ID for both MOST and BAP; on failure a warning is recorded
 * and the Number default is used. After the base import creates the property, createBusinessObject
 * fills in exponent, range, step and base type string from the element's Exponent, RangeMin,
 * RangeMax and Step text. Each of these values is parsed separately, so one bad number is recorded
 * as a violation without stopping the others.
 */
package de.evrirel.eedb.network.exchange.xml.importing.param;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterType;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.exchange.xml.XMLModelViolation;
import de.evrirel.eedb.network.exchange.xml.XmlParameterType;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeBAP;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.importing.ElementWithPosition;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

import java.math.BigInteger;

public class ParameterTypeNumberGroupImport extends ParameterTypeImport
{
	/**
	 * Lookup failures are downgraded to warnings and replaced by the protocol's Number default, so
	 * the property can still be built.
	 */
	@Override
	protected XmlParameterType getXMLType(ImportContext importContext)
	{
		XmlParameterType xmlType = null;
		try
		{
			if (isMOST())
			{
				xmlType = XmlParameterTypeMOST.forTypeID("Number", getBaseTypeName(), getTypeId());
			}
			else
			{
				xmlType = XmlParameterTypeBAP.forTypeID("Number", getBaseTypeName(), getTypeId());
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
	 * An unknown Number name aborts with IllegalStateException instead of a violation.
	 */
	@Override
	protected XmlParameterType getDefaultXmlParameterTypeMOST()
	{
		try
		{
			return XmlParameterTypeMOST.forName("Number");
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
			return XmlParameterTypeBAP.forName("Number");
		}
		catch (ModelViolation e)
		{
			throw new IllegalStateException(e);
		}
	}

	public ParameterTypeNumberGroupImport()
	{
		super();
	}

	public Object createBusinessObject(ImportContext importContext)
	{
		// super runs first because it assigns xmlType, which is dereferenced on the next line.
		Object propertyObj = super.createBusinessObject(importContext);

		AbstractParameterType type = xmlType.asParameterType();

		String baseTypeRef = getBaseTypeRef();

		if (propertyObj instanceof ParameterNumberProperty)
		{
			ParameterNumberProperty numberProperty = (ParameterNumberProperty) propertyObj;

			// Exponent and range are guarded separately; a NumberFormatException in one records an
			// incorrect-number violation and leaves the other to be set normally.
			try
			{
				numberProperty.setExponent(getExponent());
			}
			catch (NumberFormatException ex)
			{
				addModelViolation(
					importContext,
					new XMLModelViolation("Version.IncorrectNumber", (ElementWithPosition) getDocumentNode()));
			}

			try
			{
				numberProperty.setSingleRange(getRange());
			}
			catch (NumberFormatException ex)
			{
				addModelViolation(
					importContext,
					new XMLModelViolation("Version.IncorrectNumber", (ElementWithPosition) getDocumentNode()));
			}

			// getStep handles its own parse errors and returns null, so no NumberFormatException
			// reaches this point from it.
			numberProperty.setStep(getStep(importContext));


			// Repeats the base import's base type resolution on the number property.
			if (baseTypeRef != null)
			{
				if (isMOST())
				{
					String baseType = XmlParameterTypeMOST.baseTypeForTypeID(type.getName(), baseTypeRef);
					numberProperty.setBaseTypeString(baseType);
				}
				else
				{
					String baseType = XmlParameterTypeBAP.baseTypeForTypeID(type.getName(), baseTypeRef);
					numberProperty.setBaseTypeString(baseType);
				}
			}

			return numberProperty;
		}
		else
		{
			// Other property kinds are errors, and the fallback below is a number property whose
			// base type string is SignedByte.
			addModelViolation(
				importContext,
				new XMLModelViolation("Parameter.TypeNumberGroup", (ElementWithPosition) getDocumentNode()));
		}

		// emergency
		ParameterNumberProperty numberProperty = new ParameterNumberProperty();
		numberProperty.setBaseTypeString("SignedByte");
		return numberProperty;
	}

	/**
	 * Returns null for a missing, blank or "-" Exponent. Otherwise the text is parsed without the
	 * trim used in the check, so "-3" gives -3, while spaces that survive getNamedPCdata make
	 * BigInteger throw; that exception is caught in createBusinessObject.
	 */
	private BigInteger getExponent()
	{
		BigInteger exponent = null;
		String exponentValue = getNamedPCdata("Exponent");
		if(exponentValue != null && !exponentValue.trim().isEmpty() && !"-".equals(exponentValue.trim()))
		{
			exponent = new BigInteger(exponentValue);
		}
		return exponent;
	}

	/**
	 * RangeMin is ignored when it is missing, empty or "full range" in any letter case, and
	 * RangeMax when it is missing, empty, "-" or "NMax". Example: RangeMin "0" with RangeMax
	 * "NMax" sets only the lowest value and leaves the upper bound unset.
	 */
	private NumberBigIntegerRange getRange()
	{
		NumberBigIntegerRange range = new NumberBigIntegerRange();
		String rangeMinString = getNamedPCdata("RangeMin");
		if(!("full range".equalsIgnoreCase(rangeMinString)) && rangeMinString != null && rangeMinString.length() > 0)
		{
			range.setLowestValue(rangeMinString);
		}
		String rangeMaxString = getNamedPCdata("RangeMax");
		if(!("-".equals(rangeMaxString)) && !("NMax".equals(rangeMaxString)) && rangeMaxString != null && rangeMaxString.length() > 0)
		{
			range.setHighestValue(rangeMaxString);
		}
		return range;
	}

	/**
	 * Returns null for a missing, blank or "-" Step; unparseable text records an incorrect-number
	 * violation and also yields null.
	 */
	private BigInteger getStep(ImportContext importContext)
	{
		try
		{
			String stepValue = getNamedPCdata("Step");
			if(stepValue == null || stepValue.trim().isEmpty() || "-".equals(stepValue.trim()))
			{
				return null;
			}
			else
			{
				return new BigInteger(stepValue);
			}
		}
		catch (NumberFormatException ex)
		{
			addModelViolation(
				importContext,
				new XMLModelViolation("Version.IncorrectNumber", (ElementWithPosition) getDocumentNode()));
			return null;
		}
	}

	/**
	 * Unlike the enumeration import, MOST and BAP both use the BasisDataType reference here
	 * instead of the TypeRef attribute.
	 */
	@Override
    protected String getTypeId()
    {
        return getBaseTypeRef();
    }
}
