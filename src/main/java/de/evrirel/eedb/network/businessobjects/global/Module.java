/*
 * Persists an abstract module that owns its Ports and is referenced back by the ModuleInstances
 * that place it on ECUs. ECUs, buses and the export-gateway check are derived by walking those
 * instances, passing the configuration along, and in getECUs and getModuleInstances a null
 * configuration means no filtering. Port-based bus queries instead ask each Port for its buses.
 * The instance back-set is changed only through primAddModuleInstance and
 * primRemoveModuleInstance, which touch this side alone, while subclasses supply the communicated
 * infos and the comm-collector contribution.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "MOD")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class Module extends StandardElement implements IVisibilityFlag
{
	public final static String[] DIFF_COMPONENTS = { "ports" };
	
	/**
	 * No cascade here: instances survive the module, and this set is only a back-reference kept by
	 * the prim methods.
	 */
	@OneToMany(targetEntity = ModuleInstance.class, mappedBy = "module")
	private Set<ModuleInstance> backModuleInstances;
	
	/**
	 * Ports cascade with orphan removal, so a port dropped from this set is deleted with the
	 * module.
	 */
	@OneToMany(targetEntity = Port.class, mappedBy = "backModule", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<Port> ports;

	/**
	 * New modules count as manually created and not deleted; both flags are stored through
	 * BooleanConverter.
	 */
	@Column(name = "CREATED_MANUALLY")
	@Convert("BooleanConverter")
	private boolean manuallyCreated = true;
	
	@Column(name = "MARKED_AS_DELETED")
	@Convert("BooleanConverter")
	private boolean markedAsDeleted = false;
	
	public Module()
	{
		
	}
	
	public Module(String name)
	{
		super(name);
	}
	
	@Override
	protected Module copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
	{
		Module copy = (Module)super.copy(reg, copyMap);
		
		// Each port is copied with the shared copyMap and attached through addPort, which points
		// it at the copy and marks the copy dirty.
		for (Port p : getPorts())
		{
			Port pCopy = p.copy(reg, copyMap);
			copy.addPort(pCopy);
		}
		
		return copy;
	}
	
	@Override
	public Collection<? extends Element> getParentVersions()
	{
		// Parent versions span all configurations because getECUs() passes a null configuration.
		return getECUs();
	}
	
	@Override
	public Collection<Element> getBequeathingParentVersions()
	{
		return new HashSet<>();
	}
	
	@Override
	public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration config)
	{
		return getECUs(config);
	}
	
	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		backModuleInstances = new HashSet<ModuleInstance>();
		ports = new HashSet<Port>();
	}
	
	public Collection<ModuleInstance> getModuleInstances()
	{
		return Collections.unmodifiableCollection(backModuleInstances);
	}
		
	public Collection<ModuleInstance> getModuleInstances(Configuration cfg)
	{
		Collection<ModuleInstance> res = new HashSet<ModuleInstance>();
		for (ModuleInstance m : backModuleInstances)
		{
			// A null cfg keeps every instance; the result is a fresh unmodifiable set rather than
			// a view.
			if (cfg == null || m.isActive(cfg))		
				res.add(m);
		}
		return Collections.unmodifiableCollection(res);
	}
	
	public void primAddModuleInstance(ModuleInstance instance)
	{
		backModuleInstances.add(instance);
	}
	
	public void primRemoveModuleInstance(ModuleInstance instance)
	{
		backModuleInstances.remove(instance);
	}
	
	public Collection<Port> getPorts()
	{
		return Collections.unmodifiableCollection(ports);
	}
	
	protected Port privAddPort()
	{
		Port p = new Port();
		addPort(p);
		return p;
	}
	
	public void addPort(Port p)
	{
		// The port's module is set before it joins the set, and the module is marked dirty for
		// saving.
		p.primSetModule(this);
		ports.add(p);
		markAsDirty();
	}
	
	protected final void primRemovePort(Port p)
	{
		// Only this side changes; orphan removal then deletes the port.
		ports.remove(p);
		markAsDirty();
	}
	
	public Set<ECU> getECUs()
	{
		return getECUs(null);
	}
	
	public Set<ECU> getECUs(Configuration cfg)
	{
		return getECUs(cfg, null);
	}
	
	public Set<ECU> getECUs(Configuration cfg, Bus bus)
	{
		Set<ECU> res = new HashSet<ECU>();
		for (ModuleInstance i : getModuleInstances())
		{
			// With cfg null every instance's owner is returned and bus is ignored; with cfg set
			// and bus null only active instances count; with both set an active instance also
			// needs bus among its cfg buses. Owners shared by several instances appear once.
			if (cfg == null || (i.isActive(cfg) && (bus == null || i.getBusses(cfg).contains(bus))))
				res.add(i.getOwner());
		}
		return res;
	}
	
	public Collection<Bus> getConnectedBusses(Configuration cfg, ECU ecu)
	{
		Set<Bus> busses = new HashSet<Bus>();
		for (Port p : ports)
		{
			busses.addAll(p.getBusses(cfg, ecu));
		}

		return busses;
	}
	
	public Collection<Port> getPortsWithBusConnection(Configuration cfg, ECU ecu) 
	{
		Collection<Port> connectedPorts = new HashSet<Port>();
		for (Port p : ports)
		{
			// A port is kept once it has at least one bus for this ECU in cfg.
			if (!p.getBusses(cfg, ecu).isEmpty())
				connectedPorts.add(p);
		}

		return connectedPorts;
	}
	
	/**
	 * Returns the shared immutable empty list, so callers cannot add to it.
	 */
	public Collection<Port> getConnectedPorts(){
		// fallback: no connected ports
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Unlike getECUs, instances are not checked with isActive here; cfg is only handed on to
	 * getBusses.
	 */
	public Collection<Bus> getConnectedBusses(Configuration cfg)
	{
		Set<Bus> busses = new HashSet<Bus>();
		for (ModuleInstance i : getModuleInstances())
			busses.addAll(i.getBusses(cfg));
		return busses;
	}
	
	public Collection<Bus> getConnectedBusses()
	{
		Set<Bus> busses = new HashSet<Bus>();
		for (ModuleInstance i : getModuleInstances())
			busses.addAll(i.getBusses());
		return busses;
	}
	
	public abstract List<AbstractInfo> getCommunicatedInfos(Configuration cfg, Port port, CommNode.Direction dir);
	
	public abstract void addToCommCollector(CommCollector collector, Configuration cfg);
	
	public Collection<NewConnection> getECUPortConnections(ECU ecu)
	{
		return Collections.emptySet();
	}
	
	public Collection<NewConnection> getPortConnections(ECU ecu)
	{
		return Collections.emptySet();
	}
	
	public boolean isEthernet()
	{
		return false;
	}
	
	public boolean hasExportGatewayType(Configuration cfg, GatewayMatrixType type)
	{
		// Returns true at the first active instance with the type; false when none qualifies,
		// including when there are no instances.
		for (ModuleInstance modInst : getModuleInstances())
		{
			if (modInst.isActive(cfg) && modInst.hasExportGatewayType(cfg, type))
				return true;
		}
		
		return false;
	}
	
	public final boolean isManuallyCreated()
	{
		return manuallyCreated;
	}

	public final void setManuallyCreated(boolean manuallyCreated)
	{
		this.manuallyCreated = manuallyCreated;
	}
	
	public boolean isMarkedAsDeleted()
	{
		return markedAsDeleted;
	}
	
	/**
	 * Setting this flag removes nothing from the port or instance sets.
	 */
	public void setMarkedAsDeleted(boolean markedAsDeleted)
	{
		this.markedAsDeleted = markedAsDeleted;
	}
	
}
