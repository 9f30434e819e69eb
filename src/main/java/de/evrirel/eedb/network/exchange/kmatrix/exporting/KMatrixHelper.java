/*
 * Static helpers for the matrix export. Some select an ECU's module instances on a bus, either all
 * of them minus the deselected ones or only the non-export ones, and others map Ethernet ports to
 * the modules connected to them. The rest build text comments for signal matrix entries. These
 * comment builders share one rule through isOldBitCommentRelevant: an entry qualifies only when
 * its B_ALT sub transformations that have a source structure all point to one structure, and
 * entries with several such structures are added to the caller's set as a side effect.
 * computeOldBitComment groups KOP destination positions per message with getSubTransformations and
 * formats each group with computeOldBitCommentPart. computeCycleTimeComment reports the source
 * structure's cycle time only when every non-zero triggering on its source buses agrees.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class for the kmatrixgenerator
 * 
 */
public class KMatrixHelper {
	/**
	 * Returned by getTLFrameType in place of the PDU's own frame type when the PDU is an
	 * application PDU.
	 */
	private static final String APPLICATION = "APPLICATION";

	/**
	 * Computes the list of export module instances for export.
	 */
	public static Collection<ModuleInstance> getExportModuleInstances(ECU ecu, Configuration cfg,
			Bus bus, Class<? extends Module> clazz, Collection<ModuleInstance> deselectedModInstances,
			ExcelExportOptions options) {
		// Any duplicates from the ECU's listing collapse, and the result is a new set that callers
		// may change; getAdditionalModules relies on this when it removes from it.
		Set<ModuleInstance> all = new HashSet<ModuleInstance>();
		for (ModuleInstance mi : ecu.getModuleInstances(cfg, bus, clazz)) {
			all.add(mi);
		}
		// A null or empty deselection leaves every listed instance in the result.
		if (deselectedModInstances != null && !deselectedModInstances.isEmpty()) {
			all.removeAll(deselectedModInstances);
		}
		return all;
	}

	/**
	 * Returns the instances selected for export, after deselection, that the ECU does not report
	 * as export modules for this bus and class. For example, 5 selected and 3 exported leaves 2.
	 */
	public static Collection<ModuleInstance> getAdditionalModules(ECU ecu, Configuration cfg, Bus bus,
			Class<? extends Module> clazz, Collection<ModuleInstance> deselectedModInstances,
			ExcelExportOptions options) {
		Collection<ModuleInstance> all = getExportModuleInstances(ecu, cfg, bus, clazz,
				deselectedModInstances, options);
		Set<ModuleInstance> exported = ecu.getExportModuleInstances(cfg, bus, clazz);
		all.removeAll(exported);
		return all;
	}

	public static String getEcuName(Bus bus, ECU ecu, Configuration cfg) {
		// A LIN master ECU is named through the LIN bus; every other ECU, and any ECU on a non-LIN
		// bus, uses its own name.
		if (bus instanceof LINBus && ecu.isLinMaster()) {
			return ((LINBus) bus).getBusmasterOrECUName(ecu);
		}
		return ecu.getName();
	}

