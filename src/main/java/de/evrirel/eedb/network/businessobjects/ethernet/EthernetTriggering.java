/*
 * Ethernet variant of a message triggering, stored in the shared triggering table under its own
 * discriminator, with its attribute values kept per Configuration in configuration assignments.
 * The send type, cycle time, delay and repetition getters first resolve a dominant triggering
 * through the frame instance's inheritance chain and read that triggering's assignments, falling
 * back to this one. The trigger flag and timeout are read and written only on this triggering's
 * own assignments. Preset hooks and initDefaultValues write timing values, and matchesEntry picks
 * a default-values entry by matching its name against the PDU type.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4MessageTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="C_MSG_TRG")
@DiscriminatorValue("EthernetTriggering")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EthernetTriggering extends MessageTriggering
{
  /**
   * Attribute references that pair an attribute name with its value type and the inheritable
   * wrapper that stores it: a boolean trigger flag and a positive decimal timeout.
   */
  public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> TRIGGER_REF = ConfigurableAttributeRef.create(EthernetTriggering.class, "triggerPrim", Boolean.class, InheritableBoolean.class);
  public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> TIMEOUT_REF = ConfigurableAttributeRef.create(EthernetTriggering.class, "timeoutPrim", BigDecimal.class, InheritablePositiveBigDecimal.class);
  
  public EthernetTriggering()
  {
    super();
  }
  
  /**
   * Narrows the inherited message to EthernetPDU; the cast throws ClassCastException if another
   * message type is attached.
   */
  public EthernetPDU getMessage()
  {
    return (EthernetPDU) super.getMessage();
  }
  

  
  /**
   * Gives the superclass the Ethernet-specific assignment type to create when a value is first
   * stored for a configuration.
   */
  @Override
  protected ConfigurationAssignment4EthernetTriggering createNewConfigurationAssignment()
  {
    return new ConfigurationAssignment4EthernetTriggering();
  }
  
  @Override
  public Collection<ConfigurationAssignment4EthernetTriggering> getConfigurationAssignments()
  {
    // The element type is not checked at runtime by this cast.
    return (Collection<ConfigurationAssignment4EthernetTriggering>) super.getConfigurationAssignments();
  }
  
  @Override
  public final EthernetBus getOwner()
  {
    return (EthernetBus) super.getOwner();
  }
  
  /**
   * Returns true as soon as any of the eight listed if-active, on-change or on-write send types,
   * with or without repetition, is among the signal send types for cfg; false if none is,
   * including for an empty set.
   */
  public boolean isValidIfActive(Configuration cfg)
  {
    for(SignalDBC.CANSigDbcSendType type : Arrays.asList(SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE, SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION, SignalDBC.CANSigDbcSendType.DBC_ON_WRITE, SignalDBC.CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION))
    {
      // getSignalSendTypes(cfg) is evaluated again on each pass, up to eight times.
      if (getSignalSendTypes(cfg).contains(type))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Gets the set triggering in {@link FrameInstance} on which the EthernetTriggering depends,
   * and returns the inherited triggering, which may be the receiving triggering. The result can be null.
   * If a frame triggering doesn't use an inherited Frame, this DominantTriggering is returned.
   * 
   * @param visitedTriggerings a set which contains all triggering ever visited in this search all
   * triggering which have yet been assessed. It will be helpful to resolve cycles in the search.
   */
  @Override
  public MessageTriggering getDominantTriggering(Configuration cfg, Set<MessageTriggering> visitedTriggerings)
  {
    // Marked first, so a chain that leads back to this triggering returns it instead of recursing
    // again.
    visitedTriggerings.add(this);
    // Only an inherited frame redirects; otherwise, or when a frame or triggering lookup below
    // yields null, the superclass decides.
    if (getFrameInstance().isInheritedFrame(cfg))
    {
      FrameInstance ethFrInst = getFrameInstance().getDominantTriggering(cfg);
      if (ethFrInst != null)
      {
        // The dominant frame instance's triggering for the same message; its own
        // CAN_TRIGGERING_REF assignment may point one step further.
        MessageTriggering trigg = ethFrInst.findTriggeringFor(getMessage());
        if (trigg != null)
        {
 
            // A triggering already in the set is returned as it is, which ends the search on a
            // cycle.
            if (visitedTriggerings.contains(trigg))
            {
              return trigg;
            }
            else
            {
              visitedTriggerings.add(trigg);
              // Passes null as the default; a null result or a null value both mean there is no
              // further link, so trigg itself is returned.
              InheritedValue<MessageTriggering> inhTrigg = ConfigurationAssignment.getValueFor(trigg.getConfigurationAssignments(), ConfigurationAssignment4MessageTriggering.CAN_TRIGGERING_REF, null, cfg);
              if (inhTrigg != null && inhTrigg.getValue() != null)
              {
                MessageTriggering inhTriggvalue = inhTrigg.getValue();
                if (visitedTriggerings.contains(inhTriggvalue))
                {
                  return inhTriggvalue;
                }
                else
                {
                  visitedTriggerings.add(inhTriggvalue);
                  // Recursion shares the visited set, so each triggering is expanded at most once
                  // per query. Example: this leads via its frame to A, A's reference names B, and
                  // B's frame leads back to A; A is already in the set, so A is returned.
                  return inhTriggvalue.getDominantTriggering(cfg, visitedTriggerings);
                }
              }
              else
              {
                return trigg;
              }
            }
          
        }
      }
      
    }
    return super.getDominantTriggering(cfg, visitedTriggerings);
  }
  
  protected MessageTriggering getDominantTriggeringWithRecursionCheck(Configuration cfg)
  {
    // A fresh set for each top-level lookup, so visits from earlier queries cannot cut later ones
    // short.
    return getDominantTriggering(cfg, new HashSet<MessageTriggering>());
  }
  
  @Override
  public InheritedValue<CANMsgDbcSendType> getDBCGenMsgSendTypePrim(Configuration cfg)
  {
    MessageTriggering dominant = getDominantTriggeringWithRecursionCheck(cfg);
    // A null dominant falls back to this triggering's own assignments.
    MessageTriggering t = dominant != null ? dominant : this;
    // DBC_NO_MSG_SEND_TYPE is passed as the default when no assignment for cfg holds a send type.
    return ConfigurationAssignment.getValueFor(t.getConfigurationAssignments(), ConfigurationAssignment4MessageTriggering.SEND_TYPE_REF, CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE, cfg);
  }
  
  @Override
  public InheritedValue<BigDecimal> getCycleTime1Prim(Configuration cfg)
  {
    MessageTriggering dominant = getDominantTriggeringWithRecursionCheck(cfg);
    // Like the other getters, cycle time 1 is read from the dominant triggering's assignments, so
    // two triggerings that name each other as dominant do not call each other's getters.
    if (dominant != null && dominant != this)
    {
      return ConfigurationAssignment.getValueFor(dominant.getConfigurationAssignments(), ConfigurationAssignment4MessageTriggering.CYCLE_TIME1_REF, null, cfg);
    }
    else
    {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4MessageTriggering.CYCLE_TIME1_REF, null, cfg);
    }
  }
  
  @Override
  public InheritedValue<BigDecimal> getCycleTime2Prim(Configuration cfg)
  {
    MessageTriggering dominant = getDominantTriggeringWithRecursionCheck(cfg);
    MessageTriggering t = dominant != null ? dominant : this;
    return ConfigurationAssignment.getValueFor(t.getConfigurationAssignments(), ConfigurationAssignment4MessageTriggering.CYCLE_TIME2_REF, null, cfg);
  }
  
  @Override
  public InheritedValue<BigDecimal> getDBCGenMsgDelayTimePrim(Configuration cfg)
  {
    MessageTriggering dominant = getDominantTriggeringWithRecursionCheck(cfg);
    MessageTriggering t = dominant != null ? dominant : this;
    // DELAY_TIME_REF is the slot that initDefaultValues fills from a defaults entry's inhibit
    // time.
    return ConfigurationAssignment.getValueFor(t.getConfigurationAssignments(), ConfigurationAssignment4MessageTriggering.DELAY_TIME_REF, null, cfg);
  }
  
  @Override
  public InheritedValue<Integer> getDBCGenMsgNrOfRepetitionPrim(Configuration cfg)
  {
    MessageTriggering dominant = getDominantTriggeringWithRecursionCheck(cfg);
    MessageTriggering t = dominant != null ? dominant : this;
    return ConfigurationAssignment.getValueFor(t.getConfigurationAssignments(), ConfigurationAssignment4MessageTriggering.NR_REPETITION_REF, null, cfg);
  }
  
  public Boolean isTrigger(Configuration cfg)
  {
    // Unwraps the resolved value; false is the default passed to the lookup.
    return getTriggerPrim(cfg).getValue();
  }
  
  public InheritedValue<Boolean> getTriggerPrim(Configuration cfg)
  {
    // Unlike the timing getters, this reads this triggering's own assignments, not the dominant
    // triggering's.
    return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4EthernetTriggering.TRIGGER_REF, false, cfg);
  }
  
  public void setTriggerPrim(Configuration cfg, InheritableBoolean val)
  {
    ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetTriggering.TRIGGER_REF, val, cfg);
  }
  
  public BigDecimal getTimeout(Configuration cfg)
  {
    // The lookup's default is null, so the unwrapped value can be null when nothing is assigned.
    return getTimeoutPrim(cfg).getValue();
  }
  
  public InheritedValue<BigDecimal> getTimeoutPrim(Configuration cfg)
  {
    return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4EthernetTriggering.TIMEOUT_REF, null, cfg);
  }
  
  public void setTimeoutPrim(Configuration cfg, InheritablePositiveBigDecimal val)
  {
    ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetTriggering.TIMEOUT_REF, val, cfg);
  }
  
  @Override
  protected void presetInheritedTriggeringValues(Configuration cfg)
  { 
    // Superclass presets run first, then cycle time 1 and start delay are set to fresh no-argument
    // inheritable values.
    super.presetInheritedTriggeringValues(cfg);
    setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal());
    setDBCGenMsgStartDelayTimePrim(cfg, new InheritablePositiveInteger());
  }
  
  @Override
  protected void presetRemovedTriggeringValues(Configuration cfg)
  {
    super.presetRemovedTriggeringValues(cfg);
    // Read after the superclass step, the values that getCycleTime1 and getDBCGenMsgStartDelayTime
    // resolve at this moment are wrapped and stored on this triggering.
    setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal(getCycleTime1(cfg)));
    setDBCGenMsgStartDelayTimePrim(cfg, new InheritablePositiveInteger(getDBCGenMsgStartDelayTime(cfg)));
  }
  
  @Override
  public void initDefaultValues(Configuration cfg, DefaultValuesEntry entry)
  {
    // Each entry field is copied only when non-null, and a null field leaves the current value
    // unchanged; each getter is called twice per field.
    if (entry.getSendType(cfg) != null)
    {
      setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(entry.getSendType(cfg)));
    }
    if (entry.getCycleTime1(cfg) != null)
    {
      setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal(entry.getCycleTime1(cfg)));
    }
    if (entry.getCycleTime2(cfg) != null)
    {
      setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal(entry.getCycleTime2(cfg)));
    }
    if (entry.getInhibitTime(cfg) != null)
    {
      // The entry's inhibit time is stored as the message delay time.
      setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal(entry.getInhibitTime(cfg)));
    }
    if (entry.getNrOfRepetition(cfg) != null)
    {
      setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger(entry.getNrOfRepetition(cfg)));
    }
  }
  
  @Override
  public boolean matchesEntry(DefaultValuesEntry entry)
  {
    // The entry name is compiled as a regular expression on every call; a malformed name throws
    // PatternSyntaxException.
    Pattern pattern = Pattern.compile(entry.getName());
    Matcher matcher = pattern.matcher(getMessage().getPduType().toString());
    // lookingAt needs a match only at the start of the text: name "A" matches type text "AB" but
    // not "BA".
    return matcher.lookingAt();
  }
  
  @Override
  public String getValuesElementTable()
  {
    // Fixed section name, the same for every Ethernet triggering.
    return "Ethernet"; //$NON-NLS-1$
  } 
  
}
