/*
 * Makes sure the structure the user selected has free room for the current signal before handing
 * it on to a given follow-up state. If nothing is selected yet, the candidate structures are
 * offered, with this state as successor. Otherwise the structure is re-read from the configuration
 * and its free positions are checked. The structure is then either passed on or a warning restarts
 * the selection.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class SVACheckStructureHasPlaceState extends SVAReceiveElementsState {

  private SVAReceiveElementsState nextState;
  private Collection<? extends Version> structures;

  public SVACheckStructureHasPlaceState(SVAContext context, Collection<? extends Version> elements, SVAReceiveElementsState nextState) {
    super(context);
    this.nextState = nextState;
    this.structures = elements;
  }

  @Override
  protected SVAResult process() {
    MessageStructure selStr = (MessageStructure) getSelectedElement();
    if (selStr == null) {
      context.setNextState(new SVASelectElementsState(context, structures, this, false));
      return OK;
    }

    // A signal without a length is checked as if its length were 1.
    int signalLength = getSignal().getLength() == null ? 1 : getSignal().getLength();

    // The selected object is replaced by the first structure with the same name read from the
    // configuration.
    selStr = getFct().readAllObjectsWithNameFromConfiguration(MessageStructure.class, selStr.getName()).iterator().next();
    // The check uses the signal length, its Intel word order, the context's FuSi flag and the
    // configuration.
    if (selStr.checkFreePositions4Length(signalLength, getSignal().isWordTypeIntel(), context.isFuSi(), getConfiguration())) {
      context.setCurrentElement(MessageStructure.class, selStr);
      // The follow-up state receives the structure as its only selected element.
      nextState.setSelectedElements(Collections.singleton(selStr));
      context.setNextState(nextState);
    } else {
      setHeader("Platz in ausgewählter Struktur", SVAMessageType.WARNING.toString());
      Object args[] = new Object[1];
      args[0] = signalLength;
      // The warning shows the signal length, and its OK button leads to a fresh instance with the
      // same candidates and follow-up state.
      setInfoCallback(SVAMessageType.WARNING, MessageFormat.format(RES_GUI.getString("SVAChooseVModuleState.dialog.msg.noPlaceInStr"), args), "OK", new SVACheckStructureHasPlaceState(
          context, structures, nextState));
    }

    return OK;
  }
}
