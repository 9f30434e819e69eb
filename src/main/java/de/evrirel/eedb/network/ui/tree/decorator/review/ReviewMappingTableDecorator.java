/*
 * Presents a ReviewMappingTable as a node labelled with the table's name, with
 * ReviewMappingTableUI and ConsistencyChecksDetailsUI as its detail panels. It reports itself as
 * not a container but as contained.
 */
package de.evrirel.eedb.network.ui.tree.decorator.review;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.review.panels.ReviewMappingTableUI;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class ReviewMappingTableDecorator extends PartialNameDecorator {
	
	private static Class[] mDetailPanels = {ReviewMappingTableUI.class, ConsistencyChecksDetailsUI.class};

	@Override
	public Collection<Interface> getContainedObjects() {
		// The list is always empty and immutable, which matches isContainer returning false.
		return Collections.EMPTY_LIST;
	}

	@Override
	public Class[] getDetailPanels() {
		return mDetailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(ReviewMappingTable.class);
	}

	@Override
	public String getText() {
		// The label is read from the partial object rather than from getNamedObject, so that
		// object must be a ReviewMappingTable or the cast fails.
		return ((ReviewMappingTable) getPartialObject()).getName();
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	@Override
	public boolean isContained() {
		return true;
	}

}
