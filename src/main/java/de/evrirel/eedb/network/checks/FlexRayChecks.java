/*
 * Runs consistency checks on a FlexRay network model, with each nested check taking the object
 * under test, reading it through the configuration supplied by the Factory, and reporting findings
 * to the CheckMonitor as errors or warnings. The checks cover checksum and message-counter
 * signals, transport-protocol modelling, the length of physical range bounds, timing of
 * multiplexed PDUs, scheduling, agreement between channels A and B of a cluster, overlapping PDU
 * layout inside frames, and the absolutely scheduled timing attributes needed for FIBEX export.
 * Some messages are built inline, others are looked up by resource key through getString and
 * filled in with MessageFormat. The checks share no state with each other; only
 * CLUSTER_KEY_SLOT_CHECK keeps the current cluster's channels in fields between its perform method
 * and its helper.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.communication.CommGraph;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NoASTUpdatebitPositionFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NotUniqueASTInPDUIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.WrongASTAttributeBaseCycleFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.WrongASTAttributeCycleRepetitionFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.WrongASTAttributeSlotIdFIBEXExportException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only the nested check classes and a resource lookup; the private constructor keeps it from
 * being instantiated.
 */
public final class FlexRayChecks {

	/**
	 * Counts checksum and message-counter signals in a PDU's message structure and compares them
	 * with the structure's checksum end values; PDUs without a structure produce no result.
	 */
	public static class PDU_CHECKSUM_CHECK extends AbstractCheck {

		public PDU_CHECKSUM_CHECK() {
			super(83, PDU.class, "PDU Checksumme", "Überprüft PDUs mit Checksummen");
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) {
			PDU pdu = (PDU)o;
			Configuration cfg = fct.getConfiguration();
			MessageStructure structure = pdu.getMessageStructure();
			if( structure != null ) {
				int crc8ChecksumCnt = 0;
				int messageCounterCnt = 0;
				for( Signal sig : structure.getSignals(cfg) ) {
					if( sig.isCrc8Checksum() )
						crc8ChecksumCnt++;
					if( sig.isMessageCounter() )
						messageCounterCnt++;
				}

				// Non-null constants mean the PDU carries checksum end values, so at least one
				// checksum and one counter signal must exist. Without constants only a count of
				// exactly one checksum signal is reported here; with two or more, for example, the
				// multiple-signal error below fires instead.
				if( structure.getDbcGenMsgPDUConstants(cfg) != null ) {
					// pdu hat Checksumme -> muss ein Checksummensignal haben
					if( crc8ChecksumCnt == 0 )
						sendError(monitor, fct, pdu, "Fehlendes Checksummensignal", String.format("%s hat Checksummenendwerte aber kein Checksummensignal!", pdu.getName()));
					if( messageCounterCnt == 0 )
						sendError(monitor, fct, pdu, "Fehlendes Botschaftszählersignal", String.format("%s hat Checksummenendwerte aber kein Botschaftszählersignal!", pdu.getName()));
				} else if( crc8ChecksumCnt == 1 )
					sendError(monitor, fct, pdu, "Checksummensignal ohne Checksummenendwerte", String.format("%s hat keine Checksummenendwerte aber ein Checksummensignal!", pdu.getName()));

				// These two tests run whether or not end values exist, so a PDU with end values
				// and two checksum signals gets only the multiple-signal error.
				if( crc8ChecksumCnt > 1 )
					sendError(monitor, fct, pdu, "Mehrere Checksummensignale", String.format("%s hat mehrere Checksummensignale!", pdu.getName()));

				if( messageCounterCnt > 1 )
					sendError(monitor, fct, pdu, "Mehrere Botschaftszählersignale", String.format("%s hat mehrere Botschaftszählersignale!", pdu.getName()));
			}
		}
	}

	/**
	 * Reports checksum signals that are used by more than one PDU triggered on the same channel.
	 */
	public static class CHANNEL_CHECKSUM_CHECK extends AbstractCheck {

		public CHANNEL_CHECKSUM_CHECK() {
			super(84, FlexRayChannel.class, "Channel Checksumme", "Prüft auf Mehrfachverwendung von Checksummensignalen in einem Channel.");
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) {
			FlexRayChannel channel = (FlexRayChannel)o;
			Configuration cfg = fct.getConfiguration();

			// signal->pdus, nur Checksummensignale
			PartitionMap<Signal,PDU> endwerte = new PartitionMap<Signal,PDU>();

			// Builds a partition from each checksum signal to the PDUs of this channel's
			// triggerings whose structure contains that signal.
			for( PDUTriggering t : channel.getMessageTriggerings(cfg) ) {
				PDU pdu = t.getMessage();
				MessageStructure structure = pdu.getMessageStructure();
				if( structure != null ) {
					for( Signal sig : structure.getSignals(cfg) ) {
						if( sig.isCrc8Checksum() )
							endwerte.putPartitionElement(sig, pdu);
					}
				}
			}

			// A partition of two or more PDUs means the signal is reused; the PDU names are sorted
			// so the message text does not depend on iteration order.
			for( Signal sig : endwerte.keySet() ) {
				Collection<PDU> pdus = endwerte.getPartition(sig);
				if( pdus.size() > 1 ) {
					String pduNames = StringUtilities.asSortedName(pdus);
					sendError(monitor, fct, channel, "Mehrfachverwendung als Checksummensignal", String.format("%s wird von mehreren PDUs als Checksummensignal verwendet: %s", sig.getName(), pduNames));
				}
			}
		}
	}

