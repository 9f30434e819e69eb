/*
 * Shared base for states that remove an activation flag, filling the two process hooks of
 * SVAAbstractFlagState and using its signalTransfer field. When no sending or receiving
 * relationship is found, the user gets a question: "Ja" leads to a flag end state with false,
 * "Nein" to one with true. When a transfer exists and its flag is set, the subclass's
 * deactivateFlag runs, the change is logged for the context's F-Block, and the flag end state
 * follows. An unset flag only shows the subclass's not-found message.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAAbstractFlagState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAFlagEndState;

public abstract class SVAAbstractRemoveActivationFlagState extends SVAAbstractFlagState {

   public SVAAbstractRemoveActivationFlagState(SVAContext context) {
      super(context);
   }

   @Override
   protected SVAResult processNoSignalTransfer() {
      setInfoCallback(SVAMessageType.QUESTION,
                      RES_GUI.getString("SVAAbstractRemoveActivationFlagState.dialog.noSendingReceivingRelationshipFound"),
                      "Ja",
                      "Nein",
                      new SVAFlagEndState(context, false),
                      new SVAFlagEndState(context, true),
                      false);
      return OK;
   }

   @Override
   protected SVAResult processSignalTransfer() {
      if (getFlagStatus()) {
         deactivateFlag();

         writeLogMessage(context.getFBlock(), signalTransfer);
         context.setNextState(new SVAFlagEndState(context, false));
      }
      else {
         setInfoCallback(SVAMessageType.INFO,
                         getFlagNotFoundMessage(),
                         "OK",
                         new SVAFlagEndState(context, false),
                         false);
      }
      return OK;
   }

   protected abstract void deactivateFlag();

   protected abstract String getFlagNotFoundMessage();
}
