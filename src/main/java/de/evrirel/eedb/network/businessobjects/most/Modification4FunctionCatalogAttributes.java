package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Modification;

/**
 * A modification to be related to a specific
 * {@link FunctionCatalogAttributes Attributes of MOST FunctionCatalogs}.
 */
public class Modification4FunctionCatalogAttributes
        extends Modification<FunctionCatalogAttributes> {

    /**
     * The object before modification
     */
    private FunctionCatalogAttributes backHistoryOfChanges;

    /**
     * Constructs an empty modification. Use
     * {@link #Modification4FunctionCatalogAttributes(FunctionCatalogAttributes, de.evrirel.eedb.network.accessmanagement.UserAsRole) Modification(historyOfChanges, user)}
     * (with the EE-DB user who causes the modification).
     */
    public Modification4FunctionCatalogAttributes() {
        super();
    }

    /**
     * Constructs a modification.
     *
     * @param pHistoryOfChanges the function catalog attributes object before
     *                          modification.
     * @param pUser             the EE-DB user which changed the object.
     */
    public Modification4FunctionCatalogAttributes(
            FunctionCatalogAttributes pHistoryOfChanges, UserAsRole pUser) {
        super(pUser);
        this.backHistoryOfChanges = pHistoryOfChanges;
    }

    @Override
    public FunctionCatalogAttributes getHistoryOfChanges() {
        return this.backHistoryOfChanges;
    }
}
