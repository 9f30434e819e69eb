package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * business object for CAN signal on a bus
 */
@Entity
@Table(name = "C_SIGNAL_TRG")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class CANSignalTriggering extends ConfigurableVersionPart {

	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> ACTIVE_REPETITIONS_REF = ConfigurableAttributeRef
		.create(CANSignalTriggering.class, "dbcGenSigActiveRepetitionsPrim", Integer.class, InheritablePositiveInteger.class);
	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> INACTIVE_VALUE_REF = ConfigurableAttributeRef
		.create(CANSignalTriggering.class, "dbcGenSigInactiveValuePrim", Integer.class, InheritablePositiveInteger.class);
	public static final ConfigurableAttributeRef<SignalDBC.CANSigDbcSendType, InheritableCANSignalSendType> SEND_TYPE_REF = ConfigurableAttributeRef.create(
		CANSignalTriggering.class, "dbcGenSigSendTypePrim", SignalDBC.CANSigDbcSendType.class, InheritableCANSignalSendType.class);

	private static final BigInteger TWO = new BigInteger("2");

	private static final List<SignalDBC.CANSigDbcSendType> SENDTYPES_TO_CHECK = Arrays.asList(SignalDBC.CANSigDbcSendType.DBC_CYCLIC, SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE,
		SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE,
		SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION);

	private static final List<SignalDBC.CANSigDbcSendType> REPETITION_NR_TYPES_TO_CHECK = Arrays.asList(SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION,
		SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION);

	private static final List<SignalDBC.CANSigDbcSendType> REPETITION_VALUES_TO_CHECK = Arrays.asList(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION,
		SignalDBC.CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION);

	private static final List<SignalDBC.CANSigDbcSendType> INHIBIT_VALUES_TO_CHECK = Arrays.asList(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE,
		SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE, SignalDBC.CANSigDbcSendType.DBC_ON_WRITE,
		SignalDBC.CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION);
	/**
	 * Pointer back to parent
	 */
	@ManyToOne(targetEntity = MessageTriggering.class)
	@JoinColumn(name = "C_MSG_TRG_ID")
	private ValueHolderInterface backMessageTriggering;

	@ManyToOne(targetEntity = SignalPosition.class)
	@JoinColumn(name = "C_SIGPOS_ID")
	private ValueHolderInterface signalPosition;

	/**
	 * Association to Configuration Assignments
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4CANSignalTriggering.class, mappedBy = "owner", cascade = { CascadeType.ALL }, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4CANSignalTriggering> configAssignments;

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Fresh holders and set, so a new instance never has null associations.
		backMessageTriggering = new ValueHolder();
		signalPosition = new ValueHolder();
		configAssignments = new HashSet<>();
	}

	@Override
	public void release() {
		super.release();
		// Detaches from the signal position so the position no longer lists this triggering.
		setSignalPosition(null);
	}

	@Override
	public CANSignalTriggering copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		CANSignalTriggering copy = (CANSignalTriggering)super.copy(reg, copyMap);
		// The signal position is shared with the copy, not copied, so both register at the same
		// position.
		if (getSignalPosition() != null) {
			// Copy only if a reference is set. No copies of indirect objects should be done.
			copy.setSignalPosition(getSignalPosition());
		}
		return copy;
	}

	@Override
	public Collection<ConfigurationAssignment4CANSignalTriggering> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	public ConfigurationAssignment4CANSignalTriggering createNewConfigurationAssignment() {
		return new ConfigurationAssignment4CANSignalTriggering();
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		ConfigurationAssignment4CANSignalTriggering tca = (ConfigurationAssignment4CANSignalTriggering)ca;
		configAssignments.add(tca);
		// Set membership and owner link are set together; primSetOwner alone would leave the set
		// unaware.
		tca.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it leaves the set.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	public final MessageTriggering getMessageTriggering() {
		return (MessageTriggering)backMessageTriggering.getValue();
	}

	@Override
	public final MessageTriggering getOwner() {
		return getMessageTriggering();
	}

	public void setSignalPosition(SignalPosition pos) {
		// Unregisters from the old position before registering at the new one, so a position never
		// lists a triggering that points elsewhere.
		if (getSignalPosition() != null) {
			getSignalPosition().primRemoveCANSignalTriggering(this);
		}
		primSetSignalPosition(pos);
		if (pos != null) {
			pos.primAddCANSignalTriggering(this);
		}
	}

	/**
	 * Do not call this method from outside this framework. It does not register this object at the backlink.
	 */
	final void primSetMessageTriggering(MessageTriggering msgTriggering) {
		backMessageTriggering.setValue(msgTriggering);
	}

	public SignalPosition getSignalPosition() {
		return (SignalPosition)signalPosition.getValue();
	}

	/**
	 * Do not call this method from outside this framework. It does not register this object at the backlink.
	 */
	public void primSetSignalPosition(SignalPosition pos) {
		signalPosition.setValue(pos);
	}

	private CANSignalTriggering getDominantSignalTriggering(Configuration cfg) {
		// The dominant message triggering may lie in another branch; the signal triggering there
		// is found by the same signal position, and this instance is used when none is found.
		MessageTriggering msgTrg = getOwner().getDominantTriggering(cfg, new HashSet<MessageTriggering>());
		if (msgTrg != null) {
			CANSignalTriggering assocTrg = msgTrg.findSignalTriggering(getSignalPosition());
			if (assocTrg != null) {
				return assocTrg;
			}
		}
		return this;
	}

	/**
	 * Returns if this SignalTriggering can be edited for the given configuration. A SignalTriggering is editable in a branch if it is its dominant.
	 */
	public boolean isEditable(Configuration cfg) {
		return getDominantSignalTriggering(cfg) == this;
	}

	public int getActiveRepetitions(Configuration cfg) {
		// An unset repetition count reads as 0.
		return getDBCGenSigActiveRepetitionsPrim(cfg).getValue() == null ? 0 : getDBCGenSigActiveRepetitionsPrim(cfg).getValue();
	}

	public InheritedValue<Integer> getDBCGenSigActiveRepetitionsPrim(Configuration cfg) {
		// Values are read from the dominant triggering, so every triggering in a branch reports
		// the same settings.
		return ConfigurationAssignment.getValueFor(getDominantSignalTriggering(cfg).getConfigurationAssignments(), ConfigurationAssignment4CANSignalTriggering.ACTIVE_REPETITIONS_REF, null, cfg);
	}

	public void setDBCGenSigActiveRepetitionsPrim(Configuration cfg, InheritablePositiveInteger val) {
		// Writes go to the owner's chain of back-inherited triggerings, not only to this instance.
		setBackinheritedSignalTriggeringProperties(getOwner(), ConfigurationAssignment4CANSignalTriggering.ACTIVE_REPETITIONS_REF, val, cfg);
	}

	public InheritedValue<Integer> getDBCGenSigInactiveValuePrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getDominantSignalTriggering(cfg).getConfigurationAssignments(), ConfigurationAssignment4CANSignalTriggering.INACTIVE_VALUE_REF, null, cfg);
	}

	public void setDBCGenSigInactiveValuePrim(Configuration cfg, InheritablePositiveInteger val) {
		setBackinheritedSignalTriggeringProperties(getOwner(), ConfigurationAssignment4CANSignalTriggering.INACTIVE_VALUE_REF, val, cfg);
	}

	public InheritedValue<SignalDBC.CANSigDbcSendType> getDBCGenSigSendTypePrim(Configuration cfg) {
		// Falls back to DBC_NO_SIG_SEND_TYPE when no send type is assigned, so callers get a value
		// and not null.
		return ConfigurationAssignment.getValueFor(getDominantSignalTriggering(cfg).getConfigurationAssignments(), ConfigurationAssignment4CANSignalTriggering.SEND_TYPE_REF,
			SignalDBC.CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE, cfg);
	}

	public void setDBCGenSigSendTypePrim(Configuration cfg, InheritableCANSignalSendType val) {
		setBackinheritedSignalTriggeringProperties(getOwner(), ConfigurationAssignment4CANSignalTriggering.SEND_TYPE_REF, val, cfg);
	}

	/**
	 * Sets the given value on all signalTriggerings that have the same name as the current signal in the given message triggering and up the chain of
	 * back-inherited message triggerings. If the given message triggering has no signalTriggerings, the value is set on this instance.
	 **/
	private void setBackinheritedSignalTriggeringProperties(MessageTriggering messageTriggering, InheritableAttributeRef ca4st, InheritableValue<?> val, Configuration cfg) {
		try {
			// Recurses first into every back-inherited message triggering, so the value reaches
			// the whole chain before the given triggering is updated.
			for (MessageTriggering msgTr : messageTriggering.getBackInheritedTriggerings(cfg)) {
				setBackinheritedSignalTriggeringProperties(msgTr, ca4st, val, cfg);
			}

			// Only signal triggerings with the same name as this one are updated; when the message
			// triggering has none, the value is stored on this instance instead.
			if (messageTriggering.getSignalTriggerings(cfg).size() > 0) {
				for (CANSignalTriggering signalTriggering : messageTriggering.getSignalTriggerings(cfg)) {
					if (signalTriggering.getName().equals(getName())) {
						ConfigurationAssignment.setValueFor(signalTriggering, ca4st, val, cfg);
					}
				}
			} else {
				ConfigurationAssignment.setValueFor(this, ca4st, val, cfg);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	@Override
	public boolean isActive(Configuration cfg) {
		// Active only if both the message triggering and the signal position are active in the
		// configuration.
		return getMessageTriggering().isActive(cfg) && getSignalPosition().isActive(cfg);
	}

	/**
	 * Returns the signal of this instance.
	 */
	public Signal getSignal() {
		return getSignalPosition().getSignal();
	}

	/**
	 * Returns the signal name of this instance for display in tree and table views.
	 */
	@Override
	public String toString() {
		return getMessageTriggering().toString() + " / " + getSignal().getName();
	}

	/**
	 * Returns the message of this instance.
	 */
	public Message getMessage() {
		return getMessageTriggering().getMessage();
	}

	/**
	 * Returns the send type of this instance.
	 */
	public SignalDBC.CANSigDbcSendType getDBCGenSigSendType(Configuration cfg) {
		return getDBCGenSigSendTypePrim(cfg).getValue();
	}

	/**
	 * Returns the inactive value of this instance. Null, if not set.
	 */
	public Integer getDBCGenSigInactiveValue(Configuration cfg) {
		return getDBCGenSigInactiveValuePrim(cfg).getValue();
	}

	/**
	 * Returns the dbc generation send type from the Ausaeusterungskonzept.
	 */
	public String getDBCGenSigSendType(AusNSubTransformation ausNSubSender) {
		if (ausNSubSender.isBaes()) {
			return "OnChange";
		}
		else {
			return "Cyclic";
		}
	}

	/**
	 * Returns if the signal is defined for Baes messages.
	 */
	public final boolean isBaes(Configuration cfg) {
		// Only DBC_ON_CHANGE and DBC_ON_CHANGE_WITH_REPETITION count as Baes.
		return SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE.equals(getDBCGenSigSendTypePrim(cfg).getValue()) || SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION
			.equals(getDBCGenSigSendTypePrim(cfg).getValue());
	}

	/**
	 * Checks if this inactive value is invalid, i.e. if the inactivate value is not allowed for this signal.
	 */
	public boolean hasInvalidInactiveValue(Configuration cfg) {
		// Send types whose name contains "IfActive" need an inactive value of zero or more; every
		// other send type must leave it unset.
		if (getDBCGenSigSendType(cfg).toString().contains("IfActive")) {
			return getDBCGenSigInactiveValue(cfg) == null || getDBCGenSigInactiveValue(cfg) < 0;
		}
		else {
			return getDBCGenSigInactiveValue(cfg) != null;
		}
	}

	/**
	 * Checks if this inactive value is out of the allowed range, i.e. if the inactive value is higher than the maximum value defined by the signal length.
	 */
	public boolean isSigInactiveValueOutOfRange(Configuration cfg) {
		if (getSignal().getLength() != null && getDBCGenSigInactiveValue(cfg) != null) {
			// Largest unsigned value the signal length can hold, e.g. length 8 gives 2^8 - 1 =
			// 255, so an inactive value of 256 is out of range.
			final BigInteger signalMax = TWO.pow(getSignal().getLength()).subtract(BigInteger.ONE);
			// BigInteger keeps the comparison exact for long signals, where 2^length would
			// overflow int or long.
			return signalMax.compareTo(new BigInteger(Long.toString(getDBCGenSigInactiveValue(cfg)))) < 0;
		}
		return false;
	}

	@Override
	public String getName() {
		return getSignal().getName();
	}

	/**
	 * @param trg
	 *            where this object belongs (could be a parent)
	 * @return if this send type is invalid
	 */
	public boolean hasInvalidSendType(Configuration cfg, PDUTriggering trg) {
		// Cyclic and IfActive send types need a message send type; they are invalid when the
		// triggering has none.
		return trg.isNoMsgSendType(cfg) && SENDTYPES_TO_CHECK.contains(getDBCGenSigSendType(cfg));
	}

	/**
	 * @param pduTrg
	 *            where this object belongs (could be a parent)
	 * @return if this repetition numbers for signal and message do not match
	 */
	public boolean hasInvalidRepetitionNumber(Configuration cfg, PDUTriggering pduTrg) {
		Integer signalTrgRepetitions = getDBCGenSigActiveRepetitionsPrim(cfg).getValue();
		Integer messageTrgRepetitions = pduTrg.getDBCGenMsgNrOfRepetitionPrim(cfg).getValue();
		// Invalid when a with-repetition IfActive type has no or zero repetitions, or when both
		// signal and message repetitions are set and differ; if either is null, no mismatch is
		// reported.
		return (REPETITION_NR_TYPES_TO_CHECK.contains(getDBCGenSigSendType(cfg)) && (signalTrgRepetitions == null || signalTrgRepetitions.intValue() == 0))
			|| (signalTrgRepetitions != null && messageTrgRepetitions != null && signalTrgRepetitions.compareTo(messageTrgRepetitions) != 0);
	}

	/**
	 * @param pduTrg
	 *            where this object belongs (could be a parent)
	 * @return if the repetition value is missing for a send type with repetition
	 */
	public boolean hasInvalidRepetitionValue(Configuration cfg, PDUTriggering pduTrg) {
		Integer signalTrgRepetitions = getDBCGenSigActiveRepetitionsPrim(cfg).getValue();
		return (REPETITION_VALUES_TO_CHECK.contains(getDBCGenSigSendType(cfg)) && (signalTrgRepetitions == null || signalTrgRepetitions.intValue() == 0));
	}

	/**
	 * @param pduTrg
	 *            where this object belongs (could be a parent)
	 * @return if this this inhibit value is invalid
	 */
	public boolean hasInvalidInhibit(Configuration cfg, PDUTriggering pduTrg) {
		// On-change and on-write send types need a delay time on the PDU triggering.
		return INHIBIT_VALUES_TO_CHECK.contains(getDBCGenSigSendType(cfg)) && pduTrg.getDBCGenMsgDelayTimePrim(cfg).getValue() == null;
	}

	/**
	 * @param pduTrg
	 *            where this object belongs (could be a parent)
	 * @return if the fast cycle time is missing for a send type with repetition
	 */
	public boolean hasInvalidCycleTimeFast(Configuration cfg, PDUTriggering pduTrg) {
		// With-repetition send types need a fast cycle time on the PDU triggering.
		return REPETITION_VALUES_TO_CHECK.contains(getDBCGenSigSendType(cfg)) && pduTrg.getDBCGenMsgCycleTimeFast(cfg) == null;
	}

	/**
	 * @return the {@link MessageStructure} from the underlying {@link Message} if there is a {@link Message} otherwise null
	 */
	public MessageStructure getMessageStructure() {
		return getMessage() != null ? getMessage().getMessageStructure() : null;
	}

}
