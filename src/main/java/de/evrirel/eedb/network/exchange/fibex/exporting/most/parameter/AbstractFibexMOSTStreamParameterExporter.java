/*
 * Static helpers that stream-parameter exporters use to write FIBEX stream content: the coding for
 * one stream case, the record structure of a case, and array signals that wrap cyclic fields.
 * exportStreamCase lays a case out from either parameter field positions or signal field
 * positions, preferring the former. Each cyclic field gets an array signal, added to the signals
 * list once per ID, and its record field then refers to that array instead of the plain field. IDs
 * of referenced fields are rebuilt from the numbers in the ID maps rather than read back from
 * exported elements.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ARRAY;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ELEMENTSIZE;
import fibex3.net.asam.xml.fbx.most.RECORDFIELDS;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.util.Map;

/**
 * The class holds no state; subclasses call its static helpers while exporting stream parameters.
 */
public abstract class AbstractFibexMOSTStreamParameterExporter extends AbstractFibexMOSTParameterExporter {
    /**
     * Fills the coding for one stream case. Its ID is built from the parameter, its mapped number
     * and the case number, its short name is "Stream_" plus the case number (case 2 gives
     * Stream_2), and it gets a coded type of category min-max length with base type OTHER. The
     * property is cast to ParameterStreamProperty, so only stream-type parameters can be passed.
     */
    protected static void exportParameterStreamCaseCoding(final SIGNALTYPE pSignalType,
                                                          final CODINGTYPE pCodingType,
                                                          final AbstractParameter pParameter,
                                                          final Map<AbstractParameter, Integer> pParameterIdMap,
                                                          final int pCaseNum) {
        pCodingType.setID(FibexMOSTIdManager.getMOSTParameterCodingId(
                pParameter,
                pParameterIdMap.get(pParameter),
                pCaseNum));

        pCodingType.setSHORTNAME("Stream_" + pCaseNum);
        final CODEDTYPEDocument.CODEDTYPE codedType = pCodingType.addNewCODEDTYPE();
        codedType.setCATEGORY(CATEGORY.MIN_MAX_LENGTH_TYPE);
        codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.OTHER);
        // The minimum length defaults to 0 and is overwritten below only for non-short streams
        // that report a minimum.
        codedType.setMINLENGTH(0L);
        final ParameterStreamProperty parameterStreamProperty = (ParameterStreamProperty) pParameter.getProperty();

        // Without a length, no MAX-LENGTH is written at all.
        if (parameterStreamProperty.getLength() != null) {
            codedType.setMAXLENGTH(parameterStreamProperty.getLength().longValue());
        }

