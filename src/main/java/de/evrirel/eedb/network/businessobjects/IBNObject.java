/*
 * Declares getOriginal, which takes a holder with one public field obj.
 */
package de.evrirel.eedb.network.businessobjects;

public interface IBNObject
{

	static class OriginalValueHolder
	{
		public Object obj;
	}
	
	public void getOriginal(OriginalValueHolder holder);
}
