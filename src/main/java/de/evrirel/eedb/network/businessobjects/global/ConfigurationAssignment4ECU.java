package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.InheritableLinDiagnosticClass;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Inheritable configuration assignments of {@link ECU}s.
 */
@Entity
@Table(name = "ECU_CA")
@DiscriminatorValue("ECU")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4ECU extends ConfigurationAssignment {

   /**
    * Reference to the active at clamp15 off setting.
    */
   public static final InheritableAttributeRef<Boolean, InheritableBoolean> CLAMP15_REF =
         InheritableAttributeRef.createIAR(ConfigurationAssignment4ECU.class, "activeAtClamp15off",
                                           InheritableBoolean.class);
   
   
   /**
    * Reference to the compute of unspecified time outs.
    */
   public static final InheritableAttributeRef<Boolean, InheritableBoolean> COMPUTE_UNSPECIFIED_REF =
         InheritableAttributeRef
               .createIAR(ConfigurationAssignment4ECU.class, "computeUnspecifiedTimeOuts",
                          InheritableBoolean.class);
   
   
   /**
    * Reference to the inherited {@link FlexRayControllerParameter} properties.
    */
   public static final InheritableAttributeRef<FlexRayControllerParameter, InheritableToOneRelation<FlexRayControllerParameter>> LOKFRPARAMETER_REF =
         InheritableAttributeRef.createIAR( ConfigurationAssignment4ECU.class, "lokFRParameter", InheritableToOneRelation.class);
   
   /**
    * Reference to the inherited LIN WUS text.
    */
   public static final InheritableAttributeRef<String, InheritableString> WUS_TEXT_REF =
         InheritableAttributeRef.createIAR( ConfigurationAssignment4ECU.class, "linWUSText", InheritableString.class);
   
   
   
   /**
    * Refers to the "linWUSFlag" field, exchanged as an InheritableBoolean.
    */
   public static final InheritableAttributeRef<Boolean, InheritableBoolean> WUS_REF =
         InheritableAttributeRef.createIAR( ConfigurationAssignment4ECU.class, "linWUSFlag", InheritableBoolean.class);
   
   

   /**
    * Refers to the "linDiagnosticClass" field, exchanged as an InheritableLinDiagnosticClass.
    */
   public static final InheritableAttributeRef<InheritableLinDiagnosticClass.LinDiagnosticClass, InheritableLinDiagnosticClass> DIAGNOSTIC_CLASS_REF =
         InheritableAttributeRef.createIAR( ConfigurationAssignment4ECU.class, "linDiagnosticClass", InheritableLinDiagnosticClass.class);
   
   
   /**
    * Reference to the DoIP address.
    */
   public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> DOIP_ADDRESS_REF =
         InheritableAttributeRef.createIAR(ConfigurationAssignment4ECU.class, "doIpAddress",
                                           InheritablePositiveInteger.class);

    /**
    * Whether this ECU is active at clamp15 off or not. 
    */
   @Embedded
   @AttributeOverride(name = "val",
      column = @Column(name = "ACTIVE15OFF"))
   private InheritableBoolean activeAtClamp15off = new InheritableBoolean();
   
   /**
    * Whether LIN WUS is used or not. 
    */
   @Embedded
   @AttributeOverride(name = "val",
      column = @Column(name = "LIN_WUS_FLAG"))
   private InheritableBoolean linWUSFlag = new InheritableBoolean();
   
   
   /**
    * LIN diagnostic class of this ECU. 
    */
   @Embedded
   @AttributeOverride(name = "val",
      column = @Column(name = "LIN_DIAGNOSTIC_CLASS"))
   private InheritableLinDiagnosticClass linDiagnosticClass =
      new InheritableLinDiagnosticClass();
   

   /**
    * The text for the Wake Up Signal of this ECU. 
    */
   @Embedded
   @AttributeOverrides({
      // Unlike the other embedded values, the WUS text maps its inherit flag to its own column,
      // LIN_WUS_TEXT_INHERIT.
      @AttributeOverride(name = "val",column = @Column(name = "LIN_WUS_TEXT")),
      @AttributeOverride(name = "inherit", column = @Column(name = "LIN_WUS_TEXT_INHERIT"))
   })
   private InheritableString linWUSText =
      new InheritableString();

   
   /**
    * Whether the time outs of unspecified messages should be computed.
    */
   @Embedded
   @AttributeOverride(name = "val",
      column = @Column(name = "COMP_UNSPEC_TIMEOUT"))
   private InheritableBoolean computeUnspecifiedTimeOuts = new InheritableBoolean();

   /**
    * The DoIP address of the Diagnostic target for this ECU.
    */
   @Embedded
   @AttributeOverride(name = "val",
      column = @Column(name = "DO_IP_ADDRESS"))
   private InheritablePositiveInteger doIpAddress = new InheritablePositiveInteger();
   

   /**
    * Whether the {@link FlexRayControllerParameter} is inherited.
    */
   @Column(name = "INHERIT_F_CTRL_PARAM")
   @Convert("BooleanConverter")
   private boolean inheritLokFRParameter = true;
   

   /**
    * The {@link FlexRayControllerParameter} of this {@link ECU}.
    */
   @ManyToOne(targetEntity = FlexRayControllerParameter.class)
   @JoinColumn(name = "F_CTRL_PARAM_ID")
   private ValueHolderInterface lokFRParameter;
   
   /**
    * Bidirectional mapping to {@link ECU}.
    * Many-or one mapping.
    */
   @ManyToOne(targetEntity = ECU.class)
   @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
   private ECU owner = null;

   /**
    * The embedded values are copied so that the copy and the source never share mutable instances.
    * inheritLokFRParameter is not copied here. The FlexRay parameter is
    * shared and is registered with the copy through the prim setter.
    */
   @Override
   public ConfigurationAssignment4ECU copy(final ObjectRegistry reg,
                                           final Map<VersionPart, VersionPart> copyMap) {
      final ConfigurationAssignment4ECU res =
            (ConfigurationAssignment4ECU) super.copy(reg, copyMap);
      res.activeAtClamp15off = this.activeAtClamp15off.copy();
      res.linWUSFlag = this.linWUSFlag.copy();
      res.linWUSText = this.linWUSText.copy();
      res.linDiagnosticClass = this.linDiagnosticClass.copy();
      res.computeUnspecifiedTimeOuts = this.computeUnspecifiedTimeOuts.copy();
      res.doIpAddress = this.doIpAddress.copy();
      if (this.primGetLokFRParameter() != null) {
         res.primSetLokFRParameter(this.primGetLokFRParameter());
      }
      return res;
   }

   /**
    * lokFRParameter must be initialized before any prim accessor is used.
    */
   @Override
   public void initializeAssociations() {
      super.initializeAssociations();
      this.lokFRParameter = new ValueHolder();
   }

   /**
    * Unlinking the FlexRay parameter removes this ECU assignment from its back references.
    */
   @Override
   public void release() {
      super.release();
      this.primSetLokFRParameter(null);
   }
   
   @Override
   public ECU getOwner() {
      return this.owner;
   }

   /**
    * For framework use only.
    * @param owner The {@link ECU} to set.
    */
   public void primSetOwner(final ECU owner) {
      this.owner = owner;
   }
   
   /**
    * Redundant only if the base state is redundant and every inheritable setting, including the
    * FlexRay parameter, is inherited.
    */
   @Override
   public boolean isRedundant() {
      return super.isRedundant() && this.activeAtClamp15off.getInherit()
            && this.computeUnspecifiedTimeOuts.getInherit() && this.linWUSFlag.getInherit()
            && this.linWUSText.getInherit() && this.linDiagnosticClass.getInherit()
            && this.inheritLokFRParameter && this.doIpAddress.getInherit();
   }
   
   /**
    * Get the active at clamp15 off setting.
    * @return Is the {@link ECU} is active at clamp15 off or not.
    */
   public InheritableBoolean getActiveAtClamp15off() {
      return this.activeAtClamp15off;
   }

   /**
    * Set the active at clamp15 off setting.
    * @param activeAtClamp15off The new value to set for {@link ECU} is active
    *           at clamp15 off or not.
    */
   public void setActiveAtClamp15off(final InheritableBoolean activeAtClamp15off) {
      // The instance itself is stored, not a copy, so later changes to the argument show up here.
      // The same applies to the other setters in this class.
      this.activeAtClamp15off = activeAtClamp15off;
   }
   


   /**
    * Get the compute of unspecified time outs setting.
    * @return Whether the time outs of unspecified messages
    * should be computed or not.
    */
   public InheritableBoolean getComputeUnspecifiedTimeOuts() {
      return this.computeUnspecifiedTimeOuts;
   }

   /**
    * Set the compute of unspecified time outs setting.
    * @param computeUnspecifiedTimeOuts The new value to set to compute of unspecified
    *           time outs.
    */
   public void setComputeUnspecifiedTimeOuts(final InheritableBoolean computeUnspecifiedTimeOuts) {
      this.computeUnspecifiedTimeOuts = computeUnspecifiedTimeOuts;
   }

   /**
    * For framework use only.
    * @return The {@link FlexRayControllerParameter}.
    */
   FlexRayControllerParameter primGetLokFRParameter() {
      return (FlexRayControllerParameter) this.lokFRParameter.getValue();
   }

   /**
    * Directly set a new FlexRay controller parameter.
    * @param lokFRParameter Reference to the {@link FlexRayControllerParameter} to set.
    */
   private void primSetLokFRParameter(final FlexRayControllerParameter lokFRParameter) {
      // The old parameter is unlinked before the new one is linked, so the back references stay
      // consistent. Passing null only unlinks.
      if (this.primGetLokFRParameter() != null) {
         this.primGetLokFRParameter().primRemoveECU(this);
      }
      this.lokFRParameter.setValue(lokFRParameter);
      if (this.primGetLokFRParameter() != null) {
         this.primGetLokFRParameter().primAddECU(this);
      }
   }

   /**
    * Get the {@link FlexRayControllerParameter}.
    * @return The {@link FlexRayControllerParameter}.
    */
   public InheritableToOneRelation<FlexRayControllerParameter> getLokFRParameter() {
      // While inherited, the result is an empty relation whatever value is held locally.
      return this.inheritLokFRParameter
            ? new InheritableToOneRelation<FlexRayControllerParameter>()
            : new InheritableToOneRelation<FlexRayControllerParameter>(this.primGetLokFRParameter());
   }

   /**
    * Set the {@link FlexRayControllerParameter}.
    * @param value The {@link FlexRayControllerParameter} to set.
    */
   public void setLokFRParameter(final InheritableToOneRelation<FlexRayControllerParameter> value) {
      // Inherit clears the local parameter; otherwise the given value, possibly null, is linked.
      if (value.getInherit()) {
         this.inheritLokFRParameter = true;
         this.primSetLokFRParameter(null);
      } else {
         this.inheritLokFRParameter = false;
         this.primSetLokFRParameter(value.getValue());
      }
   }
   
   /**
    * Get the LIN WUS flag.
    * @return The LIN WUS flag.
    */
   public final InheritableBoolean getLinWUSFlag() {
      return this.linWUSFlag;
   }

   /**
    * Set the LIN WUS flag.
    * @param linWUSFlag The LIN WUS flag to set.
    */
   public final void setLinWUSFlag(final InheritableBoolean linWUSFlag) {
      this.linWUSFlag = linWUSFlag;
   }

   /**
    * Get the {@link InheritablePositiveInteger}.
    * @return The {@link InheritablePositiveInteger}.
    */
   public final InheritablePositiveInteger getDoIpAddress() {
      return this.doIpAddress;
   }

   
   /**
    * Set {@link InheritablePositiveInteger}.
    * @param doIpAddress The {@link InheritablePositiveInteger} to set.
    */
   public final void setDoIpAddress(final InheritablePositiveInteger doIpAddress) {
      this.doIpAddress = doIpAddress;
   }

   /**
    * @return the linWUSText
    */
   public final InheritableString getLinWUSText() {
      return this.linWUSText;
   }

   /**
    * @param linWUSText the linWUSText to set
    */
   public final void setLinWUSText(final InheritableString linWUSText) {
      this.linWUSText = linWUSText;
   }

   /**
    * @return the linDiagnosticClass
    */
   public final InheritableLinDiagnosticClass getLinDiagnosticClass() {
      return this.linDiagnosticClass;
   }

   /**
    * @param linDiagnosticClass the linDiagnosticClass to set
    */
   public final void setLinDiagnosticClass(final InheritableLinDiagnosticClass linDiagnosticClass) {
      this.linDiagnosticClass = linDiagnosticClass;
   }
   

}
