/*
 * Stores one link between a message's configuration assignment and a transport-protocol channel
 * type, persisted in its own table with both ends as many-to-one joins. Ordering and the text form
 * both come from the linked channel type's name.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.tellevo.util.StringUtilities;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "C_MSG_TP_CHANNEL_TYPE")
@Access(AccessType.FIELD)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MessageChannelType extends VersionPart implements Comparable<MessageChannelType> {

	/**
	 * Back-reference to the assignment that holds this entry; only primSetOwner and release change
	 * it.
	 */
	@ManyToOne(targetEntity = ConfigurationAssignment4Message.class)
	@JoinColumn(name = "C_MSG_CA_ID")
	private ConfigurationAssignment4Message owner;

	@ManyToOne(targetEntity = TPChannelType.class)
	@JoinColumn(name = "TP_CHANNEL_TYPE_ID")
	private TPChannelType tpChannelType;

	public MessageChannelType(TPChannelType tpChannelType) {
		this.tpChannelType = tpChannelType;
	}

	/**
	 * Leaves the channel type null, so it must be set before toString or compareTo, which both
	 * read its name.
	 */
	public MessageChannelType() {
	}

	@Override
	public ConfigurationAssignment4Message getOwner() {
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void primSetOwner(ConfigurationAssignment4Message owner) {
		this.owner = owner;
	}

	/**
	 * @return the tpChannelType
	 */
	public TPChannelType getTPChannelType() {
		return tpChannelType;
	}

	/**
	 * @param tpChannelType the tpChannelType to set
	 */
	public void setTPChannelType(TPChannelType tpChannelType) {
		this.tpChannelType = tpChannelType;
	}

	/**
	 * Detaches only the owner; the channel type link is kept.
	 */
	public void release() {
		primSetOwner(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return getTPChannelType().getName();
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(MessageChannelType o) {
		// Sorts by channel type name through StringUtilities.compare; both sides need a channel
		// type set.
		return StringUtilities.compare(getTPChannelType().getName(), o.getTPChannelType().getName());
	}

}
