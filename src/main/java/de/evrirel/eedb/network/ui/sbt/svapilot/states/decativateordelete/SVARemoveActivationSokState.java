/*
 * Binds the generic remove-activation-flag flow of SVAAbstractRemoveActivationFlagState to the SOK
 * flag: it reads and clears that flag on signalTransfer for the registered configuration and
 * supplies the flag name and the not-found text.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.tellevo.inheritable.InheritableBoolean;

public class SVARemoveActivationSokState extends SVAAbstractRemoveActivationFlagState
{

  public SVARemoveActivationSokState(SVAContext context)
  {
    super(context);
  }

  @Override
  protected void deactivateFlag()
  {
    // Registers signalTransfer before writing, as getFlagStatus does before reading.
    getFct().registerObject(signalTransfer).setSok(getConfigurationRegistered(), new InheritableBoolean(false));
  }

  @Override
  protected String getFlagNotFoundMessage()
  {
    return RES_GUI.getString("SVARemoveActivationSokState.dialog.sokRelevanceNotFound");
  }

  @Override
  protected String getFlagName()
  {
    return "SOK";
  }

  @Override
  protected boolean getFlagStatus()
  {
    return getFct().registerObject(signalTransfer).isSok(getConfigurationRegistered());
  }

}
