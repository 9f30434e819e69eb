/*
 * Builds and exports one FLEXRAY-AR-TP-CHANNEL element for a FlexRay cluster and one TP channel
 * type. The constructor copies the optional channel and node parameter sets into fields, groups
 * message short names by FlexRay channel in messagesMap, and builds a sorted list of
 * FlexrayArTpConnection children from connectionsMap. exportInternal then writes the fields as
 * AUTOSAR 4 elements, turns the grouped names into N-PDU references and lets each child connection
 * export itself into the same channel element. Messages that are not on a connection's own channel
 * are looked up on another channel of the cluster.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.autosar.schema.r40.FLEXRAYARTPCHANNEL;
import org.autosar.schema.r40.FLEXRAYARTPCONFIG;
import org.autosar.schema.r40.FRARTPACKTYPE;
import org.autosar.schema.r40.FRARTPACKTYPESIMPLE;
import org.autosar.schema.r40.MAXIMUMMESSAGELENGTHTYPESIMPLE;
import org.autosar.schema.r40.NPDUSUBTYPESENUM;

public class FlexrayArTpChannel extends AbstractModelElement<FLEXRAYARTPCONFIG.TPCHANNELS> {

	/**
	 * Keyed by channel short name, with sorted message short names as values, so N-PDU references
	 * come out ordered within each channel.
	 */
	private Map<String, TreeSet<String>> messagesMap = new HashMap<String, TreeSet<String>>();

	private TPFRChannelParameter.TPAckType ackType;
	private boolean cancellation;
	private boolean extendedAddressing;
	
	private Integer maxAR;
	private Integer maxAS;
	private Integer maxBS;

	private Integer maxRetries;
	private TPFRChannelParameter.TPMsgType maxMsgLength;

	private BigDecimal minSeparationTime;
	private boolean useMulticastMinSepTime;

	private Integer timeoutAR;
	private Integer timeoutAS;
	private Integer timeoutBS;
	private Integer timeoutCR;

	/**
	 * Filled and sorted in the constructor; export writes connections in this order.
	 */
	private final List<FlexrayArTpConnection> tpConnections = new ArrayList<FlexrayArTpConnection>();
	
	

	public FlexrayArTpChannel(AutosarExportModel41 m, FlexrayArTpConfig parent, 
			FlexRayCluster cluster, TPChannelType tpChType,
			TPFRChannelParameter channelParameterSet,
			TPFRNodeParameter nodeParameterSet,
			Collection<ECU> ecus,
			Collection<TPFRMConnection> mConns,
            Map<TPConnection, Set<TPFRMConnection>> connectionsMap
           ) {
		// The bus filter is built from the busses of the cluster and the ECU filter from the given
		// ECUs.
		super(m,
				parent,
				FilterFactory.createBusFilter(FilterFactory.toIdSet(m.getBussesByNetElement(cluster))),
				FilterFactory.createEcuFilter(ecus),
				FilterFactory.noFilter(),
				cluster,
				tpChType,
				channelParameterSet,
				nodeParameterSet
				);

		// Either parameter set may be null; the matching fields then stay null or false, and
		// export leaves out those optional elements or falls back to NO_ACK and ISO.
		if(channelParameterSet != null)
			initChannelParameters(channelParameterSet, mConns);
		if(nodeParameterSet != null)
			initNodeParameters(nodeParameterSet);
		updateLists(mConns, cluster);

		/******* add FLEXRAY-AR-TP connections *******/
		for (final TPConnection conn : CommonAutosarModel.sort(connectionsMap.keySet())) {
			Collection<TPFRMConnection> refs = connectionsMap.get(conn);
		    if (refs == null || refs.isEmpty() || conn.getTPChannelType() != tpChType)
		        continue;
		    // Only the first model connection of each set supplies the channel, target ECUs,
		    // requests and responses; the whole set is still passed to the child connection.
		    TPFRMConnection ref = refs.iterator().next();
		    FlexRayChannel channel = ref.getChannel().getBus();
		    Collection<ECU> relevantEcus = AutosarExportHelper.getTrgEcus(getModel().getCfg(), mConns, ref);
		    // The source ECU is added to the target ECUs, so the child connection sees both ends.
		    relevantEcus.add(ref.getSrcECU());
		    for (Message request : CommonAutosarModel.sort(ref.getRequests())) {
		    	FlexRayChannel aux = channel;
		    	// If the request is not on this channel, the first other channel of the cluster is
		    	// tried; a request found on neither channel produces no connection.
		    	if (!channel.getMessages(getModel().getCfg()).contains(request)) {
		    		Collection<FlexRayChannel> channels = cluster.getFlexRayChannels(getModel().getCfg());
		    		channels.remove(channel);
		    		aux = !channels.isEmpty() ? channels.iterator().next() : null;
		    		if (aux == null || !aux.getMessages(getModel().getCfg()).contains(request))
		    			continue;
		    	}
		    	// Functional or multicast connections get one child per request with a null
		    	// response; all others get one child per request and response pair, using only
		    	// responses on the same channel as the request.
		    	if (ref.isFunctional() || ref.isMulticast()) {
		    		tpConnections.add(new FlexrayArTpConnection(m, this, cluster, aux, ref, refs, request, null, relevantEcus));
		    	} else {
		    		for (Message response : CommonAutosarModel.sort(ref.getResponses())) {
		    			if (!aux.getMessages(getModel().getCfg()).contains(response))
			    			continue;
		    			tpConnections.add(new FlexrayArTpConnection(m, this, cluster, aux, ref, refs, request, response, relevantEcus));
		    		}
		    	}
		    }
		  }
		
		// Sorting relies on the natural ordering of FlexrayArTpConnection.
		Collections.sort(tpConnections);
		
	}

	private void updateLists(Collection<TPFRMConnection> mConns, FlexRayCluster cluster) {
		// With no model connections the map stays empty and export writes no NPDU-REFS element.
		if (mConns ==null) return;

		for (TPFRMConnection tpConn : CommonAutosarModel.sortName(mConns)) {
			updateMessagesMap(tpConn, cluster);
		}
	}

	private void updateMessagesMap(TPFRMConnection tpConn, FlexRayCluster cluster) {
		// Connections without a channel or bus add nothing to the map.
		FlexRayChannel channel = tpConn.getChannel()!=null ? tpConn.getChannel().getBus() : null;
		if (channel == null) return;

		// The entry for the connection's channel is created before any message is checked, so it
		// may stay empty.
		if (!messagesMap.containsKey(getShortNameFromElement(channel)))
			messagesMap.put(getShortNameFromElement(channel), new TreeSet<>());

		for (Message msg : CommonAutosarModel.sort(tpConn.getMessages())) {
			if (channel.getMessages(getModel().getCfg()).contains(msg))
				messagesMap.get(getShortNameFromElement(channel)).add(getShortNameFromElement(msg));
			else {
				// message is not on the connection's channel, try the other channel of the cluster
				Collection<FlexRayChannel> channels = cluster.getFlexRayChannels(getModel().getCfg());
				// Removing the connection's own channel makes the next call pick a different
				// channel of the cluster, if one exists.
				channels.remove(channel);
				FlexRayChannel otherChannel = !channels.isEmpty() ? channels.iterator().next() : null;
				if (otherChannel!= null && otherChannel.getMessages(getModel().getCfg()).contains(msg)){
					if (!messagesMap.containsKey(getShortNameFromElement(otherChannel)))
						messagesMap.put(getShortNameFromElement(otherChannel), new TreeSet<>());
					messagesMap.get(getShortNameFromElement(otherChannel)).add(getShortNameFromElement(msg));
				}
			}
		}

	}

	private void initChannelParameters(TPFRChannelParameter channelParameterSet, Collection<TPFRMConnection> refs) {
		this.ackType = channelParameterSet.getAckType();
		this.cancellation = channelParameterSet.getTransmitCancellation();

		// Only FRTP_TB addressing gives true; FRTP_OB, any other value and null give false.
		this.extendedAddressing = getExtendedAddressing(channelParameterSet.getAdrType());

		this.maxBS = channelParameterSet.getMaxBlockSize();

		this.maxRetries = channelParameterSet.getMaxRetries();
		this.maxMsgLength = channelParameterSet.getMaxMessageLength();

		// Decides whether export also writes the multicast minimum separation time.
		this.useMulticastMinSepTime = isThereMulticast(refs);
		this.minSeparationTime = channelParameterSet.getMinSeparationTime();

		this.timeoutBS = channelParameterSet.getTimoutBs();
		this.timeoutCR = channelParameterSet.getTimoutCr();

	}

	private void initNodeParameters(TPFRNodeParameter nodeParameterSet){
		this.maxAR = nodeParameterSet.getMaxAR();
		this.maxAS = nodeParameterSet.getMaxAS();

		this.timeoutAR = nodeParameterSet.getTimeoutAR();
		this.timeoutAS = nodeParameterSet.getTimeoutAS();
	}

	private boolean isThereMulticast(Collection<TPFRMConnection> refs) {
		if (refs ==null) return false;

		for (TPFRMConnection tpConn : refs) {
			// A model connection counts as multicast when its connection has a functional address.
			if (tpConn.getConnection()!=null && (tpConn.getConnection().getFunctionalAddress(getModel().getCfg()) != null))
				return true;
		}
		return false;
	}

	private FRARTPACKTYPESIMPLE.Enum getAckTypeEnum(){
		// A missing acknowledgement type is exported as NO_ACK; any unmatched value maps to NO_ACK
		// as well.
		if (ackType == null) return FRARTPACKTYPESIMPLE.NO_ACK;
		switch (ackType) {
		case FRTP_ACK_WITHOUT_RT:
			return FRARTPACKTYPE.ACK_WITHOUT_RT;
		case FRTP_ACK_WITH_RT:
			return FRARTPACKTYPE.ACK_WITH_RT;
		default:
			return FRARTPACKTYPE.NO_ACK;
		}
	}

	private MAXIMUMMESSAGELENGTHTYPESIMPLE.Enum getmaxMsgLengthEnum(){
		// A missing maximum message length is exported as ISO, and so is any value other than
		// FRTP_ISO6 and FRTP_L4G.
		if(maxMsgLength == null) return MAXIMUMMESSAGELENGTHTYPESIMPLE.ISO;
		switch (maxMsgLength) {
		case FRTP_ISO6:
			return MAXIMUMMESSAGELENGTHTYPESIMPLE.ISO_6;
		case FRTP_L4G:
			return MAXIMUMMESSAGELENGTHTYPESIMPLE.I_4_G;
		default:
			return MAXIMUMMESSAGELENGTHTYPESIMPLE.ISO;
		}
	}

	private boolean getExtendedAddressing(TPFRChannelParameter.TPAdrType adrTpe){
		if (adrTpe == null) return false;
		switch (adrTpe) {
		case FRTP_TB: 
			return true;
		case FRTP_OB: 
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean isInAutosarTpContext() {
		return true;
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, FLEXRAYARTPCONFIG.TPCHANNELS channels) {
		FLEXRAYARTPCHANNEL channel = channels.addNewFLEXRAYARTPCHANNEL();
		channel.addNewACKTYPE().set(getAckTypeEnum());
		channel.addNewCANCELLATION().setStringValue(String.valueOf(cancellation));
		channel.addNewEXTENDEDADDRESSING().setStringValue(String.valueOf(extendedAddressing));

		if (maxAR !=null) channel.addNewMAXAR().setStringValue(String.valueOf(maxAR));
		if (maxAS !=null) channel.addNewMAXAS().setStringValue(String.valueOf(maxAS));
		if (maxBS !=null) channel.addNewMAXBS().setStringValue(String.valueOf(maxBS));

		// The flow control wait maximum is always written as 15, independent of the parameter
		// sets.
		channel.addNewMAXFCWAIT().setStringValue(String.valueOf(15));

		if (maxRetries !=null) channel.addNewMAXRETRIES().setStringValue(String.valueOf(maxRetries));

		channel.addNewMAXIMUMMESSAGELENGTH().set(getmaxMsgLengthEnum());

		if (minSeparationTime !=null){
			// The multicast separation time reuses the same value as the minimum separation time
			// and is written only when some connection is multicast.
			if(useMulticastMinSepTime)
				channel.addNewMINIMUMMULTICASTSEPERATIONTIME().setDoubleValue(minSeparationTime.doubleValue());
			channel.addNewMINIMUMSEPARATIONTIME().setDoubleValue(minSeparationTime.doubleValue());
		}

		// Multicast segmentation is written on every export, whatever the parameters.
		channel.addNewMULTICASTSEGMENTATION().setStringValue(String.valueOf(FALSE));

		if (!messagesMap.keySet().isEmpty()) {
			FLEXRAYARTPCHANNEL.NPDUREFS references = channel.addNewNPDUREFS();
			for (Map.Entry<String, TreeSet<String>> e : messagesMap.entrySet()) {
				for (String msgName : e.getValue()) {
					// The N-PDU is found by the channel short name and the message short name, and
					// its path becomes the reference text.
					NPDU nPdu = getModel().findElementWithBusMsgName(NPDU.class, e.getKey(), msgName);
					org.autosar.schema.r40.FLEXRAYARTPCHANNEL.NPDUREFS.NPDUREF ref = references.addNewNPDUREF();
					ref.setDEST(NPDUSUBTYPESENUM.N_PDU);
					setText(ref, nPdu.getPath());
				}
			}
		}


		// timeouts are held in milliseconds and exported in seconds
		if (timeoutAR !=null) channel.addNewTIMEOUTAR().setDoubleValue(timeoutAR.doubleValue()/1000.0);
		// Each timeout is divided by 1000, so for example 250 becomes 0.25.
		if (timeoutAS !=null) channel.addNewTIMEOUTAS().setDoubleValue(timeoutAS.doubleValue()/1000.0);
		if (timeoutBS !=null) channel.addNewTIMEOUTBS().setDoubleValue(timeoutBS.doubleValue()/1000.0);
		if (timeoutCR !=null) channel.addNewTIMEOUTCR().setDoubleValue(timeoutCR.doubleValue()/1000.0);

		if (!tpConnections.isEmpty()) {
			FLEXRAYARTPCHANNEL.TPCONNECTIONS connections = channel.addNewTPCONNECTIONS();
			for(FlexrayArTpConnection c : tpConnections) {
				// Every connection appends its own element to the single TPCONNECTIONS element
				// created above.
				c.export(context, connections);
			}
		}

	}

}
