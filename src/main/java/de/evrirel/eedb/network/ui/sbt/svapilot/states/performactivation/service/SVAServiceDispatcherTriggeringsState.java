package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Dispatcher zu allen Triggerings über Strukturen; er stellt die Prüfung einer Struktur bereit, ob dort entsprechendes dann angemeldet ist
 */
public class SVAServiceDispatcherTriggeringsState extends SVAState {

	private Collection<MessageStructure> structures;
	private HashMap<EthernetPDU, EthernetFrame> pduFrameMap;

	private Iterator<EthernetPDU> pduIterator = null;

	/**
	 * @param context
	 * @param structures -> interessante Strukturen / Signale aus der Selektion in der Struktur-Baumauswahl
	 * @param pduFrameMap -> Map von PDUs auf Frames
	 */
	public SVAServiceDispatcherTriggeringsState(SVAContext context, Collection<MessageStructure> structures, HashMap<EthernetPDU, EthernetFrame> pduFrameMap) {
		super(context);
		this.structures = structures;
		this.pduFrameMap = pduFrameMap;
		// Walks over the PDUs of the map; the order follows the HashMap and is not fixed.
		this.pduIterator = pduFrameMap.keySet().iterator();
	}

	@Override
	protected SVAResult process() {
		if (pduIterator.hasNext()) {
			EthernetPDU pdu = pduIterator.next();

			// The frame for this PDU is the one the check state monitors, and this dispatcher is
			// the next state after the triggering.
			SVAServiceCheckIsMessageAvailableState nextState = new SVAServiceCheckIsMessageAvailableState(context, this, pduFrameMap.get(pdu));
			nextState.setSelectedElements(Collections.singleton(pdu));
			// This call replaces the selection of the PDU set on the line above, so only the
			// message structure of the PDU stays selected.
			nextState.setSelectedElements(Collections.singleton(pdu.getMessageStructure()));
			context.setNextState(nextState);
			return OK;
		}
		else {
			// alle Triggerings geprüft -> Aktivierung der Strukturen
			context.setNextState(new SVAServiceDispatcherActivationState(context, structures));
			return OK;
		}
	}
}
