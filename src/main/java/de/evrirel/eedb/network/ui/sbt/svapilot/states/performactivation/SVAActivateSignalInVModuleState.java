/*
 * Activates an existing signal of the current message structure in a processing module, or hands
 * over to a placement state when the signal has no position in the structure yet. process()
 * settles the current module, records the matching port requests and picks the ports to activate.
 * It then runs the security (SOK) and protection (FuSi) checks, which set the two instance flags,
 * and the KL15-Aus and init value checks, and passes all four results to the context's
 * activateSignal. Afterwards it picks the next state: continue over the remaining buses, move to
 * the next pending module, or show a closing info message. The flags are reset at the start of
 * each process() call and are read only after both check methods have run.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAPlaceSignalState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * This Class checks the FBlock and the corresponding signals
 */
public class SVAActivateSignalInVModuleState extends SVAReceiveElementsState
{
  /**
   * Set to true only by checkFuSiActivation, and only when the structure qualifies and the user
   * agrees or the receiving CRC and BZ signals already exist; passed to activateSignal.
   */
  boolean activateFuSi = false;
  /**
   * Set to true only by checkSokActivation after the user confirms in an interactive run; in
   * autorun it stays false.
   */
  boolean activateSOK = false;

  public SVAActivateSignalInVModuleState(SVAContext context)
  {
    super(context);
  }

