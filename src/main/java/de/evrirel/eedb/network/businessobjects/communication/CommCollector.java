/*
 * Receives the nodes and node-to-node transformations found while tracing communication. It also
 * answers which module instances and buses go with a port in a configuration, with buses looked up
 * per module instance or per ECU.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public interface CommCollector {
    CommNode addNode(CommNode node);

    void addTransformation(CommNode n1, CommNode n2);

    Collection<ModuleInstance> getModuleInstances(Configuration cfg, Port port);

    Collection<Bus> getBusses(Configuration cfg, Port port, ModuleInstance mi);

    Collection<Bus> getBusses(Configuration cfg, Port port, ECU ecu);

}
