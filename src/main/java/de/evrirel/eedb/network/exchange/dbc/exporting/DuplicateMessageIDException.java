package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.tellevo.collection.CollectionsOps;

import java.text.MessageFormat;
import java.util.Collection;

/**
 * Represents an {@link Exception} which is thrown when the same {@link String} message ID has been found more than once. 
 *
 */
public class DuplicateMessageIDException extends DBCExportException {

	/**
	 * Collection of duplicate message IDs.
	 */
	private Collection duplicateIDs;

	/**
	 * Create a DuplicateMessageIDException using the given duplicate IDs.
	 */
	public DuplicateMessageIDException(Collection duplicateIDs) {
		// The collection is kept by reference and read only when the message is built.
		this.duplicateIDs = duplicateIDs;
	}

	/**
	 * Getter method for the {@link Collection} of duplicate {@link String} message IDs.
	 * @return duplicateIDs The {@link Collection} of duplicate {@link String} message IDs
	 */
	private Collection getDuplicateIDs() {
		return duplicateIDs;
	}

	/**
	 * JavaDoc see {@link DBCExportException#getLocalizedMessage()}
	 */
	public String getLocalizedMessage() {
		String exceptionMessage = getLocalizedMessage(getClass());
		String[] args = new String[1];
		// Fills placeholder {0} in the localized text with the duplicate IDs, sorted and separated
		// by commas.
		args[0] = CollectionsOps.sortedCommaSeparatedList(getDuplicateIDs());
		return MessageFormat.format(exceptionMessage, args);
	}

}
