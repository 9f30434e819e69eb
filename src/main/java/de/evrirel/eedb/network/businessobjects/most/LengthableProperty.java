/*
 * A contract for objects that have a nullable Integer length and a range check.
 */
package de.evrirel.eedb.network.businessobjects.most;

public interface LengthableProperty {

	Integer getLength();
	
	void setLength(Integer length);
	
	boolean isOutOfRange();

}
