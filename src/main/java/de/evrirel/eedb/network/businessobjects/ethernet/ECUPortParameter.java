package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4Port;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * ECU port parameters.
 */
@Entity
@Table(name="E_PORT_PARAM")
@DiscriminatorValue("ECUPortParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ECUPortParameter extends AbstractPortParameter {

    /** Diff attributes. */
    public static final String[] DIFF_ATTRIBUTES = {};

    /**
     * EthernetModule is the only parent version class. getParentVersionClasses returns this array
     * itself, so callers must not modify it.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES = {
      EthernetModule.class
    };

    private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};


    /** Constructs the object. */
    public ECUPortParameter() {
        // Only the no-argument constructor sets wakeable to false. The named constructor leaves
        // the value set by the superclass.
        setWakeable(false);
    }

    /**
     * Constructs the object.
     * @param name The name.
     */
    public ECUPortParameter( final String name) {
        super(name);
    }

    /**
     * Returns an array of all parent version classes within the version model allowed to have instances
     * of this class (including subclasses) as child versions.
     * @return An array (possibly empty, but not null).
     */
    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    /**
     * Returns an array of all children version classes allowed to have instances of this class
     * (including subclasses) as parent versions.
     * @return An array (possibly empty, but not null).
     */
    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // This set must exist before primAddPort or primRemovePort is called, or those calls fail
        // with a NullPointerException.
        this.cpuBackPorts = new HashSet<ConfigurationAssignment4Port>();
    }

    @Override
    protected ECUPortParameter copy(
                    final ObjectRegistry reg,
                    final Map<VersionPart,VersionPart> copyMap) {
        return (ECUPortParameter)super.copy(reg, copyMap);
    }

    @Override
    public Collection<Element> getParentVersions() {
        // The parent versions are the modules reached through all ports, with no configuration
        // filter, collected into a new set.
        return new HashSet<Element>(getModules());
    }

    @Override
    public Collection<Element> getBequeathingParentVersions() {
        // An empty set means no parent ever passes attributes down to this object.
        return Collections.emptySet();
    }

    @Override
    public Collection<Module> getUsingParentVersionsInConfiguration(final Configuration cfg) {
        return getModules(cfg);
    }

    /**
     * Ports referencing this object through their ecuPortParameter are mapped here. The set is
     * filled only through primAddPort and primRemovePort.
     */
    @OneToMany(targetEntity=ConfigurationAssignment4Port.class,mappedBy="ecuPortParameter")
    private Set<ConfigurationAssignment4Port> cpuBackPorts;

    @Override
    public void primAddPort(final ConfigurationAssignment4Port ca) {
        this.cpuBackPorts.add(ca);
    }

    @Override
    public void primRemovePort(final ConfigurationAssignment4Port ca) {
        this.cpuBackPorts.remove(ca);
    }

    /**
     * Returns the ports which consume this versioned object, filtered to those referencing it
     * within the given configuration.
     * @param cfg The context configuration to filter the ports consuming this versioned object.
     * @return A set (possibly empty, but not <code>null</code>) of the ports consuming this versioned object as requested for.
     */
    public Set<Port> getPorts(final Configuration cfg) {
        // Only ports whose ECU port parameter reference resolves to this object within cfg are
        // kept.
        return ConfigurationAssignment.filterToOneSourcesFor(getPorts(), Port.ECU_PORT_PARAMETER_REF, this, cfg);
    }

    @Override
    public Collection<Module> getModules(final Configuration cfg) {
        final Collection<Module> modules = new HashSet<Module>();
        // A null cfg means all ports are used without filtering. Ports on the same module add that
        // module only once.
        for (final Port port : (cfg != null) ? getPorts(cfg) : getPorts()) {
            modules.add(port.getModule());
        }
        return modules;
    }

    @Override
    public Collection<Module> getModules() {
        return getModules(null);
    }

    @Override
    public Set<Port> getPorts() {
        return VersionPart.collectOwners(Port.class, this.cpuBackPorts);
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        return Collections.<Element>emptySet();
    }

}
