/*
 * Integer interval bounds shared by logical values and physical ranges.
 */
package de.evrirel.eedb.network.businessobjects.can;

import java.math.BigInteger;

public interface SignalEncodingRange
{
	public BigInteger getMinValue();

	public BigInteger getMaxValue();
}
