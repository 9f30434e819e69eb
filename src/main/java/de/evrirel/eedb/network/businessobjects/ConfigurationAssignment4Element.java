/*
 * Configuration assignment whose owner is an Element; it adds no values of its own, so the base
 * rules for selection and redundancy apply unchanged.
 */
package de.evrirel.eedb.network.businessobjects;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CONFIGASS")
@DiscriminatorValue("Element")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4Element extends ConfigurationAssignment  {


    @ManyToOne(targetEntity = Element.class)
    @JoinColumn(name = "OWNER_ID")
    private Element owner = null;

    public ConfigurationAssignment4Element() {
    }

    @Override
    public Element getOwner() {
        return this.owner;
    }

    /**
     * Sets only this side of the owner link.
     */
    public void primSetOwner(Element owner) {
        this.owner = owner;
    }

}
