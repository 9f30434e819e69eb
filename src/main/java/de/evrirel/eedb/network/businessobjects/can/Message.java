package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IElementWithBusses;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.NumberOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This represents a message which may be CAN, MOST Control, MOST Stream,
 * FlexRay or something else. It has a name and an identifier.
 */
@Entity
@Table(name = "C_MSG")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class Message extends Element implements ApplicationProtocolable, IElementWithBusses {

	public static final ConfigurableAttributeRef<Collection<MessageChannelType>, InheritableCollection<MessageChannelType>> TP_CHANNEL_TYPES_REF_PRIM = ConfigurableAttributeRef
			.create(Message.class,
					"tpChannelTypesPrim", Collection.class, InheritableCollection.class);

	/** NM-Typ des Gateways: Address unicast oder multicast */
	public enum AddressType {
		UNICAST,
		MULTICAST,
		BOTH;

		@Override
		public String toString() {
			switch (this) {
				case UNICAST:
					return "Unicast";
				case MULTICAST:
					return "Multicast";
				case BOTH:
					return "Beide";
				default:
					return "";
			}
		}
	}

	public static final String[] DIFF_ATTRIBUTES = { "protocolIdAsHexString" };
	public static final String[] DIFF_COMPONENTS = { "messageStructure" };
	/**
	 * Allowed message lengths in bytes: every length from 0 to 8, then only the listed larger
	 * steps up to 64; for example 9 or 10 fails hasValidLength().
	 */
	private static final int[] VALID_LENGTH = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 16, 20, 24, 32, 48, 64 };

	// im Protokoll wird als Identifier unsigned Integer verwendet.
	// In Java gibt es aber keinen unsigned Integer, deshalb muss der Java "Integer"
	// groesser sein
	@Column(name = "PROTOCOL_ID")
	private Long identifier = null;

	@ManyToOne(targetEntity = MessageStructure.class)
	@JoinColumn(name = "C_MSG_STRUCT_ID")
	private ValueHolderInterface messageStructure;

	@OneToMany(targetEntity = ConfigurationAssignment4Message.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4Message> configAssignments;

	/**
	 * Not mapped directly; persistence goes through getTLAddressType/setTLAddressType, which store
	 * the enum constant name.
	 */
	@Transient
	private AddressType addressType = AddressType.UNICAST;

	/**
	 * For JPA only
	 */
	public Message() {
		super();
	}

	/**
	 * Dieser Konstruktor erstellt eine neue Nachricht.
	 * 
	 * @param name : Name der Nachricht
	 */
	public Message(String name) {
		super(name);
	}

	/**
	 * @return A new ConfigurationAssignment of the type matching with the real
	 *         type.
	 */
	@Override
	public ConfigurationAssignment4Message createNewConfigurationAssignment() {
		return new ConfigurationAssignment4Message();
	}

	/**
	 * @return This object's ConfigurationAssignments
	 */
	@Override
	public Collection<ConfigurationAssignment4Message> getConfigurationAssignments() {
		// Read-only view; changes must go through addConfigurationAssignment and
		// removeConfigurationAssignment so that ownership stays in step.
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it is removed from the set.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// The cast fails with ClassCastException for any assignment type other than
		// ConfigurationAssignment4Message.
		ConfigurationAssignment4Message tca = (ConfigurationAssignment4Message) ca;
		configAssignments.add(tca);
		// Sets the back reference, since the relation is mapped by the owner field on the
		// assignment side.
		tca.primSetOwner(this);
	}

	/**
	 * Helper method that creates inheritanceList and sets default values.
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Called for new objects; resets both associations to empty holders, so any existing
		// structure link is replaced rather than detached.
		configAssignments = new HashSet<ConfigurationAssignment4Message>();
		messageStructure = new ValueHolder();
	}

	/**
	 * Creates a copy of this message in the given registry.
	 * 
	 * @param reg     the registry to put the copy into.
	 * @param copyMap a mapping of objects that have already been copied
	 */
	@Override
	protected Message copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The copy is made by the superclass; only the message structure link is added here,
		// through the unchecked setter so the structure's reverse link to the copy is set up as
		// well.
		Message copy = (Message) super.copy(reg, copyMap);

		if (getMessageStructure() != null) {
			copy.setMessageStructureLocalUnchecked(getMessageStructure());
		}

		return copy;
	}

	/** {@inheritDoc} */
	@Override
	public void release(Factory reg) {
		super.release(reg);
		// Detaching the structure during release is declared to throw the checked
		// ReferringTriggeringsException, which is rethrown unchecked so release keeps its
		// signature.
		try {
			setMessageStructure(null);
		}
		catch (ReferringTriggeringsException e) {
			throw new RuntimeException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Collection<Element> getChildrenVersions() {
		Collection<Element> res = new HashSet<Element>();
		if (getMessageStructure() != null) {
			res.add(getMessageStructure());
		}
		return res;
	}

	/**
	 * This method returns the messageStructure by which this message is defined.
	 *
	 * @return The messageStructure of this message.
	 */

	public MessageStructure getMessageStructure() {
		return (MessageStructure) messageStructure.getValue();
	}

	private void primSetMessageStructure(MessageStructure messageStructure) {
		this.messageStructure.setValue(messageStructure);
	}

	/**
	 * Sets messageStructure without checking for referring triggerings
	 *
	 * @param messageStructure The messageStructure to set
	 */
	private void setMessageStructureLocalUnchecked(MessageStructure messageStructure) {
		// Keeps the two-way link consistent: the old structure drops this message before the new
		// one is set, and the new structure then records it.
		if (getMessageStructure() != null) {
			getMessageStructure().primRemoveMessage(this);
		}
		primSetMessageStructure(messageStructure);
		if (getMessageStructure() != null) {
			getMessageStructure().primAddMessage(this);
		}
	}

	/**
	 * Sets the messageStructure and, if one is set, adds its configurations
	 * hierarchically.
	 *
	 * @param messageStructure The messageStructure to set.
	 */
	public void setMessageStructure(MessageStructure messageStructure) throws ReferringTriggeringsException {
		// Configurations of the new structure are added hierarchically only when a structure is
		// set; passing null just detaches the old structure.
		setMessageStructureLocalUnchecked(messageStructure);
		if (getMessageStructure() != null) {
			addConfigurationHierarchically(messageStructure);
		}
	}

	/**
	 * Returns a list of signal positions
	 *
	 * @param cfg
	 * @return a list of signal positions.
	 */
	public Collection<SignalPosition> getSignalPositions(Configuration cfg) {
		if (getMessageStructure() != null) {
			return getMessageStructure().getSignalPositions(cfg);
		}
		else {
			return Collections.emptyList();
		}
	}

	/**
	 * Returns a list of signal positions
	 *
	 * @param cfg
	 * @return a list of signal positions. The position attribute of the elements
	 *         will from the smallest to highest value.
	 */
	public Collection<SignalPosition> getSignalPositionsOrderByPos(Configuration cfg) {
		if (getMessageStructure() != null) {
			return getMessageStructure().getSignalPositionsOrderByPos(cfg);
		}
		else {
			return Collections.emptyList();
		}
	}

	/**
	 * @return the list of signals
	 */
	public Collection<Signal> getSignals(Configuration cfg) {
		if (getMessageStructure() == null) {
			return Collections.emptyList();
		}
		return getMessageStructure().getSignals(cfg);
	}

	/**
	 * Gets the collection of signal positions of the meassage which contains the
	 * specified signal.
	 *
	 * @param signal : Searching signal
	 * @return a collection of signal positions which contains the specified signal.
	 */
	public Collection<SignalPosition> getSignalPositionsWithSignal(Configuration cfg, Signal signal) {
		Collection<SignalPosition> signalPositionsWithTheSignal = new HashSet<SignalPosition>();
		// Matching uses identity (==), not equals, so only the very same Signal instance counts.
		for (SignalPosition signalPosition : this.getSignalPositionsOrderByPos(cfg)) {
			if (signalPosition.getSignal() == signal) {
				signalPositionsWithTheSignal.add(signalPosition);
			}
		}
		return signalPositionsWithTheSignal;

	}

	/**
	 * This method returns the messagelength in byte.
	 *
	 * @return The length of this message of Null, if length not set.
	 */
	public Integer getLength() {
		if (getMessageStructure() != null) {
			return getMessageStructure().getLength();
		}
		else {
			return null;
		}
	}

	/**
	 * False when no structure is set, because the length is then null.
	 */
	public boolean hasValidLength() {
		if (this.getLength() == null) {
			return false;
		}

		for (int i = 0; i < VALID_LENGTH.length; i++) {
			if (VALID_LENGTH[i] == this.getLength().intValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method returns the messagelength in byte as String.
	 *
	 * @return The length of this message or null, if length not set as string.
	 */
	public String getLengthAsString() {
		if (getLength() != null) {
			return getLength().toString();
		}
		return null;
	}

	/**
	 * Returns an extended form of the message name. This name is in the format:
	 * 'name [identifier]'.
	 * 
	 * @return a extended form of the message name.
	 */
	@Override
	public String getExtendedName() {
		if (this.getProtocolId() != null) {
			StringBuffer s = new StringBuffer(this.getName());
			s.append(" [");
			s.append(this.getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		}
		else {
			return super.getExtendedName();
		}
	}

	/**
	 * Returns the name and the identification number of this message as string.
	 *
	 * @return The name and the identification number of this message.
	 */
	@Override
	public String getNameAndNumber() {
		if (this.getProtocolId() != null) {
			StringBuffer s = new StringBuffer(super.getNameAndNumber());
			s.append(" [");
			s.append(this.getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		}
		else {
			return super.getNameAndNumber();
		}
	}

	/**
	 * Returns the name and the identification number of this message as string.
	 *
	 * @param cfg
	 * @return The name and the identification number of this message.
	 */
	@Override
	public String getNameAndNumber(Configuration cfg) {
		if (this.getProtocolId() != null) {
			StringBuffer s = new StringBuffer(super.getNameAndNumber(cfg));
			s.append(" [");
			s.append(this.getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		}
		else {
			return super.getNameAndNumber(cfg);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Integer getProtocolId() {
		// The identifier is stored as a Long so that unsigned 32-bit values fit; this narrows it
		// with intValue(), so an identifier above Integer.MAX_VALUE comes back negative, e.g.
		// 0xFFFFFFFF (4294967295) is returned as -1.
		return this.identifier == null ? null : Integer.valueOf(this.identifier.intValue());
	}

	/** {@inheritDoc} */
	@Override
	public String getProtocolIdAsHexString() {
		return NumberOps.convertToHexString(this.identifier);
	}

	/** {@inheritDoc} */
	@Override
	public void setProtocolId(Integer i) {
		// Widening with longValue() keeps the sign, so a negative Integer is stored as a negative
		// Long rather than as its unsigned value; use setProtocolIdAsLong or setIdentifier to
		// store values above Integer.MAX_VALUE.
		this.identifier = i == null ? null : Long.valueOf(i.longValue());
	}

	/**
	 * @param longId
	 */
	public void setProtocolIdAsLong(Long longId) {
		this.identifier = longId;
	}

	/** {@inheritDoc} */
	@Override
	public void setProtocolIdAsHexString(String id) throws NumberFormatException {
		this.identifier = NumberOps.convertToLong(id);
	}

	public boolean hasIncorrectDBCAttributes() {
		// A message counts as incomplete for DBC when either the identifier or the length is
		// missing.
		return this.getProtocolId() == null || this.getLength() == null;
	}

	/** @return true if message has signals of type MUX. */
	public boolean hasMUXSignals(Configuration cfg) {
		return (this.getMessageStructure() == null) ? false : this.getMessageStructure().getMUXSignalPosition(cfg) != null;
	}

	/**
	 * @param cfg
	 * @return The length in bytes of the first signal in the message that is a
	 *         service signal
	 */
	public Integer getServiceSignalLengthInBytes(Configuration cfg) {
		for (Signal signal : this.getSignals(cfg)) {

			if (signal.isServiceSignal(cfg)) {
				Integer length = signal.getLength();
				// Converts bits to bytes with integer division, so for example 12 bits gives 1;
				// returns 0 when the signal has no length and null when no signal is a service
				// signal.
				return (length != null) ? length.intValue() / 8 : 0;
			}
		}

		return null;
	}

	public boolean isTypeBAP() {
		return false;
	}

	public boolean isTypeNetworkManagement() {
		return false;
	}

	public boolean isTypeEID() {
		return false;
	}

	public boolean isGatewayNMType() {
		return false;
	}

	public abstract boolean isTp();

	public abstract boolean isEIDFrame();

	public abstract boolean isCDDFrame();

	public abstract Class<? extends Bus> getBusClass();

	public abstract ECU.TPType getTPType();

	public AddressType getAddressType() {
		return addressType;
	}

	public void setAddressType(AddressType pAddressType) {
		this.addressType = pAddressType;
	}

	// Wird benoetigt um EnumType value zu bekommen
	@Column(name = "ADDRESS_TYPE")
	@Access(AccessType.PROPERTY)
	protected String getTLAddressType() {
		if (addressType != null) {
			return addressType.name();
		}
		else {
			return null;
		}
	}

	protected void setTLAddressType(String pAddressType) {
		if (pAddressType != null) {
			// valueOf throws IllegalArgumentException for a stored string that matches no constant
			// name, so the stored names must stay in step with the enum.
			addressType = AddressType.valueOf(pAddressType);
		}
		else {
			addressType = null;
		}
	}

	public boolean isAddressTypeUnicast() {
		return AddressType.UNICAST.equals(getAddressType());
	}

	public boolean isAddressTypeMulticast() {
		return AddressType.MULTICAST.equals(getAddressType());
	}

	public boolean isAddressTypeBoth() {
		return AddressType.BOTH.equals(getAddressType());
	}

	/** @return true, if a Signal with the MessageCounter Semantic is found */
	public final boolean isMessageCounter(Configuration cfg) {
		return this.getMessageStructure() != null ? this.getMessageStructure().isMessageCounter(cfg) : false;
	}

	/** @return true, if a Signal with the MessageCounter Semantic is found */
	public final boolean isMessageCounter16(Configuration cfg) {
		return this.getMessageStructure() != null ? this.getMessageStructure().isMessageCounter16(cfg) : false;
	}

	/** @return true, if a Signal with the CRC8 checksum Semantic is found */
	public final boolean isCrc8Checksum(Configuration cfg) {
		return this.getMessageStructure() != null ? this.getMessageStructure().isCrc8Checksum(cfg) : false;
	}

	/** @return true, if a Signal with the CRC-32 Semantic is found */
	public final boolean isCrc32(Configuration cfg) {
		return this.getMessageStructure() != null ? this.getMessageStructure().isCRC32(cfg) : false;
	}

	public final boolean isSOK(Configuration cfg) {
		return this.getMessageStructure() != null ? this.getMessageStructure().isSOK(cfg) : false;
	}

	/** @return true if a Signal with the XOR checksum semantic is found. */
	public final boolean isXorChecksum(Configuration cfg) {
		return this.getMessageStructure() != null ? this.getMessageStructure().isXorChecksum(cfg) : false;
	}

	public InheritedValue<Collection<MessageChannelType>> getTpChannelTypesPrim(Configuration cfg) {
		// Used when no configuration assignment supplies a value for cfg.
		Collection<MessageChannelType> defaultValue = Collections.emptySet();
		return ConfigurationAssignment.getValueFor(this.getConfigurationAssignments(),
				ConfigurationAssignment4Message.TP_CHANNEL_TYPES_REF, defaultValue, cfg);
	}

	public void setTpChannelTypesPrim(Configuration cfg, InheritableCollection<MessageChannelType> types) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4Message.TP_CHANNEL_TYPES_REF, types, cfg);
	}

	public void resetAllTpChannelTypes() {
		for (ConfigurationAssignment4Message ca : this.getConfigurationAssignments()) {
			// Replaces each assignment's collection with an empty one instead of clearing it in
			// place.
			ca.setTpChannelTypes(new InheritableCollection<MessageChannelType>());
		}
	}

	/**
	 * @return The tpChannelTypes or an empty collection if not set.
	 */
	public Collection<MessageChannelType> getTpChannelTypes(Configuration cfg) {
		// Returns a fresh list, so callers may change it without affecting the stored value.
		return new ArrayList<MessageChannelType>(this.getTpChannelTypesPrim(cfg).getValue());
	}

	/**
	 * @return All TpChannelTypes from all ConfigurationAssignments
	 */
	public Collection<TPChannelType> getAllTpChannelTypes() {
		Collection<TPChannelType> all = new HashSet<TPChannelType>();
		for (ConfigurationAssignment4Message ca : this.getConfigurationAssignments()) {
			// Assignments with no channel types, or a null value, are skipped; the HashSet drops
			// duplicate channel types that occur across assignments.
			if ((ca.getTpChannelTypes() != null) && (ca.getTpChannelTypes().getValue() != null)) {
				for (MessageChannelType tpc : ca.getTpChannelTypes().getValue()) {
					all.add(tpc.getTPChannelType());
				}
			}
		}

		return all;
	}

	/**
	 * @param type
	 * @return true if this message supports the given tpChannelType
	 */
	public boolean hasTpChannelType(TPChannelType type, Configuration config) {
		for (MessageChannelType tpChannelType : getTpChannelTypes(config)) {
			// A null type never matches, so the result is false.
			if ((type != null) && type.isSame(tpChannelType.getTPChannelType())) {
				return true;
			}
		}

		return false;

	}

	public final void setIdentifierAsBigInt(BigInteger i) {
		// BigInteger.longValue() keeps only the low 64 bits, so a value wider than a long is
		// silently truncated rather than rejected.
		this.identifier = i == null ? null : Long.valueOf(i.longValue());
	}

	public final BigInteger getIdentifierAsBigInt() {
		return this.identifier == null ? null : BigInteger.valueOf(this.identifier.longValue());
	}

	public final Long getIdentifier() {
		return this.identifier;
	}

	public final void setIdentifier(Long i) {
		this.identifier = i;
	}

}
