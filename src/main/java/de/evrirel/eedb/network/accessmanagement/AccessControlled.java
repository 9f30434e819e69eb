package de.evrirel.eedb.network.accessmanagement;

/**
 * Interface für alle EEDB-Objekte, die kontrolliert werden müssen.
 */
public interface AccessControlled {
    /** Darf der User das Objekt löschen? */
    public abstract boolean isAllowedToDelete(UserAsRole pUser);

    /** Darf der User das Objekt modifizieren? */
    public abstract boolean isAllowedToModify(UserAsRole pUser);
}
