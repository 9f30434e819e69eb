package de.evrirel.eedb.network.factory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Holds the objects of one class, compared by identity; the list is transient, so after
 * deserialization it is null.
 */
class MemoryObjectFactory implements Serializable {
	private transient Collection objects = new IdentityArrayList();

	public MemoryObjectFactory(Class name) {
		super();
	}

	public Object addObject(Object obj) {
		// registerObject hands in objects already held; each is kept once, or deleting misses copies
		if (!objects.contains( obj))
			objects.add( obj);
		return obj;
	}

	public void deleteObject(Object obj) {
		objects.remove( obj);
	}

	public Collection readAllObjects() {
		// A TreeSet needs Comparable objects and drops any that compare as equal.
		return new TreeSet(objects);
	}

	public Collection readAllObjectsMaintainOrder() {
		return new ArrayList(objects);
	}
	
	/**
	 * @return the number of objects in this factory
	 */
	int size() {
		return objects.size();
	}
}
