/*
 * Presents an InterfaceMapping as a leaf node, with the InterfaceMappingUIIDent detail panel and
 * the icon looked up by the InterfaceMapping class.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.review.panels.InterfaceMappingUIIDent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;

import javax.swing.Icon;

public class InterfaceMappingDecorator extends PartialNameDecorator {
	private static Class[] mDetailPanels = {InterfaceMappingUIIDent.class};


	@Override
	public Collection<Bussystem> getContainedObjects(){
		getNamedObject();
		return null;
	}

	@Override
	public Class[] getDetailPanels(){
		return mDetailPanels;
	}

	/**
	 * Reporting false marks the node as a leaf. getContainedObjects yields null rather than an
	 * empty collection, so callers must check isContainer before iterating it.
	 */
	@Override
	public boolean isContainer(){
		return false;
	}

	@Override
	public Icon getIcon(){
		return ElementResources.getIcon(InterfaceMapping.class);
	}

}
