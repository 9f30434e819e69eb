package de.evrirel.eedb.network.businessobjects;

import java.util.Comparator;

/**
 * Anything that has a name the user can see and change.
 */
public interface Nameable extends INameable {

	/**
	 * Orders by name, ignoring case; a null name sorts first.
	 */
	public NameableComparator NAMEABLE_COMPARATOR = new NameableComparator();
	class NameableComparator implements Comparator<Nameable> {
		@Override
		public int compare(Nameable o1, Nameable o2) {
			String name1 = o1.getName();
			String name2 = o2.getName();
			if (name1 == null || name2 == null) {
				// Null names come first. Two null names compare as 0, and a single null name is
				// the smaller one.
				return name1 == null ? (name2 == null ? 0 : -1) : 1;
			}
			// Case is ignored, so "abc" and "ABC" compare as 0 and a sorted set keeps only one of
			// them.
			return name1.compareToIgnoreCase(name2);
		}
	}

	void setName(String name);
}
