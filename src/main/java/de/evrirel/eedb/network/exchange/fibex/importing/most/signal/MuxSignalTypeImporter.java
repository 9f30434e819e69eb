/*
 * Imports a FIBEX MOST multiplexed signal type into a MOSTParameter. importParameter runs the
 * inherited import first, then uses the mux type's MOST data type to pick one of three strategies
 * from a static map: stream, short stream or record. Each strategy replaces the parameter's
 * property with a new one of its kind and fills that property from the mux cases. The stream kinds
 * build one ParameterStreamCase per case and take its fields from a referenced structure or array
 * type through the two public static helpers. The record kind turns each case into a record field.
 * ModelViolations raised while adding fields are stored in the FibexImportContext, and the loop
 * goes on to the next field.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most.signal;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;
import de.evrirel.eedb.network.exchange.fibex.importing.most.ModelViolationFIBEXMOSTImportException;
import de.evrirel.eedb.network.util.IntegerRange;

import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ARRAY;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.CASE;
import fibex3.net.asam.xml.fbx.most.MOSTDATATYPE;
import fibex3.net.asam.xml.fbx.most.MUX;
import fibex3.net.asam.xml.fbx.most.MUXSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.RECORDFIELDS;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless singleton importer for mux signal types, reached through getInstance; every field
 * declared in this class is static.
 */
public class MuxSignalTypeImporter extends AbstractSignalTypeImporter {

  // **********************************************************************************************************************
  // Inner types
  // **********************************************************************************************************************

  public static abstract class MuxSignalTypeMDTImporter {

    /**
     * Replaces the property of pParameter with a property of the implementing kind and fills it
     * from pSignalType and pCodingType, resolving references through the id maps. A
     * ParameterTypeException from this step reaches the caller of importParameter.
     */
    public abstract void importMostDataType(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
        MOSTParameter pParameter, Map<String, MOSTUnit> pMostUnitIdMap,
        Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
        Map<String, SIGNALTYPE> pId2SignalTypeMap, Map<String, CODINGTYPE> pCodingTypeIdMap,
        FibexImportContext pImportContext) throws ParameterTypeException;
  }

  /**
   * Strategy registered for MOSTDATATYPE.STREAM; it keeps no per-import state, so one shared
   * instance serves every call.
   */
  public static class MuxSignalTypeMDTStreamImporter extends MuxSignalTypeMDTImporter {

    /**
     * Created eagerly when the class loads and returned unchanged by getInstance, which the outer
     * static initializer uses for registration.
     */
    private static MuxSignalTypeMDTStreamImporter instance = new MuxSignalTypeMDTStreamImporter();

    @Override
    public void importMostDataType(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
        MOSTParameter pParameter, Map<String, MOSTUnit> pMostUnitIdMap,
        Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
        Map<String, SIGNALTYPE> pId2SignalTypeMap, Map<String, CODINGTYPE> pCodingTypeIdMap,
        FibexImportContext pImportContext) throws ParameterTypeException {

      // The type is looked up by the fixed name "Stream". After resetProperty, the helper gets
      // pParameter.getProperty() rather than the local object, so whether anything is filled
      // depends on what the parameter actually holds.
      MOSTParameterType mostParameterType = MOSTParameterType.named("Stream");
      ParameterStreamProperty parameterStreamProperty = new ParameterStreamProperty(mostParameterType);
      pParameter.resetProperty(parameterStreamProperty);
      importParameterStreamCoding(pSignalType, pCodingType, pParameter.getProperty(),
          pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pImportContext);

    }

    public static MuxSignalTypeMDTImporter getInstance() {
      return instance;
    }