	/**
	 * Verifies that an ECU's FlexRay transport-protocol instances are fully parameterised.
	 */
	public static class ECU_TP_CHECK extends AbstractCheck {

		public ECU_TP_CHECK() {
			super(86, ECU.class, "ECU TP Check", "Überprüft die TP Modellierung auf dem Steuergerät.");
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) {
			ECU ecu = (ECU)o;
			Configuration cfg = fct.getConfiguration();

			// Each FlexRay TP channel instance needs a channel parameter in this configuration.
			for( TPChannelInstance i : ecu.getTpFrChannelInstances(cfg) ) {
				if( i.getParameter(cfg) == null )
					sendError(monitor, fct, ecu, "Fehlender TPChannelParameter", String.format("Bei %s ist für %s kein TPChannelParameter zugewiesen!", ecu.getName(), i.getTPChannelType().toString()));
			}

			// Each TP node instance needs a physical address and a FlexRay node parameter, and the
			// ECU must also carry a TP channel instance of the node's channel type, looked up by
			// that type.
			for( TPNodeInstance i : ecu.getFrTPNodeInstances(cfg) ) {
				if( i.getPhysicalAddress(cfg) == null )
					sendError(monitor, fct, ecu, "Fehlende physikalische Adresse", String.format("Bei %s ist für %s keine physikalische Adresse zugewiesen!", ecu.getName(), i.getTPConnection().getName()));
				if( i.getFrParameter(cfg) == null )
					sendError(monitor, fct, ecu, "Fehlender TPNodeParameter", String.format("Bei %s ist für %s kein TPNodeParameter zugewiesen!", ecu.getName(), i.getTPConnection().getName()));
				if (ecu.getTpFrChannelInstances(cfg, i.getTPChannelType()).isEmpty())
					sendError(monitor, fct, ecu, "Fehlender TP Channel", String.format("Bei %s ist für %s kein TP-Channel angetragen!", ecu.getName(), i.getTPChannelType()));
			}
		}
	}

	public static class PDU_TP_CHECK extends AbstractCheck {

		public PDU_TP_CHECK() {
			super(87, PDU.class, "PDU TP Check", "Überprüft die TP Konformität der PDU.");
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) {
			PDU pdu = (PDU)o;
			Configuration cfg = fct.getConfiguration();

			// An error needs all three conditions: frame type TPL, a message structure, and a MUX
			// signal position in it; a missing structure stops the test before it is dereferenced.
			if( (pdu.getFrameType() == PDU.FrameType.TPL) && (pdu.getMessageStructure() != null) && (pdu.getMessageStructure().getMUXSignalPosition(cfg) != null )){
				sendError(monitor, fct, pdu, "MUX TP PDU", String.format("Die PDU %s hat den Typ %s und ist ein MUX!", pdu.getName(), PDU.FrameType.TPL.toString()));
			}
		}
	}

	/**
	 * Warns about signal physical ranges whose bounds have string forms longer than the export can
	 * hold.
	 */
	public static class PHYSICAL_VALUES_BOUNDS_CHECK extends AbstractCheck {

		public PHYSICAL_VALUES_BOUNDS_CHECK() {
			super(90, PDU.class, "Physikalischer Wertebereich Check", "Überprüft Unter/Obergrenze physikalischer Wertebereiche bei Signalen");
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) {
			Collection<PDUTriggering> triggerings = new ArrayList<PDUTriggering>();

			// Accepts either a PDU, in which case all its triggerings are examined, or a single
			// triggering; any other object returns without a result.
			if( o instanceof PDU )
				triggerings.addAll(((PDU)o).getMessageTriggerings());
			else if( o instanceof PDUTriggering )
				triggerings.add((PDUTriggering)o);
			else
				return;

			// The limit applies to the length of the bound's toString form, so every character
			// counts: a 16-character representation exceeds it, a 15-character one does not.
			final int maxDigits = 15;
			Configuration cfg = fct.getConfiguration();
			for( PDUTriggering pduT : triggerings ) {
				// Triggerings inactive in the current configuration are skipped.
				if( !pduT.isActive(cfg) )
					continue;

				for( CANSignalTriggering t : pduT.getSignalTriggerings(cfg) ) {
					for( SignalEncodingPhysicalRange enc : t.getSignal().getPhysicalEncodings() ) {
						// A warning is sent per offending encoding, so a signal with several such
						// encodings, or triggered in several places, is warned more than once.
						if( enc.getMinValue().toString().length() > maxDigits || enc.getMaxValue().toString().length() > maxDigits ) {
							sendWarning(
								monitor, fct, t.getSignal(), "Physikalischer Wertebereich",
								String.format("Unter/Obergrenze des Signal '%s' sind möglicherweise zu lang und werden für die Ausgabe im Exportformat angepasst!", t.getSignal().getName())
							);
						}
					}
				}
			}
		}
	}