  /**
   * Steps run in this order: resolve the module, look up the signal position, record the matching
   * requests, choose the ports, run the checks, activate, then pick the follow-up state.
   */
  @Override
  protected SVAResult process()
  {
    // Reset both flags so that values from an earlier call of this state cannot reach the
    // activation below.
    activateFuSi = false;
    activateSOK = false;
    Collection<ProcessingModule> selectedModules = (Collection<ProcessingModule>) getSelectedElements();
    // Angwendungskontext sichern wenn möglich ist also ProcessingModule einen
    // Listeneintrag hat
    if (context.getCurrentElement(ProcessingModule.class) == null)
    {
      // A selected module is taken as current only when exactly one is selected; zero or several
      // selections end with an error dialog whose callback leads to SVAEndState without activating
      // anything.
      if (selectedModules.size() == 1)
      {
        context.setCurrentElement(ProcessingModule.class,
            (Version) selectedModules.iterator().next());
      }
      else
      {
        setHeader("Signal in F-Block aktivieren/einfügen",
            SVAMessageType.ERROR.toString());
        setInfoCallback(SVAMessageType.ERROR,
            "Es wurde kein F-Block ausgewählt", "OK",
            new SVAEndState(context, false, false), false);
        return userInteractionNeeded(
            "Signal in F-Block aktivieren/einfügen: Es wurde kein F-Block ausgewählt");
      }
    }
    ProcessingModule mod = context
        .getCurrentElementRegistered(ProcessingModule.class);
    MessageStructure structure = context
        .getCurrentElementRegistered(MessageStructure.class);
    // The signal is registered before the lookup; a null position means the signal is not yet part
    // of this structure.
    SignalPosition signalPosition = structure.getSignalPosition(
        getConfigurationRegistered(), getFct().registerObject(getSignal()));
    // Without a position nothing is activated here; the placement state takes over and gets this
    // state passed along, and the method returns at once.
    if (signalPosition == null)
    {
      // muss eingefügt werden
      context.setNextState(new SVAPlaceSignalState(context, this));
      return OK;
    }
    // The base checkStructure always returns null, so this branch only matters for an overriding
    // class; a non-null text cancels the action with that text as the error.
    String invalidStructureMsg = checkStructure(structure);
    if (invalidStructureMsg != null)
    {
      cancelActionWithErrorInfo(invalidStructureMsg);
      return ERROR;
    }

    // ausgewählte Pmodule, für das der Signal aktiviert werden soll
    Collection<PortConfigConnection> matchingReq = context
        .getMatchingRequests();
    if (matchingReq != null)
    {
      for (PortConfigConnection portConfigConnection : matchingReq)
      {
        checkMessageOnABusForMatchingEcu(portConfigConnection, mod, structure);
        getFct().registerObject(portConfigConnection.getPortRequirement());
        if (!context
            .isThereTodoMatchSVAsLogEntries(portConfigConnection.getPortId()))
        {
          getFct().registerObject(portConfigConnection).setStatus(true);
        }
        context.getHandledMatchingSVARequests().add(portConfigConnection);
      }
    }

    Port currentPort = null;

    // Takes the first port of the module whose buses, for this configuration and ECU, include the
    // current bus; later matches are ignored because of the break.
    for (Port port : mod.getPorts())
    {
      if (port.getBusses(getConfigurationRegistered(),
          getFct().registerObject(getEcu())).contains(context.getCurrentBus()))
      {
        currentPort = port;
        break;
      }
    }

    // A port on the current bus restricts activation to that single port; without one the ports
    // come from getPortsForSignalActivation.
    Collection<Port> relevantPorts = currentPort != null
        ? Collections.singleton(currentPort) : getPortsForSignalActivation(mod);

    // Both checks may receive a null port when none was found above; their return values are not
    // used here, so they take effect only through the two flags.
    checkSokActivation(currentPort);
    checkFuSiActivation(currentPort);
    boolean kl15AusValid = isKl15AusValid(mod);
    boolean initValueValid = isInitValueValid(mod);

    // The boolean result is kept only to choose the wording of the closing message in
    // processFinished.
    boolean activated = context.getUtils().activateSignal(mod, relevantPorts,
        structure, getDirection(structure), activateFuSi, activateSOK,
        kl15AusValid, initValueValid);

    // weiter über busse iterieren
    Collection<Bus> busses = context.getElementsToProcess(Bus.class);
    // Remaining buses take priority over remaining modules: the method returns here and the module
    // list is not looked at in this call.
    if (CollectionsOps.notEmpty(busses))
    {
      // Without an FBlock, all remaining buses become the selection of the PM/ECU evaluation
      // state, and the current module is cleared when the module choice is delayed, so a new one
      // is chosen later.
      if (context.getFBlock() == null)
      {
        // kein FBlock in der Applikationsschicht => also PM Auswahl
        SVAEvaluatePMOrEcuState nextState = new SVAEvaluatePMOrEcuState(
            context);
        nextState.setSelectedElements(context.getElementsToProcess(Bus.class));
        if (context.getIsChoiceOfVModulesDelayed())
        {
          context.setCurrentElement(ProcessingModule.class, null);
        }
        context.setNextState(nextState);
      }
      else
      {
        // FBlock in Applikationsschicht vorhanden: Kein Vos Anzeige
        SVAState nextState = context.getUtils()
            .createCheckSignalStructuresState(context,
                java.util.Collections.EMPTY_SET);
        // Bus für den der FBlock das Signal empfängt?
        // ggf. über das Routing iterieren!
        Bus currentBus = context.getElementsToProcess(Bus.class).iterator()
            .next();
        // The first remaining bus becomes current and is removed from the pending buses, so the
        // next pass continues with the following one.
        context.setCurrentElement(Bus.class, currentBus);
        context.getElementsToProcess(Bus.class).remove(currentBus);
        context.setNextState(nextState);
      }
      return OK;
    }
    // Only without an FBlock and with a delayed module choice: every port of the module with a bus
    // connection that reaches the current bus is added to the context's ports; the inner break
    // adds each port at most once.
    if ((context.getFBlock() == null) && (context.getIsChoiceOfVModulesDelayed()))
    {
      // alle seitens des currentBus relevanten Ports auswählen
      for (Port port : mod.getPortsWithBusConnection(
          getConfigurationRegistered(), getFct().registerObject(getEcu())))
      {
        for (Bus portBus : port
            .getBusses(getConfigurationRegistered(), getFct().registerObject(getEcu())))
        {
          if (portBus.isSame(context.getCurrentBus()))
          {
            context.addToPorts(port);
            break;
          }
        }
      }
    }
    Collection<ProcessingModule> modules = context
        .getElementsToProcess(ProcessingModule.class);
    // A null or empty list of pending modules ends the run with the closing message; otherwise
    // only the first pending module is handed on.
    if (modules == null || modules.isEmpty())
    {
      processFinished(activated);
    }
    else
    {
      ProcessingModule module = modules.iterator().next();
      processNextModule(module);
    }
    return OK;
  }

  /**
   * Hook that returns an error text for an unusable structure, or null to continue; here every
   * structure is accepted.
   */
  protected String checkStructure(MessageStructure structure)
  {
    return null;
  }

  /**
   * Hook for the direction passed to activateSignal; here it is the direction stored in the
   * context, whatever the structure.
   */
  protected String getDirection(MessageStructure structure)
  {
    return context.getSignalDirection();
  }

