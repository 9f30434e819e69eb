/*
 * Supplies the tree view with how a FlexRay channel node looks and behaves: the detail panel
 * classes to show, the icon registered for FlexRayChannel, that the node holds children, and which
 * children. getContainedObjects gathers the channel's messages, frames and CAN busses into one
 * list and sorts it.
 */
package de.evrirel.eedb.network.ui.tree.decorator.flexray;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.flexray.panels.FlexRayChannelUITriggerings;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.global.panels.BusUIConsistencyTestFlexRay;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class FlexRayChannelDecorator extends PartialElementDecorator {


	/**
	 * Shared by every instance and returned as is by getDetailPanels, so callers must not modify
	 * it; the array order is the order in which the panels are handed out.
	 */
	private static Class[] detailPanels =    new Class[] {ElementVersionUIIdent.class, CANBusUIDetails.class, FlexRayChannelUITriggerings.class,
		BusUIConsistencyTestFlexRay.class, ElementUIReferences.class,
		ConsistencyChecksDetailsUI.class,DocumentLinkUI.class,AuthorizationUI.class};
	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}
	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(FlexRayChannel.class);
	}

	@Override
	public boolean isContainer() {
		return true;
	}
	@Override
	public Collection<? extends Element> getContainedObjects() {
		// The cast expects this decorator to be attached only to FlexRayChannel objects; any other
		// partial object throws ClassCastException.
		FlexRayChannel c = (FlexRayChannel) getPartialObject();
		// Building a new list means that adding frames and CAN busses below leaves the collection
		// returned by getMessages unchanged.
		List<Element> res = new ArrayList<Element>(c.getMessages());
		res.addAll(c.getFrames());
		res.addAll(c.getCANBusses());
		// Sorting uses Element's natural order, so messages, frames and busses end up interleaved
		// rather than grouped; an element returned by two getters appears twice.
		Collections.sort(res);
		return res;
	}

}
