/*
 * Lists the two filter kinds that a DataFilterMap can carry.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.timingmaps;

public enum DataFilterType {
	Always, 
	MASKED_NEW_DIFFERS;
}
