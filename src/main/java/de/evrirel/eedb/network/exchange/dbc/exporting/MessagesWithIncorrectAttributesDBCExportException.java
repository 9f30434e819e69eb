package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represents an {@link Exception} which is thrown when {@link CANMessage}s with incorrect attributes have been found.
 *
 */
public class MessagesWithIncorrectAttributesDBCExportException extends DBCExportException {

	/**
	 * Collection of {@link CANMessage}s with IncorrectAttributes.
	 */
	private Collection messagesWithIncorrectAttributes;

	/**
	 * Create a MessagesWithIncorrectAttributesDBCExportException using the given messages.
	 */
	public MessagesWithIncorrectAttributesDBCExportException(Collection messagesWithIncorrectAttributes) {
		this.messagesWithIncorrectAttributes = messagesWithIncorrectAttributes;
	}

	/**
	 * JavaDoc see {@link DBCExportException#getLocalizedMessage()}
	 */
	public String getLocalizedMessage() {
		String exceptionMessage = getLocalizedMessage(getClass());
		// Builds a list such as {"Msg1", "Msg2"}, with each name quoted and entries separated by
		// commas.
		StringBuffer buffer = new StringBuffer("{");
		for (Iterator it = getMessagesWithIncorrectAttributes().iterator(); it.hasNext(); ) {
		  	CANMessage message = (CANMessage)it.next();
		  	buffer.append("\"" + message.getName() + "\"");
		  	// The separator is written only between entries, so there is no trailing comma.
		  	if (it.hasNext()) buffer.append(", ");
		}
		buffer.append("}");
		String[] args = new String[1];
		args[0] = buffer.toString();
		// The list fills placeholder {0} in the localized text.
		return MessageFormat.format(exceptionMessage, args);
	}

	/**
	 * Getter method for the {@link Collection} of {@link CANMessage}s with Incorrect Attributes.
	 * @return messagesWithIncorrectAttributes The {@link Collection} of {@link CANMessage}s with Incorrect Attributes.
	 */
	private Collection getMessagesWithIncorrectAttributes() {
		return messagesWithIncorrectAttributes;
	}

}
