/*
 * Client factory bound to the fixed data source name returned by getDataSource, which turns on the
 * developer database role whenever a session is installed for a user who is not an administrator.
 * setSession is the hook: each call goes to the superclass first and then to enableRole. Logging
 * out passes null to setSession, and enableRole skips a null session, so no role is set on the way
 * out.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.errorhandling.EEDBErrorHandler;

import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.sessions.DatabaseSession;

/**
 * Client factory working on the SBT datasource, enabling the developer role for non administrators.
 */
public class DBFactoryResourceLocal extends DBFactoryClient {

    private static final String DATASOURCE_SBT = "BusNetSBT";

    public DBFactoryResourceLocal(final EEDBErrorHandler instance, final IFactoryController controller,
            final String dbProductionApplicationUser, final String dbProductionConnectionString,
            final String developerRole, final String developerRolePwd) {
        super(instance, controller, dbProductionApplicationUser, dbProductionConnectionString);

        dbDeveloperRole = developerRole;
        dbDeveloperRolePwd = developerRolePwd;
    }

    @Override
    protected String getDataSource() {
        return DATASOURCE_SBT;
    }

    /**
     * Pending work is committed before the session is invalidated and logged out, and the factory
     * is closed last. The session and factory references are nulled only when every earlier step
     * succeeds, since any exception jumps straight to the catch block and leaves both fields as
     * they were.
     */
    @Override
    public void logoutOfDatabase() {
        try {
            commit();

            invalidateSession();

            if (getSession() != null) {
                ((DatabaseSession)getSession()).logout();
            }

            if (emf != null) {
                emf.close();
            }

            setSession(null);
            emf = null;
        }
        catch (final Exception ex) {
            // Failures are passed to logError and not rethrown; logError writes them to the logger.
            logError("Logout failed: ", ex);
        }
    }

    @Override
    protected void logInfo(final String message) {
        // TODO: call logging here
    }

    @Override
    protected void logError(final String message, final Throwable throwable) {
        super.logError(message, throwable);
    }

    @Override
    protected void setSession(final AbstractSession newSession) {
        super.setSession(newSession);

        enableRole();
    }

    public void enableRole() {
        if (session != null && getUser() != null && !getUser().isAdministrator()) {
            DBSessionCustomizer.enableRole(session);
        }
    }

}
