/*
 * Connects a user to the main database through an EclipseLink session and wraps the unit-of-work
 * operations used elsewhere: registering, deleting, releasing, clearing the cache and logging out.
 * loginToDatabase must run before anything else: it sets the schema qualifier, builds the entity
 * manager factory, obtains the session, enables the developer role for non-administrators, tees
 * the session log into an SQL buffer, and sets the user and application mode. checkDataConsistency
 * walks the pending change sets and rejects message triggerings whose signal triggering count
 * differs from their structure's signal positions, and new infos without an owner. Database and
 * program errors are routed by type and vendor error code to logging, revert-and-resume or
 * dropping this factory from the controller. An optional baseline limits editing, role access and
 * the window title.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IServerIrrelevantModelChange;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.errorhandling.EEDBErrorHandler;
import de.evrirel.eedb.network.errorhandling.EEDBException;
import de.tellevo.util.StringUtilities;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Persistence;
import javax.persistence.metamodel.Metamodel;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;

/**
 * Database factory for the client. It provides the connection to the database.
 */
public class DBFactoryClient extends DBFactory {
    /**
     * Persistence unit name that loginToDatabase passes to createEntityManagerFactory through
     * getDataSource, which subclasses can override.
     */
    private static final String DATASOURCE = "BusNet";
    /**
     * Format string filled first with the owning bus name, then with the message structure name.
     */
    private static final String INKONSISTENT_SIGNAL_TRIGGERINGS = "Bus: %s enth\u00ef\u00bf\u00bdlt inkonsistente SignalTriggerings f\u00ef\u00bf\u00bdr Struktur: %s";

    /**
     * JDBC URL written into the factory properties as javax.persistence.jdbc.url.
     */
    private final String dbConnectionString;

    /**
     * Developer role and its stored password, handed to DBSessionCustomizer at login so the role
     * can be enabled for non-administrator users.
     */
    protected String dbDeveloperRole, dbDeveloperRolePwd;

    /**
     * Null when built with the production constructor; null counts as no baseline, fully editable,
     * and never restricts role access.
     */
    private final BaselineControl baseline;

    /**
     * Set by loginToDatabase and closed and nulled by logoutOfDatabase; clearCache and
     * getMetamodel dereference it, so they need a prior login.
     */
    transient EntityManagerFactoryImpl emf;

    /**
     * Sets the table qualifier of the session to the configured schema before login.
     */
    public static class LoginListener extends SessionEventAdapter {
        /**
         * Static, so one value is shared by every listener; loginToDatabase sets it before
         * creating the factory, and each later login replaces it.
         */
        private static String schema;

        @Override
        public void preLogin(SessionEvent event) {
            // Uses whatever schema was last set; if setSchema was never called, null is passed as
            // the qualifier.
            event.getSession().getLogin().setTableQualifier(schema);
            super.preLogin(event);
        }

        public static void setSchema(String _schema) {
            schema = _schema;
        }
    }

    /**
     * This class is used to create a new factory for accessing the database.
     * Every object needs a connection to the database through the factory.
     *
     * @param controller
     */
    public DBFactoryClient(EEDBErrorHandler errorHandler, IFactoryController controller, String connectionString, BaselineControl baseline) {
        // The baseline's scheme name becomes the database application user, so the baseline must
        // not be null here.
        super(errorHandler, controller, baseline.getSchemeName());
        this.dbConnectionString = connectionString;
        this.dbDeveloperRole = DBFactory.getBusnetDeveloperRole();
        this.dbDeveloperRolePwd = DBFactory.getEncryptedBusnetDeveloperPassword();
        this.baseline = baseline;
    }

    /**
     * Production variant: the application user is given directly and no baseline is attached, so
     * isBaseline is false and isEditable is true.
     */
    public DBFactoryClient(EEDBErrorHandler instance, IFactoryController controller, String dbProductionApplicationUser, String dbProductionConnectionString) {
        super(instance, controller, dbProductionApplicationUser);
        this.dbConnectionString = dbProductionConnectionString;
        this.dbDeveloperRole = DBFactory.getBusnetDeveloperRole();
        this.dbDeveloperRolePwd = DBFactory.getEncryptedBusnetDeveloperPassword();
        this.baseline = null;
    }

