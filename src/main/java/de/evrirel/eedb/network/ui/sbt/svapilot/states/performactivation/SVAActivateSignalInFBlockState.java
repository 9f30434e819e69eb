package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.can.InternalSignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.CommGraph;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetSelectPortsState;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;


/**
 * Aktiviert den zu verarbeitenden Signalvorgang im FBlock: interne Signale werden direkt eingetragen,
 * sonst werden Port und Bus für die weitere Verarbeitung bestimmt.
 *
 */
public class SVAActivateSignalInFBlockState extends SVAState {

    public SVAActivateSignalInFBlockState(SVAContext context) {
        super(context);
    }

    @Override
    protected SVAResult process() {
        ProcessingModule fBlock = context.getFBlock();
        context.setCurrentElement(ProcessingModule.class, fBlock);

        // Internal signals use no bus or port, so they skip all port and bus selection and always
        // end in SVAEndState.
        if (context.getRequirement().getRequest().isInternalSignal()){
            SVAResult result = processInternalSignal();
            context.setNextState(new SVAEndState(context, true, true));
            return result;
        }

        // Both collections are taken for the same configuration and ECU, so the cases below
        // compare consistent sets.
        Collection<Port> connectedPorts = fBlock.getPortsWithBusConnection(this.getConfiguration(), this.getEcu());
        Collection<Bus> connectedBussesOnEcu = fBlock.getConnectedBusses(this.getConfiguration(), this.getEcu());

        // dieser State wird später als Folgezustand gesetzt
        SVAState checkSignalStructure = context.getUtils().createCheckSignalStructuresState(context, Collections.EMPTY_LIST);

        // An empty port or bus list is the only fatal case here: the user gets an error and the
        // run ends in SVAEndState with false.
        if (connectedPorts.isEmpty() || connectedBussesOnEcu.isEmpty()) {
            // CASE FAIL: Falls an diesem FBlock keine Ports mit
            //            Busanbindung bzw. keine angeschlossenen
            //            Busse vorhanden sind.
        	String msg = RES_GUI.getString("SVANonManuallyCreatedFBlockState.dialog.msg.noBusesForFBlock");
            setInfoCallback(SVAMessageType.ERROR, msg,
                            "OK", new SVAEndState(context, false, false), false);
            return userInteractionNeeded(msg);
        } else if ((connectedPorts.size() == 1) || (connectedBussesOnEcu.size() == 1)) {
            // CASE 1: Ports- oder Busse-Liste hat nur ein Element
            // + jeden Port von connectedPorts registrieren
            context.addToPorts(getFct().registerAllObjects(connectedPorts));
            // + Busliste im Context anlegen
            context.setElementsToProcess(Bus.class, connectedBussesOnEcu);
            // + naechstes Element verarbeiten

            Bus currentBus = context.getElementsToProcess(Bus.class).iterator().next();
            // The current bus is taken out of the remaining list so that later states process each
            // bus only once.
            context.setCurrentElement(Bus.class, currentBus);
            context.getElementsToProcess(Bus.class).remove(currentBus);
            // If exactly one of the two sizes is 1 the first bus is used directly; with one port
            // and several buses the other buses stay in the list for later passes.
            context.setNextState(checkSignalStructure);
        } else if ((connectedPorts.size() > 1) && (connectedBussesOnEcu.size() > 1)) {
            // CASE 2 ELSE: mehrere Ports und mehrere Busse vorhanden

            if (context.isSenderDirection()) {
                // + aktuellen Bus und Botschaft im Context loeschen
                if (context.getCurrentBus() != null) {
                    // The current bus and message are cleared so that the port selection state
                    // starts without choices left from an earlier signal.
                    context.setCurrentElement(Bus.class, null);
                }
                context.setCurrentElement(MessageStructure.class, null);

                // + zu SVASetSelectPortsState wechseln
                context.setNextState(new SVASetSelectPortsState(context, fBlock, this.getEcu(), checkSignalStructure));

            } else if (context.isReceiverDirection()) {
                // versuchen, den Sender-Port zu finden
                Port searchForSenderPort = searchForSenderPort(connectedPorts);

                // Null means the sender port could not be decided, so the user has to pick the
                // ports just as in sender direction.
                if (searchForSenderPort == null) {
                    // aktuellen Bus und Botschaft im Context loeschen
                    if (context.getCurrentBus() != null) {
                        context.setCurrentElement(Bus.class, null);
                    }
                    context.setCurrentElement(MessageStructure.class, null);

                    context.setNextState(new SVASetSelectPortsState(context, fBlock, this.getEcu(), checkSignalStructure));
                } else {
                    // searchPort registrieren
                    context.addToPorts(getFct().registerObject(searchForSenderPort));

                    // Busliste des Suchports im Context anlegen
                    context.setElementsToProcess(Bus.class, searchForSenderPort.getBusses(getConfiguration(), getEcu()));
                    // ersten Bus heraussuchen und als current Bus setzen
                    Bus currentBus = context.getElementsToProcess(Bus.class).iterator().next();
                    // Assumes the found port has at least one bus; it matched at least one sending
                    // bus, so its list is not empty.
                    context.setCurrentElement(Bus.class, currentBus);
                    context.getElementsToProcess(Bus.class).remove(currentBus);

                    // zum State fuer die Pruefung der Signalstrukturen wechseln
                    context.setNextState(checkSignalStructure);
                }
            }
        }

        // When sender and receiver direction are both false in the last case, no next state is set
        // here.
        return OK;
    }

