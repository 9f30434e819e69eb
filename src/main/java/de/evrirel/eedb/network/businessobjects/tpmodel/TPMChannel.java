/*
 * Represents a TP channel from a source to a target channel instance over one channel core,
 * holding the connections that belong to it. Its name joins the channel type, source ECU name,
 * core name and target ECU name, and serves as id and string form. Connections are kept only when
 * non-empty, and lookups by address, multicast address or functional connection scan them in
 * insertion order. Node creation is handed to the owning TPModel with the core's bus and the
 * requested side.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TPMChannel extends TPElem {
	protected final TPModel config;
	protected final Collection<TPMConnection> children = new ArrayList<TPMConnection>();
	protected final TPChannelInstance srcInst;
	protected final TPChannelInstance trgInst;
	protected final TPMChannelCore tpCore;
	public final TPConnection tpCon;

	public TPMChannel(TPModel parent, TPChannelInstance srcInst, TPMChannelCore channelCtx, TPChannelInstance trgInst, TPConnection tpCon) {
		this.config = parent;
		this.srcInst = srcInst;
		this.tpCore = channelCtx;
		this.trgInst = trgInst;
        this.tpCon = tpCon;
	}

	/**
	 * Empty connections are dropped at the time they are added.
	 */
	public void addModul(TPMConnection tpMod) {
		if(!tpMod.isEmpty()){
			children.add(tpMod);
		}
	}
	
	public Bus getBus() {
		return tpCore.getBus();
	}
	
	public Configuration getCfg() {
		return tpCore.getCfg();
	}

	public Collection<? extends TPMConnection> getConnections() {
		return children;
	}
	
	public String getId() {
		return getName();
	}

	public String getSimpleName() {
		return tpCore.getName();
	}

	
	@Override
	public String getName() {
		// With type string X, source ECU A, core name C and target ECU B the name is X_A_C_B.
		return getType().toString() + 
				"_" + getSrcEcu().getName() +
				"_" + tpCore.getName() +
				"_" + getTrgEcu().getName();
	}

	public ECU getSrcEcu() {
		return srcInst.getOwner();
	}

	public ECU getTrgEcu() {
		return trgInst.getOwner();
	}
	
	public TPChannelInstance getTrgTpChannelInst() {
		return trgInst;
	}

	public TPChannelType getType() {
		return srcInst.getTPChannelType();
	}

	/**
	 * True when there are no children or none of them reports content.
	 */
	public boolean isEmpty() {
		for (TPMConnection mod : getConnections()) {
			if (!mod.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public TPMNode provSrcNode(TPConnection tpConn) {
		return provNode(tpConn, getSrcEcu(), Side.SRC);
	}

	public TPMNode provTrgNode(TPConnection tpConn) {
		return provNode(tpConn, getTrgEcu(), Side.TRG);
	}
		
	protected TPMNode provNode(TPConnection tpConn, ECU ecu, Side s) {
		return config.provNode(ecu, tpConn, tpCore.getBus(), s);
	}

    public TPChannelType getTPChannelType() {
		// Checked only when assertions are enabled; the source type is returned either way.
		assert srcInst.getTPChannelType().isSame(trgInst.getTPChannelType());
        return srcInst.getTPChannelType();
    }

	/**
	 * Parameters come from the target instance, resolved against the core's configuration.
	 */
	public TPChannelParameter getTParam() {
		return trgInst.getParameter(getCfg());
	}

	/**
	 * Returns the first child matching both source and target address, or null.
	 */
	public TPMConnection findConnection(long sa, long ta) {
		for (TPMConnection con : children) {
			if (con.hasAddress(sa, ta)) {
				return con;
			}
		}
		return null;
	}

	/**
	 * Compares by identity: model, source instance and core must be the same objects. For a
	 * functional connection whose core channel type matches the other core's, the target instance
	 * is not compared; otherwise it must be the same object too.
	 */
	public boolean sameAs(TPMChannel e) {
		if (config != e.config)
			return false;
		if (srcInst != e.srcInst)
			return false;
		if (tpCore != e.tpCore)
			return false;
		if (tpCon.isFunctional() && tpCore.getTPChannelType().isSame(e.tpCore.getTPChannelType()))
			return true;
		if (trgInst != e.trgInst)
			return false;
		return true;
	}

	/**
	 * Matches a multicast child whose address equals the connection's functional address in this
	 * configuration and that belongs to that same connection object.
	 */
	public TPMConnection findMulticastConnection(TPConnection tpConn) {
		for (TPMConnection con : children) {
			if (con.isMulticast() && ObjectUtilities.areObjectsEqual(con.getMulticastAddress(),
				tpConn.getFunctionalAddress(getCfg())) && con.getConnection() == tpConn) {
				return con;
			}
		}
		return null;
	}

	public TPMConnection findFunctionalConnetion(TPConnection tpConn) {
		for (TPMConnection con : children) {
			if (con.isFunctional() && con.getConnection() == tpConn) {
				return con;
			}
		}
		return null;
	}
	
	/**
	 * Source first, then target, skipping nulls; if both are the same ECU it appears twice.
	 */
	public List<ECU> getECUs() {
	    List<ECU> ecus = new ArrayList<>();
        CollectionsOps.addIfNotNull(ecus, getSrcEcu());
        CollectionsOps.addIfNotNull(ecus, getTrgEcu());
	    return ecus;
	}    
	
}
