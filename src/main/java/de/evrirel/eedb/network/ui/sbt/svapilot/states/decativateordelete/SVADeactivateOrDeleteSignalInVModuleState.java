package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAUtils;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.tellevo.inheritable.InheritableBoolean;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * State in which the signal transfers of the current ProcessingModule
 * <ul>
 * <li>are deleted when removing an activation and a delete is allowed
 * <li>are otherwise set to deactive in the current configuration
 */
public class SVADeactivateOrDeleteSignalInVModuleState extends SVAReceiveElementsState
{

   public SVADeactivateOrDeleteSignalInVModuleState(SVAContext context)
   {
      super(context);
   }

   @Override
   protected SVAResult process()
   {
      // The ProcessingModule on which the signal transfer has been found.
      ProcessingModule m = context.getCurrentElement(ProcessingModule.class);
      // Every change below must go to the registered copy of the module.
      m = getFct().registerObject(m);

      if (!context.getUtils().checkModification(m))
         return NO_PERMISSION;

      final Collection<SignalTransfer> transfers;
      if (!context.getRequirement().getRequest().isInternalSignal())
      {
         // if no specific message structure can be determined for the signal, let's at least check whether more than one
         // has been used in this Processing Module
         if (getSelectedElement() == null)
         {
            // A set, so that transfers sharing one structure count as one; transfers without a
            // structure are ignored.
            Collection<MessageStructure> structures = new HashSet<MessageStructure>();
            for (SignalTransfer t : getSignalTransfers(m, null))
            {
               if (t.getStructure() != null)
               {
                  structures.add(t.getStructure());
               }
            }
            if (structures.size() > 1)
            {
               setHeader("Auswahl: " + ElementResources.getName(MessageStructure.class),
                     "Bitte wählen Sie die Struktur für das Anlegen des Ausschlusses aus.");
               // This state is re-entered after the selection, and the chosen structure then
               // arrives as the selected element.
               context.setNextState(new SVASelectElementsState(context, getPartialElements(
                     structures, getFct()), this, false, null, false));
               if (canProcessTodoSelections(structures, false))
                  return OK;
               return userInteractionNeeded("Auswahl Struktur erforderlich",
                     structures);
            }
            else if (structures.size() == 1)
            {
               // A single structure is taken without asking; with none, the selection stays empty
               // and is passed on as such.
               setSelectedElements(structures);
            }
         }
         transfers = getSignalTransfers(m, (MessageStructure) getFct().registerObject(
               getSelectedElement()));
      }
      else
      {
         // internal signal, no MS
         transfers = getInternalSignalTransfer(m);
      }
      startWaiting();
      // On F-block level the status is always treated as settable; otherwise it depends on no
      // other unprocessed module on this ECU still using the signal.
      boolean canCheckStatus = (context.getFBlock() != null) ? true
            : checkIfCanSetStatus(transfers, context.getEcu());
      stopWaiting();

      // enable matching helper requirements on other ECUs
      Collection<PortConfigConnection> matchingReq = context.getMatchingRequests();
      if (matchingReq != null)
      {
         // The Collection contains all SVA matching requirements belonging to the current processed matching request
         // loop through them to see if the creation of the SignalTransfer limitation has responded to these too
         for (PortConfigConnection portConfigConnection: matchingReq)
         {
            AbstractPortRequirement req = getFct().registerObject(portConfigConnection.getPortRequirement());
            String ecuString = req.getEcuNameRef();
            ECU otherEcu = SVAUtils.findActiveECU(getFct(), req, getConfiguration(), ecuString);

            // A matching request on another ECU is marked fulfilled and recorded as handled only
            // when no other module there still uses the signal.
            if (checkIfCanSetStatus(transfers, otherEcu))
            {
               // match found, enable this constraint
               getFct().registerObject(portConfigConnection).setStatus(true);
               context.getHandledMatchingSVARequests().add(portConfigConnection);
            }
         }
      }

      // Holds the wording of the last transfer handled; the final message shows only that one.
      String action = "";
      // Create messages for the received signals
      for (final SignalTransfer st: transfers)
      {
         SignalTransfer t = getFct().registerObject(st);
         // Deleting applies only when removing an activation and no configuration outside the
         // current one and its sub configurations still refers to it; otherwise the transfer is
         // only excluded.
         if (context.getScenario() == SVAScenario.REMOVE_ACTIVATION && canPerformDelete(m, t))
         {
            // delete the signal
            m.removeTransfer(t);
            getFct().delete(t);
            action = "gelöscht.";
            addModification(context.getCurrentElement(ProcessingModule.class), "Signalverwendung " + getSignal().getNameAndNumber()
                  + " in Konfiguration " + getConfiguration().getNameAndNumber() + " entfernt durch automatische Pflege");
         }
         else
         {
            // deactivate signal if there are still references
            action = "deaktiviert.";
            t.setSelected(getConfigurationRegistered(), new InheritableBoolean(false));
            addModification(context.getCurrentElement(ProcessingModule.class),
                  "Signalverwendung " + getSignal().getNameAndNumber() + " Ausschluss in Konfiguration "
                        + getConfigurationRegistered().getNameAndNumber()
                        + " hinzugefügt durch automatische Pflege");
            // A transfer without an id has not been stored yet, so the exclusion is written to the
            // global configuration as well.
            if (!m.isManuallyCreated() && t.getId() == null)
            {
               // signal transfer was created locally, so enhance information to global level for future reference
               t.setSelected(context.getUtils().getGlobalConfig(), new InheritableBoolean(false));
               addModification(context.getCurrentElement(ProcessingModule.class),
                     "Signalverwendung " + getSignal().getNameAndNumber() + " Ausschluss in Konfiguration "
                           + context.getUtils().getGlobalConfig().getNameAndNumber()
                           + " hinzugefügt durch automatische Pflege");
            }
         }
      }

      // continue with the next module still to process, if any
      Collection<ProcessingModule> modules = context.getElementsToProcess(ProcessingModule.class);
      // Sends the next selected module back through the choose state as the current element, so
      // the search and permission checks run for it too.
      if (modules != null && !modules.isEmpty())
      {
         ProcessingModule module = modules.iterator().next();
         context.getElementsToProcess(ProcessingModule.class).remove(module);
         context.setCurrentElement(ProcessingModule.class, module);

         // Goes back to the state that has to be called to open the dialog for this VModule
         context.setNextState(new SVAChooseVModuleDeactState(context, false));

      }

      else
      {

         // When we are doing this on requirement level, we do not want to clear the module entry here.
         context.setCurrentElement(Bus.class, null);
         setHeader("Signalverwendung deaktivieren/löschen", SVAMessageType.INFO.toString());
         SVAState nextSate = new SVAEndState(context, canCheckStatus, true,
               false);

         // Only on ECU level are other unprocessed modules looked for; if any remain, the search
         // starts again with the current module cleared.
         if (context.getFBlock() == null)
         {
            if (!context.getUtils().getUnprocessedModulesWithSEOnEcu(context.getEcu(),
                  context.getScenario() == SVAScenario.PERFORM_DEACTIVATION).isEmpty())
            {
               nextSate = new SVAChooseVModuleDeactState(context, true);

            }
         }
         setInfoCallback(SVAMessageType.INFO, "Signalverwendung " + action, "OK", nextSate, false);
      }
      return OK;

   }

