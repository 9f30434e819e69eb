/*
 * Reads a FIBEX XML file and turns its MOST content into business objects, which are returned
 * together in one collection. The file is parsed first, and lookup maps are built from it: PDU id
 * to channel, PDU id to PDU, coding id to coding, and unit id to MOSTUnit. The signals are then
 * sorted into MOSTParameter or plain Signal shells, leaving out mux cases and stream arrays, and
 * every remaining signal is handed to the parameter importer. Functions are imported after
 * parameters because they need the parameter map, and blocks are imported last because they need
 * the function map.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.factory.Factory;

import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.UNIT;
import fibex3.net.asam.xml.UNITGROUP;
import fibex3.net.asam.xml.UNITREFDocument;
import fibex3.net.asam.xml.UNITSPECDocument;
import fibex3.net.asam.xml.fbx.CHANNELTYPE;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.COMPOSITETYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FIBEXDocument;
import fibex3.net.asam.xml.fbx.FUNCTIONTYPE;
import fibex3.net.asam.xml.fbx.PDUTRIGGERINGTYPE;
import fibex3.net.asam.xml.fbx.PDUTYPE;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ACCESSRESTRICTIONSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.CASE;
import fibex3.net.asam.xml.fbx.most.MOSTDATATYPE;
import fibex3.net.asam.xml.fbx.most.MUX;
import fibex3.net.asam.xml.fbx.most.MUXSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.RECORDFIELDS;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Holds one helper importer for each kind of object; the import itself is driven by
 * importFibexMOST.
 */
public class FibexMOSTDocumentImporter extends FibexMOSTImporter {

    private FibexMOSTBlockImporter fibexMOSTBlockImporter;

    private FibexMOSTFunctionImporter fibexMOSTFunctionImporter;

    private FibexMOSTParameterImporter fibexMOSTParameterImporter;

    /**
     * The three helper importers get the same factory and import context as this importer, so all
     * of them work on shared state. Their setters are private, so these are the only instances
     * ever used.
     */
    public FibexMOSTDocumentImporter(Factory pFactory, FibexImportContext pImportContext) {
        super(pFactory, pImportContext);

        setFibexMOSTBlockImporter(new FibexMOSTBlockImporter(pFactory, pImportContext));
        setFibexMOSTFunctionImporter(new FibexMOSTFunctionImporter(pFactory, pImportContext));
        setFibexMOSTParameterImporter(new FibexMOSTParameterImporter(pFactory, pImportContext));
    }

    /**
     * Builds a map from UNIT id to MOSTUnit in two passes. The first pass creates one unit per
     * UNIT. The second pass sets the group name on units that a UNIT-GROUP references. Returns an
     * empty map when there is no UNIT-SPEC.
     */
    private Map<String, MOSTUnit> importMOSTUnitIdMap(PROCESSINGINFORMATION pProcessingInformation) {
        Map<String, MOSTUnit> mostUnitIdMap = new HashMap<String, MOSTUnit>();

        UNITSPECDocument.UNITSPEC unitSpec = pProcessingInformation.getUNITSPEC();
        if (unitSpec == null) {
            // NO UNITS
            return mostUnitIdMap;
        }
        // If two UNITs share an id, the later one replaces the earlier one in the map.
        for (UNIT unit : unitSpec.getUNITS().getUNITList()) {
            // The code is the TYPE of the first DESC only, or "" when the unit has no DESC.
            String code = "";
            if (!unit.getDESCList().isEmpty()) {
                DESCDocument.DESC desc = unit.getDESCList().iterator().next();
                code = desc.getTYPE();
            }

            // The group is left null here and filled in by the UNIT-GROUP pass below, which
            // changes these same objects in place.
            mostUnitIdMap.put(unit.getID(), new MOSTUnit(unit.getDISPLAYNAME(), code, unit.getID(), null));
        }

        UNITSPECDocument.UNITSPEC.UNITGROUPS unitGroups = unitSpec.getUNITGROUPS();
        if (unitGroups == null) {
            // NO UNITGROUPS
            return mostUnitIdMap;
        }
        // If a unit is listed in several groups, the last group processed decides its group name.
        for (UNITGROUP unitGroup : unitGroups.getUNITGROUPList()) {
            for (UNITREFDocument.UNITREF unitRef : unitGroup.getUNITREFS().getUNITREFList()) {
                String unitRefId = unitRef.getIDREF();
                MOSTUnit unitWithRefId = mostUnitIdMap.get(unitRefId);
                // References to unknown unit ids are skipped, and so are groups without a DESC.
                // The group name is the text of the group's first DESC.
                if (unitWithRefId != null && !unitGroup.getDESCList().isEmpty()) {
                    unitWithRefId.setGroup(unitGroup.getDESCList().get(0).getStringValue());
                }
            }
        }

        return mostUnitIdMap;
    }