	/**
	 * Legacy computation of the old bit comment: lists the destination signal
	 * positions copied from the source of the entry's B_ALT sub transformations.
	 */
	public static String computeLegacyOldBitComment(SignalMatrixEntry e, KMatrix kMatrix,
			KMatrixRenamer renamer) {
		// Only B_ALT sub transformations that have a source info take part; with none, the entry
		// gets null instead of a comment.
		Collection<AusNSubTransformation> subTrafos = e.getSendingAusNSubTransformations();
		List<AusNSubTransformation> subTr = new ArrayList<AusNSubTransformation>();
		for (AusNSubTransformation trafo : subTrafos) {
			if (trafo.getType() == SubTransformation.Type.B_ALT && trafo.getSourceInfo() != null)
				subTr.add(trafo);
		}
		if (subTr.isEmpty())
			return null;
		List<AbstractSubInfo> dstSubInfos = new ArrayList<AbstractSubInfo>();
		for (AusNSubTransformation iAbstractSubInfo : subTr) {
			AusNTransformation tr = iAbstractSubInfo.getTransformation();
			// Sibling KOP sub transformations of the same transformation that copy from the same
			// source info supply the destination positions listed.
			for (AusNSubTransformation str : tr.getSubTransformations()) {
				if (iAbstractSubInfo.getSourceInfo().isEqual(str.getSourceInfo())
						&& str.getType() == SubTransformation.Type.KOP) {
					SignalMatrixEntry le = kMatrix.findEntry(tr.getDestinationInfo(), str
							.getDestinationSubInfo());
					// A position counts only if the matrix holds an entry for it and that entry's
					// sending sub transformation is this very KOP object (identity check).
					if (le == null || le.getSendingAusNSubTransformation() != str) {
						continue;
					}
					dstSubInfos.add(str.getDestinationSubInfo());
				}
			}

		}

		Message dstMsg = e.getMessage();
		List<String> signalPosStrings = new ArrayList<String>();
		// The sub infos are sorted, then the formatted strings are sorted again, so the final
		// order follows the text, which starts with the start byte string. Here nothing is
		// deduplicated and the raw message name is used.
		Collections.sort(dstSubInfos);
		for (AbstractSubInfo subInfo : dstSubInfos) {
			SignalPosition pos = subInfo.getSignalPosition();
			String signalName = renamer.getSignalName(dstMsg, pos.getSignal(), pos
					.getStartByte(), pos.getStartBit());
			String range = "Byte " + pos.getStartByteAsString() + ", Bit "
					+ pos.getBitRangeAsString() + " ";
			signalPosStrings.add(range + signalName);
		}
		Collections.sort(signalPosStrings);
		StringBuilder oldBitsComment = new StringBuilder();
		for (String str : signalPosStrings) {
			// The newline is added only between lines, so the result has no trailing newline.
			if (oldBitsComment.length() != 0) {
				oldBitsComment.append("\n");
			}
			oldBitsComment.append(str);
		}
		return "Botschaft " + dstMsg.getName() + ":\n" + oldBitsComment.toString();
	}

	/**
	 * Computes the old bit comment over all entries of the entry's signal,
	 * grouped per message.
	 */
	public static String computeOldBitComment(SignalMatrixEntry entry, KMatrix kMatrix,
			KMatrixRenamer renamer, Set<SignalMatrixEntry> oldBitEntriesWithAmbigiousSources) {
		// Entries whose B_ALT sources are missing or ambiguous get null; this call also records
		// ambiguous entries in the given set.
		if (!isOldBitCommentRelevant(entry, oldBitEntriesWithAmbigiousSources))
			return null;
		// Every entry carrying the same signal is considered, so the comment covers all messages
		// the signal appears in, not only this entry's.
		Collection<SignalMatrixEntry> allEntries = kMatrix
				.getEntries(entry.getSignalPosition().getSignal());
		HashMap<Message, List<AbstractSubInfo>> oldBitRelevantMessagesToSubTrafos = new HashMap<Message, List<AbstractSubInfo>>();
		List<Message> messages = new ArrayList<Message>();
		for (SignalMatrixEntry signalMatrixEntry : allEntries) {
			if (isOldBitCommentRelevant(signalMatrixEntry, oldBitEntriesWithAmbigiousSources)) {
				// Map keys are only messages with at least one relevant entry. A null message can
				// become a key but stays out of the messages list, so it is never printed.
				oldBitRelevantMessagesToSubTrafos.put(signalMatrixEntry.getMessage(),
						new ArrayList<AbstractSubInfo>());
				if (signalMatrixEntry.getMessage() != null
						&& !messages.contains(signalMatrixEntry.getMessage())) {
					messages.add(signalMatrixEntry.getMessage());
				}
			}
		}
		// Second pass: each entry whose message qualified adds its destination positions, even if
		// that entry itself is not relevant.
		for (SignalMatrixEntry signalMatrixEntry : allEntries) {
			List<AbstractSubInfo> list = oldBitRelevantMessagesToSubTrafos.get(signalMatrixEntry
					.getMessage());
			if (list != null) {
				list.addAll(getSubTransformations(kMatrix, signalMatrixEntry));
			}
		}
		// Messages are printed in their natural order, with blocks separated by a blank line.
		// Empty parts are left out, and trim drops the last separator, so no positions yields an
		// empty string rather than null.
		Collections.sort(messages);
		StringBuffer oldBitBuffer = new StringBuffer();
		for (Message message : messages) {
			String part = computeOldBitCommentPart(message, oldBitRelevantMessagesToSubTrafos
					.get(message), renamer);

			if (StringUtilities.isNotEmpty(part)) {
				oldBitBuffer.append(part);
				oldBitBuffer.append("\n\n");
			}
		}
		return oldBitBuffer.toString().trim();
	}

