package de.evrirel.eedb.network.factory;

/**
 * Receives a callback after each commit, rollback, delete and optimistic-lock conflict.
 */
public interface IFactoryController {
    /**
     * Notifies the controller that a commit took place.
     */
    public void notifyCommit();

    /**
     * Notifies the controller that an object was deleted.
     */
    void notifyDelete(Factorable changedObject);

    /**
     * Sent after pending changes are rolled back.
     */
    public void notifyRollback();

    public void notifyOptimisticLockException();

    /**
     * Returns a description of the environment.
     */
    String getEnvironmentDescription();

    /**
     * Sets the factory.
     */
    void setFactory(Factory factory);
}
