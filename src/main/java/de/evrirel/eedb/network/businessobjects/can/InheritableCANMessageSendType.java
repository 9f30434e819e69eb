/*
 * Embeddable inheritable holder for a CAN message send type, persisted under the enum constant's
 * name. The base class provides inherit state through getInherit and setInherit, and reaches the
 * field only through getValue and primSetValue. The string form maps inherit to null and a set
 * value to its constant name.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableCANMessageSendType extends InheritableNonNullValue<CANMsgDbcSendType> {
   @Enumerated(EnumType.STRING)
   private CANMsgDbcSendType val;
   
   public InheritableCANMessageSendType() {
      val = null;
   }
   
   public InheritableCANMessageSendType(CANMsgDbcSendType value) {
      setValue(value);
   }
   
   @Override
   public CANMsgDbcSendType getValue() {
      return val;
   }
   
   @Override
   protected void primSetValue(CANMsgDbcSendType value) {
      val = value;
   }
   
   @Override
   public InheritableCANMessageSendType copy() {
      return (InheritableCANMessageSendType) super.copy();
   }
   
   @Override
   public Class<?> getBaseClass() {
      return CANMsgDbcSendType.class;
   }
   
   public String getTLValue() {
      // When not inheriting, a value is taken to be present, since name() is called on it.
      return getInherit() ? null : getValue().name();
   }
   
   public void setTLValue(String value) {
      // valueOf throws IllegalArgumentException for an unknown name, and a null string selects
      // inheritance instead.
      if (value != null)
         setValue(CANMsgDbcSendType.valueOf(value));
      else
         setInherit();
   }
}