	private static String computeOldBitCommentPart(Message dstMsg,
			List<AbstractSubInfo> dstSubInfos, KMatrixRenamer renamer) {
		// Null or empty input gives null, which computeOldBitComment skips.
		if (dstSubInfos == null || dstSubInfos.isEmpty()) {
			return null;
		}

		List<String> signalPosStrings = new ArrayList<String>();
		// Sorts the caller's list in place; that list is the map value built in
		// computeOldBitComment.
		Collections.sort(dstSubInfos);
		for (AbstractSubInfo subInfo : dstSubInfos) {
			if (subInfo == null) {
				continue;
			}
			SignalPosition pos = subInfo.getSignalPosition();
			String signalName = renamer.getSignalName(dstMsg, pos.getSignal(), pos
					.getStartByte(), pos.getStartBit());
			String range = "Byte " + pos.getStartByteAsString() + ", Bit "
					+ pos.getBitRangeAsString() + " ";

			// A position reached through several entries of one message is printed once.
			if (!signalPosStrings.contains(range + signalName)) {
				signalPosStrings.add(range + signalName);
			}

		}
		Collections.sort(signalPosStrings);

		StringBuilder oldBitsComment = new StringBuilder();
		for (String str : signalPosStrings) {
			if (oldBitsComment.length() != 0) {
				oldBitsComment.append("\n");
			}
			oldBitsComment.append(str);
		}
		// Unlike the legacy variant, the message name goes through the renamer, which may record a
		// renaming.
		return "Botschaft " + renamer.getMessageName(dstMsg) + ":\n"
				+ oldBitsComment.toString();
	}

	public static boolean isOldBitCommentRelevant(SignalMatrixEntry e,
			Set<SignalMatrixEntry> oldBitEntriesWithAmbigiousSources) {
		// Counts the distinct source structures of B_ALT sub transformations, ignoring null ones.
		// Exactly one makes the entry relevant; zero or two or more do not.
		HashSet<MessageStructure> srcStructures = new HashSet<MessageStructure>();
		for (AusNSubTransformation trafo : e.getSendingAusNSubTransformations()) {
			if (trafo.getType() != SubTransformation.Type.B_ALT
					|| trafo.getSourceStructure() == null)
				continue;
			srcStructures.add(trafo.getSourceStructure());
			// At the second distinct structure, the entry is recorded as ambiguous and the scan
			// stops, since the result is already false.
			if (srcStructures.size() > 1) {
				oldBitEntriesWithAmbigiousSources.add(e);
				break;
			}
		}
		return srcStructures.size() == 1;
	}

