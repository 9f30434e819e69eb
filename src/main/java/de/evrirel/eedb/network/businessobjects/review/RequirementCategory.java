/*
 * Persistent category for requirements that keeps a component-based flag and the set of
 * requirements assigned to it. addRequirement and removeRequirement update both the set and each
 * requirement's category reference, and release detaches every assigned requirement through
 * removeRequirement.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElementRoleBased;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "S_REQ_CATEGORY")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class RequirementCategory extends IndependentElementRoleBased {

    /**
     * Stored in COMPONENT_BASED through the EclipseLink converter registered as BooleanConverter,
     * and false for a new category.
     */
    @Column(name = "COMPONENT_BASED")
    @Convert("BooleanConverter")
    private boolean mComponentBased = false;

    /**
     * Inverse side of the mapping: the foreign key lives in Requirement's mRequirementCategory
     * field, so only setting that field changes the stored link.
     */
    @OneToMany(targetEntity = Requirement.class, mappedBy = "mRequirementCategory")
    private Set<Requirement> mRequirements = new HashSet<Requirement>();

    public boolean isComponentBased() {
        return mComponentBased;
    }

    public void setComponentBased(boolean pComponentBased) {
        this.mComponentBased = pComponentBased;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    /**
     * A requirement that is not in the set is ignored, and its category reference is left as it
     * is.
     */
    public void removeRequirement(Requirement pRequirement) {
        if (!mRequirements.contains(pRequirement)) {
            return;
        }
        mRequirements.remove(pRequirement);
        pRequirement.setRequirementCategory(null);
    }

    public void addRequirement(Requirement pRequirement) {
        if (!mRequirements.contains(pRequirement)) {
            mRequirements.add(pRequirement);
            pRequirement.setRequirementCategory(this);
        }
    }

    /**
     * Returns the live set, so adding or removing through it skips the matching
     * setRequirementCategory call.
     */
    public Collection<Requirement> getRequirements() {
        return mRequirements;
    }

    // DBObject

    @Override
    public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
        super.releaseCheck(pUser, pReg);
    }

    @Override
    public void release(Factory fct) {
        // Iterates a copy because removeRequirement shrinks mRequirements, which would break
        // iteration over the set itself.
        Collection<Requirement> lRequirements = new ArrayList<Requirement>(mRequirements);
        for (Requirement lRequirement : lRequirements) {
            removeRequirement(lRequirement);
        }
    }

}