	/**
	 * Validates the static and dynamic timing parts of multiplexed PDUs on a FlexRay channel;
	 * every finding is a warning built from a resource key.
	 */
	public static class MULTIPLEXED_PDU_WITH_INVALID_DYNAMIC_PARTS extends AbstractCheck {

		public MULTIPLEXED_PDU_WITH_INVALID_DYNAMIC_PARTS() {
			super(91, FlexRayChannel.class, FlexRayChecks.getString("Checks.CANChecks.PDU_WITH_WRONG_DYNAMIC_PARTS.Name"), FlexRayChecks
				.getString("Checks.CANChecks.PDU_WITH_WRONG_DYNAMIC_PARTS.Description"));
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			FlexRayChannel flexRayChannel = (FlexRayChannel)o;
			Configuration cfg = fct.getConfiguration();

			// For each multiplexed triggering the dynamic cycle times and start delays are
			// parallel lists indexed by dynamic part, while the static part has one cycle time and
			// one start delay.
			for( PDUTriggering t : flexRayChannel.getMultiplexedMessageTriggerings(fct.getConfiguration()) ) {
				List<BigDecimal> cycleTimesDYNAMIC = t.getMUXCycleTimeDynamicParts(cfg);
				List<Integer> startDelayTimesDYNAMIC = t.getMUXStartDelayTimeDynamicParts(cfg);
				BigDecimal cycleTimeSTATIC = t.getMUXCycleTimeStaticPart(cfg);
				Integer startDelayTimeSTATIC = t.getMUXStartDelayTimeStaticPart(cfg);

				// If the list lengths differ, the overlap test is skipped because parts cannot be
				// paired; the overflow and underflow tests below still run.
				if( cycleTimesDYNAMIC.size() != startDelayTimesDYNAMIC.size() ) {
					// Listen der Zyklus- und Startverzögerungszeiten müssen gleich groß sein
					sendWarning("Checks.CANChecks.MuxPDUSizesDiffer", monitor, fct, o, t);
				} else if( cycleTimesDYNAMIC.size() > 1 ) {
					// jetzt Überlagerung testen
					int expectedCount = 11 * cycleTimesDYNAMIC.size();
					Set<Double> values = new HashSet<Double>();

					// die ersten 11 Vielfachen jeder Zykluszeit (plus Startverzögerung) dürfen nicht zusammenfallen
					for( int i = 0; i <= 10; i++ ) {
						for( int pos = 0; pos < cycleTimesDYNAMIC.size(); pos++ ) {
							// Null cycle times and start delays are treated as 0; the equal list
							// sizes checked above keep both get calls in range.
							double cycle = (cycleTimesDYNAMIC.get(pos) == null) ? 0 : cycleTimesDYNAMIC.get(pos).doubleValue();
							int offset = (startDelayTimesDYNAMIC.get(pos) == null) ? 0 : startDelayTimesDYNAMIC.get(pos).intValue();
							values.add(new Double(cycle * i + offset));
						}
					}

					if( values.size() < expectedCount ) {
						sendWarning("Checks.CANChecks.MuxPDUDynamicPartsOverlap", monitor, fct, o, t);
					}
				}

				// Anzahl Gruppen, Zyklus- und Startverzögerungszeiten vergleichen
				int muxGroups = t.getMUXSignalPositionGroups(cfg).keySet().size();
				if( cycleTimesDYNAMIC.size() > muxGroups )
					sendWarning("Checks.CANChecks.MuxPDUCycleTimeOverflow", monitor, fct, o, t);
				if( startDelayTimesDYNAMIC.size() > muxGroups )
					sendWarning("Checks.CANChecks.MuxPDUStartDelayTimeOverflow", monitor, fct, o, t);

				// Fewer entries than groups is reported only when some node sends signals of the
				// groups that lack timing values.
				if( cycleTimesDYNAMIC.size() < muxGroups || startDelayTimesDYNAMIC.size() < muxGroups ) {
					// Unterlauf nur melden, wenn die Signale der fehlenden Gruppen von einem Knoten gesendet werden
					Collection<Signal> relevantSignals = new HashSet<Signal>(t.getSignalsOfMissingMUXGroups(cfg, cycleTimesDYNAMIC.size() < muxGroups));
					CommunicationAnalyzer ca = new CommunicationAnalyzer(cfg, relevantSignals);
					CommGraph graph = ca.getGraph();

					// Builds a communication graph over just those signals; a single node with a
					// non-empty sender set is enough to report the underflow.
					boolean hasSender = false;
					for (CommNode node : graph.getNodes()) {
						if (!graph.getSenders(node).isEmpty()) {
							hasSender = true;
							break;
						}
					}
					if( hasSender ) {
						if( cycleTimesDYNAMIC.size() < muxGroups )
							sendWarning("Checks.CANChecks.MuxPDUCycleTimeUnderflow", monitor, fct, o, t);
						if( startDelayTimesDYNAMIC.size() < muxGroups )
							sendWarning("Checks.CANChecks.MuxPDUStartDelayTimeUnderflow", monitor, fct, o, t);
					}
				}
				// A null or zero static cycle time counts as no static part; the inverse-rate test
				// that follows runs only when a static cycle time exists.
				if( (cycleTimeSTATIC == null) || (cycleTimeSTATIC.doubleValue() == 0.0d) )
					sendWarning("Checks.CANChecks.MuxPDUNoStaticPart", monitor, fct, o, t);
				if( (cycleTimeSTATIC != null) && (cycleTimeSTATIC.doubleValue() != 0.0d) ) {
					// Summe der Kehrwerte der dynamischen Zykluszeiten darf den Kehrwert der statischen Zykluszeit nicht überschreiten
					if( cycleTimesDYNAMIC.isEmpty() == false ) {
						double sumCycleTime = 0.0d;
						Iterator<BigDecimal> iter = cycleTimesDYNAMIC.iterator();
						while(iter.hasNext()) {
							BigDecimal v = iter.next();
							// Null and zero dynamic cycle times are skipped to avoid division by
							// zero. Example: static 10 allows a rate sum of 0.1; dynamic 20 and 40
							// give 0.075, which passes, while 10 and 20 give 0.15, which warns.
							if( (v != null) && (v.doubleValue()) != 0.0d )
								sumCycleTime += (1.0d / v.doubleValue());
						}

						if( sumCycleTime > (1.0d / cycleTimeSTATIC.doubleValue()) ) {
							sendWarning("Checks.CANChecks.MuxPDUInverseCycleTimeInvalid", monitor, fct, o, t);
						}

					}
				}

				// die statische Startverzögerung muss unter den dynamischen Startverzögerungen vorkommen
				if( startDelayTimeSTATIC != null ) {
					// The static start delay must equal one of the dynamic start delays; compareTo
					// is used for value equality and null entries never match.
					boolean found = false;
					Iterator<Integer> iter = startDelayTimesDYNAMIC.iterator();
					while(iter.hasNext()) {
						Integer i = iter.next();
						if( (i != null) && (i.compareTo(startDelayTimeSTATIC) == 0) ) {
							found = true;
							break;
						}
					}
					if( !found )
						sendWarning("Checks.CANChecks.MuxPDUDynamicStartDelayTimeMissing", monitor, fct, o, t);
				}
			}
		}

