/*
 * Builds the AUTOSAR 3.2.2 LIN master controller of an ECU on one LIN bus, together with the slave
 * configurations for that bus. The constructor reads the bus parameter set, then its time base and
 * jitter, passing each through checkForNullException with ERROR severity. export322 walks the
 * LinSlaveCommunicationController objects in the model whose bus name matches. For each valid
 * slave with protocol version 2 or higher it writes a LIN slave config, and for higher versions it
 * adds an error response frame reference when possible. It then writes time base and jitter
 * divided by 1000.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.LINFrameASRTriggering;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.LINERRORRESPONSE;
import org.autosar.x322.LINFRAMETRIGGERINGSUBTYPESENUM;
import org.autosar.x322.LINMASTER;
import org.autosar.x322.LINSLAVECONFIG;
import org.autosar.x322.LINSLAVESUBTYPESENUM;

public class LinMasterCommunicationController extends AbstractCommunicationController {

    /**
     * Each pair of constants below gives the source property and the AUTOSAR target element that
     * checkForNullException receives for a missing value.
     */
    private static final String LIN_MASTER_JITTER = "LIN-MASTER > JITTER";

    private static final String LIN_BUS_PARAMETER_JITTER = "linBusParameter.jitter";

    private static final String LIN_MASTER_TIME_BASE = "LIN-MASTER > TIME-BASE";

    private static final String LIN_BUS_PARAMETER_TIME_BASE = "linBusParameter.timeBase";

    private static final String LIN_BUS_LIN_BUS_PARAMETER = "linBus.linBusParameter";
    private static final String LIN_MASTER_LIN_BUS_PARAMETER = "LIN-MASTER > LINBusParameter";

    /**
     * Kept as read from the bus parameter; export divides by 1000, so a value of 5 is written as
     * 0.005.
     */
    private BigDecimal timebase;
    private BigDecimal timebasejitter;

    /**
     * Short name of the bus, used to select this bus's slaves and frame triggerings.
     */
    private final String busName;

    public LinMasterCommunicationController(AutosarExportModel32 model, EcuInstance ecuInst, ECU ecu, LINBus bus) {
        super(model, ecuInst, ecu, bus);

        LINBusParameter param = checkForNullException(AutosarValidationException.TYPE.ERROR, bus, LIN_BUS_LIN_BUS_PARAMETER, LIN_MASTER_LIN_BUS_PARAMETER,
                bus.getLINBusParameter(model.getCfg()));
        this.busName = getShortNameFromElement(bus);
        // Without a parameter set, time base and jitter stay null and export skips both elements.
        if (param != null) {
            timebase = checkForNullException(AutosarValidationException.TYPE.ERROR, param, LIN_BUS_PARAMETER_TIME_BASE, LIN_MASTER_TIME_BASE, param.getTimeBase());
            timebasejitter = checkForNullException(AutosarValidationException.TYPE.ERROR, param, LIN_BUS_PARAMETER_JITTER, LIN_MASTER_JITTER, param.getJitter());
        }
    }

    @Override
    protected boolean isLinMaster() {
        // LinCommunicationConnector checks this to give its controller reference the LIN_MASTER
        // kind.
        return true;
    }

    @Override
    public void export322(AutosarExportContext32 _context, ECUINSTANCE.COMMCONTROLLERS commControllers) {

        LINMASTER master = registerForUUID(_context, commControllers.addNewLINMASTER());
        master.setSHORTNAME(getShortName());
        if (description != null) {
            setDescription(master.addNewDESC());
        }
        master.setWAKEUPBYCONTROLLERSUPPORTED(true);

        LINMASTER.LINSLAVES slaves = master.addNewLINSLAVES();
        // Slaves are chosen by bus name through the model and are handled in the order it returns
        // them.
        for (LinSlaveCommunicationController slave : getModel().filterElementsWithBusname(LinSlaveCommunicationController.class,
                busName)) {
            // Invalid slaves and slaves below protocol version 2 get no config entry at all.
            if (!slave.isValidSlave()) {
                continue;
            }
            if (slave.getProtocolVersion() < 2) {
                continue;
            }

            // Versions above 2 end in the continue below, so the later branch only sees exactly 2.
            // For example, version 2 gets only the common attributes, while version 3 also gets an
            // error response when one can be resolved.
            if (slave.getProtocolVersion() > 2) {
                LINSLAVECONFIG sc = slaves.addNewLINSLAVECONFIG();
                generateCommonAttributes(_context, sc, slave);
                if (slave.getResponseError() != null && slave.getResponseErrorPosition() != null) {
                    // Finds the frame triggerings on this bus whose frame name equals the slave's
                    // response error frame name; only the first reference is written.
                    List<String> elementRefs = getModel().findFilteredElementRefsWithBusMsgName(_context,
                            LINFrameASRTriggering.class,
                            busName, slave.getResponseError());

                    // The error response is added only when a matching triggering was found, and
                    // the position is copied from the slave's Integer.
                    if (slave.getProtocolVersion() >= 3 && !elementRefs.isEmpty()) {
                        LINERRORRESPONSE errorResponse = sc.addNewLINERRORRESPONSE();
                        LINERRORRESPONSE.FRAMETRIGGERINGREF trigRef = errorResponse.addNewFRAMETRIGGERINGREF();
                        trigRef.setDEST(LINFRAMETRIGGERINGSUBTYPESENUM.LIN_FRAME_TRIGGERING);
                        trigRef.setStringValue(elementRefs.get(0));
                        errorResponse.setRESPONSEERRORPOSITION(BigInteger.valueOf(slave.getResponseErrorPosition().intValue()));
                    }
                }
                continue;
            }

            if (slave.getProtocolVersion() == 2) {
                LINSLAVECONFIG sc = slaves.addNewLINSLAVECONFIG();
                generateCommonAttributes(_context, sc, slave);
            }
        }

        // Example: a time base of 10 is written as 0.01; jitter is scaled the same way.
        if (timebase != null) {
            master.setTIMEBASE(timebase.doubleValue() / 1000d);
        }
        if (timebasejitter != null) {
            master.setTIMEBASEJITTER(timebasejitter.doubleValue() / 1000d);
        }
    }

    /**
     * Writes the configured NAD, the slave reference and the protocol version of the slave.
     */
    private void generateCommonAttributes(AutosarExportContext32 _context, LINSLAVECONFIG sc, LinSlaveCommunicationController slave) {

        // A slave without a NAD gets no CONFIGURED-NAD element.
        if (slave.getConfiguredNAD() != null) {
            sc.setCONFIGUREDNAD(BigInteger.valueOf(slave.getConfiguredNAD().intValue()));
        }
        // The slave ECU reference is written only when the slave is exportable in this context;
        // the protocol version below is written in every case.
        if (slave.isExportable(_context)) {
            LINSLAVECONFIG.LINSLAVEECUREF ref = sc.addNewLINSLAVEECUREF();
            ref.setDEST(LINSLAVESUBTYPESENUM.LIN_SLAVE);
            ref.setStringValue(slave.getPath());
        }
        sc.setPROTOCOLVERSION(slave.getProtocolVersionAsString());
    }
}