    /**
     * Maps each PDU id to the MOST channel kind of the channel whose PDU triggerings refer to it.
     * If a PDU is triggered on several channels, the channel visited last wins.
     */
    private Map<String, OptypeCall.Channel> importPduId2ChannelMap(ELEMENTS pElements) {
        Map<String, OptypeCall.Channel> pduId2ChannelMap = new HashMap<String, OptypeCall.Channel>();
        ELEMENTS.CHANNELS channels = pElements.getCHANNELS();
        if (channels == null) {
            // NO CHANNELS AVAILABLE
            return pduId2ChannelMap;
        }
        // The generic CHANNELTYPE does not expose the MOST channel kind, so each channel is
        // re-typed with changeType to read it.
        for (CHANNELTYPE channelType : channels.getCHANNELList()) {
            // CONVERT TO MOST CHANNELTYPE
            fibex3.net.asam.xml.fbx.most.CHANNELTYPE channelTypeMOST = (fibex3.net.asam.xml.fbx.most.CHANNELTYPE) channelType
                    .changeType(fibex3.net.asam.xml.fbx.most.CHANNELTYPE.type);

            // Only CONTROL, ETHERNET, MOST_HIGH and OTHER are mapped. Any other value leaves
            // channel null, and the channel is skipped.
            OptypeCall.Channel channel = null;
            if (channelTypeMOST.getCHANNELTYPE() == fibex3.net.asam.xml.fbx.most.CHANNELTYPE.CHANNELTYPE2.CONTROL) {
                channel = OptypeCall.Channel.CONTROL;
            } else if (channelTypeMOST.getCHANNELTYPE() == fibex3.net.asam.xml.fbx.most.CHANNELTYPE.CHANNELTYPE2.ETHERNET) {
                channel = OptypeCall.Channel.ETHERNET;
            } else if (channelTypeMOST.getCHANNELTYPE() == fibex3.net.asam.xml.fbx.most.CHANNELTYPE.CHANNELTYPE2.MOST_HIGH) {
                channel = OptypeCall.Channel.MOST_HIGH;
            } else if (channelTypeMOST.getCHANNELTYPE() == fibex3.net.asam.xml.fbx.most.CHANNELTYPE.CHANNELTYPE2.OTHER) {
                channel = OptypeCall.Channel.OTHER;
            }
            if (channel == null) {
                // UNKNOWN CHANNEL
                continue;
            }
            CHANNELTYPE.PDUTRIGGERINGS pduTriggerings = channelTypeMOST.getPDUTRIGGERINGS();
            // PDU triggerings are re-typed to the MOST variant in the same way, so the PDU-REF can
            // be read.
            for (PDUTRIGGERINGTYPE pduTriggeringType : pduTriggerings.getPDUTRIGGERINGList()) {
                // CONVERT TO MOST PDUTRIGGERINGTYPE
                fibex3.net.asam.xml.fbx.most.PDUTRIGGERINGTYPE pduTriggeringTypeMost = (fibex3.net.asam.xml.fbx.most.PDUTRIGGERINGTYPE) pduTriggeringType
                        .changeType(fibex3.net.asam.xml.fbx.most.PDUTRIGGERINGTYPE.type);
                String idRef = pduTriggeringTypeMost.getPDUREF().getIDREF();
                pduId2ChannelMap.put(idRef, channel);
            }
        }

        return pduId2ChannelMap;
    }

