package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;

import java.util.Collection;

/**
 * In diesem Schritt wird der nächste zu bearbeitende Bus als aktueller Bus gesetzt und danach
 * geprüft, ob eine Message vorhanden ist.
 * 
 */
public class SVASetCurrentBusState extends SVAReceiveElementsState {

    /**
     * Der Konstruktor
     * 
     * @param c der Context
     */
    public SVASetCurrentBusState(SVAContext c) {
        super(c);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected SVAResult process() {
        Collection<Bus> selectedBusses = (Collection<Bus>) getSelectedElements();

        // An empty selection keeps the buses already waiting in the context, which must then hold
        // at least one bus.
        if (!selectedBusses.isEmpty()) {
            context.setElementsToProcess(Bus.class, selectedBusses);
        }

        Bus currentBus = context.getElementsToProcess(Bus.class).iterator().next();
        // The current bus is removed from the list so that later passes handle the remaining buses
        // in turn.
        context.getElementsToProcess(Bus.class).remove(currentBus);

        // dem Context diesen Bus setzen
        context.setCurrentElement(Bus.class, currentBus);

        // und zu dem nächsten Status
        context.setNextState(new SVACheckIsMessageAvailableState(context));

        return OK;
    }
}
