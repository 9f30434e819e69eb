/*
 * Declares the replacement of a reference to one parameter by another.
 */
package de.evrirel.eedb.network.businessobjects.most;

public interface FlexibleUserOfParameter {

	public void exchangeParameter(AbstractParameter oldParameter, AbstractParameter newParameter);
	
}
