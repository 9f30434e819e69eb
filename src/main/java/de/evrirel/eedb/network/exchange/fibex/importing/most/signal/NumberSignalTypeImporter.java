package de.evrirel.eedb.network.exchange.fibex.importing.most.signal;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;
import de.evrirel.eedb.network.exchange.fibex.importing.most.NumberLimitOutOfRangeFIBEXMOSTImportException;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.COMPUMETHODDocument;
import fibex3.net.asam.xml.COMPUMETHODSDocument;
import fibex3.net.asam.xml.COMPUSCALE;
import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.SCALECONSTRTYPE;
import fibex3.net.asam.xml.UNITREFDocument;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.NUMBERSIGNALTYPE;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

/**
 * Imports a MOST Signal of type NUMBERTYPE from FIBEX.
 */
public class NumberSignalTypeImporter extends AbstractSignalTypeImporter
{
	// singleton instance
	private static final NumberSignalTypeImporter INSTANCE = new NumberSignalTypeImporter();

	/**
	 * Returns the singleton instance for this importer.
	 * 
	 * @return the one and only instance of this class
	 */
	public static NumberSignalTypeImporter getInstance()
	{
		// The instance is created eagerly when the class loads and is shared by all callers, since
		// the importer keeps no per-import state.
		return INSTANCE;
	}

	/**
	 * Overridden method that allows to set NUMBER-specific data into BAP
	 * @throws ParameterTypeException
	 */
	@Override
	public void importParameter(final SIGNALTYPE pSignalType,
								final CODINGTYPE pCodingType,
								final MOSTParameter pParameter,
								final Map<String, MOSTUnit> pMostUnitIdMap,
								final Map<String, MOSTParameter> pParameterIdMap,
								final Map<String, Signal> pSignalIdMap,
								final Map<String, SIGNALTYPE> pId2SignalTypeMap,
								final Map<String, CODINGTYPE> pCodingTypeIdMap,
								final FibexImportContext pImportContext,
								final Set<String> paramsReferredFromAStruct) throws ParameterTypeException
	{
		// first call the parent classes implementation
		super.importParameter(pSignalType, pCodingType, pParameter, pMostUnitIdMap, pParameterIdMap, pSignalIdMap,
			pId2SignalTypeMap, pCodingTypeIdMap, pImportContext, paramsReferredFromAStruct);
		// Stays null unless the signal's data type is NUMBER; it only names the new property.
		MOSTParameterType mostParameterType = null;
		// set the most parameter type
		final NUMBERSIGNALTYPE numberSignalType = (NUMBERSIGNALTYPE)pSignalType;
		// Only a NUMBER data type replaces the property the parent set up, so this has to come
		// after the super call.
		if (numberSignalType.getMOSTDATATYPE() == NUMBERSIGNALTYPE.MOSTDATATYPE.NUMBER)
		{
			// create a new MOST parameter type called Number
			mostParameterType = MOSTParameterType.named("Number");
			final ParameterNumberProperty parameterNumberProperty = new ParameterNumberProperty(mostParameterType);
			// now insert this into parameter
			pParameter.resetProperty(parameterNumberProperty);
			final NUMBERSIGNALTYPE.NUMBER number = numberSignalType.getNUMBER();
			// NUMBER and its STEP are both optional; when either is missing, the new property
			// keeps its default step.
			if (number != null)
			{
				final BigInteger step = number.getSTEP();
				if (step != null)
				{
					parameterNumberProperty.setStep(step);
				}
			}
		}
		// import the number coding
		importParameterNumberCoding(pSignalType, pCodingType, pParameter.getProperty(), pMostUnitIdMap, pImportContext);
	}

