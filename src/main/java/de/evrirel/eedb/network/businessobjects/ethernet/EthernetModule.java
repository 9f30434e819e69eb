/*
 * Models a module on an ECU whose ports are split into ECU ports and switch ports by each port's
 * switch-port flag. Parameter and connection queries walk one or both of those port lists and
 * merge the results, often into sets to drop duplicates. Communicated infos and comm collection
 * are delegated to the modules reached through back ECU port connections whose module instance is
 * active in the given configuration. The DoIP edge node flag lives on connections inside the
 * configuration assignments of this module's instances. The getter first takes an
 * exact-configuration value and otherwise picks a dominating assignment, while the setter writes
 * only into assignments of the given configuration.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedPortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedSwitchPortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedVModuleException;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Defines a Module on an EthernetBus
 */
@Entity
@Table(name = "MOD")
@DiscriminatorValue(value = "EthernetModule")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EthernetModule extends Module
{
  /**
   * Returned by getParentVersionClasses for the versioning framework; an ECU is the only parent
   * type listed.
   */
  private static final Class<?>[] PARENT_VERSION_CLASSES = new Class[]
      {
          ECU.class
      };

  /**
   * Returned by getChildrenVersionClasses; it lists the port parameter types that
   * getChildrenVersions actually collects.
   */
  private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class[]
      {
          AbstractPortParameter.class,
          SwitchPortParameter.class,
          ECUPortParameter.class
      };

  public EthernetModule()
  {
  }

  public EthernetModule(String name)
  {
    super(name);
  }

  /**
   * Concatenates into a list, so an info returned by two different connected modules appears
   * twice; each module itself is visited once because getConnectedVModules deduplicates.
   */
  @Override
  public List<AbstractInfo> getCommunicatedInfos(Configuration cfg, Port p, CommNode.Direction dir)
  {
    List<AbstractInfo> infos = new ArrayList<>();
    for (Module module : getConnectedVModules(cfg)) {
      infos.addAll(module.getCommunicatedInfos(cfg, p, dir));
    }
    return infos;
  }

  /**
   * Each distinct active connected module adds itself once; this module contributes nothing of its
   * own.
   */
  @Override
  public void addToCommCollector(CommCollector comColl, Configuration pConfiguration)
  {
    for (Module module : getConnectedVModules(pConfiguration)) {
      module.addToCommCollector(comColl, pConfiguration);
    }
  }

  /**
   * Only ECU ports are searched, so modules attached behind switch ports are not reached. The
   * HashSet keeps a module reached over several ports or connections once, and a connection is
   * used only while its module instance is active in cfg.
   */
  private Collection<Module> getConnectedVModules(Configuration cfg)
  {
    HashSet<Module> modules = new HashSet<>();
    for (Port port : getECUPorts()) {
      for (NewConnection c : port.getBackECUPortConnections()) {
        if (c.getModuleInstance().isActive(cfg)) {
          modules.add(c.getModule());
        }
      }
    }
    return modules;
  }

  /**
   * Union of switch and ECU port parameters; the set removes a parameter reachable from both.
   */
  @Override
  public Collection<Element> getChildrenVersions()
  {
    Collection<Element> children = new HashSet<>();
    children.addAll(getSwitchPortParameters());
    children.addAll(getECUPortParameters());
    return children;
  }

  /**
   * Method to add an ECUPort to the EthernetModule. Returns the added
   * port. See: {@link #addPort()}
   *
   * @return Newly created ECU Port
   */
  public Port addECUPort()
  {
    // The new port counts as an ECU port only while its isSwitchPort() flag is false, because
    // getECUPorts filters on that flag.
    return privAddPort();
  }

  /**
   * Method to add a SwitchPort to the EthernetModule. Returns the added
   * port. See: {@link #addPort()}
   *
   * @return Newly created Switch Port.
   */
  public Port addSwitchPort()
  {
    Port port = privAddPort();
    // Setting the flag straight after creation moves the port from the ECU port list to the switch
    // port list.
    port.setSwitchPort(true);
    return port;
  }

  /**
   * Returns all ECUPorts
   */
  public Collection<Port> getECUPorts()
  {
    return getPorts(false);
  }

  /**
   * Returns all SwitchPorts
   */
  public Collection<Port> getSwitchPorts()
  {
    return getPorts(true);
  }

  /**
   * The condition is equivalent to port.isSwitchPort() == switchPort, so every port falls into
   * exactly one of the two lists. A new list is built on each call, in the order of getPorts().
   */
  private Collection<Port> getPorts(boolean switchPort)
  {
    Collection<Port> ports = new ArrayList<>();
    for (Port port : getPorts()) {
      if ((!switchPort && !port.isSwitchPort()) || (switchPort && port.isSwitchPort())) {
        ports.add(port);
      }
    }
    return ports;
  }

  /**
   * Removes the passed {@link Port} from this {@link EthernetModule}.
   * Only a free Port, no ModuleInstance, can be removed from
   * a {@link EthernetModule}
   */
  public void removePort(Port p) throws
      IllegalRemoveConnectedPortException,
      IllegalRemoveConnectedSwitchPortException,
      IllegalRemoveConnectedVModuleException
  {
    // Precondition: the port must be in this module's list and point back to this module. The
    // checks then run in a fixed order that decides the exception: a port with both direct
    // connections and back ports throws IllegalRemoveConnectedPortException, not the switch-port
    // one.
    Assert.isTrue(getPorts().contains(p));
    Assert.isIdentical(p.getModule(), this);
    if (!p.getNewConnections().isEmpty()) {
      throw new IllegalRemoveConnectedPortException(this);
    }
    if (!p.getBackECUPortConnections().isEmpty()) {
      throw new IllegalRemoveConnectedVModuleException(this);
    }
    if (!p.getBackPorts().isEmpty()) {
      throw new IllegalRemoveConnectedSwitchPortException(this);
    }
    primRemovePort(p);
  }

  /**
   * Returns all SwitchPortParameters
   */
  public Collection<SwitchPortParameter> getSwitchPortParameters()
  {
    // A parameter shared by several switch ports is kept once because of the set.
    Collection<SwitchPortParameter> params = new HashSet<>();
    for (Port p : getSwitchPorts()) {
      params.addAll(p.getSwitchPortParameters());
    }
    return params;
  }

  /**
   * Returns all PortParameters
   */
  public Collection<AbstractPortParameter> getPortParameters()
  {
    // Merges both parameter kinds into one set; the ECU/switch split is lost in the result.
    Collection<AbstractPortParameter> params = new HashSet<>();
    params.addAll(getECUPortParameters());
    params.addAll(getSwitchPortParameters());
    return params;
  }

  /**
   * Returns all ECUPortParameters
   */
  public Collection<ECUPortParameter> getECUPortParameters()
  {
    Collection<ECUPortParameter> params = new HashSet<>();
    for (Port p : getECUPorts()) {
      params.addAll(p.getECUPortParameters());
    }
    return params;
  }

  // FOLLOWING METHODS ARE USED BY THE VERSIONING FRAMEWORK. #################
  public static Class<?>[] getChildrenVersionClasses()
  {
    return CHILDREN_VERSION_CLASSES;
  }

  public static Class<?>[] getParentVersionClasses()
  {
    return PARENT_VERSION_CLASSES;
  }

  // OVERRIDDEN / USED BY DIFF #####################

  @Override
  public Collection<NewConnection> getECUPortConnections(ECU ecu)
  {
    // Looks only at ECU ports and at connections on an EthernetBus. A null ecu matches connections
    // of any ECU, and otherwise the ECU is compared by identity.
    Collection<NewConnection> coll = new HashSet<>();
    for (Port port : getECUPorts()) {
      for (NewConnection c : port.getNewConnections()) {
        if (c.getBus() instanceof EthernetBus && (ecu == null || c.getECU() == ecu)) {
          coll.add(c);
        }
      }
    }
    return coll;
  }

  /**
   * Works on the configuration view rather than on the raw connections. For each ECU port it takes
   * the module instances in the configuration and skips those whose owner differs from a non-null
   * ecu. It then keeps the instance's connections for that port whose bus equals the given bus.
   * getConnections yields a value object whose content is cast unchecked to a connection
   * collection.
   */
  public Collection<NewConnection> getECUPortConnections(Configuration configuration, ECU ecu, EthernetBus bus)
  {
    Collection<NewConnection> coll = new HashSet<>();
    for (Port port : getECUPorts()) {
      for (ModuleInstance inst : port.getModuleInstances(configuration)) {
        if (ecu != null && !ObjectUtilities.areObjectsEqual(ecu, inst.getOwner())) {
          continue;
        }
        for (NewConnection c : (Collection<NewConnection>) (Collection) inst.getConnections(configuration, port)
            .getValue()) {
          if (ObjectUtilities.areObjectsEqual(bus, c.getBus())) {
            coll.add(c);
          }
        }
      }
    }
    return coll;
  }

  /**
   * Passing a null bus makes the four-argument overload accept any port that has at least one bus.
   */
  public Collection<Port> getPortsWithBusConnection(ECU ecu, Configuration configuration, boolean isECUPort)
  {
    return getPortsWithBusConnection(ecu, null, configuration, isECUPort);
  };

  /**
   * Since && binds tighter than ||, a null bus selects ports with a non-empty bus set, while a
   * given bus selects ports whose bus set contains it. isECUPort chooses between ECU ports and
   * switch ports.
   */
  public Collection<Port> getPortsWithBusConnection(ECU ecu, Bus bus, Configuration configuration, boolean isECUPort)
  {
    Collection<Port> ports = new ArrayList<>();
    for (Port port : isECUPort ? getECUPorts() : getSwitchPorts()) {
      Set<Bus> busses = port.getBusses(configuration, ecu);
      if (bus == null && !busses.isEmpty() || bus != null && busses.contains(bus)) {
        ports.add(port);
      }
    }
    return ports;
  }

  /**
   * Uses the same filter as getECUPortConnections(ECU), but returns ports. The break adds a port
   * at its first matching connection, so each port appears at most once.
   */
  public Collection<Port> getECUPortsWithConnection(ECU ecu)
  {
    Collection<Port> ecuPorts = new ArrayList<>();
    // considers actual and historic connections
    for (Port port : getECUPorts()) {
      for (NewConnection c : port.getNewConnections()) {
        if (c.getBus() instanceof EthernetBus && (ecu == null || c.getECU() == ecu)) {
          ecuPorts.add(port);
          break;
        }
      }
    }
    return ecuPorts;
  }

  @Override
  public Collection<NewConnection> getPortConnections(ECU ecu)
  {
    // Same filter as getECUPortConnections(ECU), but over all ports, so connections on switch
    // ports are included as well.
    Collection<NewConnection> coll = new HashSet<>();
    for (Port port : getPorts()) {
      for (NewConnection c : port.getNewConnections()) {
        if (c.getBus() instanceof EthernetBus && (ecu == null || c.getECU() == ecu)) {
          coll.add(c);
        }
      }
    }
    return coll;
  }

  @Override
  public boolean isEthernet()
  {
    return true;
  }

  /**
   * Stores whether this Module is a DoIP Edge Node.
   * This is specified as a reference on the configurable attributes.
   */
  public final static ConfigurableAttributeRef<Boolean, InheritableBoolean> DO_IP_REF = ConfigurableAttributeRef
          .create(EthernetModule.class, "doIPEdgeNode", Boolean.class, InheritableBoolean.class,
                  Port.class, Bus.class);

  /**
   * Resolves in two phases. First, any assignment of exactly cfg whose connection for port and bus
   * holds a non-null value wins, and that value is returned as not inherited. Otherwise each
   * module instance offers its dominating assignment among those having such a connection. Among
   * these offers, the one with the lowest configuration is taken, and its value is returned as
   * inherited. With no offers at all, the result is false and marked inherited.
   */
  public InheritedValue<Boolean> getDoIPEdgeNode(Configuration cfg, Port port, Bus bus)
  {
    Collection<ModuleInstance> moduleInstances = getModuleInstances();
    // First: Check whether there is an assignment in the given configuration.
    // If it is there we use only this
    for (ModuleInstance moduleInstance : moduleInstances) {
      for (ConfigurationAssignment4ModuleInstance ca : moduleInstance.getConfigurationAssignments()) {
        // findConnection is evaluated up to three times per assignment, and the value check only
        // runs once a connection exists.
        if (ca.getConfiguration().isSame(cfg)
                && ca.findConnection(port, bus) != null
                && ca.findConnection(port, bus).getDoIPEdgeNode().getValue() != null) {
          return InheritedValue.create(
                  ca.findConnection(port, bus).getDoIPEdgeNode().getValue(), false);
        }
      }
    }

    // Otherwise: Find all assignments that may have a value.
    List<ConfigurationAssignment4ModuleInstance> dominatingAssignments = new ArrayList<>();
    for (ModuleInstance moduleInstance : moduleInstances) {
      List<ConfigurationAssignment4ModuleInstance> allAssignmentsWithConnection = new ArrayList<>();
      for (ConfigurationAssignment4ModuleInstance ca : moduleInstance.getConfigurationAssignments()) {
        if (ca.findConnection(port, bus) != null) {
          allAssignmentsWithConnection.add(ca);
        }
      }
      ConfigurationAssignment4ModuleInstance dominatingAssignment = ConfigurationAssignment4ModuleInstance
              .findDominatingAssignment(allAssignmentsWithConnection, ConfigurationAssignment4ModuleInstance.DO_IP_REF, cfg, port,
                      bus);

      if (dominatingAssignment != null) {
        dominatingAssignments.add(dominatingAssignment);
      }

    }

    if (dominatingAssignments.isEmpty()) {
      return InheritedValue.create(false, true);
    }
    else {
      // now calculate the 'dominating' assignment
      ConfigurationAssignment4ModuleInstance caWithLowestConf = null;
      // Begins with the first candidate and switches to a later one when the later candidate's
      // configuration is among the current one's sub-configurations. For example, candidates from
      // X and then Y with Y under X yield Y. Unrelated configurations keep the earlier candidate,
      // so the list order matters.
      for (ConfigurationAssignment4ModuleInstance configurationAssignment4ModuleInstance : dominatingAssignments) {
        if (caWithLowestConf == null) {
          caWithLowestConf = configurationAssignment4ModuleInstance;
        }
        else {
          for (Configuration subConf : caWithLowestConf.getConfiguration().getSubConfigurations()) {
            if (subConf.isSame(configurationAssignment4ModuleInstance.getConfiguration())) {
              caWithLowestConf = configurationAssignment4ModuleInstance;
              break;
            }
          }
        }

      }

      if (caWithLowestConf == null) {
        return InheritedValue.create(false, true);
      }
      else {
        // now return the correct value, do not allow null values (should only happen in very special cases, e.g. gateway)
        InheritableBoolean doIPEdgeNode = caWithLowestConf.getDoIPEdgeNode(port, bus);
        // A null value here trips the assertion instead of being returned.
        Assert.isNotNull(doIPEdgeNode.getValue());
        return InheritedValue.create(doIPEdgeNode.getValue(), true);
      }
    }
  }

  /**
   * Updates every matching connection across all instances' assignments for exactly cfg. If no
   * assignment of cfg holds a connection for port and bus, nothing is written and no assignment is
   * created.
   */
  public void setDoIPEdgeNode(Configuration cfg, Port port, Bus bus, InheritableBoolean doIp)
  {
    for (ModuleInstance moduleInstance : getModuleInstances()) {
      for (ConfigurationAssignment4ModuleInstance ca : moduleInstance.getConfigurationAssignments()) {
        if (ca.getConfiguration().isSame(cfg) && ca.findConnection(port, bus) != null) {
          final NewConnection aConnection = ca.findConnection(port, bus);
          aConnection.setDoIPEdgeNode(doIp);
        }
      }
    }
  }
}
