/*
 * Presents a CopyList as a leaf in the element tree. Its label is the list's name, read by casting
 * the partial object. It counts as contained but holds no children, and its detail view offers a
 * single identification panel.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.global.panels.CopyListUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class CopyListDecorator extends PartialNameDecorator
{

	public CopyListDecorator()
	{
	}

	@Override
	public String getText() {
		// Throws ClassCastException when the partial object is not a CopyList, and
		// NullPointerException when none is set.
		return ((CopyList)getPartialObject()).getName();
	}

	@Override
	public boolean isContained() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	private static Class[] detailPanels = { CopyListUIIdent.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(CopyList.class);
	}
	
	@Override
	public Collection getContainedObjects()
	{
		return Collections.EMPTY_LIST;
	}

}
