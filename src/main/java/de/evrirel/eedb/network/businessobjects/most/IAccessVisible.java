/*
 * Declares read access to the visibility, and string access that may throw
 * AccessVisibilityException.
 */
package de.evrirel.eedb.network.businessobjects.most;

public interface IAccessVisible
{
	public AccessVisibility getAccessVisibility();
	
	public String getAccessVisibilityAsString();

	public void setAccessVisibilityAsString(String accessVisibilityAsString) throws AccessVisibilityException;

}
