/*
 * Embeddable inheritable holder for a CAN signal send type, persisted under the enum constant's
 * name. The base class provides the inherit flag, and the field is reached only through getValue
 * and primSetValue. In the string form from getTLValue and setTLValue, null stands for inherit and
 * any other value is the constant's name.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.can.SignalDBC.CANSigDbcSendType;
import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableCANSignalSendType extends InheritableNonNullValue<CANSigDbcSendType> {
   @Enumerated(EnumType.STRING)
   private CANSigDbcSendType val;
   
   public InheritableCANSignalSendType() {
      val = null;
   }
   
   public InheritableCANSignalSendType(CANSigDbcSendType value) {
      setValue(value);
   }
   
   @Override
   public CANSigDbcSendType getValue() {
      return val;
   }
   
   @Override
   protected void primSetValue(CANSigDbcSendType value) {
      val = value;
   }
   
   @Override
   public InheritableCANSignalSendType copy() {
      return (InheritableCANSignalSendType) super.copy();
   }
   
   @Override
   public Class<?> getBaseClass() {
      return CANSigDbcSendType.class;
   }
   
   public String getTLValue() {
      // Calls name() on the value whenever inheritance is off, so a value is expected to be set
      // then.
      return getInherit() ? null : getValue().name();
   }
   
   public void setTLValue(String value) {
      // A non-null string must be an exact constant name for valueOf, and null switches to
      // inheritance.
      if (value != null)
         setValue(CANSigDbcSendType.valueOf(value));
      else
         setInherit();
   }
}
