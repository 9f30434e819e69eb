/*
 * Takes the busses the user selected and checks whether the current processing module is placed on
 * more than one ECU before deactivation goes on. The first queued bus becomes the current bus and
 * leaves the queue. With a single ECU the next state is SVACheckOtherSEOnBusState directly. With
 * several ECUs, every other ECU must have communication port connections that match the context's
 * port connection and F-Block. One ECU without a match stops with a dialog offering another
 * F-Block or only cancel; if all match, the matches go into the context and the user confirms or
 * picks another F-Block. Without a current processing module, OK is returned and no next state is
 * set.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SVACheckVModuleAtManyEcus extends SVAReceiveElementsState {

   public SVACheckVModuleAtManyEcus(SVAContext context) {
      super(context);
   }

   @Override
   protected SVAResult process() {
      Collection<Bus> selectedBusses = (Collection<Bus>) getSelectedElements();
      // An empty selection keeps the busses already queued in the context.
      if (!selectedBusses.isEmpty()) {
         context.setElementsToProcess(Bus.class, selectedBusses);
      }
      if (context.getCurrentElement(ProcessingModule.class) != null) {
         // Created up front as the target of every "anderer F-Block" button in this method.
         SVAChooseVModuleDeactState chooseVModState = new SVAChooseVModuleDeactState(context, true);
         chooseVModState.setEmptyProcessedModules(true);
         // Needs at least one queued bus; on an empty collection iterator().next() throws
         // NoSuchElementException. Removing the bus lets the next pass take the following one.
         Bus currentBus = context.getElementsToProcess(Bus.class).iterator().next();
         context.getElementsToProcess(Bus.class).remove(currentBus);
         context.setCurrentElement(Bus.class, currentBus);
         Set<ECU> ecus = context.getCurrentElement(ProcessingModule.class).getECUs(getConfiguration());

         if (ecus.size() > 1) {

            /**
             * Falls es für mehrere Ecus eine passende Response gibt
             */
            Collection<PortConfigConnection> matchingRequests = new HashSet<>();
            /**
             * Falls passende Funktion für den Modul auf Ecu gefunden wurde
             */
            StringBuilder sb = new StringBuilder();

            for (ECU ecu : ecus) {
               // The context's own ECU is skipped; only the other ECUs need a matching connection.
               if (!ecu.isSame(getEcu())) {
                  Collection<PortConfigConnection> foundMatchingRequests = SBTHelper
                     .findMatchingCommunicationPortConnections(getFct(), context.getPortConn(), ecu, context.getFBlock());
                  // The first ECU without a match returns at once, so the matches collected from
                  // earlier ECUs are never stored in the context.
                  if (foundMatchingRequests.isEmpty()) {

                     /**
                      * Keine passende Funktion für den Modul auf Ecu gefunden
                      */
                     String connectedEcuNames = getNamesStringOfConnectedECUs(new ArrayList<>(ecus));
                     // The ECU list names every ECU of the module, the context's own included, and
                     // fills the first placeholder before the configuration.
                     Object[] args = { connectedEcuNames, getConfiguration().getNameAndNumber() };
                     setHeader("F-Block an mehreren Steuergeräten", SVAMessageType.INFO.toString());

                     // Another F-Block is offered only while processing modules remain queued;
                     // otherwise the single button ends the run.
                     if ((context.getElementsToProcess(ProcessingModule.class) != null)
                        && !context.getElementsToProcess(ProcessingModule.class).isEmpty()) {
                        // Es gibt fuer diesen Block nicht an allen Ecu's ein passendes Signal
                        String msg = MessageFormat
                           .format(RES_GUI.getString("SVAEvaluateBusOrEcuState.dialog.msg.notAllSVA"), args);
                        setInfoCallback(SVAMessageType.INFO, msg, "anderer F-Block", chooseVModState);
                        return userInteractionNeeded(msg);
                     }
                     else {
                        // Keine weiteren F-Blöcke vorhanden
                        // Es gibt fuer diesen Block nicht an allen Ecu's ein passendes Signal
                        showInfoCallbackWithOnlyCancelButton(
                           MessageFormat.format(RES_GUI.getString("SVAEvaluateBusOrEcuState.dialog.msg.notAllSVAAndNoOtherPM"), args));
                        return userInteractionNeeded("F-Block an mehreren Steuergeräten: Keine weiteren F-Blöcke gefunden ");
                     }
                  }
                  else { // Matching Request Gefunden
                     for (PortConfigConnection portConfigConnection : foundMatchingRequests) {
                        // Each match appends its port requirement name in brackets, so
                        // requirements P1 and P2 give "[P1] [P2] ".
                        sb.append("[" + portConfigConnection.getPortRequirement().getName() + "] ");
                     }
                     matchingRequests.addAll(foundMatchingRequests);
                  }
               }
            }
            context.setMatchingRequests(matchingRequests);
            // The Configuration object itself goes into the message, so MessageFormat prints it
            // through its toString.
            Object[] args = { getConfiguration(), String.valueOf(sb) };
            setHeader("F-Block an mehreren Steuergeräten", SVAMessageType.INFO.toString());
            // "OK" continues with SVACheckOtherSEOnBusState and "anderer F-Block" with the
            // prepared choose state.
            setInfoCallback(SVAMessageType.INFO,
                            MessageFormat.format(RES_GUI.getString("SVAEvaluateBusOrEcuState.dialog.msg.moduleToManyEcus"),
                                                 args),
                            "OK",
                            "anderer F-Block",
                            new SVACheckOtherSEOnBusState(context),
                            chooseVModState);
            return OK;

         }
         context.setNextState(new SVACheckOtherSEOnBusState(context));
      }
      return OK;

   }

   private void showInfoCallbackWithOnlyCancelButton(String message) {
      setInfoCallback(SVAMessageType.INFO, message, "Abbrechen", new SVAEndState(context, false, true, true), false);
   }

   private String getNamesStringOfConnectedECUs(List<ECU> ecus) {
      final StringBuilder ecuNamesSB = new StringBuilder();
      // Sorting needs ECU to be Comparable and works on the list copy made by the caller, so the
      // module's ECU set stays unchanged. Two ECUs sorted as A then B give "<br>[A]<br>[B]".
      Collections.sort(ecus); // damit die Ecu's in der Meldung sortiert sind
      for (ECU ecu : ecus) {
         ecuNamesSB.append("<br>");
         ecuNamesSB.append('[');
         ecuNamesSB.append(ecu.getName());
         ecuNamesSB.append(']');
      }
      return ecuNamesSB.toString();
   }
}
