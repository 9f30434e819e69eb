/*
 * Persists a configuration assignment owned by a SignalPosition in the shared CONFIGASS table
 * under the discriminator value SignalPosition. The owner is read through getOwner and set through
 * primSetOwner.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.SignalPosition;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue("SignalPosition")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4SignalPosition extends
        ConfigurationAssignment {

    @ManyToOne(targetEntity=SignalPosition.class)
    @JoinColumn(name="OWNER_ID")
    private SignalPosition owner = null;

    /**
     * Standard Constructor
     */
    public ConfigurationAssignment4SignalPosition() {
        super();
    }

    @Override
    public SignalPosition getOwner() {
        return this.owner;
    }
    
    /**
     * @param owner the owner to set
     */
    public void primSetOwner(SignalPosition owner) {
        // Sets only this reference; nothing on the SignalPosition side is updated here, and null
        // clears the owner.
        this.owner = owner;
    }

}