  /**
   * The module is removed from the pending list before it becomes current, so it is not picked
   * again, and the context's ports are emptied before SVAChooseVModuleState selects ports for it.
   */
  protected void processNextModule(ProcessingModule module)
  {
    // Aufsetzen der aktuellen Daten für das
    // aktuelle pm
    context.getElementsToProcess(ProcessingModule.class).remove(module);
    context.setCurrentElement(ProcessingModule.class, module);
    context.emptyPorts();
    context.setNextState(new SVAChooseVModuleState(context, false));
  }

  protected void processFinished(boolean activated)
  {
    // endmessage
    setHeader("Signal in F-Block aktivieren/einfügen",
        SVAMessageType.INFO.toString());
    // activated true gives "aktiviert!", false gives "aktiviert bzw. eingefügt!"; the callback
    // leads to SVAEndState.
    String action = activated ? "aktiviert!" : "aktiviert bzw. eingefügt!";
    setInfoCallback(SVAMessageType.INFO,
        "Signal " + getSignal().getName() + " in F-Block " + action, "OK",
        new SVAEndState(context, true, true, false), false);
  }

  private SVAResult checkSokActivation(Port port)
  {

    ProcessingModule mod = context
        .getCurrentElementRegistered(ProcessingModule.class);
    MessageStructure structure = context
        .getCurrentElementRegistered(MessageStructure.class);

    if (context.getFBlock() != null)
    {
      String fBlockName = context.getFBlock().getName();
      Collection<PortConfigConnection> matchingSecurityPortConnections = SBTHelper
          .findMatchingSecurityPortConnections(getFct(), context.getPortConn(),
              context.getEcu(), context.getFBlock());
      if (!matchingSecurityPortConnections.isEmpty())
      {
        if (!structure.isMessageCounter(getConfigurationRegistered()))
        {
          showMessageToUser(false, MessageFormat.format(RES_GUI.getString(
              "SVAActivateSignalInVModuleState.dialog.noSecurityActivity"),
              structure.getName()), JOptionPane.WARNING_MESSAGE);
        }
        else
        {
          boolean hasReceivingBZSignal = ElementHelper
              .hasReceivingBzSignalInFBlock(structure, mod, port,
                  getConfigurationRegistered());
          if (isAutorun())
          {
            String logEntry;
            if (hasReceivingBZSignal)
            {
              logEntry = RES_GUI.getString(
                  "SVAActivateSignalInVModuleState.dialog.userInteractionNeededSOKInFBlock");
            }
            else
            {
              logEntry = MessageFormat.format(RES_GUI.getString(
                  "SVAActivateSignalInVModuleState.dialog.userInteractionNeededNoSOKInFBlock"),
                  fBlockName);
            }
            for (PortConfigConnection pcc : matchingSecurityPortConnections)
            {
              context.addHandledMatchingSecurityRequest(pcc);
            }
            addTodoSecurityLogEntry(logEntry);
            return USER_INTERACTION_NEEDED;
          }
          String message;
          if (hasReceivingBZSignal)
          {
            // A missing port is shown as the text "null" in the message.
            message = MessageFormat.format(RES_GUI.getString(
                "SVAActivateSignalInVModuleState.dialog.SOKInFBlock"),
                port != null ? port.getName() : "null");
          }
          else
          {
            message = MessageFormat.format(RES_GUI.getString(
                "SVAActivateSignalInVModuleState.dialog.noSOKInFBlock"),
                structure.getName(), port != null ? port.getName() : "null");
          }
          boolean answer = showMessageToUser(true, message,
              JOptionPane.WARNING_MESSAGE);

          // On a no, the flag stays false and the security connections are not marked as handled.
          if (!answer)
          {
            return OK;
          }
          activateSOK = true;
          for (PortConfigConnection pcc : matchingSecurityPortConnections)
          {
            context.addHandledMatchingSecurityRequest(pcc);
          }
        }
      }
    }
    return OK;
  }

