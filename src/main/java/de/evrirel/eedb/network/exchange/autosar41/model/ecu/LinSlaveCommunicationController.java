/*
 * Builds the AUTOSAR LIN-SLAVE communication controller for one ECU on a LIN bus and answers bus
 * and ECU name lookups through IAutosarBusEcuName. The constructor captures the bus and ECU short
 * names, the ECU's LIN protocol version and its configured NAD. For protocol version 3 or higher,
 * it also searches the ECU's processing-module signal transfers for the response-error signal to
 * record the carrying message name and the signal's start bit. exportInternal writes the slave
 * with one conditional variant and, when a response-error message was found, an error response
 * that references the frame triggering found in the model by bus and message name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.LINFrameASRTriggering;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.tellevo.util.StringUtilities;

import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.LINERRORRESPONSE;
import org.autosar.schema.r40.LINFRAMETRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.LINSLAVE;
import org.autosar.schema.r40.LINSLAVECONDITIONAL;

public class LinSlaveCommunicationController extends AbstractCommunicationController implements IAutosarBusEcuName {

    private static final String SIGNAL_START_BIT = "autosar.exception.signal.startBit";
    private static final String LIN_SLAVE_RESPONSE_ERROR_POSITION = "LIN-SLAVE:RESPONSE-ERROR-POSITION";
    private static final String LIN_SLAVE_CONFIGURED_NAD = "LIN-SLAVE:CONFIGURED-NAD";
    private static final String ECU_NODE_ADDRESS = "autosar.exception.ecu.nodeAddress";

    /**
     * May hold null after the constructor's check; exportInternal then omits CONFIGURED-NAD.
     */
    private final Integer configurednad;
    /**
     * Set only by initResponseError, so this and responseErrorMsgName stay null for protocol
     * versions below 3 or when no signal transfer carries the response-error signal.
     */
    private Integer responseErrorPosition;
    private String responseErrorMsgName;
    private final String busName;
    private final String ecuName;
    private final int protocolVersion;
    private final String protocolVersionString;

    public LinSlaveCommunicationController(AutosarExportModel41 model, EcuInstance ecuInst, ECU ecu, LINBus bus) {
        super(model, ecuInst, ecu, bus);

        busName = getShortNameFromElement(bus);
        ecuName = getShortNameFromElement(ecu);

        protocolVersion = ecu.getLinProtocolVersion();
        protocolVersionString = ecu.getLinProtocolVersionAsString();

        configurednad = checkForNullException(AutosarValidationException.TYPE.ERROR, ecu, ECU_NODE_ADDRESS,
                LIN_SLAVE_CONFIGURED_NAD, ecu.getLinConfiguredNAD());
        // The same version-3 threshold gates the error response in exportInternal, so both sides
        // have to be changed together.
        if (protocolVersion >= 3) {
            initResponseError(model, ecu, bus);
        }

    }

    private void initResponseError(AutosarExportModel41 model, ECU ecu, LINBus bus) {
        if (ecu.getLinResponseError() == null) {
            // A missing response-error signal is reported as an error under the start-bit message
            // key, and no search takes place.
            addException(AutosarValidationException.TYPE.ERROR, ecu, SIGNAL_START_BIT, LIN_SLAVE_RESPONSE_ERROR_POSITION);
        } else {
            // The loops do not stop at the first match. Every matching transfer overwrites the
            // position, while the message name is overwritten only when a message or frame is
            // found, so with several matches the two values can come from different transfers.
            for (ModuleInstance module : CommonAutosarModel.sort(ecu.getModuleInstances(model.getCfg(), bus, ProcessingModule.class))) {
                for (SignalTransfer transfer : CommonAutosarModel.sort(module.getSignalTransfers(model.getCfg(), bus))) {
                    if (transfer.getSignalPosition() != null && transfer.getSignalPosition().getSignal() != null
                            && transfer.getSignalPosition().getSignal().equals(ecu.getLinResponseError())) {
                        Message msg = transfer.getMessage(model.getCfg(), bus);
                        // When the transfer has no message on this bus, the LIN frame is tried
                        // instead; if both are null, the name keeps its previous value.
                        if (msg == null)
                            msg = transfer.getLINFrame(model.getCfg(), bus);
                        if (msg != null)
                            responseErrorMsgName = getShortNameFromElement(msg);
                        responseErrorPosition = checkForNullException(AutosarValidationException.TYPE.ERROR, transfer.getSignalPosition(),
                                SIGNAL_START_BIT, LIN_SLAVE_RESPONSE_ERROR_POSITION, transfer.getSignalPosition().getStartBit());
                    }
                }
            }
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ECUINSTANCE.COMMCONTROLLERS controllers) {
        LINSLAVE slave = registerForUUID(context, controllers.addNewLINSLAVE());
        slave.addNewSHORTNAME().setStringValue(getShortName());

        LINSLAVE.LINSLAVEVARIANTS slaveVariants = slave.addNewLINSLAVEVARIANTS();
        LINSLAVECONDITIONAL slaveCond = slaveVariants.addNewLINSLAVECONDITIONAL();

        // Written unconditionally, unlike the master, which skips an empty protocol string.
        slaveCond.addNewPROTOCOLVERSION().setStringValue(protocolVersionString);

        if (configurednad != null)
            slaveCond.addNewCONFIGUREDNAD().setStringValue(String.valueOf(configurednad));

        // Requires both the version threshold and a found message name; the position inside the
        // error response is optional.
        if ((protocolVersion >= 3) && responseErrorMsgName != null) {
            LINERRORRESPONSE errorResponse = slaveCond.addNewLINERRORRESPONSE();
            if (responseErrorPosition != null)
                errorResponse.addNewRESPONSEERRORPOSITION().setStringValue(String.valueOf(responseErrorPosition));
            // The triggering is located by this controller's bus short name and the response-error
            // message's short name.
            LINFrameASRTriggering frameTriggering = (getModel())
                    .findElementWithBusMsgName(LINFrameASRTriggering.class, busName, responseErrorMsgName);
            LINERRORRESPONSE.FRAMETRIGGERINGREF ref = errorResponse.addNewFRAMETRIGGERINGREF();
            ref.setDEST(LINFRAMETRIGGERINGSUBTYPESENUM.LIN_FRAME_TRIGGERING);
            setText(ref, frameTriggering.getPath());
        }
    }

    @Override
    public String getEcuName() {
        return ecuName;
    }

    @Override
    public boolean matches(String bus) {
        return StringUtilities.equalsIgnoreCase(busName, bus);
    }

    @Override
    public String getBusName() {
        return busName;
    }

    @Override
    public boolean matches(String bus, String ecu) {
        return StringUtilities.equalsIgnoreCase(getBusName(), bus)
                && StringUtilities.equalsIgnoreCase(getEcuName(), ecu);
    }
}
