package de.evrirel.eedb.network.exchange.factory;

import de.evrirel.eedb.network.factory.Factory;

/**
 * Base filter context class, which adds access to factory to filter context classes with code that
 * is acutally executing an filter.
 * 
 */
public abstract class FilterContext {
	/** Factory used by filter execution */
	private final Factory factory;

	/**
	 * Protected constructor, which is called by subclasses.
	 * 
	 * @param pProxiedFactory
	 *            factory used by filter execution
	 */
	protected FilterContext(Factory pProxiedFactory) {
		// The factory is stored as given and is never replaced, so every filter run through this
		// context uses the same instance.
		factory = pProxiedFactory;
	}

	/**
	 * Returns factory instance used by filter execution
	 * 
	 * @return factory instance used by filter execution
	 */
	public final Factory getFactory() {
		// Final, so subclasses cannot swap in a different factory than the one passed at
		// construction.
		return factory;
	}
}
