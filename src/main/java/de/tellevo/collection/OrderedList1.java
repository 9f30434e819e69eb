package de.tellevo.collection;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;

/**
 * Subclass of the ordered list to handle positions starting at 1 instead of 0.
 */
public class OrderedList1<E extends Positionable> extends OrderedList<E> {

	public OrderedList1() {
		super();
	}

	public OrderedList1(Collection<E> pCollection) {
		super(pCollection);
	}

	public OrderedList1(Comparator<E> pComparator) {
		super(pComparator);
	}

	public OrderedList1(SortedSet<E> pSortedSet) {
		super(pSortedSet);
	}

	@Override
	protected int getStartIndex() {
		return 1;
	}

}
