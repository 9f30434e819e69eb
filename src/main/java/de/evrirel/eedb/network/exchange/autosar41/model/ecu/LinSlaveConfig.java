/*
 * Builds one LIN-SLAVE-CONFIG entry under a LIN master's conditional variant for one slave ECU on
 * a LIN bus, with bus and ECU filters attached. When a slave parameter is given, the constructor
 * records the configured NAD (adding an error when it is missing) and the protocol version. For
 * protocol version 3 or higher, it then finds the frame that carries the response-error signal by
 * matching the bus schedule entries against the slave's configurable frame items, and computes the
 * signal's bit offset. At export it references the slave's LinSlaveCommunicationController, found
 * in the model by bus and ECU name. Only on schema 4.3 with a parameter does it also write the
 * NAD, protocol version, error response and ident.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.LINFrameASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.Collection;

import org.autosar.schema.r40.LINERRORRESPONSE;
import org.autosar.schema.r40.LINFRAMETRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.LINMASTERCONDITIONAL;
import org.autosar.schema.r40.LINSLAVECONFIG;
import org.autosar.schema.r40.LINSLAVESUBTYPESENUM;

public class LinSlaveConfig extends AbstractModelElement<LINMASTERCONDITIONAL> {

    /**
     * Prefix used when deriving this element's short name from the ECU.
     */
    private static String PREFIX = "LSC_";

    private String ecuName;
    private String busName;
    private String configuredNad;
    private String protocolVersion;
    private String messageNameFromResponseError;
    private Integer offsetSignalResponseError;
    /**
     * True when no slave parameter was given; export then writes at most the ECU reference and
     * none of the schema 4.3 details.
     */
    private boolean slaveParaIsNull;

    public LinSlaveConfig(AutosarExportModel41 model, AbstractModelElement<?> parent, ECU ecu, LINBus bus, LINSlaveParameter slavePara) {
        super(model, parent, FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(ecu),
                FilterFactory.noFilter());

        ecuName = getShortNameFromElement(ecu);
        busName = getShortNameFromElement(bus);

        if (slavePara != null) {
            slaveParaIsNull = false;
            // Holds null when the parameter has no NAD; the error is recorded, and export later
            // skips CONFIGURED-NAD.
            configuredNad = slavePara.getConfiguredNAD() != null ? slavePara.getConfiguredNAD().toString() : null;
            if (configuredNad == null) {
                addException(AutosarValidationException.TYPE.ERROR, slavePara, "autosar.exception.linslaveconfig.configurenad",
                        "LIN-SLAVE-CONFIG:CONFIGURED-NAD");
            }
            protocolVersion = slavePara.getProtocolVersionAsString();

            initResponseError(model, slavePara, bus);
        } else
            slaveParaIsNull = true;

        setShortNameFromElement(PREFIX, (String) null, ecu);
    }

    private void initResponseError(AutosarExportModel41 model, LINSlaveParameter slavePara, LINBus bus) {
        // Below version 3 there is no error response to resolve, so the message name and the
        // offset stay null.
        if (slavePara.getProtocolVersion() < 3) {
            return;
        }

        // Only frames that appear in both the bus schedule and the slave's configurable items are
        // checked. Plain frames are compared with plain frames and composed frames with composed
        // frames, and the first frame carrying the signal ends both loops.
        for (ScheduleTableEntry entry : bus.getScheduleEntries(model.getCfg())) {
            for (ConfigurableFrameItem item : slavePara.getConfigurableFrameItems(model.getCfg())) {
                if ((entry.getMessage() instanceof LINFrame) && item.getFrame() instanceof LINFrame) {
                    if (((LINFrame) entry.getMessage()).isSame((LINFrame) item.getFrame())) {
                        if (checkAndSetFrameValues(model, slavePara.getResponseError(), (LINFrame) item.getFrame())) {
                            return;
                        }
                    }
                } else if (entry.getMessage() instanceof LINComposedFrame && item.getFrame() instanceof LINComposedFrame) {
                    if (((LINComposedFrame) entry.getMessage()).isSame((LINComposedFrame) item.getFrame())) {
                        // For a composed frame, each contained LIN frame is tested in turn until
                        // one carries the response-error signal.
                        for (LINFrame linFrame : ((LINComposedFrame) item.getFrame()).getFrames()) {
                            if (checkAndSetFrameValues(model, slavePara.getResponseError(), linFrame)) {
                                return;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns true when the frame carries the signal. The frame name is recorded even if no
     * position is found, in which case the offset stays null.
     */
    private boolean checkAndSetFrameValues(AutosarExportModel41 model, Signal responseError, LINFrame linFrame) {
        if (linFrame.getSignals(model.getCfg()).contains((responseError))) {
            messageNameFromResponseError = linFrame.getName();
            Collection<SignalPosition> positions = linFrame.getSignalPositionsWithSignal(getModel().getCfg(),
                    responseError);
            if (!positions.isEmpty()) {
                SignalPosition pos = positions.iterator().next();
                // Start bytes count from 1 and only the first position is used; e.g. start byte 3
                // with first bit position 4 gives (3-1)*8+4 = 20.
                offsetSignalResponseError = (pos.getStartByte() - 1) * 8 + pos.getFirstBitPosition();
            }

            return true;
        }
        return false;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, LINMASTERCONDITIONAL linMasterConditional) {
        String slaveControllerPath = getSlaveControllerPath(context);
        // Nothing is written unless a slave controller reference exists or schema 4.3 details are
        // available.
        if ((slaveControllerPath != null) || (context.isSchema43() && !slaveParaIsNull)) {
            LINMASTERCONDITIONAL.LINSLAVES linSlaves = linMasterConditional.getLINSLAVES();
            // An existing LIN-SLAVES container is reused, so several slave configs exported into
            // the same master conditional share one container.
            if (linSlaves == null) {
                linSlaves = linMasterConditional.addNewLINSLAVES();
            }
            LINSLAVECONFIG linSlaveConfig = linSlaves.addNewLINSLAVECONFIG();
            if (slaveControllerPath != null) {
                LINSLAVECONFIG.LINSLAVEECUREF ref = linSlaveConfig.addNewLINSLAVEECUREF();
                ref.setDEST(LINSLAVESUBTYPESENUM.LIN_SLAVE);
                setText(ref, slaveControllerPath);
            }
            if (context.isSchema43() && !slaveParaIsNull) {

                if (configuredNad != null) {
                    linSlaveConfig.addNewCONFIGUREDNAD().setStringValue(configuredNad);
                }
                linSlaveConfig.addNewPROTOCOLVERSION().setStringValue(protocolVersion);
                String triggeringPath = null;
                // The triggering lookup happens only when a response-error frame was found;
                // otherwise the path stays null.
                if (messageNameFromResponseError != null) {
                    triggeringPath = getTriggeringPath();
                }
                // The error response is created when either the reference or the offset is known,
                // and each child is written only if present.
                if ((triggeringPath != null)
                        || (offsetSignalResponseError != null)) {
                    LINERRORRESPONSE linErrorResponse = linSlaveConfig.addNewLINERRORRESPONSE();
                    if (triggeringPath != null) {
                        LINERRORRESPONSE.FRAMETRIGGERINGREF frameTriggeringRef = linErrorResponse.addNewFRAMETRIGGERINGREF();
                        frameTriggeringRef.setDEST(LINFRAMETRIGGERINGSUBTYPESENUM.LIN_FRAME_TRIGGERING);
                        frameTriggeringRef.setStringValue(triggeringPath);
                    }
                    if (offsetSignalResponseError != null) {
                        linErrorResponse.addNewRESPONSEERRORPOSITION().setStringValue(offsetSignalResponseError.toString());
                    }
                }
                // The ident short name is written only inside the schema 4.3 branch.
                linSlaveConfig.addNewIDENT().addNewSHORTNAME().setStringValue(getShortName());
            }
        }
    }

    /**
     * Takes the first controller whose bus and ECU names match. It returns null when there is none
     * or when that controller is not exportable, so no ECU reference is written in that case.
     */
    private String getSlaveControllerPath(AutosarExportContext41 context) {
        Collection<LinSlaveCommunicationController> controllers = (getModel())
                .filterElementsWithBusEcuname(LinSlaveCommunicationController.class, busName, ecuName);
        if (!controllers.isEmpty()) {
            LinSlaveCommunicationController controller = controllers.iterator().next();
            if (controller.isExportable(context)) {
                return controller.getPath();
            }
        }
        return null;
    }

    /**
     * Returns the path of the first triggering matching the bus and message names, or null when
     * none exists.
     */
    private String getTriggeringPath() {
        Collection<LINFrameASRTriggering> frameTriggerings = (getModel())
                .findElementsWithBusMsgName(LINFrameASRTriggering.class, busName, messageNameFromResponseError);
        if (!frameTriggerings.isEmpty()) {
            LINFrameASRTriggering frameTriggering = frameTriggerings.iterator().next();
            return frameTriggering.getPath();
        }
        return null;
    }

}
