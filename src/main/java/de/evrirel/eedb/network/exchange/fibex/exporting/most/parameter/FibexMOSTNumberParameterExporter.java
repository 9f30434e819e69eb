/*
 * Exports a MOST number parameter to FIBEX. After the shared parameter export it appends a CODING
 * named "Number" and points the signal type's CODING-REF at it. It then derives the coded type's
 * bit length and base data type from the property's base type string, and writes a FORMULA
 * compu-method with an optional unit reference, an optional power-of-ten scale and an internal
 * constraint holding the value range. Missing min or max values fall back to the full range of the
 * base type, given by the constants of this class or of the export context. The signal type is
 * used as a number signal type, which receives the optional step, and is marked NUMBER when the
 * property type name is "Number".
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.COMPUCATEGORY;
import fibex3.net.asam.xml.COMPUMETHODDocument;
import fibex3.net.asam.xml.COMPUMETHODSDocument;
import fibex3.net.asam.xml.COMPUSCALE;
import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.SCALECONSTRTYPE;
import fibex3.net.asam.xml.UNITREFDocument;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.NUMBERSIGNALTYPE;

import java.util.Map;

public class FibexMOSTNumberParameterExporter extends AbstractFibexMOSTParameterExporter {
  /**
   * Short name of both the coding and the compu-method.
   */
  private static final String NUMBER = "Number";
  /**
   * Shared instance returned by getInstance; the class declares no instance fields, so one object
   * serves every export.
   */
  private static final FibexMOSTNumberParameterExporter instance =
      new FibexMOSTNumberParameterExporter();

  public static FibexMOSTNumberParameterExporter getInstance() {
    return instance;
  }

  /**
   * SignedByte: -128 <-> 127.
   */
  public static final String BYTE_MIN = Integer.toString(-128);

  /** Signed Byte */
  public static final String BYTE_MAX = Integer.toString(127);

  /**
   * Default lower limit of the signed long range; it is the 32-bit int minimum, -2147483648,
   * matching the 32-bit coding used for signed long below.
   */
  public static final String LONG_MIN = Integer.toString(Integer.MIN_VALUE);

  /** Signed Long */
  public static final String LONG_MAX = Integer.toString(Integer.MAX_VALUE);

  /**
   * Default lower limit of the signed word range, the smallest 16-bit signed value.
   */
  public static final String WORD_MIN = Integer.toString(-32768);

  /** Signed Word */
  public static final String WORD_MAX = Integer.toString(32767);

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.
   * AbstractFibexMOSTParameterExporter#export(fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION,
   * fibex3.net.asam.xml.fbx.ELEMENTS.SIGNALS, fibex3.net.asam.xml.fbx.CODINGS,
   * fibex3.net.asam.xml.fbx.SIGNALTYPE,
   * de.evrirel.eedb.network.businessobjects.most.MOSTParameter, int, java.util.Map,
   * de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext)
   */
  @Override
  public void export(PROCESSINGINFORMATION pProcessingInformation, ELEMENTS.SIGNALS pSignals,
      CODINGS pCodings, SIGNALTYPE pSignalType, MOSTParameter pParameter, int pParameterNum,
      Map<AbstractParameter, Integer> pParameterIdMap, FibexMOSTExportContext pContext) {
    // The base class export runs before this coding is added.
    super.export(pProcessingInformation, pSignals, pCodings, pSignalType, pParameter,
        pParameterNum, pParameterIdMap, pContext);

    // CODING
    CODINGTYPE codingType = pCodings.addNewCODING();
    codingType
        .setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
    codingType.setSHORTNAME(NUMBER);

    // SIGNALTYPE
    SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();

    // Uses the same arguments as the coding ID above, so the reference names the coding just
    // created.
    String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
    codingRef.setIDREF(idRef);

    // set the coded type
    ParameterProperty parameterProperty = pParameter.getProperty();
    // The property cast throws ClassCastException unless the property is a number property; the
    // signal type is converted to a number signal type if it is not one already.
    ParameterNumberProperty parameterNumberProperty = (ParameterNumberProperty) parameterProperty;
    // An existing number signal type is kept as it is; any other signal type is converted with
    // changeType, and later elements are added to the converted object.
    NUMBERSIGNALTYPE numberSIGNALTYPE = pSignalType instanceof NUMBERSIGNALTYPE
        ? (NUMBERSIGNALTYPE) pSignalType
        : (NUMBERSIGNALTYPE) pSignalType.changeType(NUMBERSIGNALTYPE.type);

    CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
    // Bit length and base data type stay unset until one of the base type branches below matches.
    codedType.setCATEGORY(CATEGORY.STANDARD_LENGTH_TYPE);

    // Compared against the names of the NumberBaseType constants. The branches below are separate
    // ifs, and a string that matches none of them leaves the coded type without bit length or base
    // data type and both limits without a value.
    String baseType = parameterNumberProperty.getBaseTypeString();

    // add a compu-method
    COMPUMETHODSDocument.COMPUMETHODS compuMethods = codingType.addNewCOMPUMETHODS();
    COMPUMETHODDocument.COMPUMETHOD compuMethod = compuMethods.addNewCOMPUMETHOD();
    compuMethod.setSHORTNAME(NUMBER);
    compuMethod.setCATEGORY(COMPUCATEGORY.FORMULA);

    // set a unit
    if (parameterNumberProperty.getUnit() != null) {
      // The unit is referenced only by the ID that getMOSTUnitId builds for it; this method does
      // not write the unit itself.
      UNITREFDocument.UNITREF unitRef = UNITREFDocument.UNITREF.Factory.newInstance();
      unitRef.setIDREF(FibexMOSTIdManager.getMOSTUnitId(parameterNumberProperty.getUnit()));
      compuMethod.setUNITREF(unitRef);
    }

    // add scales
    COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethod.addNewCOMPUINTERNALTOPHYS();
    COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales =
        compuINTERNALTOPHYS.addNewCOMPUSCALES();
    // A single scale is always added; it stays empty unless an exponent is set.
    COMPUSCALE compuSCALE = compuScales.addNewCOMPUSCALE();
    if (parameterNumberProperty.getExponent() != null) {
      // The exponent becomes a power-of-ten formula; for example, exponent -2 gives "10^-2".
      compuSCALE.setCOMPUGENERICMATH("10^" + parameterNumberProperty.getExponent().toString());
    }

    // add intern constraints
    SCALECONSTRTYPE scaleConstrType = compuMethod.addNewINTERNALCONSTRS();
    SCALECONSTRTYPE.SCALECONSTR scaleConstr = scaleConstrType.addNewSCALECONSTR();

    // Both limits are filled by whichever base type branch matches, and are attached to the
    // constraint only after all branches.
    INTERVALTYPE lowerLimit = INTERVALTYPE.Factory.newInstance();
    INTERVALTYPE upperLimit = INTERVALTYPE.Factory.newInstance();

    // set number values
    if (ParameterNumberProperty.NumberBaseType.SignedByte.toString().equals(baseType)) {
      // Signed byte uses 8 bits; explicit limits are converted with bit width 8, otherwise the
      // range -128 to 127 is used.
      codedType.setBITLENGTH(8);
      codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_INT_8);

      if (parameterNumberProperty.getMinValue() != null) {
        lowerLimit.setStringValue(
            NumberBigIntegerRange.getSignedValueAsDecimalString(parameterNumberProperty.getMinValue(), 8));
      } else {
        lowerLimit.setStringValue(BYTE_MIN);
      }

      if (parameterNumberProperty.getMaxValue() != null) {
        upperLimit.setStringValue(
            NumberBigIntegerRange.getSignedValueAsDecimalString(parameterNumberProperty.getMaxValue(), 8));
      } else {
        upperLimit.setStringValue(BYTE_MAX);
      }
    }

    // SignedLongLong is exported as signed long
    if ((ParameterNumberProperty.NumberBaseType.SignedLong.toString().equals(baseType))
        || (ParameterNumberProperty.NumberBaseType.SignedLongLong.toString().equals(baseType))) {
      // Signed long and signed long long both get a 32-bit signed coding, and explicit limits are
      // converted with bit width 32; the default range is that of a 32-bit int.
      codedType.setBITLENGTH(32);
      codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_INT_32);

      if (parameterNumberProperty.getMinValue() != null) {
        lowerLimit.setStringValue(
            NumberBigIntegerRange.getSignedValueAsDecimalString(parameterNumberProperty.getMinValue(), 32));
      } else {
        lowerLimit.setStringValue(LONG_MIN);
      }

      if (parameterNumberProperty.getMaxValue() != null) {
        upperLimit.setStringValue(
            NumberBigIntegerRange.getSignedValueAsDecimalString(parameterNumberProperty.getMaxValue(), 32));
      } else {
        upperLimit.setStringValue(LONG_MAX);
      }
    }

    if (ParameterNumberProperty.NumberBaseType.SignedWord.toString().equals(baseType)) {
      // Signed word uses 16 bits; explicit limits are converted with bit width 16, and the default
      // range is -32768 to 32767.
      codedType.setBITLENGTH(16);
      codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_INT_16);

      if (parameterNumberProperty.getMinValue() != null) {
        lowerLimit.setStringValue(
            NumberBigIntegerRange.getSignedValueAsDecimalString(parameterNumberProperty.getMinValue(), 16));
      } else {
        lowerLimit.setStringValue(WORD_MIN);
      }

      if (parameterNumberProperty.getMaxValue() != null) {
        upperLimit.setStringValue(
            NumberBigIntegerRange.getSignedValueAsDecimalString(parameterNumberProperty.getMaxValue(), 16));
      } else {
        upperLimit.setStringValue(WORD_MAX);
      }
    }

    if (ParameterNumberProperty.NumberBaseType.UnsignedByte.toString().equals(baseType)) {
      // Unsigned byte uses 8 bits; the default range runs from 0 to the export context's 8-bit
      // maximum.
      codedType.setBITLENGTH(8);
      codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_8);

      if (parameterNumberProperty.getMinValue() != null) {
        // The decimal string is parsed into a long and printed again, so a value that is not a
        // decimal number within the long range throws NumberFormatException.
        long lowestValueLong = Long.parseLong(parameterNumberProperty.getMinValueAsDecimalString());
        lowerLimit.setStringValue(Long.toString(lowestValueLong));
      } else {
        lowerLimit.setStringValue("0");
      }

      if (parameterNumberProperty.getMaxValue() != null) {
        long highestValueLong = Long.parseLong(parameterNumberProperty.getMaxValueAsDecimalString());
        upperLimit.setStringValue(Long.toString(highestValueLong));
      } else {
        upperLimit.setStringValue(FibexMOSTExportContext.TWO_POW8_MINUS1.toString());
      }
    }

    // UnsignedLongLong is exported as unsigned long
    if ((ParameterNumberProperty.NumberBaseType.UnsignedLong.toString().equals(baseType))
        || (ParameterNumberProperty.NumberBaseType.UnsignedLongLong.toString().equals(baseType))) {
      // Unsigned long and unsigned long long both get a 32-bit unsigned coding; the default
      // maximum comes from the export context's 32-bit constant.
      codedType.setBITLENGTH(32);
      codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_32);

      if (parameterNumberProperty.getMinValue() != null) {
        long lowestValueLong = Long.parseLong(parameterNumberProperty.getMinValueAsDecimalString());
        lowerLimit.setStringValue(Long.toString(lowestValueLong));
      } else {
        lowerLimit.setStringValue("0");
      }

      if (parameterNumberProperty.getMaxValue() != null) {
        long highestValueLong = Long.parseLong(parameterNumberProperty.getMaxValueAsDecimalString());
        upperLimit.setStringValue(Long.toString(highestValueLong));
      } else {
        upperLimit.setStringValue(FibexMOSTExportContext.TWO_POW32_MINUS1.toString());
      }
    }

    if (ParameterNumberProperty.NumberBaseType.UnsignedWord.toString().equals(baseType)) {
      // Unsigned word uses 16 bits; the default range runs from 0 to the export context's 16-bit
      // maximum.
      codedType.setBITLENGTH(16);
      codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_16);

      if (parameterNumberProperty.getMinValue() != null) {
        long lowestValueLong = Long.parseLong(parameterNumberProperty.getMinValueAsDecimalString());
        lowerLimit.setStringValue(Long.toString(lowestValueLong));
      } else {
        lowerLimit.setStringValue("0");
      }

      if (parameterNumberProperty.getMaxValue() != null) {
        long highestValueLong = Long.parseLong(parameterNumberProperty.getMaxValueAsDecimalString());
        upperLimit.setStringValue(Long.toString(highestValueLong));
      } else {
        upperLimit.setStringValue(FibexMOSTExportContext.TWO_POW16_MINUS1.toString());
      }
    }

    // Attached only after all branches, so the constraint carries the limits written by the
    // matching base type.
    scaleConstr.setLOWERLIMIT(lowerLimit);
    scaleConstr.setUPPERLIMIT(upperLimit);

    // The NUMBER element is always added, even when no step is set.
    NUMBERSIGNALTYPE.NUMBER number = numberSIGNALTYPE.addNewNUMBER();

    // set the step
    if (parameterNumberProperty.getStep() != null) {
      number.setSTEP(parameterNumberProperty.getStep());
    }

    // set the MOSTSignalType
    if (NUMBER.equals(pParameter.getPropertyTypeName())) {
      // changeType is applied to the number signal type again before the MOST data type is set;
      // only parameters whose property type name equals "Number" are marked NUMBER.
      NUMBERSIGNALTYPE numberSignalType =
          (NUMBERSIGNALTYPE) numberSIGNALTYPE.changeType(NUMBERSIGNALTYPE.type);
      numberSignalType.setMOSTDATATYPE(NUMBERSIGNALTYPE.MOSTDATATYPE.NUMBER);
    }
  }
}
