/*
 * Embeddable inheritable holder for a message structure's SOK message type, persisted under the
 * constant name; ConfigurationAssignment4MessageStructure embeds it in the SOK_TYPE column. The
 * base class holds the inherit flag. The string form is null while inheriting, and otherwise the
 * constant name.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure.SOKMessageType;
import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableSOKMessageType extends InheritableNonNullValue<SOKMessageType> {
   @Enumerated(EnumType.STRING)
   private SOKMessageType val;
   
   public InheritableSOKMessageType() {
      val = null;
   }
   
   public InheritableSOKMessageType(SOKMessageType value) {
      setValue(value);
   }
   
   @Override
   public SOKMessageType getValue() {
      return val;
   }
   
   @Override
   protected void primSetValue(SOKMessageType value) {
      val = value;
   }
   
   @Override
   public InheritableSOKMessageType copy() {
      return (InheritableSOKMessageType) super.copy();
   }
   
   @Override
   public Class<?> getBaseClass() {
      return SOKMessageType.class;
   }
   
   public String getTLValue() {
      // The constant name is read without a null check, so a value must be set whenever
      // inheritance is off.
      return getInherit() ? null : getValue().name();
   }
   
   public void setTLValue(String value) {
      // Only exact constant names parse, because valueOf throws on others, and null switches to
      // inheritance.
      if (value != null)
         setValue(SOKMessageType.valueOf(value));
      else
         setInherit();
   }
}
