/*
 * Stores a persisted copy of an ECU type's diagnostic address, short name and name together with
 * an export flag. The copy is taken once in the constructor. matches later checks whether a given
 * ECU type still has the same three values, and compareTo orders attributes by those same values.
 * Changes and deletion are allowed only for users with review access.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "S_ECUTYPE_EXP_ATTR")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@AttributeOverride(name = "name", column = @Column(name = "NAME"))
public class EcuTypeExportAttribute extends IndependentElement {

    /**
     * Returned by sortBy as the same array on every call; the attributes sort by name only.
     */
    private static final String[] SORT_ATTRIBUTES = {
        "name"
    };

    @Column(name = "SHORT_NAME")
    private String shortName;

    @Column(name = "DIAGNOSTIC_ADDRESS")
    private String diagnosticAddress;

    /**
     * Stored through the converter registered as BooleanConverter.
     */
    @Column(name = "EXPORT")
    @Convert("BooleanConverter")
    private boolean mExport;

    public static String[] sortBy() {
        return SORT_ATTRIBUTES;
    }

    /**
     * Takes a snapshot of the ECU type's current values and marks it for export; the ECU type must
     * not be null, and later changes to it are not reflected here.
     */
    public EcuTypeExportAttribute(EcuType ecu) {
        this();

        setShortName(ecu.getShortName());
        setName(ecu.getName());
        setDiagnosticAddress(ecu.getDiagnosticAddress());
        setExport(true);
    }

    public EcuTypeExportAttribute() {
    }

    public void setExport(boolean pExport) {
        mExport = pExport;
    }

    public boolean getExport() {
        return mExport;
    }

    public String getDiagnosticAddress() {
        return diagnosticAddress;
    }

    public void setDiagnosticAddress(String pDiagnosticAddress) {
        this.diagnosticAddress = pDiagnosticAddress;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String pShortName) {
        this.shortName = pShortName;
    }

    @Override
    public void release(Factory fct) {
        // nothing to do here
    }

    @Override
    public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
        // nothing to check here
    }

    @Override
    public boolean isAllowedToDelete(UserAsRole pUser) {
        // Delete and modify rights both depend only on review access; a null user fails with
        // NullPointerException.
        return pUser.hasReviewAccess();
    }

    @Override
    public boolean isAllowedToModify(UserAsRole pUser) {
        return pUser.hasReviewAccess();
    }

    /**
     * Compare this {@link EcuTypeExportAttribute} to another one.
     *
     * @param e The other EcuTypeExportAttribute
     * @return the usual integers describing the result
     */
    public int compareTo(EcuTypeExportAttribute e) {
        // Passes three pairs to lexCompareTo in order of priority: diagnostic address, then short
        // name, then name, each normalized with notNull.
        return CompareTo.lexCompareTo(StringUtilities.notNull(getDiagnosticAddress()),
            StringUtilities.notNull(e.getDiagnosticAddress()), StringUtilities.notNull(getShortName()),
            StringUtilities.notNull(e.getShortName()), StringUtilities.notNull(getName()),
            StringUtilities.notNull(e.getName()));
    }

    /**
     * Compare this {@link EcuTypeExportAttribute} to the attributes of an {@link EcuType}
     *
     * @param ecu The EcuType to compare this {@link EcuTypeExportAttribute} to
     * @return true when the attributes of the {@link EcuType} match the ones of this
     *         {@link EcuTypeExportAttribute}, otherwise false
     */
    public boolean matches(EcuType ecu) {
        // Uses the same three pairs as compareTo and reports a match only when the comparison
        // result is zero.
        return CompareTo.lexCompareTo(StringUtilities.notNull(getDiagnosticAddress()),
            StringUtilities.notNull(ecu.getDiagnosticAddress()), StringUtilities.notNull(getShortName()),
            StringUtilities.notNull(ecu.getShortName()), StringUtilities.notNull(getName()),
            StringUtilities.notNull(ecu.getName())) == 0;
    }
}
