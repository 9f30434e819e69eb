/*
 * Represents an ECU's DoIP endpoint on an Ethernet bus in the transport model, wrapping that ECU's
 * Ethernet TP node instance for a given TP connection. Nodes are created only through newInst,
 * which yields null when the instance or its physical address is missing, and TPDoIPModel reuses
 * an equal existing node instead of keeping duplicates.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.doip;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;

public class TPDoIPMNode extends TPMNode {
	public static TPDoIPMNode newInst(TPModel parent, Bus bus, ECU ecu, TPConnection beCon) {
		TPNodeInstance found = ecu.findTPNodeInstance(beCon, parent.getCfg(), ECU.TPType.ETHERNET);
		if (found == null) {
			return null;
		} else {
			// Example: an ECU whose node instance exists but has a null physical address gets no
			// node, so contribute and contributeFunctional skip that pair.
			if ((found.getPhysicalAddress(parent.getCfg()) == null)) {
				return null;
			} else {
				// The casts assume parent is a TPDoIPModel and bus an EthernetBus; other types
				// fail with a ClassCastException.
				return new TPDoIPMNode((TPDoIPModel) parent, (EthernetBus) bus, found);
			}
			
		}
	}
	
	protected TPDoIPMNode(TPDoIPModel parent, EthernetBus bus, TPNodeInstance beNode) {
		super(parent, bus, beNode);
	}
	
	@Override
	public EthernetBus getBus() {
		return (EthernetBus) bus;
	}
	
	@Override
	public TPDoIPModel getParent() {
		return (TPDoIPModel) super.getParent();
	}
	
	/**
	 * For Ethernet wrapper class the TPNodeInstance refered is a ECU's physical TPConnection
	 * for functional wrapper class the ECU's Functional TPConnection is used 
	 */
	@Override
	protected String getNodeName() {
			return isFunctional() ? getTPNodeInstance().getTpDoIpConnection(getParent().getCfg()).getName() :
			getTPNodeInstance().getName(); 
	}
	
	@Override
	public TPConnection getTPConnection() {
		// Read from the wrapped node instance at each call, not from the connection that was
		// passed to newInst.
		return getTPNodeInstance().getTpDoIpConnection(getParent().getCfg());
	}
}
