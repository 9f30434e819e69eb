/*
 * Models a PDU triggering on a FlexRay channel, with every value stored per configuration in
 * ConfigurationAssignment4PDUTriggering assignments. The MUX cycle time and start delay are kept
 * as comma-separated strings. The first entry is the static part and each later entry is a dynamic
 * part paired with a MUX group. The numeric cycle time and start delay getters are derived from
 * these static parts, and their direct setters throw. When an inherited triggering is present, the
 * MUX strings are read from it instead. Switching to a non-cyclic send type collapses multi-value
 * strings to their first entry.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4PDUTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IAbsolutelyScheduledTimeable;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Represents the configuration specific properties of a PDU triggering 
 *
 */
@Entity
@Table(name="C_MSG_TRG")
@org.eclipse.persistence.annotations.Customizer( value = DBObject.Customizer.class )
@DiscriminatorValue( "PDU" )
public class PDUTriggering extends MessageTriggering implements IAbsolutelyScheduledTimeable{

	/**
	 * Binds the property name absolutelyScheduledTimingsPrim to its value type and its inheritable
	 * wrapper type, for configuration-aware access.
	 */
	public static final ConfigurableAttributeRef<Collection<AbsolutelyScheduledTiming>, InheritableCollection<AbsolutelyScheduledTiming>> ASTS_REF = 
			ConfigurableAttributeRef.create(PDUTriggering.class, "absolutelyScheduledTimingsPrim", Collection.class, InheritableCollection.class);
	
	
	
	/**
	 * Its getter is derived: it reports whether the absolutely scheduled timings are set locally
	 * in a configuration, and its setter throws.
	 */
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> INHERIT_AST_REF = 
			ConfigurableAttributeRef.create(PDUTriggering.class, "inheritAST", Boolean.class, InheritableBoolean.class);
		
	
		
	public static final ConfigurableAttributeRef<String, InheritableString> MUX_CYCLE_TIME1_REF = 
			ConfigurableAttributeRef.create(PDUTriggering.class, "MUXCycleTime1Prim",String.class, InheritableString.class);


	public static final ConfigurableAttributeRef<String, InheritableString> MUX_START_DELAY_TIME_REF = 
			ConfigurableAttributeRef.create(PDUTriggering.class, "MUXStartDelayTimePrim",String.class, InheritableString.class);


	/**
	 * Read-only property: the getter derives it from the message's MUX signals, and the setter
	 * throws.
	 */
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> IS_MUX_REF = 
			ConfigurableAttributeRef.create(PDUTriggering.class, "isMUXTriggering", Boolean.class, InheritableBoolean.class);

	

	@Override
	public Collection<ConfigurationAssignment4PDUTriggering> getConfigurationAssignments() {
		// The unchecked cast relies on the assignments being the type that
		// createNewConfigurationAssignment below produces.
		return (Collection<ConfigurationAssignment4PDUTriggering>) super.getConfigurationAssignments();
	}
	
	@Override
	public ConfigurationAssignment4PDUTriggering createNewConfigurationAssignment() {
		return new ConfigurationAssignment4PDUTriggering();
	}
	
	@Override
	public FlexRayChannel getOwner() {
		return (FlexRayChannel) super.getOwner();
	}
	
