package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4MessageTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDefaultValues;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC.CANSigDbcSendType;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.AbstractTriggering;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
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

/**
 * Baseclass for all triggered messages.
 * A <code>MessageTriggering</code> defines i.e. the throughput, cycle time,
 * etc of a <code>TriggeredMessage</code> on a specific bus.
 */
@SuppressWarnings("deprecation")
@Entity
@Table(name = "C_MSG_TRG")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "C_MSG_TYPE", discriminatorType=DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class MessageTriggering extends AbstractTriggering implements IDefaultValues {
	
	public static final ConfigurableAttributeRef<MessageTriggering, InheritableToOneRelation<MessageTriggering>> INHERITED_TRIGGERING_PRIM_REF =
		ConfigurableAttributeRef.create(MessageTriggering.class, "inheritedTriggeringPrim", MessageTriggering.class, InheritableToOneRelation.class);
	
	public static final ConfigurableGetterAttributeRef<MessageTriggering> INHERITED_TRIGGERING_REF =
		ConfigurableGetterAttributeRef.create(MessageTriggering.class, "inheritedTriggering", MessageTriggering.class);
	
	public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> CYCLE_TIME_1_REF =
		ConfigurableAttributeRef.create(MessageTriggering.class, "cycleTime1Prim", BigDecimal.class, InheritablePositiveBigDecimal.class);
	public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> CYCLE_TIME_2_REF =
		ConfigurableAttributeRef.create(MessageTriggering.class, "cycleTime2Prim", BigDecimal.class, InheritablePositiveBigDecimal.class);
	public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> DELAY_TIME_REF =
		ConfigurableAttributeRef.create(MessageTriggering.class, "dbcGenMsgDelayTimePrim", BigDecimal.class, InheritablePositiveBigDecimal.class);
	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> NR_OF_REPETITION_REF =
		ConfigurableAttributeRef.create(MessageTriggering.class, "dbcGenMsgNrOfRepetitionPrim", Integer.class, InheritablePositiveInteger.class);
	public static final ConfigurableAttributeRef<CANMsgDbcSendType, InheritableCANMessageSendType> SEND_TYPE_REF =
		ConfigurableAttributeRef.create(MessageTriggering.class, "dbcGenMsgSendTypePrim", CANMsgDbcSendType.class, InheritableCANMessageSendType.class);
	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> START_DELAY_TIME_REF =
		ConfigurableAttributeRef.create(MessageTriggering.class, "dbcGenMsgStartDelayTimePrim", Integer.class, InheritablePositiveInteger.class);
	
	private static final BigDecimal TWO = BigDecimal.valueOf(2);
	private static final BigDecimal FIFTY = BigDecimal.valueOf(50);
	
	@ManyToOne(targetEntity = BusWithMessageTriggerings.class)
	@JoinColumn(name= "C_BUS_ID")
	private ValueHolderInterface backBus;

	@ManyToOne(targetEntity = TriggeredMessage.class)
	@JoinColumn(name = "C_MSG_ID")
	private ValueHolderInterface message;

	/**
	 * Read-only mirror of the message foreign key column, so the id is available without loading
	 * the message. It is kept in step by primSetMessage.
	 */
	@Column(name= "C_MSG_ID", insertable = false, updatable = false)
	private BigInteger messageId = null;
	
	@OneToMany(targetEntity = CANSignalTriggering.class, mappedBy = "backMessageTriggering", cascade = { CascadeType.ALL }, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<CANSignalTriggering> signalTriggerings;
	
	@OneToMany(mappedBy = "owner", cascade = { CascadeType.ALL }, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4MessageTriggering> configAssignments;
	
	@OneToMany(targetEntity = ConfigurationAssignment4MessageTriggering.class, mappedBy = "inheritedTriggering")
	private Set<ConfigurationAssignment4MessageTriggering> backInheritedTriggerings;
	
	@ManyToOne(targetEntity = FrameInstance.class)
	@JoinColumn(name= "E_BUS_FRAME_ID")
	private ValueHolderInterface backFrameInstance;
	
	public void primAddBackInheritedTriggering(ConfigurationAssignment4MessageTriggering trg) {
		backInheritedTriggerings.add(trg);
	}
	
	public void primRemoveBackInheritedTriggering(ConfigurationAssignment4MessageTriggering trg) {
		backInheritedTriggerings.remove(trg);
	}
	
	/**
	 * @param cfg the {@link Configuration} that should be taken into account
	 * @return copy of the set of back inherited triggerings
	 */
	public Set<MessageTriggering> getBackInheritedTriggerings(Configuration cfg) {
		return ConfigurationAssignment.filterToOneSourcesFor(getBackInheritedTriggerings(),
			INHERITED_TRIGGERING_REF, this, cfg);
	}
	
	/**
	 * Set of Triggerings inheriting this triggering.
	 * Do not do any changes to this list directly.
	 * @return view on the set of back inherited triggerings
	 */
	public Set<MessageTriggering> getBackInheritedTriggerings() {
		// Maps each assignment back to its owning triggering; callers must not change the result.
		return VersionPart.collectOwners(MessageTriggering.class, backInheritedTriggerings);
	}
	
	/**
	 * Determines the dominant triggering of a set of triggerings.
	 * The dominant triggering is determined by the inheritance relations of other triggerings.
	 * A triggering is considered dominant if it is not inheriting another triggering.
	 * @param cfg the {@link Configuration} that should be taken into account
	 * @param visitedTriggerings the triggerings already passed, used to detect loops
	 * @return the last triggering of the inheritance chain, or the triggering where a loop was found
	 */
	public MessageTriggering getDominantTriggering(Configuration cfg, Set<MessageTriggering> visitedTriggerings) {
		MessageTriggering canTrig = getInheritedTriggering(cfg);
		if (canTrig != null) {
			if (visitedTriggerings.contains(canTrig))
				return canTrig; // loop encountered
			visitedTriggerings.add(canTrig);
		}
		return canTrig != null ? canTrig.getDominantTriggering(cfg, visitedTriggerings) : this;
	}
	
	/**
	 * Returns the prim value of an inherited triggering for this <code>AbstractTriggering</code>.
	 * @param cfg the {@link Configuration} that should be taken into account
	 * @return the prim value of inherited <code>AbstractTriggering</code> or NULL
	 */
	public MessageTriggering getInheritedTriggering(Configuration cfg) {
		InheritedValue<MessageTriggering> canTrig = getInheritedTriggeringPrim(cfg);
		return canTrig != null ? canTrig.getValue() : null;
	}
	
	/**
	 * Returns the complete information about an inherited triggering for this <code>AbstractTriggering</code>.
	 * Use this method only if you intend to set the inherit flag!
	 * @param cfg the {@link Configuration} that should be taken into account
	 * @return the prim information about an inherited <code>AbstractTriggering</code> or NULL
	 */
	public InheritedValue<MessageTriggering> getInheritedTriggeringPrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
			ConfigurationAssignment4MessageTriggering.CAN_TRIGGERING_REF, null, cfg);
	}
	
	/**
	 * Returns direct assigned inherited <code>AbstractTriggering</code>.
	 * There is not filter for inherit flag and other parameters.
	 * @return collection of <code>AbstractTriggering</code>
	 */
	public Collection<MessageTriggering> getInheritedTriggerings() {
		return ConfigurationAssignment.getToOneTargets(this,
			ConfigurationAssignment4MessageTriggering.CAN_TRIGGERING_REF);
	}
	
	protected void presetInheritedTriggeringValues(Configuration cfg) {
		// Resets the locally held values to empty inheritable values while inheritance is switched
		// on. Cycle time 1 and start delay are not touched.
		setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal());
		setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType());
		setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal());
		setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger());
	}
	
	protected void presetRemovedTriggeringValues(Configuration cfg) {
		// pre-set the parameters using the values view
		// from the inherited triggering.
		setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal(getCycleTime2(cfg)));
		setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(getDBCGenMsgSendType(cfg)));
		setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal(getDBCGenMsgDelayTime(cfg)));
		setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger(getDBCGenMsgNrOfRepetition(cfg))); 
	}
	
	/**
	 * @param cfg the {@link Configuration} that should be taken into account
	 * @param value the new {@link InheritableToOneRelation} for this {@link MessageTriggering}
	 */
	public void setInheritedTriggeringPrim(Configuration cfg, InheritableToOneRelation<MessageTriggering> value) {
		// A relation holding no target means the inheritance link is being cleared or disabled.
		// The local values are preset before the assignment is written, so that
		// presetRemovedTriggeringValues still reads through the old inherited triggering.
		if (value != null && value.getValue() == null) {
			if (value.getInherit())
				presetInheritedTriggeringValues(cfg);
			else
				presetRemovedTriggeringValues(cfg);
		}
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageTriggering.CAN_TRIGGERING_REF, value, cfg);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public MessageTriggering copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The copied triggering shares the same message, so the message gets it registered as an
		// additional triggering. Signal triggerings are deep-copied through the same copy map.
		MessageTriggering copy = (MessageTriggering)super.copy(reg, copyMap); 
		if (getMessage() != null) {
			copy.primSetMessage(getMessage());
			getMessage().primAddMessageTriggering(copy);
		}
		
		for (CANSignalTriggering s : getSignalTriggerings()) {
			CANSignalTriggering s2 = s.copy(reg, copyMap);
			copy.addSignalTriggering(s2);
		}
		return copy;
	}
	
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		backInheritedTriggerings = new HashSet<>();
		// Fresh empty holders and sets for a new object; the getters assume these are never null.
		backBus = new ValueHolder();
		message = new ValueHolder();
		backFrameInstance = new ValueHolder();
		signalTriggerings = new HashSet<>();
		configAssignments = new HashSet<>();
	}

	@Override
	public boolean isActive(Configuration cfg) {
		return isActiveIgnoringFrameInstance(cfg) && isFrameInstanceActive(cfg);
	}
	
	/**
	 * Returns true if this part exists in the configuration.
	 * 
	 * @param cfg The configuration to be checked
	 * @return true if this part exists.
	 */
	public boolean isActiveIgnoringFrameInstance(Configuration cfg) {
		// Both the owner and the message must be set, or this throws.
		return super.isActive(cfg)
			&& getOwner().isInConfiguration(cfg)
			&& getMessage().isInConfiguration(cfg);
	}

	private boolean isFrameInstanceActive(Configuration cfg) {
		// A triggering without a frame instance counts as active. With one, the frame instance
		// must be active and its frame must hold an active position for this triggering's message.
		return getFrameInstance() == null
			|| (getFrameInstance().isActive(cfg)
				// check for message to be part of the frame
				&& getPDUPosition() != null
				&& getPDUPosition().isActive(cfg));
	}
	
	/** @return Returns the PDUPosition of message in the associated FrameInstance */
	public PDUPosition getPDUPosition() {
		// Must only be called when a frame instance is set. Positions are matched by identity with
		// the message.
		for (PDUPosition pos : getFrameInstance().getFrame().getPDUPositions()) {
			if (pos.getPdu() == getMessage())
				return pos;
		}
		return null;
	}
	
	@Override
	public void release() {
		super.release();
		setMessage(null);
	}
	
	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		ConfigurationAssignment4MessageTriggering tca = (ConfigurationAssignment4MessageTriggering)ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Collection<? extends ConfigurationAssignment4MessageTriggering> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}
	
	public ConfigurationAssignment4MessageTriggering getConfigurationAssignment(Configuration cfg) {
		for (ConfigurationAssignment4MessageTriggering cfgAss : getConfigurationAssignments()) {
			if (cfgAss.getConfiguration().equals(cfg))
				return cfgAss;
		}
		return null;
	}
	
	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it leaves the set, so it is still reachable while
		// releasing.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}
	
	private void addSignalTriggering(CANSignalTriggering signalTriggering) {
		signalTriggerings.add(signalTriggering);
		signalTriggering.primSetMessageTriggering(this);
	}
	
	public CANSignalTriggering addSignalTriggering(SignalPosition sp) {
		CANSignalTriggering strg = new CANSignalTriggering();
		addSignalTriggering(strg);
		strg.setSignalPosition(sp);
		return strg;
	}
	
	private void addSignalTriggerings() {
		// getMessage() must be non-null here; refreshSignalTriggerings checks this itself, while
		// setMessage calls it only after a message is set.
		if (getMessage().getMessageStructure() == null) return; // nothing to do
		for (SignalPosition sp : getMessage().getMessageStructure().getSignalPositions()) {
			addSignalTriggering(sp);
		}
	}

	public void refreshSignalTriggerings() {
		removeSignalTriggerings();
		if (getMessage() != null && getMessage().getMessageStructure() != null)
			addSignalTriggerings();
	}

	public void removeSignalTriggerings() {
		// Iterates over a copy, because removing from signalTriggerings while iterating it
		// directly would fail.
		for (CANSignalTriggering strg : new ArrayList<>(getSignalTriggerings())) {
			removeSignalTriggering(strg);
		}
	}
	
	/**
	 * Removes a signal triggering from this message triggering and releases
	 * the signal triggering.
	 * @param signalTriggering the triggering to be removed (if contained in this
	 * 	triggering) from this triggering
	 */
	public void removeSignalTriggering(CANSignalTriggering signalTriggering) {
		if (signalTriggering == null) return;
		// Removal together with orphanRemoval deletes the signal triggering on persist; release is
		// called even when it was not contained here.
		signalTriggerings.remove(signalTriggering);
		signalTriggering.release();
	}

	/**
	 * Finds all triggerings for a specific signal.
	 * @param signal the signal for which all triggerings should 
	 * be found
	 * @return the collection of all triggerings for the given signal
	 */
	public Collection<CANSignalTriggering> findSignalTriggerings(Signal signal) {
		Collection<CANSignalTriggering> coll = new HashSet<>();
		for (CANSignalTriggering t : getSignalTriggerings()) {
			if (t.getSignal() == signal)
				coll.add(t);
		}
		return coll;
	}

	/**
	 * Finds the (only) active triggering for a specific signal
	 * @param cfg the configuration in which the triggering has to be active
	 * @param signal the signal for which all triggerings should 
	 * be found
	 * @return the single triggerings for the given signal or null.
	 */
	public CANSignalTriggering findActiveSignalTriggering(Configuration cfg, Signal signal) {
		for (CANSignalTriggering t : findSignalTriggerings(signal)) {
			if (t.isActive(cfg))
				return t;
		}
		return null;
	}
	
	/**
	 * Finds the (only) triggering for a specific signal.
	 * @param signal the signal for which all triggerings should 
	 * be found
	 * @return the single triggerings for the given signal or null.
	 */
	public CANSignalTriggering findSignalTriggering(Signal signal) {
		for (CANSignalTriggering t : getSignalTriggerings()) {
			if (t.getSignal() == signal)
				return t;
		}
		return null;
	}
	
	/**
	 * Finds the (only) triggering fror a specific position in the message structure.
	 * @param pos the position for which the triggering is searched.
	 * @return the single triggering for this message position or null
	 */
	public CANSignalTriggering findSignalTriggering(SignalPosition pos) {
		for (CANSignalTriggering t : getSignalTriggerings()) {
			if (t.getSignalPosition() == pos)
				return t;
		}
		return null;
	}
	
	/**
	 * Collects the send types of all signal triggerings of this triggering.
	 * @param cfg the configuration to be taken into account
	 * @return a new set of the signal send types
	 */
	protected Set<CANSigDbcSendType> getSignalSendTypes(Configuration cfg) {
		Set<CANSigDbcSendType> res = new HashSet<>();
		for (CANSignalTriggering sTrg : getSignalTriggerings()) {
			res.add(sTrg.getDBCGenSigSendType(cfg));
		}
		return res;
	}
	
	public final void primSetOwner(BusWithMessageTriggerings backBus) {
		this.backBus.setValue(backBus);
	}
	
	/**
	 * @return the triggered message
	 */
	public TriggeredMessage getMessage() {
		return (TriggeredMessage)message.getValue();
	}
	
	/**
	 * Sets the triggered message.
	 * @param msg the new triggered message for this triggering
	 */
	public void setMessage(TriggeredMessage msg) {
		// Detaches from the old message first and drops its signal triggerings, then builds new
		// signal triggerings from the new message's structure. Passing null leaves no message and
		// no signal triggerings, but messageId keeps its old value.
		if (getMessage() != null) {
			getMessage().primRemoveMessageTriggering(this);
			removeSignalTriggerings();
		}
		primSetMessage(msg);
		if (msg != null) {
			msg.primAddMessageTriggering(this);
			addSignalTriggerings();
			messageId = msg.getId();
		}
	}

	@Override
	public String getName() {
		return getMessage().getName();
	}

	@Override
	public String toString() {
		return getOwner().getName() + '.' + getMessage().getName();
	}
	
	@Override
	public BusWithMessageTriggerings getOwner() {
		return (BusWithMessageTriggerings)backBus.getValue();
	}
	
	private void primSetMessage(Message msg) {
		message.setValue(msg);
		if (msg != null) {
			messageId = msg.getId();
		}
	}

    public Collection<CANSignalTriggering> getSignalTriggerings() {
		return Collections.unmodifiableCollection(signalTriggerings);
	}
    
    public Collection<CANSignalTriggering> getSignalTriggerings(Configuration cfg) {
    	// Filters a copy so the mapped set itself is never changed by the activity filter.
    	Collection<CANSignalTriggering> signalTriggeringsCopy = new ArrayList<>(signalTriggerings);
    	ConfigurationAssignment.filterActive(cfg, signalTriggeringsCopy);
		return Collections.unmodifiableCollection(signalTriggeringsCopy);
	}
	
    public boolean hasCyclicSignal(Configuration cfg) {
        return getSignalSendTypes(cfg).contains(CANSigDbcSendType.DBC_CYCLIC);
    }
    
    public BigDecimal getCycleTime1(Configuration cfg) {
		return getCycleTime1Prim(cfg).getValue();
    }

    public BigDecimal getCycleTime2(Configuration cfg) {
    	return getCycleTime2Prim(cfg).getValue();
    }
    
    /**
     * Returns the prim value of cycle time 1 for active configuration
     */
    public InheritedValue<BigDecimal> getCycleTime1Prim(Configuration cfg) {
    	if (getInheritedTriggering(cfg) != null) {
    		if (getInheritedTriggering(cfg) instanceof PDUTriggering) {
    			PDUTriggering other = (PDUTriggering)getInheritedTriggering(cfg);
    			boolean inherited = other.getMUXCycleTime1Prim(cfg).isInherited();
    			// When inheriting from a PDU triggering, cycle time 1 is the first value parsed
    			// from its MUX cycle time string, while the inherit flag comes from its MUX cycle
    			// time 1 value. An empty string gives a null value with that same flag.
    			return StringUtilities.isNotEmpty(other.getMUXCycleTime(cfg)) ? new InheritedValue<BigDecimal>(other.parseMUXCycleTimeValues(cfg).get(0), inherited) :
    				new InheritedValue<BigDecimal>(null, inherited);
    		}
    		return getInheritedTriggering(cfg).getCycleTime1Prim(cfg);
	    }
	
    	return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
    		ConfigurationAssignment4MessageTriggering.CYCLE_TIME1_REF, null, cfg);
    }
    
    public void setCycleTime1Prim(Configuration cfg, InheritablePositiveBigDecimal val) {
    	ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageTriggering.CYCLE_TIME1_REF, val, cfg);
    }
    
    public BigDecimal getDBCGenMsgCycleTime(Configuration cfg) {
    	return getCycleTime1(cfg);
    }
    
    public void setCycleTime2Prim(Configuration cfg, InheritablePositiveBigDecimal val) {
    	ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageTriggering.CYCLE_TIME2_REF, val, cfg);
    }
    
    /**
     * Returns the prim value of cycle time 2 for active configuration
     */
    public InheritedValue<BigDecimal> getCycleTime2Prim(Configuration cfg) {
    	if (getInheritedTriggering(cfg) != null)
    		return getInheritedTriggering(cfg).getCycleTime2Prim(cfg);
    	return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
    		ConfigurationAssignment4MessageTriggering.CYCLE_TIME2_REF, null, cfg);
    }
    
    public BigDecimal getDBCGenMsgCycleTimeFast(Configuration cfg) {
    	return getCycleTime2Prim(cfg).getValue();
    }
    
    public InheritedValue<BigDecimal> getDBCGenMsgDelayTimePrim(Configuration cfg) {
    	InheritedValue<BigDecimal> initValue = ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
    		    ConfigurationAssignment4MessageTriggering.DELAY_TIME_REF, null, cfg);
    	if (getInheritedTriggering(cfg) != null) {
    		// A computed delay is used only when a CAN triggering inherits from a PDU triggering,
    		// has no delay of its own in this configuration, and the inherited triggering has at
    		// least one signal with an event-style send type. initValue is read without a null
    		// check, so the lookup must return a value holder here.
    		if (getInheritedTriggering(cfg) instanceof PDUTriggering && this instanceof CANMessageTriggering && initValue.getValue()==null) {
    			Set<CANSigDbcSendType> signalSendTypes = getInheritedTriggering(cfg).getSignalSendTypes(cfg);
				if (calculateDelayTime(signalSendTypes))
    	    		return getDelayTimeCalculation((PDUTriggering)getInheritedTriggering(cfg), cfg);
    		}	
    		// Otherwise the delay is taken from the inherited triggering only for CAN-to-CAN,
    		// PDU-to-PDU, or when this is an Ethernet triggering; every other pairing falls back
    		// to this triggering's own value.
    		if ( (getInheritedTriggering(cfg) instanceof CANMessageTriggering && this instanceof CANMessageTriggering)
    				|| ( ((getInheritedTriggering(cfg) instanceof PDUTriggering && this instanceof PDUTriggering))
    				|| ( (this instanceof EthernetTriggering)))) {
				return getInheritedTriggering(cfg).getDBCGenMsgDelayTimePrim(cfg);
    		}
    	}
		return initValue;
    }

	private boolean calculateDelayTime(Set<CANSigDbcSendType> signalSendTypes) {
		for (CANSigDbcSendType sendType : signalSendTypes) {
			if(isSendTypeForCalculation(sendType))
				return true;
		}
		return false;
	}

	private boolean isSendTypeForCalculation(CANSigDbcSendType sendType) {
		return sendType.equals(CANSigDbcSendType.DBC_IF_ACTIVE) 
			|| sendType.equals(CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION) 
			|| sendType.equals(CANSigDbcSendType.DBC_ON_CHANGE) 
			|| sendType.equals(CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION) 
			|| sendType.equals(CANSigDbcSendType.DBC_ON_WRITE) 
			|| sendType.equals(CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION) 
			|| sendType.equals(CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE) 
			|| sendType.equals(CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION);
	}
	
	private InheritedValue<BigDecimal> getDelayTimeCalculation(PDUTriggering trigerring, Configuration cfg) {
		List<AbsolutelyScheduledTiming> asts = (List<AbsolutelyScheduledTiming>)trigerring.getAbsolutelyScheduledTimings(cfg);
		// An empty or null list of timings yields a null, non-inherited value instead of a
		// computed delay.
		if( asts!=null && asts.iterator().hasNext() ) {
			// Sorts the list returned by the PDU triggering in place; only the first entry after
			// sorting supplies the cycle repetition.
			Collections.sort(asts,  new AbsolutelyScheduledTiming.AbsolutelyScheduledTimingComparator());
			FlexRayClusterParameter parameter = trigerring.getOwner().getParameter(cfg);
			int cycleRep = asts.get(0).getCycleRepetition();
			short gdCycle = parameter != null ? parameter.getGdCycle() : 0;
			// Integer arithmetic: the product is truncated toward zero when divided by 1000, so 3
			// repetitions with a gdCycle of 5000 give 15000 / 1000 = 15, and 3 with 200 give 600 /
			// 1000 = 0. A missing cluster parameter makes gdCycle 0, so the result is 0, not null.
			int result = (cycleRep * gdCycle) / 1000;
			return new InheritedValue<BigDecimal>(new BigDecimal(result), false);
		}
		return InheritedValue.create(null, false);
	}
    
    public void setDBCGenMsgDelayTimePrim(Configuration cfg, InheritablePositiveBigDecimal val) {
    	ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageTriggering.DELAY_TIME_REF, val, cfg);
    }
    
    public BigDecimal getDBCGenMsgDelayTime(Configuration cfg) {
    	return getDBCGenMsgDelayTimePrim(cfg).getValue();
    }
    
    public InheritedValue<Integer> getDBCGenMsgNrOfRepetitionPrim(Configuration cfg) {
    	if (getInheritedTriggering(cfg) != null) {
    		return getInheritedTriggering(cfg).getDBCGenMsgNrOfRepetitionPrim(cfg);
	    }

    	return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
    		ConfigurationAssignment4MessageTriggering.NR_REPETITION_REF, null, cfg);
    }
    
    public Integer getDBCGenMsgNrOfRepetition(Configuration cfg) {
    	return getDBCGenMsgNrOfRepetitionPrim(cfg).getValue();
    }
    
    public void setDBCGenMsgNrOfRepetitionPrim(Configuration cfg, InheritablePositiveInteger val) {
    	ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageTriggering.NR_REPETITION_REF, val, cfg);
    }
    
    public InheritedValue<CANMsgDbcSendType> getDBCGenMsgSendTypePrim(Configuration cfg) {
    	if (getInheritedTriggering(cfg) != null) {
    		return (getInheritedTriggering(cfg)).getDBCGenMsgSendTypePrim(cfg);
	    }

    	return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
			ConfigurationAssignment4MessageTriggering.SEND_TYPE_REF, CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE, cfg);
    }
    
    public void setDBCGenMsgSendTypePrim(Configuration cfg, InheritableCANMessageSendType val) {
    	ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageTriggering.SEND_TYPE_REF, val, cfg);
    }
    
    public CANMsgDbcSendType getDBCGenMsgSendType(Configuration cfg) {
    	return getDBCGenMsgSendTypePrim(cfg).getValue();
    }
    
    public Integer getDBCGenMsgStartDelayTime(Configuration cfg) {
		return getDBCGenMsgStartDelayTimePrim(cfg).getValue();    	
    }
    
    public InheritedValue<Integer> getDBCGenMsgStartDelayTimePrim(Configuration cfg) {
    	if ( getInheritedTriggering(cfg) != null ) {
    		// PDU-to-PDU inheritance takes the static part of the MUX start delay; a PDU
    		// inheriting from a CAN triggering always reports 0, not inherited. All other cases
    		// read this triggering's own value, defaulting to 0.
    		if ( getInheritedTriggering(cfg) instanceof PDUTriggering && this instanceof PDUTriggering) {
    			return new InheritedValue<Integer>( ((PDUTriggering)(getInheritedTriggering(cfg)) ).getMUXStartDelayTimeStaticPart(cfg),
    											((PDUTriggering)getInheritedTriggering(cfg)).getMUXStartDelayTimePrim(cfg).isInherited());
    		}
    		else if ( this instanceof PDUTriggering && getInheritedTriggering(cfg) instanceof CANMessageTriggering) {
    			return new InheritedValue<Integer>( 0, false );
    		}
    		else {
    			return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
    		    		ConfigurationAssignment4MessageTriggering.START_DELAY_TIME_REF, 0, cfg);
    		}
    	}
    	return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
	    		ConfigurationAssignment4MessageTriggering.START_DELAY_TIME_REF, 0, cfg);
    }
    
    public void setDBCGenMsgStartDelayTimePrim(Configuration cfg, InheritablePositiveInteger val) {
    	ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4MessageTriggering.START_DELAY_TIME_REF, val, cfg);
    }
    
    public MessageStructure getMessageStructure() {
		return getMessage().getMessageStructure();
	}

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Rules for validation
    ////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * CycleTimeFast property has to have a value other than null and 0 if DBCGenMsgSendType is IfActive
     */
    public boolean isCycleTimeFastDefinedRule(Configuration cfg) {
    	if ( isDBCGenMsgSendTypeIfActive(cfg) ) 
    		return (getDBCGenMsgCycleTimeFast(cfg) != null && !(getDBCGenMsgCycleTimeFast(cfg).intValue()==0)) ? true : false;
    	return true;
    }
    
    public boolean isCycleTimeNotZero(Configuration cfg) {
    	return getCycleTime1Prim(cfg).getValue() != null && !(getCycleTime1Prim(cfg).getValue().intValue()==0) ? true : false;
    }
    
    public boolean isSendTypeCyclic(Configuration cfg) {
    	return getDBCGenMsgSendType(cfg).equals(CANMsgDbcSendType.DBC_CYCLIC);
    }

    public boolean isDBCGenMsgSendTypeIfActive(Configuration cfg) {
    	return getDBCGenMsgSendType(cfg).equals(CANMsgDbcSendType.DBC_IF_ACTIVE);
    }
    
    /**
     * Returns true if DBCGenMsgDelayTime exists and CycleTimeSlow is not higher than it
     * or CycleTimeFast is lower than it
     */
    public boolean isInhibitTimeBig(Configuration cfg) {
    	BigDecimal cyclSlow = getCycleTime1Prim(cfg).getValue();
    	BigDecimal cyclFast = getCycleTime2Prim(cfg).getValue();
    	BigDecimal delayTime = getDBCGenMsgDelayTime(cfg);
    	// A missing delay never flags the rule. Values are compared as truncated integers, so 10.9
    	// and 10 count as equal: the slow cycle may not be less than or equal to the delay, and
    	// the fast cycle may not be smaller than it.
    	return delayTime != null ?
       	    (cyclSlow != null && cyclSlow.intValue() <= delayTime.intValue() || 
       	    cyclFast != null && cyclFast.intValue() < delayTime.intValue()) :
       	    false;
    }
    
    /**
     * Returns true if DBCGenMsgCycleTimeFast is null or negative while a DBCGenSigSendType is OnChangeWithRepetition,
     * OnWriteWithRepetition, IfActive, IfActiveWithRepetition, OnChangeAndIfActive or OnChangeAndIfActiveWithRepetition
     */
    public boolean isInvalidCycleTimeFast(Configuration cfg) {
    	if ( !Collections.disjoint( 
    			getSignalSendTypes(cfg), 
       	    	Arrays.asList(CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION,CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION,CANSigDbcSendType.DBC_IF_ACTIVE,CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION,CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE,CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION ) ) ) {
    		
    		// Only a null or negative fast cycle time is rejected here; zero is accepted.
    		if ( getDBCGenMsgCycleTimeFast(cfg) == null || 
    					(getDBCGenMsgCycleTimeFast(cfg)).compareTo(BigDecimal.ZERO) < 0 )
    			return true; 
    	}
    	return false;
    }
    
    /**
     * Returns true if DBCGenMsgSendType has value NoMsgSendType
     */
    public boolean isNoMsgSendType(Configuration cfg) {
    	return getDBCGenMsgSendType(cfg).equals(CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE);
    }
    
    /**
     * The number of repetitions is editable if at least one of the sendTypes of DbcSendTypes are IfActiveWithRepetition, 
     * OnChangeWithRepetition, OnWriteWithRepetition or OnChangeAndIfActiveWithRepetition
     */
    public boolean isRepetitionEditable(Configuration cfg) {
    	return ( !Collections.disjoint( 
			getSignalSendTypes(cfg), 
   	    	Arrays.asList(CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION,CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION,CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION,CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION ) ) );
    }
    
    /**
     * If muxSignalPosition( DedicatedPart ) has existing value, DBCGenMsgSendType has only possible
     * Value Cyclic
     */
	public boolean muxSignalRule(Configuration cfg) {
       return (getMessageStructure() == null ||
       		 getMessageStructure().getMUXSignalPosition(cfg) == null || 
       		 isSendTypeCyclic(cfg));
    }
	
	public boolean isSigSendTypeRuleViolated(Configuration cfg) {
		if (isNoMsgSendType(cfg))
			return onlyNoSigSendType(cfg);
		return false;
	}
    
	public boolean onlyNoSigSendType(Configuration cfg) {
		Set<CANSigDbcSendType> sendTypes = getSignalSendTypes(cfg);
		// getSignalSendTypes returns a fresh set, so removing from it does not affect the
		// triggerings.
		sendTypes.remove(CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE);
		return sendTypes.isEmpty();
	}
	
	public BigDecimal calculateTimeOutTime(Configuration cfg) {
		BigDecimal t1 = getCycleTime1Prim(cfg).getValue();
		BigDecimal t2 = getCycleTime2Prim(cfg).getValue();
		// Uses the larger of the two cycle times, or whichever is set. The result is doubled but
		// at least 50: 20 gives 50, 40 gives 80. Null when neither is set.
		BigDecimal maxTimeoutCycle = t1 != null ? t1 : t2;
		if (t1 != null && t2 != null) {
			if (t1.compareTo(t2) < 0) {
				maxTimeoutCycle = t2;
			}
		}
		if (maxTimeoutCycle != null) {
			return maxTimeoutCycle.multiply(new BigDecimal(2)).max(new BigDecimal(50));
		}
		
		return null;
	}
	
	public boolean isInhibitTimeValid(Configuration cfg) {
	   	return (getDBCGenMsgDelayTimePrim(cfg).getValue() == null ||
       	    !Collections.disjoint( 
       	    getSignalSendTypes(cfg), 
       	    Arrays.asList(new CANSigDbcSendType[] {
       	    		CANSigDbcSendType.DBC_ON_CHANGE,
       	    		CANSigDbcSendType.DBC_ON_WRITE,
       	    		CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE,
       	    		CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION,
       	    		CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION,
       	    		CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION}
       	    )));
    }
	
	public boolean isNrOfRepetitionValid(Configuration cfg) {
	    return (getDBCGenMsgNrOfRepetitionPrim(cfg).getValue() == null ||
	        	    !Collections.disjoint( 
	        	    getSignalSendTypes(cfg), 
	        	    Arrays.asList(new CANSigDbcSendType[] {
	        	    		CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION,
	        	    		CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION,
	        	    		CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION,
	          	    		CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION}
	        	    )));
    }
	
	public BigDecimal getMaxTimeoutCycleTime(Configuration cfg) {
		BigDecimal cycleTime1 		= getDBCGenMsgCycleTime(cfg);
		BigDecimal cycleTime2 		= getDBCGenMsgCycleTimeFast(cfg);
		// Same rule as calculateTimeOutTime: max of the set cycle times, doubled, floored at 50;
		// for example cycle times 10 and 30 give 60.
		BigDecimal maxTimeoutCycle 	= cycleTime1 == null ?
				cycleTime2 == null ?
					null : cycleTime2 : cycleTime2 == null ?
							cycleTime1 : cycleTime1.max(cycleTime2);
		if (maxTimeoutCycle != null) {
			maxTimeoutCycle = maxTimeoutCycle.multiply(TWO).max(FIFTY);
		}
		
		return maxTimeoutCycle;
	}
	
	public final BigInteger getMessageId() {
		return messageId;
	}
	
	public abstract String getValuesElementTable();
	
    @Override
    public final void resetTransientData() {
    	super.resetTransientData();
    	// and let the owner initialize also
    	getOwner().resetTransientData();
    }
    
	/**
	 * Returns here the inherited busses.
	 */
	public Set<BusWithMessageTriggerings> getInheritedBusses() {
		Set<BusWithMessageTriggerings> res = new HashSet<>();
		for (MessageTriggering trg : getBackInheritedTriggerings()) {
			res.add(trg.getOwner());
		}
		return res;
	}
	
	public void primSetFrameInstance(FrameInstance ethernetFrameInstance) {
		backFrameInstance.setValue(ethernetFrameInstance);
	}
	
	public final FrameInstance getFrameInstance() {
		return (FrameInstance) backFrameInstance.getValue();
	}
	
    public final Frame getFrame() {
        return getFrameInstance() != null ? getFrameInstance().getFrame() : null;
    }
}
