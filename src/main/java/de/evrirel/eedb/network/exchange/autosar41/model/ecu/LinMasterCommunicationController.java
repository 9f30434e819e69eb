/*
 * Builds the AUTOSAR LIN-MASTER communication controller for one ECU on a LIN bus. The constructor
 * reads the bus protocol version string and the bus parameter's time base and jitter, routing each
 * lookup through checkForNullException. It also creates a LinSlaveConfig for every ECU on the bus
 * that is a LIN slave and passes AutosarExportHelper.isValidSlave. exportInternal then writes the
 * master element with a single conditional variant and hands that same conditional to each
 * collected LinSlaveConfig, so all slave entries end up inside it.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.LINMASTER;
import org.autosar.schema.r40.LINMASTERCONDITIONAL;

public class LinMasterCommunicationController extends AbstractCommunicationController {

    private static final String LIN_MASTER_JITTER = "LIN-MASTER:JITTER";
    private static final String LIN_BUS_PARAMETER_JITTER = "autosar.exception.linBusParameter.jitter";
    private static final String LIN_MASTER_TIME_BASE = "LIN-MASTER:TIME-BASE";
    private static final String LIN_BUS_PARAMETER_TIME_BASE = "autosar.exception.linBusParameter.timeBase";
    private static final String LIN_BUS_LIN_BUS_PARAMETER = "autosar.exception.linBus.linBusParameter";
    private static final String LIN_MASTER_LIN_BUS_PARAMETER = "LIN-MASTER:LINBusParameter";

    /**
     * Stays null when the bus has no LIN parameter or the parameter lacks the value;
     * exportInternal then omits the matching element.
     */
    private BigDecimal timebase;
    private BigDecimal timebasejitter;

    private final String protocol;

    /**
     * Filled once in the constructor and only read during export; an empty list means no slave
     * entries are written.
     */
    private Collection<LinSlaveConfig> linSlaveConfigs = new ArrayList<LinSlaveConfig>();

    public LinMasterCommunicationController(AutosarExportModel41 model, EcuInstance ecuInst, ECU ecu, LINBus bus) {
        super(model, ecuInst, ecu, bus);

        protocol = bus.getLinProtocolVersionAsString(model.getCfg());
        // checkForNullException returns the looked-up parameter, which can still be null, so the
        // guard below is needed before reading time base and jitter from it.
        LINBusParameter param = checkForNullException(AutosarValidationException.TYPE.ERROR, bus, LIN_BUS_LIN_BUS_PARAMETER,
                LIN_MASTER_LIN_BUS_PARAMETER, bus.getLINBusParameter(model.getCfg()));
        if (param != null) {
            timebase = checkForNullException(AutosarValidationException.TYPE.ERROR, param, LIN_BUS_PARAMETER_TIME_BASE,
                    LIN_MASTER_TIME_BASE, param.getTimeBase());
            timebasejitter = checkForNullException(AutosarValidationException.TYPE.ERROR, param, LIN_BUS_PARAMETER_JITTER,
                    LIN_MASTER_JITTER, param.getJitter());
        }

        // The bus ECUs are sorted first, so the slave configs, and therefore the exported slave
        // entries, come out in a stable order.
        for (ECU myEcu : CollectionsOps.asSortedList(bus.getECUs(model.getCfg()))) {
            if (myEcu.isLinSlave() && AutosarExportHelper.isValidSlave(model.getCfg(), myEcu, bus))
                linSlaveConfigs.add(new LinSlaveConfig(model, this, myEcu, bus, myEcu.getLinSlaveParameter()));
        }
    }

    @Override
    protected boolean isLinMaster() {
        return true;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ECUINSTANCE.COMMCONTROLLERS controllers) {
        LINMASTER master = registerForUUID(context, controllers.addNewLINMASTER());
        master.addNewSHORTNAME().setStringValue(getShortName());

        LINMASTER.LINMASTERVARIANTS masterVariants = master.addNewLINMASTERVARIANTS();
        LINMASTERCONDITIONAL masterCond = masterVariants.addNewLINMASTERCONDITIONAL();

        // The stored value is divided by 1000 before writing, e.g. a time base of 5 is exported as
        // 0.005; the jitter below is scaled the same way.
        if (timebase != null)
            masterCond.addNewTIMEBASE().setDoubleValue(timebase.doubleValue() / 1000.0);

        if (timebasejitter != null)
            masterCond.addNewTIMEBASEJITTER().setDoubleValue(timebasejitter.doubleValue() / 1000.0);

        if (StringUtilities.notEmpty(protocol))
            masterCond.addNewPROTOCOLVERSION().setStringValue(protocol);

        if (!linSlaveConfigs.isEmpty()) {
            // Each config writes into the same masterCond, where LinSlaveConfig reuses an existing
            // LIN-SLAVES container instead of creating a second one.
            for (LinSlaveConfig config : linSlaveConfigs) {
                config.export(context, masterCond);
            }
        }
    }
}
