/*
 * Holds an ECU's LIN slave controller on one LIN bus and exports it as an AUTOSAR 3.2.2 LIN slave.
 * The constructor captures slave validity, bus and ECU short names, protocol version and
 * configured NAD. For protocol version 3 or higher, it searches the ECU's processing-module signal
 * transfers for the response error signal to learn the carrying frame's name and the signal's
 * start bit. export322 writes these values and resolves the frame name to a LIN frame triggering
 * on the same bus. LinMasterCommunicationController reads the same data through the getters, and
 * matches and getBusName let the model filter controllers by bus.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.LINFrameASRTriggering;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.List;

import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.LINERRORRESPONSE;
import org.autosar.x322.LINFRAMETRIGGERINGSUBTYPESENUM;
import org.autosar.x322.LINSLAVE;

public class LinSlaveCommunicationController extends AbstractCommunicationController implements IAutosarBusName {

    /**
     * These constants name source properties and AUTOSAR target elements for validation messages
     * about missing values.
     */
    private static final String SIGNAL_START_BIT = "signal.startBit";

    private static final String LIN_SLAVE_RESPONSE_ERROR_POSITION = "LIN-SLAVE > RESPONSE-ERROR-POSITION";

    private static final String LIN_SLAVE_CONFIGURED_NAD = "LIN-SLAVE > CONFIGURED-NAD";

    private static final String ECU_NODE_ADDRESS = "ecu.nodeAddress";

    /**
     * Taken from the ECU's configured NAD; when null, export omits the CONFIGURED-NAD element.
     */
    private final Integer configurednad;

    /**
     * Set only by initResponseError, so both stay null below version 3 or when no transfer carries
     * the response error signal.
     */
    private Integer responseErrorPosition;
    private String responseErrorMsgName;

    private final String busName;
    private final String ecuName;

    /**
     * The int drives the version branching here and in the master; the string is what is written
     * to the output.
     */
    private final int protocolVersion;
    private final String protocolVersionString;

    /**
     * Computed once at construction; the master skips slaves for which this is false.
     */
    private final boolean isValidSlave;

    public LinSlaveCommunicationController(AutosarExportModel32 model, EcuInstance ecuInst, ECU ecu, LINBus bus) {
        super(model, ecuInst, ecu, bus);

        this.isValidSlave = AutosarExportHelper.isValidSlave(model.getCfg(), ecu, bus);

        this.busName = getShortNameFromElement(bus);
        this.ecuName = getShortNameFromElement(ecu);

        protocolVersion = ecu.getLinProtocolVersion();
        protocolVersionString = ecu.getLinProtocolVersionAsString();
        this.configurednad = checkForNullException(AutosarValidationException.TYPE.ERROR, ecu, ECU_NODE_ADDRESS, LIN_SLAVE_CONFIGURED_NAD, ecu.getLinConfiguredNAD());

        // Only protocol versions 3 and above carry a response error, so lower versions skip the
        // search entirely.
        if (protocolVersion >= 3) {
            initResponseError(model, ecu, bus);
        }
    }

    public boolean isValidSlave() {
        return isValidSlave;
    }

    private void initResponseError(AutosarExportModel32 model, ECU ecu, LINBus linBus) {
        // A missing response error signal is recorded as an ERROR and leaves the frame name and
        // position null.
        if (ecu.getLinResponseError() == null) {
            addException(AutosarValidationException.TYPE.ERROR, ecu, SIGNAL_START_BIT, LIN_SLAVE_RESPONSE_ERROR_POSITION);
            return;
        }

        List<ModuleInstance> modules = CommonAutosarModel
                .sort(ecu.getModuleInstances(model.getCfg(), linBus, ProcessingModule.class));

        // Modules and transfers are walked in the order CommonAutosarModel.sort returns them.
        for (ModuleInstance module : modules) {
            List<SignalTransfer> transfers = CommonAutosarModel.sort(module.getSignalTransfers(model.getCfg(), linBus));
            for (SignalTransfer transfer : transfers) {
                // Every matching transfer overwrites the fields, so when several transfers carry
                // the signal, the last one in that order wins.
                if (transfer.getSignal() != null && transfer.getSignal().equals(ecu.getLinResponseError())) {
                    Message msg = transfer.getMessage(model.getCfg(), linBus);
                    // Falls back to the LIN frame when no message is resolved. If both are null,
                    // the frame name keeps any earlier value and only the position is updated.
                    if (msg == null) {
                        msg = transfer.getLINFrame(model.getCfg(), linBus);
                    }
                    if (msg != null) {
                        this.responseErrorMsgName = getShortNameFromElement(msg);
                    }
                    // The signal's start bit becomes the response error position; for example,
                    // start bit 7 is exported as position 7.
                    this.responseErrorPosition = checkForNullException(AutosarValidationException.TYPE.ERROR, transfer.getSignalPosition(), SIGNAL_START_BIT,
                            LIN_SLAVE_RESPONSE_ERROR_POSITION, transfer.getSignalPosition().getStartBit());
                }
            }
        }
    }

    @Override
    public void export322(AutosarExportContext32 _context, ECUINSTANCE.COMMCONTROLLERS commControllers) {

        LINSLAVE slave = registerForUUID(_context, commControllers.addNewLINSLAVE());
        slave.setSHORTNAME(getShortName());
        if (description != null) {
            setDescription(slave.addNewDESC());
        }
        slave.setPROTOCOLVERSION(protocolVersionString);
        slave.setWAKEUPBYCONTROLLERSUPPORTED(true);

        if (configurednad != null) {
            slave.setCONFIGUREDNAD(BigInteger.valueOf(configurednad));
        }

        // The triggering reference element is added before the lookup, so when no triggering on
        // this bus matches the frame name, it remains without a value.
        if (protocolVersion >= 3 && responseErrorMsgName != null) {
            LINERRORRESPONSE errorResponse = slave.addNewLINERRORRESPONSE();
            LINERRORRESPONSE.FRAMETRIGGERINGREF trigRef = errorResponse.addNewFRAMETRIGGERINGREF();
            trigRef.setDEST(LINFRAMETRIGGERINGSUBTYPESENUM.LIN_FRAME_TRIGGERING);
            List<String> elementRefs = getModel().findFilteredElementRefsWithBusMsgName(_context, LINFrameASRTriggering.class, busName,
                    responseErrorMsgName);
            if (!elementRefs.isEmpty()) {
                trigRef.setStringValue(elementRefs.get(0));
            }
            if (responseErrorPosition != null) {
                errorResponse.setRESPONSEERRORPOSITION(BigInteger.valueOf(responseErrorPosition));
            }
        }
    }

    public String getEcuName() {
        return ecuName;
    }

    @Override
    public boolean matches(String bus) {
        // Case-insensitive comparison of this controller's bus short name with the given name.
        return StringUtilities.equalsIgnoreCase(busName, bus);
    }

    @Override
    public String getBusName() {
        return busName;
    }

    /**
     * The master compares this value against 2 and 3 to decide whether to write a slave config and
     * an error response.
     */
    public int getProtocolVersion() {

        return protocolVersion;
    }

    public String getProtocolVersionAsString() {

        return protocolVersionString;
    }

    public Integer getConfiguredNAD() {
        return configurednad;
    }

    /**
     * @return the short name of the frame carrying the response error signal
     */
    public String getResponseError() {
        return responseErrorMsgName;
    }

    /**
     * @return the responseErrorPosition
     */
    public Integer getResponseErrorPosition() {
        return responseErrorPosition;
    }
}
