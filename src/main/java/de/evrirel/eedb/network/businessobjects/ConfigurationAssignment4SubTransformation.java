/*
 * Persists a configuration assignment owned by a SubTransformation in the shared CONFIGASS table
 * under the discriminator value SubTransformation. The owner is read through getOwner and set
 * through primSetOwner.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue("SubTransformation")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4SubTransformation extends
        ConfigurationAssignment {

    @ManyToOne(targetEntity=SubTransformation.class)
    @JoinColumn(name="OWNER_ID")
    private SubTransformation owner = null;

    /**
     * Standard Constructor
     */
    public ConfigurationAssignment4SubTransformation() {
        super();
    }

    @Override
    public SubTransformation getOwner() {
        return owner;
    }
    
    public void primSetOwner(SubTransformation owner) {
        // Sets only this reference; nothing on the SubTransformation side is updated here, and
        // null clears the owner.
        this.owner = owner;
    }


}
