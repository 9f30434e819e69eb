package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.text.MessageFormat;

/**
 * exceptions should have some information to show up in a nice error message. This object holds this information for
 * this one exception
 * 
 */
public class ECUWithoutControllerParameterFIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private ECU ecu;
	/** configuration of which this ECU is part of */
	private final Configuration configuration;

	/**
	 * Default constructor to set internal values
	 * 
	 * @param pECU
	 *            ECU this exception deals with
	 * @param cfg
	 *            configuration this ECU is part of
	 */
	public ECUWithoutControllerParameterFIBEXExportException(ECU pECU, Configuration cfg) {
		// The ECU may be replaced later through the setter; the configuration is fixed.
		this.setEcu(pECU);
		configuration = cfg;
	}

	/**
	 * Create a localized message for this exception to give the user some understandable hint. Uses pre-defined string
	 * from constants and parametrize it.
	 * 
	 * @return created message
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		// The message pattern is looked up by this class, so its resource text must have a {0}
		// placeholder for the ECU.
		String message = getLocalizedMessage(this.getClass());
		// The ECU name is resolved against the stored configuration each time the message is
		// built.
		Object[] args = {getEcu().getNameAndNumber(configuration)};
		return MessageFormat.format(message, args);
	}

	/**
	 * get ECU this exception is about
	 * 
	 * @return the ecu
	 */
	public ECU getEcu() {
		return ecu;
	}

	/**
	 * set ECU this exception is about
	 * 
	 * @param ecu
	 *            internal ecu representation
	 */
	public void setEcu(ECU ecu) {
		this.ecu = ecu;
	}
}
