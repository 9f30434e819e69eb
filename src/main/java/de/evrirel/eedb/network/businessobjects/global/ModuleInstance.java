/*
 * ModuleInstance is a JPA entity in table MODINST that places a Module on an ECU, its owner.
 * Per-configuration attributes (port connections, copy-triggering selection and source, export
 * flags, gateway type) are read and written through
 * ConfigurationAssignment.getValueFor/setValueFor against this instance's
 * ConfigurationAssignment4ModuleInstance set, and each getter supplies its own default. Bus
 * lookups run from the module's ports through the configured connections to the buses the
 * configuration contains. Those buses drive the export flag, the signal transfer filters and the
 * check in isAllowedToChangeInheritedValue. It also owns MappedRxAttribute objects, which are
 * linked both to this instance and to their SignalTransfer.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableAttributeRefWithArgs;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.InheritedValueChangeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "MODINST")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ModuleInstance extends ConfigurableVersionPart implements IVisibility {
    /**
     * One static instance is shared by every caller, and getAttributeRefForConnections overwrites
     * its port argument. The port it carries is therefore whichever was set last, and
     * isAllowedToChangeInheritedValue reads that port back from getArgs()[0].
     */
    public static final ConfigurableAttributeRefWithArgs<Collection<NewConnection>, InheritableCollection<NewConnection>> CONNECTIONS_REF = ConfigurableAttributeRefWithArgs
            .create(ModuleInstance.class, "connections", (Class<Collection<NewConnection>>) (Class<?>) Collection.class,
                    (Class<InheritableCollection<NewConnection>>) (Class<?>) InheritableCollection.class, Port.class);
    public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> COPY_TRIGGERING_SEL = ConfigurableAttributeRef
            .create(ModuleInstance.class, "copyTriggeringSel", Boolean.class, InheritableBoolean.class);
    public static final ConfigurableAttributeRef<BusWithMessageTriggerings, InheritableToOneRelation<BusWithMessageTriggerings>> COPY_TRIGGERING_SRCBUS = ConfigurableAttributeRef
            .create(ModuleInstance.class, "copyTriggeringSource", BusWithMessageTriggerings.class,
                    (Class<InheritableToOneRelation<BusWithMessageTriggerings>>) (Class<?>) InheritableToOneRelation.class);
    public static final ConfigurableAttributeRefWithArgs<Boolean, InheritableBoolean> EXPORT_MODULES = ConfigurableAttributeRefWithArgs
            .create(ModuleInstance.class, "exportModules", Boolean.class, InheritableBoolean.class);
    public static final ConfigurableAttributeRefWithArgs<Boolean, InheritableBoolean> EXPORT_T_MODULE = ConfigurableAttributeRefWithArgs
            .create(ModuleInstance.class, "exportTModule", Boolean.class, InheritableBoolean.class);
    public static final ConfigurableAttributeRef<GatewayMatrixType, InheritableGatewayMatrixType> EXPORT_GATEWAY_TYPE_REF = ConfigurableAttributeRef
            .create(ModuleInstance.class, "exportGatewayType", GatewayMatrixType.class,
                    InheritableGatewayMatrixType.class);

    /**
     * Returned as-is by sortBy, so callers share this array.
     */
    private static final String[] SORT_ATTRIBUTES = { "mId" };

    /**
     * Both to-one links sit behind EclipseLink ValueHolders, which initializeAssociations must
     * create before any getter or setter runs.
     */
    @ManyToOne(targetEntity = ECU.class)
    @JoinColumn(name = "ECU_ID")
    private ValueHolderInterface owner;

    @ManyToOne(targetEntity = Module.class)
    @JoinColumn(name = "MOD_ID")
    private ValueHolderInterface module;

    /**
     * With orphanRemoval, dropping an attribute from this set is enough for the persistence layer
     * to delete it; cascade ALL persists new ones added through addMappedRx.
     */
    @OneToMany(targetEntity = MappedRxAttribute.class, mappedBy = "backModuleInstance", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<MappedRxAttribute> mappedRxAttributes;

    @OneToMany(targetEntity = ConfigurationAssignment4ModuleInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private Set<ConfigurationAssignment4ModuleInstance> configAssignments;

    /**
     * Replaces every association with an empty holder or set; getOwner, getModule and the
     * mapped-rx and assignment methods dereference these fields directly.
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        owner = new ValueHolder();
        module = new ValueHolder();
        mappedRxAttributes = new HashSet<>();
        configAssignments = new HashSet<>();
    }

    @Override
    public ModuleInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The Module reference is shared with the copy through setModule, which also registers the
        // copy with that module. Each mapped rx attribute is copied and attached through
        // addMappedRx, so the copy and the signal transfer both get their back-links.
        ModuleInstance copy = (ModuleInstance) super.copy(reg, copyMap);
        if (getModule() != null) {
            copy.setModule(getModule());
        }
        for (MappedRxAttribute rx : getMappedRxAttributes()) {
            copy.addMappedRx(rx.copy(reg, copyMap));
        }
        return copy;
    }

    @Override
    public void release() {
        // After the mapped rx attributes are released, setModule(null) deregisters this instance
        // from its module's instance list.
        super.release();
        // mapped rx attributes are released before the module is cleared
        for (MappedRxAttribute mra : getMappedRxAttributes()) {
            mra.release();
        }
        setModule(null);
    }

    // ########### configuration assignments ###################
    @Override
    public Collection<ConfigurationAssignment4ModuleInstance> getConfigurationAssignments() {
        // Read-only view; changes must go through addConfigurationAssignment and
        // removeConfigurationAssignment so the owner back-reference stays consistent.
        return Collections.unmodifiableCollection(configAssignments);
    }

    @Override
    public ConfigurationAssignment4ModuleInstance createNewConfigurationAssignment() {
        return new ConfigurationAssignment4ModuleInstance();
    }

    @Override
    protected void addConfigurationAssignment(ConfigurationAssignment ca) {
        // The cast fails for any assignment type other than
        // ConfigurationAssignment4ModuleInstance.
        ConfigurationAssignment4ModuleInstance tca = (ConfigurationAssignment4ModuleInstance) ca;
        configAssignments.add(tca);
        // Sets the back-reference that the mappedBy = "owner" mapping is read from.
        tca.primSetOwner(this);
    }

    @Override
    public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
        // The assignment is released first and then dropped from the set, where orphanRemoval
        // takes over its deletion.
        cfgAss.release();
        configAssignments.remove(cfgAss);
    }

    @Override
    public boolean isActive(Configuration cfg) {
        // Active only when the base check passes and both the owning ECU and the module are in the
        // configuration; owner and module must be set.
        return super.isActive(cfg) && getOwner().isInConfiguration(cfg) && getModule().isInConfiguration(cfg);
    }

    @Override
    public boolean isAllowedToView(UserAsRole role) {
        // Viewing requires permission on both the ECU and the module.
        return getOwner().isAllowedToView(role) && getModule().isAllowedToView(role);
    }

    // ############ getter/setter ########################
    @Override
    public ECU getOwner() {
        return (ECU) owner.getValue();
    }

    public void primSetOwner(ECU ecu) {
        owner.setValue(ecu);
    }

    public Module getModule() {
        return (Module) module.getValue();
    }

    /**
     * Deregisters from the old module before switching and registers with the new one afterwards,
     * keeping Module's instance list in step; passing null just detaches.
     */
    public void setModule(Module module) {
        if (getModule() != null) {
            getModule().primRemoveModuleInstance(this);
        }
        this.module.setValue(module);
        if (getModule() != null) {
            getModule().primAddModuleInstance(this);
        }
    }

    public static ConfigurableAttributeRefWithArgs<Collection<NewConnection>, InheritableCollection<NewConnection>> getAttributeRefForConnections(
            Port p) {
        // Mutates the shared static reference before returning it, so the result describes port p
        // only until the next call.
        CONNECTIONS_REF.setArgs(p);
        return CONNECTIONS_REF;
    }

    public void setConnections(Configuration cfg, Port p, InheritableCollection<NewConnection> conn) {
        // Stores the connection collection keyed by port p, then re-derives the export flag from
        // the buses now connected in this configuration.
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ModuleInstance.CONNECTIONS_REF, conn, cfg, p);
        updateExportModules(cfg);
    }

    // the export flag is only written when it no longer matches whether any bus is connected
    private void updateExportModules(Configuration cfg) {
        boolean export = getExportModules(cfg).getValue();
        // The flag is left alone when it already matches whether any bus is connected. No buses
        // with export false returns early, as do buses with export true. Buses present with export
        // false stores true, and no buses with export true stores false.
        if (getBusses(cfg).isEmpty() && !export || !getBusses(cfg).isEmpty() && export) {
            return;
        }
        setExportModules(cfg, new InheritableBoolean(!getBusses(cfg).isEmpty()));
    }

    @SuppressWarnings("unchecked")
    public InheritedValue<Collection<NewConnection>> getConnections(Configuration cfg, Port p) {
        // Used as the default when no assignment in the configuration chain supplies a value, so
        // callers can iterate without a null check.
        Collection<NewConnection> empty = Collections.emptySet();
        @SuppressWarnings({ "rawtypes" })
        InheritedValue<Collection<NewConnection>> res = ConfigurationAssignment
                .getValueFor(getConfigurationAssignments(), ConfigurationAssignment4ModuleInstance.CONNECTIONS_REF,
                        (Collection) empty, cfg, p);
        return res;
    }

    @Override
    public String getName() {
        return getModule().getName();
    }

    /**
     * Union over all configuration assignments, whatever configuration each belongs to.
     */
    public Set<Port> getCPUAndSwitchPorts() {
        Set<Port> res = new HashSet<>();
        for (ConfigurationAssignment ca : getConfigurationAssignments()) {
            ConfigurationAssignment4ModuleInstance ca4mi = (ConfigurationAssignment4ModuleInstance) ca;
            res.addAll(ca4mi.getCPUAndSwitchPorts());
        }
        return res;
    }

    /**
     * Unlike getBusses(cfg), this ignores configurations and collects buses from every assignment.
     */
    public Set<Bus> getBusses() {
        Set<Bus> res = new HashSet<>();
        for (ConfigurationAssignment ca : getConfigurationAssignments()) {
            ConfigurationAssignment4ModuleInstance ca4mi = (ConfigurationAssignment4ModuleInstance) ca;
            res.addAll(ca4mi.getBusses());
        }
        return res;
    }

    public Set<Bus> getBusses(Configuration cfg) {
        Set<Bus> res = new HashSet<>();
        // Walks the module's ports; each port contributes the buses of its connections as resolved
        // for cfg.
        for (Port p : getModule().getPorts()) {
            res.addAll(getBusses(cfg, p));
        }
        return res;
    }

    /** Returns the busses of the given Port's connections that are contained in the configuration */
    public Collection<Bus> getBusses(Configuration cfg, Port p) {
        Set<Bus> res = new HashSet<>();
        for (NewConnection c : getConnections(cfg, p).getValue()) {
            // Connections without a bus and buses outside cfg are skipped; a null cfg yields an
            // empty set.
            if (c.getBus() != null && cfg != null && cfg.contains(c.getBus()))
                res.add(c.getBus());
        }
        return res;
    }

    @Override
    public String toString() {
        return getOwner().getName() + " - " + getModule().getName();
    }

    public Collection<MappedRxAttribute> getMappedRxAttributes() {
        return mappedRxAttributes;
    }

    public Collection<MappedRxAttribute> getMappedRxAttributes(Configuration cfg) {
        return getMappedRxAttributes(cfg, null);
    }

    public Collection<MappedRxAttribute> getMappedRxAttributes(Configuration cfg, Bus bus) {
        Collection<MappedRxAttribute> res = new HashSet<>();
        for (MappedRxAttribute rx : getMappedRxAttributes()) {
            // A null cfg returns every attribute unfiltered. Otherwise an attribute must be active
            // in cfg, and when bus is non-null its signal transfer must also reach that bus in
            // cfg.
            if (cfg == null || rx.isActive(cfg)
                    && (bus == null || rx.getSignalTransfer().getBusses(cfg).contains(bus)))
                res.add(rx);
        }
        return res;
    }

    /**
     * Links three ways: into this set, back to this instance, and into the signal transfer's own
     * mapped-rx collection.
     */
    private void addMappedRx(MappedRxAttribute mappedRx) {
        mappedRxAttributes.add(mappedRx);
        mappedRx.primAddModuleInstance(this);
        mappedRx.getSignalTransfer().primAddMappedRx(mappedRx);
    }

    public void addMappedRx(SignalTransfer st) {
        // Only non-internal transfers whose direction is exactly "RECV" get a mapped rx attribute;
        // all others are silently ignored.
        if (st.isInternal() || !st.getDirection().equals("RECV"))
            return;
        addMappedRx(new MappedRxAttribute(st));
    }

    public void addMappedRx() {
        // Does nothing unless the module is a ProcessingModule; otherwise each of its signal
        // transfers goes through the RECV filter above.
        if (getModule() instanceof ProcessingModule) {
            Collection<SignalTransfer> sigTrans = ((ProcessingModule) getModule()).getSignalTransfers();
            for (SignalTransfer st : sigTrans) {
                addMappedRx(st);
            }
        }
    }

    public void removeMappedRx(SignalTransfer st) {
        // Finds the attribute for this transfer; when none exists the call does nothing.
        MappedRxAttribute mappedRx = getSignalTransferTimeout(st);
        if (mappedRx != null)
            removeMappedRx(mappedRx);
    }

    private void removeMappedRx(MappedRxAttribute mappedRx) {
        mappedRxAttributes.remove(mappedRx);
        // Removal from the set comes before release, and orphanRemoval handles deletion.
        mappedRx.release();
    }

    /**
     * Scans every attribute without stopping early, so if several share the same transfer the last
     * one iterated wins; returns null when none match.
     */
    public MappedRxAttribute getSignalTransferTimeout(SignalTransfer pSignalTransfer) {
        Iterator<MappedRxAttribute> it = mappedRxAttributes.iterator();
        MappedRxAttribute ret = null;
        while (it.hasNext()) {
            MappedRxAttribute mappedRx = it.next();
            if (mappedRx.getSignalTransfer().equals(pSignalTransfer)) {
                ret = mappedRx;
            }
        }
        return ret;
    }

    public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, Bus bus) {
        return getSignalTransfers(cfg, bus, null);
    }

    public Collection<Port> getConnectedModulePorts(ECU ecu, Collection<Bus> busses, Configuration cfg) {
        Collection<Port> connectedPorts = new HashSet<>();
        // Only Ethernet modules report connected ports; for any other module the result is empty.
        if (getModule() instanceof EthernetModule) {
            for (Port p : getModule().getPorts()) {
                connectedPorts.addAll(getConnectedModulePorts(ecu, busses, p, cfg));
            }
        }
        return connectedPorts;
    }

    public Collection<Port> getConnectedModulePorts(ECU ecu, Collection<Bus> busses, Port p, Configuration cfg) {
        Collection<Port> connectedPorts = new HashSet<>();
        // Port p is returned when at least one back-connection comes from this instance's owner
        // ECU, lies on one of the given buses and belongs to an assignment whose configuration
        // isSame as cfg.
        for (NewConnection backConnection : p.getBackECUPortConnections()) {
            if (backConnection.getECU().equals(getOwner()) && busses.contains(backConnection.getBus())
                    && backConnection.getOwner().getConfiguration().isSame(cfg)) {
                connectedPorts.add(p);
            }
        }
        return connectedPorts;
    }

    public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, Bus bus, String direction) {
        Collection<SignalTransfer> res = new ArrayList<SignalTransfer>();
        if (getModule() instanceof ProcessingModule) {
            for (SignalTransfer st : ((ProcessingModule) getModule()).getSignalTransfers(cfg)) {
                // A null direction accepts any direction. Transfers without a port are skipped,
                // and the port's buses in cfg must include the given bus.
                if ((direction == null || st.getDirection().equals(direction)) && st.getPort() != null
                        && getBusses(cfg, st.getPort()).contains(bus)) {
                    res.add(st);
                }
            }
        }
        return res;
    }

    public InheritedValue<Boolean> getCopyTriggeringSel(Configuration cfg) {
        // Each getter passes its own default for when nothing is set: false here, null for the
        // copy source, false for exportModules, true for exportTModule and NONE for the gateway
        // type.
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4ModuleInstance.COPY_TRIGGERING_SEL, false, cfg);
    }

    public void setCopyTriggeringSel(Configuration cfg, InheritableBoolean val) throws VersionHasParentsException {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ModuleInstance.COPY_TRIGGERING_SEL, val, cfg);
    }

    public InheritedValue<BusWithMessageTriggerings> getCopyTriggeringSource(Configuration cfg) {
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4ModuleInstance.COPY_TRIGGERING_SRC, null, cfg);
    }

    public void setCopyTriggeringSource(Configuration cfg, InheritableToOneRelation<BusWithMessageTriggerings> val)
            throws VersionHasParentsException {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ModuleInstance.COPY_TRIGGERING_SRC, val, cfg);
    }

    public InheritedValue<Boolean> getExportModules(Configuration cfg) {
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4ModuleInstance.EXPORT_MODULES, false, cfg);
    }

    public void setExportModules(Configuration cfg, InheritableBoolean val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ModuleInstance.EXPORT_MODULES, val, cfg);
    }

    public InheritedValue<Boolean> getExportTModule(Configuration cfg) {
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4ModuleInstance.EXPORT_T_MODULE, true, cfg);
    }

    public void setExportTModule(Configuration cfg, InheritableBoolean val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ModuleInstance.EXPORT_T_MODULE, val, cfg);
    }

    public boolean isExportModule(Configuration cfg) {
        // Unboxes the resolved value.
        return getExportModules(cfg).getValue();
    }

    public boolean isExportTModule(Configuration cfg) {
        return getExportTModule(cfg).getValue();
    }

    public InheritedValue<GatewayMatrixType> getExportGatewayType(Configuration cfg) {
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4ModuleInstance.EXPORT_GATEWAY_TYPE_REF, GatewayMatrixType.NONE, cfg);
    }

    public void setExportGatewayType(Configuration cfg, InheritableGatewayMatrixType val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4ModuleInstance.EXPORT_GATEWAY_TYPE_REF, val,
                cfg);
    }

    public boolean hasExportGatewayType(Configuration cfg, GatewayMatrixType type) {
        // Compares by identity against the resolved type, which defaults to NONE; a null type
        // always gives false.
        return type != null && getExportGatewayType(cfg).getValue() == type;
    }

    public static String[] sortBy() {
        return SORT_ATTRIBUTES;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public boolean isAllowedToChangeInheritedValue(ConfigurableAttributeRef<?, ?> ref, Configuration cfg,
            InheritableValue<?> val) throws InheritedValueChangeException {
        // Only changes to CONNECTIONS_REF are checked; for any other reference the method returns
        // false without throwing.
        boolean result = false;
        if (ref == CONNECTIONS_REF) {
            Port p = (Port) ((ConfigurableAttributeRefWithArgs) ref).getArgs()[0];
            Collection<Bus> oldBusses = p.getBusses(cfg, getOwner());
            Collection<Bus> newBusses = new ArrayList<Bus>();
            Collection<NewConnection> newConnectionValues;
            // An explicit, non-inheriting value is taken as the new connections. Otherwise the
            // value inherited from the super configuration applies.
            if (val.getValue() != null && !val.getInherit()) {
                newConnectionValues = (Collection) val.getValue();
            } else {
                newConnectionValues = ((Collection) getConnections(cfg.getSuperConfiguration(), p).getValue());
            }
            for (NewConnection nc : newConnectionValues) {
                newBusses.add(nc.getBus());
            }
            // Leaves only the buses that the change would drop. Example: old buses {A, B} and new
            // connections on {B} leave {A}, and only ECU references on A are then checked.
            oldBusses.removeAll(newBusses);
            Collection<Port> connectedPorts = getConnectedModulePorts(getOwner(), oldBusses, p, cfg);
            // If no port on the dropped buses is still referenced, the change is allowed.
            // Otherwise the exception message names the ECU and the referencing ports and asks for
            // that reference to be removed first.
            if (connectedPorts.isEmpty()) {
                result = true;
            } else {
                String message = "Das Steuergerät " + getOwner().getName() + " referenziert noch den Port "
                        + CollectionsOps.commaSeparatedList(connectedPorts)
                        + " . \nEntfernen Sie bitte zuerst die Referenz.";
                throw new InheritedValueChangeException(message);
            }
        }
        return result;
    }

}
