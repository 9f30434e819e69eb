package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure.SVASearchStructure4SignalState;

import java.util.Collection;
import java.util.Collections;

/**
 * {@link SVAState} that checks the available {@link MessageStructure}s of the signal.
 * <ul>
 * <li>If no {@link MessageStructure} for the signal exists, the
 * {@link SVASearchStructure4SignalState} is called for a sender, a receiver ends with an error.</li>
 * <li>A single connected structure is used without any question to the user, several connected structures
 * are offered for selection.</li>
 * <li>If no connected structures are available, the user has to choose or create a structure
 * ({@link SVAChooseCreateStructureState})</li>
 * </ul>
 */
public class SVACheckSignalStructuresState extends SVAState {

	/**
	 * The matching requests are stored in the shared context so that later states can see them.
	 */
	public SVACheckSignalStructuresState(SVAContext context, Collection<PortConfigConnection> matchingRequests) {
		super(context);
		context.setMatchingRequests(matchingRequests);
	}

	protected SVAResult process() {
		Collection<MessageStructure> structures = getFct().registerObject(getSignal()).getMessageStructures(getConfigurationRegistered());

		// Without any structure only a sender may go on; a receiver has to wait until the sender
		// side has been processed.
		if (structures.isEmpty()) {
			if (!context.getPortConn().isSender()) {
				setHeader("Prüfung \"SVA S/E?\"", SVAMessageType.ERROR.toString());
				String msg = RES_GUI.getString("SVACheckSignalStructuresState.dialog.msg.processSenderFirst");
				setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVAEndState(context, false, false), false);
				addTodoLogEntry(msg);
				return userInteractionNeeded(msg);
			}
			// After the structure search this check runs again with no matching requests, so it
			// can pick up the new structure.
			context.setNextStateAfterSeq(context.getUtils().createCheckSignalStructuresState(context, Collections.EMPTY_LIST));
			context.setNextState(new SVASearchStructure4SignalState(context));
		} else {
			startWaiting();
			// filter structures connected
			Collection<MessageStructure> connectedStructures = getPartialElements(filterConnectedStructures(structures), getFct());
			stopWaiting();
			// Exactly one connected structure is used without asking; none lets the user choose
			// among all structures or create a new one.
			if (connectedStructures.size() > 1) {
				context.setNextState(new SVASelectElementsState(context, connectedStructures, new SVACheckVModuleAvailable(context), false));
			} else if (connectedStructures.size() == 1) {
				context.setCurrentElement(MessageStructure.class, (Version) connectedStructures.iterator().next());
				context.setNextState(new SVACheckVModuleAvailable(context));
			} else {
					context.setNextState(new SVAChooseCreateStructureState(context, getPartialElements(structures, getFct())));
			}
		}
		return OK;
	}

}