    /**
     * Parses the file and imports units, parameters, signals, functions and blocks, in that order.
     * Throws XmlException or IOException when the file cannot be read or parsed.
     */
    public Collection importFibexMOST(File pMOSTFile) throws XmlException, IOException {

        // fibex MOST
        Collection importedObjects = new ArrayList();

        // -------------------------------------------------------------------------------------
        // PARSING AND PREPARATION
        // -------------------------------------------------------------------------------------
        // PARSE THE FIBEX MOST FILE
        // FIBEX 3.1 and 4 share the namespace, so the document type is given rather than looked up
        XmlOptions lParseOptions = new XmlOptions();
        lParseOptions.setDocumentType(FIBEXDocument.type);
        // The parse options fix the root document type, so parsing does not depend on the
        // namespace to choose the schema type.
        FIBEXDocument lFibexDocument = FIBEXDocument.Factory.parse(pMOSTFile, lParseOptions);

        // GET THE FIBEX FROM THE DOCUMENT
        FIBEXDocument.FIBEX fibex = lFibexDocument.getFIBEX();

        // GET ELEMENTS
        ELEMENTS elements = fibex.getELEMENTS();

        // Channels for PDUs referenced so import them first
        Map<String, OptypeCall.Channel> pduId2ChannelMap = importPduId2ChannelMap(elements);

        // PDUs are only collected by id here; they are resolved later by the function importer.
        ELEMENTS.PDUS pdus = elements.getPDUS();
        Map<String, PDUTYPE> pduIdMap = new HashMap<String, PDUTYPE>();
        if (pdus == null) {
            // NO PDUS AVAILABLE
        } else {
            for (PDUTYPE pduType : pdus.getPDUList()) {
                pduIdMap.put(pduType.getID(), pduType);
            }
        }

        // PROCESSINGINFORMATION
        PROCESSINGINFORMATION processingInformation = fibex.getPROCESSINGINFORMATION();

        // CODINGTYPES
        CODINGS codings = processingInformation.getCODINGS();
        // Codings are looked up by the CODING-REF of each signal. A missing coding gives a null
        // coded type further down.
        Map<String, CODINGTYPE> codingTypeIdMap = new HashMap<String, CODINGTYPE>();
        if (codings == null) {
            // NO CODINGS AVAILABLE
        } else {
            for (CODINGTYPE codingType : codings.getCODINGList()) {
                codingTypeIdMap.put(codingType.getID(), codingType);
            }
        }

        // MOSTUNITS
        Map<String, MOSTUnit> mostUnitIdMap = importMOSTUnitIdMap(processingInformation);
        // Units come first in the result. Their group names are already set, because
        // importMOSTUnitIdMap finishes before this line.
        importedObjects.addAll(mostUnitIdMap.values());

        // -------------------------------------------------------------------------------------
        // IMPORT
        // -------------------------------------------------------------------------------------

        ELEMENTS.SIGNALS signals = elements.getSIGNALS();
        // These maps are shared with the helper importers. parameterIdMap and signalIdMap hold
        // shell objects created below, and id2SignalTypeMap resolves signal ids to their FIBEX
        // definitions.
        Map<String, MOSTParameter> parameterIdMap = new HashMap<String, MOSTParameter>();
        Map<String, Signal> signalIdMap = new HashMap<String, Signal>();
        Map<String, SIGNALTYPE> id2SignalTypeMap = new HashMap<String, SIGNALTYPE>();
        // Collects the ids named by any structure's record fields. These decide both the
        // stream-array handling and the final parameter import.
        Set<String> paramsReferredFromAStruct = new HashSet<String>();
        Set<String> paramsReferredFromAnArray = new HashSet<String>();
        if (signals == null) {
            // NO SIGNALS AVAILABLE
        } else {
            // Determine which parameters are referred from a structure - STRUCTURE can contain
            // PARAMETERS and ARRAYS.
            for (SIGNALTYPE signalType : signals.getSIGNALList()) {
                // Structures without a STRUCTURE element or without RECORD-FIELDS contribute
                // nothing here.
                if (signalType instanceof STRUCTURESIGNALTYPE) {
                    STRUCTURESIGNALTYPE structSignalType = (STRUCTURESIGNALTYPE) signalType;
                    if (structSignalType.getSTRUCTURE() != null
                            && structSignalType.getSTRUCTURE().getRECORDFIELDS() != null) {
                        for (RECORDFIELDS.RECORDFIELD recordField : structSignalType.getSTRUCTURE()
                                .getRECORDFIELDS().getRECORDFIELDList()) {
                            paramsReferredFromAStruct.add(recordField.getSIGNALREF().getIDREF());
                        }
                    }
                }
                if (signalType instanceof ARRAYSIGNALTYPE) {
                    ARRAYSIGNALTYPE arraySignalType = (ARRAYSIGNALTYPE) signalType;
                    String idRef = arraySignalType.getARRAY().getSIGNALREF().getIDREF();
                    if (idRef != null) {
                        paramsReferredFromAnArray.add(idRef);
                    }
                }
            }

            // Determine which signals are muxed signals or STREAM-CASES (aka. 1 parameter) or root
            // containers of PARAMETERS and ARRAYS
            Set<String> muxStreamcaseIds = new HashSet<String>();
            // A STREAM or SHORT_STREAM mux adds the ids of its case target signals, not its own
            // id. For example, mux M with cases pointing to S1 and S2 excludes S1 and S2 and keeps
            // M. An ARRAY, DYNAMIC_ARRAY or LONG_ARRAY mux excludes itself instead.
            for (SIGNALTYPE signalType : signals.getSIGNALList()) {
                if (signalType instanceof MUXSIGNALTYPE) {
                    MUXSIGNALTYPE muxSignalType = (MUXSIGNALTYPE) signalType;
                    MOSTDATATYPE.Enum mostDatatype = muxSignalType.getMOSTDATATYPE();
                    if (mostDatatype == MOSTDATATYPE.SHORT_STREAM
                            || mostDatatype == MOSTDATATYPE.STREAM) {
                        MUX mux = muxSignalType.getMUX();
                        Iterator<CASE> it = mux.getCASES().getCASEList().iterator();
                        while (it.hasNext()) {
                            CASE muxCase = it.next();
                            SIGNALREFDocument.SIGNALREF signalRef = muxCase.getSIGNALREF();
                            muxStreamcaseIds.add(signalRef.getIDREF());
                        }
                    } else if (mostDatatype == MOSTDATATYPE.ARRAY
                            || mostDatatype == MOSTDATATYPE.DYNAMIC_ARRAY
                            || mostDatatype == MOSTDATATYPE.LONG_ARRAY) {
                        muxStreamcaseIds.add(muxSignalType.getID());
                    }
                }
                // Access restriction signals are excluded by their own id.
                if (signalType instanceof ACCESSRESTRICTIONSIGNALTYPE) {
                    ACCESSRESTRICTIONSIGNALTYPE arSignalType = (ACCESSRESTRICTIONSIGNALTYPE) signalType;
                    muxStreamcaseIds.add(arSignalType.getID());
                }
            }

            Set<String> streamSignalIdRefs = new HashSet<String>();
            for (SIGNALTYPE signalType : signals.getSIGNALList()) {
                if (signalType instanceof STRUCTURESIGNALTYPE) {
                    STRUCTURESIGNALTYPE baseTypeSpecificSignal = (STRUCTURESIGNALTYPE) signalType;
                    STRUCTURESIGNALTYPE.STRUCTURE structure = baseTypeSpecificSignal
                            .getSTRUCTURE();
                    if (structure == null ||
                            structure.getRECORDFIELDS() == null) {
                        continue;
                    }
                    RECORDFIELDS recordFields = structure.getRECORDFIELDS();
                    for (RECORDFIELDS.RECORDFIELD recordField : recordFields
                            .getRECORDFIELDList()) {
                        String idRef = recordField.getSIGNALREF().getIDREF();
                        streamSignalIdRefs.add(idRef);
                    }
                }
            }

            // Create a list of array stream IDs so that arrays of stream params can be excluded
            Set<String> arrayStreamIds = new HashSet<String>();
            // Fills id2SignalTypeMap for every signal before the classification loop. The array
            // handling there looks up an element signal by id, and that element may come later in
            // the list.
            for (SIGNALTYPE signalType : signals.getSIGNALList()) {
                id2SignalTypeMap.put(signalType.getID(), signalType);
                if (signalType instanceof ARRAYSIGNALTYPE) {
                    if (paramsReferredFromAStruct.contains(signalType.getID())) {
                        ARRAYSIGNALTYPE arraySignalType = (ARRAYSIGNALTYPE) signalType;
                        // Only arrays that a structure references and that have STREAM or
                        // SHORT_STREAM as their MOST data type count. These arrays are left out of
                        // the final parameter import.
                        if (arraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM
                                || arraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.SHORT_STREAM) {
                            arrayStreamIds.add(signalType.getID());
                        }
                    }
                }
            }

            // Create a map of all objects further for easier management
            for (SIGNALTYPE signalType : signals.getSIGNALList()) {
                id2SignalTypeMap.put(signalType.getID(), signalType);
                String signalTypeID = signalType.getID();

                // CODINGTYPE
                SIGNALTYPE.CODINGREF codingRef = signalType.getCODINGREF();
                // A CODING-REF that names no known coding leaves codingType and codedType null. A
                // signal without MIN-LENGTH handling then stays a parameter in the structure case.
                CODINGTYPE codingType = codingTypeIdMap.get(codingRef.getIDREF());

                CODEDTYPEDocument.CODEDTYPE codedType = null;
                if (codingType != null) {
                    codedType = codingType.getCODEDTYPE();
                }

                // Excluded ids get neither a parameter nor a signal shell.
                if (muxStreamcaseIds.contains(signalTypeID)) {
                    // We don't need "case" signals
                } else {
                    // Every remaining signal is a parameter unless one of the stream checks below
                    // turns it into a plain Signal.
                    boolean thisIsAParamater = true;
                    if (signalType instanceof STRUCTURESIGNALTYPE) {
                        STRUCTURESIGNALTYPE baseTypeSpecificSignal = (STRUCTURESIGNALTYPE) signalType;
                        if (baseTypeSpecificSignal.getMOSTDATATYPE() == STRUCTURESIGNALTYPE.MOSTDATATYPE.STREAM
                                || baseTypeSpecificSignal.getMOSTDATATYPE() == STRUCTURESIGNALTYPE.MOSTDATATYPE.SHORT_STREAM) {

                            STRUCTURESIGNALTYPE.STRUCTURE structure = baseTypeSpecificSignal
                                    .getSTRUCTURE();
                            // Example: a STREAM structure with no RECORD-FIELDS whose coding lacks
                            // MIN-LENGTH becomes a Signal. With MIN-LENGTH set, or with no coding
                            // found, it stays a parameter.
                            if (structure.getRECORDFIELDS() == null) {
                                // We only filter out fixed length invented signals
                                if (codedType != null && !codedType.isSetMINLENGTH()) {
                                    thisIsAParamater = false;
                                }
                            }
                        }
                    } else if (signalType instanceof ARRAYSIGNALTYPE) {
                        ARRAYSIGNALTYPE baseTypeSpecificSignal = (ARRAYSIGNALTYPE) signalType;
                        if (baseTypeSpecificSignal.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM
                                || baseTypeSpecificSignal.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.SHORT_STREAM) {

                            // Arrays of stream params are muxed params but should be treated like
                            // regular params
                            if (paramsReferredFromAStruct.contains(signalType.getID())) {
                                // For a stream array referenced from a structure, the rest of this
                                // iteration works on the array's element signal instead. The shell
                                // is then keyed by the element's id. The coded type checked below
                                // is still the array's own coding.
                                signalType = id2SignalTypeMap.get(baseTypeSpecificSignal
                                        .getARRAY().getSIGNALREF().getIDREF());
                                signalTypeID = signalType.getID();
                                if (signalType instanceof STRUCTURESIGNALTYPE) {
                                    STRUCTURESIGNALTYPE streamSignalType = (STRUCTURESIGNALTYPE) signalType;
                                    STRUCTURESIGNALTYPE.STRUCTURE structure = streamSignalType
                                            .getSTRUCTURE();
                                    if (structure.getRECORDFIELDS() == null) {
                                        // We only filter out fixed length invented signals
                                        if (codedType == null) {
                                            // When the array has no coding and its element is a
                                            // structure without record fields, nothing is created
                                            // for this entry.
                                            continue;
                                        }
                                        // Example: array A whose element E is a structure without
                                        // record fields, and whose coding lacks MIN-LENGTH, gives
                                        // a Signal stored under E's id.
                                        if (!codedType.isSetMINLENGTH()) {
                                            thisIsAParamater = false;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Now do the import

                    if (thisIsAParamater) {

                        // Only an empty shell is created here and registered under the id. The
                        // parameter importer receives these maps in the last loop.
                        MOSTParameter mostParameter = new MOSTParameter();
                        parameterIdMap.put(signalTypeID, mostParameter);
                        importedObjects.add(mostParameter);
                    } else {
                        // Plain signals are kept in their own map, so they are not offered as
                        // parameters to the function importer.
                        Signal signal = new Signal();
                        signalIdMap.put(signalTypeID, signal);
                        importedObjects.add(signal);
                    }
                }
            }

            // Finish the import of params/signals
            for (SIGNALTYPE signalType : signals.getSIGNALList()) {
                // Mux-case ids and stream-array ids are skipped. Every other signal, whether it
                // became a parameter or a Signal, goes to the parameter importer with all lookup
                // maps.
                if (!muxStreamcaseIds.contains(signalType.getID())
                       && !arrayStreamIds.contains(signalType.getID())) {
                    getFibexMOSTParameterImporter().importParameter(id2SignalTypeMap, signalType, codingTypeIdMap,
                            mostUnitIdMap, parameterIdMap, signalIdMap, paramsReferredFromAStruct);
                }
            }
        }

        ELEMENTS.FUNCTIONS functions = elements.getFUNCTIONS();
        Map<String, MOSTFunction> functionIdMap = new HashMap<String, MOSTFunction>();
        if (functions == null) {
            // NO FUNCTIONS AVAILABLE
        } else {
            // Each function is imported against the parameter map, PDU map, signal definitions and
            // PDU channels built above. When the file has no signals, the parameter map is empty.
            for (FUNCTIONTYPE functionType : functions.getFUNCTIONList()) {
                MOSTFunction function = getFibexMOSTFunctionImporter()
                        .importFunction(fibex.getPROJECT(), functionType, parameterIdMap,
                                pduIdMap, id2SignalTypeMap, pduId2ChannelMap);
                // Functions are keyed by their FIBEX id so that composites can resolve them. A
                // duplicate id replaces the earlier entry in the map, but both functions stay in
                // the result.
                functionIdMap.put(functionType.getID(), function);
                importedObjects.add(function);
            }
        }

        ELEMENTS.COMPOSITES composites = elements.getCOMPOSITES();
        if (composites == null) {
            // NO COMPOSITES AVAILABLE
        } else {
            // Each COMPOSITE becomes a MOSTFBlock, built from the functions imported above.
            for (COMPOSITETYPE compositeType : composites.getCOMPOSITEList()) {
                MOSTFBlock block = getFibexMOSTBlockImporter().importBlock(fibex.getPROJECT(),
                        compositeType, functionIdMap);
                importedObjects.add(block);
            }
        }
        // The order of the result is units, then parameter and signal shells in signal order, then
        // functions, then blocks.
        return importedObjects;
    }

    /**
     * The only public accessor; it returns the block importer created in the constructor.
     */
    public FibexMOSTBlockImporter getFibexMOSTBlockImporter() {
        return fibexMOSTBlockImporter;
    }

    /**
     * Only the constructor calls these setters.
     */
    private void setFibexMOSTBlockImporter(FibexMOSTBlockImporter pFibexMOSTBlockImporter) {
        fibexMOSTBlockImporter = pFibexMOSTBlockImporter;
    }

    private FibexMOSTFunctionImporter getFibexMOSTFunctionImporter() {
        return fibexMOSTFunctionImporter;
    }

    private void setFibexMOSTFunctionImporter(FibexMOSTFunctionImporter pFibexMOSTFunctionImporter) {
        fibexMOSTFunctionImporter = pFibexMOSTFunctionImporter;
    }

    private FibexMOSTParameterImporter getFibexMOSTParameterImporter() {
        return fibexMOSTParameterImporter;
    }

    private void setFibexMOSTParameterImporter(
            FibexMOSTParameterImporter pFibexMOSTParameterImporter) {
        fibexMOSTParameterImporter = pFibexMOSTParameterImporter;
    }
}
