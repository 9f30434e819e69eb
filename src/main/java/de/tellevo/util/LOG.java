package de.tellevo.util;

import org.apache.log4j.Logger;

/**
 * Central access to the application's log4j logger.
 */
public final class LOG {

	/** the logger every caller writes to */
	private static final Logger LOGGER = Logger.getLogger(LOG.class);

	private LOG() {
	}

	/**
	 * @return the application logger
	 */
	public static Logger logger() {
		// Every caller shares this one logger, named after LOG, so its log4j configuration governs
		// all output.
		return LOGGER;
	}
}
