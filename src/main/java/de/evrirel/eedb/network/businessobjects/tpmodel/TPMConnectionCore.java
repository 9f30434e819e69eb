/*
 * Base for a per-connection calculation inside a channel core: it ties one backend TP connection
 * to the owning channel core and selects the channel instances on the source or target side that
 * carry that connection. Subclasses turn this into model connections through the unicast,
 * functional and multicast creation hooks, fill them with populate, and add them to a model in
 * expand.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

public abstract class TPMConnectionCore extends TPElem {
	protected final TPMChannelCore parent;
	protected final TPConnection tpCon;

	protected TPMConnectionCore(TPMChannelCore parent, TPConnection tpCon) {
		this.parent = parent;
		this.tpCon = tpCon;
	}

	@Override
	public String getName() {
		// Joins the parent core's bus name, the connection name and the channel type name with
		// underscores.
		return parent.getBus().getName() + "_" + tpCon.getName() + "_" + getTPChannelType().getName();
	}

	public abstract void contribute(TPMChannel channel, TPChannelInstance srcInst, TPChannelInstance trgInst,
			TPMConnection con);

	protected abstract TPMConnection newFCon(TPMNode srcNode, TPMChannel channel, TPMNode trgNode, Integer funcAddr);

	protected abstract TPMConnection newUCon(TPMNode srcNode, TPMChannel channel, TPMNode trgNode);

	protected abstract TPMConnection newMCon(TPMNode srcNode, TPMChannel channel, Integer funcAddr);

	protected abstract void populate(TPMConnection result);

	public TPChannelType getTPChannelType() {
		return tpCon.getTPChannelType();
	}

	public abstract <T extends TPModel> void expand(T model);

	/**
	 * Keeps only source-side channel instances with at least one node instance bound to this
	 * connection for the given TP type; the TreeSet returns them in natural order and drops
	 * instances that compare equal.
	 */
	protected Collection<TPChannelInstance> getTPChannelInstSrc(ECU.TPType type) {
		Collection<TPChannelInstance> unsorted = new ArrayList<TPChannelInstance>();
		for (TPChannelInstance tpChannelInstance : parent.getTPChannelInstances(TPChannelInstance.Side.SRC)) {
			if (hasValidTPNodeInstance(tpChannelInstance, type))
				unsorted.add(tpChannelInstance);
		}
		return new TreeSet<TPChannelInstance>(unsorted);
	}

	/**
	 * Same filter as the source variant, applied to the target-side instances.
	 */
	protected Collection<TPChannelInstance> getTPChannelInstTrg(ECU.TPType type) {
		Collection<TPChannelInstance> unsorted = new ArrayList<TPChannelInstance>();
		for (TPChannelInstance tpChannelInstance : parent.getTPChannelInstances(TPChannelInstance.Side.TRG)) {
			if (hasValidTPNodeInstance(tpChannelInstance, type))
				unsorted.add(tpChannelInstance);
		}
		return new TreeSet<TPChannelInstance>(unsorted);
	}

	private boolean hasValidTPNodeInstance(TPChannelInstance tpChannelInstance, ECU.TPType type) {
		// Node instances and their connection are both resolved against the parent core's
		// configuration; the first match ends the search.
		for (TPNodeInstance nodeInstance : tpChannelInstance.getTPNodeInstances(parent.getCfg())) {
			if (tpCon.isSame(nodeInstance.getTPConnection(parent.getCfg(), type)))
				return true;
		}
		return false;
	}

	public abstract Collection<ECU> getMulticastSenders();

	public abstract Collection<ECU> getMulticastReceivers();

}
