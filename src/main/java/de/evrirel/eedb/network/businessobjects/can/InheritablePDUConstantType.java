/*
 * Embeddable inheritable holder for a PDU constant type, persisted as the enum constant's name.
 * The base class supplies the inherit flag and writes the field through primSetValue. The string
 * form returns null while inheriting, and otherwise the constant name.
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
public class InheritablePDUConstantType extends InheritableNonNullValue<PDUConstantType> {
   @Enumerated(EnumType.STRING)
   private PDUConstantType val;
   
   public InheritablePDUConstantType() {
      val = null;
   }
   
   public InheritablePDUConstantType(PDUConstantType value) {
      setValue(value);
   }
   
   @Override
   public PDUConstantType getValue() {
      return val;
   }
   
   @Override
   protected void primSetValue(PDUConstantType value) {
      val = value;
   }
   
   @Override
   public InheritablePDUConstantType copy() {
      return (InheritablePDUConstantType) super.copy();
   }
   
   @Override
   public Class<?> getBaseClass() {
      return PDUConstantType.class;
   }
   
   public String getTLValue() {
      // Assumes a value is present whenever inheritance is off.
      return getInherit() ? null : getValue().name();
   }
   
   public void setTLValue(String value) {
      // An unknown name makes valueOf throw IllegalArgumentException, and null turns inheritance
      // on.
      if (value != null)
         setValue(PDUConstantType.valueOf(value));
      else
         setInherit();
   }
}
