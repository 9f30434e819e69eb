package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.tellevo.util.PartitionMap;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents an {@link Exception} which is thrown when {@link Signal}s with incorrect attributes have been found.
 *
 */
public class SignalsWithIncorrectAttributesDBCExportException extends DBCExportException {

	/**
	 * Collection of {@link PartitionMap} for {@link Signal}s with Incorrect Attributes.
	 */
	private PartitionMap signalsInMessagesWithIncorrectAttributes;

	/**
	 * Create a SignalsWithIncorrectAttributesDBCExportException using the given {@link PartitionMap}.
	 */
	public SignalsWithIncorrectAttributesDBCExportException(PartitionMap signalsInMessagesWithIncorrectAttributes) {
		this.signalsInMessagesWithIncorrectAttributes = signalsInMessagesWithIncorrectAttributes;
	}

	/**
	 * JavaDoc see {@link DBCExportException#getLocalizedMessage()}
	 */
	public String getLocalizedMessage() {
		String exceptionMessage = getLocalizedMessage(getClass());
		// Builds, for example, {"M1": {"S1", "S2"}, "M2": {"S3"}}.
		StringBuffer buffer = new StringBuffer("{");
		for (Iterator it = getSignalsInMessagesWithIncorrectAttributes().keySet().iterator(); it.hasNext(); ) {
		  	CANMessage message = (CANMessage)it.next();
			Set signals = getSignalsInMessagesWithIncorrectAttributes().getPartition(message);
			// Messages with an empty partition are skipped, but the comma test below still looks
			// at the next key, so a trailing comma can remain when the last keys are empty.
			if (!signals.isEmpty()) {
			  	buffer.append("\"" + message.getName() + "\": {");
			  	for (Iterator it2 = signals.iterator(); it2.hasNext(); ) {
					Signal signal = (Signal)it2.next();
					buffer.append("\"" + signal.getName() + "\"");
					if (it2.hasNext()) buffer.append(", ");
			  	}
			  	buffer.append("}");
			  	// The separator is added only while more keys follow.
			  	if (it.hasNext()) buffer.append(", ");
			}
		}
		buffer.append("}");
		String[] args = new String[1];
		args[0] = buffer.toString();
		return MessageFormat.format(exceptionMessage, args);
	}

	/**
	 * Getter method for the {@link PartitionMap} for {@link Signal}s with Incorrect Attributes.
	 * @return signalsInMessagesWithIncorrectAttributes The {@link PartitionMap} for {@link Signal}s with Incorrect Attributes.
	 */
	private PartitionMap getSignalsInMessagesWithIncorrectAttributes() {
		return signalsInMessagesWithIncorrectAttributes;
	}

}
