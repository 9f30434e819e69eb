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
		// Never returns 0 for distinct elements with equal positions, so the set keeps both; equal
		// positions sort by insertion attempt.
		if (pPos1 == pPos2) {
			result = 0;
		
		} else {
			// Elements without a position sort before all positioned ones.
			if (pPos1.getPosition() == null) {
				if (pPos2.getPosition() == null) {
					result = -1;
				} else {
					result = -1;
				}
			} else {
				if (pPos2.getPosition() == null) {
					result = 1;
				} else {
					result = pPos1.getPosition() <= pPos2.getPosition() ? -1 : 1;
				}
			}
		}
		return result;
	}

	public static Comparator<Positionable> getInstance() {
		return SINGLE_INSTANCE;
	}
}
