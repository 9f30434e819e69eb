/*
 * Read-only factory around a session handed in by the caller: the constructor opens a transaction
 * and a unit of work on it and sets the user, and release passes straight to that session. Each
 * method that would write throws a RuntimeException, covering delete, register, adding to the
 * transaction and updateLastChanged. The commit variants report false, and revert, startRegister
 * and clearCache do nothing. Database, lock, data-consistency and severe errors are not handled
 * here; each is wrapped in an IllegalStateException and thrown to the caller of the failing
 * operation.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.errorhandling.EEDBErrorHandler;

import java.util.Collection;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.internal.sessions.AbstractSession;

public class DBFactoryServer extends DBFactory {

    private static final long serialVersionUID = 1L;

    public DBFactoryServer(final AbstractSession _session, final EEDBErrorHandler errorHandler,
            final IFactoryController controller, final String applicationUser, final String username) {
        super(errorHandler, controller, applicationUser);

        // A null session fails with a NullPointerException at beginTransaction; the field is set
        // first so that newUnitOfWork runs with it already in place.
        session = _session;
        session.beginTransaction();
        newUnitOfWork();

        super.setUser(username);
    }

    @Override
    protected void handleDatabaseException(final DatabaseException exception) {
        throw new IllegalStateException(exception);
    }

    @Override
    public void handleSevereException(final Throwable throwable) {
        throw new IllegalStateException(throwable);
    }

    @Override
    public void handleOptimisticLockException(final OptimisticLockException exception) {
        throw new IllegalStateException(exception);
    }

    @Override
    public void handleInconsistentDataException(final InconsistentDataException exception) {
        throw new IllegalStateException(exception);
    }

    @Override
    public void updateLastChanged() {
        throwNotAllowedException();
    }

    @Override
    protected boolean hasChangesForLastChanged() {
        return false;
    }

    @Override
    public void addObjectsInTransaction(final Collection collection) {
        throwNotAllowedException();
    }

    /**
     * Returns false without touching the session or the notify flag, so callers see the commit as
     * not done.
     */
    @Override
    public boolean commitAndNew(final boolean notify) {
        return false;
    }

    @Override
    public boolean commitAndResume() {
        return false;
    }

    @Override
    public boolean commitAndResume(final boolean notify) {
        return false;
    }

    @Override
    public void deleteObject(final Factorable object) throws ReleaseException {
        throwNotAllowedException();
    }

    /**
     * Shared by the write operations so they all fail with the same message.
     */
    private void throwNotAllowedException() {
        throw new RuntimeException("Writing to DB not allowed");
    }

    @Override
    public void deleteObjectWithoutNotify(final Factorable object) throws ReleaseException {
        throwNotAllowedException();
    }

    @Override
    public void release() {
        session.release();
    }

    @Override
    public void revertAndResume(final boolean notify) {
        /* do nothing */
    }

    @Override
    public void startRegister() {
        /* do nothing */
    }

    @Override
    public void clearCache(final boolean commit) {
    }

    @Override
    public <T> Collection<T> registerAllObjects(final Collection<T> objects) {
        // The return is never reached, but Java requires it because it cannot see that the private
        // helper always throws.
        throwNotAllowedException();
        return null;
    }

    @Override
    public <T> T registerNewObject(final T object) {
        throwNotAllowedException();
        return null;

    }

    @Override
    public <T> T registerObject(final T object) {
        throwNotAllowedException();
        return null;

    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected void checkDataConsistency() throws InconsistentDataException {
        // do nothing
    }

}