    private void importParameterStreamCoding(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
        ParameterProperty pParameterProperty, Map<String, MOSTParameter> pParameterIdMap,
        Map<String, Signal> pSignalIdMap, Map<String, SIGNALTYPE> pId2SignalTypeMap,
        FibexImportContext pImportContext) {

      // An exact class comparison, not instanceof, so a property whose runtime class is a subclass
      // is left untouched, and so is any signal type that is not a MUXSIGNALTYPE.
      if (pParameterProperty.getClass() == ParameterStreamProperty.class) {
        ParameterStreamProperty parameterStreamProperty =
            (ParameterStreamProperty) pParameterProperty;
        if (pSignalType instanceof MUXSIGNALTYPE) {
          MUXSIGNALTYPE muxSIGNALTYPE = (MUXSIGNALTYPE) pSignalType;
          MUX mux = muxSIGNALTYPE.getMUX();
          MUX.SWITCHKEY switchKEY = mux.getSWITCHKEY();
          // The discriminator is the parameter that the switch key's signal reference names. If
          // that id is not in pParameterIdMap, null is passed on to the NoException reset.
          SIGNALREFDocument.SIGNALREF discrimParamSignalRef = switchKEY.getSIGNALREF();
          String discrimParamIdRef = discrimParamSignalRef.getIDREF();
          AbstractParameter discrimParameter = pParameterIdMap.get(discrimParamIdRef);
          parameterStreamProperty.resetDiscriminatorParameterNoException(discrimParameter);
          MUX.CASES muxCases = mux.getCASES();
          // True only when there is exactly one case and a discriminator parameter was found.
          // Example: a single case with limits 0..3 then gets an IntegerRange with no bounds,
          // while two cases each keep their own limits.
          final boolean isBitcodiert = muxCases.getCASEList().size() == 1 && discrimParameter != null;
          for (CASE muxCase : muxCases.getCASEList()) {
            IntegerRange integerRange = new IntegerRange();
            // Limits are doubles truncated toward zero by the int cast and stored as strings: 2.9
            // becomes "2", -1.5 becomes "-1". A missing limit leaves that bound of the range
            // unset.
            if (muxCase.getLOWERLIMIT() != null && !isBitcodiert) {
              integerRange.setLowestValue(Integer.toString((int) muxCase.getLOWERLIMIT()
                  .getDoubleValue()));
            }
            if (muxCase.getUPPERLIMIT() != null && !isBitcodiert) {
              integerRange.setHighestValue(Integer.toString((int) muxCase.getUPPERLIMIT()
                  .getDoubleValue()));
            }
            // The case is registered under its range before its fields are added, so later
            // addField calls change the same object that the property already holds.
            ParameterStreamCase parameterStreamCase = new ParameterStreamCase();
            parameterStreamCase.setIndicator(integerRange);
            parameterStreamProperty.addCase(integerRange, parameterStreamCase);
            List<DESCDocument.DESC> caseDescriptions = muxCase.getDESCList();
            if (!caseDescriptions.isEmpty()) {
              // Only the first DESC element is used as the case description; the others are
              // ignored.
              String parameterStreamCaseDesc = caseDescriptions.iterator().next().getStringValue();
              parameterStreamCase.setDescription(parameterStreamCaseDesc);
            }
            SIGNALREFDocument.SIGNALREF muxCaseSignalRef = muxCase.getSIGNALREF();
            String muxCaseSignalIdRef = muxCaseSignalRef.getIDREF();
            // If the referenced id is unknown, or resolves to a type other than structure or
            // array, the case stays registered with no fields.
            SIGNALTYPE muxCaseParameter = pId2SignalTypeMap.get(muxCaseSignalIdRef);
            if (muxCaseParameter != null) {
              if (muxCaseParameter instanceof STRUCTURESIGNALTYPE) {
                STRUCTURESIGNALTYPE muxCaseParameterStructureSignalType = (STRUCTURESIGNALTYPE) muxCaseParameter;
                importParameterStreamCodingStructure(pParameterIdMap, pSignalIdMap, pImportContext,
                    parameterStreamCase, muxCaseParameterStructureSignalType, pId2SignalTypeMap);
              } else if (muxCaseParameter instanceof ARRAYSIGNALTYPE) {
                final ARRAYSIGNALTYPE arraySignalType = (ARRAYSIGNALTYPE) muxCaseParameter;
                // Only arrays whose MOST data type is STREAM add fields here; arrays of any other
                // data type leave the case empty.
                if (arraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM) {
                  MuxSignalTypeImporter.importParameterStreamCodingArray(arraySignalType,
                      parameterStreamCase, pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pImportContext);
                }
              }
            }
          }

          // Evaluate CODINGTYPE and set length
          if (pCodingType.getCODEDTYPE() != null) {
            // MAXLENGTH becomes the length. MINLENGTH is copied only when the property is not a
            // ParameterShortStreamProperty, and nothing is set when the coding has no CODEDTYPE.
            if (pCodingType.getCODEDTYPE().isSetMAXLENGTH()) {
              parameterStreamProperty.setLength(pCodingType.getCODEDTYPE().getMAXLENGTH());
            }
            if (pCodingType.getCODEDTYPE().isSetMINLENGTH()
                && !(parameterStreamProperty instanceof ParameterShortStreamProperty)) {
              parameterStreamProperty.setMinLength(pCodingType.getCODEDTYPE().getMINLENGTH());
            }
          }

        }
      }

    }

  }

