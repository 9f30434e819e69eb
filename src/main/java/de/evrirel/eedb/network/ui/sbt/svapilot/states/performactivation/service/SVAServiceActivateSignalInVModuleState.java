package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVAActivateSignalInVModuleState;

/**
 * spezieller SVAActivateSignalInVModuleState-Zustand zur Servicekommunikation <br>
 * dieser Zustand stellt automatisch sicher, dass nur für das Messagemodul des Antragstellers (und nicht für alle weiteren)
 * die Aktivierung durchgeführt wird.
 */
public class SVAServiceActivateSignalInVModuleState extends SVAActivateSignalInVModuleState {

	private SVAState nextState;

	/**
	 * @param context
	 * @param nextState -> nach Eingabe bei Aktiverungsabschluss
	 */
	public SVAServiceActivateSignalInVModuleState(SVAContext context, SVAState nextState) {
		super(context);
		this.nextState = nextState;
	}

	/**
	 * Ignores the activation result and always continues with the state passed in.
	 */
	@Override
	protected void processFinished(boolean successfullyActivated) {
		context.setNextState(nextState);
	}

	/**
	 * Further modules are never activated; the user is only told so and then moves on to
	 * nextState.
	 */
	@Override
	protected void processNextModule(ProcessingModule nextModule) {
		setInfoCallback(SVAMessageType.INFO, "<html>Achtung: Aktivierung für mehrere FBlöcke wird für ServiceSignale nicht unterstützt.<br>Das ServiceSignal wurde nur für den FBlock des Antrags aktiviert.<br>Möchten Sie fortfahren ?</html>", "Fortfahren", nextState); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The direction on the consumer side is the reverse of the requester's: if the requester is
	 * the sender, the consumer receives.
	 */
	@Override
	protected String getDirection(MessageStructure str) {
		if (str.isServiceProvider() || str.isTCPServer()) {
			// Provider-Seite: Richtung aus der Grundlogik
			return super.getDirection(str);
		}
		else if (str.isServiceConsumer() || str.isTCPClient()) {
			// Consumer-Seite: Richtung gegenüber dem Antragsteller gespiegelt
			return context.isSenderDirection() ? "RECV" : "SEND"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			// Only reachable for structures that are neither provider, consumer, TCP server nor
			// TCP client, which checkStructure is meant to exclude.
			throw new UnsupportedOperationException("SVAPilot: Fehler im Ablauf -> keine Service-Struktur !"); //$NON-NLS-1$
		}
	}

	@Override
	protected String checkStructure(MessageStructure str) {
		// Returns an error text that stops the activation, or null if the structure is acceptable.
		if (!str.isServiceOrTCP()) {
			return "Struktur: " + str.getName() + " ist keine gültige Struktur für ein ServiceSignal -> Abbruch"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			return null;
		}
	}
}
