/*
 * Builds three items that share position 1 and checks that PositionComparator orders two of them
 * consistently, and that an OrderedList built from all three keeps every item.
 */
package de.tellevo.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class OrderedListTest {

	private static class Item implements Positionable {
		private Integer position;

		Item(Integer position) {
			this.position = position;
		}

		@Override
		public Integer getPosition() {
			return position;
		}

		@Override
		public void setPosition(int pNewPosition) {
			position = pNewPosition;
		}
	}

	@Test
	public void findsDistinctElementsWithEqualPositions() {
		Item a = new Item(1), b = new Item(1), c = new Item(1);
		Comparator<Positionable> comparator = PositionComparator.getInstance();
		// The sign of compare(b, a) must be the negation of compare(a, b); for example -1 against
		// 1 passes, as does 0 on both sides.
		assertEquals(-Integer.signum(comparator.compare(a, b)), Integer.signum(comparator.compare(b, a)));
		OrderedList<Item> list = new OrderedList<Item>(Arrays.asList(a, b, c));
		assertEquals(3, list.size());
		assertTrue(list.contains(a) && list.contains(b) && list.contains(c));
	}
}
