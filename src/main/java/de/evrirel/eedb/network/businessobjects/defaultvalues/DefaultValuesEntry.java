/*
 * Models one named default-value entry that belongs to a DefaultValuesElement and keeps its
 * settings per Configuration: bus attribute for CAN, FlexRay or Ethernet, two cycle times, inhibit
 * time, repetitions, send type, start offset and IL support. Each setting has a Prim getter, a
 * plain getter and a Prim setter. The Prim getter asks ConfigurationAssignment.getValueFor for the
 * InheritedValue across all of this entry's assignments. The plain getter unwraps that value, and
 * the Prim setter hands the value to ConfigurationAssignment.setValueFor. initializeAssociations
 * must run first, because it creates the value holder for the parent link and the assignment set.
 */
package de.evrirel.eedb.network.businessobjects.defaultvalues;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "DEF_VALUES_ENTRY")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class DefaultValuesEntry extends ConfigurableVersionPart {

   /**
    * Each reference pairs an attribute name with its plain value type and the embeddable
    * inheritable type that wraps it.
    */
   public static final ConfigurableAttributeRef<CANMsgType, InheritableCANMsgType> ATTRIBUTE_CAN_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "attributeCANPrim", CANMsgType.class,
         InheritableCANMsgType.class);
   public static final ConfigurableAttributeRef<PDU.FrameType, InheritableFrameType> ATTRIBUTE_FR_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "attributeFRPrim", PDU.FrameType.class,
         InheritableFrameType.class);
   public static final ConfigurableAttributeRef<EthernetPDU.PDUType, InheritablePDUType> ATTRIBUTE_ETH_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "attributeETHPrim", EthernetPDU.PDUType.class,
         InheritablePDUType.class);
   public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> CYCLE_TIME_1_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "cycleTime1Prim", BigDecimal.class,
         InheritablePositiveBigDecimal.class);
   public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> CYCLE_TIME_2_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "cycleTime2Prim", BigDecimal.class,
         InheritablePositiveBigDecimal.class);
   public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> INHIBIT_TIME_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "inhibitTimePrim", BigDecimal.class,
         InheritablePositiveBigDecimal.class);
   public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> NR_OF_REPETITION_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "nrOfRepetitionPrim", Integer.class,
         InheritablePositiveInteger.class);
   public static final ConfigurableAttributeRef<CANMsgDbcSendType, InheritableCANMessageSendType> SEND_TYPE_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "sendTypePrim",
         CANMsgDbcSendType.class, InheritableCANMessageSendType.class);
   public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> START_OFFSET_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "startOffsetPrim", Integer.class,
         InheritablePositiveInteger.class);
   public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> IL_SUPPORT_REF = ConfigurableAttributeRef.create(DefaultValuesEntry.class, "iLSupportPrim", Boolean.class, InheritableBoolean.class);
   /**
    * The parent link lives in an EclipseLink value holder that is created only in
    * initializeAssociations. After that it is read and written through getValue and setValue,
    * never reassigned.
    */
   @ManyToOne(targetEntity=DefaultValuesElement.class)
   @JoinColumn(name = "DEF_VALUES_ELEM_ID")
   private ValueHolderInterface valElement;

   // read-only mirror of the join column
   @Column(name = "DEF_VALUES_ELEM_ID", insertable=false, updatable=false)
   private BigInteger valElementId = null;

   @Column(name = "NAME")
   private String name;
   
   /**
    * Assignments carry the per-configuration values. Cascading all operations with orphan removal
    * means an assignment dropped from this set is deleted as well.
    */
   @OneToMany(mappedBy = "owner",cascade = CascadeType.ALL, orphanRemoval = true)
   private Set<ConfigurationAssignment4DefaultValuesEntry> configAssignments;
   
   /**
    * Lets the superclass build the copy, then attaches the copy to the same parent element as this
    * entry, not to a copy of that element. The copy therefore lands in the element's set next to
    * the original. An entry without a parent yields a copy with no parent.
    */
   @Override
   public DefaultValuesEntry copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
      DefaultValuesEntry copy = (DefaultValuesEntry) super.copy(reg, copyMap);
      if (getValElement()!= null) {
         copy.primSetValElement(getValElement());
         getValElement().addDefaultValuesEntry(copy);
      }
      return copy;
   }
   /**
    * Writes the parent into the value holder and mirrors its id into valElementId. For null the
    * holder is cleared, but valElementId keeps the previous id. The holder must already exist, so
    * initializeAssociations has to run first.
    */
   protected void primSetValElement(DefaultValuesElement valElement) {
      this.valElement.setValue(valElement);
      if (valElement!= null)
      valElementId = valElement.getId();
   }
   
   /**
    * Calls the superclass first, then creates an empty value holder and an empty assignment set.
    * Both must exist before any getter, setter, copy or release touches them.
    */
   @Override
   public void initializeAssociations() {
      super.initializeAssociations();
      valElement = new ValueHolder();
      this.configAssignments = new HashSet<ConfigurationAssignment4DefaultValuesEntry>();
   }
   
   /**
    * Clears the parent link after the superclass release. The element's own entry set is not
    * changed here.
    */
   @Override
   public void release() {
      super.release();
      primSetValElement(null);
   }


   /**
    * Accepts only ConfigurationAssignment4DefaultValuesEntry; any other subtype fails the cast
    * with a ClassCastException before the set changes. Adds the assignment first, then points its
    * owner at this entry.
    */
   @Override
   protected void addConfigurationAssignment(ConfigurationAssignment ca) {
      ConfigurationAssignment4DefaultValuesEntry tca = (ConfigurationAssignment4DefaultValuesEntry)ca;
      configAssignments.add(tca);
      tca.primSetOwner(this);
   }

   /**
    * Read-only view over the live set. Later additions show up in it, but callers cannot change
    * the set through the view.
    */
   @Override
   public Collection<? extends ConfigurationAssignment> getConfigurationAssignments() {
      return Collections.unmodifiableCollection(configAssignments);
   }
   
   /**
    * Builds a new list of the assignments whose configuration equals cfg, in set iteration order.
    * The list is empty when none match.
    */
   public Collection<ConfigurationAssignment4DefaultValuesEntry> getConfigurationAssignments(Configuration cfg) {
      Collection<ConfigurationAssignment4DefaultValuesEntry> result = new ArrayList<ConfigurationAssignment4DefaultValuesEntry>();
      for(ConfigurationAssignment cfgAss : getConfigurationAssignments()) {
         if (cfgAss.getConfiguration().equals(cfg)) result.add((ConfigurationAssignment4DefaultValuesEntry)cfgAss);
      }
      return result;
   }
   
   /**
    * Releases the assignment before dropping it from the set. With orphan removal, the drop also
    * deletes it once changes are persisted.
    */
   @Override
   public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
      cfgAss.release();
      configAssignments.remove(cfgAss);
   }

   @Override
   public String getName() {
      return this.name;
   }
   
   public DefaultValuesElement getValElement() {
      return (DefaultValuesElement)valElement.getValue();
   }
   
   /**
    * Returns the same object as getValElement, and is null while no parent is set.
    */
   @Override
   public DefaultValuesElement getOwner() {
      return (DefaultValuesElement)valElement.getValue();
   }
   
   @Override
   protected ConfigurationAssignment createNewConfigurationAssignment() {
      return new ConfigurationAssignment4DefaultValuesEntry();
   }
   
   /**
    * Passes null as the third argument of getValueFor, as every Prim getter here does except
    * getILSupportPrim.
    */
   public InheritedValue<CANMsgType> getAttributeCANPrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.ATTRIBUTE_CAN_REF, null, cfg);
   }
   
   /**
    * Relies on getAttributeCANPrim returning an InheritedValue object and unwraps it; the other
    * plain getters follow the same pattern.
    */
   public CANMsgType getAttributeCAN(Configuration cfg) {
      return getAttributeCANPrim(cfg).getValue();
   }
   
   /**
    * Hands the wrapper, including one set to inherit, to setValueFor for this configuration; the
    * other Prim setters work the same way.
    */
   public void setAttributeCANPrim(Configuration cfg, InheritableCANMsgType value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.ATTRIBUTE_CAN_REF, value, cfg);
   }
   
   public InheritedValue<PDU.FrameType> getAttributeFRPrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.ATTRIBUTE_FR_REF, null, cfg);
   }
   
   public PDU.FrameType getAttributeFR(Configuration cfg) {
      return getAttributeFRPrim(cfg).getValue();
   }
   
   public void setAttributeFRPrim(Configuration cfg, InheritableFrameType value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.ATTRIBUTE_FR_REF, value, cfg);
   }
   public InheritedValue<EthernetPDU.PDUType> getAttributeETHPrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.ATTRIBUTE_ETH_REF, null, cfg);
   }
   
   public EthernetPDU.PDUType getAttributeETH(Configuration cfg) {
      return getAttributeETHPrim(cfg).getValue();
   }
   
   public void setAttributeETHPrim(Configuration cfg, InheritablePDUType value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.ATTRIBUTE_ETH_REF, value, cfg);
   }

   public InheritedValue<BigDecimal> getCycleTime1Prim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.CYCLE_TIME1_REF, null, cfg);
   }
   
   public BigDecimal getCycleTime1(Configuration cfg) {
      return getCycleTime1Prim(cfg).getValue();
   }
   
   public void setCycleTime1Prim(Configuration cfg, InheritablePositiveBigDecimal ipbd) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.CYCLE_TIME1_REF, ipbd, cfg);
   }
   
   public InheritedValue<BigDecimal> getCycleTime2Prim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.CYCLE_TIME2_REF, null, cfg);
   }
   
   public BigDecimal getCycleTime2(Configuration cfg) {
      return getCycleTime2Prim(cfg).getValue();
   }
   
   public void setCycleTime2Prim(Configuration cfg, InheritablePositiveBigDecimal ipbd) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.CYCLE_TIME2_REF, ipbd, cfg);
   }
   
   /**
    * Resolves the same value as getCycleTime2 for the given configuration, through
    * getCycleTime2Prim.
    */
   public BigDecimal getDBCGenMsgCycleTimeFast(Configuration cfg) {
      return getCycleTime2Prim(cfg).getValue();
   }
   
   public InheritedValue<BigDecimal> getInhibitTimePrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.INHIBIT_TIME_REF, null, cfg);
   }
   
   public BigDecimal getInhibitTime(Configuration cfg) {
      return getInhibitTimePrim(cfg).getValue();
   }
   
   public void setInhibitTimePrim(Configuration cfg, InheritablePositiveBigDecimal value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.INHIBIT_TIME_REF, value, cfg);
   }

   public InheritedValue<Integer> getNrOfRepetitionPrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.NR_REPETITION_REF, null, cfg);
   }
   
   public Integer getNrOfRepetition(Configuration cfg) {
      return getNrOfRepetitionPrim(cfg).getValue();
   }
   
   public void setNrOfRepetitionPrim(Configuration cfg, InheritablePositiveInteger value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.NR_REPETITION_REF, value, cfg);
   }

   public InheritedValue<CANMsgDbcSendType> getSendTypePrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.SEND_TYPE_REF, null, cfg);
   }
   
   public CANMsgDbcSendType getSendType(Configuration cfg) {
      return getSendTypePrim(cfg).getValue();
   }
   
   public void setSendTypePrim(Configuration cfg, InheritableCANMessageSendType value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.SEND_TYPE_REF, value, cfg);
   }

   public InheritedValue<Integer> getStartOffsetPrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.START_OFFSET_REF, null, cfg);
   }
   
   public Integer getStartOffset(Configuration cfg) {
      return getStartOffsetPrim(cfg).getValue();
   }
   
   public void setStartOffsetPrim(Configuration cfg, InheritablePositiveInteger value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.START_OFFSET_REF, value, cfg);
   }
   
   /**
    * The only getter that passes false instead of null as the third argument of getValueFor.
    */
   public InheritedValue<Boolean> getILSupportPrim(Configuration cfg) {
      return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4DefaultValuesEntry.IL_SUPPORT_REF, false, cfg);
   }
   
   public Boolean getILSupport(Configuration cfg) {
      return getILSupportPrim(cfg).getValue();
   }
   
   public void setILSupportPrim(Configuration cfg, InheritableBoolean value) {
      ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4DefaultValuesEntry.IL_SUPPORT_REF, value, cfg);
   }
   
   public void setName(String name) {
      this.name = name;
   }
   
   /**
    * Joins the owner name, a dot and the entry name; an element "Default" with entry "X" gives
    * "Default.X". Requires a parent, since getOwner returns null without one.
    */
   @Override
   public String toString(){
      return getOwner().getName() + "." + getName();
   }

}
