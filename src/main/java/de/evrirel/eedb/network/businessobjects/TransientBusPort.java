/*
 * Non-persisted pairing of a Bus with an optional ECU Port, built from a module's port
 * connections. create(Module, ECU) groups connections by bus, dropping duplicate ports, and emits
 * one pair per bus and port. create(ECU) concatenates those lists per module. Both factories sort
 * by name. Configuration queries delegate to the bus. The IP and DoIP accessors delegate to the
 * port with the bus as key, doing nothing or returning null when no port is set.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Simplification de la relation ECU-> Module-> [NewConnection->Bus] * Bus
 *
 */
public class TransientBusPort implements IConfigurable, INameable,
		Comparable<Object> {

	public Bus bus;
	public Port ecuPort;

	public TransientBusPort(Bus bus) {
		this(bus, null);
	}

	public TransientBusPort(Bus bus, Port ecuPort) {
		this.bus = bus;
		this.ecuPort = ecuPort;
	}

	/**
	 * Re-sorts because each module's list is sorted on its own; equal pairs from different modules
	 * are kept.
	 */
	public static List<TransientBusPort> create(ECU ecu) {
		List<TransientBusPort> result = new ArrayList<TransientBusPort>();
		for (Module module : ecu.getModules()) {
			result.addAll(create(module, ecu));
		}

		Collections.sort(result);

		return result;
	}

	public static List<TransientBusPort> create(Module module, ECU ecu) {
		List<TransientBusPort> result = new ArrayList<TransientBusPort>();

		// Grouping by bus in a HashSet keeps a port once per bus even if several connections
		// repeat it.
		HashMap<Bus, Collection<Port>> map = new HashMap<Bus, Collection<Port>>();

		Collection<NewConnection> coll = module.getPortConnections(ecu);

		for (NewConnection c : coll) {
			if (map.get(c.getBus()) == null) {
				map.put(c.getBus(), new HashSet<Port>());
			}
			map.get(c.getBus()).add(c.getPort());
		}

		// HashMap iteration order is unspecified, so the result is sorted afterwards.
		for (Bus bus : map.keySet()) {
			for (Port port : map.get(bus)) {
				result.add(new TransientBusPort(bus, port));
			}
		}

		Collections.sort(result);

		return result;
	}

	@Override
	public void getOriginal(IBNObject.OriginalValueHolder holder) {
		// The transient object reports itself as its own original.
		holder.obj = this;
	}

	@Override
	public boolean isActive(Configuration cfg) {
		return bus.isActive(cfg);
	}

	@Override
	public String getName() {
		// With bus name B, port name P and bus number 5 this yields "B.P (5)"; without a port it
		// is just B.
		if (ecuPort != null) {
			return String.format("%s.%s (%s)", bus.getName(), ecuPort.getName(),
					bus.getNumber());
		} else {
			return bus.getName();
		}
	}

	@Override
	public Collection<? extends ConfigurationAssignment> getConfigurationAssignments() {
		// Returns null rather than an empty collection, so callers must check.
		return null;
	}

	@Override
	public boolean isInConfiguration(Configuration cfg) {
		return bus.isInConfiguration(cfg);
	}

	@Override
	public Collection<? extends Configuration> getConfigurations() {
		// Also null, not empty.
		return null;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int compareTo(Object o) {
		// Compares names with the other object's toString, which for another TransientBusPort is
		// its name; a null argument throws.
		return getName().compareTo(o.toString());
	}

	/**
	 * Définit l'adresse IP source du port associé au bus en cours
	 * @param ipAddress Nouvelle adresse IP source
	 */
	public void setSourceIPAddress(String ipAddress) {
		// No-op when the pair has no port.
		if (this.ecuPort != null) {
			this.ecuPort.setSourceIPAddress(this.bus, ipAddress);
		}
	}


	/**
	 * @return L'adresse IP source du port associé au bus en cours
	 */
	public String getSourceIPAddress() {

		return this.ecuPort != null ? this.ecuPort.getSourceIPAddress(this.bus) : null;

	}

	/**
	 * Définit l'adresse default router du port associé au bus en cours
	 * @param ipAddress Nouvelle adresse IP default router
	 */
	public void setDefaultRouterIPAddress(String ipAddress) {
		if (this.ecuPort != null) {
			this.ecuPort.setDefaultRouterIPAddress(this.bus, ipAddress);
		}
	}

	/**
	 * @return L'adresse IP Default Router du port associé au bus en cours
	 */
	public String getDefaultRouterIPAddress() {

		return this.ecuPort != null ? this.ecuPort.getDefaultRouterIPAddress(this.bus) : null;

	}

    public InheritedValue<Boolean> getDoIPEdgeNode(Configuration cfg) {

        // Returns null instead of an InheritedValue when there is no port.
        return this.ecuPort != null ? this.ecuPort.getDoIpEdgeNode(bus, cfg) : null;

        }
}
