/*
 * Asks whether the selected structures should be activated for the configuration. Answering yes
 * continues with SVAActivateStructureState and answering no continues with
 * SVACheckEcuVMBusAvailableState. Cancelling logs a to-do entry naming the structures, but only if
 * process has already captured them.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;

import java.text.MessageFormat;
import java.util.Collection;

public class SVAConfirmStructActivationState extends SVAReceiveElementsState {

  /**
   * Assigned only in process, so it stays null until process has run.
   */
  private Collection<MessageStructure> structures;

  public SVAConfirmStructActivationState(SVAContext context) {
    super(context);
  }

  @Override
  protected SVAResult process() {
    structures = (Collection<MessageStructure>) getSelectedElements();
    setHeader("Struktur aktivieren?", SVAMessageType.QUESTION.toString());

    Object[] args = new Object[] { getSignal().getName(), getStrNamesString(), getConfiguration().getNameAndNumber() };

    setInfoCallback(SVAMessageType.QUESTION, MessageFormat.format(RES_GUI.getString("SVAConfirmStructActivationState.dialog.msg.activateStr"), args),
        "Ja", "Nein", new SVAActivateStructureState(context, structures),
        new SVACheckEcuVMBusAvailableState(context));

    return OK;
  }

  @Override
  public void cancelAction() {
    // When the step is cancelled before process has run, no to-do entry is written and the step
    // only ends.
    if (structures != null) {
      StringBuilder sb = new StringBuilder();
      sb.append("Strukturen: ");
      StringBuilder strNames = getStrNamesString();
      sb.append(strNames);
      sb.append(" bitte für Konfiguration aktivieren.");
      addTodoLogEntry(sb.toString());
    }
    setEndState(false, false, true);
  }

  /**
   * Each name is followed by ", ". For example, structures A and B give "A, B, ".
   */
  private StringBuilder getStrNamesString() {
    StringBuilder strNames = new StringBuilder();
    for (MessageStructure str : structures) {
      strNames.append(str.getName() + ", ");
    }
    return strNames;
  }
}
