/*
 * Holds one data filter setting: a filter type plus mask and value, which are null when unused.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.timingmaps;

import java.math.BigInteger;

public class DataFilterMap {

	public DataFilterType type;
	public BigInteger mask;
	public BigInteger value;

	public DataFilterMap(DataFilterType type, BigInteger mask, BigInteger value) {
		this.type = type;
		this.mask = mask;
		this.value = value;
	}
}
