/*
 * Decorates MOST processing module nodes with their icon and a fixed list of detail panels that
 * includes the module's bus panel. Unlike the parameter decorator, this decorator does not switch
 * its panels with the editor mode.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.general.panels.ModuleUIBusses;
import de.evrirel.eedb.network.ui.most.panels.MOSTProcessingModuleUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

public class MOSTProcessingModuleDecorator extends PartialElementDecorator 
{
	private static Class[] detailPanels =
	{
		ElementVersionUIIdent.class,
		MOSTProcessingModuleUIDetails.class,
		ModuleUIBusses.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
	};
	
	public Class[] getDetailPanels()
	{
		return detailPanels;
	}
	
	public Icon getIcon()
	{
		return ElementResources.getIcon(MOSTProcessingModule.class);
	}
	
	/**
	 * Marked as a container, so the node can be expanded. Its children come from the inherited
	 * getContainedObjects.
	 */
	public boolean isContainer()
	{
		return true;
	}
}
