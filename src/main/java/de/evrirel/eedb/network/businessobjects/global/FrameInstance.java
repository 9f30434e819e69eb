/*
 * Links one Frame to the bus (BusWithMessageTriggerings) that carries it and keeps one
 * MessageTriggering for each PDU of that frame. When the frame is set, the old triggerings are
 * removed and new ones are built from the new frame's PDUs. Each new triggering is also registered
 * with the owning bus, and removing a triggering unregisters it there and releases it. Values that
 * differ per configuration, above all which other frame instance this one inherits from, live in
 * ConfigurationAssignment4FrameInstance objects and are read and written through the
 * ConfigurationAssignment helpers. Subclasses supply the concrete triggering and assignment types.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.ConfigurationAssignment4EthernetFrameInstance;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings({ "rawtypes", "unchecked" })
@Entity
@Table(name = "E_BUS_FRAME")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "FRAME_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class FrameInstance extends ConfigurableVersionPart {

	// Attribute reference for the raw inheritable to-one relation read by getInheritedFramePrim,
	// which says which frame instance this one inherits from.
	@SuppressWarnings("unchecked")
	public static final ConfigurableAttributeRef<FrameInstance, InheritableToOneRelation<FrameInstance>> INHERITED_FRAME_PRIM_REF = //
			ConfigurableAttributeRef.create(FrameInstance.class, "inheritedFramePrim", FrameInstance.class, InheritableToOneRelation.class);

	// Getter-based reference to the inherited frame, used by getBackInheritedFrames(cfg) to keep
	// only sources whose assignment for that configuration points here.
	public static final ConfigurableGetterAttributeRef<FrameInstance> INHERITED_FRAME_REF = ConfigurableGetterAttributeRef.create(FrameInstance.class, "inheritedFrame", FrameInstance.class);

	@ManyToOne(targetEntity = BusWithMessageTriggerings.class)
	@JoinColumn(name = "C_BUS_ID")
	private ValueHolderInterface backBus;

	@ManyToOne(targetEntity = Frame.class)
	@JoinColumn(name = "E_FRAME_ID")
	private ValueHolderInterface frame;

	// Read-only second mapping of the same column the frame join writes. JPA forbids two writable
	// mappings of one column, so insertable and updatable are off. primSetFrame keeps it in step
	// so the id is known without loading the frame holder.
	@Column(name = "E_FRAME_ID", insertable = false, updatable = false)
	private BigInteger frameId = null;

	// Owned triggerings: with cascade ALL and orphan removal, a triggering taken out of this set
	// is deleted when the change is persisted.
	@OneToMany(targetEntity = MessageTriggering.class, mappedBy = "backFrameInstance", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<MessageTriggering> triggerings;

	// Per-configuration assignments owned by this instance; they are batch-fetched with a join
	// when instances are loaded.
	@OneToMany(mappedBy = "owner", cascade = { CascadeType.ALL }, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4FrameInstance> configAssignments;

	// Inverse side: assignments of other frame instances whose inherited frame is this one.
	@OneToMany(targetEntity = ConfigurationAssignment4FrameInstance.class, mappedBy = "inheritedFrame")
	private Set<ConfigurationAssignment4FrameInstance> backInheritedFrames;

	public void primAddBackInheritedFrame(ConfigurationAssignment4FrameInstance frame) {
		backInheritedFrames.add(frame);
	}

	public void primRemoveBackInheritedFrame(ConfigurationAssignment4FrameInstance frame) {
		backInheritedFrames.remove(frame);
	}

	public Set<FrameInstance> getBackInheritedFrames(Configuration cfg) {
		// Narrows the raw back references to those whose inherited frame in cfg is this instance.
		return ConfigurationAssignment.filterToOneSourcesFor(getBackInheritedFrames(), INHERITED_FRAME_REF, this, cfg);
	}

	public Set<FrameInstance> getBackInheritedFrames() {
		// Maps each back-referencing assignment to the frame instance that owns it.
		return VersionPart.collectOwners(FrameInstance.class, backInheritedFrames);
	}

	public FrameInstance getDominantTriggering(Configuration cfg) {
		// Walks the inheritance chain for cfg, one recursive step per link, and returns the last
		// instance that inherits from nothing. For example, A inherits B and B inherits C, so the
		// result is C. The chain must end, since every step recurses.
		FrameInstance frInst = getInheritedFrame(cfg);
		return frInst != null ? frInst.getDominantTriggering(cfg) : this;
	}

	public boolean isInheritedFrame(Configuration cfg) {
		return getInheritedFrame(cfg) != null;
	}

	public FrameInstance getInheritedFrame(Configuration cfg) {
		InheritedValue<FrameInstance> ethFrame = getInheritedFramePrim(cfg);
		return ethFrame != null ? ethFrame.getValue() : null;
	}

	public InheritedValue<FrameInstance> getInheritedFramePrim(Configuration cfg) {
		// Looks up the assignment value for cfg with null as the default; getInheritedFrame
		// unwraps it, so a null wrapper or a null value both mean "not inherited".
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4FrameInstance.FRAME_INSTANCE_REF, null, cfg);
	}

	public Collection<FrameInstance> getInheritedFrames() {
		return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4FrameInstance.FRAME_INSTANCE_REF);
	}

	protected void presetInheritedFrameValues(Configuration cfg) {
	}

	protected void presetRemovedFrameValues(Configuration cfg) {
	}

	public void setInheritedFramePrim(Configuration cfg, InheritableToOneRelation<FrameInstance> value) {
		// Hooks run only for a non-null relation with no target. An inherit flag runs the inherit
		// preset, otherwise the removed preset. They run before the value is stored, and both are
		// empty here.
		if (value != null && value.getValue() == null) {
			if (value.getInherit())
				presetInheritedFrameValues(cfg);
			else
				presetRemovedFrameValues(cfg);
		}
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4FrameInstance.FRAME_INSTANCE_REF, value, cfg);
	}

	@Override
	public FrameInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {

		FrameInstance copy = (FrameInstance) super.copy(reg, copyMap);

		// Links both sides of the frame relation directly instead of calling setFrame, which would
		// also build fresh triggerings from the PDUs and duplicate the copied ones below.
		if (getFrame() != null) {
			copy.primSetFrame(getFrame());
			getFrame().primAddFrameInstance(copy);
		}

		// Each triggering is deep-copied and attached through the private addTriggering, which
		// sets the back reference but does not register the copy with any bus.
		for (MessageTriggering t : getTriggerings()) {
			MessageTriggering tCopy = t.copy(reg, copyMap);
			copy.addTriggering(tCopy);
		}
		return copy;
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();

		// Empty sets and holders are created here so getters and adders do not meet null before
		// values are assigned.
		backInheritedFrames = new HashSet<>();

		backBus = new ValueHolder();
		frame = new ValueHolder();
		triggerings = new HashSet<>();
		configAssignments = new HashSet<>();
	}

	@Override
	public boolean isActive(Configuration cfg) {
		// Needs an owner and a frame: getOwner() and getFrame() are dereferenced without a null
		// check.
		return super.isActive(cfg) && getOwner().isInConfiguration(cfg) && getFrame().isInConfiguration(cfg);
	}

	@Override
	public void release() {
		super.release();
		// Clearing the frame also detaches this instance from it and releases all triggerings.
		setFrame(null);
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// Accepts only ConfigurationAssignment4FrameInstance; any other subtype fails the cast
		// with a ClassCastException.
		ConfigurationAssignment4FrameInstance tca = (ConfigurationAssignment4FrameInstance) ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	@Override
	public Collection<? extends ConfigurationAssignment4FrameInstance> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}

	public ConfigurationAssignment4FrameInstance getConfigurationAssignment(Configuration cfg) {
		for (ConfigurationAssignment4FrameInstance cfgAss : getConfigurationAssignments()) {
			// Returns the first assignment whose configuration equals cfg, or null if there is
			// none; every stored assignment must have a non-null configuration.
			if (cfgAss.getConfiguration().equals(cfg)) {
				return cfgAss;
			}
		}
		return null;
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it leaves the set; orphan removal then deletes it.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	private void addTriggering(MessageTriggering t) {
		// Only links the triggering and this instance in both directions, without bus
		// registration; the public overload adds that.
		triggerings.add(t);
		t.primSetFrameInstance(this);
	}

	public MessageTriggering addTriggering(TriggeredMessage pdu) {
		// Order: the subclass creates the triggering, it is linked here, it gets its message, and
		// only then is it registered with the owning bus.
		MessageTriggering t = createNewTriggering();

		addTriggering(t);
		t.setMessage(pdu);
		getOwner().addMessageTriggering(t);

		return t;
	}

	protected abstract MessageTriggering createNewTriggering();

	private void addTriggerings() {
		if (getFrame() != null) {
			// One triggering is created per PDU of the current frame.
			for (TriggeredMessage pdu : getFrame().getPDUs()) {
				addTriggering(pdu);
			}
		}
	}

	public void refreshTriggerings() {
		removeTriggerings();
		if (getFrame() != null) {
			addTriggerings();
		}
	}

	public void removeTriggerings() {
		// Iterates over a copy because removeTriggering shrinks the live set, which would
		// otherwise throw ConcurrentModificationException.
		for (MessageTriggering t : new ArrayList<>(getTriggerings())) {
			removeTriggering(t);
		}
	}

	public void removeTriggering(MessageTriggering t) {
		// Null is ignored. A triggering not in this set is still unregistered from the bus and
		// released.
		if (t != null) {
			triggerings.remove(t);
			getOwner().primRemoveTriggering(t);
			t.release();
		}
	}

	public final void primSetOwner(BusWithMessageTriggerings backBus) {
		// Sets only this side; the bus is not told.
		this.backBus.setValue(backBus);
	}

	public Frame getFrame() {
		return (Frame) frame.getValue();
	}

	public void setFrame(Frame pFrame) {
		// Bei einem neuen frame müssen zunächst alle Nachrichten gelöscht
		// werden.
		if (getFrame() != null) {
			// The old frame is detached and its triggerings are removed before the new frame is
			// stored, then triggerings are rebuilt from the new frame's PDUs. Setting the same
			// frame again rebuilds them all.
			getFrame().primRemoveFrameInstance(this);
			removeTriggerings();
		}
		primSetFrame(pFrame);
		if (pFrame != null) {
			pFrame.primAddFrameInstance(this);
			addTriggerings();
		}
	}

	@Override
	public String getName() {
		// Requires a frame; toString also requires an owner.
		return getFrame().getName();
	}

	@Override
	public String toString() {
		return getOwner().getName() + "." + getFrame().getName();
	}

	@Override
	public BusWithMessageTriggerings getOwner() {
		return (BusWithMessageTriggerings) backBus.getValue();
	}

	private void primSetFrame(Frame pFrame) {
		frame.setValue(pFrame);
		if (pFrame != null) {
			// frameId changes only for a non-null frame; clearing the frame leaves the previous
			// id.
			frameId = pFrame.getId();
		}
	}

	public MessageTriggering findTriggeringFor(TriggeredMessage message) {
		for (MessageTriggering triggering : getTriggerings()) {
			// Matches by identity and returns the first match, or null.
			if (triggering.getMessage() == message) {
				return triggering;
			}
		}
		return null;
	}

	public Collection<? extends MessageTriggering> getTriggerings() {
		return Collections.unmodifiableCollection(triggerings);
	}

	public Collection<? extends MessageTriggering> getTriggerings(Configuration cfg) {
		// Filters a copy so the stored set is left unchanged.
		Collection<MessageTriggering> triggeringsCopy = new ArrayList<>(triggerings);
		ConfigurationAssignment.filterActive(cfg, triggeringsCopy);
		return Collections.unmodifiableCollection(triggeringsCopy);
	}

	public void setMaxSendBufferPrim(Configuration cfg, InheritablePositiveInteger val) {
		// Stores through the Ethernet assignment's attribute reference, whatever subclass this
		// instance is.
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.MAX_SEND_BUFF_REF, val, cfg);
	}

	@Override
	protected abstract ConfigurationAssignment createNewConfigurationAssignment();

	protected final BigInteger getFrameId() {
		return frameId;
	}
}
