/*
 * Base for PDUs that carry signals. Every constructor sets the PDU subtype. initSignalMappings
 * builds the signal-to-PDU mappings of a message and collects the signal triggerings they produce.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractSignalTriggering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.autosar.x322.PDUSUBTYPESENUM;

public abstract class AbstractSignalPDU extends AbstractPDU {

    /**
     * Filled by initSignalMappings, which only appends to it.
     */
    protected List<AbstractSignalToPDUMapping> signalMappings   = new ArrayList<>();

    public AbstractSignalPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg,
            PDUSUBTYPESENUM.Enum pduType) {
        // Passes mux group -1 to the constructor that scans the bus ECUs for senders and
        // receivers.
        super(model, p, bus, msg, Integer.valueOf(-1));
        setType(pduType);
    }

    public AbstractSignalPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg, Integer muxGroup,
            PDUSUBTYPESENUM.Enum pduType, final Set<String> sendingEcus,
            final Set<String> receivingEcus) {
        super(model, p, bus, msg, muxGroup, sendingEcus, receivingEcus);
        setType(pduType);
    }

    protected List<AbstractSignalTriggering> initSignalMappings(Bus bus, Message msg,
            Collection<? extends SignalPosition> sigPos) {
        // A CAN message whose structure the model reports as secure first gets a signal-group
        // mapping. That mapping adds nothing to the returned triggering list.
        if ((bus instanceof CANBus) && (getModel().isSecure(msg.getMessageStructure()))) {
            signalMappings.add(new SignalGroupToPDUMapping(getModel(), this, bus, msg));
        }

        List<AbstractSignalTriggering> validTriggerings = new ArrayList<>();

        for (SignalPosition s : getModel().filterValidSignals(sigPos)) {
            // Positions that pass the model's filter are checked again per structure and signal;
            // invalid ones get no mapping.
            if (!getModel().isValidSignal(s.getMessageStructure(), s.getSignal())) {
                continue;
            }
            final SignalToPDUMapping m = new SignalToPDUMapping(getModel(), this, bus, msg, s);
            // Each signal mapping inherits this PDU's UUID discriminator.
            m.setUuidDiscriminator(getUuidDiscriminator());
            signalMappings.add(m);
            AbstractSignalTriggering signalTriggering = m.getSignalTriggering();
            // Mappings without a triggering stay in signalMappings but are left out of the
            // returned list.
            if (signalTriggering != null) {
                validTriggerings.add(signalTriggering);
            }

        }
        return validTriggerings;
    }

}
