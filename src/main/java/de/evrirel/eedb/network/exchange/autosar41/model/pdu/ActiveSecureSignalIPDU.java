/*
 * Builds the secured (E2E) variant of a signal I-PDU for one message on one bus. The ECU filter is
 * restricted to ECUs active for the secure message, and the short name gets an "_E2E" suffix. An
 * SOK-type message structure adds a warning rather than stopping construction. The description is
 * set from the cycle time, taken from the bus's message triggering or from the LIN schedule table.
 * Signal mappings come from the parent class, plus a signal-group mapping when the message is
 * active-secure on this bus.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarLogicErrorValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarActiveSecure;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ActiveSecureSignalIPDU extends SignalIPDU implements IAutosarActiveSecure {
    
    private static final String ISIGNALIPDU              = "ISIGNALIDPU:SECUREDIPDU";
    private static final String ISIGNALIPDU_SOK_ERROR    = "autosar.exception.signalipdu.sok";

    /**
     * ISignalIPDU for Active Secure (E2E)
     * 
     * @param model
     * @param p
     * @param bus
     * @param msg
     */
    public ActiveSecureSignalIPDU(AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg) {
        // Signal positions are resolved from the model configuration. The ECU filter contains only
        // ECUs active for this secure message on this bus.
        super(model, p, bus, msg, msg.getSignalPositions(model.getCfg()), Integer.valueOf(-1), FilterFactory.createEcuFilter(model.getActiveEcusBySecureMsg(msg, bus)));
        
        // Naming happens after super() so the "_E2E" suffix replaces whatever name the parent set.
        setShortNameFromElement((String) null, "_E2E", msg, bus);
        
        // Test of SOK type
        if (AutosarExportHelper.isSOKType(msg.getMessageStructure(), getModel().getCfg())) {
           // Recorded as a WARNING via addException, so the PDU is still built and exported.
           AutosarLogicErrorValidationException ex = new AutosarLogicErrorValidationException(AutosarValidationException.TYPE.WARNING, this, getBusnetElementName(msg), ISIGNALIPDU_SOK_ERROR,
                 " (" + ISIGNALIPDU + ") : " + msg.getName() + "_XIX_" + bus.getName());
           addException(ex);
        }
          
        // Cycle
        BigDecimal cycleTime = null;
        // A bus with message triggerings takes precedence; the LIN branch runs only for buses
        // without them.
        if (bus instanceof BusWithMessageTriggerings) {
            MessageTriggering tri = ((BusWithMessageTriggerings) bus).findTriggeringFor(msg);

            if ((tri != null) && (tri.getCycleTime1(model.getCfg()) != null)) {
                cycleTime = tri.getCycleTime1(model.getCfg());
            }
        } else if (msg instanceof LINFrame) {
            // Casts the bus to LINBus, so a LINFrame is expected to arrive on a LINBus here.
            Collection<ScheduleTableEntry> entries = ((LINBus) bus).getScheduleEntriesForFrame((LINFrame) msg, model.getCfg());
            
            // Entries are sorted first, so the first non-null cycle time in sorted order wins.
            for (ScheduleTableEntry entry : CommonAutosarModel.sort(entries)) {
                if (entry.getCycleTime() != null) {
                    cycleTime = entry.getCycleTime();
                    break;
                }
            }
        } 
        
        if (cycleTime != null) {
            // The value is divided by 1000, for example a cycle time of 100 gives "0.1". With no
            // cycle time found, description keeps its earlier value.
            description = String.valueOf(cycleTime.doubleValue() / 1000);
        }
        // Runs after setShortNameFromElement, so the discriminator includes the "_E2E" suffix and
        // stays distinct from the plain PDU of the same message.
        setUuidDiscriminator(getShortName());
    }
    
    
    @Override
    protected List<AbstractSignalTriggering> initSignalMappings(Bus bus, Message msg, Collection<SignalPosition> sigPos) {
        // The parent fills signalMappings; the group mapping below is appended to that field after
        // them.
        List<AbstractSignalTriggering> sigTr = super.initSignalMappings(bus, msg, sigPos);
        if (AutosarExportHelper.isActiveSecureMessage(getModel(), Collections.singleton(bus), msg, null, null)) {
           // The group mapping is added to signalMappings only. The list returned to the caller is
           // the parent's unchanged.
           signalMappings.add(new SignalGroupToPDUMapping(getModel(), this, bus, msg));
        }
        
        return sigTr;
    }
    
    
    @Override
    public boolean isActiveSecure() {
    	// Every instance of this class reports itself as active-secure.
    	return true;
    }
}
