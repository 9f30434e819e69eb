package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for containers with method to identify specific container as "active secure container".
 */
public interface IAutosarActiveSecure {
	
	/**
	 * Reports whether this container counts as an active secure container.
	 */
	boolean isActiveSecure();

}
