/*
 * Holds, for one CAN bus configuration assignment, two optional to-one links, a CANBusParameter
 * and a CANNMParameter, each paired with a flag saying whether the value is inherited instead of
 * set locally. The public getters and setters exchange InheritableToOneRelation wrappers: inherit
 * means the flag is true and the link is cleared, otherwise the flag is false and the link holds
 * the given value. Every link change goes through the private prim setters, which keep the
 * parameters' back-references to this assignment in step. initializeAssociations must run before
 * any prim getter or setter, because the value holders are created there.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Inheritable configuration assignments of CANBus, CANBusParameter and CANNMParameter.
 */
@Entity
@Table(name = "CANBUS_CA")
@DiscriminatorValue("CANBus")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4CANBus extends ConfigurationAssignment {

   /**
    * Attribute reference to the canBusParameter field, declared with InheritableToOneRelation as
    * its wrapper type.
    */
   public static final InheritableAttributeRef<CANBusParameter, InheritableToOneRelation<CANBusParameter>> CAN_BUS_PARAMETER_REF =
         InheritableAttributeRef.createIAR( ConfigurationAssignment4CANBus.class, "canBusParameter", InheritableToOneRelation.class);
   
   
   /**
    * Attribute reference to the nmParameter field, paired with inheritNmParameter.
    */
   public static final InheritableAttributeRef<CANNMParameter, InheritableToOneRelation<CANNMParameter>> NM_BUS_PARAMETER_REF =
         InheritableAttributeRef.createIAR( ConfigurationAssignment4CANBus.class, "nmParameter", InheritableToOneRelation.class);

   /**
    * Whether the CAN bus parameter is inherited.
    */
   @Column(name = "INHERIT_CANBUS_PARAM")
   @Convert("BooleanConverter")
   private boolean inheritCanParameter = true;
   
   /**
    * The {@link CANBusParameter}
    */
   @ManyToOne(targetEntity = CANBusParameter.class)
   @JoinColumn(name = "CANBUS_PARAM_ID")
   private ValueHolderInterface canBusParameter;

      
   /**
    * Whether the NM parameter is inherited.
    */
   @Column(name = "INHERIT_CANNM_PARAM")
   @Convert("BooleanConverter")
   private boolean inheritNmParameter = true;
   
   /**
    * The {@link CANNMParameter}
    */
   @ManyToOne(targetEntity = CANNMParameter.class)
   @JoinColumn(name = "CANNM_PARAM_ID")
   private ValueHolderInterface nmParameter;
   
   /**
    * Bidirectional mapping to {@link CANBus}.
    * Zero-or one mapping.
    */
   @ManyToOne
   @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
   private CANBus owner = null;


   @Override
   public void initializeAssociations() {
      super.initializeAssociations();
      // Fresh empty holders are needed because the prim getters call getValue on them and would
      // throw NullPointerException on a null holder.
      this.canBusParameter = new ValueHolder();
      this.nmParameter = new ValueHolder();
   }
   
   
   @Override
   public ConfigurationAssignment4CANBus copy(final ObjectRegistry reg,
         final Map<VersionPart, VersionPart> copyMap) {
      // The cast relies on super.copy returning an instance of this runtime class.
      final ConfigurationAssignment4CANBus copy =
            (ConfigurationAssignment4CANBus) super.copy(reg, copyMap);
      // Parameters are shared with the copy, not duplicated; the prim setter also registers the
      // copy with the parameter. When the link is null the call is skipped.
      if (this.primGetCANBusParameter() != null) {
         copy.primSetCANBusParameter(this.primGetCANBusParameter());
      }
      if (this.primGetNMParameter() != null) {
         copy.primSetNMParameter(this.primGetNMParameter());
      }
      
      return copy;
   }

   @Override
   public void release() {
      super.release();
      // Clearing through the prim setters removes this assignment from both parameters'
      // back-references before it is dropped.
      this.primSetCANBusParameter(null);
      this.primSetNMParameter(null);
   }
   
   @Override
   public boolean isRedundant() {
      // Redundant only if the superclass part is redundant and both parameters are inherited; for
      // example, a locally set NM parameter makes inheritNmParameter false and the result false.
      return super.isRedundant() && this.inheritCanParameter && this.inheritNmParameter;
   }
         
   @Override
   public CANBus getOwner() {
      return this.owner;
   }

   /**
    * For framework use only.
    * @param owner The {@link CANBus} to set.
    */
   public void primSetOwner(final CANBus owner) {
      this.owner = owner;
   }
   
   /**
    * For framework use only.
    * @return The {@link CANBusParameter}
    */
   CANBusParameter primGetCANBusParameter() {
      // Yields null when no parameter is set, which is always the case while the parameter is
      // inherited.
      return (CANBusParameter) this.canBusParameter.getValue();
   }
   
   
   /**
    * For framework use only.
    * @return The {@link CANNMParameter}
    */
   CANNMParameter primGetNMParameter() {
      return (CANNMParameter) this.nmParameter.getValue();
   }
   
   
   /**
    * Directly set a new CAN parameter.
    * @param param Reference to the {@link CANBusParameter} to set.
    */
   private void primSetCANBusParameter(final CANBusParameter param) {
      // Order matters: deregister from the old parameter before the holder is overwritten, then
      // register with the new one. Passing null only deregisters; passing the current parameter
      // removes and re-adds it.
      if (this.primGetCANBusParameter() != null) {
         this.primGetCANBusParameter().primRemoveCANBus(this);
      }
      this.canBusParameter.setValue(param);
      if (this.primGetCANBusParameter() != null) {
         this.primGetCANBusParameter().primAddCANBus(this);
      }
   }
   
   
   /**
    * Same protocol as primSetCANBusParameter, using the add and remove methods on CANNMParameter.
    */
   private void primSetNMParameter(final CANNMParameter param) {
      if (this.primGetNMParameter() != null) {
         this.primGetNMParameter().primRemoveCANBus(this);
      }
      this.nmParameter.setValue(param);
      if (this.primGetNMParameter() != null) {
         this.primGetNMParameter().primAddCANBus(this);
      }
   }
   

   /**
    * Get the {@link CANBusParameter}.
    * @return The {@link CANBusParameter}.
    */
   public InheritableToOneRelation<CANBusParameter> getCANBusParameter() {
      // While inherited, an empty relation is returned whatever the holder contains; otherwise the
      // local value is wrapped, and it may be null for an explicitly empty setting.
      return this.inheritCanParameter
            ? new InheritableToOneRelation<CANBusParameter>()
            : new InheritableToOneRelation<CANBusParameter>(this.primGetCANBusParameter());
   }

   /**
    * Set the {@link CANBusParameter}.
    * @param value The {@link CANBusParameter} to set.
    */
   public void setCANBusParameter(final InheritableToOneRelation<CANBusParameter> value) {
      // The value must not be null. Choosing inherit drops any local parameter; otherwise
      // value.getValue(), possibly null, becomes the local parameter.
      if (value.getInherit()) {
         this.inheritCanParameter = true;
         this.primSetCANBusParameter(null);
      } else {
         this.inheritCanParameter = false;
         this.primSetCANBusParameter(value.getValue());
      }
   }
   
   
   /**
    * Get the {@link CANNMParameter}.
    * @return The {@link CANNMParameter}.
    */
   public InheritableToOneRelation<CANNMParameter> getNMParameter() {
      // Same rule as getCANBusParameter, driven by inheritNmParameter.
      return this.inheritNmParameter
            ? new InheritableToOneRelation<CANNMParameter>()
            : new InheritableToOneRelation<CANNMParameter>(this.primGetNMParameter());
   }

   /**
    * Set the {@link CANNMParameter}.
    * @param value The {@link CANNMParameter} to set.
    */
   public void setNMParameter(final InheritableToOneRelation<CANNMParameter> value) {
      // Mirrors setCANBusParameter: the flag is set first, then the link is changed through
      // primSetNMParameter.
      if (value.getInherit()) {
         this.inheritNmParameter = true;
         this.primSetNMParameter(null);
      } else {
         this.inheritNmParameter = false;
         this.primSetNMParameter(value.getValue());
      }
   }
   

}
