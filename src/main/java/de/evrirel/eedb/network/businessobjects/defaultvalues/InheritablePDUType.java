/*
 * Wraps an EthernetPDU.PDUType in an embeddable inheritable value, so a PDU type can be kept per
 * configuration and stored by constant name.
 */
package de.evrirel.eedb.network.businessobjects.defaultvalues;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritablePDUType extends InheritableNonNullValue<EthernetPDU.PDUType> {
   
   /**
    * Persisted as the constant's name, so stored rows survive reordering of the enum but not
    * renaming of a constant.
    */
   @Enumerated(EnumType.STRING)
   private EthernetPDU.PDUType val;
   
   public InheritablePDUType() {
      this.val = null;
   }
   
   public InheritablePDUType(EthernetPDU.PDUType obj) {
      setValue(obj);
   }
   
   @Override
   public EthernetPDU.PDUType getValue() {
      return val;
   }
   @Override
   protected void primSetValue(EthernetPDU.PDUType value) {
      val = value;
   }
   @Override
   public InheritablePDUType copy() {
      return (InheritablePDUType)super.copy();
   }
   
   @Override
   public Class<?> getBaseClass(){
      return EthernetPDU.PDUType.class;
   }
   
   /**
    * Converts to text: null while inheriting, else the constant's name. setTLValue goes the other
    * way, where null means inherit and an unmatched name makes valueOf throw
    * IllegalArgumentException.
    */
   public String getTLValue() {
      return (getInherit()) ? null : getValue().name();
   }
   public void setTLValue(String value) {
      if (value != null) setValue(EthernetPDU.PDUType.valueOf(value));
      else setInherit();
   }
   
}
