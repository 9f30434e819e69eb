/*
 * Restricts a communication analysis to one transport-protocol connection on one bus. The
 * constructor builds a CAN TP matrix for the connection and collects the signals of all request
 * and response messages. Each signal is fed to addSignal, which turns the signal's transfers into
 * key nodes and chases them. The overridden chase follows only nodes that share a message with the
 * connection's messages of the matching TP type. The public queries then read the served,
 * transforming and root nodes of the resulting graph, filtered by structure, signal and this bus,
 * to report gateways, endpoint ECUs, multicast ECUs and message triggerings.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix.Entry;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANGUIMatrix;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

public class CommunicationAnalyzerTPConnection extends CommunicationAnalyzer{

	private TPConnection tpConnection;
	private BusWithMessageTriggerings bus;
	/**
	 * Built once in the constructor; every lookup and query below walks its entries again instead
	 * of caching results.
	 */
	private final TPGUIMatrix matrix;
	
	public CommunicationAnalyzerTPConnection(Configuration cfg, TPConnection tpConnection, BusWithMessageTriggerings bus){
		super(cfg);
		this.tpConnection = tpConnection;
		this.bus = bus;
		// The matrix and both fields must be assigned before the loop, because addSignal,
		// getTransfers, chase and getTPType all read them.
		this.matrix = new TPCANGUIMatrix(cfg, tpConnection);
		for(Signal sig: getTpSignals(cfg)){
			addSignal(sig);
		}
	}
	/**
	 * Takes request and response entries only and skips entries whose message has no structure;
	 * the list keeps duplicates, so a message listed by two entries contributes its signals twice.
	 */
	private Collection<Signal> getTpSignals(Configuration cfg) {
		Collection<Signal> res = new ArrayList<>();
		for(Entry entry : matrix.getEntries()){
			if(entry.isResponse() | entry.isRequest()){
				final Message msg = entry.getMessage();
				if(msg.getMessageStructure() == null){
					continue;
				}
				for(Signal signal : msg.getMessageStructure().getSignals(cfg)){
					res.add(signal);
				}
			}
		}
		return res;
	}
	/**
	 * Yields the bus TP type only when the connection's TP type for myCfg equals it; on a mismatch
	 * UNDEFINED is returned, and getMessages then matches only messages whose own TP type is
	 * UNDEFINED.
	 */
	private ECU.TPType getTPType(){
		if(tpConnection.getTPType(myCfg) != bus.getTpType()){
			return ECU.TPType.UNDEFINED;
		}
		return bus.getTpType();
	}
	
	private Collection<SignalTransfer> getTransfers(Signal signal){
		// A set, so a transfer reached through several matching entries is chased only once.
		Collection<SignalTransfer> transfers = new HashSet<>();
		for(Entry entry : matrix.getEntries()){
			// Only request or response entries that are relevant for the signal are taken;
			// the relevance test applies to both kinds of entry.
			if ((entry.isResponse() | entry.isRequest()) && entry.isRelevantForEntry(signal)){
				transfers.addAll(entry.getTransfers()); 
			}
		}
		return transfers;
	}
	/**
	 * The first relevant entry that has a message structure wins; null means addSignal adds
	 * nothing for the signal.
	 */
	private SignalPosition getSigPositionForSignal(Signal signal){
		for(Entry entry: matrix.getEntries()){
			if((entry.isResponse() | entry.isRequest()) && entry.isRelevantForEntry(signal) && entry.getMessageStructure() != null){
				return entry.getMessageStructure().getSignalPosition(myCfg, signal);
			}
		}
		return null;		
	}
	@Override
	public void addSignal(Signal sig){
		SignalPosition pos = getSigPositionForSignal(sig);	
		
		if(pos != null){
			// One sub-info describing the signal's position is shared by every key node created
			// for this signal.
			MessageSubInfo subInfo = new MessageSubInfo(pos);
			for(SignalTransfer transfer : getTransfers(sig)){
				final StructureInfo info = transfer.getInfo();
				// The key node carries only the transfer's structure info and the signal's
				// sub-info, and is passed through the filtering chase below.
				CommNode node = new CommGraph.KeyNode(null, null, info, subInfo, null);
				chase(node);
			}
		}
	}
	@Override
	public void chase(CommNode node){
		// A node whose messages do not overlap the connection's messages is dropped here and never
		// reaches the superclass's chase.
		if(acceptProcessNode(node)){
			super.chase(node);
		}
	}
	public boolean acceptProcessNode(CommNode node){
		// Both the TP type and the message set are recomputed from the matrix on every call;
		// node.getInfo() must be non-null in the next line.
		Collection<Message> tpConnMessages = getMessages(getTPType());
		return !CollectionsOps.intersect(tpConnMessages , node.getInfo().getMessages()).isEmpty();
	}
	private Collection<Message> getMessages(ECU.TPType tpType) {
		Collection<Message> messages = new HashSet<>();
		for(TPGUIMatrix.Entry entry : matrix.getEntries()){
			// As in getTransfers(Signal), the null and TP type checks apply to request and
			// response entries alike.
			if((entry.isResponse() | entry.isRequest()) && entry.getMessage()!= null && entry.getMessage().getTPType() == tpType){
				messages.add(entry.getMessage());
			}
		}
		return messages;
	}
	
	@Override
	protected Collection<AbstractTransfer> getTransfers(CommNode node) {
		// Computed once; because it is tested before the dereferences in the condition, a node
		// missing its info or sub-info matches no entry and yields an empty list.
		final boolean validNode = (node.getInfo() != null && node.getSubInfo() != null);
		Collection<AbstractTransfer> transfers = new ArrayList<>();
		for(Entry entry: matrix.getEntries()){
			if((entry.isResponse() | entry.isRequest()) && validNode && 
					ObjectUtilities.areObjectsEqual(entry.getMessageStructure(), node.getInfo().getStructure()) && 
					entry.isRelevantForEntry(node.getSubInfo().getSignal())){
				transfers.addAll(entry.getTransfers());
			}
		}
		return transfers;
	}
	
	/**
	 * Served nodes are the base set for every query below, so a node that was never served is
	 * invisible to them.
	 */
	private Collection<CommNode> getServedNodes(){
		Collection<CommNode> res = new ArrayList<>();
		for(CommNode node : getGraph().getNodes()){
			if(node.isServed()){
				res.add(node);
			}
		}
		return res;
	}	
	private Collection<ECU> getECUs(MessageStructure struct, Signal signal, CommNode.Direction dir ){
		Collection<ECU> res = new HashSet<>();
		for(CommNode node: getNodes(struct, signal, dir)){
			res.add(node.getECU());
		}
		return res;		
	}
	/**
	 * Returns the triggering of the first served, valid node on this bus that has the given
	 * structure and signal, or null when none matches.
	 */
	private MessageTriggering getTriggering(MessageStructure struct, Signal signal){
		for(CommNode node : getServedNodes()){
			// The casts below rely on isInvalidNode having checked the info and sub-info types.
			if(isInvalidNode(node)){
				continue;
			}
			if(struct.isSame(((StructureInfo)node.getInfo()).getStructure()) && 
					signal.isSame(((MessageSubInfo)node.getSubInfo()).getSignal()) && bus.isSame(node.getBus())){
				return (MessageTriggering)node.getTriggering();
			}
		}
		return null;
	}
	private Collection<CommNode> getNodes(MessageStructure struct, Signal signal, CommNode.Direction dir ){
		Collection<CommNode> res = new ArrayList<>();
		for(CommNode node : getServedNodes()){
			// Nodes of the other direction are skipped before the validity and match tests.
			if(node.getDir() != dir){
				continue;
			}
			if(isInvalidNode(node)){
				continue;
			}
			if(struct.isSame(((StructureInfo)node.getInfo()).getStructure()) && 
					signal.isSame(((MessageSubInfo)node.getSubInfo()).getSignal()) && bus.isSame(node.getBus())){
				res.add(node);
			}
		}		
		return res;
	}
	private Collection<CommNode> getTrafoNodes(){
		Collection<CommNode> result = new ArrayList<>();
		for(CommNode node : getServedNodes()){
			if(node.isTransforming() && !isInvalidNode(node)){
				result.add(node);
			}
		}
		return result;
	}
	
	/**
	 * Returns true when the info is not a StructureInfo, its structure is null, the sub-info is
	 * not a MessageSubInfo, its signal is null, or the bus is null.
	 */
	private boolean isInvalidNode(CommNode node) {
		return !(node.getInfo() instanceof StructureInfo) || ((StructureInfo)node.getInfo()).getStructure() == null 
				|| !(node.getSubInfo() instanceof MessageSubInfo) || ((MessageSubInfo)node.getSubInfo()).getSignal() == null
				|| node.getBus() == null;
	}
	/**
	 * Gateways for one structure and signal are the ECUs of transforming served nodes on this bus.
	 */
	private Collection<ECU> getGatewaysOnBus(MessageStructure struct, Signal signal) {
		Collection<ECU> res = new HashSet<>();
		for(CommNode node : getTrafoNodes()){
			if(struct.isSame(((StructureInfo)node.getInfo()).getStructure()) && 
					signal.isSame(((MessageSubInfo)node.getSubInfo()).getSignal()) && bus.isSame(node.getBus())){
				res.add(node.getECU());
			}
		}
		return res;
	}
	private Collection<ECU> getEndPointEcus(MessageStructure struct, Signal signal, CommNode.Direction dir){
		Collection<ECU> result = new HashSet<>();
		for(CommNode node : getNodes(struct, signal, dir)){
			if(node.isProcessing()){
				result.add(node.getECU());
			}
		}
		return result;
	}
	
	/**
	 * Intersects the gateway sets of all signals, so only a gateway forwarding every signal
	 * remains. An empty intermediate set keeps the
	 * result empty. The TreeSet needs ECU to be comparable.
	 */
	public Collection<ECU> getGatewaysOnBus(){
		Collection<ECU> result = new TreeSet<>();
		// The first signal seeds the set; without this flag, retainAll on the empty start set
		// would keep it empty. Example: gateways {G1, G2} for signal A and {G2} for signal B give
		// {G2}. With no signals at all, the result stays empty.
		boolean first = true;
		for(Entry entry : matrix.getEntries()){
			if(entry.isResponse() | entry.isRequest()){
				final Message msg = entry.getMessage();
				if(msg.getMessageStructure() == null){
					continue;
				}
				for(Signal signal : msg.getMessageStructure().getSignals(myCfg)){
					if(first){
						result.addAll(getGatewaysOnBus(msg.getMessageStructure(), signal));
						first = false;
					}
					else{
						result.retainAll(getGatewaysOnBus(msg.getMessageStructure(), signal));
					}
				}
			}
		}	
		return result;
	}		
	
	/**
	 * Only graph roots count here; each one must be processing and pass the validity check.
	 */
	public Collection<ECU> getEndPointEcus(){
		Collection<ECU> result = new HashSet<>();
		for(CommNode node : getGraph().getRoots()){
			if(node.isProcessing() && !isInvalidNode(node)){
				result.add(node.getECU());
			}
		}
		return result;
		
	}
	
	/**
	 * Considers only multicast messages that have a structure; side SRC selects sending (OUT)
	 * nodes and any other side selects receiving (IN) nodes.
	 */
	public Collection<ECU> getMulticastEcus(TPChannelInstance.Side side){
		Collection<ECU> result = new HashSet<>();
		for(Entry entry : matrix.getEntries()){
			if(entry.isResponse() | entry.isRequest()){
				final Message msg = entry.getMessage();
				if(msg.getMessageStructure() == null){
					continue;
				}
				if(msg.getAddressType() != Message.AddressType.MULTICAST){
					continue;
				}
				for(Signal signal : msg.getMessageStructure().getSignals(myCfg)){
					result.addAll(getEndPointEcus(msg.getMessageStructure(), signal, side == TPChannelInstance.Side.SRC ? CommNode.Direction.OUT : CommNode.Direction.IN));
				}
			}
		}
		return result;
	}	
	/**
	 * For messages whose address type fits the mode, a signal's triggering is added when tx has an
	 * OUT node and rx an IN node for that structure and signal on this bus.
	 */
	public Collection<MessageTriggering> getMessages(ECU tx, TPModel.MODE mode, ECU rx){
		// The TreeSet removes triggerings that compare equal, so MessageTriggering must be
		// comparable.
		Collection<MessageTriggering> result = new TreeSet<>();
		for(Entry entry : matrix.getEntries()){
			if(entry.isResponse() | entry.isRequest()){
				final Message msg = entry.getMessage();
				if(msg.getMessageStructure() == null){
					continue;
				}
				// only messages whose address type matches the requested mode
				if(!(msg.getAddressType() == Message.AddressType.MULTICAST && mode == TPModel.MODE.MC)
						&& !(msg.getAddressType() == Message.AddressType.UNICAST && mode == TPModel.MODE.UC)){
					continue;
				}
				for(Signal signal : msg.getMessageStructure().getSignals(myCfg)){
					if(this.getECUs(msg.getMessageStructure(), signal, CommNode.Direction.OUT).contains(tx) && this.getECUs(msg.getMessageStructure(), signal, CommNode.Direction.IN).contains(rx)){
						// May be null when no valid served node matches; such signals add nothing.
						MessageTriggering triggering = getTriggering(msg.getMessageStructure(), signal);
						if(triggering != null){
							result.add(triggering);
						}
					}
				}
			}
		}	
		return result;
	}
}
