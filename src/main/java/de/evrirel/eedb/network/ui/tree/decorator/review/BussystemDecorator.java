/*
 * Presents a Bussystem as a container node in the tree, whose children are its EcuTypes in sorted
 * order. Its detail view is the single BussystemUIIdent panel, and its icon is looked up in
 * ElementResources by the Bussystem class. It reports itself as a container that is not contained.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.BussystemUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.TreeSet;

import javax.swing.Icon;

public class BussystemDecorator extends PartialNameDecorator {
	private static Class[] mDetailPanels = {BussystemUIIdent.class};


	@Override
	@SuppressWarnings(value={})
	public Collection<EcuType> getContainedObjects(){
		Bussystem lBussystem = (Bussystem) getNamedObject();
		// Copying into a TreeSet sorts the EcuTypes by their natural order and merges any that
		// compare as equal, so EcuType must be Comparable or the set throws ClassCastException.
		return new TreeSet(lBussystem.getEcuTypes());
	}

	@Override
	public Class[] getDetailPanels(){
		return mDetailPanels;
	}

	@Override
	public boolean isContainer(){
		return true;
	}

	@Override
	public boolean isContained(){
		return false;
	}

	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(Bussystem.class);
	}

}
