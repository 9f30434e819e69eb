/*
 * Persistent entity holding the bit layout of a message payload: a set of owned signal positions,
 * each placing a signal between a first and a last bit. Most analysis goes through
 * getMUXGroupSignalPositions, which spreads a sorted set of positions over an 8-by-length bit
 * matrix. Void bit ranges, contiguity, overlap and free-space checks all read that matrix, split
 * per multiplex group where groups exist. Messages and structure infos point back here through
 * inverse sets kept by the prim methods, and most queries filter by an active Configuration. PDU
 * constants are read from the last structure of the targetStructure chain, and a per-configuration
 * cache of sorted positions must be cleared through resetTransientData whenever positions change.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ITransientData;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.BitRange;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.NumberOps;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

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
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings("unchecked")
@Entity
@Table(name="C_MSG_STRUCT")
@DiscriminatorValue(value = "MessageStructure")
@Access(AccessType.FIELD)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MessageStructure extends Element implements ITransientData {

	/**
	 * Upper bound used by addSignal: a new signal is only placed after the last one while last bit
	 * plus signal length stays below MAX_FRAME_LENGTH_BIT, which is 1500 * 8 = 12000 bits.
	 */
	public static final int MAX_FRAME_LENGTH_BYTE = 1500;
	public static final int MAX_FRAME_LENGTH_BIT = MAX_FRAME_LENGTH_BYTE * 8;
	/**
	 * Substrings searched for in the element name by isServiceProvider, isTCPServer,
	 * isServiceConsumer and isTCPClient; the match is case-sensitive and may occur anywhere in the
	 * name.
	 */
	public static final String SERVICE_PROVIDER_NAME = "ServiceProvider";
	public static final String TCP_SERVER_NAME = "TCPServer";
	public static final String SERVICE_CONSUMER_NAME = "ServiceConsumer";
	public static final String TCP_CLIENT_NAME = "TCPClient";
	
	/**
	 * The attribute name given here matches the accessor pair
	 * getDbcGenMsgPDUConstantsTypePrim/setDbcGenMsgPDUConstantsTypePrim, whose per-configuration
	 * value is an inheritable PDUConstantType.
	 */
	public static final ConfigurableAttributeRef<PDUConstantType, InheritablePDUConstantType> MSG_PDU_CONSTANTS_TYPE_REF = ConfigurableAttributeRef.create(MessageStructure.class, "dbcGenMsgPDUConstantsTypePrim", PDUConstantType.class, InheritablePDUConstantType.class);
	
	/**
	 * Names the sokSignalPrim attribute, a to-one relation to Signal whose per-configuration value
	 * can be inherited; getSOKSignal reads through this reference.
	 */
	public static final ConfigurableAttributeRef<Signal, InheritableToOneRelation<Signal>> SOK_SIGNAL_PRIM_REF = ConfigurableAttributeRef.create(MessageStructure.class, "sokSignalPrim", Signal.class, InheritableToOneRelation.class);

	public static final ConfigurableGetterAttributeRef<Signal> SOK_SIGNAL_REF = ConfigurableGetterAttributeRef.create(MessageStructure.class, "sokSignal", Signal.class);

	/**
	 * Values returned by getSOKType; None is the default when no configuration assignment provides
	 * one.
	 */
	public static enum SOKMessageType { None, Authentic, Cryptographic };
	
	public static final ConfigurableAttributeRef<SOKMessageType, InheritableSOKMessageType> SOK_TYPE_PRIM_REF = 
		ConfigurableAttributeRef.create(MessageStructure.class, "sokTypePrim", SOKMessageType.class, InheritableSOKMessageType.class);

	/**
	 * Field names given as strings: they match the declaredLength field and the signalPositions
	 * collection, so renaming either field means updating these arrays.
	 */
	public static final String[] DIFF_ATTRIBUTES = { "declaredLength" };
	public static final String[] DIFF_COMPONENTS = { "signalPositions" };

	/**
	 * Matches exactly sixteen comma-separated bytes, each written as 0x or 0X followed by two hex
	 * digits, with optional whitespace around them; every byte lands in its own capture group,
	 * numbered 1 to 16.
	 */
	public static final Pattern PDU_CONSTANTS_PATTERN = Pattern.compile(
  		      "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
  		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
  		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
  		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
  		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
  		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
  		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
    		      "\\s*\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])" +
      		      "\\s*");

	/**
	 * Element types that can appear as parents in the version graph; Signal is the only child
	 * type, which fits getChildrenVersions returning the signals.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { CANMessage.class, LINFrame.class,
			LINDiagnosticFrame.class, PDU.class, ProcessingModule.class, TransformationModule.class, CANBus.class, EthernetPDU.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = { Signal.class };

	/**
	 * Returns the static array itself, not a copy.
	 */
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * Inverse side of Message.messageStructure; changed only through primAddMessage and the two
	 * remove methods, and returned live by getMessages.
	 */
	@OneToMany(targetEntity = Message.class, mappedBy = "messageStructure")
	private Set<Message> backMessages;

	/**
	 * Inverse side of StructureInfo.str; these infos connect the structure to transfers, owning
	 * modules and busses in getTransfers, getInfos and getModules.
	 */
	@OneToMany(targetEntity = StructureInfo.class, mappedBy = "str")
	private Set<StructureInfo> backInfos;

	/**
	 * Not mapped directly; it is persisted through the property-access pair
	 * getTLTriggerMode/setTLTriggerMode as the enum name.
	 */
	@Transient
	private TriggerMode triggerMode = TriggerMode.TYPE_NONE;

	/**
	 * Owned positions: cascade ALL with orphanRemoval means a position dropped from this set is
	 * deleted, and persisting or removing the structure carries over to its positions.
	 */
	@OneToMany(targetEntity = SignalPosition.class, mappedBy = "backMessageStructure", cascade = CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
	private Set<SignalPosition> signalPositions;

	/**
	 * Owned per-configuration value assignments; the ConfigurationAssignment helpers read the PDU
	 * constants type and the SOK values from them.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4MessageStructure.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4MessageStructure> configAssignments;

	/**
	 * Length in bytes as entered; may be null, and getLength only uses it when it is at least the
	 * calculated length.
	 */
	@Column(name = "DECLARED_LENGTH")
	private Integer declaredLength;

	/**
	 * Lazy EclipseLink value holder; the public getters read it on the end of the target-structure
	 * chain, which need not be this object.
	 */
	@ManyToOne(targetEntity = PDUConstant.class)
	@JoinColumn(name = "C_STATIC_PDU_CONSTANT_ID")
	private ValueHolderInterface staticPDUConstant;

	@ManyToOne(targetEntity = PDUConstant.class)
	@JoinColumn(name = "C_DYNAMIC_PDU_CONSTANT_ID")
	private ValueHolderInterface dynamicPDUConstant;

	/**
	 * Optional link to another structure; following these links gives the chain that
	 * getAllTargetStructures and getPDUConstantSource walk.
	 */
	@ManyToOne(targetEntity = MessageStructure.class)
	@JoinColumn(name = "TARGET_STRUCT_ID")
	private final ValueHolderInterface targetStructure = new ValueHolder();

	/**
	 * Inverse of targetStructure: the structures pointing at this one, kept in step by
	 * setTargetStructure.
	 */
	@OneToMany(targetEntity = MessageStructure.class, mappedBy = "targetStructure")
	private final Set<MessageStructure> backTargetStructures = new HashSet<>();

	@Column(name = "DATA_ID")
	private Integer dataId;

	/**
	 * Decides, for a bit not used by any position of the group being scanned, whether
	 * getVoidBitRanges counts it as void; the matrix argument holds all multiplexed positions of
	 * every group.
	 */
	private interface VoidRangeAcceptor {

		boolean belongsToVoidRange(int byteNum, int bitNum, Set[][] muxGroupsSignalPositionsBitMatrix);

	}

	public MessageStructure() {

	}

	public MessageStructure(String name) {

		super(name);

	}

	/**
	 * Sets up superclass associations first, then creates the empty collections and value holders
	 * that the add, remove and getter methods of this class work on.
	 */
	@Override
	public void initializeAssociations() {

		super.initializeAssociations();

		backInfos = new HashSet<>();
		backMessages = new HashSet<>();
		signalPositions = new HashSet<>();
		configAssignments = new HashSet<>();

		staticPDUConstant = new ValueHolder();
		dynamicPDUConstant = new ValueHolder();

	}

	/**
	 * The superclass copies the element itself; each signal position is then copied with the same
	 * registry and copy map and attached through addSignalPosition, which sets its back reference
	 * and clears the sorted cache of the copy.
	 */
	@Override
	protected MessageStructure copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {

		MessageStructure copy;

		copy = (MessageStructure) super.copy(reg, copyMap);

		for (SignalPosition signalPosition : this.getSignalPositions()) {

			copy.addSignalPosition(signalPosition.copy(reg, copyMap));

		}

		return copy;

	}

	/**
	 * Adds the assignments of every signal position to the collection the superclass returns, so
	 * callers see the structure's own and its positions' assignments together.
	 */
	@Override
	public Collection<ConfigurationAssignment> getAllConfigurationAssignments() {

		Collection<ConfigurationAssignment> res;

		res = super.getAllConfigurationAssignments();

		for (SignalPosition pos : getSignalPositions())
			res.addAll(pos.getConfigurationAssignments());

		return res;

	}

	@Override
	public ConfigurationAssignment4MessageStructure createNewConfigurationAssignment() {

		return new ConfigurationAssignment4MessageStructure();

	}

	@Override
	public Collection<ConfigurationAssignment4MessageStructure> getConfigurationAssignments() {

		// Read-only view over the live set; changes go through addConfigurationAssignment and
		// removeConfigurationAssignment.
		return Collections.unmodifiableCollection(configAssignments);

	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {

		// The assignment is released before it leaves the set; with orphanRemoval, leaving the set
		// also deletes it.
		cfgAss.release();
		configAssignments.remove(cfgAss);

	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {

		// Only ConfigurationAssignment4MessageStructure is accepted; any other subtype fails this
		// cast with ClassCastException.
		ConfigurationAssignment4MessageStructure tca = (ConfigurationAssignment4MessageStructure) ca;
		configAssignments.add(tca);
		// Sets the owner after adding, so both sides of the relation agree.
		tca.primSetOwner(this);

	}

	public Collection<Message> getMessagesInConfiguration(Configuration config) {

		// Messages of this structure reduced to those the configuration contains.
		return config.getIntersectionOfElements(this.getMessages());

	}

	public Collection<Message> getMessages() {

		// Returns the live inverse set, not a read-only view as getSignalPositions does.
		return backMessages;

	}

	public Collection<Frame> getFrames(Configuration cfg) {

		Collection<Frame> res = new HashSet<Frame>();

		for (Message msg : this.getMessages()) {

			// Only triggered messages contribute frames; other message kinds are skipped.
			if (msg instanceof TriggeredMessage)
				res.addAll(((TriggeredMessage) msg).getFrames(cfg));

		}

		return res;

	}

	/**
	 * The prim methods only maintain the inverse set; they do not mark this object dirty.
	 */
	protected void primAddMessage(Message message) {

		backMessages.add(message);

	}

	protected void primRemoveMessage(Message message) {

		backMessages.remove(message);

	}

	protected void primRemoveMessageUnchecked(Message message) {

		// Same effect as primRemoveMessage here: a plain removal from the inverse set.
		backMessages.remove(message);

	}

	@Override
	public void release(Factory reg) {

		// Superclass release runs first, then the owned positions and the PDU constant links are
		// let go.
		super.release(reg);

		// Iterates over a snapshot list so the loop does not walk the live set while each position
		// is released.
		for (SignalPosition sp : new ArrayList<>(getSignalPositions()))
			sp.release();

		// Clearing through the setters rather than the holders lets the constants drop their back
		// references to this structure.
		if (this.getDynamicPDUConstant() != null)
			this.setDynamicPDUConstant(null);

		if (this.getStaticPDUConstant() != null)
			this.setStaticPDUConstant(null);

	}

	/**
	 * Appends a signal after the highest placed position and registers it with every existing CAN,
	 * PDU and Ethernet triggering of this structure's messages.
	 */
	public SignalPosition addSignal(Signal signal) {

		Integer lastPos = null;
		SignalPosition lastSigPos;

		// The last position is taken before the new one is added, so the new, still unplaced
		// position cannot become the reference point.
		if (!this.getSignalPositions().isEmpty()) {

			lastSigPos = this.getSignalPositionsOrderByPos().last();
			lastPos = lastSigPos.getLastBitPosition();

		}

		SignalPosition newSignalPosition = new SignalPosition();
		
		// Added before the signal is set and triggerings are created, so the position already
		// knows its structure; adding also clears the sorted cache.
		this.addSignalPosition(newSignalPosition);
		
		newSignalPosition.resetSignal(signal);
		this.addCANSignalTriggeringsFor(newSignalPosition);

		// Example: last bit 15 and signal length 8 give 15 + 8 = 23, below 12000, so the signal
		// starts at bit 16. With no positions it starts at 0; with a null length or no room, the
		// first bit stays unset.
		if (lastPos == null)
			newSignalPosition.setFirstBitPosition(Integer.valueOf(0));
		else if (signal.getLength() != null
				&& (lastPos.intValue() + signal.getLength().intValue()) < MAX_FRAME_LENGTH_BIT)
			newSignalPosition.setFirstBitPosition(Integer.valueOf(lastPos.intValue() + 1));
		else
			newSignalPosition.setFirstBitPosition(null);

		return newSignalPosition;

	}

	public Collection<EthernetTriggering> getEthernetTriggerings() {
		Collection<EthernetTriggering> res = new HashSet<EthernetTriggering>();

		for (Message m : getMessages()) {
			// All Ethernet triggerings of Ethernet PDUs, regardless of configuration; the overload
			// below keeps only those active in a configuration.
			if (m instanceof EthernetPDU)
				res.addAll(((EthernetPDU) m).getMessageTriggerings());
		}

		return res;
	}

	public Collection<EthernetTriggering> getEthernetTriggerings(Configuration cfg) {

		Collection<EthernetTriggering> res = new HashSet<EthernetTriggering>();

		for (Message m : getMessages()) {
			if (!(m instanceof EthernetPDU))
				continue;
			for (EthernetTriggering ethernetTriggering : ((EthernetPDU) m).getMessageTriggerings()) {
				// Activity is checked per triggering, not per message.
				if (ethernetTriggering.isActive(cfg))
					res.add(ethernetTriggering);
			}
		}

		return res;

	}

	/**
	 * Unfiltered by configuration, like getCANMessageTriggerings; both feed
	 * addCANSignalTriggeringsFor.
	 */
	public Collection<PDUTriggering> getPDUTriggerings() {
		Collection<PDUTriggering> res = new HashSet<PDUTriggering>();

		for (Message m : getMessages())
			if (m instanceof PDU)
				res.addAll(((PDU) m).getMessageTriggerings());

		return res;
	}

	public Collection<CANMessageTriggering> getCANMessageTriggerings() {

		Collection<CANMessageTriggering> res = new HashSet<CANMessageTriggering>();

		for (Message m : getMessages())
			if (m instanceof CANMessage)
				res.addAll(((CANMessage) m).getMessageTriggerings());

		return res;

	}

	public Collection<MessageTriggering> getAllMessageTriggerings(Configuration cfg) {

		Collection<MessageTriggering> mts = new HashSet<MessageTriggering>();

		for (Message m : getMessages())
			if (m instanceof TriggeredMessage)
				mts.addAll(((TriggeredMessage) m).getMessageTriggerings());

		// A null configuration skips filtering and returns every triggering of every triggered
		// message.
		if (cfg != null)
			ConfigurationAssignment.filterActive(cfg, mts);

		return mts;

	}

	public Collection<LINSchedule> getLinSchedules(Configuration cfg) {

		Collection<LINSchedule> res;

		res = new HashSet<LINSchedule>();

		// Messages are first reduced to the configuration; only LIN frames contribute schedules.
		for (Message message : getMessagesInConfiguration(cfg)) {

			if (message instanceof LINFrame)
				res.addAll(((LINFrame) message).getLINSchedules());

		}

		return res;

	}

	/**
	 * Registers a new position with every CAN, PDU and Ethernet triggering of all messages,
	 * without regard to configuration.
	 */
	private void addCANSignalTriggeringsFor(SignalPosition p) {

		for (CANMessageTriggering mtrg : this.getCANMessageTriggerings())
			mtrg.addSignalTriggering(p);
		
		for (PDUTriggering pdutrg : this.getPDUTriggerings())
			pdutrg.addSignalTriggering(p);
		
		for (EthernetTriggering pdutrg : this.getEthernetTriggerings())
			pdutrg.addSignalTriggering(p);

	}

	private void addSignalPosition(SignalPosition signalPosition) {

		// Sets the back reference, then adds; marking dirty and clearing the sorted cache keep
		// persistence and getSignalPositionsOrderByPos(cfg) up to date.
		signalPosition.primSetMessageStructure(this);
		signalPositions.add(signalPosition);

		this.markAsDirty();
		this.resetTransientData();
	}

	/**
	 * Bytes needed to hold the highest used bit, rounded up: a maximum bit of 12 gives 13 bits,
	 * that is one full byte plus a partial one, so 2. With no placed positions the maximum is -1
	 * and the result is 0.
	 */
	public Integer getCalculatedLength() {

		int maxLastBitPos, maxByte;

		maxLastBitPos = getMaxLastBitPos();
		maxByte = ((maxLastBitPos + 1) / 8) + (((maxLastBitPos + 1) % 8 > 0) ? 1 : 0);

		return maxByte;

	}

	/**
	 * Highest bit index occupied by any position with both bits set, or -1 if there is none.
	 */
	private int getMaxLastBitPos() {

		Integer lastBitPosI, firstBitPosI;
		int maxLastBitPos;

		maxLastBitPos = -1;

		for (SignalPosition sigPos : this.getSignalPositions()) {

			lastBitPosI = sigPos.getLastBitPosition();
			firstBitPosI = sigPos.getFirstBitPosition();

			if (lastBitPosI != null && firstBitPosI != null) {

				// Crossing case, last bit below first: the signal also fills its first byte up to
				// bit 7, so the top bit of that byte counts. Example: first bit 21 gives ((21 / 8)
				// + 1) * 8 - 1 = 23.
				if (lastBitPosI.intValue() < firstBitPosI.intValue()) {

					int lastBitPos;

					lastBitPos = ((firstBitPosI.intValue() / 8) + 1) * 8 - 1;
					maxLastBitPos = Math.max(maxLastBitPos, lastBitPos);

				} else {

					int lastBitPos;

					lastBitPos = lastBitPosI.intValue();

					maxLastBitPos = Math.max(maxLastBitPos, lastBitPos);

				}

			}

		}

		return maxLastBitPos;

	}

	@Override
	public Collection<Signal> getChildrenVersions() {

		return getSignals();

	}

	@Override
	public Collection<Element> getInheritingChildrenVersions() {

		return Collections.emptySet();

	}

	public Collection<Signal> getSignals() {

		// Passes null as the configuration to getSignals(Configuration).
		return getSignals(null);

	}

	public Integer getDeclaredLength() {

		return declaredLength;

	}

	/**
	 * Declared length wins only when it is not smaller than the calculated one. Example: declared
	 * 8 and calculated 2 gives 8; declared 1 and calculated 2 gives 2. The result is therefore
	 * never below getCalculatedLength.
	 */
	public Integer getLength() {

		Integer calculatedLength = this.getCalculatedLength();

		if ((this.getDeclaredLength() != null) && (this.getDeclaredLength().intValue() >= calculatedLength.intValue())) {

			return this.getDeclaredLength();

		} else {

			return calculatedLength;

		}

	}

	public Integer getLengthMux() {

		// Length of the multiplexer signal, or null when there is no multiplexer position or it
		// has no signal.
		if (this.getMUXSignalPosition(null) != null && this.getMUXSignalPosition(null).getSignal() != null) {

			return this.getMUXSignalPosition(null).getSignal().getLength();

		} else {

			return null;

		}

	}

	/**
	 * Matrix for one multiplex group: the positions without a group plus those whose code equals
	 * muxGroup.
	 */
	public Set[][] getMUXGroupSignalPositions(Configuration cfg, Integer muxGroup) {

		Collection sigPositionsForAGroup = new ArrayList();
		sigPositionsForAGroup.addAll(this.getSignalPositionsWithoutMUXGroup(cfg));
		sigPositionsForAGroup.addAll(this.getSignalPositionsWithMUXGroup(cfg, muxGroup));
		
		return getMUXGroupSignalPositions(sortedSignalPositions(sigPositionsForAGroup));

	}

	// Vermutlich repraesentiert diese eine Matrix von Zeilen und Spalten kurz fuer alle bytes und bits einer Nachricht
	public Set<SignalPosition>[][] getMUXGroupSignalPositions(SortedSet<SignalPosition> sortedSignalPositions) {

		// Builds a matrix indexed [bit][byte] whose cells hold the positions covering that bit.
		// Its byte count comes from getLength, so it reaches the highest calculated bit and never
		// falls below the declared length. Positions with a null first or last bit are skipped.
		int byteNumber = this.getLength();

		int bitsInBytes = 8;

		Set<SignalPosition>[][] setBits;

		setBits = new HashSet[bitsInBytes][byteNumber];

		for (int i=0; i<bitsInBytes; i++) {

			for (int j=0; j<byteNumber; j++) {

				setBits[i][j] = new HashSet<SignalPosition>();

			}

		}

		SignalPosition sigPos1;
		int index;
		int byteNum;
		int bitNum;
		Iterator<SignalPosition> it=sortedSignalPositions.iterator();
		while(it.hasNext()) {

				sigPos1 = it.next();
			
				if (sigPos1.getFirstBitPosition() != null && sigPos1.getLastBitPosition() != null) {
					int lsb = sigPos1.getFirstBitPosition();
					int msb = sigPos1.getLastBitPosition();
					
			
					// Speziallfall. Bei einem Big-Indian-Signal uebersteigt die untere bit-Position hinter dem Komma die obere
					// Position, d.h. das Signal ist ueber die Byte-Grenze
					if (lsb > msb) {
			
						// Crossing case, first bit above last: the first loop fills from the first
						// bit to the top of its byte; each lower byte is then filled from its bit
						// 0, wholly while above the last bit's byte and only up to the last bit
						// inside it. Example 21 and 2: bits 21 to 23, all of 8 to 15, then 0 to 2.
						index = lsb;
			  		    int bitInBytes=8;
						while  (index / bitInBytes == lsb/bitInBytes) {
			
							byteNum = index / bitInBytes;
							bitNum = index % bitInBytes;
			
							setBits[bitNum][byteNum].add(sigPos1);
			
							index++;
			
						}
			
						// decrement counts bytes below the first bit's byte; index is set to bit 0
						// of that byte.
						int decrement = 1;
			
			
						index = (lsb/bitInBytes - decrement) * bitInBytes;
			
						// Continues while the current byte is still above the last bit's byte, or
						// is that byte and not yet past the last bit.
						while  ((msb/bitInBytes == index/bitInBytes  && index <=msb) || (msb/bitInBytes) < index/bitInBytes) {
			
							// Guards against indexing below byte 0 of the matrix.
							if (index < 0) break;
			
			
							while ((index/bitInBytes == lsb/bitInBytes - decrement && index <=msb && msb/bitInBytes == index/bitInBytes) ||
									(index/bitInBytes == lsb/bitInBytes - decrement && (msb/bitInBytes) < index/bitInBytes) ) {
			
								byteNum = index / bitInBytes;
								bitNum = index % bitInBytes;
			
								setBits[bitNum][byteNum].add(sigPos1);
			
								index++;
			
							}
			
							decrement++;
							index = (lsb/bitInBytes - decrement) * bitInBytes;
						}
			
						// The crossing position is fully entered, so the linear loop below is
						// skipped for it.
						continue;
			
					}
			
					// Ordinary case, first..last inclusive in one run: bits 10 to 13 fill bits 2
					// to 5 of byte 1.
					for (int i=sigPos1.getFirstBitPosition(); i<sigPos1.getLastBitPosition().intValue()+1; i++) {
			
						byteNum = i / bitsInBytes;
						bitNum = i % bitsInBytes;
			
						setBits[bitNum][byteNum].add(sigPos1);
			
					}
			
				}
			
				
		}
		return setBits;

	}

	public SortedSet<SignalPosition> getMUXGroupsSignalPositions(Configuration cfg) {

		// Union of all positions that carry a multiplex code, of every group, ordered by
		// SIGPOS_COMPARATOR.
		SortedSet<SignalPosition> muxGroupsSignalPositions = new TreeSet<SignalPosition>(SIGPOS_COMPARATOR);

		for (Set muxGroupSignalPositions : this.getMUXSignalPositionGroups(cfg).partitionElementValues()) {

			muxGroupsSignalPositions.addAll(muxGroupSignalPositions);

		}

		return muxGroupsSignalPositions;

	}

	public SignalPosition getMUXSignalPosition(Configuration cfg) {

		// The first active position with the multiplex flag; the set has no order, so with several
		// flagged positions any one of them may be returned.
		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			if (sigPos.isMultiplexFlag()) {
				return sigPos;
			} 

		}

		return null;

	}

	public PartitionMap<Integer, SignalPosition> getMUXSignalPositionGroups(Configuration cfg) {

		// Groups active positions by multiplex code; positions without a code belong to no group.
		PartitionMap<Integer, SignalPosition> groupsMap = new PartitionMap<Integer, SignalPosition>();

		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			if (sigPos.getMultiplexCode() != null) {
				groupsMap.putPartitionElement(sigPos.getMultiplexCode(), sigPos);
			}

		}

		return groupsMap;

	}

	@Override
	public Collection<Element> getParentVersions() {

		Collection<Element> parents = new HashSet<Element>();

		// Parents are messages, owning modules of infos, structures targeting this one, and the
		// modules and busses reached through the positions.
		parents.addAll(this.getMessages());
		parents.addAll(this.getModules());
		parents.addAll(this.getBackTargetStructures());

		for (SignalPosition signalPosition : getSignalPositions()) {
			parents.addAll(signalPosition.getModules());
			parents.addAll(signalPosition.getBusses());
		}

		return parents;

	}

	@Override 
	public Collection<? extends Element> getBequeathingParentVersions() {

		Collection<Element> res = new HashSet<Element>();

		// Only messages count as bequeathing parents.
		res.addAll(this.getMessages());

		return res;

	}

	@Override
	public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration cfg) {

		Collection<Element> res = new HashSet<Element>();

		// Same kinds of parents as getParentVersions, limited to the configuration, without the
		// back target structures.
		res.addAll(this.getMessagesInConfiguration(cfg));
		res.addAll(this.getModules(cfg));

		for (SignalPosition signalPosition : getSignalPositions(cfg)) {

			res.addAll(signalPosition.getModules(cfg));
			res.addAll(signalPosition.getBusses(cfg));

		}

		return res;

	}

	public Collection<SignalPosition> getSignalPositions() {

		// Read-only view over the live set.
		return Collections.unmodifiableCollection(signalPositions);

	}

	public Collection<SignalPosition> getSignalPositions(Configuration cfg) {

		// Filters a copy, so the owned set is untouched.
		HashSet<SignalPosition> res = new HashSet<SignalPosition>(getSignalPositions());
		ConfigurationAssignment.filterActive(cfg, res);

		return res;

	}

	/**
	 * key = Configuration, value = SortedSignalPositions
	 * <br>
	 * If new transient fields for cached values will be added, please do not forget to update
	 * {@link MessageStructure#resetTransientData()} as well <br>
	 */
	@Transient
	private ConcurrentHashMap<Configuration,SortedSet<SignalPosition>> sortedSignalPositionsMap = new ConcurrentHashMap<Configuration, SortedSet<SignalPosition>>();

	public SortedSet<SignalPosition> getSignalPositionsOrderByPos() {

    // Not cached: sorted anew from all positions on every call.
    return sortedSignalPositions(this.signalPositions);

	}

	public SortedSet<SignalPosition> getSignalPositionsOrderByPos(Configuration cfg) {
		// A null configuration is never cached, since ConcurrentHashMap rejects null keys.
		if (cfg == null)
			return sortedSignalPositions(this.getSignalPositions(cfg));
		SortedSet<SignalPosition> sortedSignalPositions = this.sortedSignalPositionsMap.get(cfg);
		// Cache miss: computes and stores the sorted set; two threads may both compute it, and the
		// later put is kept. The cached set is returned itself until resetTransientData clears the
		// map.
		if (sortedSignalPositions == null) {
			sortedSignalPositions = sortedSignalPositions(this.getSignalPositions(cfg));
			this.sortedSignalPositionsMap.put(cfg, sortedSignalPositions);
		}
		return sortedSignalPositions;

	}


	private static SortedSet<SignalPosition> getSignalPositionsOrderByPos(Collection<SignalPosition> sigPositions) {
		// Uses the natural ordering of SignalPosition, unlike sortedSignalPositions, which uses
		// SIGPOS_COMPARATOR.
		return new TreeSet<SignalPosition>(sigPositions);
	}

  public List<SignalPosition> getSignalPositionsInRange(Configuration cfg, int startBit, int endBit) {
    List<SignalPosition> res = new ArrayList<SignalPosition>();
    // Without a configuration all positions are used; with one, the cached sorted set.
    SortedSet<SignalPosition> positions = cfg != null ? getSignalPositionsOrderByPos(cfg) : getSignalPositionsOrderByPos();
    for (SignalPosition p : positions) {
      // A position qualifies only when both its first and its last bit lie in startBit..endBit as
      // NumberOps.isBetween decides.
      if (NumberOps.isBetween(p.getFirstBitPosition(), startBit, endBit)
          && (NumberOps.isBetween(p.getLastBitPosition(), startBit, endBit)))
        res.add(p);
    }
    return res;
  }

	public Collection<SignalPosition> getOverlappingPositions(Configuration cfg, int startPos, int endPos) {
		Collection<SignalPosition> res = new ArrayList<SignalPosition>();
		for (SignalPosition p : this.getSignalPositionsOrderByPos(cfg)) {
			Integer start = p.getFirstBitPosition(), end = p.getLastBitPosition();
			if (start == null || end == null)
				continue;

			// is one boundary inside but not the other -> overlapping
			boolean startBetween = NumberOps.isBetween(start, startPos, endPos);
			boolean endBetween = NumberOps.isBetween(end, startPos, endPos);
			// Example with range 8..15: a position 4..10 has only its end inside and is taken;
			// 0..20 wraps the range and is taken; 10..12 lies fully inside and is not.
			if (startBetween != endBetween || (start.intValue() < startPos && end.intValue() > endPos))
				res.add(p);
		}
		return res;
	}

	private static SortedSet<SignalPosition> sortedSignalPositions(Collection<SignalPosition> sigPositions) {
		// SIGPOS_COMPARATOR sorts by start byte, start bit, multiplex code and signal; positions
		// equal on all four collapse to one entry.
		TreeSet<SignalPosition> sorted = new TreeSet<SignalPosition>(SIGPOS_COMPARATOR);
		sorted.addAll(sigPositions);
		return sorted;
	}

	public Collection<SignalPosition> getSignalPositionsWithMUXGroup(Configuration cfg, Integer muxCode) {
		
		Collection<SignalPosition> sigPositions = new ArrayList();

		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			// Null-aware equality, so a null muxCode selects the positions without a group.
			if (ObjectUtilities.areObjectsEqual(sigPos.getMultiplexCode(), muxCode))  {
				sigPositions.add(sigPos);
			}

		}

		return sigPositions;

	}

	public Collection<Signal> getSignalsWithBitPos(Configuration cfg, int bitPos) {

		Collection<Signal> signals = new ArrayList();

		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			// Each active position whose first..last span contains bitPos contributes its signal,
			// so a signal may appear more than once.
			if (NumberOps.isBetween(bitPos, sigPos.getFirstBitPosition(), sigPos.getLastBitPosition())) {
				signals.add(sigPos.getSignal());				
			}

		}

		return signals;
	}

	public SignalPosition getSignalPosition(Configuration cfg, Signal signal) {

		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			// First match in an unordered set; null when the signal has no active position.
			if (ObjectUtilities.areObjectsEqual(sigPos.getSignal(), signal))  {
				return sigPos;				
			}

		}

		return null;
	}

	public Collection<SignalPosition> getSignalPositionsWithoutMUXGroup(Configuration cfg) {

		Collection<SignalPosition> sigPositions = new ArrayList();

		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			if (sigPos.getMultiplexCode() == null) {
				sigPositions.add(sigPos);
			}

		}

		return sigPositions;

	}

	public Collection<Signal> getSignals(Configuration cfg) {

		// A set, so a signal placed at several positions appears once; positions without a signal
		// are left out.
		Collection<Signal> signals = new HashSet<Signal>();

		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			if (sigPos.getSignal() != null) {
				signals.add(sigPos.getSignal());
			}

		}

		return signals;

	}

	public Collection<Signal> getSignalsOrderByPos() {

		Collection<Signal> signalsOrdererByPos = new ArrayList<Signal>();

		// Follows getSignalPositionsOrderByPos over all positions; a list, so repeated signals
		// stay repeated.
		for (SignalPosition signalPosition : this.getSignalPositionsOrderByPos()) {

			if (signalPosition.getSignal() != null) {

				signalsOrdererByPos.add(signalPosition.getSignal());

			}

		}

		return signalsOrdererByPos;

	}

	public Integer getStartBitMux() {

		// Passes null as the configuration; start bit of the multiplexer position or null without
		// one.
		if (this.getMUXSignalPosition(null) != null) {
			return this.getMUXSignalPosition(null).getStartBit();
		}

		return null;

	}

	public Integer getStartByteMux() {

		if (this.getMUXSignalPosition(null) != null) {
			return this.getMUXSignalPosition(null).getStartByte();
		}

		return null;

	}

	/**
	 * Free bit ranges keyed by multiplex code. Under the null key, over all active positions, a
	 * free bit is void only if no multiplexed position of any group covers it. Under each code,
	 * over the ungrouped positions plus that group, a free bit is void only if some multiplexed
	 * position covers it.
	 */
	public Map<Integer,List<BitRange>> getVoidBitRanges(Configuration cfg) {

		Map<Integer,List<BitRange>> map = new HashMap<>();

		SortedSet<SignalPosition> muxGroupsSignalPositions = getMUXGroupsSignalPositions(cfg);

		VoidRangeAcceptor muxNoGroupVoidRangeAcceptor = new VoidRangeAcceptor() {

			@Override
			public boolean belongsToVoidRange(int byteNum, int bitNum, Set[][] muxGroupsSignalPositionsBitMatrix) {

				return !isInAMUXGroup(byteNum, bitNum, muxGroupsSignalPositionsBitMatrix);

			}

		};

		// The matrix of all multiplexed positions is rebuilt for every call of the helper.
		map.put(null , getVoidBitRanges(getSignalPositions(cfg), getMUXGroupSignalPositions(muxGroupsSignalPositions), muxNoGroupVoidRangeAcceptor));

		VoidRangeAcceptor muxGroupVoidRangeAcceptor = new VoidRangeAcceptor() {

			@Override
			public boolean belongsToVoidRange(int byteNum, int bitNum, Set[][] muxGroupsSignalPositionsBitMatrix) {

				return isInAMUXGroup(byteNum, bitNum, muxGroupsSignalPositionsBitMatrix);

			}

		};

		for (Object element : this.getMUXSignalPositionGroups(cfg).keySet()) {
			Integer muxCode = (Integer) element;

			Collection<SignalPosition> sigPositionsForAGroup = new ArrayList();
			sigPositionsForAGroup.addAll(this.getSignalPositionsWithoutMUXGroup(cfg));
			sigPositionsForAGroup.addAll(this.getSignalPositionsWithMUXGroup(cfg, muxCode));

			// Each group is scanned together with the ungrouped positions, so bits used by those
			// never count as void.
			map.put(muxCode, getVoidBitRanges(sigPositionsForAGroup, getMUXGroupSignalPositions(muxGroupsSignalPositions), muxGroupVoidRangeAcceptor));

		}

		return map;

	}

	private List<BitRange> getVoidBitRanges(Collection<SignalPosition> sigPositions,
			Set[][] muxGroupsSignalPositionsBitMatrix, VoidRangeAcceptor voidRangeAcceptor) {

		List<BitRange> voidBitRanges = new ArrayList<BitRange>();

		SortedSet<SignalPosition> sortedSignalPositions = getSignalPositionsOrderByPos(sigPositions);

		// Bit matrix of the positions being scanned; the other matrix argument is only consulted
		// through the acceptor.
		Set<SignalPosition>[][] muxGroupSignalPositionsBitMatrix = getMUXGroupSignalPositions(sortedSignalPositions);

		// Scans byte by byte, bits 0 to 7, closing a range when a used bit or a rejected bit
		// interrupts it, and at each byte end, so no raw range spans two bytes.
		for (int byteNum=0; byteNum < this.getLength().intValue(); byteNum++) {

			int length = 0;
			int startBit = -1;
			// startByte is one-based: matrix byte 0 is reported as byte 1.
			int startByte = byteNum + 1;
			for (int bitNum=0; bitNum < 8; bitNum++) {

				if (!muxGroupSignalPositionsBitMatrix[bitNum][byteNum].isEmpty()) {
					if (length != 0) {
						// At this point a used bit range ends and therefore we store the calculated void range
						voidBitRanges.add(new BitRange(startByte, startBit, length));
						length = 0;
					}
					continue;
				}

				// A free bit either extends the current range, recording its bit when the range
				// starts, or ends it when the acceptor rejects it.
				if (voidRangeAcceptor.belongsToVoidRange(byteNum, bitNum, muxGroupsSignalPositionsBitMatrix)) {
					length++;
					if (length == 1)
						startBit = bitNum;
				} else {
					if (length != 0) {
						// At this point a void range ends and therefore we store the calculated range
						voidBitRanges.add(new BitRange(startByte, startBit, length));
						length = 0;
					}
				}

			}
			// At this point the current byte ends and therefore we store the calculated void range
			if (length != 0) {
				voidBitRanges.add(new BitRange(startByte, startBit, length));
			}
		}

		// Merges runs of full-byte ranges: two adjacent full bytes of 8 bits each become one range
		// of 16, and the second object is collected in mergedRanges and removed.
		Collection<BitRange> mergedRanges = new ArrayList<>();
		BitRange firstContinousRange = null;
		// This is necessary to merge ranges of full bytes, because there may be partial ranges
		// that are composed by multiple bit ranges in the most special use cases.
		// Additionally here we know that we merge the same void range (ie MuxGroup, such that
		// it's impossible that on border of a byte there are 2 ranges composed by two different
		// BitRange objects.
		for (BitRange range : voidBitRanges) {
			if ((null == firstContinousRange) && range.isFullByte()) {
				firstContinousRange = range;
			} else if (null != firstContinousRange) {
				// Adjacency is tested on the grown first range, so each following full byte
				// extends the same object.
				if ((firstContinousRange.getEndPos() == range.getStartPos()) && range.isFullByte()) {
					// Ranges can be assumed to be equal because of multiplex code, so we only need to modify one of them
					firstContinousRange.setLength(firstContinousRange.getLength() + range.getLength());
					mergedRanges.add(range);
				} else {
					// A non-adjacent or partial range ends the run; a full byte starts a new one,
					// a partial byte leaves no run open.
					firstContinousRange = range.isFullByte() ? range : null;
				}
			}
		}
		voidBitRanges.removeAll(mergedRanges);

		return voidBitRanges;
	}

	public boolean isContiguous(Configuration cfg) {

		// Without multiplex groups all active positions are checked together; otherwise each group
		// with the ungrouped positions must be contiguous on its own.
		if(getMUXSignalPositionGroups(cfg).isEmpty())
			return isContiguous(getSignalPositions(cfg));

		for (Object element : this.getMUXSignalPositionGroups(cfg).keySet()) {
			Integer muxCode = (Integer) element;

			Collection sigPositionsForAGroup = new ArrayList();
			sigPositionsForAGroup.addAll(this.getSignalPositionsWithoutMUXGroup(cfg));
			sigPositionsForAGroup.addAll(this.getSignalPositionsWithMUXGroup(cfg, muxCode));

			if(!isContiguous(sigPositionsForAGroup))
				return false;

		}

		return true;

	}

	/**
	 * Contiguous means no gap inside the first byte, every bit of the bytes strictly between first
	 * and last byte used, no gap inside the last byte, and no bit used twice. Empty input, or only
	 * unplaced positions, counts as contiguous.
	 */
	private boolean isContiguous(Collection sigPositions) {

		if (sigPositions.isEmpty()) {
			return true;
		}

		Set<SignalPosition>[][] signalsMatrix = getMUXGroupSignalPositions(sortedSignalPositions(sigPositions));

		Iterator<SignalPosition> iterator = sortedSignalPositions(sigPositions).iterator();

		// The input is non-empty here, so next() is guaranteed an element.
		SignalPosition firstSignalPosition = iterator.next();

		// For letting the iteration start with the first SignalPosition with FirstBitPosition != null
		while (firstSignalPosition.getFirstBitPosition() == null && iterator.hasNext()) {
			firstSignalPosition = iterator.next();
		}

		if (firstSignalPosition.getFirstBitPosition() == null) {
			return true;
		}

		int firstbitPos = firstSignalPosition.getFirstBitPosition();

		int firstByteNum = firstbitPos/8;

		int bitsInBytes = 8;

		// The last byte comes from getMaxLastBitPos over all positions of the structure, not only
		// those passed in.
		int maxLastBitPos = this.getMaxLastBitPos();

		int lastByteNum = maxLastBitPos/8;

		Set currentSet;

		// Checked for the first byte, and below for the last byte, gaps only count when used bits
		// lie on both sides.
		if (existEmptySpaceAtExtremeBytes(signalsMatrix, firstByteNum))
			return false;

		// Bytes between first and last must be completely used; any empty cell means a gap.
		for (int j = firstByteNum+1; j < lastByteNum; j++) {

			for (int i = 0; i < bitsInBytes; i++) {

				currentSet = signalsMatrix[i][j];

				if (currentSet.size()==0) {
					return false;
				}

			}
		}

		if (existEmptySpaceAtExtremeBytes(signalsMatrix, lastByteNum))
			return false;

		// Overlap also breaks contiguity, although the bits may all be covered.
		if (isOverlapping(sigPositions))
			return false;

		return true;
	}

	/**
	 * True when an empty bit in the byte has a used bit at a higher index and one at a lower
	 * index. Example: bits 0 and 5 used, bit 2 empty gives true; bits 0 and 1 used with 2 to 7
	 * empty gives false.
	 */
	private boolean existEmptySpaceAtExtremeBytes(Set[][] signalsMatrix, int extremeByteNum) {

		for (int i = 0; i < 8; i++) {

			if (signalsMatrix[i][extremeByteNum].size()==0) {

				// Diese Bedingung ist hinreichend dafuer, dass hier sicher leere Bits bezogen auf Signale sind
				// Das ist im uebrigen indiziert

				boolean foundLeft = false;
				boolean foundRight = false;

				// left walks toward higher bit numbers, right toward lower ones.
				int left = i+1;
				while (left < 8) {
					if (signalsMatrix[left][extremeByteNum].size() != 0) {
						foundLeft = true;
						break;
					}
					left++;
				}

				int right = i-1;
				while ( right >= 0) {
					if (signalsMatrix[right][extremeByteNum].size() != 0) {
						foundRight = true;
						break;
					}
					right--;
				}

				if ( foundLeft && foundRight ) {
					return true;
				}
			} 

		}

		return false;

	}

	private boolean isInAMUXGroup(int byteNum, int bitNum, Set[][] muxGroupsSignalPositionsBitMatrix) {

		// A bit belongs to a multiplex group when any multiplexed position covers it.
		return !muxGroupsSignalPositionsBitMatrix[bitNum][byteNum].isEmpty();

	}

	private static final Comparator<SignalPosition> SIGPOS_COMPARATOR = new Comparator<SignalPosition>() {

		@Override
		public int compare(SignalPosition pos1, SignalPosition pos2) {

			return CompareTo.lexCompareTo(pos1.getStartByte(),
					pos2.getStartByte(), 
					pos1.getStartBit(),
					pos2.getStartBit(),
					pos1.getMultiplexCode(),
					pos2.getMultiplexCode(),
					pos1.getSignal(),
					pos2.getSignal());

		}	

	};

	public boolean isOverlapping(Configuration cfg) {

		// Same split as isContiguous: all positions when there are no groups, otherwise each group
		// with the ungrouped positions.
		if (getMUXSignalPositionGroups(cfg).isEmpty())
			return isOverlapping(getSignalPositions(cfg));

		for (Object element : this.getMUXSignalPositionGroups(cfg).keySet()) {
			Integer muxCode = (Integer) element;

			Collection sigPositionsForAGroup = new ArrayList();
			sigPositionsForAGroup.addAll(this.getSignalPositionsWithoutMUXGroup(cfg));
			sigPositionsForAGroup.addAll(this.getSignalPositionsWithMUXGroup(cfg, muxCode));

			if (isOverlapping(sigPositionsForAGroup))
				return true;

		}

		return false;

	}

	
	/**
	 * True when sigPos intersects another position, compared by identity, unless both carry
	 * multiplex codes and the codes differ; those belong to separate groups and never count.
	 */
	public boolean isOverlapping(SignalPosition sigPos, Collection<SignalPosition> sigPositions) {

		if (sigPositions.isEmpty()) {
			return false;
		}

		for (SignalPosition s : sigPositions) {

			if (s != sigPos && sigPos.intersectsWith(s)) {

				if (sigPos.getMultiplexCode() == null && s.getMultiplexCode() == null) {
					return true;
				} else if (sigPos.getMultiplexCode() == null && s.getMultiplexCode() != null) {
					return true;
				} else if (sigPos.getMultiplexCode() != null && s.getMultiplexCode() == null) {
					return true;
				} else if (sigPos.getMultiplexCode() != null && s.getMultiplexCode() != null) {
					// different multiplex groups do not overlap; keep checking the remaining positions
					if (sigPos.getMultiplexCode().equals(s.getMultiplexCode())) {
						return true;
					}
				}

			}

		}

		return false;

	}

	private boolean isOverlapping(Collection sigPositions) {

		if (sigPositions.isEmpty()) {
			return false;
		}

		// Any matrix cell holding two or more positions means overlap.
		Set[][] signalsMatrix = getMUXGroupSignalPositions(sortedSignalPositions(sigPositions));

		int bitsInBytes = 8;

		Set[] test = signalsMatrix[0];

		// Row 0 has one cell per byte, so its length is the byte count from getLength.
		int byteNumber = test.length;

		Set currentSet;

		for (int i = 0; i < bitsInBytes; i++) {

			for (int j = 0; j < byteNumber; j++) {

				currentSet = signalsMatrix[i][j];

				if (currentSet.size()>=2) {
					return true;
				}

			}
		}

		return false;

	}

	public Collection<Signal> getMultipleUsedSignals(Configuration cfg) {

		Collection<Signal> uniqueSignals = new HashSet();

		Collection<Signal> multipleUsedSignals = new HashSet();

		for (SignalPosition signalPosition : this.getSignalPositions(cfg)) {

			// Set.add returns false on a repeat, so a signal is reported from its second position
			// on; positions with a null signal are treated the same way.
			final boolean isUniqueSignal = uniqueSignals.add(signalPosition.getSignal());

			if (!isUniqueSignal) {
				multipleUsedSignals.add(signalPosition.getSignal());
			}

		}

		return multipleUsedSignals;
	}

	public boolean isCalculatedBiggerSpecifiedLength() {

		// False when no length was declared.
		return (this.getDeclaredLength() != null) && (this.getCalculatedLength() != null) && (this.getCalculatedLength().intValue() > this.getDeclaredLength().intValue());

	}


	public boolean isMultipleMuxSignal(Configuration cfg) {

		int counter = 0;

		for (SignalPosition sigPos : this.getSignalPositions(cfg)) {

			if (sigPos.isMultiplexFlag()) {

				counter++;

			}
			// Returns as soon as a second flagged position is seen.
			if (counter > 1) {
				return true;
			}

		}

		return false;
	}

	public boolean hasMuxSignal(Configuration cfg) {

		for (SignalPosition sigPos : getSignalPositions(cfg)) 

			if (sigPos.isMultiplexFlag()) 
				return true;
			

		return false;

	}

	public boolean isMuxValuesInvalid() {

		for (SignalPosition sigPos : this.getSignalPositions()) {

			// Looks at all positions, not only active ones; any code above 255 makes the values
			// invalid.
			if(sigPos.getMultiplexCode() != null && sigPos.getMultiplexCode().intValue() > 255)  {

				return true;

			}

		}

		return false;

	}

	public boolean isMuxSignalSizeInvalid() {

		// The multiplexer signal counts as invalid when it is longer than 1.
		return this.getLengthMux() != null && this.getLengthMux().intValue() > 1;

	}

	/**
	 * Unlike addSignalPosition, sets no back reference, does not mark dirty and leaves the sorted
	 * cache as is.
	 */
	protected void primAddSignalPosition(SignalPosition signalPosition) {

		signalPositions.add(signalPosition);

	}

	protected void primRemoveSignalPosition(SignalPosition signalPosition) {

		// Marks dirty but does not clear the sorted cache; the public remove methods clear it
		// afterwards.
		signalPositions.remove(signalPosition);

		this.markAsDirty();

	}

	public void removeSignalPosition(SignalPosition signalPosition) throws IllegalRemoveSignalPositionException {

		// Refuses removal while the position is still used by something other than this structure,
		// naming the first such user in the exception.
		if (signalPosition.hasParentObjectsWithoutMessageStructure()) {

			throw new IllegalRemoveSignalPositionException(signalPosition, CollectionsOps.first(signalPosition.getParentObjectsWithoutMessageStructure()));

		}

		// Released before removal; clearing the cache afterwards drops sorted sets still holding
		// the removed position.
		signalPosition.release();
		primRemoveSignalPosition(signalPosition);

		this.resetTransientData();

	}
	
	public void removeSignalPositionIgnoringRangeAndZu1References(Factory fct, SignalPosition sigPos) throws IllegalRemoveSignalPositionException {

	    Collection<Module> references = sigPos.getParentsWithoutStructureIgnoringRangesAndZu1Trafos(fct);
		
		// When no module references it and the position is persisted, message sub infos pointing
		// at its id add their owning modules as references too.
		if (references.isEmpty() && sigPos.getId() != null) {
			for (Object subInfo : fct.readAllObjectsWithAttribute(MessageSubInfo.class, "posId", sigPos.getId())) {
			if (subInfo instanceof MessageSubInfo && ((AbstractSubInfo)subInfo).getOwningModule() != null)
        				references.add(((AbstractSubInfo)subInfo).getOwningModule());
			}
		}

  		// Any reference found blocks removal and is named in the exception.
  		if(!references.isEmpty()) 
			throw new IllegalRemoveSignalPositionException(sigPos, CollectionsOps.first(references));

		sigPos.release();
		primRemoveSignalPosition(sigPos);

		this.resetTransientData();

	}

	public void setDeclaredLength(Integer newDeclaredLength) {

		declaredLength = newDeclaredLength;

	}

	public Collection<AbstractTransfer> getTransfers(Configuration cfg) {

		Collection<AbstractTransfer> backTransfers;

		backTransfers = new HashSet<AbstractTransfer>();

		// Union over all infos, each filtering by the configuration itself.
		for (StructureInfo info : this.getInfos())
			backTransfers.addAll(info.getTransfers(cfg));

		return backTransfers;

	}

	/**
	 * Union per bus; an empty bus collection yields an empty result.
	 */
	public Collection<AbstractTransfer> getTransfers(Configuration cfg, Collection<Bus> busses, String dir) {

		Collection<AbstractTransfer> backTransfers;

		backTransfers = new HashSet<AbstractTransfer>();

		for (Bus bus : busses)
			backTransfers.addAll(getTransfers(cfg, bus, dir));

		return backTransfers;

	}

	public Collection<AbstractTransfer> getTransfers(Configuration cfg, Bus bus, String dir) {

		Collection<AbstractTransfer> backTransfers;

		backTransfers = new HashSet<AbstractTransfer>();

		for (StructureInfo info : this.getInfos()) {

			// Only infos whose owner exists, owns the transfer and is active; a null bus or
			// direction leaves that filter off. The owner is cast to AbstractTransfer.
			if (info.getOwner() != null && info.isTransferOwner() && info.getOwner().isActive(cfg)
					&& (bus == null || info.getBusses(cfg).contains(bus))
					&& (dir == null || dir.equals(info.getDirection())))
				backTransfers.add((AbstractTransfer) info.getOwner());

		}

		return backTransfers;

	}

	public Collection<StructureInfo> getInfos() {

		return Collections.unmodifiableCollection(backInfos);

	}

	public Collection<StructureInfo> getInfos(Configuration cfg) {

		return getInfos(cfg, (Bus)null, null);

	}

	public Collection<StructureInfo> getInfos(Configuration cfg, Bus bus) {

		return getInfos(cfg, bus, null);

	}

	public Collection<StructureInfo> getInfos(Configuration cfg, String dir) {

		return getInfos(cfg, (Bus)null, dir);

	}

	/**
	 * Union per bus; an empty bus collection yields an empty result, not all infos.
	 */
	public Collection<StructureInfo> getInfos(Configuration cfg, Collection<Bus> busses, String dir) {

		Collection<StructureInfo> infos;

		infos = new HashSet<StructureInfo>();

		for (Bus bus : busses)
			infos.addAll(getInfos(cfg, bus, dir));

		return infos;

	}

	public Collection<StructureInfo> getInfos(Configuration cfg, Bus bus, String dir) {

		Collection<StructureInfo> infos;

		infos = new HashSet<StructureInfo>();

		for (StructureInfo info : this.getInfos()) {

			// Same filter as getTransfers without the transfer-owner test; returns the infos
			// themselves.
			if (info.getOwner() != null && info.getOwner().isActive(cfg)
					&& (bus == null || info.getBusses(cfg).contains(bus))
					&& (dir == null || dir.equals(info.getDirection())))
				infos.add(info);

		}

		return infos;

	}

	public void primAddInfo(StructureInfo info) {

		backInfos.add(info);

	}

	public void primRemoveInfo(StructureInfo info) {

		backInfos.remove(info);

	}

	public Collection<Module> getModules() {

		return getModules(null);

	}

	public Collection<Module> getModules(Configuration cfg) {

		Set<Module> res;

		res = new HashSet<Module>();

		for (StructureInfo info : this.getInfos()) {

			// A null configuration skips the activity check, so every owner with an info
			// contributes its module.
			if (info.getOwner() == null || (cfg != null && !info.getOwner().isActive(cfg)))
				continue;

			res.add(info.getOwner().getOwningModule());

		}

		return res;

	}

	public boolean isE2EProfile4(Configuration cfg) {

		// Requires a CRC32 signal, a 16-bit message counter, a data id and a data length signal
		// among the active positions.
		return isCRC32(cfg) 
				&& isMessageCounter16(cfg)
				&& isDataID(cfg)
				&& isDataLength(cfg);

	}

	public SignalPosition findDataID(Configuration cfg) {

		// Each find method returns the first active position whose signal has the matching flag,
		// from an unordered set; the is methods test that result for null.
		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isDataID()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isDataID(Configuration cfg) {

		return findDataID(cfg) != null;

	}
	
	public SignalPosition findDataLength(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isDataLength()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isDataLength(Configuration cfg) {

		return findDataLength(cfg) != null;

	}

	public SignalPosition findMessageCounter(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isMessageCounter()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isMessageCounter(Configuration cfg) {

		return findMessageCounter(cfg) != null;

	}

	public final SignalPosition findMessageCounter16(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isMsgCounter16()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isMessageCounter16(Configuration cfg) {

		return findMessageCounter16(cfg) != null;

	}

	public final boolean isCRC8(Configuration cfg) {

		return findCRC8(cfg) != null;

	}

	public SignalPosition findCRC8(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isCRC8()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isCRC32(Configuration cfg) {

		return findCRC32(cfg) != null;

	}

	public SignalPosition findCRC32(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isCRC32()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isSOK(Configuration cfg) {

		return findSOK(cfg) != null;

	}

	public SignalPosition findSOK(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isSOK()) {

				return pos;

			}

		}

		return null;

	}

	public SignalPosition findCrc8Checksum(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isCrc8Checksum()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isCrc8Checksum(Configuration cfg) {

		return findCrc8Checksum(cfg) != null;

	}

	public SignalPosition findXorChecksum(Configuration cfg) {

		for (SignalPosition pos : this.getSignalPositions(cfg)) {

			if (pos.getSignal() != null && pos.getSignal().isXorChecksum()) {

				return pos;

			}

		}

		return null;

	}

	public final boolean isXorChecksum(Configuration cfg) {

		return findXorChecksum(cfg) != null;

	}
	
	private Integer getDbcGenMsgChkConstPrim(Configuration cfg) {
		
		// STATIC yields the static constant's decimal value, or null without one; ZERO yields 0;
		// any other type yields null.
		if (PDUConstantType.STATIC.equals(getDbcGenMsgPDUConstantsType(cfg))) {
			return (this.getStaticPDUConstant() != null ? Integer.valueOf(this.getStaticPDUConstant().getDecimalStaticValue()) : null);
		} else if (PDUConstantType.ZERO.equals(getDbcGenMsgPDUConstantsType(cfg))) {
			return 0;
                } else {
                	return null;
                }
		
	}
	
	public Integer getDbcGenMsgChkConst(Configuration cfg) {
		
		 // Evaluated on the end of the target-structure chain, so a structure pointing at others
		 // takes its value from there.
		 return getPDUConstantSource().getDbcGenMsgChkConstPrim(cfg);
		
	}

	public String getDbcGenMsgPDUConstants(Configuration cfg) {

		return getPDUConstantSource().getDbcGenMsgPDUConstantsPrim(cfg );

	}

	private String getDbcGenMsgPDUConstantsPrim(Configuration cfg) {
		// DYNAMIC and STATIC read the matching constant's text value, null when absent; any other
		// type gives null.
		if (PDUConstantType.DYNAMIC.equals(getDbcGenMsgPDUConstantsType(cfg))) {
			return (this.getDynamicPDUConstant() != null ? this.getDynamicPDUConstant().getValue() : null);
		} else if (PDUConstantType.STATIC.equals(getDbcGenMsgPDUConstantsType(cfg))) {
			return (this.getStaticPDUConstant() != null ? this.getStaticPDUConstant().getValue() : null);
                } else {
                	return null;
                }
	}

	public InheritedValue<PDUConstantType> getDbcGenMsgPDUConstantsTypePrim(Configuration cfg) {
		
		// The default is UNDEFINED when no assignment applies to the configuration.
		return ConfigurationAssignment.getValueFor(this.getConfigurationAssignments(), ConfigurationAssignment4MessageStructure.MSG_PDU_CONSTANTS_TYPE_REF,  PDUConstantType.UNDEFINED, cfg);
	} 
	
	public void setDbcGenMsgPDUConstantsTypePrim(Configuration cfg, InheritablePDUConstantType val) {
		
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageStructure.MSG_PDU_CONSTANTS_TYPE_REF, val, cfg);
		
	}
	
	public PDUConstantType getDbcGenMsgPDUConstantsType(Configuration cfg) {
		
		// The type is taken from the chain end, matching where the constants themselves are read.
		return getPDUConstantSource().getDbcGenMsgPDUConstantsTypePrim(cfg).getValue();
		
	}

	public List<Integer> getPDUConstants(Configuration cfg){

		return getPDUConstantSource().getPDUConstantsPrim(cfg);

	}

	private List<Integer> getPDUConstantsPrim(Configuration cfg) {
		// Like getDbcGenMsgPDUConstantsPrim but as numbers; ZERO returns PDUConstant.NULLFOLGE.
		if (PDUConstantType.DYNAMIC.equals(getDbcGenMsgPDUConstantsType(cfg))) {
			return (this.getDynamicPDUConstant() != null ? this.getDynamicPDUConstant().getValueAsNumbers() : null);
		} else if (PDUConstantType.STATIC.equals(getDbcGenMsgPDUConstantsType(cfg))) {
			return (this.getStaticPDUConstant() != null ? this.getStaticPDUConstant().getValueAsNumbers(): null);
		} else if (PDUConstantType.ZERO.equals(getDbcGenMsgPDUConstantsType(cfg))) {
			return PDUConstant.NULLFOLGE;
                } else {
                	return null;
                }
	}

	public final PDUConstant getDynamicPDUConstant() {
		// Reads the holder of the chain end, not this object's own holder.
		return (PDUConstant) getPDUConstantSource().dynamicPDUConstant.getValue();
	}

	public final void setDynamicPDUConstant(PDUConstant pduConstant) {

		// The constant currently returned by the getter drops this structure, the own holder takes
		// the new value, and whatever the getter then returns records this structure. Both lookups
		// go through getPDUConstantSource; the write always targets this object's holder.
		if (this.getDynamicPDUConstant() != null) {
			this.getDynamicPDUConstant().primRemoveDynamicStructure(this);
		}

		this.dynamicPDUConstant.setValue(pduConstant);

		if (this.getDynamicPDUConstant() != null) {
			this.getDynamicPDUConstant().primAddDynamicStructure(this);
		}

		
	}

	public final PDUConstant getStaticPDUConstant() {
		return (PDUConstant) getPDUConstantSource().staticPDUConstant.getValue();
	}

	public final void setStaticPDUConstant(PDUConstant pduConstant) {

		// Same back-reference steps as setDynamicPDUConstant, for the static constant.
		if (this.getStaticPDUConstant() != null) {
			this.getStaticPDUConstant().primRemoveStaticStructure(this);
		}

		this.staticPDUConstant.setValue(pduConstant);

		if (this.getStaticPDUConstant() != null) {
			this.getStaticPDUConstant().primAddStaticStructure(this);
		}
			

	}

	public MessageStructure getTargetStructure() {

		return (MessageStructure) targetStructure.getValue();

	}

	public void setTargetStructure(MessageStructure pTargetStructure) {

		// The old target forgets this structure before the link changes, and the new target
		// records it afterwards, keeping backTargetStructures in step.
		if (this.getTargetStructure() != null) {
			this.getTargetStructure().primRemovTargetStructure(this);
		}

		this.targetStructure.setValue(pTargetStructure);

		if (pTargetStructure != null) {
			pTargetStructure.primAddTargetStructure(this);
		}

	}

	public List<MessageStructure> getAllTargetStructures() {

		// Achtung in GTB Legacy existieren 
		// Zirkel
		List<MessageStructure> res;
		MessageStructure p;

		res = new ArrayList<MessageStructure>();
		p = this.getTargetStructure();

		// The contains check ends the walk at the first repeat. Example: A targets B and B targets
		// A; for A the list becomes [B, A], then B is already present and the loop stops.
		while (p != null && !res.contains(p)) {

			res.add(p);
			p = p.getTargetStructure();

		}

		return res;
	}


	private MessageStructure getPDUConstantSource() {

		List<MessageStructure> chain = getAllTargetStructures();

		// Without a target this structure is its own source; otherwise the last structure of the
		// chain is. In the cycle A to B to A, A's source is A itself.
		return chain.isEmpty() ? this : chain.get(chain.size() - 1);

	}

	private void primRemovTargetStructure(MessageStructure pTargetStructure) {

		backTargetStructures.remove(pTargetStructure);

	}

	private void primAddTargetStructure(MessageStructure pTargetStructure) {

		backTargetStructures.add(pTargetStructure);

	}

	public final Set<MessageStructure> getBackTargetStructures() {

		return backTargetStructures;

	}

	public boolean hasAnyCRCSignal() { 

		// Checks the signals of getSignals(), which passes null as the configuration.
		for (Signal signal : this.getSignals()) {
			if (signal.isCRC())
				return true;
		}
		return false;
	}

	public Collection<? extends MessageStructure> getSelfAndBackTargetStructure() {

		// This structure first, then, depth-first, each structure targeting it together with those
		// targeting that one.
		List<MessageStructure> structs = new ArrayList<MessageStructure>();

		structs.add(this);

		if (this.getBackTargetStructures() != null && !this.getBackTargetStructures().isEmpty()) {

			for (MessageStructure messageStructure : this.getBackTargetStructures()) {

				structs.addAll(messageStructure.getSelfAndBackTargetStructure());

			}

		}

		return structs;

	}

	public boolean hasEmptyStaticPart(Configuration cfg) {

		// True when no active position is both unflagged and without a multiplex code; also true
		// when there are no positions.
		for (SignalPosition signalPosition : this.getSignalPositions(cfg)) {

			if (!signalPosition.isMultiplexFlag() && signalPosition.getMultiplexCode() == null) {

				return false;

			}

		}

		return true;

	}
	
	public boolean hasStaticPartWithMultiplexFlag(Configuration cfg) {

		// True when any active position has no multiplex code, whether or not it carries the
		// multiplex flag.
		for (SignalPosition signalPosition : this.getSignalPositions(cfg)) {


			if (signalPosition.getMultiplexCode() == null) {

				return true;

			}

		}

		return false;

	}

	public TriggerMode getTriggerMode() {

		return triggerMode;

	}

	public void setTriggerMode(TriggerMode mode) {

		triggerMode = mode;

	}

	@Column(name = "TRIGGER_MODE")
	@Access(AccessType.PROPERTY)
	protected String getTLTriggerMode() {

		// Stored as the enum name in TRIGGER_MODE; null stays null.
		return (triggerMode != null) ? triggerMode.name() : null;

	}

	protected void setTLTriggerMode(String mode) {

		if (mode == null) {

			triggerMode = null;

		} else {

			// An unknown name throws IllegalArgumentException from valueOf.
			triggerMode = TriggerMode.valueOf(mode);

		}

	}
	
	/**
	 * Looks for signalLength consecutive free bits within the declared length. The run counter is
	 * not reset at byte boundaries, so a run may span bytes; a length of 0 or less never matches.
	 */
	public boolean checkFreePositions4Length(int signalLength, boolean isIntel, boolean fuSiVorhalt, Configuration cfg) {
	
		SortedSet<SignalPosition> sortedSignalPositions = this.getSignalPositionsOrderByPos(this.getSignalPositions(cfg));

		// getLength never falls below the declared length, so the matrix covers every byte scanned
		// here.
		Set<SignalPosition>[][] muxGroupSignalPositionsBitMatrix = getMUXGroupSignalPositions(sortedSignalPositions);

		int counter = 0;
		
		if (this.getDeclaredLength() == null) {
			return false;
		}
		
		for (int byteNum=0; byteNum < this.getDeclaredLength().intValue(); byteNum++) {

			if (isIntel) {
				// Intel order walks bits 0 to 7 of each byte, so a run continues from bit 7 of one
				// byte into bit 0 of the next.
				for (int bitNum=0; bitNum < 8; bitNum++) {
	
					// With fuSiVorhalt the absolute bits 0 to 12 are skipped; skipping neither
					// counts nor resets the run.
					if (fuSiVorhalt && ( (8 * byteNum + bitNum) <= 12) ) {
						continue;
					}
		
					if (muxGroupSignalPositionsBitMatrix[bitNum][byteNum].isEmpty()) {	
						counter++;
						if (counter == signalLength)
							return true;
					} else {	
						if (counter != 0) {
							counter = 0;
						}
					}
	
				}
			} else {
				// Non-Intel order walks bits 7 down to 0 of each byte, so a run continues from bit
				// 0 of one byte into bit 7 of the next.
				for (int bitNum=7; bitNum >= 0; bitNum--) {

					if (fuSiVorhalt && ( (8 * byteNum + bitNum) <= 12) ) {
						continue;
					}

					if (muxGroupSignalPositionsBitMatrix[bitNum][byteNum].isEmpty()) {	
						counter++;
						if (counter == signalLength)
							return true;
					} else {	
						if (counter != 0) {
							counter = 0;
						}
					}

				}

			}

		}

		return false;
	}
	
	@SuppressWarnings("unchecked")
	private Collection<SubTransformationRange> getBackRangesWithPermission(Factory fct) {

		Collection<SubTransformationRange> ranges;

		ranges = new HashSet<SubTransformationRange>();

		// Collects ranges of Transformation owners that have ranges and whose module the factory's
		// user may modify.
		for (StructureInfo info : this.getInfos()) {

			if (info.getOwner() instanceof Transformation
					&& !((Transformation) info.getOwner()).getSubTransformationRanges().isEmpty()
					&& ((Transformation) info.getOwner()).getTransformationModule().isAllowedToModify(fct.getUser()))
				ranges.addAll(((Transformation) info.getOwner()).getSubTransformationRanges());

		}

		return ranges;

	}

	public void fixSubTransformationRanges(Factory fct) {

		TransformationModule tModule;
		SubTransformationRange registerRange;

		for (SubTransformationRange range : this.getBackRangesWithPermission(fct)) {

			// Module and range are registered with the factory first; the registered range is
			// fixed and the registered module marked dirty.
			tModule = fct.registerObject(range.getTransformation().getTransformationModule());
			registerRange = fct.registerObject(range);
			registerRange.fixSubTransformationRanges(fct);
			tModule.markAsDirty();

		}

	}

	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg) {

		return this.getSignalTransfers(cfg, null, null);

	}

	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, String direction) {

		return this.getSignalTransfers(cfg, direction, null);

	}

	public Collection<SignalTransfer> getSignalTransfers(Configuration cfg, String dir, ProcessingModule mod) {

		SignalTransfer st;
		Collection<SignalTransfer> transfers;

		// Direction must be null, SEND or RECV.
		Assert.isTrue(dir == null || dir.equals("SEND") || dir.equals("RECV"));

		transfers = new HashSet<SignalTransfer>();

		for (AbstractTransfer t : this.getTransfers(cfg)) {

			if (t instanceof SignalTransfer) {

				st = (SignalTransfer) t;

				// With a null direction the module filter is ignored too; otherwise the direction
				// must match and, if mod is set, the owning module must be the same.
				if (dir == null || (dir.equals(st.getDirection()) && (mod == null || st.getOwningModule().isSame(mod))))
					transfers.add(st);

			}

		}

		return transfers;

	}

	public InheritedValue<Signal> getSOKSignalPrim(Configuration cfg) {
		// Reads through ConfigurationAssignment4MessageStructure.SOK_SIGNAL_REF with null as
		// default.
		return ConfigurationAssignment.getValueFor(this.getConfigurationAssignments(), ConfigurationAssignment4MessageStructure.SOK_SIGNAL_REF, null, cfg);
	}
	
	public void setSOKSignalPrim(Configuration cfg, InheritableToOneRelation<Signal> value) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageStructure.SOK_SIGNAL_REF, value, cfg);
		return;
	}
	
	public Collection<Signal> getSOKSignals() {
		return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4MessageStructure.SOK_SIGNAL_REF);
	}
	
	public Signal getSOKSignal(Configuration cfg) {
		// Resolves through this class's SOK_SIGNAL_PRIM_REF for the given configuration.
		return ConfigurationAssignment.getToOneTarget(this, SOK_SIGNAL_PRIM_REF, cfg);
	}

	public final Integer getDataId() {
		return dataId;
	}

	public final void setDataId(Integer dataId) {
		this.dataId = dataId;
	}
	
	public InheritedValue<SOKMessageType> getSOKTypePrim(Configuration cfg) {
		// Defaults to None when no assignment applies.
		return ConfigurationAssignment.getValueFor(this.getConfigurationAssignments(), ConfigurationAssignment4MessageStructure.SOK_TYPE_REF, 
				SOKMessageType.None, cfg);
	}
	
	public void setSOKTypePrim(Configuration cfg, InheritableSOKMessageType v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageStructure.SOK_TYPE_REF, v, cfg);
	}
	
	public SOKMessageType getSOKType(Configuration cfg) {
		return getSOKTypePrim(cfg).getValue();		
	}
	
	public boolean isSOKAuthenticType(Configuration cfg) {
		return getSOKType(cfg) == MessageStructure.SOKMessageType.Authentic;		
	}
	
	public boolean isSOKCryptographicType(Configuration cfg) {
		return getSOKType(cfg) == MessageStructure.SOKMessageType.Cryptographic;		
	}

	public boolean isServiceProvider() {
		// Substring test on the name; it can match together with the other name tests below.
		return getName().indexOf(SERVICE_PROVIDER_NAME) != -1;
	}
	
	public boolean isTCPServer() {
		return getName().indexOf(TCP_SERVER_NAME) != -1;
	}
	
	public boolean isServiceConsumer() {
		return getName().indexOf(SERVICE_CONSUMER_NAME) != -1;
	}
	
	public boolean isTCPClient() {
		return getName().indexOf(TCP_CLIENT_NAME) != -1;
	}
	
	public boolean isServiceOrTCP() {
		// True when any of the four name substrings occurs.
		return isServiceConsumer() || isServiceProvider() || isTCPServer() || isTCPClient();
	}

	@Override
	public void resetTransientData() {
    // Clears the per-configuration sorted positions, so the next getSignalPositionsOrderByPos(cfg)
    // sorts anew.
    this.sortedSignalPositionsMap.clear();
	}
	}
