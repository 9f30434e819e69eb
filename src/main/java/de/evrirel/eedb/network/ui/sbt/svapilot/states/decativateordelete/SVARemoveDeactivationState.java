package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAUtils;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

/**
 * Removes the deactivation of the current signal in the current F-Block.
 * <p>
 * The signal transfers (port or internal) of the signal in the F-Block are
 * checked:
 * <ol>
 * <li>[expl false] A configuration assignment with explicit FALSE is removed.
 * <li>[inherit] Without a configuration assignment the inheritance is kept.
 * </ol>
 */
public class SVARemoveDeactivationState extends SVAState
{
  private SVAUtils utils = context.getUtils();

  public SVARemoveDeactivationState(SVAContext context)
  {
    super(context);
  }

  @Override
  protected SVAResult process()
  {
    // Three outcomes: no active signal in the configuration, no F-Block, or a signal absent from
    // the F-Block each end with an info dialog; otherwise the transfers are updated.
    if (utils.isActiveSignalAvailable())
    {
      ProcessingModule fBlock = getFct().registerObject(context.getFBlock());
      // Ist der F-Block vorhanden?
      if (fBlock != null)
      {
        Collection<SignalTransfer> transfers = findAvailableSignalTransfers(fBlock);
        if (!transfers.isEmpty())
        {
          // Transfers that have an explicit true assignment land in neither set and are left
          // unchanged.
          Collection<SignalTransfer> inheritedSignals = new HashSet<SignalTransfer>();
          Collection<SignalTransfer> explicitFalseSignals = new HashSet<SignalTransfer>();
          // Iteriere über die gefundenen Signaltransfers (intern + port)
          for (SignalTransfer transfer : transfers)
          {
            ConfigurationAssignment ca = transfer.findConfigurationAssignment(getConfigurationRegistered());

            // vererbt
            if (ca == null)
            {
              inheritedSignals.add(transfer);
            }
            else if (!ca.getSelected().getValue())
            {
              // CA vorhanden, expl. false
              explicitFalseSignals.add(transfer);
            }
          }
          goToEndState(fBlock, inheritedSignals, explicitFalseSignals);
          return OK;
        }
        // Signal ist nicht in F-Block vorhanden.
        addModification(fBlock, MessageFormat.format(
            RES_GUI.getString("SVAStartState.dialog.msg.changeHistorySignalNotInFBlock"), getSignal().getNameAndNumber()));
        setHeader("Signal vorhanden Prüfung", SVAMessageType.INFO.toString());

        Object[] args =
          { fBlock.getNameAndNumber() };
        setInfoCallback(
            SVAMessageType.INFO,
            MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.signalNotAvailableInFBlock"), args),
            "OK", new SVAEndState(context, true, true), false);
        return OK;
      }
      setHeader("F-Block vorhanden Prüfung", SVAMessageType.INFO.toString());
      setInfoCallback(SVAMessageType.INFO, RES_GUI.getString("SVAStartState.dialog.msg.noFBlock"),
          "OK", new SVAEndState(context, false, false), false);
      // The end state created here gets false flags, unlike the path where the signal is only
      // absent from the F-Block.
      return userInteractionNeeded("Deaktivierung entfernen: F-Block nicht vorhanden");
    }
    // Signal ist nicht in Konfiguration vorhanden.
    setHeader("Signal vorhanden Prüfung", SVAMessageType.INFO.toString());
    Object[] args =
      { getConfiguration().getNameAndNumber() };
    setInfoCallback(
        SVAMessageType.INFO,
        MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.signalNotAvailable"), args),
        "OK", new SVAEndState(context, false, false), false);
    return userInteractionNeeded("Deaktivierung entfernen: Signal in Konfiguration nicht vorhanden");
  }

  /**
   * Returns the signal transfers in a given F-Block.
   * 
   * @param pMod
   *          The {@link ProcessingModule}
   * @return The signal transfers
   */
  private Collection<SignalTransfer> findAvailableSignalTransfers(ProcessingModule pMod)
  {
    // With no F-Block or no signal in the context, an empty set is returned, which the caller
    // treats as the signal not being present in the F-Block.
    if ((pMod != null) && (context.getSignal() != null))
    {
      // Null is passed as the first filter argument, while direction and F-Block restrict the
      // result to transfers of this signal in this F-Block.
      return getFct().registerObject(getSignal()).getSignalTransfers(null, context.getSignalDirection(), pMod);
    }

    return new HashSet<SignalTransfer>();
  }

  /**
   * Goes to end state (but no change history entry for the signal!)
   * 
   * @param fBlock
   *          The {@link ProcessingModule}
   * @param inheritedSignals
   *          All inherited signal
   * @param explicitFalseSignals
   *          All signals with expl. false assignment
   */
  private void goToEndState(ProcessingModule fBlock, Collection<SignalTransfer> inheritedSignals,
                            Collection<SignalTransfer> explicitFalseSignals)
  {
    // fuege Aenderungshistorieneintrag fuer die vererbten (abhängigen) Signale
    // hinzu
    for (SignalTransfer transfer : inheritedSignals)
    {
      // The placeholders are structure, signal and port; "intern" marks a transfer with no
      // structure, and "kein Port" marks one with no port.
      Object[] args =
        {
          transfer.getStructure() != null ? transfer.getStructure().getName() : "intern", getSignal().getName(),
          transfer.getPort() != null ? transfer.getPort().getName() : "kein Port" };
      addModification(fBlock,
          MessageFormat.format(RES_GUI.getString("SVARemoveDeactivationState.history.inheritanceKept"), args));
    }

    // Entferne die expl. false Zuordnungen
    for (SignalTransfer t : explicitFalseSignals)
    {
      // The transfer is registered before its assignment is removed, and the assignment is looked
      // up again on that registered instance.
      SignalTransfer transfer = getFct().registerObject(t);
      ConfigurationAssignment ca = transfer.findConfigurationAssignment(getConfigurationRegistered());
      // Once the explicit false assignment is removed, the transfer follows its inherited value
      // again, which the history entry records.
      transfer.removeConfigurationAssignment(ca);
      // fuege Aenderungshistorieneintrag fuer die nicht mehr abhaengigen
      // Signale hinzu
      Object[] args =
        {
          transfer.getStructure() != null ? transfer.getStructure().getName() : "intern", getSignal().getName(),
          transfer.getPort() != null ? transfer.getPort().getName() : "kein Port" };
      addModification(fBlock,
          MessageFormat.format(RES_GUI.getString("SVARemoveDeactivationState.history.inheritanceSet"), args));
    }
    // Gehe zum Endzustand
    context.setNextState(new SVAEndState(context, true, true));
  }
}
