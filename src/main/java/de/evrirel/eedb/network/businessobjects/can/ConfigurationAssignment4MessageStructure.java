/*
 * Stores the settings that a message structure assignment keeps for itself: a PDU constants type,
 * a SOK message type and a SOK signal, each of which can be inherited instead of set. The two enum
 * settings are embedded value objects that carry their own inherit flag. The signal is a lazy
 * many-to-one link held in a value holder, with a separate inheritSOKSignal flag. Changing the
 * signal goes through primSetSOKSignal, which keeps the Signal's back-references in step.
 * initializeAssociations must run before any signal access, because it creates the value holder,
 * and release detaches the signal.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.util.Map;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.AttributeOverride;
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

@Access(AccessType.FIELD)
@Entity
@Table(name = "C_MSG_STRUCT_CA")
@DiscriminatorValue("MessageStructure")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4MessageStructure extends ConfigurationAssignment {
   /**
    * Each attribute reference ties an inheritable setting to this class by a field name string;
    * the strings match the field names declared below.
    */
   public static final InheritableAttributeRef<PDUConstantType, InheritablePDUConstantType> MSG_PDU_CONSTANTS_TYPE_REF =
      InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageStructure.class, "dbcGenMsgPDUConstantsType", InheritablePDUConstantType.class);
   
   public static final InheritableAttributeRef<Signal, InheritableToOneRelation<Signal>> SOK_SIGNAL_REF =
      InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageStructure.class, "sokSignal", InheritableToOneRelation.class);
   
   public static final InheritableAttributeRef<MessageStructure.SOKMessageType, InheritableSOKMessageType> SOK_TYPE_REF =
      InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageStructure.class, "sokType", InheritableSOKMessageType.class);
   
   /**
    * Inherit flag for the SOK signal, kept apart from the link because the link column stores only
    * the signal; while true, setSOKSignal leaves the link empty.
    */
   @Column(name = "INHERIT_C_SIGNAL")
   @Convert("BooleanConverter")
   private boolean inheritSOKSignal = true;
   /**
    * Untyped holder for the lazily loaded signal; it stays null until initializeAssociations
    * assigns a fresh ValueHolder.
    */
   @ManyToOne(targetEntity = Signal.class)
   @JoinColumn(name = "C_SIGNAL_ID")
   private ValueHolderInterface sokSignal;
   
   @Embedded
   @AttributeOverride(name = "val", column = @Column(name = "SOK_TYPE"))
   private InheritableSOKMessageType sokType = new InheritableSOKMessageType();
   @Embedded
   @AttributeOverride(name = "val", column = @Column(name = "PDUCONS_TYPE"))
   private InheritablePDUConstantType dbcGenMsgPDUConstantsType = new InheritablePDUConstantType();
   /**
    * The owner's join column lives in the CONFIGASS table, not in C_MSG_STRUCT_CA.
    */
   @ManyToOne(targetEntity = MessageStructure.class)
   @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
   private MessageStructure owner = null;
   
   public ConfigurationAssignment4MessageStructure() {
      super();
   }
   
   @Override
   public ConfigurationAssignment4MessageStructure copy(ObjectRegistry reg,
                                                        Map<VersionPart, VersionPart> copyMap) {
      // The PDU constants type and the SOK type get their own copies here, so later edits to the
      // copy's values do not change this assignment.
      ConfigurationAssignment4MessageStructure copy =
         (ConfigurationAssignment4MessageStructure) super.copy(reg, copyMap);
      copy.dbcGenMsgPDUConstantsType = dbcGenMsgPDUConstantsType.copy();
      copy.sokType = sokType.copy();
      return copy;
   }
   
   @Override
   public boolean isRedundant() {
      // Redundant only if the base assignment is redundant and the PDU constants type, the SOK type
      // and the SOK signal all inherit.
      return super.isRedundant() && dbcGenMsgPDUConstantsType.getInherit() && sokType.getInherit()
         && inheritSOKSignal;
   }
   
   @Override
   public MessageStructure getOwner() {
      return owner;
   }
   
   /**
    * Sets only this side of the owner link; nothing here updates the MessageStructure.
    */
   @SuppressWarnings("unused")
   public void primSetOwner(MessageStructure owner) {
      this.owner = owner;
   }
   
   public InheritablePDUConstantType getDbcGenMsgPDUConstantsType() {
      return this.dbcGenMsgPDUConstantsType;
   }
   
   public void setDbcGenMsgPDUConstantsType(InheritablePDUConstantType dbcGenMsgPDUConstantsType) {
      this.dbcGenMsgPDUConstantsType = dbcGenMsgPDUConstantsType;
   }
   
   public InheritableSOKMessageType getSOKType() {
      return sokType;
   }
   
   public final void setSOKType(InheritableSOKMessageType sokMessageType) {
      this.sokType = sokMessageType;
   }
   
   /**
    * Reads straight from the holder and ignores the inherit flag, so it returns the stored signal,
    * or null when none is stored.
    */
   public Signal primGetSOKSignal() {
      return (Signal) sokSignal.getValue();
   }
   
   /**
    * Moves the back-reference along with the link, for example when going from signal A to signal
    * B: A.primRemoveBackSOKStructure(this), then the holder is set to B, then
    * B.primAddBackSOKStructure(this). Passing null only detaches the old signal.
    */
   private void primSetSOKSignal(Signal signal) {
      if (primGetSOKSignal() != null)
         primGetSOKSignal().primRemoveBackSOKStructure(this);
      sokSignal.setValue(signal);
      if (primGetSOKSignal() != null)
         primGetSOKSignal().primAddBackSOKStructure(this);
   }
   
   @Override
   public void initializeAssociations() {
      super.initializeAssociations();
      // Starts with an empty holder, so primGetSOKSignal returns null until a signal is set.
      sokSignal = new ValueHolder();
   }
   
   @Override
   public void release() {
      super.release();
      // Routing through primSetSOKSignal also removes this assignment from the signal's
      // back-references.
      primSetSOKSignal(null);
   }
   
   /**
    * While inheriting, returns an empty relation instead of the stored signal; otherwise wraps
    * whatever is stored, which may be null.
    */
   public InheritableToOneRelation<Signal> getSOKSignal() {
      return inheritSOKSignal ? new InheritableToOneRelation<Signal>() : new InheritableToOneRelation<Signal>(primGetSOKSignal());
   }
   
   public void setSOKSignal(InheritableToOneRelation<Signal> value) {
      // Choosing inherit also clears the stored signal, so an inheriting assignment never keeps a
      // link or a back-reference.
      if (value.getInherit()) {
         inheritSOKSignal = true;
         primSetSOKSignal(null);
      }
      else {
         inheritSOKSignal = false;
         primSetSOKSignal(value.getValue());
      }
   }
}