	public static String computeCycleTimeComment(SignalMatrixEntry entry, KMatrix kMatrix,
			Set<SignalMatrixEntry> oldBitAmbigiousSources) {
		// Only relevant entries of triggered messages that have a signal position get a cycle time
		// comment.
		if (!isOldBitCommentRelevant(entry, oldBitAmbigiousSources)
				|| !(entry.getMessage() instanceof TriggeredMessage)
				|| entry.getSignalPosition() == null)
			return null;
		Configuration cfg = kMatrix.getConfiguration();
		Signal signal = entry.getSignalPosition().getSignal();
		HashMap<MessageStructure, Collection<Bus>> map = new HashMap<MessageStructure, Collection<Bus>>();
		Collection<SignalMatrixEntry> allEntries = kMatrix.getEntries(signal);
		for (SignalMatrixEntry e : allEntries) {
			// Here every sending sub transformation with a source structure counts, whatever its
			// type. The map collects, per source structure, the source buses across all entries of
			// the signal.
			for (AusNSubTransformation subTrafo : e.getSendingAusNSubTransformations()) {
				if (subTrafo != null && subTrafo.getSourceStructure() != null) {
					if (map.get(subTrafo.getSourceStructure()) == null) {
						map.put(subTrafo.getSourceStructure(), new HashSet<Bus>());
					}
					map.get(subTrafo.getSourceStructure()).addAll(subTrafo.getSourceBusses(cfg));
				}
			}
		}
		// Zero source structures, or more than one, give no single source cycle time.
		if (map.keySet().size() != 1) {
			return null;
		}
		MessageStructure str = map.keySet().iterator().next();
		BigDecimal cycleTime = null;
		// Differing cycle times on the source busses: no comment at all
		busLoop: for (Bus bus : map.get(str)) {
			// Buses without message triggerings are skipped. On the others, each triggering of the
			// structure with a non-zero first cycle time must match the first one found: 100 and
			// 100 gives 100, while 100 and 200 gives null.
			if (bus instanceof BusWithMessageTriggerings) {
				Set<MessageTriggering> triggerings = ((BusWithMessageTriggerings) bus)
						.findTriggeringsFor(cfg, str);
				for (MessageTriggering trig : triggerings) {
					if (trig != null && trig.getCycleTime1(cfg) != null
							&& trig.getCycleTime1(cfg).intValue() != 0) {
						if (cycleTime == null) {
							cycleTime = trig.getCycleTime1(cfg);
						} else if (!cycleTime.equals(trig.getCycleTime1(cfg))) {
							cycleTime = null;
							break busLoop;
						}
					}
				}
			}
		}
		if (cycleTime != null) {
			// intValue drops any fraction, so a cycle time of 12.5 prints as 12.
			return "Zykluszeit der Quellbotschaft [ms]: " + cycleTime.intValue();
		}
		return null;
	}

	private static List<AbstractSubInfo> getSubTransformations(KMatrix matrix, SignalMatrixEntry entry) {
		List<AbstractSubInfo> dstSubInfos = new ArrayList<AbstractSubInfo>();
		HashSet<SignalPosition> addedPositions = new HashSet<SignalPosition>();
		// The destination is the entry's own structure. The source is the structure of the first
		// sending sub transformation whose source info is a StructureInfo, or null if there is
		// none.
		MessageStructure dstStr = entry.getInfo().getStructure();
		MessageStructure srcStr = null;
		for (AusNSubTransformation st : entry.getSendingAusNSubTransformations()) {
			if (st.getSourceInfo() instanceof StructureInfo && srcStr == null) {
				srcStr = ((StructureInfo) st.getSourceInfo()).getStructure();
				break;
			}
		}
		// Scans every transformation of every info of the destination structure for AusN sub
		// transformations that are complete.
		for (StructureInfo info : dstStr.getInfos()) {
			for (Transformation t : info.getTransformations(entry.getConfiguration())) {
				for (SubTransformation st : t.getSubTransformations(entry.getConfiguration())) {
					if (!(st instanceof AusNSubTransformation)
							|| st.getSourceInfo() == null
							|| st.getDestinationSubInfo() == null
							|| st.getSourceStructure() == null)
						continue;
					// Keeps KOP steps from srcStr to dstStr, one per destination signal position.
					// Since source structures are non-null at this point, a null srcStr matches
					// nothing and the list stays empty.
					if (st.getType() != SubTransformation.Type.KOP
							|| !equals(st.getSourceStructure(), srcStr)
							|| !equals(st.getDestinationStructure(), dstStr)
							|| addedPositions.contains(st.getDestinationSignalPosition())) {
						continue;
					}
					dstSubInfos.add(st.getDestinationSubInfo());
					addedPositions.add(st.getDestinationSignalPosition());
				}
			}
		}
		return dstSubInfos;
	}

