/*
 * Embeddable inheritable holder for an FD protocol type, stored as the constant name, not the
 * display label from toString. The inherit flag comes from the base class. In the string form,
 * null means inherit and otherwise holds the constant name, so CLASSICAL gives "CLASSICAL", not
 * "Classical".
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
public class InheritableFDProtocolType extends InheritableNonNullValue<FDProtocolType> {
   @Enumerated(EnumType.STRING)
   private FDProtocolType val;
   
   public InheritableFDProtocolType() {
      val = null;
   }
   
   public InheritableFDProtocolType(FDProtocolType value) {
      setValue(value);
   }
   
   @Override
   public FDProtocolType getValue() {
      return val;
   }
   
   @Override
   protected void primSetValue(FDProtocolType value) {
      val = value;
   }
   
   @Override
   public InheritableFDProtocolType copy() {
      return (InheritableFDProtocolType) super.copy();
   }
   
   @Override
   public Class<?> getBaseClass() {
      return FDProtocolType.class;
   }
   
   public String getTLValue() {
      return getInherit() ? null : getValue().name();
   }
   
   public void setTLValue(String value) {
      // Parses with valueOf, so the display labels "Classical" and "FD" would be rejected here,
      // and null sets inheritance.
      if (value != null)
         setValue(FDProtocolType.valueOf(value));
      else
         setInherit();
   }
}
