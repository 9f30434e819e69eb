/*
 * Join entity placing one requirement at a numbered position, with an optional pin value, inside a
 * requirement module. Both reference setters keep the two-sided links consistent by detaching from
 * the old owner before attaching to the new one, and release clears both links.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.InternalElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.Positionable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "S_REQ_MODULE_POSITION")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class RequirementModulePosition extends InternalElement implements Positionable {

    /**
     * Null until setPosition is called; the int argument is boxed on assignment.
     */
    @Column(name = "POSITION")
    private Integer mPosition;

    @Column(name = "PIN")
    private Integer mPin;

    @ManyToOne(targetEntity = Requirement.class)
    @JoinColumn(name = "S_REQ_ID")
    private Requirement mRequirement = null;

    @ManyToOne(targetEntity = RequirementModule.class)
    @JoinColumn(name = "S_REQ_MODUL_ID")
    private RequirementModule mRequirementModul = null;

    @Override
    public Integer getPosition() {
        return mPosition;
    }

    @Override
    public void setPosition(int pPosition) {
        this.mPosition = pPosition;
    }

    public Integer getPin() {
        return mPin;
    }

    public void setPin(Integer pPin) {
        this.mPin = pPin;
    }

    public Requirement getRequirement() {
        return mRequirement;
    }

    public void setRequirement(Requirement pRequirement) {
        // Compared by identity, so a repeated call with the same requirement does nothing; the old
        // requirement is told to drop this position before the field changes.
        if (mRequirement != pRequirement) {
            if (mRequirement != null) {
                mRequirement.removeRequirementModulePosition(this);
            }
            mRequirement = pRequirement;
            if (mRequirement != null) {
                mRequirement.addRequirementModulePosition(this);
            }
        }
    }

    public RequirementModule getRequirementModule() {
        return mRequirementModul;
    }

    public void setRequirementModule(RequirementModule pRequirementModul) {
        // Example of moving from module A to B: A.removeRequirementModulePosition drops this and
        // calls back with null, which finds A still set and calls A again, now a no-op; then the
        // field becomes B, and B's add call ends at this identity check.
        if (this.mRequirementModul != pRequirementModul) {
            if (this.mRequirementModul != null) {
                this.mRequirementModul.removeRequirementModulePosition(this);
            }
            this.mRequirementModul = pRequirementModul;
            if (this.mRequirementModul != null) {
                this.mRequirementModul.addRequirementModulePosition(this);
            }
        }
    }

    /**
     * Performs no checks, so it never throws ReleaseException.
     */
    public void releaseCheck(UserAsRole pUser, ObjectRegistry pReg) throws ReleaseException {
    }

    public void release(ObjectRegistry pReg) {
        setRequirementModule(null);
        setRequirement(null);
    }

}