    public String getDBConnectionString() {
        return this.dbConnectionString;
    }

    /** Changes the password of current user
     * @param newPassword - new password to set
     * @param oldPassword - old password to replace
     */
    public void changePassword(String newPassword, String oldPassword) {
        DataModifyQuery query = new DataModifyQuery();
        String userName;
        // Administrators change the password of the application account; everyone else changes
        // their own database account, which requires getUser to be a User.
        if (getUser().isAdministrator()) {
             userName = getDBApplicationUser();
        } else {
            userName = ((User) getUser()).getDbUserName();
        }
        // Both passwords are written as quoted identifiers; each one is checked before the SQL
        // text is built, so a password such as ab"c throws IllegalArgumentException and no
        // statement is run.
        query.setSQLString(
                String.format("ALTER USER %s IDENTIFIED BY \"%s\" REPLACE \"%s\" ", userName,
                        checkPasswordCharacters(newPassword), checkPasswordCharacters(oldPassword)));
        // Logging is switched back on only after executeQuery returns normally; if it throws,
        // logging stays off.
        logMessages(false); // For sure, no logging of passwords
        session.executeQuery(query);
        logMessages(true);
    }

    /**
     * Passwords are written as quoted identifiers, which cannot contain double quotation marks.
     */
    private static String checkPasswordCharacters(String password) {
        // A null password is returned unchanged.
        if (password != null && password.indexOf('"') >= 0) {
            throw new IllegalArgumentException("Password must not contain double quotation marks");
        }
        return password;
    }

    @Override
    protected void checkDataConsistency() throws InconsistentDataException {
        // Only ObjectChangeSet keys that still have a unit-of-work clone are checked; the first
        // failing check throws and ends the loop.
        if (getUnitOfWork().getCurrentChanges().hasChanges()) {
            for (Object o : getUnitOfWork().getCurrentChanges().getAllChangeSets().keySet()) {
                if (o instanceof ObjectChangeSet && ((ObjectChangeSet) o).getUnitOfWorkClone() != null) {
                    checkInconsistentSignalTriggerings((ObjectChangeSet) o);
                    checkInconsistentInfos((ObjectChangeSet) o);
                }
            }
        }
    }

    /**
     * For a changed triggering, its structure's signal position count must equal its signal
     * triggering count; for a changed structure, the same holds for every triggering it returns.
     * Example: 4 positions and 3 triggerings throws with the bus and structure names.
     */
    private void checkInconsistentSignalTriggerings(ObjectChangeSet ocs) throws InconsistentDataException {
        if (ocs.getUnitOfWorkClone() instanceof MessageTriggering) {
            MessageTriggering t = (MessageTriggering) ocs.getUnitOfWorkClone();
            // Without a message the structure is not looked up, and the triggering is not checked.
            MessageStructure str = t.getMessage() != null ? t.getMessageStructure() : null;
            if (str != null && str.getSignalPositions().size() != t.getSignalTriggerings().size()) {
                throw new InconsistentDataException(
                        String.format(INKONSISTENT_SIGNAL_TRIGGERINGS, t.getOwner().getName(), str.getName()));
            }
        } else if (ocs.getUnitOfWorkClone() instanceof MessageStructure) {
            MessageStructure str = (MessageStructure) ocs.getUnitOfWorkClone();
            for (MessageTriggering t : str.getAllMessageTriggerings(null)) {
                if (str.getSignalPositions().size() != t.getSignalTriggerings().size()) {
                    throw new InconsistentDataException(
                            String.format(INKONSISTENT_SIGNAL_TRIGGERINGS, t.getOwner().getName(), str.getName()));
                }
            }
        }
    }

