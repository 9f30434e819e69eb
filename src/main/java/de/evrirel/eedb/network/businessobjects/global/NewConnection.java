/*
 * A persisted connection that links a port and a bus to a set of ECU ports, with source and
 * default-router IP addresses and a DoIP edge-node flag, owned by a module instance's
 * configuration assignment. The bus and port setters keep both ends in step: they detach this
 * connection from the old target, store the new value, then register with the new one. ECU ports
 * follow the same rule through addEcuPort and removeECUPort. The holders and the set are assigned
 * in initializeAssociations, so that must have run before any getter or setter here.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritableBoolean;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "NCONN")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class NewConnection extends VersionPart implements Nameable, Comparable<NewConnection> {
	/**
	 * Owner, port and bus are held in EclipseLink value holders, so each getter casts whatever the
	 * holder returns.
	 */
	@ManyToOne(targetEntity = ConfigurationAssignment4ModuleInstance.class)
	@JoinColumn(name = "CONFIGASS_ID")
	private ValueHolderInterface owner;
	@ManyToOne(targetEntity = Port.class)
	@JoinColumn(name = "PORT_ID")
	private ValueHolderInterface port;
	@ManyToOne(targetEntity = Bus.class)
	@JoinColumn(name = "C_BUS_ID")
	private ValueHolderInterface bus;

	@Column(name = "SOURCE_IP_ADDRESS")
	private String sourceIPAddress;

	@Column(name = "DEFAULT_ROUTER_IP_ADDRESS")
	private String defaultRouterIPAddress;

	/**
	 * The port side of this many-to-many link is mirrored through primAddECUPortConnection and
	 * primRemoveECUPortConnection.
	 */
	@ManyToMany(targetEntity = Port.class)
	@JoinTable(name = "NCONN_PORT", joinColumns = @JoinColumn(name = "NCONN_ID"), inverseJoinColumns = @JoinColumn(name = "PORT_ID"))
	private Set<Port> ecuPorts;

    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "DOIP_EDGENODE"))
	private InheritableBoolean doIPEdgeNode = new InheritableBoolean();



	public NewConnection() {
	}

	public NewConnection(final Bus pBus) {
		this(pBus, null);
	}

	/**
	 * Each ECU port goes through addEcuPort, so a port listed twice is added and registered once,
	 * and a null collection adds none.
	 */
	public NewConnection(final Bus pBus, final Collection<Port> pECUPorts) {
		this();
		setBus(pBus);
		if (pECUPorts != null) {
			for (final Port ecuPort : pECUPorts)
				addEcuPort(ecuPort);
		}
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		owner = new ValueHolder();
		bus = new ValueHolder();
		port = new ValueHolder();
		ecuPorts = new HashSet<>();
	}

	/**
	 * Bus, port and ECU ports go through the setters, so the copy registers itself with each of
	 * them. The copy is handed the same InheritableBoolean instance, so the two objects share it.
	 */
	@Override
	public NewConnection copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		NewConnection copy = (NewConnection)super.copy(reg, copyMap);
		if (getBus() != null)
			copy.setBus(getBus());
		if (getPort() != null) {
			copy.setPort(getPort());
		}
		for (final Port ecuPort : getEcuPorts())
			copy.addEcuPort(ecuPort);
		
		copy.setSourceIPAddress(getSourceIPAddress());
		copy.setDoIPEdgeNode(getDoIPEdgeNode());
		
		return copy;
	}

	/**
	 * Detaches this connection from its bus, its port and every ECU port, so none of them still
	 * lists it afterwards.
	 */
	public void release() {
		setBus(null);
		setPort(null);
		
		// The loop runs over a snapshot because removeECUPort removes from ecuPorts, and removing
		// from the live set while iterating it would throw ConcurrentModificationException.
		for (Port p : new HashSet<>(getEcuPorts())) {
			removeECUPort(p);
		}
	}

	@Override
	public ConfigurationAssignment4ModuleInstance getOwner() {
		return (ConfigurationAssignment4ModuleInstance) owner
				.getValue();
	}

	/**
	 * Sets only this side of the owner link and tells the owner nothing.
	 */
	public void primSetOwner(ConfigurationAssignment4ModuleInstance owner) {
		this.owner.setValue(owner);
	}

	public Port getPort() {
		return (Port) port.getValue();
	}

	/**
	 * The order matters: the old port must be read and detached before the holder is overwritten,
	 * or it would keep a stale back-reference. Passing null just detaches.
	 */
	public void setPort(Port port) {
		if (getPort() != null)
			getPort().primRemoveNewConnection(this);

		this.port.setValue(port);

		if (getPort() != null)
			getPort().primAddNewConnection(this);
	}

	/**
	 * Follows the owner chain from the configuration assignment up to the module instance; it
	 * throws NullPointerException if no owner is set.
	 */
	public ModuleInstance getModuleInstance() {
		return getOwner().getOwner();
	}
	
	public Module getModule() {
	    return getModuleInstance().getModule();
	}

	public ECU getECU() {
		return getModuleInstance().getOwner();
	}

	public Bus getBus() {
		return (Bus) bus.getValue();
	}

	public void setBus(Bus bus) {
		if (getBus() != null)
			getBus().primRemoveNewConnection(this);

		this.bus.setValue(bus);

		if (getBus() != null)
			getBus().primAddNewConnection(this);
	}

	/**
	 * The contains check stops the port from getting a second primAddECUPortConnection call for a
	 * port that is already linked.
	 */
	public void addEcuPort(Port p) {
		if (!getEcuPorts().contains(p)) {
			getEcuPorts().add(p);
			p.primAddECUPortConnection(this);
		}
	}

	@Override
	public String toString() {
		return String.format("%s -> %s", getPort(), getBus());
	}

	public final String getSourceIPAddress() {
		return sourceIPAddress;
	}

	public final void setSourceIPAddress(String sourceIPAddress) {
		this.sourceIPAddress = sourceIPAddress;
	}

	public final String getDefaultRouterIPAddress() {
		return defaultRouterIPAddress;
	}

	public final void setDefaultRouterIPAddress(String defaultRouterIPAddress) {
		this.defaultRouterIPAddress = defaultRouterIPAddress;
	}

    /**
     * The port is told to drop this connection even when it was not in the set.
     */
    public void removeECUPort(Port port) {
        ecuPorts.remove(port);
        port.primRemoveECUPortConnection(this);        
    }

    public final Set<Port> getEcuPorts() {
        return ecuPorts;
    }

    /**
     * When both have a bus, the buses decide the order. Otherwise the "port -> bus" text is
     * compared; a missing bus is printed as "null", e.g. "P1 -> null" against "P2 -> B1".
     */
    @Override
    public int compareTo(NewConnection o) {
        if (getBus() != null && o.getBus() != null)
            return getBus().compareTo((IVersion) o.getBus());
        else
            return toString().compareTo(o.toString());
    }

    /**
     * With a bus and ECU ports, each port is written as bus name, dot, port name, e.g. "CAN1.A",
     * and the parts are joined with ", " in set iteration order. Without ports the name is the bus
     * name alone, and without a bus it is a fixed fallback text.
     */
    @Override
    public String getName() {
        if (!getEcuPorts().isEmpty() && getBus() != null) {
            return CollectionsOps.insertSeparator(getEcuPorts(), ", ", new CollectionsOps.ObjectWriter<Port>() {
                @Override
                public String write(Port p) {
                    return getBus().getName() + "." + p.getName();
                }
            });
        } else {
            return getBus() != null ? getBus().getName() : "kein Bus";
        }
    }

    /**
     * The name is always derived, so renaming is rejected.
     */
    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    public InheritableBoolean getDoIPEdgeNode() {
        return doIPEdgeNode;
    }

    public void setDoIPEdgeNode(InheritableBoolean doIPEdgeNode) {
        this.doIPEdgeNode = doIPEdgeNode;
    }
    
    public Boolean isDoIPEdgeNode() {
        return doIPEdgeNode.getValue();
    }
}
