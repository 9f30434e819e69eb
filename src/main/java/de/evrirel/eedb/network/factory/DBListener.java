package de.evrirel.eedb.network.factory;

import java.util.EventListener;

/**
 * Interface, um auf die Änderung von Objektversionen zu reagieren. Diese Objekte sollten Invariant gegenüber dem
 * Transaktionsabschluss sein, also die Ids sollten gleich bleiben. Es sollte sich also nur die Version der Objekte
 * ändern.
 */
public interface DBListener extends EventListener {

    /**
     * Called with the changed object once per object, as fired by FactoryModel.
     */
    public void dbChanged(DBEvent dbe);

    public void dbDeleted(DBEvent dbe);

    public void dbInserted(DBEvent dbe);

}
