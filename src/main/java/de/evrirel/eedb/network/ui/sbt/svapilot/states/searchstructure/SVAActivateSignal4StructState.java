/*
 * Activates the inactive signal positions that the user picked, inside their structures, for the
 * current configuration. The input is the context's map from signal position to structure. For
 * each entry, it registers editable copies, checks modification rights, marks the position
 * selected, marks the structure dirty and records a modification text. It then shows a
 * confirmation that leads to an end state. Cancelling logs a to-do entry that names the affected
 * structures.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.tellevo.inheritable.InheritableBoolean;

import java.util.HashMap;
import java.util.Map;

public class SVAActivateSignal4StructState extends SVAState {

	public SVAActivateSignal4StructState(SVAContext context) {
		super(context);
	}

	@Override
	  protected SVAResult process() {

	    // SVAConfirmSignalActivationState has already narrowed this map to the structures the user
	    // selected.
	    HashMap<SignalPosition, MessageStructure> selectedInactiveSignalsMap = context.getInactiveSigPosMap();
	    MessageStructure str = null;
	    for (Map.Entry<SignalPosition, MessageStructure> entry : selectedInactiveSignalsMap.entrySet()) {
	      // Registering returns the objects that are edited here, so every change goes to these
	      // copies and not to the map's own keys and values.
	      str = getFct().registerObject(entry.getValue());
	      SignalPosition pos = getFct().registerObject(entry.getKey());
	      // Both the structure and the position's signal must pass the modification check. On the
	      // first entry that fails, the method returns OK without a confirmation, and entries
	      // handled earlier stay changed.
	      if (context.getUtils().checkModification(str) && context.getUtils().checkModification(pos.getSignal())) {
	        pos.setSelected(getConfigurationRegistered(), new InheritableBoolean(true));
	        str.markAsDirty();
	        addModification(str,
	            "Das Signal " + pos.getSignal().toString() + " wurde in der Konfiguration " + getConfigurationRegistered().getNameAndNumber() + " aktiviert.");
	      } else {
	        return OK;
	      }
	    }

	    setHeader("Bestätigung", SVAMessageType.INFO.toString());
	    // str holds the structure of the last entry processed, so the message names only that one
	    // structure.
	    setInfoCallback(SVAMessageType.INFO, "Das Signal wurde in der Struktur " + str.getNameAndNumber() + " für die Konfiguration eingeschlossen.", "OK", new SVAEndState(context, true, true, false, false), false);

	    return OK;
	  }

	  @Override
	  public void cancelAction() {
		// Each structure name is followed by ", ". For example, structures A and B give "[A, B, ]"
		// in the to-do text.
		StringBuilder sb = new StringBuilder();
	    sb.append("[");
	    HashMap<SignalPosition, MessageStructure> selectedInactiveSignalsMap = context.getInactiveSigPosMap();
	    for (Map.Entry<SignalPosition, MessageStructure> entry : selectedInactiveSignalsMap.entrySet()) {
	      sb.append(entry.getValue().getNameAndNumber() + ", ");
	    }
	    sb.append("]");
	    addTodoLogEntry("Signal aus " + sb.toString() + " für Konfiguration aktivieren");
	    setEndState(false, false, true);
	  }

}
