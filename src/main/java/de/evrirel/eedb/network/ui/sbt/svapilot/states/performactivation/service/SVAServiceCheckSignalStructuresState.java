/*
 * Lets the user pick which existing service or TCP structures of the signal should receive the
 * activation. The matching requests are stored in the context at construction. If the signal has
 * no such structures, process offers only a new data channel. Otherwise it lists them with two
 * buttons: a select button, which hands the chosen structures to
 * SVAServiceDispatcherActivationState, and a new-channel button.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;

public class SVAServiceCheckSignalStructuresState extends SVAState {

	private JButton selectButton;

	public SVAServiceCheckSignalStructuresState(SVAContext context, Collection<PortConfigConnection> matchingRequests) {
		super(context);
		context.setMatchingRequests(matchingRequests);
	}

	@Override
	protected SVAResult process() {
		// Created once and shared by the empty-list info callback and the new-channel button.
		SVAServiceNewDataChannelState newDataChannelState = new SVAServiceNewDataChannelState(context);

		// erstmal nur Service-Strukturen bearbeiten !
		Collection<MessageStructure> structures = computeServiceAndTCPStructures();
		// The dialog exists only for a non-empty list; the empty case returns just below, so the
		// select listener never sees a null dialog.
		ElementListDialog d = !structures.isEmpty() ? selectElements(structures, true, ConfigMode.ALL) : null;

		if (structures.isEmpty()) {
			setInfoCallback(SVAMessageType.INFO, "<html>Es wurden keine bestehenden Strukturen für das Service-Signal gefunden.<br>Bitte legen Sie einen neuen Datenkanal an oder brechen Sie die automatische Pflege ab.</html>", "Neuer Datenkanal", newDataChannelState); //$NON-NLS-1$ //$NON-NLS-2$
			return userInteractionNeeded("Pflege neuer Datenkanal erforderlich"); //$NON-NLS-1$
		}

		// selectButton
		selectButton = new JButton("Auswählen"); //$NON-NLS-1$
		selectButton.setName("selectButton"); //$NON-NLS-1$
		// Always enabled here, since an empty list has already returned.
		selectButton.setEnabled(!structures.isEmpty());
		selectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (d.getSelectedObjects().isEmpty()) {
					setHeader("Element Auswahl", SVAMessageType.WARNING.toString()); //$NON-NLS-1$
					// This state is the follow-up after OK, so the selection is offered again.
					setInfoCallback(SVAMessageType.WARNING, RES_GUI.getString("SVASelectElementsState.dialog.msg.noElementSelected"), "OK", SVAServiceCheckSignalStructuresState.this); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					// The dispatcher activates the chosen structures one after another and then
					// ends.
					context.setNextState(new SVAServiceDispatcherActivationState(context, d.getSelectedObjects()));
				}
			}
		});

		JButton newChannelButton = new JButton("Neuer Datenkanal"); //$NON-NLS-1$
		newChannelButton.setName("newChannelButton"); //$NON-NLS-1$
		newChannelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				context.setNextState(newDataChannelState);
			}
		});

		setButtons(new JButton[] {selectButton, newChannelButton});

		return userInteractionNeeded("Service/Datenkanalpflege: Auswahl Struktur erforderlich", structures); //$NON-NLS-1$
	}

	/**
	 * @return alle Service- und TCP-Strukturen des Signals
	 */
	private Collection<MessageStructure> computeServiceAndTCPStructures() {
		Collection<MessageStructure> structures = new ArrayList<MessageStructure>();

		// Reads the structures of the registered signal in the registered configuration and keeps
		// only those reporting service or TCP; order follows the signal's list, and duplicates are
		// not removed.
		for (MessageStructure str : getFct().registerObject(getSignal()).getMessageStructures(getConfigurationRegistered())) {
			if (str.isServiceOrTCP()) {
				structures.add(str);
			}
		}
		return structures;
	}
}
