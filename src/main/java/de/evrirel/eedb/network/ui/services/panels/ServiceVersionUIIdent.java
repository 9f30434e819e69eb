/*
 * Identification panel for a service version that keeps its name, description, version and date
 * fields, and its HTML toggle, locked whatever flag it receives.
 */
package de.evrirel.eedb.network.ui.services.panels;

import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

/**
 * Single Version UI für den Service
 * 
 *
 */
public class ServiceVersionUIIdent extends ElementVersionUIIdent
{
	@Override
	public void setEditable(boolean pNewEditable)
	{
		// The superclass runs first, so these settings override whatever it applied for the given
		// flag.
		super.setEditable(pNewEditable);
		getHtmlToggleButton().setEnabled(false);
		getDescriptionTextArea().setEditable(false);
		getNameField().setEditable(false);
		getVersionPanel().getVersionField().setEditable(false);
		getVersionPanel().getModificationDateChooser().setEditable(false);
		getVersionPanel().getCreationDateChooser().setEditable(false);
	}
}
