package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.VModuleListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JButton;

/**
 * State in which a ProcessingModule or FBlock is selected, on which the SVA
 * (Signal Exclusions) are handled.
 */
public class SVAChooseVModuleDeactState extends SVAReceiveElementsState
{

   /**
    * Flag signalizes that the current ProcessingModule is cleared before
    * processing this state.
    */
   private final boolean clearPM;

   /**
    * The modules found to process.
    */
   private Collection<ProcessingModule> foundModules;

   /**
    * Flag that signalizes that the processed module set has to
    * be reseted when processing this state. This is only needed
    * when doing SVA on F-module level, since the F_Module can occur
    * multiple times (split case).
    */
   private boolean emptyProcessedModules;

   /**
    * Only set when the manual selection list is built; processAuto clicks it to take the default
    * selection without user input.
    */
   private JButton selectButton;

   /**
    * Creates a new instance which searches for ProcessingModules with Signals to process,
    * either in the current Session or for all F-Modules that implement a Requested Signal
    * 
    * @param context The SVAContext in which the SVA are performed.
    * @param clearPM Flag signalizes that the current ProcessingModule of the context
    *           is cleared before processing.
    */
   public SVAChooseVModuleDeactState(SVAContext context, boolean clearPM)
   {
      super(context);
      this.clearPM = clearPM;
      emptyProcessedModules = false;
   }

   @Override
   protected SVAResult process()
   {

      // Clearing comes first so that the check of the current module below falls through to a
      // fresh search instead of reusing the previous module.
      if (clearPM)
      {
         context.setCurrentElement(ProcessingModule.class, null);
      }

      // Runs before a module is added to the processed set, so a module met again (split case) is
      // processed again rather than skipped.
      if (emptyProcessedModules)
      {
         context.emptyProcesseModules();
      }

      // A module already set in the context, for example by the follow-up step for the next
      // selected module, goes straight to the bus check without any new search.
      if (context.getCurrentElement(ProcessingModule.class) != null)
      {
         context.addToProcessedModules(context.getCurrentElement(ProcessingModule.class));
         return checkVModulesOnManyBusses();
      }

      // when processing an F-Block extracted from requirement
      if (context.isImportedFBlock())
      {
         return processFBlockImported();
      }
      // current operation is concerning a manually created F-block, so make an own selection from list here
      else
      {
         return processFBlockManualCreated();
      }
   }

   /**
    * Processing of F-block that have been extracted from requirement with function vector
    * 
    * @return Result, should almost always be OK
    */
   private SVAResult processFBlockImported()
   {
      // Permission is checked before the module is registered or any transfers are added, so
      // nothing is changed when rights are missing.
      if (!context.getFBlock().isAllowedToModify(context.getFactory().getUser()))
      {
         return processNoPermission(context.getFBlock());
      }
      // Starts with an empty set so that no module is left from an earlier run once this single
      // F-block is done.
      context.setElementsToProcess(ProcessingModule.class, new HashSet<ProcessingModule>());
      ProcessingModule fBlock = getFct().registerObject(context.getFBlock());

      Signal signal;
      MessageStructure structure = null;

      // Transfers are only created when the F-block has none for the signal yet; otherwise the
      // existing ones are worked on.
      if (!context.getUtils().hasPModuleSignalTranfer(context.getFBlock()))
      {
         signal = getFct().registerObject(getSignal());
         if (!context.isInternalSignal())
         {
            Collection<MessageStructure> signalStructures = signal
                  .getMessageStructures(getConfigurationRegistered());
            if (signalStructures.size() > 1)
            {
               // With several structures and no selection yet, this state is re-entered through
               // the selection state, and the chosen structure then arrives as the selected
               // element.
               if (getSelectedElement() == null)
               {
                  context
                        .setNextState(new SVASelectElementsState(context, getPartialElements(signalStructures,
                              getFct()), this, false));
                  return OK;
               }
               structure = getFct().registerObject((MessageStructure) getSelectedElement());
            }
            else if (signalStructures.size() == 1)
            {
               structure = getFct().registerObject(signalStructures.iterator().next());

            }
            else
            {
               // A signal without any message structure gives no signal position, so no transfer
               // can be created.
               return ERROR;
            }
            context.setCurrentElement(MessageStructure.class, structure);
            // One transfer per port, each excluded in the global configuration right away, so the
            // new usage is never active anywhere until it is selected explicitly.
            for (Port port: fBlock.getPorts())
            {
               SignalTransfer st = fBlock.addSignalTransfer(
                     structure.getSignalPosition(getConfigurationRegistered(), signal),
                     context.getSignalDirection(), port);
               st.setSelected(context.getUtils().getGlobalConfig(), new InheritableBoolean(false));
               getFct().registerNewObject(st);
            }
         }
         else
         {
            SignalTransfer st = fBlock.addInternalSignalTransfer(signal, context.getSignalDirection());
            st.setSelected(context.getUtils().getGlobalConfig(), new InheritableBoolean(false));
            getFct().registerNewObject(st);
         }
      }
      foundModules = Collections.singleton(fBlock);
      return processFBlock(fBlock);
   }

