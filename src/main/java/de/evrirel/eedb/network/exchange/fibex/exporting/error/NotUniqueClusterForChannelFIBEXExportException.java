package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.text.MessageFormat;

/**
 * 
 * Exception if no unique cluster can be determined for a channel
 * 
 */
public class NotUniqueClusterForChannelFIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private FlexRayChannel channel;
	private Configuration configuration;

	/**
	 * Simple constructor filling important values
	 * 
	 * @param pChannel
	 *            channel without a unique cluster
	 * @param pConfiguration
	 *            of channel
	 */
	public NotUniqueClusterForChannelFIBEXExportException(FlexRayChannel pChannel, Configuration pConfiguration) {
		// Values go through the setters, so a subclass overriding them affects construction.
		super();
		setChannel(pChannel);
		setConfiguration(pConfiguration);
	}

	/**
	 * creates the localized message of this exeption, which is parametrized with content of channel and config
	 * 
	 * @return string message
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		String message = getLocalizedMessage(this.getClass());
		// The channel name is resolved against the stored configuration, and the configuration's
		// own name is the second argument.
		Object[] args = {getChannel().getNameAndNumber(getConfiguration()),
				getConfiguration().getNameAndNumber()};
		return MessageFormat.format(message, args);
	}

	/**
	 * Gets the channel
	 * 
	 * @return the channel
	 */
	public FlexRayChannel getChannel() {
		return channel;
	}

	/**
	 * Sets the channel
	 * 
	 * @param channel
	 *            channel to set
	 */
	public void setChannel(FlexRayChannel channel) {
		this.channel = channel;
	}

	/**
	 * Gets the configuration
	 * 
	 * @return the configuration
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Sets the configuration
	 * 
	 * @param configuration
	 *            to set
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
}
