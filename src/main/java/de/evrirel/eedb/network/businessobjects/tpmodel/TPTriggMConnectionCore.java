/*
 * Connection core whose connections are filled from signal matrices. One unicast and one multicast
 * matrix are built when the core is constructed. Populate picks entries by the connection's mode
 * and by the sender and receiver ECUs of the connection's channel. Requests flow from the
 * channel's source ECU to its target ECU, and responses flow the reverse way.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel;

import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

public abstract class TPTriggMConnectionCore extends TPMConnectionCore {
	private final transient SignalMatrix uc;
	private final transient SignalMatrix mc;

	protected TPTriggMConnectionCore(Factory ff, TPMChannelCore parent, TPConnection tpCon) {
		super(parent, tpCon);
		// createSignalMatrix runs from this constructor, before any subclass constructor body, so
		// implementations cannot rely on subclass fields being set.
		this.uc = createSignalMatrix(ff, tpCon, TPModel.MODE.UC, parent.getBus(), parent.getCfg());
		this.mc = createSignalMatrix(ff, tpCon, TPModel.MODE.MC, parent.getBus(), parent.getCfg());
	}

	protected abstract SignalMatrix createSignalMatrix(Factory ff, TPConnection con, TPModel.MODE mode, Bus bus,
			Configuration cfg);

	protected Collection<SignalMatrixEntry> getEntries(TPModel.MODE e) {
		switch (e) {
		case UC:
			return uc.getEntries();
		// Functional connections share the multicast matrix.
		case FC:
		case MC:
			return mc.getEntries();
		}
		return null;
	}

	protected Collection<MessageTriggering> getTransfer(ECU tx, TPModel.MODE e, ECU rx) {
		Collection<MessageTriggering> result = new TreeSet<MessageTriggering>();
		Collection<SignalMatrixEntry> entries = getEntries(e);
		for (SignalMatrixEntry se : entries) {

			// An entry counts only when tx is among its senders and rx among its receivers; the
			// TreeSet keeps each triggering once.
			if (se.isReceiver(rx) && se.isSender(tx)) {
				result.add(se.getMessageTriggering());
			}
		}
		return result;
	}

	@Override
	protected void populate(TPMConnection result) {
		assert (result instanceof TPTriggMConnection);
		// Both ECUs come from the channel, not the connection's nodes; swapping them for the
		// second transfer yields the responses.
		ECU tx = result.getChannel().getSrcEcu();
		ECU rx = result.getChannel().getTrgEcu();

		((TPTriggMConnection) result).addRequest(getTransfer(tx, result.getMode(), rx));
		((TPTriggMConnection) result).addResponse(getTransfer(rx, result.getMode(), tx));
	}

	@Override
	public Collection<ECU> getMulticastSenders() {
		// only the first multicast entry is considered
		for (SignalMatrixEntry entry : mc.getEntries()) {
			return entry.getSendersServedAndNotServed();
		}
		return Collections.EMPTY_SET;
	}

	@Override
	public Collection<ECU> getMulticastReceivers() {
		// only the first multicast entry is considered
		for (SignalMatrixEntry entry : mc.getEntries()) {
			return entry.getReceivers();
		}
		// Reached only when the multicast matrix has no entries.
		return Collections.EMPTY_SET;
	}

}