    private void checkInconsistentInfos(ObjectChangeSet ocs) throws InconsistentDataException {
        // Only newly created infos are checked; an existing info without an owner passes.
        if (ocs.isNew() && ocs.getUnitOfWorkClone() instanceof AbstractInfo) {
            AbstractInfo info = (AbstractInfo) ocs.getUnitOfWorkClone();
            if (info.getOwner() == null) {
                throw new InconsistentDataException("Ungültiger Datenzustand: AbstractInfo ohne Owner");
            }
        }
    }

    @Override
    protected boolean hasChangesForLastChanged() {
        // The result is true only for users who are neither administrators nor SVA pilots and only
        // when at least one pending clone is not an IServerIrrelevantModelChange.
        if (getUser().isAdministrator()) {
            return false;
        }

        if (getUser().isSVAPilot()) {
            return false;
        }

        if (!getUnitOfWork().getCurrentChanges().hasChanges()) {
            return false;
        }
        for (Object o : getUnitOfWork().getCurrentChanges().getAllChangeSets().keySet()) {
            // Keys that are not ObjectChangeSet become null and are skipped.
            ObjectChangeSet changeSet = (ObjectChangeSet) (o instanceof ObjectChangeSet ? o : null);
            if (changeSet != null && changeSet.getUnitOfWorkClone() != null) {
                if (! (changeSet.getUnitOfWorkClone() instanceof IServerIrrelevantModelChange)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void updateLastChanged() {
        if (getUser().isAdministrator()) {
            return;
        }
        // Registering the user makes the last-changed timestamp, taken from database time, part of
        // the same unit of work as the change that caused it.
        final User user = registerObject((User) getUser());
        user.setLastChanged(getDatabaseTime());
    }

    /**
     * Builds the JPA override properties; the user name goes through getRealDBUserName. With
     * logMessages false, general and SQL logging are forced OFF, otherwise the persistence unit's
     * levels apply.
     */
    protected Map<String, String> getProperties(String user, String pwd, boolean logMessages) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("javax.persistence.jdbc.url", getDBConnectionString());
        map.put("javax.persistence.jdbc.user", getRealDBUserName(user));
        map.put("javax.persistence.jdbc.password", pwd);
        map.put("eclipselink.session.customizer", "de.evrirel.eedb.network.factory.DBSessionCustomizer");
        if (!logMessages) {
            map.put("eclipselink.logging.level", "OFF");
            map.put("eclipselink.logging.level.sql", "OFF");
        }
        return map;
    }

    /**
     * Call this after creating a factory and before using it.
     *
     * @param userName
     * @param pwd
     * @param logMessages whether login messages are logged
     * @throws DatabaseException
     */
    public void loginToDatabase(final String userName, final String pwd, final boolean logMessages)
            throws DatabaseException {

        // Set before the factory is created because LoginListener reads this static schema in
        // preLogin.
        LoginListener.setSchema(getDBApplicationUser());
        if (logMessages) {
            logInfo("Loggin to: " + getDBApplicationUser());
        }

        // Static customizer settings are stored before the factory is created with that customizer
        // named in its properties.
        DBSessionCustomizer.setUserAndRole(userName, this.dbDeveloperRole, dbDeveloperRolePwd);
        emf = (EntityManagerFactoryImpl) Persistence.createEntityManagerFactory(getDataSource(), getProperties(userName, pwd, logMessages));
        setSession(emf.getDatabaseSession());
        // The qualifier is also set on the obtained session and on Element's sequence, so table
        // and sequence names resolve in the application schema.
        session.getLogin().setTableQualifier(this.getDBApplicationUser());
        session.getDescriptor(Element.class).getSequence().setQualifier(this.getDBApplicationUser());

        // For non-administrators the developer role is enabled and a User row must exist;
        // otherwise EEDBException.userAbsent is thrown, even though the session is already set.
        if (!isAdministrator(userName)) {
            DBSessionCustomizer.enableRole(this.session);
            User dbUser = (User) getUserLogin(userName);
            if (dbUser == null) {
                throw EEDBException.userAbsent(userName);
            }
        }

        // Each write goes to the original log writer and is also copied into the SQL log buffer
        // through appendSqlLogBuffer; close and flush go only to the original.
        final Writer currentWriter = session.getLog();
        session.setLog(new Writer() {
            @Override
            public void close() throws IOException {
                currentWriter.close();
            }

            @Override
            public void flush() throws IOException {
                currentWriter.flush();
            }

            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
                currentWriter.write(cbuf, off, len);
                appendSqlLogBuffer(cbuf, off, len);
            }
        });

        // Turned on whatever logMessages was; that argument only affects the factory properties
        // and the info messages.
        logMessages(true);

        setUser(userName);
        Version.setLoggedInUser(getUser());

        // A non-administrator with no baseline or the master baseline gets DB_EDITOR; an
        // administrator or a non-master baseline gets DB_EDITOR_LOCAL.
        if (!getUser().isAdministrator() && !isBaseline()) {
            ApplicationContext.setApplicationMode(ApplicationContext.Mode.DB_EDITOR, INISettings.getParameter("ApplicationName"));
        } else {
            ApplicationContext.setApplicationMode(ApplicationContext.Mode.DB_EDITOR_LOCAL, INISettings.getParameter("ApplicationName"));
        }

        if (logMessages) {
            logInfo("Logged in: " + userName);
        }
    }

    protected String getDataSource() {
        return DATASOURCE;
    }

    /**
     * @param userName     user name for this login
     * @param userPassword password for this login
     * @throws DatabaseException
     */
    public void loginToDatabase(final String userName, final String userPassword)
            throws DatabaseException {
        // Defaults logMessages to false, so EclipseLink logging is off during login and no info
        // lines are written.
        loginToDatabase(userName, userPassword, false);
    }

    public void logoutOfDatabase() {
        // Pending work is committed first, then cached objects are invalidated, before the session
        // logs out and the factory closes.
        commit();

        invalidateSession();
        try {
            if (getSession() != null)
                ((DatabaseSession) getSession()).logout();
            if (emf != null)
                emf.close();
            setSession(null);
            emf = null;
        } catch (DatabaseException ex) {
            logInfo("Forcing log-out");
            logInfo("Exiting from DBFactoryClient");
            System.exit(0);
        }
        logInfo("Logged out");
    }

    protected void invalidateSession() {
        // Invalidates all identity maps so objects read later come from the database, not from
        // cache.
        if ((getSession() != null) && (getSession().getIdentityMapAccessor() != null)) {
            if (getSession().getIdentityMapAccessor() != null)
                getSession().getIdentityMapAccessor().invalidateAll();
        }
    }

    @Override
    public String toString() {
        if (getUser() != null) {
            return getClass().getName()
                    + " (User: " + getUser().getCompleteName() + ")";
        } else {
            return getClass().getName()
                    + " (not logged in"
                    + ")";
        }
    }

    @Override
    public void handleSevereException(Throwable tle) {
        String environment = getMainController().getEnvironmentDescription();

        // The SQL log buffer is placed between start and end markers after the environment
        // description, and the pair is wrapped around the original throwable.
        String sqlLog = "SQL LOG:" + StringUtilities.LINE_SEPARATOR +
                "---------- SQL Log Start ----------" + StringUtilities.LINE_SEPARATOR
                + getSqlLog()
                + "---------- SQL Log End ----------" + StringUtilities.LINE_SEPARATOR;

        String message = environment + StringUtilities.LINE_SEPARATOR + sqlLog;

        Throwable tleExtended = errorHandler.createExtendedException(message, tle);

        // EclipseLink errors are logged as database errors, all others as program errors; in both
        // cases the unit of work is then reverted and resumed.
        if (tle instanceof EclipseLinkException) {
            logError("Datenbankfehler. Transaktion wird zurückgesetzt.", tleExtended);
        } else {
            logError("Fehler in dem Programm. Transaktion wird zurückgesetzt.", tleExtended);
        }

        this.revertAndResume(true);
    }

    @Override
    public void handleDatabaseException(DatabaseException dbe) {
        // Routes by vendor error code: value too big goes to the error handler and becomes severe
        // if it returns 0; inserted value too large is reported and reverted; credential, lock,
        // shutdown, connection and timeout codes are reported and the factory is dropped; any
        // other code is treated as severe.
        switch (dbe.getDatabaseErrorCode()) {
            case EEDBException.DB_ERROR_VALUE_TOO_BIG_FOR_THE_COLUMN: // The updating row is too large for the column
                if (errorHandler.handleDatabaseException(dbe) == 0) {
                    handleSevereException(dbe);
                }
                break;
            case EEDBException.DB_ERROR_INSERTED_VALUE_TOO_LARGE_FOR_COLUMN: // committed data too large
                errorHandler.error(null, dbe);
                this.revertAndResume(true);
                break;
            case EEDBException.DB_ERROR_USERNAME_OR_PASSWORD_IS_INVALID: // invalid username/password
            case EEDBException.DB_ERROR_ACCOUNT_IS_LOCKED: // account is locked
            case EEDBException.DB_ERROR_IMMEDIATE_DB_SHUTDOWN: // shutdown in progress
            case EEDBException.DB_ERROR_NO_CONNECTION_TO_DATABASE: // jdbc socket error
            case EEDBException.DB_ERROR_DATABASE_TIMEOUT: // jdbc no data in stream
            case EEDBException.DB_ERROR_USERNAME_OR_PASSWORD_IS_ABSENT:
            { // uncritical error, but don't continue
                errorHandler.handleDatabaseException(dbe);
                // The controller no longer holds this factory; nothing is reverted in this case.
                this.controller.setFactory(null);
                break;
            }
            default:
                handleSevereException(dbe);
                this.revertAndResume(true);
                break;
        }
    }

    @Override
    public void handleOptimisticLockException(OptimisticLockException ole) {
        // The user is told of the conflict and the main controller is notified.
        errorHandler.error(null, ole);
        getMainController().notifyOptimisticLockException();
    }

    @Override
    public void handleInconsistentDataException(InconsistentDataException ide) {
        errorHandler.error(null, ide, ide.getDesc());
        // Inconsistent data is reported with its description and triggers the same notification as
        // an optimistic lock conflict.
        getMainController().notifyOptimisticLockException();
    }

    @Override
    public String getWindowTitle(String _baseTitle) {
        // A non-master baseline adds its name in parentheses, for example "Title (B1) / Full Name
        // / Config"; otherwise a missing configuration shows as an empty last part.
        if (baseline != null && !baseline.isMaster()) {
            return String.format("%s (%s) / %s / %s", _baseTitle, baseline.getName(), getUser().getCompleteName(), getConfiguration().getName());
        } else {
            return String.format("%s / %s / %s", _baseTitle, getUser().getCompleteName(), getConfiguration() != null ? getConfiguration().getName() : "");
        }
    }

    @Override
    public <T> Collection<T> registerAllObjects(Collection<T> objects) {
        // A fresh ArrayList copy of the collection is registered, not the caller's collection.
        return getUnitOfWork().registerAllObjects(new ArrayList<T>(objects));
    }

    @Override
    public <T> T registerNewObject(T obj) {
        // Creating an object counts as a user change, recorded by updateLastChanged, unless it is
        // an IServerIrrelevantModelChange.
        if (! (obj instanceof IServerIrrelevantModelChange)) {
            updateLastChanged();
        }
        return (T) getUnitOfWork().registerNewObject(obj);
    }

    @Override
    public <T> T registerObject(T obj) {
        // nur Admin darf Admin verändern
        if (obj instanceof UserAsRole) {
            // An administrator user is returned as is, not as a unit-of-work clone, so edits made
            // to it through this factory are not written on commit.
            UserAsRole user = (UserAsRole) obj;
            if (user.isAdministrator()) {
                return obj;
            }
        }
        return (T) getUnitOfWork().registerObject(obj);
    }

    @Override
    public void release() {
        // Pending changes are dropped; the field is cleared before a new unit of work is started,
        // then listeners are told of the rollback.
        getUnitOfWork().release();
        unitOfWork = null;
        newUnitOfWork();
        getMainController().notifyRollback();
    }

    @Override
    public void startRegister() {
        newUnitOfWork();
    }

    @Override
    public void clearCache(boolean commit) {
        // With commit true, changes are saved, the session is replaced from emf and a new unit of
        // work is started; with false, unsaved changes are lost and the unit of work is acquired
        // straight from the new session.
        if (commit) {
            commit();
        }
        invalidateSession();
        session.release(); // löscht alles nicht gespeicherte!
        setSession(emf.getDatabaseSession());
        if (commit) {
            newUnitOfWork();
        } else {
            unitOfWork = session.acquireUnitOfWork();
        }
    }

    protected void setSession(AbstractSession newSession) {
        this.session = newSession;
    }

    @Override
    public void deleteObject(Factorable obj)
            throws ReleaseException {
        // Same as deleteObjectWithoutNotify, followed by the delete notification.
        deleteObjectWithoutNotify(obj);
        notifyDelete(obj);
    }

    @Override
    public void deleteObjectWithoutNotify(Factorable obj) throws ReleaseException {
        // releaseCheck can throw ReleaseException before anything is registered, leaving the unit
        // of work untouched; release and delete then act on the registered clone, not the passed
        // object.
        obj.releaseCheck(getUser(), this);
        Factorable objClone = registerObject(obj);
        objClone.release(this);
        getUnitOfWork().deleteObject(objClone);
        if (! (obj instanceof IServerIrrelevantModelChange)) {
            updateLastChanged();
        }
    }

    /**
     * Deletes a database object that is not a {@link Factorable}.
     *
     * @param obj the business object that should be deleted
     * @throws UnsupportedOperationException thrown, if the object is a {@link Factorable}
     */
    @Override
    public void delete(DBObject obj) {
        if (obj instanceof Factorable) {
            throw new UnsupportedOperationException("Use deleteObject(Factorable obj) instead !");
        }
        // The object is registered first because the unit of work deletes its own clone.
        getUnitOfWork().deleteObject(registerObject(obj));
    }

    @Override
    public void addObjectsInTransaction(Collection pObjects) {
        // A new unit of work is started, the objects are registered and committed in one go.
        startRegister();
        registerAllObjects(pObjects);
        commit();
    }

    public Metamodel getMetamodel() {
        return emf.getMetamodel();
    }

	@Override
    public boolean isEditable() {
        // With no baseline everything is editable; otherwise the baseline type decides.
        return baseline == null ? true : baseline.getType().isEditable();
    }

    @Override
    public boolean isEditable(Class<? extends DBObject> clazz) {
        // Classes listed in BASELINE_TAG_EDITABLES_CLASSES stay editable even when the baseline is
        // not.
        return isEditable() || BASELINE_TAG_EDITABLES_CLASSES.contains(clazz);
    }

    @Override
    public boolean hasAccess(UserAsRole.ROLE role) {
        // SBT is refused on tag baselines and Review on any non-master baseline; both also need
        // the base class to grant access.
        switch (role) {
            case SBT:
                return (baseline == null || !baseline.isTag()) && super.hasAccess(role);

            case Review:
                return (baseline == null || (baseline != null && baseline.isMaster())) && super.hasAccess(role);

            default:
                return super.hasAccess(role);

        }
    }

    @Override
    public boolean isBaseline() {
        // The master baseline counts as no baseline.
        return baseline != null && !baseline.isMaster();
    }

    @Override
    public String getBaselineName() {
        return isBaseline() ? baseline.getName() : null;
    }

    @Override
    public final BaselineControl getBaseline() {
        return baseline;
    }
}
