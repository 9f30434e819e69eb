package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Inheritable configuration assignments of {@link FBlockInstance}.
 */
@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue("FBlockInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4FBlockInstance extends ConfigurationAssignment {


   /**
    * Bidirectional mapping to {@link FBlockInstance}.
    * Zero-or one mapping.
    */
   @ManyToOne(targetEntity = FBlockInstance.class)
   @JoinColumn(name = "OWNER_ID")
   private FBlockInstance owner = null;


   /**
    * Shares the CONFIGASS table, distinguished by "FBlockInstance".
    */
   @Override
   public FBlockInstance getOwner() {
      return this.owner;
   }

   /**
    * For framework use only.
    * @param owner The {@link FBlockInstance} to set.
    */
   public void primSetOwner(final FBlockInstance owner) {
      // Only this side of the bidirectional owner link is set here.
      this.owner = owner;
   }
   
}
