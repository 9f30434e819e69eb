/*
 * A persistent configuration assignment whose owner is a PDUPosition. It lives in the shared
 * CONFIGASS table under the discriminator PDUPosition, with the owner held in OWNER_ID.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * ConfigurationAssignment für eine komplette PDU mit seinen Signalen.
 * 
 */
@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue(value = "PDUPosition")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4PDUPosition extends ConfigurationAssignment{

  @ManyToOne(targetEntity = PDUPosition.class)
  @JoinColumn(name = "OWNER_ID")
  private PDUPosition owner = null;

  public ConfigurationAssignment4PDUPosition() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.evrirel.eedb.network.businessobjects.ConfigurationAssignment#getOwner()
   */
  @Override
  public PDUPosition getOwner() {
    return owner;
  }

  /**
   * Sets only this field; nothing on the PDUPosition side is changed here.
   */
  public void primSetOwner(final PDUPosition owner) {
    this.owner = owner;
  }

}