  /**
   * Strategy registered for MOSTDATATYPE.SHORT_STREAM. It repeats the stream logic with three
   * differences: the type name "ShortStream", the array data type it accepts, and copying only the
   * maximum length.
   */
  public static class MuxSignalTypeMDTShortStreamImporter extends MuxSignalTypeMDTImporter {

    /**
     * Shared eager instance, returned by getInstance for the registration in the outer static
     * initializer.
     */
    private static MuxSignalTypeMDTShortStreamImporter instance =
        new MuxSignalTypeMDTShortStreamImporter();

    @Override
    public void importMostDataType(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
        MOSTParameter pParameter, Map<String, MOSTUnit> pMostUnitIdMap,
        Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
        Map<String, SIGNALTYPE> pId2SignalTypeMap, Map<String, CODINGTYPE> pCodingTypeIdMap,
        FibexImportContext pImportContext) throws ParameterTypeException {

      // The property is reset first and then read back, so the exact-class check in the helper
      // runs against the object the parameter holds after the reset.
      MOSTParameterType mostParameterType =
          MOSTParameterType.named("ShortStream");
      ParameterShortStreamProperty parameterShortStreamProperty =
          new ParameterShortStreamProperty(mostParameterType);
      pParameter.resetProperty(parameterShortStreamProperty);
      importParameterShortStreamCoding(pSignalType, pCodingType, pParameter.getProperty(),
          pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pImportContext);

    }

    public static MuxSignalTypeMDTImporter getInstance() {
      return instance;
    }