  /**
   * Does anything only when an FBlock is set and matching protection port connections exist. The
   * structure must have CRC8, a message counter and a Kennungsfolge; if any of the three is
   * missing, only a warning appears. If all three are present and the receiving CRC and BZ signals
   * exist, the flag is set without asking.
   */
  private SVAResult checkFuSiActivation(Port port)
  {

    ProcessingModule mod = context
        .getCurrentElementRegistered(ProcessingModule.class);
    MessageStructure structure = context
        .getCurrentElementRegistered(MessageStructure.class);

    if (context.getFBlock() != null)
    {
      // prüfen, ob passende Portanforderungen vorhanden sind
      Collection<PortConfigConnection> matchingProtectionPortConnections = SBTHelper
          .findMatchingProtectionPortConnections(getFct(),
              context.getPortConn(), context.getEcu(), context.getFBlock());
      if (!matchingProtectionPortConnections.isEmpty())
      {
        if (!structure.isCRC8(getConfigurationRegistered())
            || !structure.isMessageCounter(getConfigurationRegistered())
            || !SBTHelper.hasKennungsFolge(structure,
                getConfigurationRegistered()))
        {
          showMessageToUser(false,
              MessageFormat.format(RES_GUI.getString(
                  "SVAActivateSignalInVModuleState.dialog.noProtectionActivity"),
                  structure.getName()),
              JOptionPane.WARNING_MESSAGE);
          return OK;
        }
        else
        {
          // empfangene Signale prüfen
          if (!ElementHelper.hasReceivingCrcAndBzSignalInFBlock(structure, mod,
              port, getConfigurationRegistered()))
          {
            if (isAutorun())
            {
              for (PortConfigConnection pcc : matchingProtectionPortConnections)
              {
                context.addHandledMatchingProtectionRequests(
                    getFct().registerObject(pcc));
              }
              String logEntry = MessageFormat.format(
                  RES_GUI.getString(
                      "SVAActivateSignalInVModuleState.dialog.userInteractionNeededFuSiNotSet"),
                  mod.getName());
              addTodoProtectionLogEntry(logEntry);
              return USER_INTERACTION_NEEDED;
            }

            boolean userAnswer = showMessageToUser(true,
                MessageFormat.format(RES_GUI.getString(
                    "SVAActivateSignalInVModuleState.dialog.noReceptionOfCrcAndBzOnStructInFBlock"),
                    structure.getName(),
                    port == null ? "null" : port.getName()),
                JOptionPane.WARNING_MESSAGE);
            // On a yes the code falls through to set the flag and mark the connections, as in the
            // case where the signals already exist.
            if (!userAnswer)
            {
              return OK;
            }
          }
          activateFuSi = true;
          for (PortConfigConnection pcc : matchingProtectionPortConnections)
          {
            context.addHandledMatchingProtectionRequests(
                getFct().registerObject(pcc));
          }
        }
      }
    }
    return OK;
  }

  private boolean isKl15AusValid(ProcessingModule from)
  {
    if (getSignal() != null
        && context.getRequirement() instanceof CommunicationPortRequirement)
    {
      Collection<SignalTransfer> signalTransWithDiffKl15 = ElementHelper
          .getSignalTransferWithDifferentKL15Aus(getSignal(),
              ((CommunicationPortRequirement) context.getRequirement())
                  .getKlemme15Aus(),
              getConfiguration());
      if (!signalTransWithDiffKl15.isEmpty())
      {

        // es gibt SignaleTransfer Objekte zum aktuellen Signal, die einen
        // anderen Kl15AUs
        // Wert besitzen, als der aktuellen Portanforderung
        Collection<ProcessingModule> fBlocks = new HashSet<ProcessingModule>();
        Collection<Port> ports = new HashSet<Port>();
        for (SignalTransfer st : signalTransWithDiffKl15)
        {
          if (from.isSame(st.getOwningModule())
              || !(st.getOwner() instanceof ProcessingModule))
          {
            continue;
          }
          fBlocks.add((ProcessingModule) st.getOwner());
          ports.add(st.getPort());
        }
        // Both sets are filled together in the loop, so this is true exactly when at least one
        // transfer passed the filter.
        if (!ports.isEmpty() && !fBlocks.isEmpty())
        {
          // es gibt FBlöcke, die den Signal mit einem abweichenden KL15_Aus
          addTodoLogEntry(
              MessageFormat.format(GUIResources.getString(
                  "SVAActivateSignalInVModuleState.dialog.inkonsistentKl15Aus.logentry"),
                  CollectionsOps.commaSeparatedList(ports),
                  CollectionsOps.commaSeparatedList(fBlocks)));
          return false;
        }

      }
    }
    else
    {
      return false;
    }
    return true;
  }