   private Collection<SignalTransfer> getSignalTransfers(ProcessingModule m, MessageStructure str)
   {
      return getFct().registerObject(getSignal()).getSignalTransfers(null, context.getSignalDirection(), m, str);
   }

   /*
    * Specifically get the internal transfer instead of all that match signal and direction.
    */
   private Collection<SignalTransfer> getInternalSignalTransfer(ProcessingModule m)
   {
      SignalTransfer internalTransfer = m.findInternalTransfer(getSignal(), context
            .getSignalDirection());
      if (internalTransfer != null)
         return Collections.singleton(internalTransfer);
      return Collections.emptyList();
   }

   /**
    * Views whether the given element references any Configuration except the current processed
    * Configuration and its sub configurations. If there are references the element should not be deleted.
    * 
    * @param t The Configurable for which it shall be found out wether it can be deleted.
    * @return true if performing a delete is allowed, false otherwise.
    */
   private boolean canPerformDelete(IConfigurable t)
   {
      Collection<? extends Configuration> configs = t.getConfigurations();
      // Removing changes the collection that was returned, so it must be a copy for the references
      // of t to stay as they are.
      configs.removeAll(getConfigurationRegistered().getAllSubConfigurations(true));
      return configs.isEmpty();
   }

   /**
    * Tests whether the signal transfer of the given ProcessingModule may be deleted.
    * 
    * @param m The Configurable on which we should decide whether a remove is allowed.
    * @param t The Transferable for which we want to decide if it should be deleted.
    * @return true if performing a delete is allowed, false otherwise.
    */
   private boolean canPerformDelete(ProcessingModule m, SignalTransfer t)
   {
      // For a module not created manually, either the module or the transfer being free of other
      // configurations is enough; a manual one needs both.
      if (!m.isManuallyCreated())
         return canPerformDelete(m) ? true : canPerformDelete(t);
      return canPerformDelete(m) && canPerformDelete(t);

   }

   /**
    * Tests whether the matching requirement on current ECU can be set to fulfilled.
    * 
    * @param transfers The original signal transfer we are currently examining
    * @param ecu The ECU to check against
    * @return <code>true</code> if there are no other signal transfers to the ECU
    */
   private boolean checkIfCanSetStatus(Collection<SignalTransfer> transfers, ECU ecu)
   {
      for (SignalTransfer t : transfers)
      {
         // The lookup does not depend on t and gives the same result for every transfer.
         Collection<ProcessingModule> modulesWithSE = context.getUtils().getUnprocessedModulesWithSEOnEcu(ecu,
               context.getScenario() == SVAScenario.PERFORM_DEACTIVATION);
         for (ProcessingModule mod : modulesWithSE)
         {
            // Compared through the original version, so a registered copy of the current module is
            // skipped as well.
            mod = getFct().getOriginalVersionOfObject(mod);
            if (mod.isSame(context.getCurrentElement(ProcessingModule.class)))
               continue;
            Collection<SignalTransfer> otherReceivers = mod.getSignalTransfers(getConfiguration(),
                  t.getDirection(), t.getStructure());
            if (!otherReceivers.isEmpty())
               return false;
         }
      }
      return true;
   }

   /**
    * An cancel action on the current SVAState. an ToDo-log entry is generated to add the log. of actions that where to
    * be performed on signal instances
    */

   @Override
   public void cancelAction()
   {
      // The list is built before the current module is read, and the current module must be set,
      // otherwise reading its name fails.
      Collection<ProcessingModule> modules = context.getUtils().getUnprocessedModulesWithSEOnEcu(getEcu(),
            context.getScenario() == SVAScenario.PERFORM_DEACTIVATION);
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      sb.append(context.getCurrentElement(ProcessingModule.class).getNameAndNumber());
      for (ProcessingModule processingModule: modules)
      {
         sb.append(processingModule.getNameAndNumber());
         sb.append(" ,");
      }
      sb.append("]");
      addTodoLogEntry("Signalverwendung deaktivieren an folgenden F-Blöcken:" + sb.toString());
      super.cancelAction();
   }

}
