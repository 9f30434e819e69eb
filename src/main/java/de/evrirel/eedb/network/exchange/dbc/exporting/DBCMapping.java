package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.exchange.NameMapping;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Specialized NameMapping for DBC export used for generating standard messages
 * and report to user.
 */
public final class DBCMapping extends NameMapping {
	
	/** Stores a log, which elements were renamed during out export procedure.
	 * It can be reported back to the user for information reasons. * */
	protected SortedSet<String> renamedElementsMessage = new TreeSet<String>();

	
	
	/*
	 * OVERRIDE OF NameMapping
	 * 
	 * __________________________________________________________
	 */

	/**
	 * Gets the new valid name of the message. Adds a message to the log, if a
	 * new name was set.
	 * 
	 * @param pMessageName
	 *            the name of the message.
	 * @return the new valid message name.
	 */
	@Override
	public String getMessage(String pMessageName) {

		String newMessageName = super.getMessage(pMessageName);

		// A note is added only when the base mapping returned a different name; the sorted set
		// drops duplicate notes, so repeated lookups are logged once.
		if (!pMessageName.equals(newMessageName)) {
			renamedElementsMessage.add("INFO - Renamed message " + pMessageName + " " + "to" + " " + newMessageName);
		}

		return newMessageName;
	}

	@Override
	public String getSignal(String pMessageName, String pSignalName) {

		String newSignalName = super.getSignal(pMessageName, pSignalName);

		// The note names the original message as context, since the same signal name can occur in
		// several messages.
		if (!pSignalName.equals(newSignalName)) {
			renamedElementsMessage.add("INFO - Renamed signal " + pSignalName + " in message" + " " + pMessageName + " " + "to"
					+ " " + newSignalName);
		}

		return newSignalName;
	}

	/*
	 * BUSINESS
	 * 
	 * __________________________________________________________
	 */

	/**
	 * Gets the log, which elements were renamed during out export procedure. It
	 * can be reported back to the user for information reasons.
	 * 
	 * @return log, which elements were renamed
	 */
	public SortedSet<String> getRenamedElementsMessage() {
		// Returns the live set, not a copy, so callers see later additions and can change it.
		return renamedElementsMessage;
	}
}
