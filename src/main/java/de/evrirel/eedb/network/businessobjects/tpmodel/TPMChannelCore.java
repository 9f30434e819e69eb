/*
 * Base for a TP channel on one bus with one channel type and configuration; subclasses supply how
 * a connection is calculated and how an ECU's channel instance for a side is found.
 * getTPChannelInstances asks that hook for every ECU on the bus and keeps the non-null results.
 * The name joins the channel type name and the bus name.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

public abstract class TPMChannelCore extends TPElem {
	protected final Bus bus;
    private final Configuration cfg;
    private final TPChannelType tpChannelType;

    /**
     * Returns the first element in iteration order, or null for an empty collection.
     */
    protected static TPChannelInstance first(Collection<TPChannelInstance> result) {
    	if (result.isEmpty())
    		return null;
    	
    	return result.iterator().next();
    }
    
    public TPMChannelCore(Configuration pCfg, Bus bus, TPChannelType type) {
    	cfg = pCfg;
    	this.bus = bus;
        tpChannelType = type;
    }

    public Bus getBus() {
        return bus;
    }
    
    public Configuration getCfg() {
		return cfg;
	}

	public abstract TPMConnectionCore calculate(Factory factory, TPConnection tpConnectionModel);

	@Override
	public String getName() {
		return getTPChannelType().getName() + "_" + bus.getName();
	}
	
	/**
	 * ECUs without an instance on that side are skipped; result order follows getEcus.
	 */
	public Collection<TPChannelInstance> getTPChannelInstances(Side side) {
		Collection<TPChannelInstance> result = new ArrayList<>();
		
		for (ECU ecu : getEcus()) {
			TPChannelInstance tpInst = getChannelSideInst(ecu, side);
			if (tpInst != null) {
				result.add(tpInst);
			}
		}
		return result;
	}
	
	protected abstract TPChannelInstance getChannelSideInst(ECU ecu, Side side);
	
	/**
	 * Copies the bus's ECUs into a TreeSet, so they come sorted by natural order and ECUs that
	 * compare equal collapse into one.
	 */
	public Collection<? extends ECU> getEcus() {
	    return new TreeSet<>(bus.getECUs(getCfg()));
	}

    public TPChannelType getTPChannelType() {
        return tpChannelType;
    }
}