	@Override
	public PDU getMessage() {
		return (PDU)super.getMessage();
	}
	
	 
	@Override
	public InheritedValue<Collection<AbsolutelyScheduledTiming>> getAbsolutelyScheduledTimingsPrim(Configuration cfg) {
		// Used when no assignment along the configuration chain supplies a value, so callers get
		// an empty collection rather than null.
		Collection<AbsolutelyScheduledTiming> defaultValue = Collections.emptySet();
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4PDUTriggering.ASTS_REF, defaultValue, cfg);
	}

	@Override
	public void setAbsolutelyScheduledTimingsPrim(Configuration cfg, InheritableCollection<AbsolutelyScheduledTiming> asts) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4PDUTriggering.ASTS_REF, asts, cfg);
	}

	@Override
	public Collection<AbsolutelyScheduledTiming> getAbsolutelyScheduledTimings(Configuration cfg) {
		// Copies into a new ArrayList, so callers can modify the result without changing the
		// stored collection.
		return new ArrayList<AbsolutelyScheduledTiming>(getAbsolutelyScheduledTimingsPrim(cfg).getValue());
	}

	
	
	public String getCyclicTimingName(Configuration cfg) {
		// The static part is truncated with intValue and zero-padded to three digits: 10 gives
		// "CT_010ms" and 12.7 gives "CT_012ms". The result is null when the MUX cycle string is
		// empty or missing.
		return getMUXCycleTimeStaticPart(cfg) != null ? String.format("CT_%03dms", getMUXCycleTimeStaticPart(cfg).intValue()) : null;
	}
	
	
	public boolean hasInvalidIfActive(Configuration cfg) {
		// True when the message is sent if-active but none of its signals uses any of the four
		// if-active signal send types.
		return getDBCGenMsgSendType(cfg).equals(CANMsgDbcSendType.DBC_IF_ACTIVE)
			&&  Collections.disjoint(
				getSignalSendTypes(cfg),
				Arrays.asList(
					SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE,
					SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION,
					SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE,
					SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION
				)
			);		
	}
	
	
	public InheritedValue<Boolean> getIsMUXTriggering(Configuration cfg) {
		// Derived only from whether the message has MUX signals, with the inherited flag fixed to
		// false. It ignores the send type and inherited triggering that isMUXTriggering checks.
		return InheritedValue.create(getMessage().hasMUXSignals(cfg), false);
	}

	
	public void setIsMUXTriggering(Configuration cfg, InheritableBoolean val) {
		throw new UnsupportedOperationException();
	}
	
	
	public InheritedValue<Boolean> getInheritAST(Configuration cfg) {
		// True when the timings value is set locally in this configuration, that is, when the
		// primary value is not inherited.
		return InheritedValue.create(!getAbsolutelyScheduledTimingsPrim(cfg).isInherited(), false);
	}

	
	public void setInheritAST(Configuration cfg, InheritableBoolean val) {
		throw new UnsupportedOperationException();
	}
	
	
	

	
	public String getMUXCycleTime(Configuration cfg) {
		// Returns the whole string, including any dynamic parts, for example "10,20,40".
		return getMUXCycleTime1Prim(cfg) == null ? null :  getMUXCycleTime1Prim(cfg).getValue();
	}	

	
	public void setMUXCycleTime1Prim(Configuration cfg, InheritableString val) {
		// The MUX cycle string is stored under the assignment's PDU_CYCLE_TIME1_REF key.
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4PDUTriggering.PDU_CYCLE_TIME1_REF, val, cfg);
	}
	
	
	public InheritedValue<String> getMUXCycleTime1Prim(Configuration cfg) {
		// check if PDUTriggering is a "submessage"
		if (getInheritedTriggering(cfg) != null) {
			// A PDU inherited triggering is asked recursively, so a chain of PDU triggerings
			// resolves to the first one that has no inherited triggering.
			if (getInheritedTriggering(cfg) instanceof PDUTriggering) {
				return ((PDUTriggering)getInheritedTriggering(cfg)).getMUXCycleTime1Prim(cfg);
			}
			// the inherited triggering holds a numeric cycle time, whereas the
			// MUX cycle time is a string, so the value is converted
			InheritedValue<BigDecimal> prim = getInheritedTriggering(cfg).getCycleTime1Prim(cfg);
			BigDecimal value = prim == null ? null : prim.getValue();
			// A numeric cycle time of 20 becomes the string "20", and the inherited flag is copied
			// from the inherited triggering's cycle time.
			return new InheritedValue<String>(value == null ? null : value.toString(), getInheritedTriggering(cfg).getCycleTime1Prim(cfg).isInherited());
		}
		// Without an inherited triggering, the value comes from this triggering's own assignments,
		// with null as the default.
		return ConfigurationAssignment.getValueFor(
				getConfigurationAssignments(),
				ConfigurationAssignment4PDUTriggering.PDU_CYCLE_TIME1_REF,
				null,
				cfg);
	}

	@Override
	public void setDBCGenMsgSendTypePrim(Configuration cfg, InheritableCANMessageSendType val){
		// A null send type is not equal to DBC_CYCLIC, so it also triggers the reset. The reset
		// runs before the new send type is stored.
		if (!CANMsgDbcSendType.DBC_CYCLIC.equals(val.getValue())) {
			resetMUXValuesIfNeeded(cfg, val);
		}
		super.setDBCGenMsgSendTypePrim(cfg, val);
	}

	/**
	 * resets the mux cycle time & delay, if neccesarry, which ensures
	 * that there can only be 1 mux cycle time & delay when not sending cycic
	 * @param cfg
	 * @param val
	 */
	private void
	resetMUXValuesIfNeeded(Configuration cfg, InheritableCANMessageSendType val) {
		// Repeats the caller's check, so that called on its own the method leaves cyclic send
		// types untouched.
		if (CANMsgDbcSendType.DBC_CYCLIC.equals(val.getValue())) {
			return;
		}
		//changing mux cycle times to value at 1st position if it isn't already the case
		if (getMUXCycleTime1Prim(cfg).isInherited() && parseMUXCycleTimeValues(cfg).size()>1) {
			// For the given configuration, the collapse runs when the value is reported as
			// inherited. For example, "10,20,40" is stored as "10".
			setMUXCycleTime1Prim(cfg,
						new InheritableString(getMUXCycleTimeStaticPart(cfg).toString()));
		}
		//changing mux start delay times to value at 1st position, if needed
		if (getMUXStartDelayTimePrim(cfg).isInherited() && parseMUXStartDelayTimeValues(cfg).size()>1) {
			setMUXStartDelayTimePrim(cfg,
					new InheritableString(getMUXStartDelayTimeStaticPart(cfg).toString()));			
		}
		//doing the same for subcfgs
		for (Configuration c : cfg.getAllSubConfigurations(true)) {
			// Each sub-configuration that holds its own multi-value string is collapsed to its
			// first entry in the same way.
			if (!getMUXCycleTime1Prim(c).isInherited() && parseMUXCycleTimeValues(c).size()>1) {
				setMUXCycleTime1Prim(c, new InheritableString(getMUXCycleTimeStaticPart(c).toString()));
			}
			if (!getMUXStartDelayTimePrim(c).isInherited() && parseMUXStartDelayTimeValues(c).size()>1) {
				setMUXStartDelayTimePrim(c, new InheritableString(getMUXStartDelayTimeStaticPart(c).toString()));
			}
		}
	}

	@Override
	public Integer getDBCGenMsgStartDelayTime(Configuration cfg) {
		// The start delay is the first entry of the MUX start delay string: "5,0,10" gives 5.
		return getMUXStartDelayTimeStaticPart(cfg);
	}
	
	@Override
	public BigDecimal getCycleTime1(Configuration cfg) {
		// The cycle time is the first parsed entry, or null when the string is empty.
		return getMUXCycleTimeStaticPart(cfg);
	}
	
	@Override
	public InheritedValue<BigDecimal> getCycleTime1Prim(Configuration cfg) {
		// The numeric value comes from the parsed static part, and the inherited flag comes from
		// the underlying MUX string.
		return new InheritedValue<BigDecimal>(getCycleTime1(cfg), getMUXCycleTime1Prim(cfg).isInherited());
	}
	
	
	public InheritedValue<String> getMUXStartDelayTimePrim(Configuration cfg) {
		// check if PDUTriggering is a "submessage"
		if (getInheritedTriggering(cfg) != null) {
			// Resolves like the cycle time. A non-PDU inherited triggering, however, yields a
			// fixed "0" that is flagged as not inherited.
			if (getInheritedTriggering(cfg) instanceof PDUTriggering) {
				return ((PDUTriggering)getInheritedTriggering(cfg)).getMUXStartDelayTimePrim(cfg);
			}
			return new InheritedValue<String>("0", false);
		}
		return ConfigurationAssignment.getValueFor(
				getConfigurationAssignments(),
				ConfigurationAssignment4PDUTriggering.PDU_START_DELAY_TIME_REF,
				null,
				cfg);
	}

	
	public void setMUXStartDelayTimePrim(Configuration cfg, InheritableString val) {
		// The MUX start delay string is stored under the assignment's PDU_START_DELAY_TIME_REF
		// key.
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4PDUTriggering.PDU_START_DELAY_TIME_REF, val, cfg);
	}
	
	
	/**
	 * @return list of parsed mux cycle times, not null ( contains null for any invalid mux cycle times )
	 */
	public List<BigDecimal>	parseMUXCycleTimeValues(Configuration cfg) {
		List<BigDecimal> values = new ArrayList<BigDecimal>();
		String cycleTime = getMUXCycleTime1Prim(cfg) == null ? null : getMUXCycleTime1Prim(cfg).getValue();
		if (StringUtilities.notEmpty(cycleTime)) {
			// Entries are split on commas and trimmed: "10, x ,20" gives [10, null, 20], and an
			// empty or null string gives an empty list. Positions are kept, so a null still
			// occupies its slot.
			for (String s : Arrays.asList(cycleTime.split("\\,"))) {
				try {
					values.add(new BigDecimal(s.trim()));
				} catch (NumberFormatException e) {
					// invalid values are kept as null
					values.add(null);
				}
			}
		}
		return values;		
	}
	
	/**
	 * @return list of parsed mux start delay times, not null ( contains null for any invalid mux start delay times )
	 */
	public List<Integer>	parseMUXStartDelayTimeValues(Configuration cfg) {
		List<Integer> values = new ArrayList<Integer>();
		String startDelayTime = getMUXStartDelayTimePrim(cfg) == null ? null : getMUXStartDelayTimePrim(cfg).getValue();
		if (StringUtilities.notEmpty(startDelayTime)) {
			for (String s : Arrays.asList(startDelayTime.split("\\,"))) {
				try {
					// Integer.parseInt rejects fractions, so "2.5" becomes null here, while the
					// cycle time parser would accept it.
					values.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException e) {
					// invalid values are kept as null
					values.add(null);
				}
			}
		}
		return values;		
	}
	
	
	public BigDecimal getMUXCycleTimeStaticPart(Configuration cfg) {
		List<BigDecimal> values = parseMUXCycleTimeValues(cfg);
		// The first element may itself be null when the first entry is not a number.
		return values.size() > 0 ? values.get(0) : null;
	}
	
	
	public List<BigDecimal> getMUXCycleTimeDynamicParts(Configuration cfg) {
		List<BigDecimal> values = parseMUXCycleTimeValues(cfg);
		// For "10,20,40" this returns a sublist view of the freshly built list, [20,40]. A single
		// value gives a new empty list.
		return values.size() > 1 ? values.subList(1, values.size()) : new ArrayList<BigDecimal>();
	}
	
	
	public Integer getMUXStartDelayTimeStaticPart(Configuration cfg) {
		List<Integer> values = parseMUXStartDelayTimeValues(cfg);
		return values.size() > 0 ? values.get(0) : null;
	}
	
	
	public List<Integer> getMUXStartDelayTimeDynamicParts(Configuration cfg) {
		List<Integer> values = parseMUXStartDelayTimeValues(cfg);
		// Same split as the cycle time: entries after the first, or an empty list.
		return values.size() > 1 ? values.subList(1, values.size()) : new ArrayList<Integer>();
	}
	
	
	
	public boolean isMUXTriggering(Configuration cfg) {
		// All three conditions must hold: the message has MUX signals, the send type is cyclic,
		// and no inherited triggering is set.
		return getMessage().hasMUXSignals(cfg) && isSendTypeCyclic(cfg) && getInheritedTriggeringPrim(cfg).getValue() == null;
	}
	
	
	public PartitionMap<Integer, SignalPosition> getMUXSignalPositionGroups(Configuration cfg) {
		// Returns an empty map when the message has no structure, so callers can iterate without a
		// null check.
		return getMessage().getMessageStructure() != null ?  getMessage().getMessageStructure().getMUXSignalPositionGroups(cfg) : new PartitionMap<Integer, SignalPosition>();
	}
	
	
	/**
	 * 
	 * @param cfg
	 * @param useCycleTime - if true, uses the cycle time, otherwise the start delay time
	 * @return the signals of all MUX groups that have no dynamic part of their own
	 */
	public Collection<Signal> getSignalsOfMissingMUXGroups(Configuration cfg, boolean useCycleTime) {
		Collection<Signal> signals = new HashSet<Signal>();		
		List<Integer> muxGroups = new ArrayList<Integer>(getMUXSignalPositionGroups(cfg).keySet());
		// Group keys are sorted ascending so that the i-th dynamic part pairs with the i-th
		// smallest group key.
		Collections.sort(muxGroups);
		
		int dynPartsSize = useCycleTime ? getMUXCycleTimeDynamicParts(cfg).size() : getMUXStartDelayTimeDynamicParts(cfg).size() ; 
		
		// Example: groups {0,1,2,3} and the cycle string "10,20,40" give two dynamic parts. Groups
		// at positions 2 and 3 are then missing, and their signals are collected; the HashSet
		// drops duplicates. When there are enough parts or no structure, the set stays empty.
		if (muxGroups.size() > dynPartsSize && getMessage().getMessageStructure() != null) {
			for (int i=dynPartsSize;i<muxGroups.size();++i) {
				for (SignalPosition sigPos : getMessage().getMessageStructure().getSignalPositionsWithMUXGroup(cfg, muxGroups.get(i))) {
					signals.add(sigPos.getSignal());				
				}
			}
			return signals;
		}	
		
		return signals;
	}
	
	/**
	 * @return the Scheduling time in ms
	 */
	public double getSchedulingInMS(Configuration cfg) {
		// Sums the reciprocals of the repetitions and divides 5 by the sum. Two timings with
		// repetition 4 give a sum of 0.5 and a result of 10. Repetitions of 0 are skipped, and
		// with no usable timing the result is 0.
		double sumCycleRep = 0.0;
		for (AbsolutelyScheduledTiming ast : getAbsolutelyScheduledTimings(cfg)) {
			if(ast.getCycleRepetition() == 0)
				continue;
			sumCycleRep += 1.0/(double) ast.getCycleRepetition(); 
		}
		return sumCycleRep != 0 ?  5/sumCycleRep : 0;
	}
	
	public boolean isValidScheduling(double value) {
		// Accepts a value within 0.01 of any entry of FlexRayChannel.VALID_SCHEDULING.
		for(double element: FlexRayChannel.VALID_SCHEDULING) {
			if(Math.abs(element - value) < 0.01)
				return true;
		}
		return false;
	}
	
	@Override
	protected void presetInheritedTriggeringValues(Configuration cfg) {
		// After the superclass presets, both local MUX strings are replaced by default-constructed
		// InheritableString values.
		super.presetInheritedTriggeringValues(cfg);
		setMUXCycleTime1Prim(cfg, new InheritableString());
		setMUXStartDelayTimePrim(cfg, new InheritableString());
	}
	

	@Override
	protected void presetRemovedTriggeringValues(Configuration cfg) {
		super.presetRemovedTriggeringValues(cfg);
		// Reads the value the getter currently resolves, which may come from the inherited
		// triggering, and stores it as this triggering's own string.
		setMUXCycleTime1Prim(cfg, new InheritableString(getMUXCycleTime1Prim(cfg).getValue()));
		setMUXStartDelayTimePrim(cfg, new InheritableString(getMUXStartDelayTimePrim(cfg).getValue()));
	}
	

	@Override
	public void initDefaultValues(Configuration cfg, DefaultValuesEntry entry) {
		// Only non-null entry fields are applied. The cycle time and start offset go through the
		// MUX string setters because the numeric setters throw. The inhibit time is truncated with
		// intValue.
		if(entry.getSendType(cfg) != null) {
			setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(entry.getSendType(cfg)));
		}
		if(entry.getCycleTime1(cfg) != null) {
			setMUXCycleTime1Prim(cfg, new InheritableString(entry.getCycleTime1(cfg).toString()));
		}
		if(entry.getCycleTime2(cfg) != null) {
			setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal(entry.getCycleTime2(cfg)));
		}
		if(entry.getInhibitTime(cfg) != null) {
			setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal(entry.getInhibitTime(cfg).intValue()));
		}
		if(entry.getNrOfRepetition(cfg) != null) {
			setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger(entry.getNrOfRepetition(cfg)));
		}
		if(entry.getStartOffset(cfg) != null) {
			setMUXStartDelayTimePrim(cfg, new InheritableString(entry.getStartOffset(cfg).toString()));
		}
	}


	@Override
	public boolean matchesEntry(DefaultValuesEntry entry) {
		// The entry name is compiled as a regex and matched only at the start of the frame type
		// string, so "AB" matches "ABC" but not "XABC".
		Pattern pattern = Pattern.compile( entry.getName() );  
		Matcher matcher = pattern.matcher(getMessage().getFrameType().toString());  
		return matcher.lookingAt();
	}
	
	@Override
	public void setCycleTime1Prim(Configuration cfg, InheritablePositiveBigDecimal val) {
		// Numeric cycle time writes are rejected; the value must be written as a MUX cycle string.
		throw new UnsupportedOperationException("Please use setMUXCycle... instead");
	}
	@Override
	public void setDBCGenMsgStartDelayTimePrim(Configuration cfg, InheritablePositiveInteger val) {
		// Numeric start delay writes are rejected; the value must be written as a MUX start delay
		// string.
		throw new UnsupportedOperationException("Please use setMUXStartDelay... instead");
	}

	@Override
	public String getValuesElementTable() {
		// Fixed table name used for this triggering's values elements.
		return "FlexRay";
	}

}
