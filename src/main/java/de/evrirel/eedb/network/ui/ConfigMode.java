package de.evrirel.eedb.network.ui;

/**
 * Represents the two kinds of configurations that can be used to search for
 * elements.
 *
 */
public enum ConfigMode {
	/**
	 * Uses the current configuration.
	 */
	CONTEXT,
	/**
	 * Searches in all configurationtypes.
	 */
	ALL,
}
