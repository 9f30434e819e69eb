package de.tellevo.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Set of elements ordered by their position; positions are stored in the elements themselves, so
 * changing one while it is in the set breaks the sort order until it is removed and re-added.
 */
public class OrderedList<E extends Positionable> extends TreeSet<E> {

	public OrderedList() {
		super(PositionComparator.getInstance());
	}

	public OrderedList(Collection<E> pCollection) {
		super(PositionComparator.getInstance());
		addAll(pCollection);
	}

	public OrderedList(Comparator<E> pComparator) {
		super(pComparator);
	}

	public OrderedList(SortedSet<E> pSortedSet) {
		super(pSortedSet);
	}

	public void add(int pPos, E pObject) {
		// An occupied position is taken by parking the new object at a free slot and swapping, so
		// the former occupant moves to that free slot.
		if (getAt(pPos) != null) {
			pObject.setPosition(getNextFreePosition());
			super.add(pObject);
			switchPositions(getAt(pPos), pObject);
		} else {
			pObject.setPosition(pPos);
			super.add(pObject);
		}
	}

	@Override
	public boolean add(E pObject) {
		// An element without a position gets the next free one from the start index; add always
		// reports true even if the set rejects it.
		if (pObject.getPosition() != null) {
			super.add(pObject);
		} else {
			pObject.setPosition(getNextFreePosition());
			super.add(pObject);
		}
		return true;
	}

	public int getNextFreePosition() {
		return getNextFreePosition(getStartIndex());
	}
	
	public int getNextFreePosition(int startPosition) {
		int currPos = startPosition;
		// Scans linearly from startPosition, so each call is quadratic in the set size.
		while (getAt(currPos) != null) {
			currPos++;
		}
		return currPos;
	}

	public E getAt(int pPos) {
		for (E object : this) {
			// Integer is unboxed for the comparison, so an element with a null position throws
			// here.
			if (object.getPosition() == pPos) {
				return object;
			}
		}
		return null;
	}

	/**
	 * Gets the first possible index for list access.<br>
	 * This method is overridden by OrderedList1 and returns 1
	 * @return 0
	 */
	protected int getStartIndex() {
		return 0;
	}
	
	public void movePositionDown(E pObject) {
		int pos = pObject.getPosition();
		E object2 = getAt(pos + 1);
		if (object2 != null) {
			switchPositions(pObject, object2);
		} else {
			throw new IllegalArgumentException("OrderedList: Repositioning not possible.");
		}
	}

	public void movePositionUp(E pObject) {
		int pos = pObject.getPosition();
		if (pos <= 0) {
			throw new IllegalArgumentException("OrderedList: Repositioning not possible.");

		}
		E object2 = getAt(pos - 1);
		if (object2 != null) {
			switchPositions(pObject, object2);
		} else {
			throw new IllegalArgumentException("OrderedList: Repositioning not possible.");
		}
	}

	/**
	 * removes the object at the given position. Following positions are
	 * moved up.
	 * 
	 * @param pPos
	 *            the position to be removed.
	 * @return returns the removed object.
	 */
	public E remove(int pPos) {
		E object = getAt(pPos);
		if (object != null) {
			// The tail is removed before positions are decremented, because changing positions of
			// elements still in the TreeSet would corrupt its ordering.
			SortedSet<E> objectsFromPos = new TreeSet<E>(tailSet(object));
			super.removeAll(objectsFromPos);

			objectsFromPos.remove(object);
			for (E objectToMove : objectsFromPos) {
				objectToMove.setPosition(objectToMove.getPosition() - 1);
			}
			addAll(objectsFromPos);
			return object;
		}
		throw new IllegalArgumentException("OrderedList: Object not found.");
	}
	
	/**
	 * Removes an object and shifts all following objects one position up.<br>
	 * The original position of the object is taken for removal.
	 * @param pObject an object. Must not be <code>null</code>.
	 */
	public void remove(E pObject) {
		remove(pObject.getPosition().intValue());
	}
	
	/**
	 * This method removes a collection of objects. Following objects are moved up, if necessary.
	 * @param pObjects the collection of objects to be removed. Must not be <code>null</code>.
	 */
	public void remove(Collection<Positionable> pObjects) {
		List<Positionable> sortedObjects = new ArrayList<Positionable>(pObjects);
		// Removal from the highest position downward keeps the positions of the remaining targets
		// unchanged by earlier shifts.
		Collections.sort(sortedObjects, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				Positionable e1 = (Positionable) o1;
				Positionable e2 = (Positionable) o2;
				// '<' and '>' need to be exchanged to assure that the objects with highest position are first in sortedObjects list
				if(e1.getPosition() < e2.getPosition()) {
					return 1;
				}
				if(e1.getPosition() > e2.getPosition()) {
					return -1;
				}
				return 0;
			}
			
		});
		for (Positionable sortedObject : sortedObjects) {
			remove(sortedObject.getPosition().intValue());
		}
	}
	
	private void switchPositions(E pObject1, E pObject2) {
		int pos1 = pObject1.getPosition();
		int pos2 = pObject2.getPosition();
		// Both elements leave the set before their positions change and are re-added after,
		// keeping the tree ordered.
		super.remove(pObject1);
		super.remove(pObject2);
		pObject1.setPosition(pos2);
		pObject2.setPosition(pos1);
		super.add(pObject2);
		super.add(pObject1);
	}
	
	public void fixNegativePositions() {
		if (isEmpty()) {
			return;
		}
		Integer firstPos = iterator().next().getPosition();
		// Only when the first position is below the start index are all elements renumbered
		// consecutively in current order.
		if (firstPos != null && firstPos < getStartIndex()) {
			int fixedPos = getStartIndex();
			for (Positionable p : this) {
				p.setPosition(fixedPos++);
			}
		}
	}
}
