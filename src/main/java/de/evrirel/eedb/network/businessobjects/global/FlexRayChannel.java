/*
 * A persistent FlexRay channel, stored in the common bus table under its own discriminator, that
 * narrows the inherited message-triggering API to PDUs and PDUTriggerings. Clusters report
 * membership through the package-private prim methods, which keep two back-reference sets for use
 * as channel A and as channel B. Those sets feed the parent-version queries, the per-configuration
 * cluster lookup, getParameter and isChannelB. Configuration assignments are owned through a set
 * that cascades and removes orphans. The back-reference and assignment sets are created in
 * initializeAssociations, and the methods that use them assume this has happened or that
 * persistence has filled them.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4Element;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.PDUTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

/**
 * Represents a FlexRay channel
 * <p>Reading methods:<br>
 * Inherited: {@link BusWithMessageTriggerings}
 * <p>Adding/Removing methods:<br>
 * Inherited: {@link BusWithMessageTriggerings}
 */
@Entity
@DiscriminatorValue("FlexRayChannel")
@Table(name="C_BUS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FlexRayChannel extends BusWithMessageTriggerings implements IVisibilityFlag {

    /**
     * Default constructor.
     */
    public FlexRayChannel() {
    }

    public FlexRayChannel(String pName) {
        // The name goes to the superclass constructor; no associations are set up here.
        super(pName);
    }

    /**
     * the string representation of the valid scheduling cycles to verify against generated values, 
     * e.g. to be displayed in error messages.
     */
    public static final String VALID_SCHEDULING_STRING = "[2.5, 5, 10, 20, 40, 80, 160, 320] ms";

    /**
     * the array of valid scheduling values
     */
    public static final double[] VALID_SCHEDULING = new double[] { 2.5, 5, 10, 20, 40, 80, 160, 320 };

    /** {@inheritDoc} */
    @Override
    public Collection<Element> getChildrenVersions() {

        // Children are the union of the inherited children, the CAN busses reached through
        // inherited triggerings in any configuration, and the frames. The HashSet keeps one copy
        // of an element that comes from more than one source.
        Collection<Element> res = new HashSet<Element>(super.getChildrenVersions());
        res.addAll(getCANBusses());
        res.addAll(getFrames());
        return res;
    }

    //
    // Basis API
    // ----------------------------------------
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] { FlexRayCluster.class };
    /**
     * Together with PARENT_VERSION_CLASSES above, these lists match what getParentVersions and
     * getChildrenVersions add: clusters as parents, CAN busses and FlexRay frames as children.
     */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { CANBus.class, FlexRayFrame.class };

    /**
     * Returns the static array itself, so writing into it changes it for every caller.
     */
    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }


    /** {@inheritDoc} */
    @Override
    public void initializeAssociations() {
        // The superclass sets up its associations first. Then fresh empty sets replace any
        // existing back-references and assignments on this object.
        super.initializeAssociations();
        backClustersA = new HashSet<FlexRayCluster>();
        backClustersB = new HashSet<FlexRayCluster>();
        configAssignments = new HashSet<ConfigurationAssignment4Element>();
    }

    @Override
    public ConfigurationAssignment4Element createNewConfigurationAssignment() {
        // Supplies the element-specific type. addConfigurationAssignment casts every assignment it
        // receives to this type, so any other subtype throws ClassCastException there.
        return new ConfigurationAssignment4Element();
    }

    @Override
    public Collection<ConfigurationAssignment4Element> getConfigurationAssignments() {
        // Read-only view of the live set: it reflects later additions and removals, but it cannot
        // be changed through the view.
        return Collections.unmodifiableCollection(configAssignments);
    }

    @Override
    public void removeConfigurationAssignment(ConfigurationAssignment pConfAss) {
        // release runs before the assignment leaves the set. Because orphanRemoval is on, removing
        // it from the set also makes the persistence provider delete it.
        pConfAss.release();
        configAssignments.remove(pConfAss);
    }

    @Override
    protected void addConfigurationAssignment(ConfigurationAssignment pConfAss) {
        ConfigurationAssignment4Element pElConfAss = (ConfigurationAssignment4Element) pConfAss;
        configAssignments.add(pElConfAss);
        // The owner field is the mapped side of this one-to-many relation, so this call is what
        // links the assignment to the channel in the database.
        pElConfAss.primSetOwner(this);
    }

    /**
     * The clusters this channel belongs to.
     */
    @OneToMany(targetEntity=FlexRayCluster.class, mappedBy="mChannelA")
    private Set<FlexRayCluster> backClustersA;

    /**
     * The clusters this channel belongs to.
     */
    @OneToMany(targetEntity=FlexRayCluster.class, mappedBy="mChannelB")
    private Set<FlexRayCluster> backClustersB;

    /**
     * to be called by associations when the channel is put in a cluster
     * @param pCluster the cluster this channel is put into
     */
    void primAddClusterA(FlexRayCluster pCluster) {
        // Adding the same cluster again leaves a single entry.
        if (!backClustersA.contains(pCluster)) {
            backClustersA.add(pCluster);
        }
    }

    /**
     * to be called by associations when the channel is removed from a cluster
     * @param pCluster the cluster this channel is removed from
     */
    void primRemoveClusterA(FlexRayCluster pCluster) {
        // Removing a cluster that is not present changes nothing.
        backClustersA.remove(pCluster);
    }

    /**
     * to be called by associations when the channel is put in a cluster
     * @param pCluster the cluster this channel is put into
     */
    void primAddClusterB(FlexRayCluster pCluster) {
        // Same rule as for channel A, kept in the separate B-side set.
        if (!backClustersB.contains(pCluster)) {
            backClustersB.add(pCluster);
        }
    }

    /**
     * to be called by associations when the channel is removed from a cluster
     * @param pCluster the cluster this channel is removed from
     */
    void primRemoveClusterB(FlexRayCluster pCluster) {
        backClustersB.remove(pCluster);
    }

    /** {@inheritDoc} */
    @Override
    public Collection<Element> getParentVersions() {
        // Adds every cluster that holds this channel as A or B, whatever the configuration. A
        // cluster that uses it on both sides appears once.
        Collection<Element> parents = new HashSet<Element>(super.getParentVersions());
        parents.addAll(backClustersA);
        parents.addAll(backClustersB);
        return parents;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<? extends Element> getBequeathingParentVersions() {

        // Uses the same union of A-side and B-side clusters as getParentVersions.
        Collection<Element> res = new HashSet<Element>(super.getBequeathingParentVersions());
        res.addAll(backClustersA);
        res.addAll(backClustersB);
        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration pConfiguration) {
        Collection<Element> res = new HashSet<Element>(super.getUsingParentVersionsInConfiguration(pConfiguration));
        // Unlike getParentVersions, only clusters present in the given configuration are added.
        res.addAll(getClustersInConfiguration(pConfiguration));
        return res;
    }

	/**
	 * Scans the A-side set and then the B-side set. Because the result is a list, a cluster that
	 * holds this channel as both A and B is included twice. The list is empty if no linked cluster
	 * is in the configuration.
	 */
	public List<FlexRayCluster> getClustersInConfiguration(Configuration pConfiguration) {

        List<FlexRayCluster> clustersInConfiguration = new ArrayList<FlexRayCluster>();
        for (FlexRayCluster cluster : backClustersA) {
            if (cluster.isInConfiguration(pConfiguration)) {
                clustersInConfiguration.add(cluster);
            }
        }
        for (FlexRayCluster cluster : backClustersB) {
            if (cluster.isInConfiguration(pConfiguration)) {
                clustersInConfiguration.add(cluster);
            }
        }
        return clustersInConfiguration;
    }

    @Override
    protected PDUTriggering createNewTriggering() {
        return new PDUTriggering();
    }

    @Override
    public PDUTriggering findTriggeringFor(Message pMessage) {
        // The superclass result is cast; a triggering of another type would throw
        // ClassCastException here.
        return (PDUTriggering) super.findTriggeringFor(pMessage);
    }

    @Override
    public PDUTriggering findTriggeringFor(Configuration cfg, MessageStructure msgStruct) {
        return (PDUTriggering) super.findTriggeringFor(cfg, msgStruct);
    }

    @Override
    public PDUTriggering addMessage(TriggeredMessage pMessage) {
        // Checks that the message is a PDU before the superclass adds it.
        Assert.isTrue(pMessage instanceof PDU);
        return (PDUTriggering) super.addMessage(pMessage);
    }

    @Override
    public Collection<PDU> getMessages() {
        // Generic cast with no per-element check, so a non-PDU element would fail only where it is
        // used as a PDU.
        return (Collection<PDU>) super.getMessages();
    }

    @Override
    public Collection<PDU> getMessages(Configuration pConfiguration) {
        return (Collection<PDU>) super.getMessages(pConfiguration);
    }

    @Override
    public Collection<PDUTriggering> getMessageTriggerings(Configuration pConfiguration) {
        return (Collection<PDUTriggering>) super.getMessageTriggerings(pConfiguration);
    }

    /**
     * @return all MUX-triggerings in this channel for the given configuration
     */
    public Collection<PDUTriggering> getMultiplexedMessageTriggerings(Configuration pConfiguration) {
        // Keeps the triggerings that report themselves as MUX in this configuration; the result is
        // empty if none do.
        Collection<PDUTriggering> triggerings = new HashSet<PDUTriggering>();
        for (PDUTriggering pduTriggering : getMessageTriggerings(pConfiguration)) {
            if (pduTriggering.isMUXTriggering(pConfiguration)) {
                triggerings.add(pduTriggering);
            }
        }
        return triggerings;
    }

    @Override
    public Collection<PDUTriggering> getMessageTriggerings() {
        return (Collection<PDUTriggering>) super.getMessageTriggerings();
    }

    @Override
    public PDUTriggeringCommNode createCommNode(Configuration pConfiguration, ECU ecu, CommNode.Direction dir,
                                                AbstractInfo info, AbstractSubInfo subInfo) {
        // A node is created only for StructureInfo and only when the structure has a triggering in
        // the configuration; otherwise the result is null. subInfo is cast to MessageSubInfo, so
        // another subtype throws ClassCastException, while null passes through.
        if (!(info instanceof StructureInfo)) {
            return null;
        } else {
            PDUTriggering trg = findTriggeringFor(pConfiguration, info.getStructure());
            if (trg != null) {
                return new PDUTriggeringCommNode(ecu, dir, trg, (StructureInfo) info, (MessageSubInfo) subInfo, this);
            } else {
                return null;
            }
        }
    }

    @Override
    public PDUTriggeringCommNode createCommNode(Configuration pConfiguration, ModuleInstance mod, CommNode.Direction dir,
                                                AbstractInfo pInfo, AbstractSubInfo pSubInfo) {
        // Follows the same rules as the ECU variant, with the module instance as the node's
        // endpoint.
        if (!(pInfo instanceof StructureInfo)) {
            return null;
        } else {
            PDUTriggering trg = findTriggeringFor(pConfiguration, pInfo.getStructure());
            if (trg != null) {
                return new PDUTriggeringCommNode(mod, dir, trg, (StructureInfo) pInfo, (MessageSubInfo) pSubInfo, this);
            } else {
                return null;
            }
        }
    }

    /**
     * @param pConfiguration the configuration to use
     * @return all CANBusses that are used together with this channel in pConfiguration -> through inherited triggerings
     */
    public Set<CANBus> getCANBusses(Configuration pConfiguration) {
        HashSet<CANBus> res = new HashSet<CANBus>();
        for (PDUTriggering trg : getMessageTriggerings(pConfiguration)) {
            // Within one configuration each triggering gives at most one inherited triggering.
            // Only CAN triggerings add their owning bus, and the set merges busses shared by
            // several triggerings.
            MessageTriggering ctrg = trg.getInheritedTriggering(pConfiguration);
            if (ctrg instanceof CANMessageTriggering) {
                res.add(((CANMessageTriggering) ctrg).getOwner());
            }
        }
        return res;

    }

    /**
     * @return all CANBusses that are used together with this channel in any configuration
     */
    public Set<CANBus> getCANBusses() {
        HashSet<CANBus> res = new HashSet<CANBus>();
        for (PDUTriggering trg : getMessageTriggerings()) {
            // Across all configurations a triggering can inherit several triggerings, so each one
            // is checked.
            for (MessageTriggering ctrg : trg.getInheritedTriggerings()) {
                if (ctrg instanceof CANMessageTriggering) {
                    res.add(((CANMessageTriggering) ctrg).getOwner());
                }
            }
        }
        return res;
    }

    /**
     * @param pConfiguration the configuration to search in
     * @return the timing parameters
     */
    public FlexRayClusterParameter getParameter(Configuration pConfiguration) {
        // Builds the cluster list twice and returns the first cluster's parameter set, or null
        // when no cluster is in the configuration. A-side clusters come before B-side ones. For
        // example, if the channel is A in cluster X and B in cluster Y, both in the configuration,
        // the result is X's parameter set. Within one side the order follows the HashSet.
        return getClustersInConfiguration(pConfiguration).isEmpty() ? null :
            getClustersInConfiguration(pConfiguration).iterator().next().getParameter();
    }

    /**
     * @return <code>true</code> if no cluster uses this channel as channel A and at least one uses it as channel B
     */
	public boolean isChannelB() {
        // Ignores configurations. A channel used as A in any cluster is never B, and a channel
        // linked to no cluster gives false.
        return ((backClustersA.size() == 0) && (backClustersB.size() > 0));
    }

    /**
     * @param pConfiguration the configuration to search in
     * @return all absolute scheduled timings that are in messages in this channel in pConfiguration
     */
    public Collection<AbsolutelyScheduledTiming> getAbsolutelyScheduledTimings(Configuration pConfiguration) {
        Set<AbsolutelyScheduledTiming> asts = new HashSet<AbsolutelyScheduledTiming>();
        for (MessageTriggering t : getMessageTriggerings(pConfiguration)) {
            // Timings from all matching triggerings are merged into one set, so a timing shared by
            // several triggerings appears once.
            if (t instanceof PDUTriggering) {
                asts.addAll(((PDUTriggering) t).getAbsolutelyScheduledTimings(pConfiguration));
            }
        }
        return asts;
    }

    @Override
    public boolean isFlexRayBus() {
        // Fixed answer for every FlexRay channel.
        return true;
    }

    @Override
    public ECU.TPType getTpType() {
        // Every FlexRay channel reports the FlexRay transport type.
        return ECU.TPType.FR;
    }

    @Override
    protected FrameInstance createNewFrameInstance() {
        // Frame instances created on this channel are FlexRay-specific.
        return new FlexRayFrameInstance();
    }

    /**
     * The configuration Assignments.
     */
    @OneToMany(mappedBy="owner", cascade={CascadeType.ALL}, orphanRemoval=true)
    @BatchFetch(value=BatchFetchType.JOIN)
    private Set<ConfigurationAssignment4Element> configAssignments;

}
