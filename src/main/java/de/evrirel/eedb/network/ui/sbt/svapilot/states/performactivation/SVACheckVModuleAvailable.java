/*
 * Makes sure a processing module is set before the signal is activated in it. If none is current,
 * it offers the manually created modules of the ECU that connect to the current bus and that the
 * user has rights to, and the selection then leads to SVAActivateSignalInVModuleState. If a module
 * is already current, it goes there directly. An empty list of candidates ends the wizard with an
 * error.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.tellevo.collection.CollectionsOps;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

/**
 * State that lets the user choose one of the manually created {@link ProcessingModule}s of the ECU that are connected
 * to the current bus and that the user has rights to, unless a pModule is already set.<br>
 * Then continues with {@link SVAActivateSignalInVModuleState}.
 */
public class SVACheckVModuleAvailable extends SVAReceiveElementsState {

	public SVACheckVModuleAvailable(SVAContext context) {
		super(context);
	}

	protected SVAResult process() {
		// When this state follows a structure selection, the first selected structure becomes the
		// current one; with an empty selection the current structure stays as it is.
		Collection<MessageStructure> selectedStructures = (Collection<MessageStructure>) getSelectedElements();
        if (!selectedStructures.isEmpty()) {
            context.setCurrentElement(MessageStructure.class, CollectionsOps.first(selectedStructures));
        }
        
        if (context.getCurrentElement(ProcessingModule.class) == null) {
        	// Candidates are narrowed in three steps: manually created modules, then those
        	// connected to the current bus in this configuration, then those the user has rights
        	// to.
        	Collection<ProcessingModule> processingModules = context.getUtils().getManuallyCreatedPModules(getEcu().getProcessingModules(getConfiguration()));
        	Collection<ProcessingModule> pModulesWithBusConn = new HashSet<ProcessingModule>();
        	Bus currentBus = context.getCurrentElement(Bus.class);

			for (ProcessingModule pModule : processingModules) {
				if (pModule.getConnectedBusses(getConfiguration()).contains(currentBus)) {
					pModulesWithBusConn.add(pModule);
				}
			}

			// Filter the ones which the user has rights to
			Collection<ProcessingModule> pModulesWithBusConnAndRights = context.getUtils().filterModulesWithRights(pModulesWithBusConn);

			// With no candidate left, the dialog names the current bus and its only choice ends
			// the wizard.
			if (pModulesWithBusConnAndRights.isEmpty()) {
				Object[] args = new Object[] { currentBus.getNameAndNumber(context.getConfiguration()) };
				setHeader("Auswahl F-Block", SVAMessageType.ERROR.toString());
				String msg = MessageFormat.format(RES_GUI.getString("SVAChooseVModuleDeactState.dialog.msg.noPModulesWithBus"), args);
				setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVAEndState(context, false, true), false);
				return userInteractionNeeded(msg);
			}
			
			// The selection is shown even when only one module remains.
			context.setNextState(new SVASelectElementsState(context, pModulesWithBusConnAndRights, new SVAActivateSignalInVModuleState(context), false, true));
		} else {
			context.setNextState(new SVAActivateSignalInVModuleState(context));
		}
		return OK;
	}
	
	@Override
	public void cancelAction() {
		addTodoLogEntry("Signal im F-Block aktivieren / einfügen");
		super.cancelAction();
	}

}
