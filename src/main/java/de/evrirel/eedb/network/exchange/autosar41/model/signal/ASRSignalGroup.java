/*
 * Builds one AUTOSAR SYSTEM-SIGNAL-GROUP for a CAN message. The constructor limits the element
 * with bus, ECU and CPU-port filters taken from the message, using the model's secure-message ECU
 * lookup. It names the group with the "SG_" prefix plus the message, fixes the description to
 * "Signal Group", and stores one "/Signal/<short name>" reference string per signal position.
 * exportInternal writes the group's short name and description, then one typed SYSTEM-SIGNAL-REF
 * per stored string.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.signal;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.SYSTEMSIGNALGROUP;
import org.autosar.schema.r40.SYSTEMSIGNALSUBTYPESENUM;

public class ASRSignalGroup extends AbstractModelElement<ARPACKAGE.ELEMENTS> {
    private static final String PDU_SIGNAL_GROUP = "Signal Group";
    private static final String SG = "SG_";
    private static final java.lang.String SIGNAL2 = "/Signal/";
    /**
     * Filled in the constructor in the iteration order of signalPositions. Duplicates are kept, so
     * two positions of the same signal give two identical references.
     */
    List<String> signalRefs = new ArrayList<>();
    /**
     * Short name of the source message, taken with the same rule that names the referenced
     * signals.
     */
    public String msgName;

    public ASRSignalGroup(AutosarExportModel41 model, AbstractModelElement parent, Message msg,
                          Collection<SignalPosition> signalPositions) {
        super(model, parent, FilterFactory.createBusFilter(model.getBussesByMsg(msg)),
                FilterFactory.createEcuFilter(model.getEcusBySecureMsg(msg)),
                FilterFactory.createCPUPortFilter(model, msg), msg);
        msgName = getShortNameFromElement(msg);
        description = PDU_SIGNAL_GROUP;
        // The group's short name is built from the "SG_" prefix and the message; the middle
        // argument is passed as null.
        setShortNameFromElement(SG, (String) null, msg);

        for (SignalPosition p : signalPositions) {
            // For a signal whose short name is Speed, this stores "/Signal/Speed", which export
            // writes verbatim as the reference text.
            signalRefs.add(SIGNAL2 + getShortNameFromElement(p.getSignal()));
        }
    }

    /**
     * Collects the non-null signals of the positions into a HashSet, so repeated signals collapse
     * to one and the position order is lost.
     */
    private static Collection<Signal> getSignals(Collection<SignalPosition> positions) {
        Collection<Signal> signals = new HashSet<>();
        for (SignalPosition pos : positions) {
            Signal signal = pos.getSignal();
            if (signal != null) {
                signals.add(signal);
            }
        }
        return signals;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS signalPackageElems) {
        org.autosar.schema.r40.SYSTEMSIGNALGROUP systemSignalGroup =
                registerForUUID(context, signalPackageElems.addNewSYSTEMSIGNALGROUP());
        systemSignalGroup.addNewSHORTNAME().setStringValue(getShortName());

        // The constructor always assigns a description, so DESC is written unless the field has
        // been set back to null since.
        if (description != null) {
            setDescription(systemSignalGroup.addNewDESC());
        }

        // With no signal positions, no SYSTEM-SIGNAL-REFS container is written at all, rather than
        // an empty one.
        if (!signalRefs.isEmpty()) {
            SYSTEMSIGNALGROUP.SYSTEMSIGNALREFS signalRefsElem = systemSignalGroup.addNewSYSTEMSIGNALREFS();
            for (String sigRef : signalRefs) {
                SYSTEMSIGNALGROUP.SYSTEMSIGNALREFS.SYSTEMSIGNALREF signalRefElem = signalRefsElem.addNewSYSTEMSIGNALREF();
                // Each reference is marked with the SYSTEM-SIGNAL destination type before its path
                // text is set.
                signalRefElem.setDEST(SYSTEMSIGNALSUBTYPESENUM.SYSTEM_SIGNAL);
                setText(signalRefElem, sigRef);
            }
        }
    }
}
