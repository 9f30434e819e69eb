package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

/** Interface used for containers with method to identify specific container as "secure profile 4 container".
 */
public interface IAutosarSecureProfile4 {
	
	/**
	 * Reports whether this container counts as a secure profile 4 container.
	 */
	boolean isSecureProfile4();

}
