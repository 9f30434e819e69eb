/*
 * Imports MOST parameters whose FIBEX signal type is a structure, turning the structure's record
 * fields into the fields of a record, stream or short stream property. The public importParameter
 * first runs the base class import. It then looks up the structure's MOST data type in a static
 * map, filled once at class load, and hands the work to the matching singleton nested importer.
 * Each nested importer replaces the parameter's property with a fresh one of its own kind. It
 * fills that property by resolving each field's signal reference through the parameter, signal and
 * signal type maps passed in. A model violation raised while adding one field is recorded in the
 * import context against that field, and the remaining fields are still processed.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most.signal;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.can.Signal;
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

import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ARRAY;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.RECORDFIELDS;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stateless apart from static singletons and the dispatch map, so one shared instance serves every
 * structure signal type in an import.
 */
public class StructureSignalTypeImporter extends AbstractSignalTypeImporter {

    /**
     * The shared instance of this class.
     */
    private static final StructureSignalTypeImporter INSTANCE = new StructureSignalTypeImporter();

    /**
     * Returns the shared instance of this class.
     *
     * @return instance
     */
    public static StructureSignalTypeImporter getInstance() {
        return INSTANCE;
    }

    /**
     * Importer of a Fibex most signal type. Signal types are imported through the parameters.
     */
    public static abstract class StructureSignalTypeMDTImporter {

        /**
         * Implementations replace the property of pParameter with one matching their MOST data
         * type and fill it from the structure's record fields, reporting field-level model
         * violations to pImportContext instead of throwing them.
         */
        public abstract void importMDT(SIGNALTYPE pSignalType,
                CODINGTYPE pCodingType,
                MOSTParameter pParameter,
                Map<String, MOSTUnit> pMostUnitIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                FibexImportContext pImportContext)
                throws ParameterTypeException;
    }

    /**
     * Dispatch table from a structure's MOST data type to its importer; the static block fills it
     * with the record, stream and short stream importers, and importParameter only reads from it.
     */
    private static Map<STRUCTURESIGNALTYPE.MOSTDATATYPE.Enum, StructureSignalTypeMDTImporter> structureSignalTypeMDTImporterMap;

    /**
     * Importer for structure signal types of MOST data type <i>Record</i>.
     */
    public static class StructureSignalTypeMDTRecordImporter extends StructureSignalTypeMDTImporter {

        /**
         * The shared instance of this class.
         */
        private static final StructureSignalTypeMDTRecordImporter INSTANCE = new StructureSignalTypeMDTRecordImporter();

        @Override
        public void importMDT(SIGNALTYPE pSignalType,
                CODINGTYPE pCodingType,
                MOSTParameter pParameter,
                Map<String, MOSTUnit> pMostUnitIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                FibexImportContext pImportContext)
                throws ParameterTypeException {

            // The property is reset rather than adjusted, so whatever property the parameter
            // carried before this call is replaced by an empty record property.
            MOSTParameterType mostParameterType = MOSTParameterType.named("Record");

            final ParameterRecordProperty parameterRecordProperty = new ParameterRecordProperty(mostParameterType);
            pParameter.resetProperty(parameterRecordProperty);

            // The property is read back from the parameter instead of using the local, and
            // importParameterRecordCoding fills it only if it really is a ParameterRecordProperty.
            importParameterRecordCoding(pSignalType, pCodingType, pParameter.getProperty(), pParameterIdMap, pImportContext);
        }

        /**
         * Returns the singleton that the static dispatch map registers for the Record data type.
         */
        public static StructureSignalTypeMDTImporter getInstance() {
            return INSTANCE;
        }