		/**
		 * Formats a resource message with the PDU name as the only argument and reports it against
		 * the checked channel under this check's name.
		 */
		private void sendWarning(String s, CheckMonitor monitor, Factory fct, DBObject o, PDUTriggering t) {
			Object[] args = { t.getMessage().getName() };
			String formattedMessage = MessageFormat.format(FlexRayChecks.getString(s), args);
			sendWarning(monitor, fct, o, getName(), formattedMessage);
		}
	}

	/**
	 * Checks the scheduling derived from the absolutely scheduled timings of each PDU triggering
	 * on a channel.
	 */
	public static class CHANNEL_SCHEDULING extends AbstractCheck {

		public CHANNEL_SCHEDULING() {
			super(92, FlexRayChannel.class, "Channel Scheduling", "Überprüft die Korrektheit des Schedulings");
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) {
			FlexRayChannel channel = (FlexRayChannel)o;
			Configuration cfg = fct.getConfiguration();

			for( PDUTriggering t : channel.getMessageTriggerings(cfg) ) {
				Collection<AbsolutelyScheduledTiming> asts = t.getAbsolutelyScheduledTimings(cfg);
				// Triggerings without any absolutely scheduled timing have no scheduling to check
				// and are skipped.
				if( asts.isEmpty() )
					continue;

				double schedule = t.getSchedulingInMS(cfg);
				// An invalid scheduling gives one warning listing the allowed values; only for a
				// valid scheduling is each timing then checked for a cycle repetition of 0.
				if( !t.isValidScheduling(schedule) )
					sendWarning(monitor, fct, t.getMessage(), "Scheduling", String.format("Scheduling %.2fms der PDU '%s' ist ungültig (erlaubte Werte sind: %s)", schedule, t.getMessage().getName(),
						"[2.5, 5, 10, 20, 40, 80, 160, 320] ms"));
				else {
					for( AbsolutelyScheduledTiming ast : asts ) {
						if( ast.getCycleRepetition() == 0 )
							sendWarning(monitor, fct, t.getMessage(), "Scheduling", String.format("AST '%s' hat CycleRepetition=0 und wird für die Berechnung des Scheduling ignoriert.", ast.getName()));
					}
				}
			}
		}
	}

