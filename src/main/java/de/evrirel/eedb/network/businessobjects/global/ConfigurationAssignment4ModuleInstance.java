/*
 * Stores, for one module instance in one configuration, the NewConnection objects that tie ports
 * to buses, along with persisted export flags and some in-memory copy-triggering choices. Reads
 * per port go through getConnections(Port), which builds an InheritableCollection from the
 * connection set and caches it in connectionsMap. The mutating methods clear that cache through
 * resetTransientData, so the next read rebuilds it from connections. setConnections is the main
 * write path: it either inherits, stores an explicit empty value, or stores a new set, and then
 * releases pending ECU port connections for any bus the port lost. When a new connection is added
 * on an Ethernet module, it takes the source IP address and DoIP edge-node value from a matching
 * connection of a sibling module instance.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ITransientData;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

/**
 * Per bus and port ConnectionMatrix.
 * 
 */
@Entity
@Table(name = "MOD_INST_CA")
@DiscriminatorValue(value = "ModuleInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4ModuleInstance extends ConfigurationAssignment implements ITransientData {

  /**
   * Declared with Port.class as an extra argument, matching the Port parameter of
   * getConnections(Port), which returns this value type.
   */
  public static final InheritableAttributeRef<Collection<NewConnection>, InheritableCollection<NewConnection>> CONNECTIONS_REF = InheritableAttributeRef
      .createIAR(ConfigurationAssignment4ModuleInstance.class, "connections", InheritableCollection.class, Port.class);

  public static final InheritableAttributeRef<Boolean, InheritableBoolean> COPY_TRIGGERING_SEL = InheritableAttributeRef.createIAR(
      ConfigurationAssignment4ModuleInstance.class, "copyTriggeringSel", InheritableBoolean.class);

  public static final InheritableAttributeRef<BusWithMessageTriggerings, InheritableToOneRelation<BusWithMessageTriggerings>> COPY_TRIGGERING_SRC = InheritableAttributeRef
      .createIAR(ConfigurationAssignment4ModuleInstance.class, "copyTriggeringSource", InheritableToOneRelation.class);

  public static final InheritableAttributeRef<Boolean, InheritableBoolean> EXPORT_MODULES = InheritableAttributeRef.createIAR(
      ConfigurationAssignment4ModuleInstance.class, "exportModules", InheritableBoolean.class);

  public static final InheritableAttributeRef<Boolean, InheritableBoolean> EXPORT_T_MODULE = InheritableAttributeRef.createIAR(
      ConfigurationAssignment4ModuleInstance.class, "exportTModule", InheritableBoolean.class);

  public static final InheritableAttributeRef<GatewayMatrixType, InheritableGatewayMatrixType> EXPORT_GATEWAY_TYPE_REF = InheritableAttributeRef
      .createIAR(ConfigurationAssignment4ModuleInstance.class, "exportGatewayType", InheritableGatewayMatrixType.class);

  /**
   * Takes Port and Bus as extra arguments, like getDoIPEdgeNode(Port, Bus).
   */
  public static final InheritableAttributeRef<Boolean, InheritableBoolean> DO_IP_REF = InheritableAttributeRef.createIAR(
      ConfigurationAssignment4ModuleInstance.class, "doIPEdgeNode", InheritableBoolean.class, Port.class, Bus.class);

  /**
   * Cascade ALL with orphanRemoval means that dropping a connection from this set also removes it
   * from the database. The owner side is kept in sync by addConnection through primSetOwner.
   */
  @OneToMany(targetEntity = NewConnection.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
  @BatchFetch(value = BatchFetchType.JOIN)
  private Set<NewConnection> connections;

  @ManyToOne(targetEntity = ModuleInstance.class)
  @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
  private ModuleInstance owner = null;

  @Embedded
  @AttributeOverride(name = "val", column = @Column(name = "EXP_MOD"))
  private InheritableBoolean exportModules = new InheritableBoolean();

  @Embedded
  @AttributeOverride(name = "val", column = @Column(name = "EXP_T_MOD"))
  private InheritableBoolean exportTModule = new InheritableBoolean();

  @Embedded
  @AttributeOverride(name = "val", column = @Column(name = "EXP_GW_TYPE"))
  private InheritableGatewayMatrixType exportGatewayType = new InheritableGatewayMatrixType();

  /**
   * Not persisted, so these two fields hold in-memory state only.
   */
  @Transient
  private InheritableBoolean copyTriggeringSel = new InheritableBoolean();

  @Transient
  private InheritableToOneRelation<BusWithMessageTriggerings> copyTriggeringSource = new InheritableToOneRelation<>();

  /**
   * Per-port cache of getConnections(Port) results. It is null until getConnectionsMap first
   * creates it, and copy and clone replace it so that no two objects share entries.
   */
  @Transient
  private ConcurrentHashMap<Port, InheritableCollection<NewConnection>> connectionsMap;

  /***
   * Initialize collections
   */
  @Override
  public void initializeAssociations() {
    super.initializeAssociations();
    // Every other method iterates connections without a null check, so this must run before they
    // are used on a new object.
    connections = new HashSet<>();
  }

  @Override
  public ConfigurationAssignment4ModuleInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
    ConfigurationAssignment4ModuleInstance copy = (ConfigurationAssignment4ModuleInstance) super.copy(reg, copyMap);
    copy.exportModules = exportModules.copy();
    copy.exportTModule = exportTModule.copy();
    copy.exportGatewayType = exportGatewayType.copy();

    // Each connection is copied and then attached through addConnection, so the copy owns its own
    // connections rather than sharing the originals.
    for (final NewConnection c : connections) {
      final NewConnection cCopy = c.copy(reg, copyMap);
      copy.addConnection(cCopy);
    }

    copy.connectionsMap = new ConcurrentHashMap<>();
    return copy;
  }

  @Override
  public void release() {
    // The connections are released but stay in the set; only the cached per-port views are
    // dropped.
    for (final NewConnection c : connections) {
      c.release();
    }

    resetTransientData();
  }

  @Override
  public boolean isRedundant() {
    // The assignment is redundant only if the parent agrees, there are no connections, and each
    // export flag is either null or inheriting. For example, a single explicit exportModules value
    // of true makes it non-redundant.
    return super.isRedundant() && connections.isEmpty() && (exportModules == null || exportModules.getInherit()) && (exportTModule == null || exportTModule.getInherit())
        && (exportGatewayType == null || exportGatewayType.getInherit());
  }

  @Override
  public ModuleInstance getOwner() {
    return owner;
  }

  public ECU getECU() {
    // The owner must already be set, since its owner is read without a null check.
    return getOwner().getOwner();
  }

  public void primSetOwner(final ModuleInstance owner) {
    this.owner = owner;
  }

  public Collection<NewConnection> getConnections() {
    // Returns a read-only view of the live set, so later changes to connections show through it.
    return Collections.unmodifiableCollection(connections);
  }

  public InheritableCollection<NewConnection> getConnections(Port p) {
    // A null port bypasses the cache because ConcurrentHashMap rejects null keys. Each call for
    // null therefore builds a fresh collection.
    if (p == null) {
      return privGetConnections(p);
    }
    // The cached collection is shared by every caller until resetTransientData clears the map.
    InheritableCollection<NewConnection> coll = getConnectionsMap().get(p);
    if (coll == null) {
      coll = privGetConnections(p);
      getConnectionsMap().put(p, coll);
    }
    return coll;
  }

  /**
   * Ports are compared by identity. If no connection uses p, the result stays in the inherit
   * state. If any does, even a placeholder with a null bus, the result holds those connections as
   * an explicit value. For example, one placeholder gives an explicit list with one element.
   */
  private InheritableCollection<NewConnection> privGetConnections(Port p) {
    InheritableCollection<NewConnection> res = new InheritableCollection<>();
    boolean inherit = true;
    Collection<NewConnection> coll = new ArrayList<>();
    for (NewConnection c : connections) {
      if (c.getPort() == p) {
        inherit = false;
        coll.add(c);
      }
    }
    if (!inherit) {
      res.setValue(coll);
    }
    return res;
  }

  public void setConnections(Port p, InheritableCollection<NewConnection> conn) {
    // This takes a snapshot of the buses the port reaches before any change, for comparison at the
    // end.
    final Set<Bus> busses = p.getBusses(getConfiguration(), getECU());
    if (conn.getInherit()) {
      // Inheriting releases and removes every connection of this port.
      inheritBusses(p);
    } else if (conn.getValue().isEmpty()) {
      // For an explicit empty value, connections with a bus are removed while null-bus
      // placeholders are kept. If none existed, one placeholder is added so that the port keeps an
      // entry of its own and no longer reads as inherited.
      if (!clearBusses(p, true)) {
        addConnection(p, null);
      }
    } else {
      // Copying the value into a HashSet drops duplicate connection objects before they are added.
      setNewConnections(p, new HashSet<>(conn.getValue()));
      getECU().updateLinBusMasterEntries();
    }
    // What remains are the buses that were lost. For example, with buses {A, B} before and {B}
    // after, only A gets its pending ECU port connections released.
    busses.removeAll(p.getBusses(getConfiguration(), getECU()));
    for (Bus bus : busses) {
      p.releasePendingECUPortConnections(getOwner().getOwner(), bus);
    }
    resetTransientData();
  }

  private void setNewConnections(Port p, Set<NewConnection> conn) {
    // With keepNullConnections false, placeholders are removed as well, so only the given
    // connections remain for this port.
    clearBusses(p, false);
    for (NewConnection c : conn) {
      addNewConnection(p, c);
    }
  }

  private void addConnection(final NewConnection c) {
    this.connections.add(c);
    c.primSetOwner(this);
    resetTransientData();
  }

  private void addNewConnection(Port p, NewConnection c) {
    // The port is set before the lookups so that the connection is stored under p even when it
    // came with another port.
    c.setPort(p);
    final String ipAddress = findExistingIpAddress(p, c.getBus());
    if (StringUtilities.isNotBlank(ipAddress)) {
      c.setSourceIPAddress(ipAddress);
    }
    final Boolean doIpEdgeNode = findExistingDoIpEdgeNode(p, c.getBus());
    if (doIpEdgeNode != null) {
      c.setDoIPEdgeNode(new InheritableBoolean(doIpEdgeNode));
    }
    addConnection(c);
  }

  /**
   * Creates a connection for p with the given bus, which setConnections passes as null to make a
   * placeholder. With a null bus, both lookups return without a value.
   */
  private void addConnection(Port p, Bus bus) {
    final NewConnection c = new NewConnection();
    addConnection(c);

    c.setBus(bus);
    c.setPort(p);
    final String ipAddress = findExistingIpAddress(p, bus);
    if (StringUtilities.isNotBlank(ipAddress)) {
      c.setSourceIPAddress(ipAddress);
    }
    final Boolean doIpEdgeNode = findExistingDoIpEdgeNode(p, bus);
    if (doIpEdgeNode != null) {
      c.setDoIPEdgeNode(new InheritableBoolean(doIpEdgeNode));
    }
  }

  /**
   * Searches every configuration assignment of every instance of the same Ethernet module, in any
   * configuration and including this assignment, and returns the first non-blank source IP for the
   * same port and bus. It returns an empty string if the owner is missing or not Ethernet, or if
   * the port or bus is null.
   */
  private String findExistingIpAddress(Port p, Bus bus) {
    final ModuleInstance moduleInstance = getOwner();
    if (moduleInstance != null && moduleInstance.getModule() instanceof EthernetModule && p != null && bus != null) {
      final EthernetModule module = (EthernetModule) moduleInstance.getModule();
      for (ModuleInstance tmp : module.getModuleInstances()) {
        for (ConfigurationAssignment4ModuleInstance ca4MI : tmp.getConfigurationAssignments()) {
          final NewConnection connection = ca4MI.findConnection(p, bus);
          if (connection != null && StringUtilities.isNotBlank(connection.getSourceIPAddress())) {
            return connection.getSourceIPAddress();
          }
        }
      }
    }
    return "";
  }

  /**
   * Works like findExistingIpAddress, but only considers assignments whose configuration isSame as
   * this one. It returns the first non-null DoIP value, or null when there is none.
   */
  private Boolean findExistingDoIpEdgeNode(final Port p, final Bus bus) {
    Boolean doIpEdgeNode = null;
    final ModuleInstance moduleInstance = getOwner();
    if (moduleInstance != null && moduleInstance.getModule() instanceof EthernetModule && p != null && bus != null) {
      final EthernetModule module = (EthernetModule) moduleInstance.getModule();
      for (ModuleInstance tmp : module.getModuleInstances()) {
        for (ConfigurationAssignment4ModuleInstance ca4MI : tmp.getConfigurationAssignments()) {
          if (getConfiguration().isSame(ca4MI.getConfiguration())) {
            final NewConnection connection = ca4MI.findConnection(p, bus);
            if (connection != null && connection.getDoIPEdgeNode() != null && connection.getDoIPEdgeNode().getValue() != null) {
              return connection.getDoIPEdgeNode().getValue();
            }
          }
        }
      }
    }
    return doIpEdgeNode;
  }

  public void releaseConnection(NewConnection c) {
    // The connection is released only if it was actually in this set, so passing a foreign
    // connection changes nothing.
    if (connections.remove(c)) {
      c.release();
      resetTransientData();
    }
  }

  private void inheritBusses(Port p) {
    // Removal goes through the iterator so that the set can shrink during the loop without a
    // ConcurrentModificationException.
    for (Iterator<NewConnection> i = connections.iterator(); i.hasNext();) {
      final NewConnection c = i.next();
      if (c.getPort() == p) {
        c.release();
        i.remove();
      }
    }
  }

  /**
   * Returns true only when keepNullConnections is set and a null-bus connection for p survived.
   * With false, it always returns false.
   */
  private boolean clearBusses(Port p, boolean keepNullConnections) {
    boolean nullConnectionsExists = false;
    for (Iterator<NewConnection> i = connections.iterator(); i.hasNext();) {
      final NewConnection c = i.next();
      if (c.getPort() == p) {
        if (c.getBus() == null && keepNullConnections) {
          nullConnectionsExists = true;
        } else {
          c.release();
          i.remove();
        }
      }
    }
    return nullConnectionsExists;
  }

  public Collection<Bus> getBusses() {
    return getBusses(connections);
  }

  /**
   * Connections with a null bus, such as placeholders, are skipped, and the HashSet removes buses
   * that occur more than once.
   */
  private Collection<Bus> getBusses(Collection<NewConnection> cons) {
    Collection<Bus> res = new HashSet<>();
    for (NewConnection c : cons) {
      if (c.getBus() != null) {
        res.add(c.getBus());
      }
    }
    return res;
  }

  public Collection<Port> getCPUAndSwitchPorts() {
    return getCPUAndSwitchPorts(connections);
  }

  /**
   * Builds the union of the ECU ports of all connections, without duplicates.
   */
  private Collection<Port> getCPUAndSwitchPorts(Collection<NewConnection> cons) {
    Collection<Port> res = new HashSet<>();
    for (NewConnection c : cons) {
      res.addAll(c.getEcuPorts());
    }
    return res;
  }

  public InheritableBoolean getCopyTriggeringSel() {
    return copyTriggeringSel;
  }

  public void setCopyTriggeringSel(InheritableBoolean selected) {
    this.copyTriggeringSel = selected;
  }

  public InheritableToOneRelation<BusWithMessageTriggerings> getCopyTriggeringSource() {
    return copyTriggeringSource;
  }

  public void setCopyTriggeringSource(InheritableToOneRelation<BusWithMessageTriggerings> selected) {
    this.copyTriggeringSource = selected;
  }

  public InheritableBoolean getExportModules() {
    return exportModules;
  }

  public void setExportModules(InheritableBoolean selected) {
    exportModules = selected;
  }

  public InheritableBoolean getExportTModule() {
    return exportTModule;
  }

  public void setExportTModule(InheritableBoolean selected) {
    exportTModule = selected;
  }

  /**
   * Produces one "busName.portName" string for each ECU port of each connection whose bus lies in
   * cfg, or for all of them when cfg is null. For example, bus B1 with port P2 gives "B1.P2".
   */
  public Set<String> getPortStrings(Configuration cfg) {
    final Set<String> strings = new HashSet<String>();
    for (NewConnection c : connections) {
      if (!c.getEcuPorts().isEmpty()) {
        for (Port p : c.getEcuPorts()) {
          if (cfg == null || cfg.contains(c.getBus())) {
            strings.add(c.getBus().getName() + "." + p.getName());
          }
        }
      }
    }
    return strings;
  }

  public InheritableGatewayMatrixType getExportGatewayType() {
    return exportGatewayType;
  }

  public void setExportGatewayType(InheritableGatewayMatrixType type) {
    exportGatewayType = type;
  }

  /**
   * Returns null when no matching connection exists, which is different from a connection whose
   * flag is inheriting.
   */
  public InheritableBoolean getDoIPEdgeNode(final Port port, final Bus bus) {
    final NewConnection nConnection = findConnection(port, bus);
    if (nConnection != null) {
      return nConnection.getDoIPEdgeNode();
    }
    return null;
  }

  /**
   * Does nothing if no connection matches port and bus.
   */
  public void setDoIPEdgeNode(final Port port, final Bus bus, final InheritableBoolean doIpEdgeNode) {
    final NewConnection nConnection = findConnection(port, bus);
    if (nConnection != null) {
      nConnection.setDoIPEdgeNode(doIpEdgeNode);
    }
  }

  /**
   * Returns the first connection whose port is an ECU port isSame to port and whose bus isSame to
   * bus. bus must not be null, because isSame is called on it.
   */
  public NewConnection findConnection(final Port port, final Bus bus) {
    for (NewConnection c : connections) {
      if (c.getPort() != null && c.getPort().isECUPort() && c.getPort().isSame(port) && bus.isSame(c.getBus())) {
        return c;
      }
    }
    return null;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // The clone gets its own empty cache instead of sharing the one from the original.
    ConfigurationAssignment4ModuleInstance clone = (ConfigurationAssignment4ModuleInstance) super.clone();
    clone.connectionsMap = new ConcurrentHashMap<>();
    return clone;
  }

  ConcurrentHashMap<Port, InheritableCollection<NewConnection>> getConnectionsMap() {
    // The map is created on first use, which is why resetTransientData must check for null.
    if (connectionsMap == null) {
      connectionsMap = new ConcurrentHashMap<>();
    }
    return connectionsMap;
  }

  @Override
  public final void resetTransientData() {
    if (connectionsMap != null) {
      connectionsMap.clear();
    }
  }
}
