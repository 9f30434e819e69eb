package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.tellevo.util.Assert;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In diesem Status wird geprüft, an welchem Steuergerät der zu behandelnde F-Block hängt. Wenn er an
 * nur einem Steuergerät hängt, dann kann der nächste Status gesetzt werden. Ansonsten erhält der
 * Benutzer einen Hinweis und kann fortfahren oder einen anderen F-Block wählen.
 * 
 */
public class SVAEvaluatePMOrEcuState extends SVAReceiveElementsState {

    /**
     * Ein Konstruktor
     * 
     * @param c der Kontext
     */
    public SVAEvaluatePMOrEcuState(SVAContext c) {
        super(c);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected SVAResult process() {
        // Buses passed in from the previous state replace the list to process; an empty selection
        // keeps the list already in the context.
        Collection<Bus> selectedBusses = (Collection<Bus>) getSelectedElements();

        if (!selectedBusses.isEmpty()) {
            context.setElementsToProcess(Bus.class, selectedBusses);
        }

        // ECU and module share the Version type, so both can be handled through one variable.
        Version ecuOrModule = context.getCurrentElement(ProcessingModule.class);
        if (ecuOrModule == null) {
            // wenn kein Modul vorhanden ist, dann kann es nur Steuergerät sein
            // intern wird zwischen den Klassen nicht unterschieden
            // wird ein F-Block eingeplant, so erhält man als ECU das FS
            ecuOrModule = getEcu();
        }

        Assert.isNotNull(ecuOrModule);
        // dient als Abbruch des aktuellen Ablaufs
        SVAChooseVModuleState chooseVModState = new SVAChooseVModuleState(context, true);
        // The list of buses to process must not be empty here, or the iterator throws; the bus
        // taken is removed so the next pass gets the next one.
        Bus currentBus = context.getElementsToProcess(Bus.class).iterator().next();
        context.getElementsToProcess(Bus.class).remove(currentBus);

        // dem Context diesen Bus setzen
        context.setCurrentElement(Bus.class, currentBus);

        // die aktuelle Structure wird zurückgesetzt
        context.setCurrentElement(MessageStructure.class, null);

        final Set<ECU> ecus = getECUs();
        // Only a module can yield several ECUs; without a module the set holds just the current
        // ECU.
        if (ecus.size() > 1) {

            // hängt der Modul an mehreren Steuergeräten?
            Collection<PortConfigConnection> matchingRequests = new HashSet<PortConfigConnection>();
            StringBuilder sb = new StringBuilder();

            for (ECU ecu : ecus) {
                // The current ECU is skipped; only the other ECUs are searched for matching port
                // connections.
                if (!ecu.isSame(getEcu())) {
                    // der Stecker von dem PMod muss nur auf dem jeweiligen ECU nachgeschaut werden
                    Collection<PortConfigConnection> foundMatchingRequests = SBTHelper.findMatchingCommunicationPortConnections(
                            getFct(), context.getPortConn(), ecu, context.getFBlock());
                    // The first other ECU without a matching connection stops the loop; the user
                    // may pick another module only if modules are still waiting to be processed.
                    if (foundMatchingRequests.isEmpty()) {

                        String connectedEcuNames = getNamesStringOfConnectedECUs(new ArrayList<ECU>(ecus));

                        Object[] args = new Object[] { connectedEcuNames, getConfiguration().getNameAndNumber() };
                        setHeader("F-Block an mehreren Steuerger\u00e4te", SVAMessageType.INFO.toString());

                        if (context.getElementsToProcess(ProcessingModule.class) != null
                                && !context.getElementsToProcess(ProcessingModule.class).isEmpty()) {
                            setInfoCallback(SVAMessageType.INFO,
                                    MessageFormat.format(RES_GUI.getString("SVAEvaluateBusOrEcuState.dialog.msg.notAllSVA"), args),
                                    "anderer F-Block", chooseVModState);

                            return userInteractionNeeded("Auswahl anderer F-Block erforderlich");
                        } else {
                            final String msg = MessageFormat.format(
                                    RES_GUI.getString("SVAEvaluateBusOrEcuState.dialog.msg.notAllSVAAndNoOtherPM"), args);

                            showInfoCallbackWithOnlyCancelButton(msg);
                            return userInteractionNeeded(msg);
                        }
                    }

                    for (PortConfigConnection portConfigConnection : foundMatchingRequests) {
                        // Collects the names of the port requirements found, in the form "[name]
                        // ", for the message.
                        sb.append("[" + portConfigConnection.getPortRequirement().getName() + "] ");
                    }
                    matchingRequests.addAll(foundMatchingRequests);
                }
            }

            // wenn mehr als ein ECU gefunden wurde, dann erhält der Benutzer die
            // Nachricht
            Object[] args = new Object[] { getConfiguration().getNameAndNumber(), sb.toString() };
            setHeader("F-Block an mehreren Steuerger\u00e4te", SVAMessageType.INFO.toString());
            setInfoCallback(
                    SVAMessageType.INFO,
                    MessageFormat.format(RES_GUI.getString("SVAEvaluateBusOrEcuState.dialog.msg.moduleToManyEcus"), args),
                    "OK",
                    "anderer F-Block",
                    context.getUtils().createCheckSignalStructuresState(context, matchingRequests),
                    chooseVModState
            );

            // The empty text is intended; the answer and the next state come from the dialog
            // buttons.
            return userInteractionNeeded(""); // Antwort des Anwenders kommt über den Dialog
        } else {
            // alles in Ordnung - der aktuelle Bus liegt in dem Element
            // es darf mit der Ermittlung der Structure fortgesetzt werden
            context.setNextState(context.getUtils().createCheckSignalStructuresState(
                    context, Collections.<PortConfigConnection> emptyList()));
            return OK;
        }
    }

    /**
     * Diese Methode zeigt die Information im Infodialog nur mit einem Abbrechen-Button an
     * 
     * @param message die Anzuzeigende Message
     */
    private void showInfoCallbackWithOnlyCancelButton(final String message) {
        setInfoCallback(SVAMessageType.INFO, message, "Abbrechen",
                new SVAEndState(context, false, true, true), false);
    }

    /**
     * Diese Methode gibt den formatieren String der angebundenen ECUs zurück
     * 
     * @param ecus die Liste aller ECUs, die selektiert wurden.
     * @return formatierter String
     */
    private String getNamesStringOfConnectedECUs(List<ECU> ecus) {
        StringBuilder ecuNamesSB = new StringBuilder();

        // Sorting changes the list passed in; the caller hands in a fresh copy of the set.
        Collections.sort(ecus); // wird gemäß compareTo sortiert

        for (ECU ecu : ecus) {
            // Each name is put on its own line with an HTML break, e.g. "<br>[A]<br>[B]".
            ecuNamesSB.append("<br>");
            ecuNamesSB.append('[');
            ecuNamesSB.append(ecu.getName());
            ecuNamesSB.append(']');
        }

        return ecuNamesSB.toString();
    }

    /**
     * Diese Methode gibt ein Set mit allen ECUs, die an einem Prozessmodul hängen, zurück.
     * 
     * @return die Liste der gefundenen ECUs
     */
    private Set<ECU> getECUs() {
        if (context.getCurrentElement(ProcessingModule.class) != null) {
            // The ECUs are read from the module for the current configuration; without a module
            // the set holds only the current ECU.
            return context.getCurrentElement(ProcessingModule.class).getECUs(getConfiguration());
        } else {
            return Collections.singleton(getEcu());
        }
    }
}