	private FlexRayChecks() {
	}

	/**
	 * Resolves a message key through ExchangeResources.
	 */
	private static String getString(String key) {
		return ExchangeResources.getString(key);
	}

	/**
	 * Compares the frames in a cluster's key slots between channel A and channel B, reporting PDUs
	 * missing on one side and attribute differences.
	 */
	public static class CLUSTER_KEY_SLOT_CHECK extends AbstractCheck {

		/**
		 * Set at the start of each perform call and read by check, so check relies on perform
		 * having filled them for the current cluster on this same instance.
		 */
		private FlexRayChannel channelA;
		private FlexRayChannel channelB;

		public CLUSTER_KEY_SLOT_CHECK() {
			super(104, FlexRayCluster.class, GlobalChecks.getString("Checks.GlobalChecks.CLUSTER_KEY_SLOT_TEST.Name"), GlobalChecks.getString("Checks.GlobalChecks.CLUSTER_KEY_SLOT_TEST.Description"));
		}

		/**
		 * Restricts this check to FlexRay clusters.
		 */
		public boolean isAppropriate(DBObject o) {
			return o instanceof FlexRayCluster;
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			FlexRayCluster cluster = (FlexRayCluster)o;
			Configuration cfg = fct.getConfiguration();

			channelA = cluster.getFlexRayChannelA();
			channelB = cluster.getFlexRayChannelB();
			// Clusters without both channels have nothing to compare and produce no result.
			if( channelA == null || channelB == null ) {
				return;
			}

			MinimalUniqueFrameMap mapA = MinimalUniqueFrameMap.createMap(fct, channelA, cfg, MinimalUniqueFrameMap.ChannelType.A, true);
			MinimalUniqueFrameMap mapB = MinimalUniqueFrameMap.createMap(fct, channelB, cfg, MinimalUniqueFrameMap.ChannelType.B, true);

			// For each key slot in sorted order, frames of A are compared with their matching
			// frames on B and then frames of B with matching frames on A, so a PDU missing on
			// either side is found.
			for( Integer key : cluster.getSortedKeySlots(cfg) ) {
				Collection<TransientFlexRayFrame> framesA = mapA.getFrames(key.intValue());
				for( TransientFlexRayFrame frameA : framesA ) {
					check(monitor, cfg, frameA, mapB.findMatchingFrame(frameA), true);
				}

				Collection<TransientFlexRayFrame> framesB = mapB.getFrames(key.intValue());
				for( TransientFlexRayFrame frameB : framesB ) {
					check(monitor, cfg, frameB, mapA.findMatchingFrame(frameB), false);
				}

			}
		}

		/**
		 * Compares one frame with its counterpart on the other channel; isChannelA selects which
		 * stored channel is this side and which is the other.
		 */
		private void check(CheckMonitor monitor, Configuration cfg, TransientFlexRayFrame frame, TransientFlexRayFrame otherFrame, boolean isChannelA) {
			Assert.isNotNull(frame);
			FlexRayChannel channel = isChannelA ? channelA : channelB;
			FlexRayChannel otherChannel = isChannelA ? channelB : channelA;
			// Builds a label from slot, base cycle and cycle repetition, for example Slot 5_0_4
			// for slot 5, base cycle 0, repetition 4.
			String slotId = String.format("Slot %d_%d_%d", new Object[] {
					Integer.valueOf(frame.getSlotId()), Integer.valueOf(frame.getBaseCycle()), Integer.valueOf(frame.getCycleRepetition())
			});

			Collection<TransientFlexRayFrame.PDUInst> timings = frame.getTimings();
			for( TransientFlexRayFrame.PDUInst timing : timings ) {
				// With no matching frame every PDU of this frame is reported as missing on the
				// other channel.
				TransientFlexRayFrame.PDUInst timingB = otherFrame == null ? null : otherFrame.findTiming(timing.getPdu());
				if( timingB == null ) {
					// The error is attached to the other channel, since that is where the PDU is
					// absent.
					monitor.receiveResult(new CheckResult(this, cfg, otherChannel, CheckResult.Status.ERROR, getName(), String.format("%s: %s -> %s nicht vorhanden", new Object[] {
							slotId, otherChannel.getName(), timing.getPdu().getName()
					})));
					continue;
				}

				// Attribute comparisons run only in the A-to-B pass, so each difference is
				// reported once and attached to channel A.
				if( !isChannelA )
					continue;

				Assert.isTrue(timing.getPdu().isSame(timingB.getPdu()));
				PDUTriggering t = channel.findTriggeringFor(timing.getPdu());
				PDUTriggering t2 = otherChannel.findTriggeringFor(timingB.getPdu());

				// Cycle times are compared only when both channels have a triggering for the PDU.
				if( (t != null) && (t2 != null) && (!(ObjectUtilities.areObjectsEqual(t.getCycleTime1(cfg), t2.getCycleTime1(cfg)))) ) {
					monitor.receiveResult(new CheckResult(this, cfg, channel, CheckResult.Status.ERROR, getName(), String.format(
							"%s: %s -> %s: CycleTime: %s unterschiedlich zu CycleTime: %s",
							new Object[] { slotId, channel.getName(), timing.getPdu().getName(), t.getCycleTime1(cfg), t2.getCycleTime1(cfg) })));
				}

				// Update bit positions of the PDU's placement in the two frames must agree.
				if( (!ObjectUtilities.areObjectsEqual(timing.getUpdateBitPosition(), timingB.getUpdateBitPosition())) ) {
					monitor.receiveResult(new CheckResult(this, cfg, channel, CheckResult.Status.ERROR, getName(), String.format(
							"%s: %s -> %s: UpdateBitPosition: %s unterschiedlich zu UpdateBitPosition: %s",
							new Object[] { slotId, channel.getName(), timing.getPdu().getName(), timing.getUpdateBitPosition(), timingB.getUpdateBitPosition() })));
				}

				// The PDU's position inside the frame must agree between the two channels.
				if( !ObjectUtilities.areObjectsEqual(timing.getPduPosition(), timingB.getPduPosition()) ) {
					monitor.receiveResult(new CheckResult(this, cfg, channel, CheckResult.Status.ERROR, getName(), String.format(
							"%s: %s -> %s: PDUPosition: %s unterschiedlich zu PDUPosition: %s",
							new Object[] { slotId, channel.getName(), timing.getPdu().getName(), Integer.valueOf(timing.getPduPosition()), Integer.valueOf(timingB.getPduPosition()) })));
				}

			}

		}

	}

