/*
 * Narrows the context's map of inactive signal positions to the structures the user selected, then
 * asks whether the signal should be activated in them. Answering yes leads to
 * SVAActivateSignal4StructState, which works on the narrowed map. Answering no continues with
 * SVACheckEcuVMBusAvailableState.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.tellevo.util.Assert;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SVAConfirmSignalActivationState extends SVAReceiveElementsState {

	public SVAConfirmSignalActivationState(SVAContext context) {
		super(context);
	}
	
	@Override
	protected SVAResult process() {
		

	    HashMap<SignalPosition, MessageStructure> inactiveSignalsMap = context.getInactiveSigPosMap();
	    HashMap<SignalPosition, MessageStructure> selectedInactiveSignalsMap = new HashMap<SignalPosition, MessageStructure>();

	    // Both the inactive-signal map and the structure selection must be non-empty, and the
	    // assertions fail otherwise.
	    Assert.isTrue(!inactiveSignalsMap.isEmpty());

	    Collection<MessageStructure> currentStructures = (Collection<MessageStructure>) getSelectedElements();
	    Assert.isTrue(!currentStructures.isEmpty());

	    // A position is kept if its structure equals any selected structure, and the break stops
	    // at the first match. For example, {p1→S1, p2→S2, p3→S1} with selection {S1} gives {p1→S1,
	    // p3→S1}.
	    for (Map.Entry<SignalPosition, MessageStructure> entry : inactiveSignalsMap.entrySet()) {
	      for (MessageStructure messageStructure : currentStructures) {
	        if (entry.getValue().equals(messageStructure)) {
	          selectedInactiveSignalsMap.put(entry.getKey(), entry.getValue());
	          break;
	        }
	      }
	    }
	    // Replaces the context map, so the activation state sees only positions in the selected
	    // structures.
	    context.setInactiveSignalsMap(selectedInactiveSignalsMap);

	    StringBuilder sb = new StringBuilder();
	    for (MessageStructure messageStructure : currentStructures) {
	      sb.append("[");
	      sb.append(messageStructure.getNameAndNumber());
	      sb.append("],");
	    }
	    // The message arguments are the signal's name and number, a list such as "[A],[B],", and
	    // the configuration's name and number.
	    Object args[] = new Object[] { getSignal().getNameAndNumber(), sb.toString(), getConfiguration().getNameAndNumber() };
	    setHeader("Signal aktivieren", SVAMessageType.QUESTION.toString());
	    setInfoCallback(SVAMessageType.QUESTION, MessageFormat.format(RES_GUI.getString("SVACheckSignalAtSamePosState.dialog.msg.askActivateSignal"), args),
	        "Ja", "Nein", new SVAActivateSignal4StructState(context),
	        new SVACheckEcuVMBusAvailableState(context));
	    
		return OK;
	}
	
	@Override
	public void cancelAction() {
		setEndState(false, false, true);

	}

}
