package de.evrirel.eedb.network.factory;

import de.tellevo.util.DesEncrypter;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Sets the developer role for the session.
 */
public class DBSessionCustomizer implements SessionCustomizer {

    /**
     * Static, so a call to setUserAndRole affects every session customized afterwards in the JVM.
     */
    private static String userName = "";
    private static String developerRole = "";
    private static String developerRolePwd = "";

    /**
     * Sets the role for all users that are not administrators.
     */
    @Override
    public void customize(final Session session) throws Exception {
        // The check uses the user name stored by setUserAndRole, so that call has to come before
        // the session logs in.
        if (!DBFactory.isAdministrator(userName)) {
            enableRole(session);
        }
    }

    /**
     * Sets the role for the session.
     * @param session
     *            the session with a valid connection
     */
    public static void enableRole(final Session session) {
        if (developerRole != null && developerRolePwd != null) {
            // If decryption returns null, the stored value is used as the plain password.
            String pw = DesEncrypter.decrypt(developerRolePwd);
            if (pw == null) {
                pw = developerRolePwd;
            }
            final DataModifyQuery query = new DataModifyQuery();
            // The role and password are put straight into the SQL text, because SET ROLE accepts
            // no bind parameters in this form.
            query.setSQLString(String.format("SET ROLE %s IDENTIFIED BY %s", developerRole, pw));
            session.executeQuery(query);
        }
    }

    /**
     * Sets needed informations to determine which developer role to use in case a non admin user connects to the
     * EEDB.
     */
    public static void setUserAndRole(final String _userName, final String _developerRole, final String _developerRolePwd) {
        userName = _userName;
        developerRole = _developerRole;
        developerRolePwd = _developerRolePwd;
    }
}
