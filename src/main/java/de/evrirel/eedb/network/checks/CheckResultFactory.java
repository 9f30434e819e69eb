package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;

/**
 * Singleton factory for creating check results.
 * 
 */
public final class CheckResultFactory {

    /**
     * Package-visible and set lazily without locking, so concurrent first calls may create more
     * than one instance. The factory holds no state, so any instance behaves the same.
     */
    static CheckResultFactory instance;

    private CheckResultFactory() {
    }

    public static CheckResultFactory getInstance() {
        if (instance == null) {
            instance = new CheckResultFactory();
        }
        return instance;
    }

    /**
     * Factory method for creating one check result
     * 
     * @param fct
     *            the factory whose configuration the result belongs to
     * @param o
     *            the checked element
     * @param name
     *            the result name
     * @param descr
     *            the result description
     * @param status
     *            the result status
     * @param check
     *            the check that produced the result
     * @return the new check result
     */
    public CheckResult createCheckResult(Factory fct, DBObject o, String name, String descr, CheckResult.Status status,
            AbstractCheck check) {
        // The result is bound to the configuration current in the factory at creation time. A null
        // fct throws a NullPointerException here.
        return new CheckResult(check, fct.getConfiguration(), o, status, name, descr);
    }

}