	/**
	 * Null-tolerant equality: two nulls are equal, a null first argument equals only null, and
	 * otherwise the first argument's equals decides.
	 */
	private static boolean equals(MessageStructure s1, MessageStructure s2) {
		if (s1 == null && s2 == null) {
			return true;
		} else if (s1 == null) {
			return false;
		}
		return s1.equals(s2);
	}

	/**
	 * Computes the map of connected ports to modules for the given bus.
	 */
	public static HashMap<Port, Collection<ModuleInstance>> computePortsMap(ECU ecu, Bus bus,
			Configuration cfg, Collection<ModuleInstance> deselectedModules, ExcelExportOptions options) {
		// Only Ethernet module instances of the ECU are scanned. Each of their ports that lies on
		// this bus, for an export module, maps to the export modules connected to it.
		HashMap<Port, Collection<ModuleInstance>> portsMap = new HashMap<Port, Collection<ModuleInstance>>();

		for (ModuleInstance i : ecu.getModuleInstances(cfg)) {
			if (!i.getModule().isEthernet()) {
				continue;
			}
			for (Port p : i.getModule().getPorts()) {
				// Liegt der Port an einem Bus, der hier exportiert wird?
				if (i.getBusses(cfg, p).contains(bus) && i.isExportModule(cfg)) {
					Set<ModuleInstance> connectedModules = new HashSet<ModuleInstance>();
					// The false argument limits the connected modules to export modules.
					for (ModuleInstance mi : getConnectedModules(p, ecu, bus, cfg,
							deselectedModules, false)) {
						connectedModules.add(mi);

					}
					portsMap.put(p, connectedModules);
				}
			}
		}

		return portsMap;
	}

	public static Set<ModuleInstance> getConnectedModules(Port p, ECU ecu, Bus b, Configuration cfg,
			Collection<ModuleInstance> deselectedModules, boolean all) {
		HashSet<ModuleInstance> result = new HashSet<ModuleInstance>();
		// A connection counts when it runs over this bus and ends at this ECU (both identity
		// checks), and its module instance is active, is an export module unless all is true, and
		// is not deselected. A null deselection list excludes nothing.
		for (NewConnection c : p.getBackECUPortConnections()) {
			// Ist die Verbindung ueber den richtigen Bus? Ist das Modul aktiv?
			// Ist das Modul im richtigen Steuergeraet?
			// Ist das Modul excelexportiert?
			if (c.getBus() == b
					&& c.getModuleInstance().isActive(cfg)
					&& c.getECU() == ecu
					&& (all || c.getModuleInstance().isExportModule(cfg))
					&& (deselectedModules == null || !deselectedModules.contains(c
							.getModuleInstance()))) {
				result.add(c.getModuleInstance());
			}
		}
		return result;
	}

	public static Collection<ModuleInstance> getAdditionalModules(Port p, ECU ecu, Bus b,
			Configuration cfg, Collection<ModuleInstance> deselectedModules) {
		// Active connected modules that are not export modules: all connected ones minus the
		// exported ones.
		Set<ModuleInstance> all = getConnectedModules(p, ecu, b, cfg, deselectedModules, true);
		Set<ModuleInstance> exported = getConnectedModules(p, ecu, b, cfg, deselectedModules, false);
		all.removeAll(exported);
		return all;
	}

	public static String getTLFrameType(PDU pPDU) {
		// Application PDUs report the fixed APPLICATION type; all other PDUs report their own TL
		// frame type.
		return (pPDU.isApplicationDev() ? APPLICATION : pPDU.getTLFrameType());
	}

}
