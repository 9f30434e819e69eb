/*
 * Port is a JPA entity, mapped with EclipseLink, for one port of a Module. It keeps inverse-side
 * sets of the connections, transfers, transformations and ports that point at it. On a new port
 * those sets and the lazy value holders for module and switch port exist only after
 * initializeAssociations has run. The prim add and remove methods change only this side of a
 * relation; the public setters keep both sides in step. Configuration-dependent parameters live in
 * owned ConfigurationAssignment4Port rows. Derived values such as module instances, busses, ECUs
 * and triggerings are computed from the port's NewConnections, filtered by a Configuration.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings("boxing")
@Entity
@Table(name="PORT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Port extends ConfigurableVersionPart implements Nameable
{
    /**
     * The getter refs read the resolved parameter value. The PRIM refs carry the
     * InheritableToOneRelation holder, and getSwitchPortParameter and getECUPortParameter resolve
     * through those.
     */
    public static final ConfigurableGetterAttributeRef<SwitchPortParameter> SWITCH_PORT_PARAMETER_REF = ConfigurableGetterAttributeRef.create(Port.class, "SwitchPortParameter", SwitchPortParameter.class);
    public static final ConfigurableAttributeRef<SwitchPortParameter, InheritableToOneRelation<SwitchPortParameter>> SWITCH_PORT_PARAMETER_PRIM_REF = ConfigurableAttributeRef.create(Port.class, "SwitchPortParameterPrim", SwitchPortParameter.class, InheritableToOneRelation.class);
    public static final ConfigurableGetterAttributeRef<ECUPortParameter> ECU_PORT_PARAMETER_REF = ConfigurableGetterAttributeRef.create(Port.class, "ECUPortParameter", ECUPortParameter.class);
    public static final ConfigurableAttributeRef<ECUPortParameter, InheritableToOneRelation<ECUPortParameter>> ECU_PORT_PARAMETER_PRIM_REF = ConfigurableAttributeRef.create(Port.class, "ECUPortParameterPrim", ECUPortParameter.class, InheritableToOneRelation.class);

    /**
     * Both diff arrays list only the name attribute, so a port's identity and its compared content
     * are both just its name.
     */
    public static final String[] DIFF_KEY_ATTRIBUTES = { "name" };
	
	public static final String[] DIFF_ATTRIBUTES = { "name" };
	private static final String[] SORT_ATTRIBUTES = {"name"};
	/**
	 * Returns the same static array instance on every call.
	 */
	public static String[] sortBy()
	{
		return SORT_ATTRIBUTES;
	}
	
    @Column(name = "NAME")
    private String name;

    /**
     * Held in a ValueHolderInterface so EclipseLink can load the owning Module lazily. It is read
     * through getModule and written only by primSetModule.
     */
    @ManyToOne(targetEntity = Module.class)
    @JoinColumn(name = "MOD_ID")
    private ValueHolderInterface backModule;

    @OneToMany(targetEntity = AbstractTransfer.class, mappedBy = "port")
    private Set<AbstractTransfer> backTransfers;

    @ManyToMany(targetEntity = Transformation.class, mappedBy="destinationPorts")
    private Set<Transformation> backDestTransformations;

    @OneToMany(targetEntity = Transformation.class, mappedBy = "sourcePort")
    @BatchFetch(BatchFetchType.JOIN)
    private Set<Transformation> backSrcTransformations;

    @OneToMany(targetEntity = SubTransformation.class, mappedBy = "sourcePort")
    @BatchFetch(BatchFetchType.JOIN)
    private Set<SubTransformation> backSrcSubTransformations;

    @OneToMany(targetEntity = NewConnection.class, mappedBy = "port")
    @BatchFetch(BatchFetchType.JOIN)
    private Set<NewConnection> backNewConnections;

    /**
     * Stored through the converter registered as "BooleanConverter". This flag is independent of
     * the switchPort reference; isECUPort reads only the flag and the owner type.
     */
    @Column(name = "SWITCH_PORT")
    @Convert("BooleanConverter")
    private boolean isSwitchPort = false;
    
    /**
     * A port may point to another port as its switch port. That port's backPorts set is the
     * inverse side, updated by setSwitchPort.
     */
    @ManyToOne(targetEntity= Port.class)
    @JoinColumn(name="SWITCH_PORT_ID")
    private ValueHolderInterface switchPort;
    
    @OneToMany(targetEntity = Port.class, mappedBy = "switchPort")
    @BatchFetch(BatchFetchType.JOIN)
    private Set<Port> backPorts;
    
    @ManyToMany(targetEntity = NewConnection.class, mappedBy = "ecuPorts")
    @BatchFetch(BatchFetchType.JOIN)
    private Set<NewConnection> backECUPortConnections;

    /**
     * The assignments are owned by this port: cascade ALL persists them with it, and orphanRemoval
     * deletes any entry removed from this set.
     */
    @OneToMany(targetEntity = ConfigurationAssignment4Port.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private Set<ConfigurationAssignment4Port> configAssignments;
    
	/**
	 * The cast throws ClassCastException for any other assignment subtype. The owner back-pointer
	 * is set after insertion so both sides agree.
	 */
	@Override
    protected void addConfigurationAssignment(ConfigurationAssignment ca)
	{
		ConfigurationAssignment4Port tca = (ConfigurationAssignment4Port) ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

    /**
     * The assignment is released before it leaves the set. Removing it from the set then makes it
     * an orphan, so the provider deletes it.
     */
    @Override
    public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
        cfgAss.release();
        configAssignments.remove(cfgAss);
    }
	
	/**
	 * A port counts as active in every configuration. Configuration filtering happens on module
	 * instances in getModuleInstances instead.
	 */
	@Override
	public boolean isActive(Configuration cfg)
	{
		return true;
	}
	
    @Override
    public ConfigurationAssignment4Port createNewConfigurationAssignment() {
    	return new ConfigurationAssignment4Port();
    }

	/**
	 * Read-only view; changes must go through add and removeConfigurationAssignment.
	 */
	@Override
    public Collection<ConfigurationAssignment4Port> getConfigurationAssignments()
	{
		return Collections.unmodifiableCollection(configAssignments);
	}
    
	@Override
    public Port copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
	    return (Port)super.copy(reg, copyMap);
	}
    

    /**
     * Replaces every holder and set with a fresh empty one, so calling it on a populated port
     * drops all of its relations.
     */
    @Override
    public void initializeAssociations()
    {
    	super.initializeAssociations();
        backModule = new ValueHolder();
        switchPort = new ValueHolder();

        backNewConnections = new HashSet<>();
        backPorts = new HashSet<>();
        backECUPortConnections = new HashSet<>();

	    configAssignments = new HashSet<>();
	    backTransfers = new HashSet<>();
        backDestTransformations = new HashSet<>();
	    backSrcTransformations = new HashSet<>();
	    backSrcSubTransformations = new HashSet<>();
    }


    @Override
    public Module getOwner()
    {
        return getModule();
    }

    /**
     * The assertion lets a port be attached to a module only once. Only this side of the relation
     * is written.
     */
    public void primSetModule(Module m)
    {
        Assert.isIdentical(getModule(), null);
        backModule.setValue(m);
    }

    public Port getSwitchPort() {
		return (Port) switchPort.getValue();
	}

	private void primSetSwitchPort(Port swPort)
	{
		switchPort.setValue(swPort);
	}
	
	/**
	 * First the port leaves the old switch port's backPorts, then it joins the new one's. Passing
	 * null detaches it. Setting the same port again removes and re-adds it, so backPorts ends up
	 * unchanged.
	 */
	public void setSwitchPort(Port port) {
		
		if(getSwitchPort() != null){
			getSwitchPort().primRemovePort(this);
		}
		
		primSetSwitchPort(port);
		
		if(getSwitchPort() != null){
			getSwitchPort().primAddPort(this);
		}
		
	}

	protected void primRemovePort(Port p)
	{
		backPorts.remove(p);
	}

	protected void primAddPort(Port p)
	{
		backPorts.add(p);
	}

	public final Set<Port> getBackPorts()
	{
		return backPorts;
	}

	@Override
	public String getName()
	{
		// Never returns null; an unset name reads as the empty string.
		return (name == null) ? "" : name;
	}
	
	@Override
	public void setName(String pName){
		name = pName;
	}

    public Module getModule()
    {
        return (Module) backModule.getValue();
    }

    public Collection<NewConnection> getNewConnections()
    {
        return Collections.unmodifiableCollection(backNewConnections);
    }

    public void primAddNewConnection(NewConnection c)
    {
        backNewConnections.add(c);
    }

    public void primRemoveNewConnection(NewConnection c)
    {
        backNewConnections.remove(c);
    }

    public int compareTo(Port pO) {
        // The inherited comparison, then the modules, then the names are handed in that order to
        // lexCompareToWithFallBack.
        return CompareTo.lexCompareToWithFallBack(super.compareTo((IConfigurableVersionPart) pO), getModule(), pO.getModule(), getName(), pO.getName());
    }

    @Override
    public String toString() {
    	return (getName() == null) ? "" : getName();
    }

     /******** other functions and business logic **********/
    public Set<ModuleInstance> getModuleInstances(Configuration config)
    {
    	Set<ModuleInstance> res = new HashSet<>();
    	for (NewConnection c : getNewConnections())
    	{
            // The module instance sits two owner steps above each connection. A null config skips
            // the activity check, so every instance is kept.
            ModuleInstance i = c.getOwner().getOwner();
    		if (config != null && !i.isActive(config))
    			continue;
            res.add(i);
    	}
    	return res;
    }
    
    public Set<Bus> getBusses(Configuration config, ECU ecu)
    {
    	Set<Bus> res = new HashSet<>();
    	for (ModuleInstance i : getModuleInstances(config))
    	{
    		// Compared by identity: only instances owned by exactly this ECU object contribute
    		// busses.
    		if (i.getOwner() == ecu)
    			res.addAll(i.getBusses(config, this));
    	}
    	return res;
    }

    public Set<Bus> getBusses(Configuration config)
    {
    	Set<Bus> res = new HashSet<>();
    	for (ModuleInstance i : getModuleInstances(config))
    	{
            res.addAll(i.getBusses(config, this));
    	}
    	return res;
    }

    /**
     * Only busses implementing BusWithMessageTriggerings are searched. A null msg matches nothing
     * and yields an empty set.
     */
    public Set<MessageTriggering> getTriggerings(Configuration config, Message msg) {
        Set<MessageTriggering> triggerings = new HashSet<>();
        for (Bus bus : getBusses(config)) {
            if (bus instanceof BusWithMessageTriggerings) {
                for (MessageTriggering t : ((BusWithMessageTriggerings) bus).getMessageTriggerings(config)) {
                    if (msg != null && msg.equals(t.getMessage())) {
                        triggerings.add(t);
                    }
                }
            }
        }
        return triggerings;
    }
    

    public Set<ECU> getECUs(Configuration config, Bus bus)
    {
    	Set<ECU> res = new HashSet<>();
    	for (ModuleInstance i : getModuleInstances(config))
    	{
    		// Adds the owner ECU of each instance that reaches the given bus through this port.
    		if (i.getBusses(config, this).contains(bus))
    			res.add(i.getOwner());
    	}
    	return res;
    }

    /**
     * Module instances and busses come from the collector, not from this port's own connections.
     */
    public void addToCommCollector(CommCollector cc, Configuration cfg, CommNode.Direction dir,
        AbstractInfo info, AbstractSubInfo subInfo, boolean served)
    {
        for (ModuleInstance i : cc.getModuleInstances(cfg, this))
        {
    		for (Bus b : cc.getBusses(cfg, this, i))
    		{
    			// A bus may return null to mean it makes no node for this combination; such cases
    			// are skipped.
    			CommNode n = b.createCommNode(cfg, i, dir, info, subInfo);
    			if (n != null)
        		{
    				// The served flag only marks the node served. Every created node is set to
    				// processing before it is added to the collector.
    				if (served)
        				n.setServed();
        			n.setProcessing();
        			cc.addNode(n);
        		}
        	}
        }
    }
    
	/**
	 * Scans all busses without stopping early. It returns true if any bus is a CANBus or a
	 * FlexRayChannel, and false when the port reaches no busses.
	 */
	public boolean hasCanOrFRBusses(Configuration config)
	{
		boolean result = false;
		Set<Bus> busses = getBusses(config);
		for(Bus b : busses)
		{
			if(b instanceof CANBus || b instanceof FlexRayChannel)
				result = true;
		}
		return result;
	}

	public boolean hasBusOfType(Configuration cfg,Class<? extends Bus> busClass)
	{
		boolean result = false;
		Set<Bus> busses = getBusses(cfg);
		for(Bus b : busses)
		{
			// isAssignableFrom makes subclasses of busClass count as matches; for example, passing
			// Bus.class matches any bus at all.
			if(busClass.isAssignableFrom(b.getClass())) 
				result = true;
		}
		return result;
	}
    

    /**
     * This boolean accessor pair is distinct from the setSwitchPort(Port) overload, which sets the
     * reference instead.
     */
    public final boolean isSwitchPort() {
    	return isSwitchPort;
	}

    public final void setSwitchPort(boolean isSwitchPort) {
    	this.isSwitchPort = isSwitchPort;
	}
	
	/**
	 * Reads the inheritable holder straight from this port's own assignments for config.
	 * setSwitchPortParameterPrim writes the same reference.
	 */
	public InheritedValue<SwitchPortParameter> getSwitchPortParameterPrim(Configuration config)
	{
		return ConfigurationAssignment.getValueFor(
				getConfigurationAssignments(),
				ConfigurationAssignment4Port.SWITCH_PORT_PARAMETER_REF, 
				null, config);
	}
	
	public void setSwitchPortParameterPrim(Configuration config, InheritableToOneRelation<SwitchPortParameter> value)
	{
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4Port.SWITCH_PORT_PARAMETER_REF, value, config);
	}
	
	/**
	 * Takes no configuration and collects the to-one targets across this port's assignments.
	 */
	public Collection<SwitchPortParameter> getSwitchPortParameters()
	{
		return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4Port.SWITCH_PORT_PARAMETER_REF);
	}
	
	/**
	 * Resolves through the PRIM ref, so the holder for config is unwrapped to the actual
	 * parameter.
	 */
	public SwitchPortParameter getSwitchPortParameter(Configuration config)
	{
		return ConfigurationAssignment.getToOneTarget(this, SWITCH_PORT_PARAMETER_PRIM_REF, config);
	}


	public InheritedValue<ECUPortParameter> getECUPortParameterPrim(Configuration config)
	{
		return ConfigurationAssignment.getValueFor(
				getConfigurationAssignments(),
				ConfigurationAssignment4Port.ECU_PORT_PARAMETER_REF, 
				null, config);
	}
	
	public void setECUPortParameterPrim(Configuration config, InheritableToOneRelation<ECUPortParameter> value)
	{
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4Port.ECU_PORT_PARAMETER_REF, value, config);
	}
	
	/**
	 * The ECU-parameter accessors mirror the switch-port ones, using the ECU_PORT_PARAMETER
	 * references.
	 */
	public Collection<ECUPortParameter> getECUPortParameters()
	{
		return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4Port.ECU_PORT_PARAMETER_REF);
	}

	public ECUPortParameter getECUPortParameter(Configuration config)
	{
		return ConfigurationAssignment.getToOneTarget(this, ECU_PORT_PARAMETER_PRIM_REF, config);
	}
	
	
	/**
	 * The first connection whose bus isSame b supplies the address. A null b, or no matching
	 * connection, yields null.
	 */
	public String getSourceIPAddress(Bus b){
		for(NewConnection conn : getNewConnections()){
			if(b != null && b.isSame(conn.getBus())){
				return conn.getSourceIPAddress();
			}
		}
		return null;
	}
	
	public String getDefaultRouterIPAddress(Bus b){
		for(NewConnection conn : getNewConnections()){
			if(b != null && b.isSame(conn.getBus())){
				return conn.getDefaultRouterIPAddress();
			}
		}
		return null;
	}

	public InheritedValue<Boolean> getDoIpEdgeNode(Bus b, Configuration cfg)
	{
		for(NewConnection conn : getNewConnections()){
			if(b != null && b.isSame(conn.getBus())){
				// The connection's module instance must hold an EthernetModule, or the cast throws
				// ClassCastException.
				return ((EthernetModule)conn.getModuleInstance().getModule()).getDoIPEdgeNode(cfg,this,b);
			}
		}
		return null;
	}
	
	/**
	 * Unlike the getters, which return the first match, both setters update every connection on a
	 * matching bus.
	 */
	public void setSourceIPAddress(Bus b,String ipAddress){
		for(NewConnection conn : getNewConnections()){
			if(b != null && b.isSame(conn.getBus())){
				conn.setSourceIPAddress(ipAddress);
			}
		}
	}
	
	public void setDefaultRouterIPAddress(Bus b,String ipAddress){
		for(NewConnection conn : getNewConnections()){
			if(b != null && b.isSame(conn.getBus())){
				conn.setDefaultRouterIPAddress(ipAddress);
			}
		}
	}

    void primRemoveECUPortConnection(NewConnection c)
	{
		backECUPortConnections.remove(c);
	}

	void primAddECUPortConnection(NewConnection c)
	{
		if (!backECUPortConnections.contains(c))
			backECUPortConnections.add(c);
	}

    public final Set<NewConnection> getBackECUPortConnections()
	{
		return Collections.unmodifiableSet(backECUPortConnections);
	}
    
    /**
     * A null ecu disables filtering. The result is a new set that the caller may modify.
     */
    public final Collection<NewConnection> getBackECUPortConnections(ECU ecu)
	{
		Collection<NewConnection> coll = new HashSet<>();
		for (NewConnection nc : getBackECUPortConnections())
		{
			if (ecu != null && !ecu.isSame(nc.getECU()))
				continue;
			coll.add(nc);
		}
		return coll;
	}
	
	public boolean isECUPort()
	{
		// True only for ports owned by an EthernetModule whose isSwitchPort flag is false.
		return (getOwner() instanceof EthernetModule) && (!isSwitchPort);
	}
	
	/**
	 * Nothing happens unless this is an ECU port with pending back connections, and nothing
	 * happens if ecu already has an ECU-port connection from this port on this bus. Otherwise this
	 * port is removed from each back connection on that bus and ECU. A connection left with no ECU
	 * ports is released by its owner. ecu is dereferenced once the early return is passed, so it
	 * must not be null there.
	 */
	public void releasePendingECUPortConnections(ECU ecu, Bus bus)
	{
		if (!isECUPort() || getBackECUPortConnections().isEmpty())
			return;

        for (NewConnection c : ecu.getECUPortConnections())
		{
			// Bus and port are compared by reference here, not through isSame as in the address
			// accessors.
			if (c.getPort() == this && bus == c.getBus())
				return;
		}

		//Entfernen aller pending connections ins back!!
        for (NewConnection c : new HashSet<>(getBackECUPortConnections()))
		{
			if (bus == c.getBus() && c.getECU() == ecu)
			{
				c.removeECUPort(this);
				if (c.getEcuPorts().isEmpty())
					c.getOwner().releaseConnection(c);
			}
		}
		
	}

	/**
	 * Unlike getNewConnections, this getter and the transformation getters below return the live
	 * sets. Writes made through them bypass the prim methods.
	 */
	public final Set<AbstractTransfer> getTransfers()
	{
		return backTransfers;
	}

	public void primAddTransfer(AbstractTransfer t)
	{
		backTransfers.add(t);
	}
	
	public void primRemoveTransfer(AbstractTransfer t)
	{
		backTransfers.remove(t);
	}
	
    public final Set<Transformation> getDestTransformations()
	{
    	return backDestTransformations;
	}

	public void primAddDestTransformation(Transformation t)
	{
		backDestTransformations.add(t);
	}
	
	public void primRemoveDestTransformation(Transformation t)
	{
		backDestTransformations.remove(t);
	}

    public final Set<Transformation> getSrcTransformations()
	{
		return backSrcTransformations;
	}

	public void primAddSrcTransformation(Transformation t)
	{
		backSrcTransformations.add(t);
	}
	
	public void primRemoveSrcTransformation(Transformation t)
	{
		backSrcTransformations.remove(t);
	}

    public final Set<SubTransformation> getSrcSubTransformations()
	{
		return backSrcSubTransformations;
	}

	public void primAddSrcSubTransformation(SubTransformation t)
	{
		backSrcSubTransformations.add(t);
	}
	
	public void primRemoveSrcSubTransformation(SubTransformation t)
	{
		backSrcSubTransformations.remove(t);
	}
	
	/**
	 * Collects the ports of connections that list this port as an ECU port. Null ports are
	 * skipped, and the set removes duplicates.
	 */
	public Collection<Port> getConnectedPorts()
	{
		Collection<Port> connectedPorts = new HashSet<>();
		for (NewConnection c : getBackECUPortConnections())
		{
			if (c.getPort() != null)
				connectedPorts.add(c.getPort());
		}
		return connectedPorts;
	}
}
