/*
 * A persisted gateway module that owns a set of transformations and a set of TP routings. Each
 * adder links the child back to the module through primSetTransformationModule and marks the
 * module dirty; each remover unlinks it again. Queries filter the one shared transformation set by
 * subtype, frame group or configuration. Version, configuration-assignment, port and communication
 * queries are answered by gathering the results of the transformations, and the children-version
 * query also adds the routings' TP connections. For a module not loaded from the database, both
 * sets stay null until initializeAssociations creates them.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveConnectedPortException;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemovePortException;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

@Entity
@Table(name = "MOD")
@DiscriminatorValue("TransformationModule")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class TransformationModule extends Module {

  /**
   * Names of the three typed transformation lists, matching getZu1Transformations,
   * getAuf1Transformations and getAusNTransformations.
   */
  public static final String[] DIFF_COMPONENTS = new String[] { "zu1Transformations", "auf1Transformations",
      "ausNTransformations" };
  private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] { ECU.class };
  /**
   * getChildrenVersionClasses returns this same array instance to every caller.
   */
  private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { CANMessage.class,
      CANFrame.class, PDU.class, FlexRayFrame.class, LINFrame.class, MessageStructure.class, MOSTParameter.class,
      MOSTFunction.class, MOSTFBlock.class, TPConnection.class, EthernetFrame.class,
      EthernetPDU.class };

  /**
   * Mapped by backTransformationModule on the transformation side; with orphanRemoval, a
   * transformation dropped from this set is deleted along with the module's changes. Join batch
   * fetching loads them together with the modules.
   */
  @OneToMany(mappedBy = "backTransformationModule", cascade = CascadeType.ALL, orphanRemoval = true)
  @BatchFetch(BatchFetchType.JOIN)
  private Set<Transformation> transformations;

  /**
   * Same ownership rules as transformations, but without batch fetching.
   */
  @OneToMany(mappedBy = "backTransformationModule", cascade = CascadeType.ALL, orphanRemoval = true)
  private Set<TPRouting> tpRoutings;

  public TransformationModule() {
  }

  public TransformationModule(String name) {
    super(name);
  }

  @Override
  protected TransformationModule copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
    // A null map is replaced so that super.copy and every transformation copy register into one
    // shared map.
    if (copyMap == null)
      copyMap = new HashMap<VersionPart, VersionPart>();

    TransformationModule copy = (TransformationModule) super.copy(reg, copyMap);

    // Only the transformations are copied in this method; each goes through primAddTransformation
    // so its back-reference points to the copy, not the original.
    for (Transformation transformation : transformations) {
      copy.primAddTransformation(transformation.copy(reg, copyMap));
    }

    return copy;
  }

  @Override
  public void initializeAssociations() {
    super.initializeAssociations();
    // Replaces any existing sets with empty ones, so calling this on a populated module drops its
    // children from memory.
    transformations = new HashSet<>();
    tpRoutings = new HashSet<>();
  }

  /**
   * Returns the live set, not a copy.
   */
  private Collection<Transformation> getTransformations() {
    return transformations;
  }
  
  /**
   * Builds a new list of only the transformations active in cfg; the order follows the HashSet
   * iteration.
   */
  public Collection<Transformation> getTransformations(Configuration cfg) {
    Collection<Transformation> res = new ArrayList<>();
    for (Transformation t : getTransformations())
      if (t.isActive(cfg))
        res.add(t);
    return res;
  }

  @SuppressWarnings("unchecked")
  private <T extends Transformation> List<T> transformations(Class<T> cl) {
    List<T> res = new ArrayList<>();
    for (Transformation t : transformations)
      if (cl.isInstance(t))
        res.add((T) t);
    return res;
  }

  public List<Zu1Transformation> getZu1Transformations() {
    return transformations(Zu1Transformation.class);
  }

  public List<Zu1Transformation> getZu1Transformations(Long frameGroup) {
    // A null frameGroup fails the assertion. Transformations without a group are skipped, and
    // compareTo compares Long values rather than identities, so group 3 matches 3L even when they
    // are different Long objects.
    Assert.isTrue(frameGroup != null);
    List<Zu1Transformation> trafos = new ArrayList<Zu1Transformation>();
    for (Zu1Transformation t : getZu1Transformations())
      if (t.getFrameGroup() != null && (frameGroup.compareTo(t.getFrameGroup()) == 0))
        trafos.add(t);
    return trafos;
  }

  public Zu1Transformation addZu1Transformation() {
    Zu1Transformation transformation = new Zu1Transformation();
    primAddTransformation(transformation);
    return transformation;
  }

  /**
   * Release runs while the transformation is still linked; then removal from the set lets
   * orphanRemoval delete it, and the back-reference is cleared.
   */
  public void removeZu1Transformation(Zu1Transformation transformation) {
    transformation.release();
    transformations.remove(transformation);
    transformation.primSetTransformationModule(null);
    markAsDirty();
  }

  public List<Auf1Transformation> getAuf1Transformations() {
    return transformations(Auf1Transformation.class);
  }

  public void addTransformation(Transformation transformation) {
    primAddTransformation(transformation);
  }

  /**
   * Adding an instance already in the set leaves the set unchanged but still resets its
   * back-reference and marks the module dirty.
   */
  private void primAddTransformation(Transformation transformation) {
    transformations.add(transformation);
    transformation.primSetTransformationModule(this);
    markAsDirty();
  }

  public Auf1Transformation addAuf1Transformation() {
    Auf1Transformation transformation = new Auf1Transformation();
    primAddTransformation(transformation);
    return transformation;
  }

  public void removeAuf1Transformation(Auf1Transformation transformation) {
    transformation.release();
    transformations.remove(transformation);
    transformation.primSetTransformationModule(null);
    markAsDirty();
  }

  public List<AusNTransformation> getAusNTransformations() {
    return transformations(AusNTransformation.class);
  }

  public AusNTransformation addAusNTransformation() {
    AusNTransformation transformation = new AusNTransformation();
    primAddTransformation(transformation);
    return transformation;
  }

  public void removeAusNTransformation(AusNTransformation transformation) {
    transformation.release();
    transformations.remove(transformation);
    transformation.primSetTransformationModule(null);
    markAsDirty();
  }

  public TPRouting addTPRouting() {
    TPRouting tpRouting = new TPRouting();
    primAddTPRouting(tpRouting);
    return tpRouting;
  }

  public void addTPRouting(TPRouting routing) {
    primAddTPRouting(routing);
  }

  private void primAddTPRouting(TPRouting routing) {
    tpRoutings.add(routing);
    routing.primSetTransformationModule(this);
    markAsDirty();
  }

  /**
   * Unlike the transformation removers, the routing is not released before it is unlinked.
   */
  public void removeTPRouting(TPRouting tpRouting) {
    tpRoutings.remove(tpRouting);
    tpRouting.primSetTransformationModule(null);
    markAsDirty();
  }

  public static Class<?>[] getChildrenVersionClasses() {
    return CHILDREN_VERSION_CLASSES;
  }

  @Override
  public Collection<Element> getInheritingChildrenVersions() {
    // Always a new empty set, whatever the module contains.
    return new HashSet<Element>();
  }

  @Override
  public Collection<Element> getChildrenVersions() {
    // Union of each transformation's children versions and each routing's non-null source and
    // target TP connections; the HashSet drops duplicates.
    Collection<Element> children = new HashSet<Element>();
    for (Transformation transformation : getTransformations()) {
      children.addAll(transformation.getChildrenVersions());
    }
    for (TPRouting tpRouting : tpRoutings) {
      if(tpRouting.getSourceTPConnection() != null)
        children.add(tpRouting.getSourceTPConnection());
      if(tpRouting.getTargetTPConnection() != null)
        children.add(tpRouting.getTargetTPConnection());
    }
    return children;
  }

  @Override
  public Collection<ConfigurationAssignment> getAllConfigurationAssignments() {
    // The transformations' assignments are appended to the collection returned by the superclass.
    Collection<ConfigurationAssignment> res = super.getAllConfigurationAssignments();
    for (Transformation t : getTransformations())
      res.addAll(t.getConfigurationAssignments());
    return res;
  }

  @Override
  public Collection<Port> getConnectedPorts() {
    // Only ports referenced by transformations count as connected; removePort uses this to refuse
    // removal.
    Set<Port> ports = new HashSet<>();
    for (Transformation transformation : getTransformations()) {
      ports.addAll(transformation.getConnectedPortsInTransformations());
    }
    return ports;
  }

  public static Class<?>[] getParentVersionClasses() {
    return PARENT_VERSION_CLASSES;
  }

  /**
   * Package-private: removes without clearing the back-reference or marking the module dirty.
   */
  void primRemoveTransformation(Transformation transformation) {
    transformations.remove(transformation);
  }

  @Override
  public void release(Factory reg) {
    // Each transformation is released before the module itself.
    for (Transformation transformation : getTransformations()) {
      transformation.release();
    }

    super.release(reg);
  }

  public Port addPort() {
    return privAddPort();
  }

  public void removePort(Port p) throws IllegalRemovePortException, IllegalRemoveConnectedPortException {
    // Both assertions are preconditions. Checks run in order: a port used by a transformation
    // raises IllegalRemovePortException, and a port with new connections raises
    // IllegalRemoveConnectedPortException.
    Assert.isTrue(getPorts().contains(p));
    Assert.isIdentical(p.getModule(), this);

    if (getConnectedPorts().contains(p))
      throw new IllegalRemovePortException(this);

    if (!p.getNewConnections().isEmpty())
      throw new IllegalRemoveConnectedPortException(this);

    primRemovePort(p);
  }

  public static Collection<Bus> getBusses(Port p, Configuration cfg, ECU ecu) {
    // A null port yields an empty immutable list instead of a lookup.
    if (p == null)
      return Collections.emptyList();
    else
      return p.getBusses(cfg, ecu);
  }

  @Override
  public void addToCommCollector(CommCollector r, Configuration cfg) {
    // Only transformations active in cfg contribute. In contrast, getCommunicatedInfos asks every
    // transformation and passes cfg on.
    for (Transformation trafo : getTransformations(cfg))
      trafo.addToCommCollector(r, cfg);
  }

  @Override
  public List<AbstractInfo> getCommunicatedInfos(Configuration cfg, Port p, CommNode.Direction dir) {
    List<AbstractInfo> res = new ArrayList<>();
    for (Transformation t : getTransformations())
      t.addCommunicatedInfos(cfg, p, dir, res);
    return res;
  }

  /**
   * Returns the live set; changes made through it skip the back-reference and dirty handling.
   */
  public final Set<TPRouting> getTpRoutings() {
    return tpRoutings;
  }

  /**
   * Keeps routings whose target TP connection has the given type in cfg; routings without a target
   * are excluded and the source side is not checked.
   */
  public Collection<TPRouting> getTpRoutings(ECU.TPType type, Configuration cfg) {
    Collection<TPRouting> routings = new HashSet<>();
    for (TPRouting tpRouting : getTpRoutings()) {
      if (tpRouting.getTargetTPConnection() != null &&
          tpRouting.getTargetTPConnection().getTPType(cfg) == type)
        routings.add(tpRouting);
    }
    return routings;
  }
}