	/**
	 * Reports message structures that an ECU receives on both channels of a cluster.
	 */
	public static class CHANNEL_RECEIVE_CHECK extends AbstractGlobalCheck {

		public CHANNEL_RECEIVE_CHECK() {
			super(125, FlexRayCluster.class, FlexRayChecks.getString("Checks.CANChecks.CHANNEL_RECEIVE_CHECK.Name"), FlexRayChecks
					.getString("Checks.CANChecks.CHANNEL_RECEIVE_CHECK.Description"));
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {

			FlexRayCluster cluster = (FlexRayCluster)o;

			// Clusters without both channels cannot have a structure on both sides.
			if( cluster.getFlexRayChannelA() == null || cluster.getFlexRayChannelB() == null ) {
				return;
			}

			Configuration cfg = fct.getConfiguration();

			// The intersection of structures mapped on channel A and on channel B limits the
			// search to structures present on both channels.
			Set<MessageStructure> commonStructs = cluster.getFlexRayChannelA().getStructureMapping(cfg).keySet();
			commonStructs.retainAll(cluster.getFlexRayChannelB().getStructureMapping(cfg).keySet());

			// ECUs are handled in sorted order so warnings appear in a stable order.
			for( ECU ecu : CollectionsOps.asSortedList(cluster.getECUs(cfg)) ) {
				Set<MessageStructure> aStructs = new HashSet<MessageStructure>();
				Set<MessageStructure> invalidStructs = new HashSet<MessageStructure>();

				// Collects the common structures this ECU receives on channel A.
				for( SignalTransfer aT : ecu.getAllSignalTransfers(cfg, cluster.getFlexRayChannelA(), "RECV") ) {
					if( (aT.getStructure() != null) && commonStructs.contains(aT.getStructure()) ) {
						aStructs.add(aT.getStructure());
					}
				}

				// A common structure received on B that was also received on A is marked; the set
				// keeps each structure once.
				for( SignalTransfer bT : ecu.getAllSignalTransfers(cfg, cluster.getFlexRayChannelB(), "RECV") ) {
					if( (bT.getStructure() != null) && commonStructs.contains(bT.getStructure()) ) {
						if( aStructs.contains(bT.getStructure()) )
							invalidStructs.add(bT.getStructure());
					}
				}

				// One warning per structure and ECU, with both given by name and number, in sorted
				// order.
				for( MessageStructure invalidStruct : CollectionsOps.asSortedList(invalidStructs) ) {
					String warning = FlexRayChecks.getString("Checks.CANChecks.CHANNEL_RECEIVE_CHECK.Warning");
					Object[] args = { invalidStruct.getNameAndNumber(cfg), ecu.getNameAndNumber(cfg) };
					sendWarning(monitor, fct, o, getName(), MessageFormat.format(warning, args));
				}
			}
		}
	}

	/**
	 * Finds PDUs whose positions or update bits overlap inside the same frame of one channel.
	 */
	public static class CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING extends AbstractCheck {

