/*
 * Memoizes costly configuration lookups: the buses of a module instance, with or without a port,
 * and the module instances attached to a port. Each getter fills its map on a miss and returns the
 * stored collection after that. The ECU query combines the port cache and the bus cache. No cache
 * key includes the configuration argument, so an entry computed for one configuration is returned
 * for any later one until cleanup empties all three maps.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * @brief 
 * This helper class collects data about a configuration and caches queries which create cost.
 */
public class AbstractCommCollector {
    final Configuration myCfg;

    /**
     * Two-level cache: port, then module instance, mapped to that instance's buses on that port.
     */
    HashMap<Port, HashMap<ModuleInstance, Collection<Bus>>> busMap = new HashMap<Port, HashMap<ModuleInstance, Collection<Bus>>>();
    HashMap<ModuleInstance, Collection<Bus>> miBusMap = new HashMap<ModuleInstance, Collection<Bus>>();
    HashMap<Port, Collection<ModuleInstance>> portMap = new HashMap<Port, Collection<ModuleInstance>>();

    public AbstractCommCollector(Configuration c) {
        this.myCfg = c;
    }

    public Collection<Bus> getBusses(Configuration cfg, Port p, ModuleInstance i) {
        if (busMap.get(p) == null) {
            busMap.put(p, new HashMap<ModuleInstance, Collection<Bus>>());
        }
        // A null result from the module instance is stored but reads as a miss, so it is computed
        // again on every call.
        Collection<Bus> busses = busMap.get(p).get(i);
        if (busses == null) {
            busses = i.getBusses(cfg, p);
            busMap.get(p).put(i, busses);
        }
        return busses;
    }

    public Collection<Bus> getBusses(Configuration cfg, ModuleInstance i) {
        if (miBusMap.get(i) == null) {
            miBusMap.put(i, i.getBusses(cfg));
        }
        return miBusMap.get(i);
    }

    public Collection<ModuleInstance> getModuleInstances(Configuration cfg, Port p) {
        if (portMap.get(p) == null) {
            portMap.put(p, p.getModuleInstances(cfg));
        }
        return portMap.get(p);
    }

    public Set<Bus> getBusses(Configuration cfg, Port p, ECU ecu) {
        Set<Bus> res = new HashSet<Bus>();
        for (ModuleInstance i : getModuleInstances(cfg, p)) {
            // The owner is compared by identity, so an instance matches only if its owner is the
            // very ECU object passed in.
            if (i.getOwner() == ecu) {
                // Buses from several matching instances are merged into one set, which drops
                // duplicates.
                res.addAll(getBusses(cfg, p, i));
            }
        }
        return res;
    }

    public Configuration getConfiguration() {
        return myCfg;
    }

    protected void cleanup() {
        busMap.clear();
        portMap.clear();
        miBusMap.clear();
    }
}
