/*
 * Tells the element tree how to show a CAN bus: its icon, an ordered list of detail panel classes,
 * and its child elements. The bus is always a container, and its children are built fresh from the
 * decorated CANBus on each request. They are four lists merged into one sorted list.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIDBC;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIDetails;
import de.evrirel.eedb.network.ui.can.panels.CANBusUIIDMapping;
import de.evrirel.eedb.network.ui.can.panels.CANBusUITriggerings;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.global.panels.BusUIConsistencyTestCAN;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class CANBusDecorator extends PartialElementDecorator {
    
    /**
     * Every CAN bus node shares this one static array, and getDetailPanels returns it without
     * copying. Changing an entry changes the panels for every bus node.
     */
    private static Class[] detailPanels = new Class[] {
        ElementVersionUIIdent.class,
        CANBusUIDetails.class,
        CANBusUIDBC.class,
        CANBusUITriggerings.class,
        BusUIConsistencyTestCAN.class,
        CANBusUIIDMapping.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };
    
    /** Returns the class of the detail JPanels.
     */
    public Class[] getDetailPanels() {
        return detailPanels;
    }
    
    /** @see super
     */
    public Icon getIcon() {
        return ElementResources.getIcon(CANBus.class);
    }
    
    /** @see super
     */
    public boolean isContainer() { return true; }
    
    /** @see super
     */
    public Collection<? extends Element> getContainedObjects() {
        // The cast assumes the decorated partial object is a CANBus; any other type throws
        // ClassCastException here.
        CANBus bus = (CANBus)getPartialObject();
        
        // A new list is built on each call, so changes a caller makes to the result do not reach
        // the bus's own collections.
        List<Element> res = new ArrayList<Element>();
        res.addAll(bus.getNMParameters());
	res.addAll(bus.getCANBusParameters());
        res.addAll(bus.getMessages());
        res.addAll(bus.getFrames());
        
        // Sorting uses the natural ordering of Element, so the NM parameters, bus parameters,
        // messages and frames end up interleaved by that ordering rather than kept in groups in
        // the order they were added.
        Collections.sort(res);

        return res;
    }
}