    /**
     * Prozessiere ein internes Signal. In diesem Fall müssen wir nicht die
     * Infrastruktur (SG, Bus, Port) betrachten.
     * @return das Ergebnis der Verarbeitung
     */
    private SVAResult processInternalSignal() {
        // The FBlock must be set; registering a null object is not allowed to get past this point.
        Assert.isNotNull(context.getFBlock());

        ProcessingModule fBlock = getFct().registerObject(context.getFBlock());
        Signal internalSignal = context.getSignalRegistered();
        Configuration cfg = context.getConfigurationRegistered();
        // Example: signal "ABC" with direction RX gives "Signalverwendung intern.ABC.RX", used in
        // the modification texts below.
        String sigVerwIdent = String.format("Signalverwendung intern.%s.%s"
                , context.getSignal().getName()
                , context.getSignalDirection());

        InternalSignalTransfer t = fBlock.findInternalTransfer(internalSignal, context.getSignalDirection());

        // A new transfer is switched on for this configuration and its sub configurations and
        // switched off globally; an existing but inactive one is only switched on for this
        // configuration.
        if (t == null){
            t = fBlock.addInternalSignalTransfer(internalSignal, context.getSignalDirection());

            // Einschlüsse setzen + signalTransfer global deaktivieren
            context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(t, cfg);
            // If the transfer already exists and is active nothing changes and no modification is
            // recorded.
            context.addModification(fBlock, sigVerwIdent + " in Konfiguration " + cfg.getNameAndNumber() + " hinzugefügt durch automatische Pflege");
        }
        else if (!t.isActive(cfg)){
            // Einschlüsse setzen
            context.getUtils().activate(t, cfg);
            context.addModification(fBlock, sigVerwIdent + " Einschluss in Konfiguration " + cfg.getNameAndNumber() + " hinzugefügt durch automatische Pflege");
        }

        return OK;
    }

    /**
     * Diese Methode versucht über in diesem Objekt enthaltene Informationen den Sender-Port zu finden. Sollte dies nicht
     * möglich sein, wird <code>null</code> geliefert.
     * Das Vorgehen beim Suchen des Ports ist:
     * <ol><li>Filtere alle Ports, die Busse besitzen, auf denen das Signal gesendet wird. In der Regel bleibt dadurch
     *         ein Port übrig.</li>
     * 	   <li>Gibt es dennoch mehr als einen passenden Port und haben diese nur einen gemeinsamen passenden Bus, wird
     *         zur Not der erste Port geliefert, der nur mit einem Bus verbunden ist.</li>
     *     <li>gibt es immer noch mehr als einen Port, so wird <code>null</code> geliefert.</li></ol>
     * @param receiverConnectedPorts		die Port-Liste des Steuergeräts, an dem dieser Beauftragungs-Schritt gerade ausgeführt wird
     * @return der Port des Senders oder <code>null</code>, wenn der Port nicht eindeutig gefunden wurde
     */
    private Port searchForSenderPort(Collection<Port> receiverConnectedPorts) {

        // warte mit wait cursor
        startWaiting();

        Port senderPort = null;
        // in Map wird zu jedem Port eine Liste von Bussen gehalten, auf denen das Signal gesendet wird
        Map<Port, Set<Bus>> portsToMatchingBuses = new HashMap<Port, Set<Bus>>();

        Collection<Bus> sendingBuses = new HashSet<Bus>();
        // The sending buses are worked out only once, and only if there are ports to check,
        // because building the communication graph is expensive.
        if (!receiverConnectedPorts.isEmpty()) {
            // es muessen nur einmal alle Busse der gewaehlten Konfiguration berechnet werden, auf denen das Signal gesendet wird
            sendingBuses = getBusesSendingSignal();
        }

        // A port is put into the map only if at least one of its buses carries the signal, so the
        // map size counts candidate ports.
        for (Port port : receiverConnectedPorts) {

            // hole alle Busse, die am gewaehlten Port angeschlossen sind
            Collection<Bus> receiverConnectedBuses = port.getBusses(getConfiguration(), getEcu());
            Collection<Bus> senderConnectedBuses = new ArrayList<>();

            // ist eine Verbindung auf dem Bus moeglich?
            for (Bus bus : receiverConnectedBuses) {
                if (isSignalCommunicationOnBus(bus, sendingBuses)) {

                    // die Ports besitzen mindestens einen Bus, auf dem das Signal gesendet wird
                    senderConnectedBuses.add(bus);

                    if (portsToMatchingBuses.containsKey(port)) {
                        // der Port hat bereits passende Busse, diesen Bus noch zu weiteren passenden hinzufuegen
                        portsToMatchingBuses.get(port).add(bus);
                    } else {
                        // bisher zum Port noch keinen passenden Bus gefunden, Liste fuer passende Busse erstellen
                        Set<Bus> buses = new HashSet<>();
                        buses.add(bus);
                        portsToMatchingBuses.put(port, buses);
                    }
                }
            }
        }

        // Auswertung
        senderPort = evaluateSearchResult(receiverConnectedPorts, portsToMatchingBuses);

        // wait cursor beenden
        stopWaiting();

        return senderPort;
    }