    private void importParameterShortStreamCoding(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
        ParameterProperty pParameterProperty, Map<String, MOSTParameter> pParameterIdMap,
        Map<String, Signal> pSignalIdMap, Map<String, SIGNALTYPE> pId2SignalTypeMap,
        FibexImportContext pImportContext) {

      // Runs only when the property's class is exactly ParameterShortStreamProperty and the signal
      // type is a MUXSIGNALTYPE; otherwise nothing is filled.
      if (pParameterProperty.getClass() == ParameterShortStreamProperty.class) {
        ParameterShortStreamProperty parameterShortStreamProperty =
            (ParameterShortStreamProperty) pParameterProperty;
        if (pSignalType instanceof MUXSIGNALTYPE) {
          MUXSIGNALTYPE muxSIGNALTYPE = (MUXSIGNALTYPE) pSignalType;
          MUX mux = muxSIGNALTYPE.getMUX();
          MUX.SWITCHKEY switchKEY = mux.getSWITCHKEY();
          SIGNALREFDocument.SIGNALREF discrimParamSignalRef = switchKEY.getSIGNALREF();
          String discrimParamIdRef = discrimParamSignalRef.getIDREF();
          AbstractParameter discrimParameter = pParameterIdMap.get(discrimParamIdRef);
          parameterShortStreamProperty.resetDiscriminatorParameterNoException(discrimParameter);
          MUX.CASES muxCases = mux.getCASES();
          // Same single-case rule as for streams: with one case and a found discriminator, the
          // case's IntegerRange keeps no bounds.
          final boolean isBitcodiert = muxCases.getCASEList().size() == 1 && discrimParameter != null;
          for (CASE muxCase : muxCases.getCASEList()) {
            IntegerRange integerRange = new IntegerRange();
            if (muxCase.getLOWERLIMIT() != null && !isBitcodiert) {
              integerRange.setLowestValue(Integer.toString((int) muxCase.getLOWERLIMIT()
                  .getDoubleValue()));
            }
            if (muxCase.getUPPERLIMIT() != null && !isBitcodiert) {
              integerRange.setHighestValue(Integer.toString((int) muxCase.getUPPERLIMIT()
                  .getDoubleValue()));
            }
            ParameterStreamCase parameterStreamCase = new ParameterStreamCase();
            parameterStreamCase.setIndicator(integerRange);
            // Added under its range before its description and fields are set, so they end up on
            // the registered case.
            parameterShortStreamProperty.addCase(integerRange, parameterStreamCase);
            List<DESCDocument.DESC> caseDescriptions = muxCase.getDESCList();
            if (!caseDescriptions.isEmpty()) {
              String parameterStreamCaseDesc = caseDescriptions.iterator().next().getStringValue();
              parameterStreamCase.setDescription(parameterStreamCaseDesc);
            }
            SIGNALREFDocument.SIGNALREF muxCaseSignalRef = muxCase.getSIGNALREF();
            String muxCaseSignalIdRef = muxCaseSignalRef.getIDREF();
            SIGNALTYPE muxCaseParameter = pId2SignalTypeMap.get(muxCaseSignalIdRef);
            if (muxCaseParameter != null) {
              if (muxCaseParameter instanceof STRUCTURESIGNALTYPE) {
                STRUCTURESIGNALTYPE muxCaseParameterStructureSignalType = (STRUCTURESIGNALTYPE) muxCaseParameter;
                importParameterStreamCodingStructure(pParameterIdMap, pSignalIdMap, pImportContext,
                    parameterStreamCase, muxCaseParameterStructureSignalType, pId2SignalTypeMap);
              } else if (muxCaseParameter instanceof ARRAYSIGNALTYPE) {
                ARRAYSIGNALTYPE arraySignalType = (ARRAYSIGNALTYPE) muxCaseParameter;
                // Here only SHORT_STREAM arrays contribute fields; a STREAM array referenced from
                // a short stream case is skipped.
                if (arraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.SHORT_STREAM) {
                  MuxSignalTypeImporter.importParameterStreamCodingArray(arraySignalType,
                      parameterStreamCase, pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pImportContext);
                }
              }
            }
          }

          // setting maxLength value if present
          if (pCodingType.getCODEDTYPE() != null && pCodingType.getCODEDTYPE().isSetMAXLENGTH()) {
            // Only the maximum length is taken over; a MINLENGTH in the coded type has no effect
            // for short streams.
            parameterShortStreamProperty.setMaxLength(pCodingType.getCODEDTYPE().getMAXLENGTH());
          }

        }
      }

    }

  }

  /**
   * Strategy registered for MOSTDATATYPE.RECORD. It reads no switch key or discriminator and turns
   * each mux case into one record field.
   */
  public static class MuxSignalTypeMDTRecordImporter extends MuxSignalTypeMDTImporter {

    private static MuxSignalTypeMDTRecordImporter instance = new MuxSignalTypeMDTRecordImporter();

    @Override
    public void importMostDataType(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
        MOSTParameter pParameter, Map<String, MOSTUnit> pMostUnitIdMap,
        Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
        Map<String, SIGNALTYPE> pId2SignalTypeMap, Map<String, CODINGTYPE> pCodingTypeIdMap,
        FibexImportContext pImportContext) throws ParameterTypeException {


      // The "Record" type is set through a fresh ParameterRecordProperty, and the filling step
      // then works on whatever getProperty returns after the reset.
      MOSTParameterType mostParameterType = MOSTParameterType.named("Record");
      ParameterRecordProperty parameterRecordProperty = new ParameterRecordProperty(mostParameterType);
      pParameter.resetProperty(parameterRecordProperty);
      importParameterRecordCoding(pSignalType, pCodingType, pParameter.getProperty(),
          pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pImportContext);
    }

    public static MuxSignalTypeMDTImporter getInstance() {
      return instance;
    }

