/*
 * Stores a message's per-configuration transport-protocol channel types, either inherited or as an
 * explicit set owned by this assignment, with a back link to the owning message. setTpChannelTypes
 * writes the inheritance flag and the set together and keeps each stored channel type's owner
 * pointing here. getTpChannelTypes reads both back as one InheritableCollection. copy deep-copies
 * the set, and isRedundant also requires the flag.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/** Configuration assignment of a message. */
@Entity
@Table(name = "C_MSG_CA")
@DiscriminatorValue("Message")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ConfigurationAssignment4Message extends ConfigurationAssignment {

	/**
	 * Attribute reference to the tpChannelTypes attribute, with InheritableCollection as its value
	 * wrapper.
	 */
	public static final InheritableAttributeRef<Collection<MessageChannelType>, InheritableCollection<MessageChannelType>> TP_CHANNEL_TYPES_REF = InheritableAttributeRef
		.createIAR(ConfigurationAssignment4Message.class, "tpChannelTypes", InheritableCollection.class);

	/**
	 * Inheritance indicator.
	 */
	@Convert("BooleanConverter")
	@Column(name = "INHERIT_TP_CHANNEL_TYPES")
	private boolean inheritTPChannelTypes = true;

	/**
	 * Back link to the owning message.
	 */
	@ManyToOne(targetEntity = Message.class)
	@JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
	private Message owner = null;

	/**
	 * TP channel types of this message.
	 */
	@OneToMany(targetEntity = MessageChannelType.class, mappedBy = "owner", cascade = { CascadeType.ALL }, orphanRemoval = true)
	private Set<MessageChannelType> tpChannelTypes = new HashSet<>();

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Gives each initialized assignment a fresh empty set of its own.
		tpChannelTypes = new HashSet<>();
	}

	@Override
	@SuppressWarnings("unchecked")
	public ConfigurationAssignment4Message copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		ConfigurationAssignment4Message copy = (ConfigurationAssignment4Message)super.copy(reg, copyMap);
		// deep copy of channel types
		for (MessageChannelType type : tpChannelTypes) {
			// Each channel type is copied with the same registry and copy map, then re-owned by
			// the copy, so the copy's entries point back to the copy and not to this assignment.
			MessageChannelType typeCopy = (MessageChannelType)type.copy(reg, copyMap);
			copy.tpChannelTypes.add(typeCopy);
			typeCopy.primSetOwner(copy);
		}
		return copy;
	}

	/** Returns the owning message of this assignment. */
	@Override
	public Message getOwner() {
		return owner;
	}

	/**
	 * @param msg
	 *            message
	 */
	public void primSetOwner(Message msg) {
		owner = msg;
	}

	/** Returns the collection of associated MessageChannelTypes. */
	public InheritableCollection<MessageChannelType> getTpChannelTypes() {
		// While inheriting, the stored set is ignored and an InheritableCollection from the
		// no-argument constructor is returned. Otherwise callers get a read-only view, so changes
		// must go through setTpChannelTypes.
		return inheritTPChannelTypes ? new InheritableCollection<MessageChannelType>() : new InheritableCollection<MessageChannelType>(Collections.unmodifiableCollection(tpChannelTypes));
	}

	/** Sets the collection associated MessageChannelTypes. */
	public void setTpChannelTypes(InheritableCollection<MessageChannelType> channelTypes) {
		inheritTPChannelTypes = channelTypes.getInherit();
		// Switching to inherit releases and drops every stored channel type, so explicit values
		// are lost rather than kept for later.
		if (inheritTPChannelTypes) {
			for (MessageChannelType type : tpChannelTypes) {
				type.release();
			}
			tpChannelTypes.clear();
		}
		else {
			// Remove old channel types.
			for (Iterator<MessageChannelType> i = tpChannelTypes.iterator(); i.hasNext();) {
				// The iterator's remove is used to drop entries during iteration, and each dropped
				// type is released first.
				MessageChannelType type = i.next();
				if (!channelTypes.getValue().contains(type)) {
					type.release();
					i.remove();
				}
			}
			// Add new channel types.
			for (MessageChannelType type : channelTypes.getValue()) {
				// Only unowned types or types already owned here may be adopted. Example: old set
				// {A,B} and new value {B,C} releases A, keeps B and adds C with this assignment as
				// owner.
				Assert.isTrue(type.getOwner() == null || type.getOwner() == this);
				if (!tpChannelTypes.contains(type)) {
					tpChannelTypes.add(type);
					type.primSetOwner(this);
				}
			}
		}
	}

	@Override
	public boolean isRedundant() {
		// An assignment that sets channel types explicitly is not redundant, whatever the
		// inherited check says.
		return super.isRedundant() && inheritTPChannelTypes;
	}
}
