/*
 * JPA entity for a FlexRay cluster that links to up to two channels (A and B) and one parameter
 * object, each a many-to-one reference. Each link has a Local setter that detaches the old target
 * with its primRemove method, attaches the new one with primAdd, and then stores the field. The
 * plain setters do the same and then call addConfigurationHierarchically on a non-null target.
 * Queries for ECUs, module instances and key slots merge the results of both channels. Copy and
 * release go through the Local setters so that the back-references on the targets stay in step.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "F_CLST")
@DiscriminatorValue("FlexRayCluster")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FlexRayCluster extends StandardElement implements ITPNetElement {

  /**
   * Returned by the static getters below; the cluster has no parent version classes, and its
   * children are its channel and parameter types.
   */
  static private final Class<?>[] PARENT_VERSION_CLASSES = {};
  static private final Class<?>[] CHILDREN_VERSION_CLASSES = { FlexRayChannel.class, FlexRayClusterParameter.class };

  @ManyToOne(targetEntity = FlexRayChannel.class)
  @JoinColumn(name = "CHANNEL_A")
  private FlexRayChannel mChannelA;
  @ManyToOne(targetEntity = FlexRayChannel.class)
  @JoinColumn(name = "CHANNEL_B")
  private FlexRayChannel mChannelB;
  @ManyToOne(targetEntity = FlexRayClusterParameter.class)
  @JoinColumn(name = "F_CLST_PARAM_ID")
  private FlexRayClusterParameter mParameter;

  public FlexRayCluster(String name) {
    super(name);
  }

  /**
   * Empty constructor necessary for JPA entity
   */
  public FlexRayCluster() {
  }

  public final FlexRayChannel getFlexRayChannelA() {
    return mChannelA;
  }

  /**
   * Order matters: the old channel is detached before the new one is attached. Passing the current
   * channel detaches it and then re-attaches it. Passing null only clears the link.
   */
  public final void setFlexRayChannelALocal(FlexRayChannel pChannel) {
    if (mChannelA != null) {
      mChannelA.primRemoveClusterA(this);
    }
    if (pChannel != null) {
      pChannel.primAddClusterA(this);
    }
    mChannelA = pChannel;
  }

  /**
   * Configuration is propagated only for a non-null channel, so passing null just unlinks without
   * touching configurations.
   */
  public final void setFlexRayChannelA(FlexRayChannel pChannel) {
    setFlexRayChannelALocal(pChannel);
    if (pChannel != null) {
      addConfigurationHierarchically(pChannel);
    }
  }

  public final FlexRayChannel getFlexRayChannelB() {
    return mChannelB;
  }

  public final void setFlexRayChannelBLocal(FlexRayChannel pChannel) {
    if (mChannelB != null) {
      mChannelB.primRemoveClusterB(this);
    }
    if (pChannel != null) {
      pChannel.primAddClusterB(this);
    }
    mChannelB = pChannel;
  }

  public final void setFlexRayChannelB(FlexRayChannel pChannel) {
    setFlexRayChannelBLocal(pChannel);
    if (pChannel != null) {
      addConfigurationHierarchically(pChannel);
    }
  }

  public final Collection<FlexRayChannel> getFlexRayChannels() {
    // A TreeSet without a comparator orders the channels by their natural ordering. If A and B
    // compare equal, only one is kept.
    Collection<FlexRayChannel> lChannels = new TreeSet<>();
    if (getFlexRayChannelA() != null) {
      lChannels.add(getFlexRayChannelA());
    }
    if (getFlexRayChannelB() != null) {
      lChannels.add(getFlexRayChannelB());
    }
    return lChannels;
  }

  public final Collection<FlexRayChannel> getFlexRayChannels(Configuration config) {
    Collection<FlexRayChannel> lChannel = getFlexRayChannels();
    // The result is whatever filterActive leaves in this fresh collection, so the cluster's own
    // fields are not affected.
    ConfigurationAssignment.filterActive(config, lChannel);
    return lChannel;
  }

  public Collection<ECU> getECUs(Configuration pConfig) {
    // The TreeSet drops an ECU that sits on both channels and returns the rest in natural order.
    Collection<ECU> res = new TreeSet<>();

    // Add ECUs from channel A
    if (getFlexRayChannelA() != null) {
      res.addAll(getFlexRayChannelA().getECUs(pConfig));
    }

    // Add ECUs from channel B
    if (getFlexRayChannelB() != null) {
      res.addAll(getFlexRayChannelB().getECUs(pConfig));
    }

    return res;
  }

  public Collection<ModuleInstance> getModuleInstances(Configuration pConfig) {
    // A HashSet removes duplicates by equals and hashCode and has no defined order, unlike the ECU
    // query above.
    Collection<ModuleInstance> res = new HashSet<>();

    // Add module instances from channel A
    if (getFlexRayChannelA() != null) {
      res.addAll(getFlexRayChannelA().getModuleInstances(pConfig));
    }

    // Add module instances from channel B
    if (getFlexRayChannelB() != null) {
      res.addAll(getFlexRayChannelB().getModuleInstances(pConfig));
    }

    return res;
  }

  public FlexRayClusterParameter getParameter() {
    return mParameter;
  }

  public void setParameterLocal(FlexRayClusterParameter pParameter) {
    if (mParameter != null) {
      mParameter.primRemoveCluster(this);
    }
    if (pParameter != null) {
      pParameter.primAddCluster(this);
    }
    mParameter = pParameter;
  }

  public void setParameter(FlexRayClusterParameter pParameter) {
    setParameterLocal(pParameter);
    if (pParameter != null) {
      addConfigurationHierarchically(pParameter);
    }
  }

  @Override
  public Collection<Element> getChildrenVersions() {
    // Holds both channels and the parameter when they are set; the parent side is empty.
    Collection<Element> children = new HashSet<>();

    children.addAll(getFlexRayChannels());
    if (getParameter() != null) {
      children.add(getParameter());
    }

    return children;
  }

  public InheritedValue<MappingFileObject> getMappingFile(Configuration pConfiguration) {
    // Channel A wins only when its mapping file value is non-null. Otherwise B's result is
    // returned even if its value is null, and null is returned when B is absent. For example, A
    // set with a null value and no B gives null.
    if (getFlexRayChannelA() != null && getFlexRayChannelA().getMappingFile(pConfiguration).getValue() != null) {
      return getFlexRayChannelA().getMappingFile(pConfiguration);
    } else if (getFlexRayChannelB() != null) {
      return getFlexRayChannelB().getMappingFile(pConfiguration);
    } else {
      return null;
    }
  }
  
  public Properties getMappingFileProperties(Configuration pConfiguration) {
    // Unlike getMappingFile, channel A is chosen whenever it is set, whatever its properties
    // contain.
    if (getFlexRayChannelA() != null) {
      return getFlexRayChannelA().getMappingFileProperties(pConfiguration);
    } else if (getFlexRayChannelB() != null) {
      return getFlexRayChannelB().getMappingFileProperties(pConfiguration);
    } else {
      return null;
    }
  }

  @Override
  public Collection<Element> getParentVersions() {
    return Collections.emptySet();
  }

  @Override
  public void initializeAssociations() {
    super.initializeAssociations();
    // Clears the fields directly without calling primRemove on the old targets, unlike release.
    mParameter = null;
    mChannelA = null;
    mChannelB = null;
  }

  @Override
  protected FlexRayCluster copy(ObjectRegistry pReg, Map<VersionPart, VersionPart> copyMap) {
    // The Local setters register the copy on the same parameter and channels as this object
    // without adding configurations.
    FlexRayCluster lCopy = (FlexRayCluster) super.copy(pReg, copyMap);
    lCopy.setParameterLocal(mParameter);
    lCopy.setFlexRayChannelALocal(mChannelA);
    lCopy.setFlexRayChannelBLocal(mChannelB);
    return lCopy;
  }

  @Override
  public void release(Factory pFactory) {
    super.release(pFactory);
    // Runs after super.release and detaches this cluster from each target's back-reference before
    // clearing the field.
    setParameterLocal(null);
    setFlexRayChannelALocal(null);
    setFlexRayChannelBLocal(null);
  }

  public static Class<?>[] getChildrenVersionClasses() {
    return CHILDREN_VERSION_CLASSES;
  }

  public static Class<?>[] getParentVersionClasses() {
    return PARENT_VERSION_CLASSES;
  }

  /**
   * Gets a list sorted by ascending keySlotID from all child ECUs of this FRCluster (filtered by configuration).
   * 
   * @param pConfiguration the configuration to filter by
   */
  public Collection<Integer> getSortedKeySlots(Configuration pConfiguration) {
    // The set collapses ECUs that share a key slot. For example, ECUs with IDs 7, 3 and 7 give [3,
    // 7]. ECUs with no parameter or a null key slot ID are skipped.
    Set<Integer> keySlotIDs = new HashSet<>();

    for (ECU child : getECUs(pConfiguration)) {
      if ((child.getLokFRParameter(pConfiguration) != null) && (child.getLokFRParameter(pConfiguration).getKeySlotId() != null)) {
        keySlotIDs.add(child.getLokFRParameter(pConfiguration).getKeySlotId());
      }
    }
    List<Integer> keySlots = new ArrayList<>(keySlotIDs);
    Collections.sort(keySlots);
    return keySlots;
  }

  @Override
  public boolean supportsInheritedVersion() {
    return true;
  }

  @Override
  public Collection<? extends Bus> getTpBusses(Configuration pConfig) {
    // The transport buses of the cluster are its channels that are active in the given
    // configuration.
    return getFlexRayChannels(pConfig);
  }

  @Override
  public ECU.TPType getTpTechnology() {
    return ECU.TPType.FR;
  }
}