        // Short-stream properties keep the minimum length of 0, whatever minimum they report.
        if (!(parameterStreamProperty instanceof ParameterShortStreamProperty)) {
            if (parameterStreamProperty.getMinLength() != null) {
                codedType.setMINLENGTH(parameterStreamProperty.getMinLength().longValue());
            }
        }
    }

    /**
     * Adds one STRUCTURE with RECORD-FIELDS to the stream signal for a case. Parameter field
     * positions win: signal field positions are used only when the case has no parameter field
     * positions, and a case with neither gets no STRUCTURE. Each field becomes a RECORD-FIELD
     * whose SIGNAL-REF points at the field's ID, or at its "_cyclic" array ID when the position is
     * cyclic.
     */
    protected static void exportStreamCase(final PROCESSINGINFORMATION pProcessingInformation,
                                           final ELEMENTS.SIGNALS pSignals,
                                           final ParameterStreamCase pParameterStreamCase,
                                           final STRUCTURESIGNALTYPE pStreamSignalType,
                                           final Map<AbstractParameter, Integer> pParameterIdMap,
                                           final Map<Signal, Integer> pSignalIdMap) {
        if (!pParameterStreamCase.getFieldPositions().isEmpty()) {
            final STRUCTURESIGNALTYPE.STRUCTURE structure = pStreamSignalType.addNewSTRUCTURE();
            final RECORDFIELDS recordFields = structure.addNewRECORDFIELDS();

            for (final Object streamFieldPositionObj : pParameterStreamCase.getFieldPositions()) {
                // The collection is raw and each element is cast, so an element that isn't a
                // StreamFieldPosition throws ClassCastException.
                final StreamFieldPosition streamFieldPosition = (StreamFieldPosition) streamFieldPositionObj;
                final boolean isCyclicStreamParameter = streamFieldPosition.isCyclic();
                final AbstractParameter fieldPrameter = streamFieldPosition.getField();

                // The field's ID is rebuilt from its number in pParameterIdMap, so it matches only
                // if the field was numbered in that map.
                final String fieldParameterId = FibexMOSTIdManager.getMOSTParameterId(
                        fieldPrameter,
                        pParameterIdMap.get(fieldPrameter));

                // The ID of field ID F becomes F_cyclic. That same string is the array signal's ID
                // and the record field's reference, so both are built from this one variable.
                final String fieldCyclicParameterId = fieldParameterId + "_cyclic";

                // The array signal is created before the record field refers to it. The helper
                // skips creation when the ID already exists, so a field that is cyclic in several
                // cases yields a single array.
                if (isCyclicStreamParameter) {
                    exportCyclicStreamParameter(pProcessingInformation,
                            pSignals,
                            pStreamSignalType,
                            fieldParameterId,
                            fieldCyclicParameterId,
                            fieldPrameter.getName());
                }

                // Record fields are appended in the order of the case's field positions, while
                // SEQUENCE-NUMBER carries the actual position.
                final RECORDFIELDS.RECORDFIELD recordField = recordFields.addNewRECORDFIELD();
                final SIGNALREFDocument.SIGNALREF signalRef = SIGNALREFDocument.SIGNALREF.Factory.newInstance();
                signalRef.setIDREF(isCyclicStreamParameter ? fieldCyclicParameterId : fieldParameterId);
                recordField.setSIGNALREF(signalRef);
                // For example, model position 1 becomes SEQUENCE-NUMBER 0 and position 3 becomes
                // 2; a null position fails on unboxing.
                recordField.setSEQUENCENUMBER(streamFieldPosition.getPosition().intValue() - 1); // XML positions
                // are counted
                // 0-indexed.
            }
        } else if (!pParameterStreamCase.getStreamSignalFieldPositions().isEmpty()) {
            // Signal-based cases are placed by BIT-POSITION and byte order instead of a sequence
            // number.
            final STRUCTURESIGNALTYPE.STRUCTURE structure = pStreamSignalType.addNewSTRUCTURE();
            final RECORDFIELDS recordFields = structure.addNewRECORDFIELDS();

            for (final Object streamSignalFieldPositionObj : pParameterStreamCase.getStreamSignalFieldPositions()) {
                final StreamSignalFieldPosition streamSignalFieldPosition =
                        (StreamSignalFieldPosition) streamSignalFieldPositionObj;
                final boolean isCyclicStreamParameter = streamSignalFieldPosition.isCyclic();
                final Signal fieldSignal = streamSignalFieldPosition.getSignal();
                final RECORDFIELDS.RECORDFIELD recordField = recordFields.addNewRECORDFIELD();

                // The SIGNAL-REF is added before its ID is known and filled in after any cyclic
                // array has been created.
                final SIGNALREFDocument.SIGNALREF signalRefCaseField = recordField.addNewSIGNALREF();
                // Signal IDs come from pSignalIdMap, not from the parameter map.
                final String fieldParameterId = FibexMOSTIdManager.getSignalId(
                        fieldSignal,
                        pSignalIdMap.get(fieldSignal));

                final String fieldCyclicParameterId = fieldParameterId + "_cyclic";
                if (isCyclicStreamParameter) {
                    exportCyclicStreamParameter(pProcessingInformation,
                            pSignals,
                            pStreamSignalType,
                            fieldParameterId,
                            fieldCyclicParameterId,
                            fieldSignal.getName());
                }

                // A cyclic position refers to the wrapping array; otherwise the reference points
                // at the signal itself.
                signalRefCaseField.setIDREF(isCyclicStreamParameter ? fieldCyclicParameterId : fieldParameterId);

                // Byte order belongs to the case, so every record field in a case gets the same
                // value.
                recordField.setISHIGHLOWBYTEORDER(pParameterStreamCase.isHighLowByteOrder());

                // The position is written unchanged, unlike the parameter branch, which subtracts
                // 1; position 8 stays 8.
                recordField.setBITPOSITION(streamSignalFieldPosition.getPosition());
            }
        }
    }

    /**
     * Creates the array signal that wraps a cyclic field: an ARRAY signal of MOST type STREAM
     * whose element is the field, with an element count from 1 to INF. It gets the short name
     * "<converted name>_Cyclic" and a reference to the shared "_Coding_complex" coding.
     * pStreamSignalType is not read.
     */
    private static void exportCyclicStreamParameter(final PROCESSINGINFORMATION pProcessingInformation,
                                                    final ELEMENTS.SIGNALS pSignals,
                                                    final STRUCTURESIGNALTYPE pStreamSignalType,
                                                    final String pFieldParameterId,
                                                    final String pFieldCyclicParameterId,
                                                    final String pCyclicParameterOrSignalName) {
        // Scanning all signals makes repeated calls with the same cyclic ID create nothing new;
        // the cost of each call grows with the number of signals already exported.
        for (final SIGNALTYPE signalType : pSignals.getSIGNALList()) {
            if (pFieldCyclicParameterId.equals(signalType.getID())) {
                return;
            }
        }

        final SIGNALTYPE cyclicCaseSignalType = pSignals.addNewSIGNAL();
        // changeType returns the retyped element, so every later write goes through
        // arrayCyclicCaseSignalType and not cyclicCaseSignalType.
        final ARRAYSIGNALTYPE arrayCyclicCaseSignalType = (ARRAYSIGNALTYPE) cyclicCaseSignalType
                .changeType(ARRAYSIGNALTYPE.type);
        arrayCyclicCaseSignalType.setID(pFieldCyclicParameterId);
        arrayCyclicCaseSignalType.setMOSTDATATYPE(ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM);

        final ARRAY array = arrayCyclicCaseSignalType.addNewARRAY();
        // The array element refers to the plain field ID, which is what the cyclic ID wraps.
        array.addNewSIGNALREF().setIDREF(pFieldParameterId);
        final ELEMENTSIZE elementSize = array.addNewELEMENTSIZE();
        final ELEMENTSIZE.LOWERLIMIT arrayLowerLimit = elementSize.addNewLOWERLIMIT();
        // A lower limit of 1 and an infinite upper limit allow one or more repetitions with no
        // fixed maximum.
        arrayLowerLimit.setStringValue("1");
        final ELEMENTSIZE.UPPERLIMIT arrayUpperLimit = elementSize.addNewUPPERLIMIT();
        arrayUpperLimit.setStringValue("INF");
        arrayUpperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.INFINITE);

        arrayCyclicCaseSignalType.setSHORTNAME(FibexMOSTIdManager.convertShortName(pCyclicParameterOrSignalName) +
                "_Cyclic");
        // The reference ID is a fixed string, so every cyclic array points at one coding; the next
        // call is given the CODINGS of the processing information so that coding can be written
        // there.
        arrayCyclicCaseSignalType.addNewCODINGREF().setIDREF("_Coding_complex");
        FibexMOSTExportContext.exportParameterStreamCodingComplex(pProcessingInformation.getCODINGS());
    }
}
