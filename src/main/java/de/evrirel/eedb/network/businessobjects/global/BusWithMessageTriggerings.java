package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.ITransientData;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.PartitionMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Super class for busses with message triggerings, e.g., CAN Cluster or FlexRay busses.
 *
 */

@Entity
@Table(name = "C_BUS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class BusWithMessageTriggerings extends Bus implements ITransientData, ITPNetElement {
    /**
     * NULL configuration singleton.
     */
    private static final Configuration NULL_CFG = new Configuration();

    /**
     * NULL MessageTriggering.
     */
    private static final MessageTriggering NULL_TRG = new CANMessageTriggering();

    @OneToMany(targetEntity = MessageTriggering.class, mappedBy = "backBus", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private Set<MessageTriggering> messageTriggerings;

    @OneToMany(targetEntity = FrameInstance.class, mappedBy = "backBus", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private Set<FrameInstance> frameInstances;

    /**
     * ID to message triggering map, initialized on first access and reset on resetTransientData.
     */
    @Transient
    protected ConcurrentHashMap<BigInteger, MessageTriggering> triggeringMap;

    /**
     * map containing all structure -> triggering maps.
     */
    @Transient
    private ConcurrentHashMap<Configuration, ConcurrentHashMap<MessageStructure, MessageTriggering>> structuregMap;

    /**
     * Default constructor.
     */
    public BusWithMessageTriggerings() {
    }

    /**
     * Constructor.
     * 
     * @param name
     *            Name of this object
     */
    public BusWithMessageTriggerings(final String name) {
        super(name);
    }

    @Override
    protected BusWithMessageTriggerings copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        // The superclass copy creates the object and copies the base state. The triggerings are
        // added to that copy afterwards.
        BusWithMessageTriggerings copy = (BusWithMessageTriggerings)super.copy(reg, copyMap);

        this.copyTriggerings(
            reg,
            copyMap,
            copy);

        return copy;
    }

    /**
     * Copies the message triggerings.
     * 
     * @param reg
     *            object reference
     * @param copyMap
     *            copy map
     * @param copy
     *            copied object
     */
    protected void copyTriggerings(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap,
            final BusWithMessageTriggerings copy) {
        // Message triggerings are copied first. Frame instance copies are then re-pointed at the
        // bus copy, and the shared copyMap relates the two copies.
        for (MessageTriggering mtrg : this.getMessageTriggerings()) {
            MessageTriggering copyTrg = mtrg.copy(
                reg,
                copyMap);
            copy.addMessageTriggering(copyTrg);
        }

        Collection<? extends FrameInstance> frameInstances2 = getFrameInstances();
        for (FrameInstance frInst : frameInstances2) {
            FrameInstance copyTrg = frInst.copy(
                reg,
                copyMap);
            // reset the owner of all all triggerings of this copied frame instance since the triggerings will
            // directly be copied in this class and just added to the child (frameInstance)
            for (MessageTriggering t : copyTrg.getTriggerings()) {
                // Triggerings of the copied frame instance are re-owned by the bus copy. Otherwise
                // they would keep pointing at the source bus.
                t.primSetOwner(copy);
            }
            copy.addFrameInstance(copyTrg);
        }
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        Collection<Element> res = new HashSet<Element>();

        for (MessageTriggering mtrg : getMessageTriggerings()) {
            res.add(mtrg.getMessage());

            // The message structure is added only when present. Messages without a structure still
            // count as child versions.
            if (mtrg.getMessage().getMessageStructure() != null) {
                res.add(mtrg.getMessage().getMessageStructure());
            }
        }

        return res;
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();

        // Fresh sets are required before any add or remove, since those methods use the fields
        // directly.
        this.messageTriggerings = new HashSet<MessageTriggering>();
        this.frameInstances = new HashSet<FrameInstance>();
    }

    @Override
    public void release(final Factory reg) {
        super.release(reg);

        // Each owned triggering is released together with the bus.
        for (MessageTriggering mtrg : this.getMessageTriggerings()) {
            mtrg.release();
        }
    }

    @Override
    public Collection<? extends Element> getUsingParentVersionsInConfiguration(final Configuration cfg) {
        Collection<Element> res = new HashSet<Element>(super.getUsingParentVersionsInConfiguration(cfg));
        res.addAll(this.getInheritedBusses(cfg));

        return res;
    }

    @Override
    public Collection<Element> getParentVersions() {
        Collection<Element> res = new HashSet<Element>(super.getParentVersions());
        res.addAll(this.getInheritedBusses());

        return res;
    }

    /**
     * Returns the inherited busses, where this object uses frame instances or message triggerings.
     * 
     * @return the parent versions
     */
    public Set<BusWithMessageTriggerings> getInheritedBusses() {

        Set<BusWithMessageTriggerings> res = new HashSet<BusWithMessageTriggerings>();

        for (MessageTriggering trg : getMessageTriggerings()) {
            for (MessageTriggering ptrg : trg.getBackInheritedTriggerings()) {
                res.add(ptrg.getOwner());
            }
        }

        for (FrameInstance inst : getFrameInstances()) {
            for (FrameInstance backInst : inst.getBackInheritedFrames()) {
                res.add(backInst.getOwner());
            }
        }

        return res;
    }

    /**
     * Returns the inherited busses by this object, where this object uses message triggerings and is used by
     * the given configuration.
     * 
     * @param cfg
     *            configuration
     * @return busses using the messages of this object
     */
    public Set<BusWithMessageTriggerings> getInheritedBusses(final Configuration cfg) {

        Set<BusWithMessageTriggerings> res = new HashSet<BusWithMessageTriggerings>();

        for (MessageTriggering trg : getMessageTriggerings(cfg)) {
            for (MessageTriggering ptrg : trg.getBackInheritedTriggerings(cfg)) {
                res.add(ptrg.getOwner());
            }
        }

        // Frame instances are not filtered by configuration here. Only their back-inherited frames
        // are looked up for the given configuration.
        for (FrameInstance inst : getFrameInstances()) {
            for (FrameInstance backInst : inst.getBackInheritedFrames(cfg)) {
                res.add(backInst.getOwner());
            }
        }

        return res;
    }

    @Override
    public Collection<Element> getInheritingChildrenVersions() {
        return Collections.emptySet();
    }

    /**
     * create a new message triggering for this bus class.
     * 
     * @return new trigerring
     */
    protected abstract MessageTriggering createNewTriggering();

    /**
     * Adds a new Message to this bus.
     * 
     * @param message
     *            the message to add
     * @return newly created MessageTriggering
     */
    public MessageTriggering addMessage(final TriggeredMessage message) {
        Assert.isNotNull(message);
        // Each message may appear on this bus only once.
        Assert.isFalse(this.getMessages().contains(message));
        // The triggering is added to the bus first and gets its message second, following the
        // order that addMessageTriggering expects.
        MessageTriggering newTriggering = this.createNewTriggering();
        this.addMessageTriggering(newTriggering);
        newTriggering.setMessage(message);
        return newTriggering;
    }

    /**
     * Adds the given message triggering to this bus.
     * 
     * @param mtrg
     *            message triggering to add
     */
    public void addMessageTriggering(final MessageTriggering mtrg) {
        // The set is changed before the owner is set and the caches are reset. Callers such as
        // addMessage attach the message only afterwards.
        this.messageTriggerings.add(mtrg);
        mtrg.primSetOwner(this);
        this.resetTransientData();
    }

    /**
     * Removes the given MessageTriggering.
     * 
     * @param mtrg
     *            message trigerring to remove
     * @throws ExistingReferencesException2
     *             if the given message triggering is used by an inheriting object.
     */
    public void removeMessageTriggering(final MessageTriggering mtrg) throws ExistingReferencesException2 {
        // A triggering that inheriting triggerings still refer to cannot be removed. The exception
        // names the first such reference found.
        if (!mtrg.getBackInheritedTriggerings().isEmpty()) {
            throw new ExistingReferencesException2(mtrg, mtrg.getBackInheritedTriggerings().iterator().next());
        }
        this.primRemoveTriggering(mtrg);
        this.resetTransientData();
    }

    /**
     * Removes the given MessageTriggering directly without further checks. For internal use only.
     * 
     * @param mtrg
     *            trigering to remove
     */
    protected void primRemoveTriggering(final MessageTriggering mtrg) {
        // The triggering is released after it leaves the set. Caches are not reset here;
        // removeMessageTriggering does that after this call.
        this.messageTriggerings.remove(mtrg);
        mtrg.release();
    }

    /**
     * @return the Messages
     */
    public Collection<? extends TriggeredMessage> getMessages() {
        Collection<TriggeredMessage> messages = new HashSet<TriggeredMessage>();
        for (MessageTriggering t : this.getMessageTriggerings()) {
            messages.add(t.getMessage());
        }
        return messages;
    }

    /**
     * @param cfg
     *            configuration
     * @return the Messages filtered by the given configuration
     */
    public Collection<? extends TriggeredMessage> getMessages(final Configuration cfg) {
        Collection<TriggeredMessage> messages = new HashSet<TriggeredMessage>();
        for (MessageTriggering t : this.getMessageTriggerings(cfg)) {
            messages.add(t.getMessage());
        }
        return messages;
    }

    /**
     * @return the MessageTriggerings as an unmodifiable collection
     */
    public Collection<? extends MessageTriggering> getMessageTriggerings() {
        return Collections.unmodifiableCollection(this.messageTriggerings);
    }

    /**
     * @param cfg
     *            configuration
     * @return the MessageTriggerings as a list limited by the config
     */
    public Collection<? extends MessageTriggering> getMessageTriggerings(final Configuration cfg) {
        // The filter works on a copy, so the owned set is never changed by filtering.
        Collection<MessageTriggering> res = new ArrayList<MessageTriggering>(this.messageTriggerings);
        ConfigurationAssignment.filterActive(
            cfg,
            res);
        return res;
    }

    /**
     * @param msg
     *            message
     * @return the Message Triggering of this bus that triggers this message or null.
     */
    public MessageTriggering findTriggeringFor(final Message msg) {
        if (msg == null) {
            return null;
        }

        // Messages that have an id are looked up in the id map. A message without an id falls back
        // to a linear scan by identity.
        if (msg.getId() != null) {
            return this.getTriggeringMap().get(msg.getId());
        }

        for (MessageTriggering mtrg : this.getMessageTriggerings()) {
            if (mtrg.getMessage() == msg) {
                return mtrg;
            }
        }
        return null;
    }

    /**
     * Finds the MessageTriggering with the given structure.
     * 
     * @param cfg
     *            configuration defining valid contained instances
     * @param str
     *            structure to search for.
     * @return if multiple TriggeredMessages with the given structure exist, the one with the HIGHEST maturity
     *         is returned, null if no MessageTriggering with the given structure is in this bus.
     */
    public synchronized MessageTriggering findTriggeringFor(final Configuration cfg, final MessageStructure str) {
        // A null configuration cannot be a ConcurrentHashMap key, so it is replaced by the shared
        // NULL_CFG entry. The search below still receives the original null, which means "no
        // configuration filter".
        final Configuration c = cfg == null ? NULL_CFG : cfg;
        // get the config map
        ConcurrentHashMap<MessageStructure, MessageTriggering> cfgMap = this.getStructureMap().get(c);
        if (cfgMap == null) {
            // create a map with the size of the triggerings
            cfgMap = new ConcurrentHashMap<MessageStructure, MessageTriggering>(this.getMessageTriggerings().size());
            this.getStructureMap().put(c, cfgMap);
        }

        // The cache holds no entry for a structure until it has been looked up once. After that
        // the entry is either a real triggering or NULL_TRG.
        if (cfgMap.get(str) == null) {
            final MessageTriggering res = this.privFindTriggeringFor(cfg, str);
            // A miss is stored as the NULL_TRG sentinel, because ConcurrentHashMap rejects null
            // values. Without the sentinel, a structure with no triggering would be searched again
            // on every call. NULL_TRG must never be returned to callers.
            cfgMap.put(str, (res == null ? NULL_TRG : res));
            return res;
        }
        else {
            final MessageTriggering res = cfgMap.get(str);
            return (res == NULL_TRG ? null : res);
        }
    }

    /**
     * Private calculator method for the findTriggeringFor(Configuration, MesageStructure).
     * 
     * @param cfg
     *            same as findTriggeringFor
     * @param str
     *            same as findTriggeringFor
     * @return same as findTriggeringFor
     */
    protected MessageTriggering privFindTriggeringFor(final Configuration cfg, final MessageStructure str) {
        Collection<MessageTriggering> coll = new ArrayList<MessageTriggering>();

        for (Message msg : str.getMessages()) {
            // Only TriggeredMessage instances can be the message of a triggering on this bus, so
            // other messages of the structure are skipped.
            if (!(msg instanceof TriggeredMessage)) {
                continue;
            }

            for (MessageTriggering trg : this.getMessageTriggerings()) {
                if (trg.getMessage() == msg) {
                    coll.add(trg);
                }
            }
        }

        MessageTriggering res = null;

        // choose the highest maturity message found in this configuration
        for (MessageTriggering mtrg : coll) {
            // TODO: make fast version!
            if (cfg != null && !mtrg.isActive(cfg)) {
                continue;
            }

            // Keeps the triggering whose message compares highest as an IVersion. When two
            // messages compare equal, the one met first stays.
            if ((res == null) || (res.getMessage().compareTo((IVersion)mtrg.getMessage()) < 0)) {
                res = mtrg;
            }
        }

        return res;
    }

    /**
     * Find a MessageTriggering with the given structure.
     * 
     * @param cfg
     *            configuration
     * @param str
     *            structure to search for
     * @return if multiple TriggeredMessages with the given structure exist, all are returned, empty collection
     *         if none exists.
     */
    public Set<MessageTriggering> findTriggeringsFor(final Configuration cfg, final MessageStructure str) {
        Set<MessageTriggering> triggerings = new HashSet<MessageTriggering>();

        for (MessageTriggering mtrg : this.getMessageTriggerings()) {
            // Structures are compared by identity. A null configuration returns every triggering
            // with the structure.
            if (mtrg.getMessage().getMessageStructure() == str && (cfg == null || mtrg.isActive(cfg))) {
                triggerings.add(mtrg);
            }
        }

        return triggerings;
    }

    /**
     * Finds the frame instance on this bus for the given frame.
     * 
     * @param frame
     *            the frame to find
     * @return the frame instance of the frame or null if not found
     */
    public FrameInstance findFrameInstanceFor(final Frame frame) {
        if (frame == null) {
            return null;
        }

        for (FrameInstance fi : this.getFrameInstances()) {
            // Frames are matched by id rather than identity. The first instance with a matching id
            // is returned.
            if (frame.hasSameId(fi.getFrameId())) {
                return fi;
            }
        }

        return null;
    }

    @Override
    public Collection<ConfigurationAssignment> getAllConfigurationAssignments() {
        // Assignments of all triggerings and their signal triggerings are added to the collection
        // returned by the superclass.
        Collection<ConfigurationAssignment> res = super.getAllConfigurationAssignments();

        for (MessageTriggering mtrg : getMessageTriggerings()) {
            res.addAll(mtrg.getConfigurationAssignments());

            for (CANSignalTriggering strg : mtrg.getSignalTriggerings()) {
                res.addAll(strg.getConfigurationAssignments());
            }
        }

        return res;
    }

    /**
     * @param cfg
     *            configuration
     * @return partition map with partitions being message structures and element messages
     */
    @Override
    public PartitionMap<MessageStructure, Message> getStructureMapping(final Configuration cfg) {
        PartitionMap<MessageStructure, Message> map = new PartitionMap<MessageStructure, Message>();

        for (MessageTriggering mtrg : getMessageTriggerings()) {
            // A null configuration includes all triggerings. Messages are grouped under their
            // message structure.
            if (cfg != null && !mtrg.isActive(cfg)) {
                continue;
            }

            map.putPartitionElement(
                mtrg.getMessage().getMessageStructure(),
                mtrg.getMessage());
        }

        return map;
    }

    /**
     * @return the message triggering map (id->triggering)
     */
    protected final ConcurrentHashMap<BigInteger, MessageTriggering> getTriggeringMap() {
        // Built lazily on first use. Setting the field to null in resetTransientData forces a
        // rebuild after any change to the triggerings.
        if (this.triggeringMap == null) {
            this.initTriggeringMap();
        }

        return this.triggeringMap;
    }

    /**
     * inits the triggering map.
     */
    protected void initTriggeringMap() {
        this.triggeringMap = new ConcurrentHashMap<BigInteger, MessageTriggering>(this.getMessageTriggerings().size());

        // The map is filled in id-sorted order. If two triggerings carry the same message id, the
        // one sorted later overwrites the earlier one, so the result is deterministic. Triggerings
        // without a message id are left out, so lookups by id never find them.
        for (MessageTriggering t : CollectionsOps.asSortedListSortID(this.getMessageTriggerings())) {
            if (t.getMessageId() != null) {
                this.triggeringMap.put(
                    t.getMessageId(),
                    t);
            }
        }
    }

    /**
     * @return message structure map for this bus.
     */
    protected final
            ConcurrentHashMap<Configuration, ConcurrentHashMap<MessageStructure, MessageTriggering>>
            getStructureMap() {
        if (this.structuregMap == null) {
            this.structuregMap =
                    new ConcurrentHashMap<Configuration, ConcurrentHashMap<MessageStructure, MessageTriggering>>();
        }

        return this.structuregMap;
    }

    @Override
    public final void resetTransientData() {
        // Both caches are derived from messageTriggerings. They must be invalidated whenever that
        // set changes, or lookups return stale or removed triggerings.
        super.resetTransientData();
        this.triggeringMap = null;
        // The structure map is cleared in place rather than set to null. getStructureMap recreates
        // it only when it is null.
        if (this.structuregMap != null) {
            this.structuregMap.clear();
        }
    }

    @Override
    public boolean isTriggeredBus() {
        return true;
    }

    @Override
    public ECU.TPType getTpTechnology() {
        return this.getTpType();
    }

    @Override
    public Collection<? extends Bus> getTpBusses(final Configuration cfg) {
        // This bus serves as its own transport protocol bus.
        return Collections.singleton(this);
    }

    /**
     * Adds a new Frame to this bus.
     * 
     * @param frame
     *            the frame to add
     * @return newly created FrameInstance
     */
    public FrameInstance addFrame(final Frame frame) {
        Assert.isNotNull(frame);
        // A frame may be instanced only once per bus.
        Assert.isFalse(this.getFrames().contains(frame));
        FrameInstance newInstance = this.createNewFrameInstance();
        addFrameInstance(newInstance);
        newInstance.setFrame(frame);
        return newInstance;
    }

    /**
     * creates a new FrameInstance for this bus. Has to be imlemented in subclass.
     * 
     * @return newly created FrameInstance
     */
    protected abstract FrameInstance createNewFrameInstance();

    /**
     * adds a frameInstance to this bus.
     * 
     * @param frameInstance
     *            frameInstance which is added
     */
    public void addFrameInstance(final FrameInstance frameInstance) {
        // Unlike addMessageTriggering, this does not reset the transient data.
        this.frameInstances.add(frameInstance);
        frameInstance.primSetOwner(this);
    }

    /**
     * removes the given FrameInstance.
     * 
     * @param frameInstance
     *            FrameInstance to delete.
     * @throws ExistingReferencesException2
     *             if the given frame instance is used or referenced by another (inheriting) object.
     */
    public void removeFrameInstance(final FrameInstance frameInstance) throws ExistingReferencesException2 {

        // The frame instance is checked before anything is removed. Its triggerings are checked
        // too, because removing the frame would orphan them for any inheriting triggerings. On any
        // reference nothing is changed.
        if (!frameInstance.getBackInheritedFrames().isEmpty()) {
            throw new ExistingReferencesException2(frameInstance, frameInstance.getBackInheritedFrames().iterator()
                .next());
        }

        for (MessageTriggering msgTrig : frameInstance.getTriggerings()) {
            if (!msgTrig.getBackInheritedTriggerings().isEmpty()) {
                throw new ExistingReferencesException2(msgTrig, msgTrig.getBackInheritedTriggerings().iterator().next());
            }
        }

        // The frame instance set has no cached maps, so no transient reset is needed here.
        this.frameInstances.remove(frameInstance);
        frameInstance.release();
    }

    /**
     * @return the Frames
     */
    public Collection<? extends Frame> getFrames() {
        Collection<Frame> frames = new HashSet<Frame>();
        for (FrameInstance t : this.getFrameInstances()) {
            frames.add(t.getFrame());
        }
        return frames;
    }

    /**
     * Returns all frame instances of this cluster.
     * 
     * @return all frame instances
     */
    public Collection<? extends FrameInstance> getFrameInstances() {
        return Collections.unmodifiableCollection(this.frameInstances);
    }

    /**
     * Returns all frame instances of this cluster that are active in the given configuration.
     * 
     * @param cfg
     *            the configuration
     * @return all frame instances of this cluster that are active in the given configuration
     */
    public Collection<? extends FrameInstance> getFrameInstances(final Configuration cfg) {
        // The filter works on a copy, so the owned set stays untouched.
        Collection<FrameInstance> res = new ArrayList<FrameInstance>(this.frameInstances);
        ConfigurationAssignment.filterActive(
            cfg,
            res);
        return res;
    }
}