		private static final String WARNING_POS = "Checks.CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING.Warning1"; //$NON-NLS-1$
		private static final String WARNING_UPDATE_BIT = "Checks.CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING.Warning2"; //$NON-NLS-1$

		public CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING() {
			super(133, FlexRayChannel.class, FlexRayChecks.getString("Checks.CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING.Name"), FlexRayChecks //$NON-NLS-1$
					.getString("Checks.CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING.Description")); //$NON-NLS-1$
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = fct.getConfiguration();
			FlexRayChannel flexRayChannel = (FlexRayChannel)o;

			// The frame map is built for the channel's own side, B when the channel is channel B
			// and A otherwise, and frames are visited in sorted order.
			MinimalUniqueFrameMap frameMap = MinimalUniqueFrameMap.createMap(fct, flexRayChannel, cfg, flexRayChannel.isChannelB() ? MinimalUniqueFrameMap.ChannelType.B : MinimalUniqueFrameMap.ChannelType.A, false);
			Collection<TransientFlexRayFrame> frames = frameMap.getSortedFrames();
			for( TransientFlexRayFrame frame : frames ) {
				// Fresh maps per frame keep overlaps from different frames apart; each maps a PDU
				// name to the names it overlaps.
				HashMap<String, Collection<String>> overlappingPduPositions = new HashMap<String, Collection<String>>();
				HashMap<String, Collection<String>> overlappingPduUpdateBits = new HashMap<String, Collection<String>>();
				checkOverlapping(frame.getTimings(), overlappingPduPositions, overlappingPduUpdateBits);
				sendWarnings(monitor, fct, o, WARNING_POS, overlappingPduPositions, frame);
				sendWarnings(monitor, fct, o, WARNING_UPDATE_BIT, overlappingPduUpdateBits, frame);
			}
		}

		/**
		 * Compares every unordered pair once: the first entry is tested against all others and
		 * then removed. For A, B, C this tests A with B, A with C, then B with C, and stops when
		 * one entry remains.
		 */
		private void checkOverlapping(Collection<TransientFlexRayFrame.PDUInst> coll, HashMap<String, Collection<String>> overlappingPduPositions, HashMap<String, Collection<String>> overlappingPduUpdateBits) {
			List<TransientFlexRayFrame.PDUInst> timings = new ArrayList<TransientFlexRayFrame.PDUInst>(coll);
			while( timings.size() > 1 ) {
				TransientFlexRayFrame.PDUInst t1 = timings.get(0);
				for( TransientFlexRayFrame.PDUInst t2 : timings ) {
					// Identity comparison skips only the entry itself; overlaps are recorded under
					// the name of the entry taken first.
					if( t1 != t2 ) {
						if( t1.isOverlapping(t2) ) {
							if( overlappingPduPositions.get(t1.getPdu().getName()) == null )
								overlappingPduPositions.put(t1.getPdu().getName(), new HashSet<String>());
							overlappingPduPositions.get(t1.getPdu().getName()).add(t2.getPdu().getName());
						}
						if( t1.hasOverlappingUpdateBit(t2) ) {
							if( overlappingPduUpdateBits.get(t1.getPdu().getName()) == null )
								overlappingPduUpdateBits.put(t1.getPdu().getName(), new HashSet<String>());
							overlappingPduUpdateBits.get(t1.getPdu().getName()).add(t2.getPdu().getName());
						}
					}
				}

				timings.remove(t1);
			}
		}

		/**
		 * Sends one warning per PDU name, with the frame name, that name and a comma-separated
		 * list of the overlapping PDUs as message arguments.
		 */
		private void sendWarnings(CheckMonitor monitor, Factory fct, DBObject o, String error, HashMap<String, Collection<String>> map, TransientFlexRayFrame frame) {
			for( String key : map.keySet() ) {
				Object[] args = { frame.getName(), key, CollectionsOps.commaSeparatedList(map.get(key)) };
				String formattedMessage = MessageFormat.format(FlexRayChecks.getString(error), args);
				sendWarning(monitor, fct, o, getName(), formattedMessage);
			}
		}
	}

	/**
	 * Reports each PDU triggering of a channel that has no absolutely scheduled timing in the
	 * current configuration.
	 */
	public static class CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY extends AbstractCheck {

		private static final String WARNING = "Checks.CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY.Warning"; //$NON-NLS-1$

		public CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY() {
			super(135, FlexRayChannel.class, FlexRayChecks.getString("Checks.CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY.Name"), FlexRayChecks //$NON-NLS-1$
					.getString("Checks.CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY.Description")); //$NON-NLS-1$
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
			Configuration cfg = fct.getConfiguration();
			FlexRayChannel flexRayChannel = (FlexRayChannel)o;
			Collection<PDUTriggering> pduTriggerings = flexRayChannel.getMessageTriggerings();
			for( PDUTriggering pduTriggering : pduTriggerings ) {
				Collection<AbsolutelyScheduledTiming> absolutelyScheduledTimings = pduTriggering
						.getAbsolutelyScheduledTimings(cfg);
				if( absolutelyScheduledTimings.isEmpty() ) {
					sendError(monitor, fct, o, pduTriggering);
				}
			}
		}