   private SVAResult processFBlockManualCreated()
   {

      // The boolean argument is true only for the PERFORM_DEACTIVATION scenario.
      foundModules = context.getUtils().getUnprocessedModulesWithSEOnEcu(context.getEcu(),
            context.getScenario() == SVAScenario.PERFORM_DEACTIVATION);

      if (foundModules.isEmpty())
      {
         setHeader("Suche der F-Blöcke am Steuergerät", SVAMessageType.INFO.toString());
         Object[] args = { getEcu().getNameAndNumber(getConfiguration()), getConfiguration().getNameAndNumber() };
         String key = context.isDeactivation()
               ? "SVAChooseVModuleDeactState.dialog.msg.noPModules"
               : "SVAChooseVModuleDeactState.dialog.msg.noPModulesDeleteActivation";
         String msg = MessageFormat.format(RES_GUI.getString(key), args);
         // Only an automatic run that is not a deactivation records the note and ends with commit;
         // a deactivation or an interactive run asks the user instead.
         boolean commit = isAutorun() && !context.isDeactivation();
         if (commit)
         {
            // the message contains html; only plain text goes into the todo-list
            addModification(getEcu(), StringUtilities.removeHTMLTags(msg));
         }
         setInfoCallback(SVAMessageType.INFO,
               msg, "OK", new SVAEndState(context, commit,
                     false), false);
         return commit ? OK : userInteractionNeeded(msg);
      }

      Collection<ProcessingModule> modulesWithRights = context.getUtils().filterModulesWithRights(foundModules);
      ProcessingModule pmWithNoRights = null;
      // The first module with signal transfers but without rights stops the whole selection;
      // modules without transfers need no rights.
      for (ProcessingModule pm: foundModules)
      {
         // only consider modules where we would need permissions, i.e. where there are actually signal transfers
         // to the current ECU, so where there is a signal and not a FB
         if (!modulesWithRights.contains(pm) && context.getUtils().hasPModuleSignalTranfer(pm))
         {
            pmWithNoRights = pm;
            break;
         }
      }
      if (pmWithNoRights != null)
      {
         return processNoPermission(pmWithNoRights);

      }
      final ElementListDialog d = selectElements(foundModules, true);
      d.getMainPanel().getElementList().setCellRenderer(new VModuleListCellRenderer(context));
      selectButton = new JButton("Auswählen");
      selectButton.setName("SelectButton");
      selectButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            Collection<ProcessingModule> selModules = new ArrayList<ProcessingModule>(d.getSelectedObjects());
            if (selModules.isEmpty())
            {
               setHeader("Element Auswahl", SVAMessageType.WARNING.toString());

               setInfoCallback(SVAMessageType.WARNING,
                     RES_GUI.getString("SVASelectElementsState.dialog.msg.noElementSelected"), "OK",
                     SVAChooseVModuleDeactState.this);
            }
            else
            {
               // The first selected module is handled now; the rest stay in the context and are
               // picked up one by one after each deactivation.
               ProcessingModule currentModule = selModules.iterator().next();
               selModules.remove(currentModule);
               context.setElementsToProcess(ProcessingModule.class, selModules);
               processFBlock(currentModule);
            }

         }
      });
      setButtons(new JButton[] { selectButton });

      if (canProcessTodoSelections(foundModules, true))
         return OK;
      // if there is exactly one selectable module, just directly select it
      return foundModules.size() == 1
            ? OK
            : userInteractionNeeded("Auswahl F-Blöcke erforderlich", foundModules);
   }

   @Override
   protected SVAResult processAuto()
   {
      SVAResult result = process();
      // Only the manual-selection branch creates the button, and only on OK is the default
      // selection confirmed automatically.
      if (result == OK && selectButton != null)
         selectButton.doClick();
      return result;
   }

   private SVAResult processFBlock(ProcessingModule module)
   {
      // continue execution as having requirement imported
      context.addToProcessedModules(module);
      context.setCurrentElement(ProcessingModule.class, module);
      // Internal signals have no bus, so the bus check is skipped.
      if (context.getRequirement().getRequest().isInternalSignal())
      {
         context.setNextState(new SVADeactivateOrDeleteSignalInVModuleState(context));
         return OK;
      }
      return checkVModulesOnManyBusses();
   }

   /**
    * Process the set to do action if the current F-Module has a signal transfer representing the signal clause but no
    * rights to modify
    * 
    * @param module The FBlock
    * @return Should alway be NO_PERMISSION
    */
   private SVAResult processNoPermission(ProcessingModule module)
   {
      setHeader("Auswahl F-Block", SVAMessageType.WARNING.toString());
      Object[] args = { module.getName() };
      setInfoCallback(SVAMessageType.WARNING,
            MessageFormat.format(RES_GUI.getString("SVAChooseVModuleDeactState.dialog.msg.noRightsForPModulesWithSignals"), args),
            "OK", new SVAEndState(context, false, false), false);

      return NO_PERMISSION;

   }

   /**
    * Determines the busses of the current ProcessingModule at the ECU and sets the next state
    * accordingly: a bus selection for several busses, the check on many ECUs for one bus,
    * otherwise the deactivation/deletion directly.
    * 
    * @return Always OK.
    */
   private SVAResult checkVModulesOnManyBusses()
   {
      // The bus lookup may take a while, so the waiting cursor is shown around it.
      UIController.startWaiting(getDialog().getRootPane());
      Collection<Bus> busses = context.getCurrentElement(ProcessingModule.class).getConnectedBusses(
            getConfigurationRegistered(), getFct().registerObject(getEcu()));
      UIController.stopWaiting(getDialog().getRootPane());
      // Several busses mean a user choice before the many-ECU check; with no bus the check is
      // skipped and deactivation follows at once.
      if (busses.size() > 1)
      {
         SVASelectElementsState selectElementState = new SVASelectElementsState(context, getPartialElements(busses,
               getFct()), new SVACheckVModuleAtManyEcus(context), true);
         selectElementState.setElementClass(Bus.class);
         context.setNextState(selectElementState);
      }

      else if (busses.size() == 1)
      {
         context.setElementsToProcess(Bus.class, busses);

         context.setNextState(new SVACheckVModuleAtManyEcus(context));
      }
      else
      {

         context.setNextState(new SVADeactivateOrDeleteSignalInVModuleState(context));
      }
      return OK;

   }

   /**
    * An cancel action on the current SVAState. an ToDo-log entry is generated to add
    * the log. of actions that where to be performed in F-Modules
    */

   @Override
   public void cancelAction()
   {
      // A set, so that a current module that is also among the found modules is named only once.
      Collection<ProcessingModule> modules = new HashSet<ProcessingModule>();

      if (foundModules != null)
         modules.addAll(foundModules);
      if (context.getCurrentElement(ProcessingModule.class) != null)
         modules.add((context.getCurrentElement(ProcessingModule.class)));

      if (modules.isEmpty())
      {
         context.setNextState(new SVAEndState(context, false, true, false));
      }
      else
      {

         Collection<String> names = CollectionsOps.collectNameAndNumber(modules, getConfigurationRegistered());
         StringBuilder sb = new StringBuilder();
         sb.append("[");
         sb.append(CollectionsOps.commaSeparatedList(names));
         sb.append("]");
         addTodoLogEntry("Signalverwendung deaktivieren an folgenden F-Blöcken:" + sb.toString());
         context.setNextState(new SVAEndState(context, false, true, true));
      }
   }

   /**
    * Sets the emptyProcessedModules to tru / false. When true, the processed Modules set
    * is emptied. This is only needed when doing SVA on F-module level, since the F_Module
    * can occur multiple times (split case).
    * 
    * @param empty
    */

   public void setEmptyProcessedModules(boolean empty)
   {
      emptyProcessedModules = empty;
   }
}
