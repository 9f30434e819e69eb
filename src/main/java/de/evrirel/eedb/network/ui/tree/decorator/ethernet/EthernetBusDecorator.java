/*
 * Decorates an EthernetBus node with detail panel classes that include a triggerings panel, the
 * EthernetBus icon, container status and its children. getContainedObjects reads the bus from the
 * partial object and gathers its port parameters, messages and frames into one new list. It then
 * sorts that list by the elements' natural ordering, so the display order comes from compareTo
 * rather than from the kind of element.
 */
package de.evrirel.eedb.network.ui.tree.decorator.ethernet;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetBusUIDetails;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetBusUITriggerings;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class EthernetBusDecorator extends PartialElementDecorator {

	/**
	 * This static array is shared by all bus nodes and returned directly by getDetailPanels.
	 */
	private static Class<?>[] detailPanels = new Class[] {
			ElementVersionUIIdent.class, EthernetBusUIDetails.class,
			EthernetBusUITriggerings.class,
			ElementUIReferences.class,
			ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class};

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(EthernetBus.class);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * Port parameters, messages and frames of the bus, sorted.
	 */
	@Override
	public Collection<? extends Element> getContainedObjects() {
		// Throws ClassCastException if the partial object is not an EthernetBus.
		EthernetBus bus = (EthernetBus) getPartialObject();
		// A fresh list is built on each call, so sorting never reorders the bus's own collections.
		// Each getter must return a non-null collection, or addAll throws.
		List<Element> res = new ArrayList<Element>();
		res.addAll(bus.getPortParams());
		res.addAll(bus.getMessages());
		res.addAll(bus.getFrames());
		// Collections.sort is stable: elements that compare equal keep their insertion order. A
		// port parameter therefore stays before an equal message, and a message before an equal
		// frame.
		Collections.sort(res);
		return res;
	}

}
