package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;

import fibex3.net.asam.xml.fbx.tp.asr30.TPCHANNELTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPPDUUSAGETYPE;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Exports the TPPDUUSAGEs and the TPFCPDUUSAGES of the {@link TPCHANNELTYPE}
 * 
 */
public class TPPDUUSAGETYPEExporter{
	
	 /**
     * Constructor
     **/
    public TPPDUUSAGETYPEExporter() {

    }    
    
    /**
     * Calls the export methode that write the values of {@link TPFRMChannel}
     * in the {@link TPCHANNELTYPE}
     * @param fx {@link TPCHANNELTYPE}
     * @param tpChannels the {@link TPFRMChannel}s to export
     * @param idManager Converts the Model Elements into IDs
     */
    public void export(TPCHANNELTYPE fx, Collection<TPFRMChannel> tpChannels, TPIdManager idManager) {
    	// IDs already written across all channels; a usage shared by two channels is emitted only
    	// once per container, so the sets live outside the channel loop.
    	HashSet<String> pduIDs = new HashSet<String>();
    	HashSet<String> pduFCIDs = new HashSet<String>();
		for (TPFRMChannel tpChannel : tpChannels) {
			
			Collection<TriggeredMessage> pdus= getPdus(tpChannel);
			Collection<TriggeredMessage> pdusFC = getPdusFC(tpChannel);
			// Flow-control PDUs are also returned by getMessages, so they are removed here to land
			// only in TPFCPDUUSAGES and never in both lists.
			pdus.removeAll(pdusFC);
			
			for(Message pdu:pdus) {
				// The container is created lazily, so a channel set without PDUs adds no empty
				// TPPDUUSAGES element.
				TPCHANNELTYPE.TPPDUUSAGES fxCont = fx.getTPPDUUSAGES();
				if (fxCont == null) {
					fxCont= fx.addNewTPPDUUSAGES();
				}
				String id = idManager.getTPPduId(tpChannel, pdu);
				// The ID is checked before filling, because addNew would otherwise leave a
				// duplicate empty-ID entry.
				if (!pduIDs.contains(id)) {
					fill(id, tpChannel, pdu, fxCont.addNewTPPDUUSAGE(), idManager);
					pduIDs.add(id);
				}
			}
			
			for (Message pdu : pdusFC) {
				// The same lazy creation applies to the flow-control container; the FC ID set is
				// separate, so one ID may appear once in each list.
				TPCHANNELTYPE.TPFCPDUUSAGES fcCont= fx.getTPFCPDUUSAGES();
				if (fcCont ==null) {
					fcCont = fx.addNewTPFCPDUUSAGES();
				}
				String id = idManager.getTPPduId(tpChannel, pdu);
				if (!pduFCIDs.contains(id)) {
					fill(id, tpChannel, pdu, fcCont.addNewTPFCPDUUSAGE(), idManager);
					pduFCIDs.add(id);
				}
			}
		}
    }
    
    /**
	 * fills the {@link TPPDUUSAGETYPE} with the values of an
	 * {@link Message}
	 * 
	 * @param id
	 *            id of this element
	 * @param tpCh
	 *            {@link TPFRMChannel}
	 * 
	 * @param pdu
	 *            {@link Message}
	 * @param pu
	 *            {@link TPPDUUSAGETYPE}
	 * @param idManager
	 *            Converts the Model Elements into IDs
	 */
	protected void fill(String id, TPFRMChannel tpCh, Message pdu, TPPDUUSAGETYPE pu, TPIdManager idManager) {
		pu.setID(id);
		// The reference points at the PDU triggering on the channel's bus, so the triggering must
		// be registered with the context under that bus and PDU.
		pu.addNewPDUTRIGGERINGREF().setIDREF(idManager.context.getPDUTriggeringId(tpCh.getBus(), pdu));
	}
	private static Collection<TriggeredMessage> getPdus(TPFRMChannel tpChannel) {
		// A LinkedHashSet keeps the connection order and drops a PDU shared by several
		// connections.
		Collection<TriggeredMessage> result = new LinkedHashSet<TriggeredMessage>();
		for (TPFRMConnection each : tpChannel.getConnections()) {
			result.addAll(each.getMessages());
		}
		return result;
	}
	
	private static Collection<TriggeredMessage> getPdusFC(TPFRMChannel tpChannel) {
		Collection<TriggeredMessage> result = new LinkedHashSet<TriggeredMessage>();
		// Connections without a flow-control PDU contribute nothing.
		for (TPFRMConnection each : tpChannel.getConnections()) {
			TriggeredMessage fcPdu = each.getFlowControlMessage();
			if (fcPdu != null) {
				result.add(fcPdu);
			}
		}
		return result;
	}
	
}
