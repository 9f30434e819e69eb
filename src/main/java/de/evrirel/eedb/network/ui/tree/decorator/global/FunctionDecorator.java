/*
 * Presents a Function as a tree node whose children are its child versions and whose parents are
 * its parent versions, both sorted by class and name. When the main page's detail panel is in
 * context-configuration mode, children not active in the factory's configuration are removed. ECU
 * parents are also removed unless one of their processing modules is among the Function's FBlocks
 * for that configuration, while other parents stay. The foreground colour marks a deleted
 * Function, with a separate colour when it has no FBlocks, except when the node sits under a
 * ProcessingModule node.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.global.panels.FunctionUIDetails;
import de.evrirel.eedb.network.ui.global.panels.FunctionVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.ProcessingModuleDecorator;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.Icon;

public class FunctionDecorator extends PartialElementDecorator {

	private static final Class[] detailPanels = { FunctionVersionUIIdent.class,
			FunctionUIDetails.class, ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class,DocumentLinkUI.class, AuthorizationUI.class };
	
	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(Function.class);
	}

	@Override
	public boolean isContainer() {
		return true;
	}
	
	@Override
	public Function getPartialObject() {

		return (Function)super.getPartialObject();
	}
	
    @Override
	public Color getForeground()
    {
    	// Geloescht-Farbe nur, wenn nicht unter einem ProcessingModule
		if (getPartialObject() != null && !(getParentDecorator() instanceof ProcessingModuleDecorator))
		{
			if (getPartialObject().isMarkedAsDeleted())
			{
				// With no FBlocks in the current configuration the inactive-deleted colour is
				// used; otherwise the plain deleted colour is used.
				return getActiveFBlocks().isEmpty() ? ElementInConfigurationListCellRenderer.COLOR_MARKED_AS_DELETED_INACTIVE : ElementInConfigurationListCellRenderer.COLOR_MARKED_AS_DELETED;
			}
		}
		return super.getForeground();
	}

	@Override
	public Collection<?> getContainedObjects()
	{
    	boolean isContextConfigMode = MainController.getInstance().getMainPage().getDetailPanel().isContextConfigMode();
		// The filter below calls Iterator.remove on this collection, so it must be modifiable
		// whenever context-configuration mode is on.
		Collection<? extends Element> objs = getPartialObject().getChildrenVersions();
		if (isContextConfigMode)
		{
			Iterator<? extends Element> i = objs.iterator();
			while(i.hasNext())
			{
				 // Activity is tested against the factory's configuration: a child version that is
				 // inactive there is dropped, and active ones remain.
				 if (!(i.next().isActive(getFactory().getConfiguration())))
				 {
					 i.remove();
				 }
			}
		}
		return Configuration.orderByClassAndName(objs);
	}

	@Override
	public Collection<?> getContainingObjects()
	{
    	boolean isContextConfigMode = MainController.getInstance().getMainPage().getDetailPanel().isContextConfigMode();
		Collection<? extends Element> objs =  getPartialObject().getParentVersions();
		if (isContextConfigMode)
		{
			// nur die ECUs, die ein ProcessingModule mit den ausgewaehlten FBlocks haben
			Collection<ProcessingModule> fBlocksInFunction = getActiveFBlocks();
			Iterator<? extends Element> i = objs.iterator();
			while(i.hasNext())
			{
				Element e = i.next();
				if (e instanceof ECU) 
				{
					if (Collections.disjoint(((ECU)e).getProcessingModules(getConfiguration()), fBlocksInFunction))
					{
						i.remove();
					}
				}
			}
		}
		return Configuration.orderByClassAndName(objs);
	}
	
    private Collection<ProcessingModule> getActiveFBlocks()
    {
		// Without a partial object there are no FBlocks, so an empty list is returned instead of
		// dereferencing null.
		if (getPartialObject() == null) return Collections.emptyList();
	    return getPartialObject().getFBlocks(getFactory().getConfiguration()); 
    }

}
