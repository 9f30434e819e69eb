/*
 * Embeddable inheritable holder for an EthernetAddressType, persisted by field as the enum
 * constant's name.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.tellevo.inheritable.InheritableNonNullValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableEthernetAddressType extends InheritableNonNullValue<EthernetAddressType>
{
 @Enumerated(EnumType.STRING)
  private EthernetAddressType val;
  
  public InheritableEthernetAddressType()
  {
    this.val = null;
  }
  
  public InheritableEthernetAddressType(EthernetAddressType value)
  {
    setValue(value);
  }

  @Override
  public EthernetAddressType getValue()
  {
    return val;
  }

  @Override
  protected void primSetValue(EthernetAddressType t)
  {
    val = t;
  }
  
  @Override
  public InheritableEthernetAddressType copy()
  {
    return (InheritableEthernetAddressType) super.copy();
  }

  @Override
  public Class<?> getBaseClass()
  {
    return EthernetAddressType.class;
  }
  
  public String getTLValue()
  {
    // Text form: null while inheriting, otherwise the enum constant's name.
    return getInherit()? null : getValue().name();
  }

  public void setTLValue(String value)
  {
    if(value != null)
    {
      // valueOf throws IllegalArgumentException for a name that matches no constant; a null text
      // switches to inheriting instead.
      setValue(EthernetAddressType.valueOf(value));
    }
    else
    {
      setInherit();
    }
  }
  
}
