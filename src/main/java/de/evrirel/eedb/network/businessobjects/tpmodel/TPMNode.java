/*
 * Represents a node of the TP model: one backend node instance placed on a bus within a model. Its
 * address, ECU, parameters and channel type are read through the model's configuration. Besides
 * its own ECU it collects further referencing ECUs, kept without duplicates and offered either as
 * the live set or as a sorted copy.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class TPMNode extends TPElem {

	public static TPMNode newInst(TPModel parent, Bus bus, ECU ecu, TPConnection beCon) {
		throw new UnsupportedOperationException("Please use a concrete TPMNode instead");
	}

	private final TPNodeInstance beNode;
	protected final Bus bus;
	private final TPModel parent;


	/**
	 * A HashSet, so adding the same ECU twice has no effect; the constructor seeds it with the
	 * node's own ECU.
	 */
	private final Collection<ECU> connectionRefs = new HashSet<>();

	protected TPMNode(TPModel parent, Bus bus, TPNodeInstance beNode) {
		this.parent = parent;
		this.bus = bus;
		this.beNode = beNode;
		this.addConnectionRef(beNode.getECU());
	}

	public void addConnectionRef(ECU ecu) {
		this.connectionRefs.add(ecu);
	}

	public long getAddress() {
		return getTPNodeInstance().getPhysicalAddress(parent.getCfg());
	}

	public Bus getBus() {
		return bus;
	}

	public ECU getEcu() {
		return getTPNodeInstance().getECU();
	}

	@Override
	public String getName() {
		// Example: bus B and node name N give B_N_ followed by the physical address as hex text.
		return bus.getName() + "_" + getNodeName() + "_" + StringUtilities.toHexString(getAddress());
	}

	protected abstract String getNodeName();

	public TPModel getParent() {
		return parent;
	}

	public TPNodeParameter getTParam() {
		return getTPNodeInstance().getParameter(parent.getCfg());
	}

	public abstract TPConnection getTPConnection();

	public TPNodeInstance getTPNodeInstance() {
		return beNode;
	}

	/**
	 * Parent, bus and node instance are compared by identity rather than equals, and the address
	 * values must also match.
	 */
	public boolean sameAs(TPMNode e) {
		if (this.parent != e.getParent())
			return false;
		if (this.bus != e.getBus())
			return false;
		if (this.getTPNodeInstance() != e.getTPNodeInstance())
			return false;
		if (this.getAddress() != e.getAddress())
			return false;
		return true;
	}

	public TPChannelType getTPChannelType() {
		return beNode.getTPChannelType();
	}

	public boolean isFunctional() {
		return getTPConnection().isFunctional();
	}

	public Collection<ECU> getConnectionRefs() {
		// Returns the live set, so changes made through it alter this node's references.
		return connectionRefs;
	}

	public final List<ECU> getSortedConnectionRefs() {
		// Copies before sorting by the ECUs' natural order, leaving the internal set unchanged.
		List<ECU> sortedRefs = new ArrayList<>(connectionRefs);
		Collections.sort(sortedRefs);
		return sortedRefs;
	}
}
