package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.tellevo.inheritable.InheritableBoolean;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SVADeactivateTriggeringRoutingState extends SVAState
{
  /**
   * Triggerings per message structure; its keys drive the main loop of process.
   */
  Map<MessageStructure, Set<MessageTriggering>> msgToTriggeringMap;
  /**
   * Routing transformations per message structure; looked up only for keys of the triggering map.
   */
  Map<MessageStructure, Set<Transformation>> msgToRoutingMap;

  public SVADeactivateTriggeringRoutingState(
      SVAContext context,
      Map<MessageStructure, Set<MessageTriggering>> msgToTriggeringMap,
      Map<MessageStructure, Set<Transformation>> msgToRoutingMap)
  {
    super(context);
    this.msgToTriggeringMap = msgToTriggeringMap;
    this.msgToRoutingMap = msgToRoutingMap;
  }

  @Override
  protected SVAResult process()
  {
    Bus bus = getFct().registerObject(context.<Bus> getCurrentElement(Bus.class));

    for (MessageStructure msgStruct : msgToTriggeringMap.keySet())
    {
      // Fills the dialog text placeholders: {0} message structure, {1} bus, {2} configuration.
      Object[] args =
        {
          msgStruct.getNameAndNumber(getConfiguration()), bus.getNameAndNumber(getConfiguration()),
          getConfiguration().getNameAndNumber() };

      // Reset for each structure and stays false when it has no triggerings, which also skips the
      // routing block below; after the loop it holds only the answer for the last triggering.
      boolean deactivationConfirmed = false;

      if ((msgToTriggeringMap.get(msgStruct) != null) && !msgToTriggeringMap.get(msgStruct).isEmpty())
      {
        String dialogText = null;

        // The dialog also mentions routing only when the structure has a non-empty routing set.
        if (msgToRoutingMap.containsKey(msgStruct) && (msgToRoutingMap.get(msgStruct) != null)
            && !msgToRoutingMap.get(msgStruct).isEmpty())
        {
          dialogText = MessageFormat.format(
              RES_GUI.getString("SVACheckOtherSEOnBusState.dialog.msg.askDeactivateTrigAndRouting"), args);
        }
        else
        {
          dialogText = MessageFormat.format(
              RES_GUI.getString("SVACheckOtherSEOnBusState.dialog.msg.askDeactivateTrig"), args);
        }

        for (MessageTriggering trig : msgToTriggeringMap.get(msgStruct))
        {
          trig = getFct().registerObject(trig);
          // Asked once per triggering, not once per structure; a dialog return of 0 counts as
          // confirmation.
          deactivationConfirmed = isAutorun()
              || (EEDBOptionPane.showConfirmDialog(3, dialogText) == 0);

          // Without modify rights on the bus the triggering is left unchanged, yet
          // deactivationConfirmed stays true, so routing below can still be deactivated.
          if (deactivationConfirmed && bus.isAllowedToModify(context.getFactory().getUser()))
          {
            // Deaktiviere das Triggering
            bus.markAsDirty();
            trig.setSelected(getConfigurationRegistered(), new InheritableBoolean(false));
            
            MessageStructure triggeringMsgStruct = trig.getMessageStructure();
            StringBuffer sb = new StringBuffer();
            sb.append("Triggering Ausschluss der Struktur ");
            sb.append(triggeringMsgStruct == null ? "" : triggeringMsgStruct.getNameAndNumber());
            sb.append(" in Konfiguration ");
            sb.append(getConfiguration().getNameAndNumber());
            sb.append(" hinzugefügt durch automatische Pflege");
            // The entry is attached to context.getCurrentBus(), not to the registered bus
            // variable.
            addModification(context.getCurrentBus(), sb.toString());
          }
        }
      }

      // Modify rights are checked against each transformation's owner, not the bus, and the
      // history entry goes to that owner.
      if (deactivationConfirmed && msgToRoutingMap.containsKey(msgStruct)
          && msgToRoutingMap.get(msgStruct) != null)
      {
        for (Transformation transformation : msgToRoutingMap.get(msgStruct))
        {
          transformation = getFct().registerObject(transformation);
          if (transformation.getOwner().isAllowedToModify(context.getFactory().getUser()))
          {
            transformation.setSelected(getConfigurationRegistered(), new InheritableBoolean(false));
            MessageStructure destStruct = transformation.getDestinationStructure();
            Bus currentBus = context.getCurrentBus();
            StringBuffer sb = new StringBuffer();
            sb.append("Routing Ausschluss der Struktur ");
            sb.append(destStruct == null ? "" : destStruct.getNameAndNumber());
            sb.append(" zu Zielbus ");
            sb.append(currentBus == null ? "" : currentBus.getNameAndNumber());
            sb.append(" in Konfiguration ");
            sb.append(getConfiguration().getNameAndNumber());
            sb.append(" hinzugefügt durch automatische Pflege");
            addModification(transformation.getOwner(), sb.toString());
          }
        }
      }
    }

    // Each pass takes one bus from this collection and reruns the check for it, until the
    // collection is empty.
    Collection<Bus> buses = context.<Bus> getElementsToProcess(Bus.class);
    if ((buses != null) && !buses.isEmpty())
    {
      SVACheckOtherSEOnBusState nextState = new SVACheckOtherSEOnBusState(context);
      // Takes the first bus in iteration order and removes it from the context so it is not handed
      // out again.
      Bus currentBus = context.<Bus> getElementsToProcess(Bus.class).iterator().next();
      context.<Bus> getElementsToProcess(Bus.class).remove(currentBus);
      context.setCurrentElement(Bus.class, currentBus);
      context.setNextState(nextState);
      return OK;
    }

    context.setNextState(new SVADeactivateOrDeleteSignalInVModuleState(context));
    return OK;
  }

  @Override
  public void cancelAction()
  {
    // The boolean is true only in the PERFORM_DEACTIVATION scenario.
    Collection<ProcessingModule> foundModules = context.getUtils().getUnprocessedModulesWithSEOnEcu(
        context.getEcu(), context.getScenario() == SVAScenario.PERFORM_DEACTIVATION);

    if ((foundModules != null) && !foundModules.isEmpty())
    {
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      // The current F-Block, if any, is listed before the unprocessed ones.
      if (context.getCurrentElement(ProcessingModule.class) != null)
      {
        sb.append(context.getCurrentElement(ProcessingModule.class).getNameAndNumber());
        sb.append(" ,");
      }

      for (ProcessingModule processingModule : foundModules)
      {
        sb.append(processingModule.getNameAndNumber());
        sb.append(" ,");
      }
      sb.append("]");
      addTodoLogEntry("Signalverwendung deaktivieren an folgenden F-Blöcken:" + sb.toString());
      context.setNextState(new SVAEndState(context, false, true, true));
      return;
    }

    context.setNextState(new SVAEndState(context, false, true, true));
    return;
  }
}
