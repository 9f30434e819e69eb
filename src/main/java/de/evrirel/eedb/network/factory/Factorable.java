package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;

import java.util.List;

/**
 * An object that the factory can release or delete; releaseCheck has to pass before either step is
 * taken.
 */
public interface Factorable {
    /**
     * Gibt dieses Objekt frei, ohne es zu löschen, aber bereinigt z.B. die Listen der Objekte, die auf dieses
     * Objekte zeigen
     */
    void release(Factory respectiveFactory);

    /**
     * Checks if this object can be released, if object can't be released, it throws a ReleaseException.
     * This has to be checked before release or delete.
     * 
     * @param user
     * @param respectiveFactory
     * @throws ReleaseException
     */
    void releaseCheck(UserAsRole user, Factory respectiveFactory) throws ReleaseException;

    /**
     * This Method returns a warning if the object can still be deleted, but something is strange or special. This will
     * be shown to the user who tries to erase something, and will warn him not to do this. (but let him do it if he
     * wants to)
     */
    List<ReleaseWarning> releaseWarn();

    /**
     * Returns reasons for this object not to be modifiable.
     */
    public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole user, ObjectRegistry registry);
}
