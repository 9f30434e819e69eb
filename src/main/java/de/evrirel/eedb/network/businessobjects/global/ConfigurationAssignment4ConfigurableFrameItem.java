package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Inheritable configuration assignments of configurable frame items.
 */
@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue("ConfigurableFrameItem")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4ConfigurableFrameItem extends ConfigurationAssignment {


   /**
    * Bidirectional mapping to {@link ConfigurableFrameItem}.
    * Zero-or one mapping.
    */
   @ManyToOne(targetEntity = ConfigurableFrameItem.class)
   @JoinColumn(name = "OWNER_ID")
   private ConfigurableFrameItem owner = null;


   /**
    * Rows live in the shared CONFIGASS table and are told apart by the discriminator value
    * "ConfigurableFrameItem".
    */
   @Override
   public ConfigurableFrameItem getOwner() {
      return this.owner;
   }

   /**
    * For framework use only.
    * @param owner The {@link ConfigurableFrameItem} to set.
    */
   public void primSetOwner(final ConfigurableFrameItem owner) {
      // Sets this side only; the item's side of the bidirectional link is not updated here.
      this.owner = owner;
   }
   
}
