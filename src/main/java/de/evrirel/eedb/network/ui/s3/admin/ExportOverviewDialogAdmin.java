/*
 * Administrator version of the export overview dialog: it uses its own title from the resource
 * bundle, opens at 900 by 600, and builds an ExportsTreePanelAdmin instead of the standard panel.
 */
package de.evrirel.eedb.network.ui.s3.admin;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.s3.ExportOverviewDialog;
import de.evrirel.eedb.network.ui.s3.ExportsTreePanel;

import java.awt.Dimension;

public class ExportOverviewDialogAdmin extends ExportOverviewDialog 
{

	public ExportOverviewDialogAdmin(final Factory fct) 
	{
		super(fct);
		setTitle(GUIResources.getBundle().getString("ExportOverviewDialogAdmin.Title"));
	}
	
	@Override
	protected Dimension getDefaultSize()
	{
		return new Dimension(900, 600);
	}

	/**
	 * Called by the parent dialog to build its content, so the admin dialog shows the admin table
	 * and buttons.
	 */
	@Override
	protected ExportsTreePanel createPanel() 
	{
		return new ExportsTreePanelAdmin(this, fct);
	}


}
