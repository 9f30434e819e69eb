/*
 * Collects an ECU, optionally a processing module, and a bus into the shared context during
 * structure search. The state re-enters itself after each selection until all three are known,
 * then moves on to SVASearchStructuresWithSState. Elements returned by a preceding selection state
 * are stored according to their type. If no ECU is set, the user picks one. If no module is set
 * and the choice has not been deferred, the candidate modules are filtered by bus connections and
 * rights and offered in a dialog. Buses then come from the chosen module or from the ECU. In
 * automatic mode, the dialog's select button is clicked programmatically.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.VModuleListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;

public class SVACheckEcuVMBusAvailableState extends SVAReceiveElementsState {

	/**
	 * Set by showChooseVModuleDialog and cleared in processAuto. It lets automatic mode press the
	 * button that was created during the same pass.
	 */
	private JButton selectButton;

	public SVACheckEcuVMBusAvailableState(SVAContext context) {
		super(context);
	}

	@Override
	protected SVAResult process() {
		// Only the first returned element is used. It is stored as module, ECU or bus depending on
		// its type, and any other type is ignored.
		Collection<? extends DBObject> selElements = getSelectedElements();
		if (selElements != null && !selElements.isEmpty()) {
			DBObject element = selElements.iterator().next();
			if (element instanceof ProcessingModule) {
				context.setCurrentElement(ProcessingModule.class, (ProcessingModule) element);
			} else if (element instanceof ECU) {
				context.setEcu((ECU) element);
			} else if (element instanceof Bus) {
				context.setCurrentElement(Bus.class, (Bus) element);
			}
		}
		// All ECUs in the configuration are offered, with a fresh instance of this state as
		// successor, so process runs again once an ECU is chosen.
		if (getEcu() == null) {
			Collection<ECU> ecus = getFct().readAllObjectsFromConfiguration(ECU.class);
			context.setNextState(new SVASelectElementsState(context, ecus, new SVACheckEcuVMBusAvailableState(context), false, null, true));

			return OK;
		}

		/*
		 * Versuche als erstes einen v-Blockinformation aus der Configuration zu kriegen
		 */
		if (context.getCurrentElement(ProcessingModule.class) == null && !context.getIsChoiceOfVModulesDelayed()) {
			// Candidate modules come from the original version of the ECU in the current
			// configuration and are limited to those with buses. The whole block is skipped once
			// the Skip button has set the delay flag.
			Collection<ProcessingModule> processingModules = context.getUtils().getOnlyPModulesWithBuses(getFct().getOriginalVersionOfObject(getEcu()).getProcessingModules(getConfiguration()));
			if (processingModules.isEmpty()) {
				setHeader("F-Blöcke vorhanden?", SVAMessageType.ERROR.toString());

				// In the alternative entry to structure search, outside the
				// ADD_SIGNAL_TO_STRUCTURE scenario, the ECU is cleared and the message leads back
				// to this state, so a different ECU can be picked. In all other cases the message
				// leads to an end state.
				if (context.isAlternatriveEntry4StrSearch() && context.getScenario() != SVAScenario.ADD_SIGNAL_TO_STRUCTURE) {
					Object args[] = new Object[1];
					args[0] = getConfiguration().getNameAndNumber();
					context.setEcu(null);
					String msg = MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noVModulesWithBussesFoundAlt"), args);

					setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVACheckEcuVMBusAvailableState(context));
					return userInteractionNeeded(msg);
				} else {
					Object[] args = new Object[1];
					args[0] = getEcu().getNameAndNumber();
					String msg = MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noVModulesWithBussesFound"), args);

					setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVAEndState(context, false, false), false);
					return userInteractionNeeded(msg);
				}
			}

			// Rights are filtered after bus availability, and an empty result branches the same
			// way as above, using the rights-specific messages.
			Collection<ProcessingModule> processingModulesWithRights = context.getUtils().filterModulesWithRights(processingModules);
			if (processingModulesWithRights.isEmpty()) {
				setHeader("F-Blöcke vorhanden?", SVAMessageType.ERROR.toString());

				if (context.isAlternatriveEntry4StrSearch() && context.getScenario() != SVAScenario.ADD_SIGNAL_TO_STRUCTURE) {
					Object args[] = new Object[1];
					args[0] = getConfiguration().getNameAndNumber();
					context.setEcu(null);
					String msg = MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noRightsForPModulesAlt"), args);

					setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVACheckEcuVMBusAvailableState(context));
					return userInteractionNeeded(msg);
				} else {
					Object[] args = new Object[1];
					args[0] = getEcu().getNameAndNumber();
					String msg = MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noRightsForPModules"), args);

					setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVAEndState(context, false, false), false);
					return userInteractionNeeded(msg);
				}
			}

			// The dialog is built before the checks below, so processAuto can find the select
			// button when OK is returned.
			Collection<ProcessingModule> modulesWithBusConnections = context.getUtils().getOnlyPModulesWithBuses(processingModulesWithRights);
			showChooseVModuleDialog(modulesWithBusConnections);
			// If canProcessTodoSelections accepts the candidates, the step returns at once.
			// Otherwise, a single module with rights returns OK, and several modules ask the user
			// to choose.
			if (canProcessTodoSelections(modulesWithBusConnections, false))
				return OK;

			if (processingModulesWithRights.size() == 1) {
				return OK;
			} else {
				return userInteractionNeeded("Auswahl F-Blöcke erforderlich", processingModulesWithRights);
			}
		}

		Collection<Bus> busses = null;

		// With a chosen module, the buses connected to it are taken for the original ECU version.
		// Without a chosen module, for example after a skip, all buses of the ECU are used.
		if (context.getCurrentElement(ProcessingModule.class) != null) {
			busses = context.getCurrentElement(ProcessingModule.class).getConnectedBusses(getConfiguration(), getFct().getOriginalVersionOfObject(getEcu()));
		} else {
			busses = getEcu().getBusses(getConfiguration());
		}

		// In this scenario the bus list is offered without an emptiness check.
		if (context.getScenario() == SVAScenario.ADD_SIGNAL_TO_STRUCTURE && context.getCurrentElement(Bus.class) == null) {
			context.setNextState(new SVASelectElementsState(context, busses, new SVACheckEcuVMBusAvailableState(context), false));
			return OK;
		}

		if (context.getCurrentElement(Bus.class) == null) {
			// The chosen module is cleared before the warning, whose OK button leads back to this
			// state.
			if (busses.isEmpty()) {
				context.setCurrentElement(ProcessingModule.class, null);
				setHeader("Busse vorhanden?", SVAMessageType.WARNING.toString());
				setInfoCallback(SVAMessageType.WARNING, RES_GUI.getString("SVAChooseVModuleState.dialog.msg.noBusses"), "OK",
						new SVACheckEcuVMBusAvailableState(context));

				return OK;
			} else {
				context.setNextState(new SVASelectElementsState(context, busses, new SVACheckEcuVMBusAvailableState(context), false));
				return OK;
			}
		}

		// Reached only when ECU, bus and, unless deferred, module are all set in the context.
		context.setNextState(new SVASearchStructuresWithSState(context));
		return OK;
	}

	@Override
	protected SVAResult processAuto() {
		// Resetting the field keeps a button from an earlier run from being clicked. The button is
		// clicked only when this pass built the dialog and returned OK.
		selectButton = null;
		SVAResult result = process();
		if (result == OK && selectButton != null)
			selectButton.doClick();
		return result;
	}

	private void showChooseVModuleDialog(Collection<ProcessingModule> modulesWithBusConnections) {

		final ElementListDialog d = selectElements(modulesWithBusConnections, false);

		d.getMainPanel().getElementList().setCellRenderer(new VModuleListCellRenderer(context));

		selectButton = new JButton("Auswählen");
		selectButton.setName("selectButton");
		selectButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// An empty selection is treated like a skip. Otherwise the first element of the
				// set becomes the current module, and its order depends on the hash set.
				Collection<ProcessingModule> modules = new HashSet<ProcessingModule>((Collection<? extends ProcessingModule>) d.getSelectedObjects());
				if (modules.isEmpty()) {
					context.setIsChoiceOfVModulesDelayed(true);
				} else {
					ProcessingModule pMod = modules.iterator().next();
					context.setCurrentElement(ProcessingModule.class, pMod);
				}
				// This same instance is set as the next state, so process runs again with the
				// updated context.
				context.setNextState(SVACheckEcuVMBusAvailableState.this);
			}
		});

		JButton stepOverButton = new JButton("Überspringen");
		stepOverButton.setName("stepOverButton");
		stepOverButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// The delay flag makes the next pass bypass module selection and take the buses
				// from the ECU.
				context.setIsChoiceOfVModulesDelayed(true);
				context.setNextState(SVACheckEcuVMBusAvailableState.this);
			}
		});

		setButtons(new JButton[] { selectButton, stepOverButton });
	}

	@Override
	public void cancelAction() {
		setEndState(false, false, true);

	}

}
