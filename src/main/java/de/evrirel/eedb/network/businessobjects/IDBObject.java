/*
 * Adds BigInteger id get/set and an isSame check against a DBObject.
 */
package de.evrirel.eedb.network.businessobjects;

import java.math.BigInteger;

public interface IDBObject extends IBNObject
{
	public BigInteger getId();
	
	public void setId(BigInteger id);
	
	public boolean isSame(DBObject dbObject);
}
