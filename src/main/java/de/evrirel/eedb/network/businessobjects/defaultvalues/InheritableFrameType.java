/*
 * Wraps a PDU.FrameType in an embeddable inheritable value, so a frame type can be kept per
 * configuration and stored by constant name.
 */
package de.evrirel.eedb.network.businessobjects.defaultvalues;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableFrameType extends InheritableNonNullValue<PDU.FrameType> {
   
   /**
    * EnumType.STRING keeps stored rows valid when constants are reordered, but not when one is
    * renamed.
    */
   @Enumerated(EnumType.STRING)
   private PDU.FrameType val;
   
   public InheritableFrameType() {
      this.val = null;
   }
   
   public InheritableFrameType(PDU.FrameType obj) {
      setValue(obj);
   }
   
   @Override
   public PDU.FrameType getValue() {
      return val;
   }
   @Override
   protected void primSetValue(PDU.FrameType value) {
      val = value;
   }
   @Override
   public InheritableFrameType copy() {
      return (InheritableFrameType)super.copy();
   }
   
   @Override
   public Class<?> getBaseClass(){
      return PDU.FrameType.class;
   }
   
   /**
    * Yields null while inheriting, otherwise the constant's name. setTLValue reverses this: a null
    * string switches to inherit, and a name that matches no constant makes valueOf throw
    * IllegalArgumentException.
    */
   public String getTLValue() {
      return (getInherit()) ? null : getValue().name();
   }
   public void setTLValue(String value) {
      if (value != null) setValue(PDU.FrameType.valueOf(value));
      else setInherit();
   }
   
}