    private void importParameterRecordCoding(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
        ParameterProperty pProperty, Map<String, MOSTParameter> pParameterIdMap,
        Map<String, Signal> pSignalIdMap, Map<String, SIGNALTYPE> pId2SignalTypeMap,
        FibexImportContext pImportContext) {

      // Exact class match, so only a plain ParameterRecordProperty on a MUXSIGNALTYPE gets fields.
      if (pProperty.getClass() == ParameterRecordProperty.class) {
        ParameterRecordProperty parameterRecordProperty = (ParameterRecordProperty) pProperty;
        if (pSignalType instanceof MUXSIGNALTYPE) {
          MUXSIGNALTYPE muxSIGNALTYPE = (MUXSIGNALTYPE) pSignalType;
          MUX mux = muxSIGNALTYPE.getMUX();
          MUX.CASES muxCases = mux.getCASES();
          for (CASE muxCase : muxCases.getCASEList()) {
            IntegerRange integerRange = new IntegerRange();
            if (muxCase.getLOWERLIMIT() != null) {
              integerRange.setLowestValue(Integer.toString((int) muxCase.getLOWERLIMIT()
                  .getDoubleValue()));
            }
            if (muxCase.getUPPERLIMIT() != null) {
              integerRange.setHighestValue(Integer.toString((int) muxCase.getUPPERLIMIT()
                  .getDoubleValue()));
            }
            SIGNALREFDocument.SIGNALREF muxCaseSignalRef = muxCase.getSIGNALREF();
            String muxCaseSignalIdRef = muxCaseSignalRef.getIDREF();
            // The case's signal reference is resolved only in the parameter map, never in the
            // signal map. An unknown id yields null, which is still passed to addField.
            MOSTParameter subparameter = pParameterIdMap.get(muxCaseSignalIdRef);
            // The position always comes from the upper limit, so a case without UPPERLIMIT has no
            // position and is skipped. The field is stored one past that limit: an upper limit of 0
            // becomes field position 1.
            if (muxCase.getUPPERLIMIT() == null) {
              continue;
            }
            int position = (int) muxCase.getUPPERLIMIT().getDoubleValue();
            try {
              // A ModelViolation for one case is recorded without context from the record field,
              // and the remaining cases are still processed.
              parameterRecordProperty.addField(position + 1, subparameter);
            } catch (ModelViolation e) {
              // Import Exception
              pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e));
            }
          }
        }
      }

    }

  }

  // **********************************************************************************************************************
  // Class variable
  // **********************************************************************************************************************

  private static final MuxSignalTypeImporter instance = new MuxSignalTypeImporter();

  /**
   * Maps a mux type's MOST data type to its strategy. It is filled once in the static initializer
   * below and only read afterwards.
   */
  private static Map<MOSTDATATYPE.Enum, MuxSignalTypeMDTImporter> muxSignalTypeMDTImporterMap =
      new HashMap<MOSTDATATYPE.Enum, MuxSignalTypeMDTImporter>();
  static {
    // Only these three data types are registered; for any other data type, importParameter stops
    // after the inherited import.
    muxSignalTypeMDTImporterMap.put(MOSTDATATYPE.STREAM, MuxSignalTypeMDTStreamImporter.getInstance());
    muxSignalTypeMDTImporterMap.put(MOSTDATATYPE.SHORT_STREAM,
        MuxSignalTypeMDTShortStreamImporter.getInstance());
    muxSignalTypeMDTImporterMap.put(MOSTDATATYPE.RECORD, MuxSignalTypeMDTRecordImporter.getInstance());
  }

  // **********************************************************************************************************************
  // Instance methods
  // **********************************************************************************************************************

  /**
   * {@inheritDoc}
   */
  @Override
  public void importParameter(SIGNALTYPE pSignalType, CODINGTYPE pCodingType,
      MOSTParameter pParameter, Map<String, MOSTUnit> pMostUnitIdMap,
      Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
      Map<String, SIGNALTYPE> pId2SignalTypeMap, Map<String, CODINGTYPE> pCodingTypeIdMap,
      FibexImportContext pImportContext, Set<String> paramsReferredFromAStruct) throws ParameterTypeException {

    // The inherited import always runs before the data-type step, so the property replacement
    // below comes after whatever that step does.
    super.importParameter(pSignalType, pCodingType, pParameter, pMostUnitIdMap, pParameterIdMap,
        pSignalIdMap, pId2SignalTypeMap, pCodingTypeIdMap, pImportContext, paramsReferredFromAStruct);

    // Unchecked cast: callers must only route MUXSIGNALTYPE instances here, otherwise a
    // ClassCastException is thrown after the inherited import has already run.
    MUXSIGNALTYPE muxSignalType = (MUXSIGNALTYPE) pSignalType;
    // A data type without a registered strategy, including a null data type, yields null from the
    // HashMap, so no strategy runs.
    MuxSignalTypeMDTImporter muxSignalTypeMDTStreamImporter = muxSignalTypeMDTImporterMap.get(muxSignalType.getMOSTDATATYPE());
    if (muxSignalTypeMDTStreamImporter != null) {
      muxSignalTypeMDTStreamImporter.importMostDataType(pSignalType, pCodingType, pParameter,
          pMostUnitIdMap, pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pCodingTypeIdMap,
          pImportContext);
    }

  }

  // **********************************************************************************************************************
  // static methods
  // **********************************************************************************************************************

  public static void importParameterStreamCodingStructure(
      Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
      FibexImportContext pImportContext, ParameterStreamCase parameterStreamCase,
      STRUCTURESIGNALTYPE muxCaseParameterStructureSignalType,
      Map<String, SIGNALTYPE> pId2SignalTypeMap) {
    // Adds one field to the stream case for each record field of the structure. A missing
    // STRUCTURE or RECORDFIELDS leaves the case unchanged.
    STRUCTURESIGNALTYPE.STRUCTURE structure = muxCaseParameterStructureSignalType.getSTRUCTURE();
    if (structure != null) {
      RECORDFIELDS recordFields = structure.getRECORDFIELDS();
      if (recordFields != null) {
        for (RECORDFIELDS.RECORDFIELD recordField : recordFields.getRECORDFIELDList()) {
          // SEQUENCENUMBER is shifted by one, so sequence number 0 becomes field 1. Without a
          // sequence number the BITPOSITION is used unchanged, so bit position 16 gives field 16.
          int sequenceNumber =
              recordField.isSetSEQUENCENUMBER() ? recordField.getSEQUENCENUMBER() + 1
                  : recordField.getBITPOSITION();
          SIGNALREFDocument.SIGNALREF signalRef = recordField.getSIGNALREF();
          String signalIdRef = signalRef.getIDREF();
          boolean cyclicParameterOrSignal = false;
          SIGNALTYPE subparameterSignalType = pId2SignalTypeMap.get(signalIdRef);
          // if type is ARRAY of SIGNAL it could be a cyclic parameter
          if (subparameterSignalType instanceof ARRAYSIGNALTYPE) {
            final ARRAYSIGNALTYPE subparameterArraySignalType =
                (ARRAYSIGNALTYPE) subparameterSignalType;
            if (subparameterArraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM) {
              final ARRAY subparameterArray = subparameterArraySignalType.getARRAY();
              // An INFINITE upper element-size limit marks the field as cyclic, and the field then
              // refers to the array's element signal instead of the array itself.
              if (subparameterArray.getELEMENTSIZE().getUPPERLIMIT().getINTERVALTYPE() == INTERVALTYPE.INTERVALTYPE2.INFINITE) {
                signalIdRef = subparameterArray.getSIGNALREF().getIDREF(); // referenced type
                cyclicParameterOrSignal = true;
              }
            }
          }
          // Parameters take precedence: the signal map is consulted only when the id has no
          // parameter, and an id found in neither map adds no field and records nothing.
          AbstractParameter subparameter = pParameterIdMap.get(signalIdRef);
          if (subparameter != null) {
            try {
              parameterStreamCase.addField(sequenceNumber, cyclicParameterOrSignal,
                  subparameter);
            } catch (ModelViolation e) {
              // Import Exception
              pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e,
                  recordField));
            }
          } else {
            Signal signal = pSignalIdMap.get(signalIdRef);
            if (signal != null) {
              try {
                parameterStreamCase.addField(sequenceNumber, cyclicParameterOrSignal, signal);
                // The byte order is updated only after a signal field is added successfully;
                // parameter fields do not trigger it.
                parameterStreamCase.setByteOrder();
              } catch (ModelViolation e) {
                // Import Exception
                pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e,
                    recordField));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Fills a stream case from the element type of an array: the array's signal reference is
   * resolved, and only a structure element type contributes fields. Numbering, cyclic detection
   * and the lookup order of parameter before signal are the same as in
   * importParameterStreamCodingStructure.
   */
  public static void importParameterStreamCodingArray(ARRAYSIGNALTYPE arraySignalType,
      ParameterStreamCase parameterStreamCase,
      Map<String, MOSTParameter> pParameterIdMap, Map<String, Signal> pSignalIdMap,
      Map<String, SIGNALTYPE> pId2SignalTypeMap, FibexImportContext pImportContext) {

    // get element of the array
    String arrayIdRef = arraySignalType.getARRAY().getSIGNALREF().getIDREF();
    SIGNALTYPE sgnalType = pId2SignalTypeMap.get(arrayIdRef);
    if (sgnalType instanceof STRUCTURESIGNALTYPE) {
      final STRUCTURESIGNALTYPE structureSignalType = (STRUCTURESIGNALTYPE) sgnalType;
      final STRUCTURESIGNALTYPE.STRUCTURE structure = structureSignalType.getSTRUCTURE();
      final RECORDFIELDS recordFields = structure.getRECORDFIELDS();
      for (final RECORDFIELDS.RECORDFIELD recordField : recordFields.getRECORDFIELDList()) {
        // The same numbering as in the structure helper: sequence number 2 becomes field 3;
        // otherwise the bit position is used as given.
        final int sequenceNumber = recordField.isSetSEQUENCENUMBER() ? recordField.getSEQUENCENUMBER() + 1
            : recordField.getBITPOSITION();
        final SIGNALREFDocument.SIGNALREF signalRef =
            recordField.getSIGNALREF();
        String signalIdRef = signalRef.getIDREF();
        boolean cyclicParameterOrSignal = false;
        SIGNALTYPE subparameterSignalType = pId2SignalTypeMap.get(signalIdRef);
        if (subparameterSignalType instanceof ARRAYSIGNALTYPE) {
          final ARRAYSIGNALTYPE subparameterArraySignalType =
              (ARRAYSIGNALTYPE) subparameterSignalType;
          if (subparameterArraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM) {
            final ARRAY subparameterArray = subparameterArraySignalType.getARRAY();
            // An infinite element-size upper limit on a STREAM sub-array makes the field cyclic
            // and points it at the sub-array's element signal.
            if (subparameterArray.getELEMENTSIZE().getUPPERLIMIT().getINTERVALTYPE() == INTERVALTYPE.INTERVALTYPE2.INFINITE) {
              signalIdRef = subparameterArray.getSIGNALREF().getIDREF(); // referenced type
              cyclicParameterOrSignal = true;
            }
          }
        }
        // Looked up first as a parameter; only when no parameter exists is the id tried as a
        // signal.
        final AbstractParameter subparameter = pParameterIdMap.get(signalIdRef);
        if (subparameter != null) {
          try {
            parameterStreamCase.addField(sequenceNumber, cyclicParameterOrSignal, subparameter);
          } catch (ModelViolation e) {
            // Import Exception
            pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e,
                recordField));
          }
        } else {
          final Signal signal = pSignalIdMap.get(signalIdRef);
          if (signal != null) {
            try {
              parameterStreamCase.addField(sequenceNumber, cyclicParameterOrSignal, signal);
              // Called only after a signal field was added; if addField throws, the byte order is
              // not updated.
              parameterStreamCase.setByteOrder();
            } catch (ModelViolation e) {
              // Import Exception
              pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e,
                  recordField));
            }
          }
        }
      }
    }

  }

  // **********************************************************************************************************************
  // getter / setter methods
  // **********************************************************************************************************************

  /**
   * Returns the instance.
   *
   * @return The instance.
   */
  public static MuxSignalTypeImporter getInstance() {
    // Every caller gets the one instance created when the class loads.
    return instance;
  }

}
