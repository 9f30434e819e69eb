package de.tellevo.collection;

import java.io.Serializable;
import java.util.Comparator;

final class PositionComparator<E extends Positionable> implements Comparator<E>, Serializable {

	private static final Comparator<Positionable> SINGLE_INSTANCE = new PositionComparator<Positionable>();
	
	private PositionComparator() {
		super();
	}
	
	@Override
	public int compare(E pPos1, E pPos2) {
		int result;
		// Distinct elements with equal positions are told apart by identity hash code, the same way
		// in both argument orders, so the set keeps both and finds each of them again.
		if (pPos1 == pPos2) {
			result = 0;
		
		} else {
			// Elements without a position sort before all positioned ones.
			if (pPos1.getPosition() == null) {
				if (pPos2.getPosition() == null) {
					result = 0;
				} else {
					result = -1;
				}
			} else {
				if (pPos2.getPosition() == null) {
					result = 1;
				} else {
					result = pPos1.getPosition().compareTo(pPos2.getPosition());
				}
			}
			if (result == 0) {
				result = Integer.compare(System.identityHashCode(pPos1), System.identityHashCode(pPos2));
			}
		}
		return result;
	}

	public static Comparator<Positionable> getInstance() {
		return SINGLE_INSTANCE;
	}
}
