/*
 * Connection whose content comes from message triggerings resolved to their triggered messages,
 * kept in separate sorted request and response sets.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;

import java.util.Collection;
import java.util.TreeSet;

public abstract class TPTriggMConnection extends TPMConnection {

	public TPTriggMConnection(TPMChannel bus, TPConnection be, TPMNode srcNode) {
		super(bus, be, srcNode);

	}

	/**
	 * TreeSets, so messages stay in natural order and a message added twice is kept once.
	 */
	protected final Collection<TriggeredMessage> request = new TreeSet<TriggeredMessage>();
	protected final Collection<TriggeredMessage> response = new TreeSet<TriggeredMessage>();

	public void addRequest(Collection<? extends MessageTriggering> triggerings) {
		for (MessageTriggering p : triggerings) {
			request.add(p.getMessage());
		}
	}

	public void addResponse(Collection<? extends MessageTriggering> triggerings) {
		for (MessageTriggering p : triggerings) {
			response.add(p.getMessage());
		}
	}

	@Override
	public Collection<TriggeredMessage> getMessages() {
		// Builds a new merged set on each call; a message present in both request and response
		// appears only once.
		Collection<TriggeredMessage> result = new TreeSet<TriggeredMessage>();
		result.addAll(request);
		result.addAll(response);
		return result;
	}

	@Override
	public Collection<TriggeredMessage> getRequests() {
		// Returns the live set rather than a copy.
		return request;
	}

	@Override
	public Collection<TriggeredMessage> getResponses() {
		return response;
	}
}