    /**
     * Liefert alle Busse, an denen im Kommunikationsgraphen des Signals ein Sender angeschlossen ist.
     *
     * @return Menge von Bussen, auf denen das Signal gesendet wird
     */
    private Collection<Bus> getBusesSendingSignal() {
        HashSet<Bus> sendingBuses = new HashSet<Bus>();

        // The graph is built only for the current signal in the current configuration.
        CommunicationAnalyzer ca = new CommunicationAnalyzer(this.getConfiguration(), java.util.Collections.singletonList(this.getSignal()));
        final CommGraph graph = ca.getGraph();

        for (CommNode node : graph.getNodes()) {

            for (CommNode sender : graph.getSenders(node)) {
                Bus sendingBus = sender.getBus();
                // Senders without a bus are skipped, so they never match a port.
                if (sendingBus != null) {
                    sendingBuses.add(sendingBus);
                }
            }
        }

        return sendingBuses;
    }

    /**
     * Bewertung der Suchergebnisse, ob der Port eindeutig bestimmt wurde
     * @param receiverConnectedPorts Menge aller Ports des Empfänger-Steuergeräts
     * @param portsToMatchingBuses Liste von Ports mit passenden Bussen zu denen das Signal kommuniziert wird (bzw. zumindest ein Bus des Ports sendet ein Signal).
     * @return	senderPort der eindeutig ermittelte Port des Senders, oder <code>null</code>, wenn sich nicht eindeutig entscheiden liess
     */
    private Port evaluateSearchResult(Collection<Port> receiverConnectedPorts, Map<Port, Set<Bus>> portsToMatchingBuses) {
        Port senderPort = null;

        // One matching port decides it. No match at all returns null.
        if (portsToMatchingBuses.size() == 1) {
            // nur ein Port hat ein Signal auf einem gefundenen Bus, damit ist der Port des Senders gefunden
            senderPort = portsToMatchingBuses.keySet().iterator().next();

        } else if (portsToMatchingBuses.size() > 1) {
            // es koennte der Port sein, der nur mit einem Bus verbunden ist, wenn alle passenden Ports nur einen gemeinsamen Bus haben

            // alle passenden Busse bestimmen
            Set<Bus> buses = new HashSet<>();
            for (Map.Entry<Port, Set<Bus>> entry : portsToMatchingBuses.entrySet()) {
                buses.addAll(entry.getValue());
            }

            // Several ports share exactly one sending bus: the first matching receiver port with
            // exactly one bus is used. With more buses
            // null is returned.
            if (buses.size() == 1) {
                for (Port port : receiverConnectedPorts) {
                    Set<Bus> portBuses = port.getBusses(getConfiguration(), getEcu());
                    if (portsToMatchingBuses.containsKey(port) && portBuses.size() == 1) {
                        // Port ist genau einem Bus zugeordnet
                        senderPort = port;
                        // Iteration order of receiverConnectedPorts decides which single-bus port
                        // is taken.
                        break;
                    }
                }
            }
        }

        return senderPort;
    }

    /**
     * Prüfe, ob ein Bus des Senders passend zum Busobjekt vorhanden ist
     * @param portBus		Zu testendes Bus-Objekt eines Ports
     * @param sendingBuses	Busse, auf denen das Signal gesendet wird
     * @return				<code>true</code>, falls ein passender Bus von einem Sender genutzt wird
     */
    private boolean isSignalCommunicationOnBus(Bus portBus, Collection<Bus> sendingBuses) {

        for (Bus sendingBus : sendingBuses) {

            // pruefe, ob das Bus-Objekt mit dem Busobjekt des Ports identisch ist
            if (portBus.isSame(sendingBus)) {

                return true;
            }
        }

        return false;
    }
}
