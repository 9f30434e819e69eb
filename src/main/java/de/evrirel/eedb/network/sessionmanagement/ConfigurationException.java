package de.evrirel.eedb.network.sessionmanagement;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

/**
 * @brief Exception, die von Operationen auf und in Konfigurationen geworfen
 *        wird, wenn gewisse Vorbedingungen nicht erfuellt sind
 */
public abstract class ConfigurationException extends LocalizedException {

	private Configuration configuration;

	/**
	 * The configuration must not be null, since getLocalizedMessage reads its name.
	 */
	public ConfigurationException(Configuration c) {
		configuration = c;
	}

	/**
	 * @brief Liefert die Konfiguration, zu der die Exception erzeugt wurde
	 * @return Konfiguration
	 */
	protected Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public String getLocalizedMessage() {
		// The message text is looked up per concrete exception class, and {0} is filled with the
		// configuration's name and number.
		String message = getLocalizedMessage(getClass());
		String[] args = { this.getConfiguration().getNameAndNumber() };

		return MessageFormat.format(message, args);
	}
}
