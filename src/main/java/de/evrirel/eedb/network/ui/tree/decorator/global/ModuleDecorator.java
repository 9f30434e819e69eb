/*
 * Base for decorators of Module nodes. Children are the inherited contained objects plus the
 * module's buses, combined and sorted by class and name. getBusses finds the buses from the node's
 * position in the tree. Under an ECU node it takes the buses of that ECU's instance of this
 * module, otherwise the module's own connected buses, and an empty set when neither applies.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.tree.ElementTreeNode;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

abstract public class ModuleDecorator extends PartialElementDecorator {

	
	public Collection<Bus> getBusses()
	{
		ElementTreeNode node = (ElementTreeNode)getContext();
		if (node != null && node.getParent() instanceof ElementTreeNode)
		{
			// Only a parent whose partial object is an ECU is used. If that ECU has no instance of
			// this module, the code falls through to the module-level buses.
			Object ecuCand = ((ElementTreeNode)node.getParent()).getDecorator().getPartialObject();
			if (ecuCand instanceof ECU)
			{
				ECU ecu = (ECU)ecuCand;
				ModuleInstance i = ecu.findModuleInstance((Module) getPartialObject());
				if (i != null) return	i.getBusses();
				
			}
		}
		if (node != null && node.getPartialObject() instanceof Module)
		{
			Module mod = (Module)node.getPartialObject();
			return mod.getConnectedBusses();
		}
		// Also reached when the context node is null, so callers always get a collection.
		return Collections.emptySet();
	}

	@Override
	public Collection<?> getContainedObjects()
	{
		Collection<Element> containedObjects = new ArrayList<Element>();
		// The raw cast lets the wildcard collection from the parent decorator join the Element
		// list; its entries are not checked here.
		containedObjects.addAll((Collection)super.getContainedObjects());
		containedObjects.addAll(getBusses());
		return Configuration.orderByClassAndName(containedObjects);
	}
}
