package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Version;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A shared reference to a {@link ParameterStreamProperty}.<br>
 *
 * The target shares some values with this reference, such as name and description.
 *
 *
 */
@Entity
@Table(name = "M_SHARED_REF")
@DiscriminatorValue("ParameterDiscriminator")
public class SharedParameterDiscriminatorReference extends SharedParameterReference {

    /** The target discriminator. */
    @JoinColumn(name = "TARGET_ID")
    @OneToOne(targetEntity = ParameterStreamProperty.class)
    private ParameterStreamProperty target;

    @Override
    public ParameterStreamProperty getTarget() {
        return this.target;
    }

    /**
     * The super call registers this reference on the target first; the cast then requires a
     * ParameterStreamProperty, otherwise ClassCastException is thrown after the back reference was
     * already set.
     */
    @Override
    public void setTarget(final ISharedReferenceTarget target) {
        super.setTarget(target);
        this.target = (ParameterStreamProperty) target;
    }

    @Override
    public Version getTargetVersion() {
        // The discriminator's owner itself is the target version; a null target throws
        // NullPointerException.
        return this.target.getOwner();
    }
}
