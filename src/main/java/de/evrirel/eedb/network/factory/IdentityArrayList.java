package de.evrirel.eedb.network.factory;

import java.util.ArrayList;

/**
 * List that finds and removes its elements by identity (==) rather than by equals, so objects
 * that are equal but distinct stay separate entries.
 */
public class IdentityArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public IdentityArrayList() {
		super();
	}

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++) {
			// Uses == instead of equals, so null matches only a null element.
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean contains(Object o) {
		// Goes through indexOf, so contains also compares by identity.
		return indexOf(o) >= 0;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		// Calls remove(int), not remove(Object), so this does not recurse.
		remove(index);
		return true;
	}
}
