/*
 * Builds the AUTOSAR SYSTEM element for the 4.1 export and writes it under a package's ELEMENTS.
 * The constructor gathers everything the export needs up front: the PNC vector settings, one PNC
 * mapping per WUS function cluster and, when the model is created with FIONA, a root software
 * composition prototype plus SWC-to-ECU and data element mappings derived from the valid signal
 * transfers. exportInternal only reads that state. It writes the short name, the PNC values and
 * the version admin data, then a FIBEX element reference for each exportable model element of each
 * supported subtype, and finally one SYSTEM-MAPPING holding the data, PNC and software mappings.
 * The FIONA collections stay null without FIONA, and export checks for that before writing them.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.system;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.InternalSignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ASRFlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.CANCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetASRCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.LINCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.nm.AsrNmConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.AsrDoIpTpConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.AsrLinTpConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.AsrTPCANConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.FlexrayArTpConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CouplingElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRDataElementIRef;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRRootSWCompositionPrototype;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRSwcToEcuMapping;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.ASRFlexRayFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.CANFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.LinEventTriggeredFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.LinSporadicFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.LinUnconditionalFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.gateway.ASRGateway;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignalGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SecuredIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.UserDefinedIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.UserDefinedPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdugroup.PDUGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.sok.ASRSecureCommPropsSet;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.FIBEXELEMENTREFCONDITIONAL;
import org.autosar.schema.r40.FIBEXELEMENTSUBTYPESENUM;
import org.autosar.schema.r40.IDENTIFIER;
import org.autosar.schema.r40.SYSTEM;
import org.autosar.schema.r40.SYSTEMMAPPING;

public class ASRSystem extends AbstractModelElement<ARPACKAGE.ELEMENTS> {


    /**
     * Short name given to the SYSTEM element. Where SYSTEM appears as a type in exportInternal,
     * Java resolves it to the imported schema class, not this string.
     */
    private static final String SYSTEM = "System";
    /**
     * Label and key pairs handed to AutosarExportHelper.addAdminData; SYSTEM_VERSION and
     * SYSTEM_EXTRACT_VERSION are alternatives chosen by ECU filtering in exportInternal.
     */
    private static final String VERSION = "Version";
    private static final String SYSTEM_VERSION = "SystemVersion";
    private static final String SYSTEM_EXTRACT_VERSION = "SystemExtractVersion";
    private static final String BNVERSION = "BNVersion";
    private static final String BUSNET_VERSION = "BusNetVersion";
    /**
     * Fixed short name of the single SYSTEM-MAPPING written by exportInternal.
     */
    private static final String SYSTEM_MAPPINGS = "System_Mappings";

    /**
     * Configuration number that every version string in the admin data starts from.
     */
    private final String configVersion;

    /**
     * Both values are copied from the configuration once and written as decimal strings to
     * PNC-VECTOR-LENGTH and PNC-VECTOR-OFFSET.
     */
    private int pncVectorLength;
    private int pncVectorOffset;
    /**
     * Stays null unless the model is created with FIONA; exportInternal then writes no SWMAPPINGS.
     */
    private Collection<ASRSwcToEcuMapping> swMappingElements;

    /**
     * Never null after construction, so PNCMAPPINGS is always written, possibly empty.
     */
    List<PNCMapping> pncMappings;
    /**
     * Kept free of duplicates by a contains check, which relies on ASRDataElementIRef's equals;
     * null without FIONA.
     */
    private Collection<ASRDataElementIRef> dataMappingElements;


    /**
     * Shared by every SWC and data mapping as their reference point; null without FIONA.
     */
    private ASRRootSWCompositionPrototype rootSwCompositionPrototype;

    /**
     * supported CLUSTER TYPES with mapping to FIBEX type string & clazz (used by model filter during filter process)
     */
    private enum SubType {

        /**
         * The declaration order here is the order in which FIBEX element references are written,
         * one block per constant. Each constant pairs the DEST value of the reference with the
         * model class passed to filterElementsByClass.
         */
        CAN_CLUSTER(FIBEXELEMENTSUBTYPESENUM.CAN_CLUSTER, CANCluster.class),
        ECU_INSTANCE(FIBEXELEMENTSUBTYPESENUM.ECU_INSTANCE, EcuInstance.class),
        CAN_FRAME(FIBEXELEMENTSUBTYPESENUM.CAN_FRAME, CANFrame.class),
        I_SIGNAL(FIBEXELEMENTSUBTYPESENUM.I_SIGNAL, ASRISignal.class),
        I_SIGNAL_GROUP(FIBEXELEMENTSUBTYPESENUM.I_SIGNAL_GROUP, ASRISignalGroup.class),
        I_SIGNAL_I_PDU(FIBEXELEMENTSUBTYPESENUM.I_SIGNAL_I_PDU, SignalIPDU.class),
        I_SIGNAL_I_PDU_GROUP(FIBEXELEMENTSUBTYPESENUM.I_SIGNAL_I_PDU_GROUP, PDUGroup.class),
        LIN_CLUSTER(FIBEXELEMENTSUBTYPESENUM.LIN_CLUSTER, LINCluster.class),
        MULTIPLEXED_I_PDU(FIBEXELEMENTSUBTYPESENUM.MULTIPLEXED_I_PDU, MultiplexedIPDU.class),
        USER_DEFINED_PDU(FIBEXELEMENTSUBTYPESENUM.USER_DEFINED_PDU, UserDefinedPDU.class),
        USER_DEFINED_I_PDU(FIBEXELEMENTSUBTYPESENUM.USER_DEFINED_I_PDU, UserDefinedIPDU.class),
        NM_PDU(FIBEXELEMENTSUBTYPESENUM.NM_PDU, NmPDU.class),
        N_PDU(FIBEXELEMENTSUBTYPESENUM.N_PDU, NPDU.class),
        DCM_I_PDU(FIBEXELEMENTSUBTYPESENUM.DCM_I_PDU, DcmPDU.class),
        NM_CONFIG(FIBEXELEMENTSUBTYPESENUM.NM_CONFIG, AsrNmConfig.class),
        LIN_EVENT_TRIGGERED_FRAME(FIBEXELEMENTSUBTYPESENUM.LIN_EVENT_TRIGGERED_FRAME, LinEventTriggeredFrame.class),
        LIN_SPORADIC_FRAME(FIBEXELEMENTSUBTYPESENUM.LIN_SPORADIC_FRAME, LinSporadicFrame.class),
        LIN_UNCONDITIONAL_FRAME(FIBEXELEMENTSUBTYPESENUM.LIN_UNCONDITIONAL_FRAME, LinUnconditionalFrame.class),
        GATEWAY(FIBEXELEMENTSUBTYPESENUM.GATEWAY, ASRGateway.class),
        CAN_TP_CONFIG(FIBEXELEMENTSUBTYPESENUM.CAN_TP_CONFIG, AsrTPCANConfig.class),
        COUPLING_ELEMENT(FIBEXELEMENTSUBTYPESENUM.COUPLING_ELEMENT, CouplingElement.class),
        ETHERNET_CLUSTER(FIBEXELEMENTSUBTYPESENUM.ETHERNET_CLUSTER, EthernetASRCluster.class),
        FLEXRAY_CLUSTER(FIBEXELEMENTSUBTYPESENUM.FLEXRAY_CLUSTER, ASRFlexRayCluster.class),
        FLEXRAY_FRAME(FIBEXELEMENTSUBTYPESENUM.FLEXRAY_FRAME, ASRFlexRayFrame.class),
        FLEXRAY_AR_TP_CONFIG(FIBEXELEMENTSUBTYPESENUM.FLEXRAY_AR_TP_CONFIG, FlexrayArTpConfig.class ),
        DO_IP_TP_CONFIG(FIBEXELEMENTSUBTYPESENUM.DO_IP_TP_CONFIG, AsrDoIpTpConfig.class ),
        SECURE_COMMUNICATION_PROPS_SET(FIBEXELEMENTSUBTYPESENUM.SECURE_COMMUNICATION_PROPS_SET, ASRSecureCommPropsSet.class),
        SECURED_I_PDU(FIBEXELEMENTSUBTYPESENUM.SECURED_I_PDU, SecuredIPDU.class),
        LIN_TP_CONFIG(FIBEXELEMENTSUBTYPESENUM.LIN_TP_CONFIG, AsrLinTpConfig.class);

        private final FIBEXELEMENTSUBTYPESENUM.Enum subType;
        private final Class clazz;

        SubType(FIBEXELEMENTSUBTYPESENUM.Enum subType, Class<?> clazz) {
            this.clazz = clazz;
            this.subType = subType;
        }

        public FIBEXELEMENTSUBTYPESENUM.Enum getSubType() {
            return subType;
        }

        public Class getClazz() {
            return clazz;
        }
    }

    /**
     * No element filters are applied to the system itself. initMapping runs during construction,
     * so all mapping objects exist before any export.
     */
    public ASRSystem(AutosarExportModel41 model, AbstractModelElement parent) {
        super(model, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter(),model.getCfg());

        setShortNameFromConstant(SYSTEM);
        initMapping(model);
        configVersion = model.getCfg().getNumber();
    }

    /**
     * Fills the PNC and FIONA mapping state; every collection is iterated in sorted order so
     * repeated exports produce the same element order.
     */
    private void initMapping(AutosarExportModel41 model) {
        // PNC mapping
        this.pncVectorLength = model.getCfg().getPncVectorLength();
        this.pncVectorOffset = model.getCfg().getPncVectorOffset();
        this.pncMappings = new ArrayList<>();
        for (WUSFunctionCluster wusFunctionCluster : CommonAutosarModel.sort(model.getAllObjects(WUSFunctionCluster.class))) {
            this.pncMappings.add(new PNCMapping(model, this, wusFunctionCluster));
        }
        // FIONA data types
        if (model.createWithFiona()) {

            // root prototype for FIONA
            this.rootSwCompositionPrototype = new ASRRootSWCompositionPrototype(model, this);

            // software mapping
            this.swMappingElements = new ArrayList<>();
            this.dataMappingElements = new ArrayList<>();
            // Both maps are filled by distributeSignalTransferInBasisAndFunctionFBlocks: transfers
            // that belong to a processing module go under that module, the others under their ECU
            // as a basis F block.
            HashMap<ProcessingModule, Collection<SignalTransfer>> functionFBlocks = new HashMap<ProcessingModule, Collection<SignalTransfer>>();
            HashMap<ECU, Collection<SignalTransfer>> basisFBlocks = new HashMap<ECU, Collection<SignalTransfer>>();
            AutosarExportHelper.distributeSignalTransferInBasisAndFunctionFBlocks(getModel(), AutosarExportHelper.getAllValidSignalTransfers(getModel(), true), functionFBlocks, basisFBlocks);
            // 1. function F block -> ECU instance mapping
            // 2. function F block -> data mappings
            for (ProcessingModule fBlock : CommonAutosarModel.sort(functionFBlocks.keySet())) {
                // One SWC-to-ECU mapping is created per (F block, ECU) pair. A module with no ECUs
                // gets neither SWC nor data mappings, since the data loop sits inside this one.
                for (ECU ecu : CommonAutosarModel.sort(fBlock.getECUs(getModel().getCfg()))) {
                    this.swMappingElements.add(new ASRSwcToEcuMapping(getModel(), this, fBlock, ecu, this.rootSwCompositionPrototype));
                    // The data reference does not take the ECU, so it is rebuilt for each ECU of
                    // the module. For example, a module on 2 ECUs with 3 external transfers builds
                    // 6 references, and the contains check keeps 3 when equals treats the repeats
                    // as equal.
                    for (SignalTransfer signalTransfer : CommonAutosarModel.sort(functionFBlocks.get(fBlock))) {
                        // Internal transfers get no data mapping, but their module still gets its
                        // SWC mapping above.
                        if (!(signalTransfer instanceof InternalSignalTransfer)) {
                            ASRDataElementIRef dataElementIRef = new ASRDataElementIRef(model, this, fBlock, signalTransfer, this.rootSwCompositionPrototype);
                            if (!dataMappingElements.contains(dataElementIRef)) {
                                dataMappingElements.add(dataElementIRef);
                            }
                        }
                    }
                }
            }
            // 3. basis F block -> ECU instance mapping
            // 4. basis F block -> data mapping
            for (ECU ecu : CommonAutosarModel.sort(basisFBlocks.keySet())) {
                // Basis F blocks are keyed by ECU, so the ECU-only constructor is used and each
                // ECU gets exactly one SWC mapping.
                this.swMappingElements.add(new ASRSwcToEcuMapping(getModel(), this, ecu, this.rootSwCompositionPrototype));
                for (SignalTransfer signalTransfer : CommonAutosarModel.sort(basisFBlocks.get(ecu))) {
                    if (!(signalTransfer instanceof InternalSignalTransfer)) {
                        ASRDataElementIRef dataElementIRef = new ASRDataElementIRef(model, this, ecu, signalTransfer, this.rootSwCompositionPrototype);
                        if (!dataMappingElements.contains(dataElementIRef)) {
                            dataMappingElements.add(dataElementIRef);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS xoSuperElems) {
        // AUTOSAR element SYSTEM
        SYSTEM system = this.registerForUUID(context, xoSuperElems.addNewSYSTEM());
        // Short name set by the constructor from the SYSTEM constant.
        system.addNewSHORTNAME().setStringValue(getShortName());
        system.addNewPNCVECTORLENGTH().setStringValue(String.valueOf(this.pncVectorLength));
        system.addNewPNCVECTOROFFSET().setStringValue(String.valueOf(this.pncVectorOffset));

        // An ECU-filtered export is tagged as a system extract, and its version names the selected
        // ECUs. For example, with configVersion "N1" and ECUs A and B, the value becomes
        // "N1_XIX_A_XIX_B".
        if (context.isEcuFiltered()) {
            StringBuilder ecuVersion = new StringBuilder(this.configVersion);
            for (String ecuName : context.getEcuNames()) {
                ecuVersion.append("_XIX_").append(ecuName);
            }
            // The CPU port is appended only when exactly one ECU is selected. With ECU A and port
            // P this gives "N1_XIX_A_XIX_P"; with two ECUs the port is left out.
            if (context.isCPUPortFiltered() && context.getEcuNames().size() == 1) {
                ecuVersion.append("_XIX_").append(context.getCPUPortName());
            }
            AutosarExportHelper.addAdminData(system, VERSION, SYSTEM_EXTRACT_VERSION, ecuVersion.toString());
        } else {
            AutosarExportHelper.addAdminData(system, VERSION, SYSTEM_VERSION, this.configVersion);
        }
        // Bus net version always comes from the application globals, whatever the filtering.
        AutosarExportHelper.addAdminData(system, BNVERSION, BUSNET_VERSION,
                ApplicationContext.getGlobals().getVersion());

        // rootSWCompositions
        if (this.rootSwCompositionPrototype != null && context.exportFiona()) {
            SYSTEM.ROOTSOFTWARECOMPOSITIONS rootSWCompositions = system.addNewROOTSOFTWARECOMPOSITIONS();
            this.rootSwCompositionPrototype.export(context, rootSWCompositions);
        }

        // FIBEXELEMENTS
        SYSTEM.FIBEXELEMENTS fibexElements = system.addNewFIBEXELEMENTS();
        // filledPaths is recreated for each subtype. It drops repeated paths within a subtype, but
        // the same path under two subtypes is still written twice.
        for (SubType subType : SubType.values()) {
            List<CommonAutosarElement> objects =
                    (getModel()).filterElementsByClass(subType.getClazz());
            Set<String> filledPaths = new HashSet<>();
            // Only FlexRay frames are reordered, using the elements' natural ordering. The sort
            // runs on a copy so the list returned by the model is left unchanged; other subtypes
            // keep the model's order.
            if (subType == SubType.FLEXRAY_FRAME) {
                List<CommonAutosarElement> sortedObjects = new ArrayList<>(objects);
                Collections.sort(sortedObjects);
                objects = sortedObjects;
            }
            for (CommonAutosarElement elem : objects) {
                // Elements the context rejects, for example through ECU filtering, get no
                // reference at all.
                if ( elem.isExportable( context)) {
                    if (filledPaths.add(elem.getPath())) {
                        FIBEXELEMENTREFCONDITIONAL refConditional = fibexElements.addNewFIBEXELEMENTREFCONDITIONAL();
                        FIBEXELEMENTREFCONDITIONAL.FIBEXELEMENTREF ref = refConditional.addNewFIBEXELEMENTREF();
                        ref.setDEST(subType.subType);
                        ref.setStringValue(elem.getPath());
                    }
                }
            }
        }

        // MAPPINGS
        SYSTEM.MAPPINGS mappings = system.addNewMAPPINGS();

        // SYSTEM MAPPING
        SYSTEMMAPPING systemMapping = this.registerForUUID(context, mappings.addNewSYSTEMMAPPING());
        IDENTIFIER sysMappingShortName = systemMapping.addNewSHORTNAME();
        sysMappingShortName.setStringValue(SYSTEM_MAPPINGS);
        // Same double condition as the root compositions, so data mappings are never written
        // without the prototype they refer to.
        if (this.dataMappingElements != null && context.exportFiona()) {
            SYSTEMMAPPING.DATAMAPPINGS dataMappings = systemMapping.addNewDATAMAPPINGS();
            for (ASRDataElementIRef dataMappingElement : this.dataMappingElements) {
                dataMappingElement.export(context, dataMappings);
            }
        }
        // PNC mapping
        SYSTEMMAPPING.PNCMAPPINGS pncMapping = systemMapping.addNewPNCMAPPINGS();
        for ( PNCMapping map : this.pncMappings) {
            map.export( context, pncMapping);
        }
        // SWC mappings
        if (this.swMappingElements != null && context.exportFiona()) {
            SYSTEMMAPPING.SWMAPPINGS swMappings = systemMapping.addNewSWMAPPINGS();
            for (ASRSwcToEcuMapping swMappingElement : this.swMappingElements) {
                swMappingElement.export(context, swMappings);
            }
        }
    }


}
