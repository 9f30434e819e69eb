/*
 * Persists a configuration assignment owned by a Transformation in the shared CONFIGASS table
 * under the discriminator value Transformation. The owner is read through getOwner and set through
 * primSetOwner.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.gateway.Transformation;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue("Transformation")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4Transformation extends
        ConfigurationAssignment {

    @ManyToOne(targetEntity=Transformation.class)
    @JoinColumn(name="OWNER_ID")
    private Transformation owner = null;

    /**
     * Standard Constructor
     */
    public ConfigurationAssignment4Transformation() {
        super();
    }

    @Override
    public Transformation getOwner() {
        return owner;
    }
    /**
     * @param owner the owner to set
     */
    public void primSetOwner(Transformation owner) {
        // Sets only this reference; nothing on the Transformation side is updated here, and null
        // clears the owner.
        this.owner = owner;
    }


}
