/*
 * Binds the generic remove-activation-flag flow of SVAAbstractRemoveActivationFlagState to the
 * FuSi flag: it reads and clears that flag on signalTransfer for the registered configuration and
 * supplies the flag name and the not-found text.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.tellevo.inheritable.InheritableBoolean;

public class SVARemoveActivationFuSiState extends SVAAbstractRemoveActivationFlagState
{

  public SVARemoveActivationFuSiState(SVAContext context)
  {
    super(context);
  }

  @Override
  protected void deactivateFlag()
  {
    // Registers signalTransfer before writing, as getFlagStatus does before reading.
    getFct().registerObject(signalTransfer).setFusi(getConfigurationRegistered(), new InheritableBoolean(false));
  }

  @Override
  protected String getFlagNotFoundMessage()
  {
    return RES_GUI.getString("SVARemoveActivationFuSiState.dialog.fusiRelevanceNotFound");
  }

  @Override
  protected String getFlagName()
  {
    return "FuSi";
  }

  @Override
  protected boolean getFlagStatus()
  {
    return getFct().registerObject(signalTransfer).isFusi(getConfigurationRegistered());
  }
}
