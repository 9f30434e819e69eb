/*
 * Gives elements an integer slot that OrderedList and PositionComparator use to order them.
 */
package de.tellevo.collection;

public interface Positionable {
	
	/**
	 * May be null; OrderedList.add then assigns the next free position.
	 */
	public Integer getPosition();
	
	public void setPosition(int pNewPosition);
}
