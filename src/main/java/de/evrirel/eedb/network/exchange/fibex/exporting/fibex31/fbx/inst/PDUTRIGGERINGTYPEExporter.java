/*
 * Creates the FIBEX PDU triggering entries for one message on a channel and hands their timing
 * content to a PDUTIMINGSExporter. A message whose structure has multiplex groups gets one
 * triggering per group, ordered by multiplex code and paired by position with the dynamic-part
 * cycle times and start offsets. Such a message also gets one triggering for the static part
 * unless that part is empty. Any other message gets a single triggering. Timings are added only
 * when exportTimings finds something to write, and the timings exporter can be replaced through
 * its setter.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.PartitionMap;

import fibex3.net.asam.xml.fbx.CHANNELTYPE;
import fibex3.net.asam.xml.fbx.PDUREFDocument;
import fibex3.net.asam.xml.fbx.PDUTIMINGS;
import fibex3.net.asam.xml.fbx.PDUTRIGGERINGTYPE;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDUTRIGGERINGTYPEExporter {
	
	// ***************************** ATTRIBUTES *****************************
	
	private PDUTIMINGSExporter timingsExporter = new PDUTIMINGSExporter();
	
	// ************************* GETTERS & SETTERS *************************

	public PDUTIMINGSExporter getTimingsExporter() { return timingsExporter; }

	public void setTimingsExporter(PDUTIMINGSExporter pTimingsExporter) { timingsExporter = pTimingsExporter; }
	
	// ********************************* EXPORT METHODS *********************************
	
	public PDUTRIGGERINGTYPE export(FIBEX31ExportContext _context, CHANNELTYPE pChannelType, FlexRayChannel pChannel, PDUTriggering triggering) {
		// getPDUTRIGGERINGS returns null until the container exists, and every addNewPDUTRIGGERING
		// call below goes through it.
		if (pChannelType.getPDUTRIGGERINGS() == null) {
			pChannelType.addNewPDUTRIGGERINGS();
		}
		Configuration cfg = _context.config;
		MessageStructure messageStructure = triggering.getMessage().getMessageStructure();
		// Without a message structure, only the empty container is added and null is returned.
		if (messageStructure != null) {
			PartitionMap<Integer, SignalPosition> muxSignalPositionGroups = messageStructure.getMUXSignalPositionGroups(cfg);
			boolean isCyclic = triggering.isSendTypeCyclic(cfg);
			// export multiplexed PDUTriggerings
			if (!muxSignalPositionGroups.keySet().isEmpty()) {
				List<BigDecimal> dynamicPartsCycleTime = triggering.getMUXCycleTimeDynamicParts(cfg);
				List<Integer> dynamicPartsStartOffset = triggering.getMUXStartDelayTimeDynamicParts(cfg);
				List<Integer> muxGroups = new ArrayList<Integer>(muxSignalPositionGroups.keySet());
				// Sorting ascending makes index i of the dynamic-part lists belong to the i-th
				// smallest multiplex code; e.g. codes {3,1,2} with cycle times [10, 0] give code 1
				// → 10 ms, code 2 → 0 ms and code 3 → null.
				Collections.sort(muxGroups);
				for (int i = 0; i < muxGroups.size(); i++) {
					boolean zeroDynamicPart = false;
					Integer muxGroup = muxGroups.get(i);
					// When a list is shorter than the number of groups, the remaining groups get a
					// null cycle time or offset.
					BigDecimal cycleTime = dynamicPartsCycleTime.size() > i ? dynamicPartsCycleTime.get(i) : null;
					Integer startDelay = dynamicPartsStartOffset.size() > i ? dynamicPartsStartOffset.get(i) : null;
					// set the zeroDynamicPart flag, if the dynamic part's cycle time has value 0.
					// in this case, no timings will be exported for this dynamic part at all.
					if (cycleTime != null && (cycleTime.doubleValue() == 0)) {
						zeroDynamicPart = true;
					}
					PDUTRIGGERINGTYPE muxPduTriggeringType = pChannelType.getPDUTRIGGERINGS().addNewPDUTRIGGERING();
					muxPduTriggeringType.setID(_context.getMultiplexPDUTriggeringId(pChannel, triggering.getMessage(), muxGroup));
					PDUREFDocument.PDUREF muxPduRef = muxPduTriggeringType.addNewPDUREF();
					muxPduRef.setIDREF(_context.getMultiplexedSwitchedPDUId(triggering.getMessage(), muxGroup));
					// With a zero cycle time neither branch writes TIMINGS, even for a cyclic
					// message, because the else branch also requires !zeroDynamicPart; a cyclic
					// message with a null cycle time still gets a cyclic timing with a zero
					// repeating range.
					if (isCyclic && !zeroDynamicPart) {
						getTimingsExporter().exportCyclicTiming(_context, muxPduTriggeringType.addNewTIMINGS(), cycleTime, startDelay);
					} else if (exportTimings(_context, triggering, muxGroup) && !zeroDynamicPart) {
						getTimingsExporter().export(_context, muxPduTriggeringType.addNewTIMINGS(), pChannel, triggering, muxGroup);
					}
				}
				// export static PDUTriggering
				PDUTRIGGERINGTYPE pduTriggeringType = null;
				if (!messageStructure.hasEmptyStaticPart(cfg)) {
					pduTriggeringType = pChannelType.getPDUTRIGGERINGS().addNewPDUTRIGGERING();
					pduTriggeringType.setID(_context.getStaticPDUTriggeringId(pChannel, triggering.getMessage()));
					PDUREFDocument.PDUREF pduRef = pduTriggeringType.addNewPDUREF();
					pduRef.setIDREF(_context.getStaticPDUId(triggering.getMessage()));
					if (isCyclic) {
						getTimingsExporter().exportCyclicTiming(_context, pduTriggeringType.addNewTIMINGS(), triggering);
					} else if (exportTimings(_context, triggering, null)) {
						getTimingsExporter().export(_context, pduTriggeringType.addNewTIMINGS(), pChannel, triggering, null);
					}
				}
				// In the multiplexed case only the static triggering is returned, or null when the
				// static part is empty, even though the group triggerings have already been added
				// to the channel.
				return pduTriggeringType;
			} else {
				// export PDUTriggering for messages without multiplex groups
				PDUTRIGGERINGTYPE pduTriggeringType = pChannelType.getPDUTRIGGERINGS().addNewPDUTRIGGERING();
				pduTriggeringType.setID(_context.getPDUTriggeringId(pChannel, triggering.getMessage()));
				PDUREFDocument.PDUREF pduRef = pduTriggeringType.addNewPDUREF();
				pduRef.setIDREF(_context.getPDUId(triggering.getMessage()));
				// Unlike the multiplexed branch, a cyclic message here goes through export, which
				// adds its cyclic entry only when the DBC message send type is DBC_CYCLIC.
				if (exportTimings(_context, triggering, null)) {
					PDUTIMINGS timings = pduTriggeringType.addNewTIMINGS();
					getTimingsExporter().export(_context, timings, pChannel, triggering, null);
				}
				return pduTriggeringType;
			}
		}
		return null;
	}

	/** 
	 * Checks if timings for the given triggering should exported:<br/>
	 * If the cycle type of the triggering is cyclic, true will be returned.<br/>
	 * If the cycletype is NOT cyclic, the signal triggerings of the triggering:<br/>
	 * that are not of type NO_SIG_SEND_TYPE or CYCLIC will be filtered;<br/>
	 * if matching signal triggerings are left, true will be returned, otherwise false.
	 */
	private boolean exportTimings(FIBEX31ExportContext _context, PDUTriggering triggering, Integer muxCode) {
		// Checking first keeps empty TIMINGS elements out of the output: a non-cyclic triggering
		// gets timings only when it has at least one timing-relevant signal for muxCode.
		if (triggering.isSendTypeCyclic(_context.config)) {
			return true;
		} else {
			return !getTimingsExporter().getTimingRelevantSignalTriggerings(_context, triggering, muxCode).isEmpty();
		}
	}
}
