/*
 * Turns one CAN message triggering into an AUTOSAR CAN frame triggering and writes it into the
 * channel's FRAMETRIGGERINGS list. The constructor checks the FD protocol type and the message,
 * and stores the identifier, the addressing length and whether the message is network management.
 * It then calls init, which collects the signal triggerings, works out the network-management
 * receive id range from the bus parameters and adds the PDU triggerings. Later, exportInternal
 * writes the stored values and then the references to frame ports, the frame and the exportable
 * PDU triggerings. Missing or invalid source values are recorded as validation exceptions and
 * leave the matching field unset.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.FDProtocolType;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuFramePort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.CANADDRESSINGMODETYPE;
import org.autosar.schema.r40.CANFRAMERXBEHAVIORENUM;
import org.autosar.schema.r40.CANFRAMETRIGGERING;
import org.autosar.schema.r40.CANFRAMETXBEHAVIORENUM;
import org.autosar.schema.r40.CANPHYSICALCHANNEL;
import org.autosar.schema.r40.FRAMEPORTSUBTYPESENUM;
import org.autosar.schema.r40.FRAMESUBTYPESENUM;
import org.autosar.schema.r40.PDUTRIGGERINGREFCONDITIONAL;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.RXIDENTIFIERRANGE;

/**
 * This Model Element represents a AUTOSAR CAN frame-triggering.<br>
 * <br>
 * (AUTOSAR 4.0)
 */
public class CANFrameASRTriggering extends AbstractFrameTriggering<CANPHYSICALCHANNEL.FRAMETRIGGERINGS> {

    // database fields
    private static final String COMMON_PROTOCOL_ID = "common.protocolId";
    /**
     * These constants pair a source attribute with its AUTOSAR target field in validation
     * exceptions; for example COMMON_PROTOCOL_ID and FRAME_TRIGGERING_IDENTIFIER are passed
     * together when the message has no protocol id.
     */
    private static final String FRAME_TRIGGERING_IDENTIFIER = "FRAME-TRIGGERING:IDENTIFIER";
    private static final String CAN_MESSAGE_TRIGGERING_MESSAGE = "canMessageTriggering.message";
    private static final String FRAME_PORT_REFS_FRAME_REFS_MESSAGE = "FRAME-PORT-REFS_FRAME-REFS:MESSAGE";
    private static final String RX_IDENTIFIER_RANGE_UPPER_CAN_ID = "RX-IDENTIFIER-RANGE:UPPER-CAN-ID";
    private static final String RX_IDENTIFIER_RANGE_LOWER_CAN_ID = "RX-IDENTIFIER-RANGE:LOWER-CAN-ID";
    private static final String CAN_NM_PARAMETER_DBC_NMH_BASE_ADDRESS = "canNmParameter.dbcNmhBaseAddress";
    private static final String CAN_NM_PARAMETER_DBC_NMH_MESSAGE_COUNT = "canNmParameter.dbcNmMessageCount";
    private static final String CAN_TRIGERING_PROTOCOL_TYPE_MSG = "canMessageTriggering.protocolType";
    private static final String CAN_TRIGERING_PROTOCOL_TYPE_FIELD = "CAN-FRAME > PROTOCOL";

    // Allgemeine Attribute
    /** Arbitration ID */
    private Integer identifier;

    /** ProtocolIdLength für CAN-ADDRESSING-MODE */
    private CANMessage.ProtocolIdLength protocol;

    // Network Management Schicht
    /** Unterer Berich für Network Management Schicht */
    private Integer lowerCanId;
    /** Oberer Berich für Network Management Schicht */
    private Integer upperCanId;
    /** Indikator um zu wissen es sich um eine Network Management Frame handelt oder nicht */
    private boolean isNMType;

    /** Protokoll Type FD CAN */
    private FDProtocolType protocolType;

