package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Version;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A shared reference to a {@link OptypeCallPosition}.<br>
 *
 * The target shares some values with this reference, such as name and description.
 *
 *
 */
@Entity
@Table(name = "M_SHARED_REF")
@DiscriminatorValue("OpTypeCallPosition")
public class SharedOpTypeCallPositionReference extends SharedParameterReference {

    /** The target operation type call. */
    @JoinColumn(name = "TARGET_ID")
    @OneToOne(targetEntity = OptypeCallPosition.class)
    private OptypeCallPosition target;

    /**
     * Narrowed return type; the value is the field set through setTarget, or null until a target
     * is assigned.
     */
    @Override
    public OptypeCallPosition getTarget() {
        return this.target;
    }

    @Override
    public void setTarget(final ISharedReferenceTarget target) {
        // The super call must come first so the target points back at this reference before the
        // field is stored; a target that is not an OptypeCallPosition still gets that back
        // reference set before the cast throws ClassCastException.
        super.setTarget(target);
        this.target = (OptypeCallPosition) target;
    }

    @Override
    public Version getTargetVersion() {
        // The target version is the function of the call position's owner, so both the target and
        // its owner must be non-null here.
        return this.target.getOwner().getFunction();
    }
}