		/**
		 * Fills the message with the triggering name and the configuration name and reports it as
		 * an error on the channel.
		 */
		private void sendError(CheckMonitor monitor, Factory fct, DBObject o, PDUTriggering pduTriggering) {
			Object[] args = { pduTriggering.getName(), fct.getConfiguration().getName() };
			String formattedMessage = MessageFormat.format(FlexRayChecks.getString(WARNING), args);
			sendError(monitor, fct, o, getName(), formattedMessage);
		}
	}

	/**
	 * Checks the absolutely scheduled timings of a channel's PDU triggerings for the slot, cycle
	 * and update-bit rules that FIBEX export needs, reusing the export exceptions' messages.
	 */
	public static class PDU_TRIGGERINGS_CHECK extends AbstractCheck {

		public PDU_TRIGGERINGS_CHECK() {
			super(136, FlexRayChannel.class, "Prüfung Updatebits, CycleRepetitions und Slot-IDs", "Überprüft Updatebits, CycleRepetitions und Slot-IDs für die Konformität im FIBEX-Export.");
		}

		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) {
			FlexRayChannel channel = (FlexRayChannel)o;
			// The cluster parameter may be null; it is used only to tell static from dynamic slots
			// for the update-bit rule.
			FlexRayClusterParameter p = channel.getParameter(fct.getConfiguration());

			Configuration cfg = fct.getConfiguration();
			// When the inherited additionalFilter is set it replaces the channel's triggerings,
			// and the frame map is built with a matching flag.
			Collection<PDUTriggering> pduTriggerings = additionalFilter != null ? (Collection)additionalFilter : channel.getMessageTriggerings(cfg);
			MinimalUniqueFrameMap map = MinimalUniqueFrameMap.createMap(fct, channel, cfg, MinimalUniqueFrameMap.ChannelType.BOTH, additionalFilter != null);

			for( PDUTriggering t : pduTriggerings ) {
				for( AbsolutelyScheduledTiming ast : t.getAbsolutelyScheduledTimings(cfg) ) {
					if( !ast.hasValidSlotId() )
						sendError(monitor, fct, ast.getPDU(), "Ungültige Slot-Id", new WrongASTAttributeSlotIdFIBEXExportException(ast.getPDU(), ast.getSlotId()).getLocalizedMessage());

					if( !ast.hasValidCycleRepetition() )
						sendError(monitor, fct, ast.getPDU(), "Ungültige Cycle-Repetition", new WrongASTAttributeCycleRepetitionFIBEXExportException(ast.getPDU(), ast.getCycleRepetition())
							.getLocalizedMessage());

					// The base cycle must lie in the range from 0 up to but excluding the cycle
					// repetition; for example repetition 4 allows base cycles 0 to 3, so 4 is an
					// error.
					if( ast.getBaseCycle() < 0 || ast.getBaseCycle() >= ast.getCycleRepetition() )
						sendError(monitor, fct, ast.getPDU(), "Ungültiger Base-Cycle", new WrongASTAttributeBaseCycleFIBEXExportException(ast.getPDU(), ast.getBaseCycle()).getLocalizedMessage());

					if( ast.getUpdateBitPosition() == null ) {
						// im dynamischen Segment ist bei nur einem Frame keine Updatebit-Position nötig
						boolean ignoreError = p != null && ast.getSlotId() > p.getNumberOfStaticSlots() && map.findFrames(ast.getPDU()).size() == 1;
						if( !ignoreError )
							sendError(monitor, fct, ast.getPDU(), "Keine Updatebit-Position", new NoASTUpdatebitPositionFIBEXExportException(ast.getPDU(), ast).getLocalizedMessage());
					}
				}

				// Slot, base cycle and repetition joined with commas form a key that must be
				// unique within one triggering.
				Set<String> keySet = new HashSet<String>();
				for( AbsolutelyScheduledTiming ast : t.getAbsolutelyScheduledTimings(cfg) ) {
					String key = "" + ast.getSlotId() + "," + ast.getBaseCycle() + "," + ast.getCycleRepetition();
					if( keySet.contains(key) ) {
						sendError(monitor, fct, ast.getPDU(), "Slot-Id/Base-Cycle/Cycle-Repetition nicht eindeutig",
							new NotUniqueASTInPDUIBEXExportException(ast.getPDU(), ast.getSlotId(), ast.getBaseCycle(), ast.getCycleRepetition()).getLocalizedMessage());
						// Only the first duplicate per triggering is reported, so at most one such
						// error is sent for each triggering.
						break;
					}
					keySet.add(key);
				}
			}
		}
	}
}
