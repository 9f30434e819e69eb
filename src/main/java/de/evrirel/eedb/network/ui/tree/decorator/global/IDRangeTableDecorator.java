/*
 * Presents an IDRangeTable as a leaf in the element tree, labelled with the table's name read
 * through a cast of the partial object. It counts as contained, reports no children and takes its
 * icon from ElementResources. Its detail view shows the table panel followed by the authorization
 * panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.global.panels.IDRangeTableUI;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class IDRangeTableDecorator extends PartialNameDecorator
{

	public IDRangeTableDecorator()
	{
	}

	@Override
	public String getText() {
		return ((IDRangeTable)getPartialObject()).getName();
	}

	@Override
	public boolean isContained() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	private static Class[] detailPanels = { IDRangeTableUI.class, AuthorizationUI.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(IDRangeTable.class);
	}
	
	@Override
	public Collection getContainedObjects()
	{
		return Collections.EMPTY_LIST;
	}

}