  private boolean isInitValueValid(ProcessingModule from)
  {
    if (getSignal() != null
        && context.getRequirement() instanceof CommunicationPortRequirement)
    {
      BigInteger initValue = ((CommunicationPortRequirement) context
          .getRequirement()).getInitValue();
      Collection<SignalTransfer> signalTransWithInitValue = ElementHelper
          .getSignalTransferWithDifferentInitValue(getSignal(), initValue,
              getConfiguration());
      if (!signalTransWithInitValue.isEmpty())
      {
        Collection<ProcessingModule> fBlocks = new HashSet<ProcessingModule>();
        Collection<String> ports = new HashSet<String>();
        for (SignalTransfer st : signalTransWithInitValue)
        {
          if (from.isSame(st.getOwningModule())
              || !(st.getOwner() instanceof ProcessingModule))
          {
            continue;
          }
          fBlocks.add((ProcessingModule) st.getOwner());
          ports.add(st.getPort() != null ? st.getPort().getName()
              : "Kein Port");
        }
        if (!ports.isEmpty() && !fBlocks.isEmpty())
        {
          // es gibt FBlöcke, die den Signal mit einem abweichenden Initialwert
          addTodoLogEntry(
              MessageFormat.format(GUIResources.getString(
                  "SVAActivateSignalInVModuleState.dialog.inkonsistentInitValue.logentry"),
                  CollectionsOps.commaSeparatedList(ports),
                  CollectionsOps.commaSeparatedList(fBlocks)));
        }
      }
      if (initValue == null)
      {
        return false;
      }
    }
    else
    {
      return false;
    }
    return true;
  }

  /*
   * Produziert TODO-Liste, wenn es auf keinem der Busse, an denen der FBlock
   * angeschlossen ist, ein zum Signal passendes Triggerung oder ein LIN Schedule
   * existiert
   */
  private void checkMessageOnABusForMatchingEcu(
      PortConfigConnection portConfigConnection, ProcessingModule mod,
      MessageStructure structure)
  {
    AbstractPortRequirement req = getFct()
        .registerObject(portConfigConnection.getPortRequirement());
    ECU ecu = getFct()
        .registerObject(SBTHelper.findECU(getFct(), req));
    Collection<Bus> busses = mod.getConnectedBusses(getConfigurationRegistered(), ecu);
    boolean found = false;
    for (Iterator<Bus> busIterator = busses.iterator(); busIterator
        .hasNext();)
    {
      Bus bus = busIterator.next();
      for (MessageTriggering triggering : structure
          .getAllMessageTriggerings(getConfigurationRegistered()))
      {
        if (ObjectUtilities.areObjectsEqual(bus, triggering.getOwner()))
        {
          found = true;
          break;
        }
      }
      if (found)
      {
        break;
      }
      for (LINSchedule schedule : structure.getLinSchedules(getConfigurationRegistered()))
      {
        if (schedule.getBusses(getConfigurationRegistered()).contains(bus))
        {
          found = true;
          break;
        }
      }
      if (found)
      {
        break;
      }
    }
    if (!found)
    {
      generateTodoLogEntry(portConfigConnection, mod);
    }
  }

  private void generateTodoLogEntry(PortConfigConnection portConfigConnection,
      ProcessingModule mod)
  {
    // The registered signal and the module fill the first two placeholders of the message; the
    // entry is stored under the request's port id.
    Object[] args = { getFct().registerObject(getSignal()), mod };
    String logEntry = MessageFormat
        .format(
            RES_GUI.getString(
                "SVAActivateSignalInVModuleState.dialog.msg.noTriggeringOnBusConnectionOfMatchingEcu"),
            args);

    addTodoMatchSVALogEntry(portConfigConnection.getPortId(), logEntry);
  }

  /**
   * A module with exactly one port always uses that port; otherwise a copy of the ports currently
   * selected in the context is used, which may be empty.
   */
  private Collection<Port> getPortsForSignalActivation(ProcessingModule mod)
  {
    Collection<Port> portsForSignalActivation;
    if (mod.getPorts().size() == 1)
    {
      portsForSignalActivation = Collections
          .singletonList(mod.getPorts().iterator().next());
    }
    else
    {
      portsForSignalActivation = new ArrayList<Port>(context.getPorts());
    }
    return portsForSignalActivation;
  }

  @Override
  public void cancelAction()
  {
    addTodoLogEntry("Signal im F-Block aktivieren / einfügen");
    super.cancelAction();
  }
}
