/*
 * Models an ECU type entity identified by a name, a short name and a diagnostic address string,
 * with a one-to-many link to reviews. Reviews are linked from both sides through addReview and
 * removeReview, and renaming the ECU type asks every linked review to reset its name. Release
 * detaches all reviews, while releaseCheck refuses as long as any remain. Ordering goes by the
 * diagnostic address read as a hexadecimal number, then by name, and only the same instance
 * compares as equal.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException;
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

@Entity
@Table(name = "S_ECUTYPE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EcuType extends IndependentElementRoleBased implements IIndependentElementRoleBased {

    @Column(name = "SHORT_NAME")
    private String mShortName;

    @Column(name = "DIAGNOSTIC_ADDRESS")
    private String mDiagnosticAddress;

    /**
     * Inverse side of the relation owned by mEcuType in Review; addReview and removeReview keep
     * both sides in step.
     */
    @OneToMany(mappedBy = "mEcuType", targetEntity = Review.class)
    private final Set<Review> mReviews = new HashSet<>();

    @Override
    public void setName(String pName) {
        super.setName(pName);

        // Runs after the name is stored, so each review resets its name while this ECU type
        // already carries the new one.
        for (Review lReview : mReviews) {
            lReview.resetReviewName();
        }
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String pShortName) {
        mShortName = pShortName;
    }

    /**
     * Returns the attributes by which the objects should be sorted, the outer-most sort-parameter should be the first
     * element.
     *
     * @return list of attributes for sorting
     */
    public static String[] sortBy() {
        // The outer sort key is the diagnostic address field, then the name.
        return new String[] {
            "mDiagnosticAddress", "name"
        };
    }

    public String getDiagnosticAddress() {
        return mDiagnosticAddress;
    }

    public void setDiagnosticAddress(String pDiagnosticAddress) {
        this.mDiagnosticAddress = pDiagnosticAddress;
    }

    /**
     * Adds only an absent review and then points it at this ECU type; removeReview clears that
     * back-reference to null.
     */
    public void addReview(Review pReview) {
        if (!mReviews.contains(pReview)) {
            mReviews.add(pReview);
            // bidirectional
            pReview.setEcuType(this);
        }
    }

    public void removeReview(Review pReview) {
        if (mReviews.contains(pReview)) {
            mReviews.remove(pReview);
            // bidirectional
            pReview.setEcuType(null);
        }
    }

    public Collection<Review> getReviews() {
        return mReviews;
    }

    @Override
    public String toString() {
        return getDiagnosticAddress() + " " + getName();
    }

    @Override
    public void release(Factory fct) {
        // Iterates over a copy because removeReview changes mReviews, which would otherwise break
        // the loop with ConcurrentModificationException.
        for (Review lReview : new ArrayList<>(getReviews())) {
            removeReview(lReview);
        }
    }

    @Override
    public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException {
        super.releaseCheck(pUser, pObjectRegistry);

        if (getReviews().size() > 0) {
            throw new ExistingReferencesException(this);
        }
    }

    @Override
    public int compareTo(Object pObject) {
        // Other EcuTypes use the address-and-name ordering below; any other object falls back to
        // the inherited comparison.
        if (pObject instanceof EcuType) {
            return compareTo((EcuType)pObject);
        }
        return super.compareTo(pObject);
    }

    public int compareTo(EcuType pEcuType) {
        int compareResult;
        // A null argument, or one with a lower address value, sorts this object after it; for
        // example "1A" (26) against "20" (32) gives -1.
        if (pEcuType != null && this.getDiagIntValue() <= pEcuType.getDiagIntValue()) {
            if (this.getDiagIntValue() < pEcuType.getDiagIntValue()) {
                compareResult = -1;
            } else {
                compareResult = 0;
            }
        } else {
            compareResult = 1;
        }

        if (compareResult == 0) { // two ecus with the same diagnostic address are ordered by name
            // A null name on this side gives -1 whatever the other name is; a null name only on
            // the other side gives 1.
            if (getName() == null) {
                if (pEcuType != null) {
                    compareResult = -1;
                }
            } else if (pEcuType.getName() == null) {
                compareResult = 1;
            } else {
                compareResult = this.getName().compareTo(pEcuType.getName());
            }
        }

        if (compareResult == 0) { // only the identical object compares as equal
            // Distinct ECU types with equal address and name therefore always return -1, in either
            // direction.
            compareResult = this == pEcuType ? 0 : -1;
        }

        return compareResult;
    }

    public boolean isDiagLin() {
        // Matches only the exact upper-case string "LIN".
        return "LIN".equals(mDiagnosticAddress);
    }

    /**
     * Turns the address into a sort value: "LIN" gives Integer.MAX_VALUE so it sorts last, and a
     * hexadecimal string is parsed, e.g. "1A" gives 26. Null or unparsable text gives -1, so it
     * sorts before non-negative addresses.
     */
    private int getDiagIntValue() {
        int result;
        if (this.isDiagLin()) {
            result = Integer.MAX_VALUE;
        } else {
            if (this.getDiagnosticAddress() == null) {
                result = -1;
            } else {
                try {
                    result = Integer.valueOf(this.getDiagnosticAddress(), 16);
                } catch (NumberFormatException ex) {
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Defines whether the all elements of this class depend on their outer elements (to prevent unnecessary sorting)
     *
     * @return returns true if elements of this class must be sorted, returns false otherwise.
     */
    public static boolean needsExtraSorting() {
        return true;
    }

    /**
     * Returns a string that should be shown to the user.
     *
     * @return Show String (the same as toString()).
     */
    public String getShowString() {
        return getDiagnosticAddress() + " " + getName();
    }

    /**
     * Returns a new set of this ECU type's reviews whose vehicles include the given vehicle; no
     * match gives an empty set.
     */
    public Collection<Review> getReviewsForVehicle(Vehicle pVehicle) {
        Collection<Review> lReviews = new HashSet<>();

        Collection<Review> lAllReviewsOfEcu = getReviews();

        for (Review lReview : lAllReviewsOfEcu) {
            if (lReview.getVehicles().contains(pVehicle)) {
                lReviews.add(lReview);
            }
        }

        return lReviews;
    }
}