        /**
         * Imports the coding part of a parameter of type <i>Record</i>.
         *
         * @param pSignalType The signal type an instance of STRUCTURESIGNALTYPE.
         * @param pCodingType The coding type.
         * @param pParameterProperty The parameter property an instance of ParameterRecordProperty.
         * @param pParameterIdMap The parameter Id map.
         * @param pImportContext The import context.
         */
        private void importParameterRecordCoding(SIGNALTYPE pSignalType,
                CODINGTYPE pCodingType,
                ParameterProperty pParameterProperty,
                Map<String, MOSTParameter> pParameterIdMap,
                FibexImportContext pImportContext) {

            // Any other property kind leaves the parameter as reset above, with no fields.
            if (pParameterProperty instanceof ParameterRecordProperty) {
                ParameterRecordProperty parameterRecordProperty = (ParameterRecordProperty) pParameterProperty;

                // The cast and the following reads assume a structure signal type whose STRUCTURE
                // and RECORDFIELDS elements are present.
                STRUCTURESIGNALTYPE structureSIGNALTYPE = ((STRUCTURESIGNALTYPE) pSignalType);
                STRUCTURESIGNALTYPE.STRUCTURE structure = structureSIGNALTYPE.getSTRUCTURE();
                RECORDFIELDS recordFields = structure.getRECORDFIELDS();
                for (RECORDFIELDS.RECORDFIELD recordField : recordFields.getRECORDFIELDList()) {

                    // Each field's signal reference is resolved only against the already imported
                    // parameters, and the looked-up value is handed to addField as found,
                    // including when the id has no entry.
                    MOSTParameter parameter = pParameterIdMap.get(recordField.getSIGNALREF().getIDREF());

                    try {
                        // The sequence number is shifted by one to give the field position, so
                        // SEQUENCENUMBER 0 becomes field 1 and SEQUENCENUMBER 2 becomes field 3.
                        parameterRecordProperty.addField(recordField.getSEQUENCENUMBER() + 1, parameter);
                    } catch (ModelViolation e) {
                        // A violation is recorded against this record field and the loop moves on,
                        // so the other fields are still added.
                        pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e, recordField));
                    }
                }
            }

        }
    }

    /**
     * Importer for structure signal types of MOST data type Stream, whose fields may reference
     * parameters or signals and may be marked cyclic when they point at an unbounded stream array.
     */
    public static class StructureSignalTypeMDTStreamImporter extends StructureSignalTypeMDTImporter {

        /**
         * The shared instance of this class.
         */
        private static final StructureSignalTypeMDTStreamImporter INSTANCE = new StructureSignalTypeMDTStreamImporter();

        @Override
        public void importMDT(SIGNALTYPE pSignalType,
                CODINGTYPE pCodingType,
                MOSTParameter pParameter,
                Map<String, MOSTUnit> pMostUnitIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                FibexImportContext pImportContext)
                throws ParameterTypeException {

            MOSTParameterType mostParameterType = MOSTParameterType.named("Stream");

            final ParameterStreamProperty parameterStreamProperty = new ParameterStreamProperty(mostParameterType);
            // As for records, the reset discards any earlier property and installs an empty stream
            // property with no cases.
            pParameter.resetProperty(parameterStreamProperty);

            // The coding step receives the property read back from the parameter and checks its
            // exact class before filling it.
            importParameterStreamCoding(pSignalType, pCodingType, pParameter.getProperty(),
                            pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pImportContext);
        }

        /**
         * Returns the singleton that the static dispatch map registers for the Stream data type.
         */
        public static StructureSignalTypeMDTImporter getInstance() {
            return INSTANCE;
        }

        /**
         * Imports the coding part of a parameter of type <i>Stream</i>.
         *
         * @param pSignalType The signal type an instance of STRUCTURESIGNALTYPE.
         * @param pCodingType The coding type.
         * @param pParameterProperty The parameter property (an instance of ParameterStreamProperty).
         * @param pParameterIdMap The parameter Id map.
         * @param pSignalIdMap The signal Id map.
         * @param pId2SignalTypeMap The signal type Id map.
         * @param pImportContext The import context.
         */
        private void importParameterStreamCoding(SIGNALTYPE pSignalType,
                CODINGTYPE pCodingType,
                ParameterProperty pParameterProperty,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                FibexImportContext pImportContext) {

            // Exact class comparison, not instanceof: a ParameterShortStreamProperty or any other
            // subclass does not pass, so only a plain stream property is filled here.
            if (pParameterProperty.getClass() == ParameterStreamProperty.class) {
                ParameterStreamProperty parameterStreamProperty = (ParameterStreamProperty) pParameterProperty;

                if (pSignalType instanceof STRUCTURESIGNALTYPE) {
                    STRUCTURESIGNALTYPE structureSignalType = (STRUCTURESIGNALTYPE) pSignalType;
                    STRUCTURESIGNALTYPE.STRUCTURE structure = structureSignalType.getSTRUCTURE();
                    // A missing STRUCTURE or RECORDFIELDS skips all fields, but the coded length
                    // limits further down are still applied.
                    if (structure != null) {
                        RECORDFIELDS recordFields = structure.getRECORDFIELDS();
                        if (recordFields != null) {

                            final ParameterStreamCase parameterStreamCase = new ParameterStreamCase();

                            // Every record field goes into this single case, which is attached to
                            // the property before any field is added; a RECORDFIELDS element with
                            // no fields still leaves one empty case.
                            parameterStreamProperty.addCase(parameterStreamCase);

                            for (RECORDFIELDS.RECORDFIELD recordField : recordFields.getRECORDFIELDList()) {

                                int position;

                                // fall back to the bit position when no sequence number is given
                                if (recordField.isSetSEQUENCENUMBER()) {
                                    // With a sequence number the position is that number plus one,
                                    // e.g. 2 gives 3; without one the raw bit position is used,
                                    // e.g. 16 stays 16.
                                    position = recordField.getSEQUENCENUMBER() + 1;
                                } else {
                                    position = recordField.getBITPOSITION();
                                }

                                SIGNALREFDocument.SIGNALREF signalRef = recordField.getSIGNALREF();
                                String signalIdRef = signalRef.getIDREF();
                                boolean cyclicParameterOrSignal = false;
                                // The referenced signal type is looked up to detect an unbounded
                                // stream array; an id with no type entry yields null, fails the
                                // instanceof and keeps the direct reference.
                                SIGNALTYPE subparameterSignalType = pId2SignalTypeMap.get(signalIdRef);

                                if (subparameterSignalType instanceof ARRAYSIGNALTYPE) {
                                    ARRAYSIGNALTYPE subparameterArraySignalType = (ARRAYSIGNALTYPE) subparameterSignalType;
                                    if (subparameterArraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM) {

                                        ARRAY subparameterArray = subparameterArraySignalType.getARRAY();
                                        // Only a stream array whose element size has an infinite
                                        // upper limit is unwrapped; bounded arrays and arrays of
                                        // other data types keep the original reference and a
                                        // non-cyclic field.
                                        if (subparameterArray.getELEMENTSIZE().getUPPERLIMIT().getINTERVALTYPE() == INTERVALTYPE.INTERVALTYPE2.INFINITE) {
                                            // The field then stands for a repeated element, so the
                                            // lookup switches to the array's element signal
                                            // reference and the field is flagged cyclic.
                                            signalIdRef = subparameterArray.getSIGNALREF().getIDREF();
                                            cyclicParameterOrSignal = true;
                                        }
                                    }
                                }

                                // Parameters take precedence: the id is first sought among
                                // imported parameters and only when absent among signals; an id
                                // found in neither map adds no field and records no exception.
                                MOSTParameter subparameter = pParameterIdMap.get(signalIdRef);
                                if (subparameter != null) {
                                    try {
                                        parameterStreamCase.addField(position, cyclicParameterOrSignal, subparameter);
                                    } catch (ModelViolation e) {
                                        pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e, recordField));
                                    }
                                }

                                // maybe it is a signal
                                else {
                                    Signal signal = pSignalIdMap.get(signalIdRef);

                                    if (signal != null) {
                                        try {
                                            int bitposition = recordField.getBITPOSITION();
                                            // Signals are always placed by their bit position,
                                            // even when a sequence number is set, unlike
                                            // parameters which use the position computed above.
                                            parameterStreamCase.addField(bitposition, cyclicParameterOrSignal, signal);
                                            // Reached only after the signal field was added; a
                                            // ModelViolation from addField skips both this call
                                            // and the word type update below.
                                            parameterStreamCase.setByteOrder();

                                            // A true high-low flag gives MOTOROLA and a false one
                                            // INTEL; without the flag the signal keeps its current
                                            // word type. The Signal changed here is the instance
                                            // held in pSignalIdMap.
                                            if (recordField.isSetISHIGHLOWBYTEORDER()) {
                                                if (recordField.getISHIGHLOWBYTEORDER()) {
                                                    signal.setWordType(Signal.MOTOROLA);
                                                } else {
                                                    signal.setWordType(Signal.INTEL);
                                                }
                                            }

                                        } catch (ModelViolation e) {
                                            pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e, recordField));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Length limits come from the coding's CODEDTYPE, and each is applied only
                    // when its element is set: MAXLENGTH becomes the stream length and MINLENGTH
                    // its minimum length.
                    if (pCodingType.getCODEDTYPE() != null) {
                        if (pCodingType.getCODEDTYPE().isSetMAXLENGTH()) {
                            parameterStreamProperty.setLength(pCodingType.getCODEDTYPE().getMAXLENGTH());
                        }
                        if (pCodingType.getCODEDTYPE().isSetMINLENGTH()) {
                            if (!(parameterStreamProperty instanceof ParameterShortStreamProperty)) {
                                parameterStreamProperty.setMinLength(pCodingType.getCODEDTYPE().getMINLENGTH());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Importer for structure signal types of MOST data type ShortStream; its field handling
     * matches the stream importer, and it differs in the property kind and in taking only a
     * maximum length from the coding.
     */
    public static class StructureSignalTypeMDTShortStreamImporter extends StructureSignalTypeMDTImporter {

        /**
         * The shared instance of this class.
         */
        private static final StructureSignalTypeMDTShortStreamImporter INSTANCE = new StructureSignalTypeMDTShortStreamImporter();

        @Override
        public void importMDT(SIGNALTYPE pSignalType,
                CODINGTYPE pCodingType,
                MOSTParameter pParameter,
                Map<String, MOSTUnit> pMostUnitIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                FibexImportContext pImportContext)
                throws ParameterTypeException {

            MOSTParameterType mostParameterType = MOSTParameterType.named("ShortStream");

            final ParameterShortStreamProperty parameterShortStreamProperty = new ParameterShortStreamProperty(mostParameterType);
            // The reset installs an empty short stream property, replacing any earlier property of
            // the parameter.
            pParameter.resetProperty(parameterShortStreamProperty);

            importParameterShortStreamCoding(pSignalType, pCodingType, pParameter.getProperty(),
                            pParameterIdMap, pSignalIdMap, pId2SignalTypeMap, pImportContext);
        }

        /**
         * Returns the singleton that the static dispatch map registers for the ShortStream data
         * type.
         */
        public static StructureSignalTypeMDTImporter getInstance() {
            return INSTANCE;
        }

        /**
         * Imports the coding part of a parameter of type <i>ShortStream</i>.
         *
         * @param pSignalType The signal type an instance of STRUCTURESIGNALTYPE.
         * @param pCodingType The coding type.
         * @param pParameterProperty The parameter property (an instance of ParameterShortStreamProperty).
         * @param pParameterIdMap The parameter Id map.
         * @param pSignalIdMap The signal Id map.
         * @param pId2SignalTypeMap The signal type Id map.
         * @param pImportContext The import context.
         */
        private static void importParameterShortStreamCoding(SIGNALTYPE pSignalType,
                CODINGTYPE pCodingType,
                ParameterProperty pParameterProperty,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                FibexImportContext pImportContext) {

            // Exact class comparison, so only a ParameterShortStreamProperty itself is filled and
            // any subclass is left untouched.
            if (pParameterProperty.getClass() == ParameterShortStreamProperty.class) {
                ParameterShortStreamProperty parameterShortStreamProperty = (ParameterShortStreamProperty) pParameterProperty;

                if (pSignalType instanceof STRUCTURESIGNALTYPE) {
                    STRUCTURESIGNALTYPE structureSignalType = (STRUCTURESIGNALTYPE) pSignalType;
                    STRUCTURESIGNALTYPE.STRUCTURE structure = structureSignalType.getSTRUCTURE();

                    if (structure != null) {
                        RECORDFIELDS recordFields = structure.getRECORDFIELDS();
                        if (recordFields != null) {

                            final ParameterStreamCase parameterStreamCase = new ParameterStreamCase();

                            // As for streams, one case is attached first and receives every record
                            // field, so an empty field list still yields one empty case.
                            parameterShortStreamProperty.addCase(parameterStreamCase);

                            for (RECORDFIELDS.RECORDFIELD recordField : recordFields.getRECORDFIELDList()) {

                                int position;
                                // fall back to the bit position when no sequence number is given
                                if (recordField.isSetSEQUENCENUMBER()) {
                                    // Sequence number plus one when set, e.g. 0 gives 1; otherwise
                                    // the raw bit position, e.g. 8 stays 8.
                                    position = recordField.getSEQUENCENUMBER() + 1;
                                } else {
                                    position = recordField.getBITPOSITION();
                                }

                                SIGNALREFDocument.SIGNALREF signalRef = recordField.getSIGNALREF();
                                String signalIdRef = signalRef.getIDREF();
                                SIGNALTYPE subparameterSignalType = pId2SignalTypeMap.get(signalIdRef);
                                boolean cyclicParameterOrSignal = false;

                                if (subparameterSignalType instanceof ARRAYSIGNALTYPE) {
                                    ARRAYSIGNALTYPE subparameterArraySignalType = (ARRAYSIGNALTYPE) subparameterSignalType;
                                    if (subparameterArraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM) {

                                        ARRAY subparameterArray = subparameterArraySignalType.getARRAY();
                                        // An unbounded stream array redirects the lookup to its
                                        // element signal and marks the field cyclic; any other
                                        // referenced type keeps the direct reference.
                                        if (subparameterArray.getELEMENTSIZE().getUPPERLIMIT().getINTERVALTYPE() == INTERVALTYPE.INTERVALTYPE2.INFINITE) {
                                            signalIdRef = subparameterArray.getSIGNALREF().getIDREF();
                                            cyclicParameterOrSignal = true;
                                        }
                                    }
                                }

                                // Parameters are tried before signals; an id present in neither
                                // map is skipped silently.
                                MOSTParameter subparameter = pParameterIdMap.get(signalIdRef);
                                if (subparameter != null) {
                                    try {
                                        parameterStreamCase.addField(position, cyclicParameterOrSignal, subparameter);
                                    } catch (ModelViolation e) {
                                        pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e, recordField));
                                    }
                                }

                                // maybe it is a signal
                                else {
                                    Signal signal = pSignalIdMap.get(signalIdRef);

                                    if (signal != null) {
                                        try {
                                            int bitposition = recordField.getBITPOSITION();
                                            // Signals are placed by bit position rather than by
                                            // the computed position, and a failed add skips the
                                            // byte order steps that follow.
                                            parameterStreamCase.addField(bitposition, cyclicParameterOrSignal, signal);
                                            parameterStreamCase.setByteOrder();

                                            if (recordField.isSetISHIGHLOWBYTEORDER()) {
                                                // True gives MOTOROLA, false gives INTEL, and an
                                                // unset flag leaves the shared Signal's word type
                                                // unchanged.
                                                if (recordField.getISHIGHLOWBYTEORDER()) {
                                                    signal.setWordType(Signal.MOTOROLA);
                                                } else {
                                                    signal.setWordType(Signal.INTEL);
                                                }
                                            }
                                        } catch (ModelViolation e) {
                                            pImportContext.addImportException(new ModelViolationFIBEXMOSTImportException(e, recordField));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only MAXLENGTH is read, as the maximum length; a MINLENGTH in the coding has
                    // no effect on short streams.
                    if (pCodingType.getCODEDTYPE() != null) {
                        if (pCodingType.getCODEDTYPE().isSetMAXLENGTH()) {
                            parameterShortStreamProperty.setMaxLength(pCodingType.getCODEDTYPE().getMAXLENGTH());
                        }
                    }
                }
            }
        }

    }

    static {
        // Built once when the outer class initializes; each nested getInstance returns a
        // singleton, so one importer per data type is shared by all imports.
        structureSignalTypeMDTImporterMap = new HashMap<STRUCTURESIGNALTYPE.MOSTDATATYPE.Enum, StructureSignalTypeMDTImporter>();

        structureSignalTypeMDTImporterMap.put(STRUCTURESIGNALTYPE.MOSTDATATYPE.RECORD,
                        StructureSignalTypeMDTRecordImporter.getInstance());
        structureSignalTypeMDTImporterMap.put(STRUCTURESIGNALTYPE.MOSTDATATYPE.STREAM,
                        StructureSignalTypeMDTStreamImporter.getInstance());
        structureSignalTypeMDTImporterMap.put(STRUCTURESIGNALTYPE.MOSTDATATYPE.SHORT_STREAM,
                        StructureSignalTypeMDTShortStreamImporter.getInstance());
    }

    /**
     * This methods imports a parameters' coding.
     *
     * @param pSignalType the signal type
     * @param pCodingType the coding type
     * @param pParameter the previously imported parameter
     * @param pParameterIdMap all imported parameters
     * @param pId2SignalTypeMap signals types map. Key is id, and value the type
     * @param pImportContext import context information
     * @param paramsReferredFromAStruct ids of the parameters referred from a structure
     * @throws ParameterTypeException
     */
    @Override
    public void importParameter(SIGNALTYPE pSignalType,
            CODINGTYPE pCodingType,
            MOSTParameter pParameter,
            Map<String, MOSTUnit> pMostUnitIdMap,
            Map<String, MOSTParameter> pParameterIdMap,
            Map<String, Signal> pSignalIdMap,
            Map<String, SIGNALTYPE> pId2SignalTypeMap,
            Map<String, CODINGTYPE> pCodingTypeIdMap,
            FibexImportContext pImportContext,
            Set<String> paramsReferredFromAStruct)
            throws ParameterTypeException {

        // The base importer runs first, so the nested importers below receive a parameter it has
        // already processed and then replace that parameter's property.
        super.importParameter(pSignalType,
                pCodingType,
                pParameter,
                pMostUnitIdMap,
                pParameterIdMap,
                pSignalIdMap,
                pId2SignalTypeMap,
                pCodingTypeIdMap,
                pImportContext,
                paramsReferredFromAStruct);

        // The cast requires a STRUCTURESIGNALTYPE; any other signal type throws ClassCastException
        // only after the base import has already run.
        STRUCTURESIGNALTYPE structureSignalType = ((STRUCTURESIGNALTYPE) pSignalType);
        StructureSignalTypeMDTImporter structureSignalTypeMDTImporter = structureSignalTypeMDTImporterMap.get(structureSignalType.getMOSTDATATYPE());
        // A MOST data type with no entry in the map gets no importer, and the parameter keeps only
        // what the base import gave it.
        if (structureSignalTypeMDTImporter != null) {
            structureSignalTypeMDTImporter
                    .importMDT(pSignalType,
                            pCodingType,
                            pParameter,
                            pMostUnitIdMap,
                            pParameterIdMap,
                            pSignalIdMap,
                            pId2SignalTypeMap,
                            pCodingTypeIdMap,
                            pImportContext);
        }
    }
}
