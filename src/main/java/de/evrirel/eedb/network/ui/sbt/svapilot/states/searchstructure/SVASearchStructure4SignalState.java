package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JButton;

/**
 * Struktursuche fuer ein bestimmtes Signal
 * 
 */
public class SVASearchStructure4SignalState extends SVAState {

	/**
	 * Kontruktor.
	 * 
	 * @param context
	 */
	public SVASearchStructure4SignalState(SVAContext context) {
		super(context);
	}

	/** {@inheritDoc} */
	@Override
	protected SVAResult process() {

		// Maps signal positions that can be reactivated to their owning structure: excluded from
		// the configuration, but in a structure that is still active.
		HashMap<SignalPosition, MessageStructure> inactiveSigPosMap = new HashMap<SignalPosition, MessageStructure>();
		// Collects every position whose owning structure is inactive in the configuration, whether
		// or not the position itself is included.
		HashMap<SignalPosition, MessageStructure> inactiveStructuresMap = new HashMap<SignalPosition, MessageStructure>();

		// Without a signal both maps stay empty, and the flow goes on straight to the structure
		// check.
		if (getSignal() != null) {
			// Berechnung der inaktiven Signalpositionen
			Collection<SignalPosition> signalPositionsList = getSignal().getSignalPositions();
			for (SignalPosition pos : signalPositionsList) {
				// überprüfen, ob Signalposition aktiv in der gewünschten Konfiguration ist UND
				// ob die Signalpositon wirklich aktiv ist, ansonsten ist sie im gesamten deaktiv

				if (!pos.isInConfiguration(getConfiguration())) {
					if (pos.getOwner().isActive(getConfiguration())) {
						boolean overlapping = false;
						// Signalposition wird nur hinzugefuegt, wenn noch keine existiert, die sich ueberschneidet
						// wenn das vorher ueberprueft wird, ist keine Struktursuche notwendig (im Folgeschritt wird
						// einfach nur das ueberlappende Signal deaktiviert)
						Collection<SignalPosition> positions = pos.getOwner().getSignalPositions(getConfiguration());
						// A position that overlaps one already used in the owner's configuration
						// is left out, so no activation is offered for it.
						for (SignalPosition otherPos: positions) {
							if (pos.intersectsWith(otherPos)) {
								overlapping = true;
								break;
							}
						}
						
						if (!overlapping) {
							inactiveSigPosMap.put(pos, pos.getOwner());
						}
					}
				}

				if (!pos.getOwner().isActive(getConfiguration())) {
					inactiveStructuresMap.put(pos, pos.getOwner());
				}
			}

		}

		// Nur wenn alle Signale aktiv sind, kann auf die Suche verzichtet werden.
		if (inactiveSigPosMap.isEmpty()) {
			// Inactive structures are handled only when no single signal position can be
			// activated: none means continue, one means confirm it, several means let the user
			// choose.
			if (inactiveStructuresMap.isEmpty()) {
				// Alles Aktiv: Automatisches Waehlen der Struktur wdurch, dann Struktur-Check im Anschluss.
						
				context.setNextState(new SVACheckEcuVMBusAvailableState(context));
			} else if (inactiveStructuresMap.size() == 1) {
				SVAConfirmStructActivationState nextState = new SVAConfirmStructActivationState(context);
				nextState.setSelectedElements(Collections.singleton(inactiveStructuresMap.values().iterator().next()));
				context.setNextState(nextState);
			} else {
				setHeader("Signal in ausgeschlossener Struktur?", "Bitte wählen Sie die Strukturen zu aktivieren aus");
				SVASelectElementsState nextState = new SVASelectElementsState(context, inactiveStructuresMap.values(),
						new SVAConfirmStructActivationState(context), true, ConfigMode.ALL, false);
				JButton searchStrButton = getSearchStrButton();
				nextState.addButton(searchStrButton);
				context.setNextState(nextState);
			}
		} else {
			// Stored in the context so the following activation states can find the position for
			// the structure that is chosen.
			context.setInactiveSignalsMap(inactiveSigPosMap);
			// Bestimmung des Folge-Zustandes abhaengig davon wieviele der Signale deaktiviert sind
			if (inactiveSigPosMap.values().size() > 1) {
				setHeader("Signal deaktiviert in aktiver Struktur?", "Bitte wählen Sie eine Struktur aus, wo das Signal aktieviert werden kann.");
				SVASelectElementsState nextState = new SVASelectElementsState(context, inactiveSigPosMap.values(),
						new SVAConfirmSignalActivationState(context), true, null, false);
				JButton searchStrButton = getSearchStrButton();
				nextState.addButton(searchStrButton);	
				context.setNextState(nextState);
			} else { // List enthaelt ein einzelnes Signal: Bestaetigung anzeigen
				SVAConfirmSignalActivationState nextState = new SVAConfirmSignalActivationState(context);
				nextState.setSelectedElements(Collections.singleton(inactiveSigPosMap.values().iterator().next()));
				context.setNextState(nextState);
			}
		}
		return OK;
	}

	private JButton getSearchStrButton() {
		// The button skips the activation choice and starts the normal structure check.
		JButton searchStrButton = new JButton("Struktursuche");
		searchStrButton.setName("SearchStrButton");
		searchStrButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				context.setNextState(new SVACheckEcuVMBusAvailableState(context));
			}
		});
		return searchStrButton;
	}
}