    /**
     * Create CAN frame-triggering model element
     * 
     * @param model
     *            model which uses this element
     * @param c
     *            physical channel of the element
     * @param bus
     *            reference to the bus
     * @param t
     *            message triggering
     */
    public CANFrameASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, Bus bus,
            CANMessageTriggering t) {

        // The parent gets the short names of the bus and the message, whether the message is TP,
        // and two filters: one for the bus and one for the ECUs that use this message on this bus.
        super(model, c, getShortNameFromElement(bus), getShortNameFromElement(t.getMessage()),
                t.getMessage().isTp(), FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(model.getEcusByMsg(t.getMessage(), bus)), t, bus);

        // The CAN type is what lets CANPhysicalChannel pick this object out with
        // getTriggerings(TYPE.CAN) and cast it back to this class.
        type = AbstractASRTriggering.TYPE.CAN;
        setShortNameFromElement("FT_", (String) null, t.getMessage());

        // Only CLASSICAL and FD_BRS are accepted; null or any other value records an error.
        // exportInternal applies the same test, so in that case the frame gets no Rx/Tx behaviour
        // elements.
        protocolType = t.getDBCGenMsgProtocolType(model.getCfg());
        if (protocolType == null || (protocolType != FDProtocolType.CLASSICAL
                && protocolType != FDProtocolType.FD_BRS)) {
            addException(AutosarValidationException.TYPE.ERROR, t, CAN_TRIGERING_PROTOCOL_TYPE_MSG,
                    CAN_TRIGERING_PROTOCOL_TYPE_FIELD);
        }

        // checkForNullException hands the value back and records an error when it is null, so msg
        // can be null here and the block below is then skipped.
        CANMessage msg = checkForNullException(AutosarValidationException.TYPE.ERROR, t,
                CAN_MESSAGE_TRIGGERING_MESSAGE, FRAME_PORT_REFS_FRAME_REFS_MESSAGE,
                t.getMessage());
        if (msg != null) {
            // Plain and high network-management messages both count as NM; only NM frames export
            // the receive identifier range.
            isNMType = msg.isTypeNetworkManagement() || msg.isTypeNetworkManagementHigh();
            // A missing protocol id records an error and leaves identifier null, so no IDENTIFIER
            // element is written.
            setIdentifier(checkForNullException(AutosarValidationException.TYPE.ERROR, msg, COMMON_PROTOCOL_ID,
                    FRAME_TRIGGERING_IDENTIFIER, msg.getProtocolId()));
            // Only EXTENDED leads to extended addressing at export; any other value, null
            // included, gives standard addressing.
            setProtocol(t.getMessage().getProtocolIdLength());
        }
        // init runs after the type, short name and identifier are set, and it passes this object
        // to each SignalTriggering it creates.
        init(model, c, bus, t);

    }

    /**
     * Collects the signal triggerings, the network management CAN id range and the PDU triggerings of this
     * frame triggering.
     * 
     * @param model
     *            benutzende Model
     * @param c
     *            physical channel of the element
     * @param bus
     *            Informations uber der Fahrenzeug Bus
     * @param t
     *            message triggering
     */
    private void init(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, Bus bus,
            MessageTriggering t) {
        // Sorting the signal triggerings keeps the order of the created triggerings, and so of the
        // export, the same from run to run.
        List<CANSignalTriggering> list = CommonAutosarModel.sort(t.getSignalTriggerings(model.getCfg()));

        for (CANSignalTriggering st : list) {

            // Signals that the model rejects for this bus and message structure get no triggering.
            if (model.isValidSignal(bus, st.getMessage().getMessageStructure(), st.getSignal())) {

                // MULTIPLEXED Message only with create-container if message is not secure
                if (!model.isSecure(t.getMessage().getMessageStructure())
                        && AutosarExportHelper.isMuxPosition(model, st.getSignalPosition())) {
                    // A signal at a multiplexed position in a non-secure message is expanded by
                    // createTriggeringsForMuxSignal; for a secure message the same signal gets a
                    // single plain SignalTriggering.
                    createTriggeringsForMuxSignal(c, bus, st.getMessage(), st, null);
                } else {
                    signalTriggerings.add(new SignalTriggering(model, c, bus, this, st, null));
                }
            }
        }

        // This assumes the bus is a CANBus. The NM parameters are read for every frame, but the
        // range is written only when isNMType is set.
        CANNMParameter nmParam = ((CANBus) bus).getNMParameter(getModel().getCfg());
        if (nmParam != null) {
            if (nmParam.getDbcNmhBaseAddress() != null) {
                // The lower bound of the receive range is the NM base address itself.
                setLowerCanId(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
                        CAN_NM_PARAMETER_DBC_NMH_BASE_ADDRESS, RX_IDENTIFIER_RANGE_LOWER_CAN_ID,
                        nmParam.getDbcNmhBaseAddress()));

                // At this point upperCanId holds the NM message count and not an id; a missing
                // count records an error and leaves it null.
                setUpperCanId(checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam,
                        CAN_NM_PARAMETER_DBC_NMH_MESSAGE_COUNT, RX_IDENTIFIER_RANGE_UPPER_CAN_ID,
                        nmParam.getDbcNmhMessageCount()));

                // the upper id is derived from the base address and the message count
                if (getUpperCanId() != null && getLowerCanId() != null) {
                    // Inclusive upper id = count + base - 1; for example base 1280 (0x500) with
                    // count 64 gives 1343 (0x53F), which covers exactly 64 ids.
                    setUpperCanId(
                            getUpperCanId().intValue() + getLowerCanId().intValue() - 1);
                }
            }
        }

        // Hilfsmethode um die Liste der PDU Triggerings zu fullen
        addPDUTriggerings(bus, t.getMessage(), signalTriggerings);
    }

    /** create object model, translate common model into autosar */
    @Override
    protected void exportInternal(AutosarExportContext41 context, CANPHYSICALCHANNEL.FRAMETRIGGERINGS frameTRIGGERINGS) {
        // The new CAN frame triggering is registered with the export context before any of its
        // children are filled.
        CANFRAMETRIGGERING canFrameTRIGGERING = registerForUUID(context,
                frameTRIGGERINGS.addNewCANFRAMETRIGGERING());

        canFrameTRIGGERING.addNewSHORTNAME().setStringValue(getShortName());

        // EXTENDED maps to extended addressing; every other value, including null, falls back to
        // standard.
        if (getProtocol() == CANMessage.ProtocolIdLength.EXTENDED) {
            canFrameTRIGGERING.addNewCANADDRESSINGMODE().set(CANADDRESSINGMODETYPE.EXTENDED);
        } else {
            canFrameTRIGGERING.addNewCANADDRESSINGMODE().set(CANADDRESSINGMODETYPE.STANDARD);
        }

        if (getIdentifier() != null) {
            // Integer.toString writes the id in decimal; for example 0x1A0 is written as "416".
            canFrameTRIGGERING.addNewIDENTIFIER().setStringValue(getIdentifier().toString());
        }

        // CLASSICAL sets both Rx and Tx behaviour to CAN_20 and FD_BRS sets both to CAN_FD; any
        // other type writes neither element.
        if (protocolType != null
                && (protocolType == FDProtocolType.CLASSICAL || protocolType == FDProtocolType.FD_BRS)) {
            CANFRAMERXBEHAVIORENUM rx = canFrameTRIGGERING.addNewCANFRAMERXBEHAVIOR();
            CANFRAMETXBEHAVIORENUM tx = canFrameTRIGGERING.addNewCANFRAMETXBEHAVIOR();
            if (protocolType == FDProtocolType.CLASSICAL) {
                rx.set(CANFRAMERXBEHAVIORENUM.CAN_20);
                tx.set(CANFRAMETXBEHAVIORENUM.CAN_20);
            }
            else {
                rx.set(CANFRAMERXBEHAVIORENUM.CAN_FD);
                tx.set(CANFRAMETXBEHAVIORENUM.CAN_FD);
            }
        }

        // The range element is created at most once and only when at least one bound is known;
        // frames that are not NM never get it, even when the bus has NM parameters.
        if (isNMType) {
            RXIDENTIFIERRANGE rxIdRange = null;
            if (getLowerCanId() != null) {
                rxIdRange = canFrameTRIGGERING.addNewRXIDENTIFIERRANGE();
                rxIdRange.addNewLOWERCANID().setStringValue(String.valueOf(getLowerCanId()));
            }
            if (getUpperCanId() != null) {
                if (rxIdRange == null) {
                    rxIdRange = canFrameTRIGGERING.addNewRXIDENTIFIERRANGE();
                }
                rxIdRange.addNewUPPERCANID().setStringValue(String.valueOf(getUpperCanId()));
            }
        }
        // The port-ref, frame-ref and PDU-triggering containers are created here even if the
        // private overload puts nothing into them.
        exportInternal(context, canFrameTRIGGERING.addNewFRAMEPORTREFS(), canFrameTRIGGERING.addNewFRAMEREF(),
                canFrameTRIGGERING.addNewPDUTRIGGERINGS());
    }

    /**
     * Exports the frame port references, the frame reference and the PDU triggering references.
     * 
     * @param context
     *            context for export
     * @param framePortRefs
     *            list of references to frame ports
     * @param frameRefs
     *            reference to the frame
     * @param pduTriggs
     *            list of used PDUs at this physical channel
     */
    private void exportInternal(AutosarExportContext41 context, CANFRAMETRIGGERING.FRAMEPORTREFS framePortRefs,
            CANFRAMETRIGGERING.FRAMEREF frameRefs, CANFRAMETRIGGERING.PDUTRIGGERINGS pduTriggs) {

        // short names of the referenced frame ports
        List<String> portRefs = (getModel())
                .findFilteredElementRefsWithBusMsgName(context, EcuFramePort.class, busName,
                        msgName);

        // Sorting the port short names keeps the reference order stable between exports.
        Collections.sort(portRefs);
        for (String portRef : portRefs) {
            CANFRAMETRIGGERING.FRAMEPORTREFS.FRAMEPORTREF framePortRef = framePortRefs.addNewFRAMEPORTREF();
            framePortRef.setDEST(FRAMEPORTSUBTYPESENUM.FRAME_PORT);
            setText(framePortRef, portRef);
        }

        // The frame is found by the same bus and message names that were given to the parent
        // constructor, and is referenced by its path.
        Frame f = (getModel())
                .findElementWithBusMsgName(Frame.class, busName, msgName);
        frameRefs.setDEST(FRAMESUBTYPESENUM.CAN_FRAME);
        setText(frameRefs, f.getPath());

        // PDU triggerings that are not exportable in this context are left out; each reference
        // that is written is wrapped in its own conditional element.
        for (PDUASRTriggering t : pduTriggerings) {
            if (t.isExportable(context)) {
                PDUTRIGGERINGREFCONDITIONAL pduTRefCond = pduTriggs.addNewPDUTRIGGERINGREFCONDITIONAL();
                PDUTRIGGERINGREFCONDITIONAL.PDUTRIGGERINGREF pduTRef = pduTRefCond.addNewPDUTRIGGERINGREF();
                pduTRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
                setText(pduTRef, t.getPath());
            }
        }
    }

    public Integer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Integer identifier) {
        this.identifier = identifier;
    }

    public CANMessage.ProtocolIdLength getProtocol() {
        return protocol;
    }

    public void setProtocol(CANMessage.ProtocolIdLength protocol) {
        this.protocol = protocol;
    }

    public Integer getLowerCanId() {
        return lowerCanId;
    }

    public void setLowerCanId(Integer lowerCanId) {
        this.lowerCanId = lowerCanId;
    }

    /**
     * Between the two setUpperCanId calls in init this returns the NM message count; after init it
     * is the derived upper id.
     */
    public Integer getUpperCanId() {
        return upperCanId;
    }

    public void setUpperCanId(Integer upperCanId) {
        this.upperCanId = upperCanId;
    }

}
