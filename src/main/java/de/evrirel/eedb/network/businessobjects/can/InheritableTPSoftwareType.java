/*
 * Embeddable inheritable holder for a TP software type, persisted under the enum constant's name.
 * The base class holds the inherit flag. The string form returns null while inheriting, and
 * otherwise the constant name.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.tp.TPSoftwareType;
import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableTPSoftwareType extends InheritableNonNullValue<TPSoftwareType> {
   @Enumerated(EnumType.STRING)
   private TPSoftwareType val;
   
   public InheritableTPSoftwareType() {
      val = null;
   }
   
   public InheritableTPSoftwareType(TPSoftwareType value) {
      setValue(value);
   }
   
   @Override
   public TPSoftwareType getValue() {
      return val;
   }
   
   @Override
   protected void primSetValue(TPSoftwareType value) {
      val = value;
   }
   
   @Override
   public InheritableTPSoftwareType copy() {
      return (InheritableTPSoftwareType) super.copy();
   }
   
   @Override
   public Class<?> getBaseClass() {
      return TPSoftwareType.class;
   }
   
   public String getTLValue() {
      // Writes name(), while parsing goes through fromString, so a round trip depends on
      // fromString accepting constant names.
      return getInherit() ? null : getValue().name();
   }
   
   public void setTLValue(String value) {
      // Parses with TPSoftwareType.fromString rather than valueOf, so the accepted strings are
      // those that fromString accepts, and null sets inheritance.
      if (value != null)
         setValue(TPSoftwareType.fromString(value));
      else
         setInherit();
   }
}
