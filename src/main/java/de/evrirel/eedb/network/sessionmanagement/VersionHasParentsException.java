package de.evrirel.eedb.network.sessionmanagement;

/**
 * @brief Exception des Versionierungs-Frameworks, wird geworfen wenn eine
 *        Operation nicht ausgeführt werden kann, weil eine Version noch Parents
 *        hat
 */
public class VersionHasParentsException extends ConfigurationException {

	/**
	 * The configuration names which version still has parents in the message.
	 */
	public VersionHasParentsException(Configuration c) {
		super(c);
	}

}
