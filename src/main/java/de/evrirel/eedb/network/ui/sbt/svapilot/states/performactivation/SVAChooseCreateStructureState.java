/*
 * Lets the user pick one of the given structures or create a new one, and both lead to
 * SVACheckIsMessageAvailableState. process builds the selection dialog and two buttons. The select
 * button passes the dialog's selection on, and the new-structure button creates a structure first.
 * processAuto runs process and then clicks the select button, so automatic runs take the dialog's
 * current selection.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVACreateElementState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;

public class SVAChooseCreateStructureState extends SVAState {

	private Collection<MessageStructure> structures;
	private JButton selectButton;

	public SVAChooseCreateStructureState(SVAContext context, Collection<MessageStructure> structures) {
		super(context);
		this.structures = structures;
	}

	protected SVAResult process() {
		// A single follow-up instance is shared by both buttons; its process picks up a selected
		// MessageStructure as its structure.
		SVACheckIsMessageAvailableState nextState = new SVACheckIsMessageAvailableState(context);
		ElementListDialog d = selectElements(structures, false, ConfigMode.ALL);
		
		selectButton = new JButton("Auswählen");
		selectButton.setName("selectButton");
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// An empty selection shows a warning whose callback returns to this state, so the
				// user can choose again.
				if (d.getSelectedObjects().isEmpty()) {
					setHeader("Element Auswahl", SVAMessageType.WARNING.toString());
					setInfoCallback(SVAMessageType.WARNING, RES_GUI.getString("SVASelectElementsState.dialog.msg.noElementSelected"),
							"OK", SVAChooseCreateStructureState.this);
				}
				else {
					nextState.setSelectedElements(d.getSelectedObjects());
					context.setNextState(nextState);
				}
			}
		});
		
		JButton newStrButton = new JButton("Neue Struktur");
		newStrButton.setName("newStrButton");
		newStrButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				context.setNextState(new SVACreateElementState(context, MessageStructure.class, nextState));
			}
		});
		
		setButtons(new JButton[] {selectButton, newStrButton });

		// If canProcessTodoSelections handles the structures, no prompt is needed.
		if (canProcessTodoSelections(structures, false)) {
			return OK;
		}
		// A single structure needs no user prompt; otherwise the user must choose.
		return structures.size() == 1 ? OK : userInteractionNeeded("Auswahl Struktur erforderlich", structures);
	}
	
	@Override
	protected SVAResult processAuto() {
		SVAResult result = process();
		if (result == OK) {
			// selectButton is only created in process, so the click must come after it; an empty
			// selection ends in the warning above.
			selectButton.doClick();
		}
		return result;
	}

}