	/**
	 * Imports base type, unit, exponent and limits of a number parameter.
	 * 
	 * @param pSignalType the FIBEX signal type
	 * @param pCodingType the FIBEX coding type
	 * @param pParameterProperty the property to fill
	 * @param pMostUnitIdMap the known units by id
	 * @param importContext collects import problems
	 */
	private void importParameterNumberCoding(final SIGNALTYPE pSignalType,
															final CODINGTYPE pCodingType,
															final ParameterProperty pParameterProperty,
															final Map<String, MOSTUnit> pMostUnitIdMap,
															final FibexImportContext importContext)
	{
		// Both checks are needed because the coding import also runs when no NUMBER property was
		// created; it then only applies if the parent or a previous import left a number property.
		if (pSignalType instanceof NUMBERSIGNALTYPE && pParameterProperty instanceof ParameterNumberProperty)
		{
			// get the current parameter property as number parameter property 
			final ParameterNumberProperty parameterNumberProperty = (ParameterNumberProperty)pParameterProperty;
			// set the base data type
			final CODEDTYPEDocument.CODEDTYPE codedType = pCodingType.getCODEDTYPE();
			// The base data type fixes the base type string, the bit width and the allowed limit
			// range; for example A_INT_8 gives 8 bits and a range of -128 to 127.
			final BASEDATATYPEAttribute.BASEDATATYPE.Enum baseDataType = codedType.getBASEDATATYPE();
			// allowed range for the limit check
			BigInteger minValue = BigInteger.valueOf(0);
			// Any base data type not listed below leaves both bounds at 0 and the bit length at 0,
			// so only a limit of exactly 0 passes the range check.
			BigInteger maxValue = BigInteger.valueOf(0);
			// bitlength for the convert to unsigned 
			int bitLength = 0;
			if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_8)
			{
				parameterNumberProperty.setBaseTypeString(BAPParameterType.ParameterNumberBaseType.UnsignedByte.toString());
				bitLength = 8;
				minValue = BigInteger.valueOf(0);
				maxValue = FibexImportContext.TWO_POW8_MINUS1;
			}
			else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_16)
			{
				parameterNumberProperty.setBaseTypeString(BAPParameterType.ParameterNumberBaseType.UnsignedWord.toString());
				bitLength = 16;
				minValue = BigInteger.valueOf(0);
				maxValue = FibexImportContext.TWO_POW16_MINUS1;
			}
			else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_32)
			{
				parameterNumberProperty.setBaseTypeString(BAPParameterType.ParameterNumberBaseType.UnsignedLong.toString());
				bitLength = 32;
				minValue = BigInteger.valueOf(0);
				maxValue = FibexImportContext.TWO_POW32_MINUS1;
			}
			else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_INT_8)
			{
				parameterNumberProperty.setBaseTypeString(BAPParameterType.ParameterNumberBaseType.SignedByte.toString());
				bitLength = 8;
				minValue = BigInteger.valueOf(-128);
				maxValue = BigInteger.valueOf(127);
			}
			else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_INT_16)
			{
				bitLength = 16;
				parameterNumberProperty.setBaseTypeString(BAPParameterType.ParameterNumberBaseType.SignedWord.toString());
				minValue = BigInteger.valueOf(-32768);
				maxValue = BigInteger.valueOf(32767);
			}
			else if (baseDataType == BASEDATATYPEAttribute.BASEDATATYPE.A_INT_32)
			{
				bitLength = 32;
				parameterNumberProperty.setBaseTypeString(BAPParameterType.ParameterNumberBaseType.SignedLong.toString());
				minValue = BigInteger.valueOf(-2147483648);
				maxValue = BigInteger.valueOf(2147483647);
			}
			// check if there is a compu method 
			final COMPUMETHODSDocument.COMPUMETHODS compuMethods = pCodingType.getCOMPUMETHODS();
			// Stays null when there are no compu methods, which also skips the unit, exponent and
			// limit import below.
			COMPUMETHODDocument.COMPUMETHOD compuMethod = null;
			if (compuMethods != null)
			{
				// only the first compu method in each CODINGTYPE is used
				compuMethod = compuMethods.getCOMPUMETHODList().isEmpty() ? null
					: compuMethods.getCOMPUMETHODList().get(0);
				// if there is an unit referenced, we need to connect ourselves with
				// the units
				final UNITREFDocument.UNITREF unitRef = compuMethod != null ? compuMethod.getUNITREF() : null;
				// A unit reference is stored even when the id is missing from the map, which sets
				// the unit to null.
				if (unitRef != null)
				{
					final String unitIdRef = unitRef.getIDREF();
					// try to find the unit id in the unit id References of the
					// context
					final MOSTUnit mostUnit = pMostUnitIdMap.get(unitIdRef);
					// set the unit id into parameter number property
					parameterNumberProperty.setUnit(mostUnit);
				}
			}

			// now we try to get the exponent property for the number range
			final NumberBigIntegerRange range = parameterNumberProperty.getRange();
			// Like the unit, the exponent is taken only from the first compu method.
			final COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethod != null ? compuMethod.getCOMPUINTERNALTOPHYS() : null;
			if (compuINTERNALTOPHYS != null)
			{
				final COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuINTERNALTOPHYS.getCOMPUSCALES();
				// Only the first compu scale of the first compu method is read.
				final COMPUSCALE compuSCALE = compuScales == null || compuScales.getCOMPUSCALEList().isEmpty() ? null : compuScales
					.getCOMPUSCALEList().get(0);
				// get the compu generic math string if there is one
				final String compuGenericMath = compuSCALE != null ? compuSCALE.getCOMPUGENERICMATH() : null;
				// is it long enough to contain the exponent?
				if (compuGenericMath != null && compuGenericMath.length() > 3)
				{
					// The first three characters are skipped and the rest is parsed as the
					// exponent, so a text of "ab-3" would give an exponent of -3.
					final String exponentString = compuGenericMath.substring(3, compuGenericMath.length());
					try
					{
						// A text that cannot be parsed leaves the previous exponent unchanged.
						final BigInteger exponent = new BigInteger(exponentString);
						parameterNumberProperty.setExponent(exponent);
					}
					catch (NumberFormatException nfExp)
					{
						// an unparsable exponent is ignored
					}
				}
			}
			// now we try to get the limits of the number range
			final SCALECONSTRTYPE scaleConstrType = compuMethod != null ? compuMethod.getINTERNALCONSTRS() : null;
			// Limits come only from the first scale constraint of the first compu method's
			// internal constraints.
			if (scaleConstrType != null && !scaleConstrType.getSCALECONSTRList().isEmpty())
			{
				// only the first scale constr in each SCALECONSTRTYPE is used
				final SCALECONSTRTYPE.SCALECONSTR scaleConstr = scaleConstrType.getSCALECONSTRList().get(0);
				final INTERVALTYPE lowerLimit = scaleConstr != null ? scaleConstr.getLOWERLIMIT() : null;
				final INTERVALTYPE upperLimit = scaleConstr != null ? scaleConstr.getUPPERLIMIT() : null;
				// now get the value of the limit
				final String lowerValueString = lowerLimit != null ? lowerLimit.newCursor().getTextValue() : null;
				// The limits are read as the element's text value; each bound is handled on its
				// own, so one bound can be set while the other one is missing or rejected.
				final String upperValueString = upperLimit != null ? upperLimit.newCursor().getTextValue() : null;
				// check and set the lower value range
				if (lowerValueString != null && lowerValueString.length() != 0)
				{
					try
					{
						// A limit must be an integer within the signed or unsigned bounds of the
						// base type; a decimal such as "1.5" fails to parse and is reported the
						// same way as an out-of-range value.
						BigInteger lowerValue = new BigInteger(lowerValueString);
						// in what range is the limit value located?
						if (lowerValue.compareTo(minValue) >= 0 && lowerValue.compareTo(maxValue) <= 0)
						{
							// now set the lower value for the range
							// First we have to convert the lowerValue to
							// unsigned, because we only store this data
							lowerValue = NumberBigIntegerRange.convertToUnsigned(lowerValue, bitLength);
							// Limits are stored in unsigned form; for example an A_INT_8 lower
							// limit of -1 with a bit length of 8 is converted by convertToUnsigned
							// before it is stored.
							range.setLowestValue(lowerValue);
						}
						else
						{
							// Rejected limits are not thrown but collected in the import context,
							// so the import carries on and the range bound keeps its earlier
							// value.
							importContext.addImportException(new NumberLimitOutOfRangeFIBEXMOSTImportException(parameterNumberProperty
								.getBaseTypeString(), lowerValueString));
						}
					}
					catch (NumberFormatException nfExp)
					{
						importContext.addImportException(new NumberLimitOutOfRangeFIBEXMOSTImportException(parameterNumberProperty
							.getBaseTypeString(), lowerValueString));
					}
				}
				if (upperValueString != null && upperValueString.length() != 0)
				{
					try
					{
						// The upper limit goes through the same parsing, bounds check and unsigned
						// conversion as the lower limit.
						BigInteger upperValue = new BigInteger(upperValueString);
						// in what range is the limit value located?
						if (upperValue.compareTo(minValue) >= 0 && upperValue.compareTo(maxValue) <= 0)
						{
							// now set the upper value for the range
							// First we have to convert the upperValue to
							// unsigned, because we only store this data
							upperValue = NumberBigIntegerRange.convertToUnsigned(upperValue, bitLength);
							// The highest value is stored in unsigned form, just like the lowest
							// value.
							range.setHighestValue(upperValue);
						}
						else
						{
							importContext.addImportException(new NumberLimitOutOfRangeFIBEXMOSTImportException(parameterNumberProperty
								.getBaseTypeString(), upperValueString));
						}
					}
					catch (NumberFormatException nfExp)
					{
						importContext.addImportException(new NumberLimitOutOfRangeFIBEXMOSTImportException(parameterNumberProperty
							.getBaseTypeString(), upperValueString));
					}
				}
			}
		}
	}
}
