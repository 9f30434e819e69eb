/*
 * Wraps a CANMsgType in an embeddable inheritable value, so a message type can be kept per
 * configuration and stored as the constant's name.
 */
package de.evrirel.eedb.network.businessobjects.defaultvalues;

import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableCANMsgType extends InheritableNonNullValue<CANMsgType> {
   
   /**
    * EnumType.STRING stores the constant's name, so reordering the enum leaves stored rows valid
    * but renaming a constant does not.
    */
   @Enumerated(EnumType.STRING)
   private CANMsgType val;
   
   public InheritableCANMsgType() {
      this.val = null;
   }
   
   public InheritableCANMsgType(CANMsgType obj) {
      setValue(obj);
   }
   
   @Override
   public CANMsgType getValue() {
      return val;
   }
   @Override
   protected void primSetValue(CANMsgType value) {
      val = value;
   }
   @Override
   public InheritableCANMsgType copy() {
      return (InheritableCANMsgType)super.copy();
   }
   
   @Override
   public Class<?> getBaseClass(){
      return CANMsgType.class;
   }
   
   /**
    * Text form: null while inheriting, otherwise the constant's name. setTLValue reverses it,
    * treating null as inherit; an unknown name makes valueOf throw IllegalArgumentException.
    */
   public String getTLValue() {
      return (getInherit()) ? null : getValue().name();
   }
   public void setTLValue(String value) {
      if (value != null) setValue(CANMsgType.valueOf(value));
      else setInherit();
   }
   
}
