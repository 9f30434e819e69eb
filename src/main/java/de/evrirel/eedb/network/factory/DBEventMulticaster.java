/*
 * Chains DBListeners into a binary tree on AWTEventMulticaster's a and b fields, so a single
 * DBListener reference can fan events out to many. add and remove return a new tree rather than
 * changing one, and a single listener is returned bare instead of wrapped.
 */
package de.evrirel.eedb.network.factory;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

public class DBEventMulticaster
    extends AWTEventMulticaster
    implements DBListener {
    protected DBEventMulticaster(EventListener firstListener,
                                 EventListener secondListener) {
        super(firstListener, secondListener);
    }

    public static DBListener add(DBListener firstListener, DBListener secondListener) {
        return (DBListener)addInternal(firstListener,
                                     secondListener);
    }

    /**
     * A null side returns the other one, so a multicaster never holds a null child.
     */
    protected static EventListener addInternal(EventListener firstListener,
                                             EventListener secondListener) {
        if (firstListener == null)
            return secondListener;
        if (secondListener == null)
            return firstListener;
        return new DBEventMulticaster(firstListener,
                                          secondListener);
    }

	/**
	 * Forwards to a and then to b, and nested multicasters recurse in turn, so listeners hear
	 * events in the order they were added.
	 */
	@Override
	public void dbChanged(DBEvent event) {
		((DBListener) a).dbChanged(event);
		((DBListener) b).dbChanged(event);
	}

	@Override
	public void dbDeleted(DBEvent event) {
		((DBListener) a).dbDeleted(event);
		((DBListener) b).dbDeleted(event);
	}

	@Override
	public void dbInserted(DBEvent event) {
		((DBListener) a).dbInserted(event);
		((DBListener) b).dbInserted(event);
	}
    
    /**
     * Removes one occurrence: a direct child returns its sibling; otherwise both subtrees are
     * searched and the node is rebuilt only if one of them changed.
     */
    protected EventListener remove(DBListener oldListener) {
        if (oldListener == a)
            return b;
        if (oldListener == b)
            return a;
        EventListener remainingA = remove(
                                        (DBListener) a,
                                        oldListener);
        EventListener remainingB = remove(
                                        (DBListener) b,
                                        oldListener);
        if (remainingA == a && remainingB == b)
            return this;
        else 
            return addInternal(remainingA,
                               remainingB);
    }

    /**
     * Returns null when the listener itself is the one removed or is null; a plain listener that
     * doesn't match is returned unchanged.
     */
    public static DBListener remove(DBListener listener,
                                      DBListener oldListener) {
        if (listener == oldListener ||
            listener == null)
            return null;
        if (listener instanceof DBEventMulticaster)
            return (DBListener) ((DBEventMulticaster)listener)
                .remove(oldListener);
        return listener;
    }

}
