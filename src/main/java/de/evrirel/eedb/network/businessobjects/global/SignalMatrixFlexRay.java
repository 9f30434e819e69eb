/*
 * Signal matrix for one FlexRay channel, built with a MessageFilter for the PDU class. It adds a
 * PDU-typed view of the inherited messages and returns the inherited triggering set typed as
 * PDUTriggering.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.HashSet;
import java.util.Set;

/**
 * This object represents the FlexRay Signal Matrix in the E/E Database.
 */
public class SignalMatrixFlexRay extends SignalMatrix {

	public SignalMatrixFlexRay(final Factory ff, final Configuration pConfig, final FlexRayChannel pChannel) {
		super(ff, new MessageFilter(ff, PDU.class), pConfig, pChannel);
	}
	
	public Set<PDU> getPDUs() {
		Set<PDU> pdus = new HashSet<PDU>();
		for (Object messageObj : getMessages()) {
			// Each element is cast to Message first, and only those that are PDUs are kept.
			Message message = (Message) messageObj;
			if (message instanceof PDU) {
				pdus.add((PDU)message);
			}
		}
		return pdus;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Set<PDUTriggering> getMessageTriggerings() {
		// The cast is unchecked and does not inspect the elements; callers get the inherited set
		// itself, typed as PDUTriggering.
		return (Set<PDUTriggering>) super.getMessageTriggerings();
	}
}
