/*
 * Describes the tree node for a transformation module, building on ModuleDecorator, and adds its
 * own detail panels, the TransformationModule icon and container status. getContainedObjects takes
 * the children reported by the parent decorator, keeps only MOST functions, message structures,
 * Ethernet frames, busses and TP connections, and returns them in the order produced by
 * Configuration.orderByClassAndName.
 */
package de.evrirel.eedb.network.ui.tree.decorator.gateway;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.gateway.panels.ModuleUIPorts;
import de.evrirel.eedb.network.ui.gateway.panels.TPTransformationUIDetails;
import de.evrirel.eedb.network.ui.gateway.panels.TransformationModule_Auf1_UIDetails;
import de.evrirel.eedb.network.ui.gateway.panels.TransformationModule_AusN_UIDetails;
import de.evrirel.eedb.network.ui.gateway.panels.TransformationModule_Zu1_UIDetails;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.global.ModuleDecorator;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

public class TransformationModuleDecorator extends ModuleDecorator {
	
	/**
	 * Shared by every instance and returned directly by getDetailPanels, so callers must not
	 * modify it; the Zu1, Auf1 and AusN detail panels come before the TP transformation and ports
	 * panels, in this order.
	 */
	private static Class<?>[] detailPanels= new Class[] {ElementVersionUIIdent.class, TransformationModule_Zu1_UIDetails.class, 	TransformationModule_Auf1_UIDetails.class,
		TransformationModule_AusN_UIDetails.class, TPTransformationUIDetails.class,	ModuleUIPorts.class,ElementUIReferences.class,
		ConsistencyChecksDetailsUI.class,DocumentLinkUI.class,AuthorizationUI.class};
	
	@Override
	public Collection<?> getContainedObjects() {
		Collection<Element> objs = new ArrayList<Element>();
		Collection<?> containedObjects = super.getContainedObjects();
		// instanceof also accepts subclasses of the five types, and every other object is dropped;
		// for example, if the parent reports [Bus b, String s, TPConnection t], objs becomes [b,
		// t], and an empty parent result passes an empty collection on.
		for (Object e : containedObjects) {
			if(e instanceof MOSTFunction || e instanceof MessageStructure || e instanceof EthernetFrame || e instanceof Bus || e instanceof TPConnection ) {
				// The cast expects every accepted object to be an Element; if one is not, it
				// throws ClassCastException.
				objs.add((Element) e);
			} 
		}
		return Configuration.orderByClassAndName(objs);
	}
	
	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(TransformationModule.class);
	}

	/**
	 * Always true, so the node shows the filtered children from getContainedObjects.
	 */
	@Override
	public boolean isContainer() {
		return true;
	}

}
