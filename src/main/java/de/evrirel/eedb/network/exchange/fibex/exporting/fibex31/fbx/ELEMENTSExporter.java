/*
 * Fills the ELEMENTS section of a FIBEX 3.1 document for exactly one FlexRay cluster. export first
 * calls generateSignalsAndFramesFromChannel for channel A and then channel B. That builds a signal
 * matrix and a frame map per channel and merges static frames that appear on both channels. It
 * then hands the cluster, channels, frames, ECUs, PDUs and signals to the sub-exporters in that
 * order. The fields hold maps and sorted sets that these steps fill and share, and the getters
 * expose them once export has run.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap.ChannelType;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.CHANNELSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.CLUSTERSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.COMPOSITESExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.ECUSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.FRAMESExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.FUNCTIONSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.GATEWAYSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.PDUSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.SIGNALSExporter;

import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FIBEXDocument.FIBEX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

public class ELEMENTSExporter
{
	/**
	 * Holds the signal matrix computed for each channel in generateSignalsAndFramesFromChannel;
	 * the channel and ECU exports read it, and so does the PDU and clamp-15 collection.
	 */
	private final Map<FlexRayChannel, SignalMatrixFlexRay> signalMatrixMap = new HashMap<FlexRayChannel, SignalMatrixFlexRay>();
	/**
	 * Holds, per channel, the frames built from the absolutely scheduled timings; passed to the
	 * channel, frame and ECU exporters.
	 */
	private final Map<FlexRayChannel, MinimalUniqueFrameMap> frameMaps = new HashMap<FlexRayChannel, MinimalUniqueFrameMap>();
	/**
	 * Filled by SignalMatrixClamp15Path.computeMap from every channel's signal matrix and handed
	 * to the signal exporter.
	 */
	private final Map<Signal, List<SignalMatrixClamp15Path>> clamp15Map = new HashMap<Signal, List<SignalMatrixClamp15Path>>();

	/**
	 * TreeSets keep each collected object once and iterate in natural order, so ECUs, PDUs and
	 * signals are exported sorted.
	 */
	private final Set<ProcessingModule> processingModules = new TreeSet<ProcessingModule>();
	private final Set<ECU> ecus = new TreeSet<ECU>();
	private final Set<PDU> pdus = new TreeSet<PDU>();
	private final Set<FlexRayChannel> channels = new TreeSet<FlexRayChannel>();
	private final Set<MessageStructure> messageStructures = new TreeSet<MessageStructure>();

	private final FIBEX31ExportContext context;

	private final CHANNELSExporter channelsExporter = new CHANNELSExporter();
	private final CLUSTERSExporter clustersExporter = new CLUSTERSExporter();
	private final COMPOSITESExporter compositesExporter = new COMPOSITESExporter();
	private final ECUSExporter ecusExporter = new ECUSExporter();
	private final PDUSExporter pdusExporter = new PDUSExporter();
	private final FUNCTIONSExporter functionsExporter = new FUNCTIONSExporter();
	private final GATEWAYSExporter gatewaysExporter = new GATEWAYSExporter();
	private final SIGNALSExporter signalsExporter = new SIGNALSExporter();

	private final FRAMESExporter framesExporter = new FRAMESExporter();

	// ------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------

	public ELEMENTSExporter(final FIBEX31ExportContext _context)
	{
		super();

		context = _context;
	}

	// ------------------------------------------------------------
	// Einstieg
	// ------------------------------------------------------------

	public CHANNELSExporter getChannelsExporter()
	{
		return channelsExporter;
	}

	public CLUSTERSExporter getClustersExporter()
	{
		return clustersExporter;
	}

	public COMPOSITESExporter getCompositesExporter()
	{
		return compositesExporter;
	}

	public ECUSExporter getEcusExporter()
	{
		return ecusExporter;
	}

	/**
	 * @return the pDUsExporter
	 */
	public PDUSExporter getPDUsExporter()
	{
		return pdusExporter;
	}

	public FUNCTIONSExporter getFunctionsExporter()
	{
		return functionsExporter;
	}

	public GATEWAYSExporter getGatewaysExporter()
	{
		return gatewaysExporter;
	}

	public SIGNALSExporter getSignalsExporter()
	{
		return signalsExporter;
	}

	/**
	 * Does nothing unless exactly one cluster is given, so with null, empty or several clusters no
	 * ELEMENTS node is added. The channel loops must run before any sub-exporter, because later
	 * steps read the per-channel maps they fill.
	 */
	public void export(final FIBEX31ExportContext _context, final FIBEX pFibex, Collection<? extends FlexRayCluster> pClusters)
	{
		if (pClusters == null || pClusters.size() != 1)
		{
			return;
		}
		
		final ELEMENTS xoAll = pFibex.addNewELEMENTS();
		// Receives channel A's frames first and then channel B's, so each B frame can be matched
		// against A.
		List<TransientFlexRayFrame> alreadyProcessedFrames = new ArrayList<TransientFlexRayFrame>();
		
		FlexRayCluster cluster = pClusters.iterator().next();
		if (cluster.getFlexRayChannelA() != null)
		{
			// A lone channel A counts as carrying everything (BOTH); with a channel B present, A's
			// frames start as A-only and may turn BOTH when B is matched.
			final ChannelType type = cluster.getFlexRayChannelB() == null ? ChannelType.BOTH : ChannelType.A;
			channels.add(cluster.getFlexRayChannelA());
			// Without cluster parameters every slot counts as static (Integer.MAX_VALUE), so any
			// frame found on both channels is merged.
			generateSignalsAndFramesFromChannel(cluster.getParameter() == null ? Integer.MAX_VALUE : (int)cluster.getParameter().getNumberOfStaticSlots(), cluster.getFlexRayChannelA(), type, alreadyProcessedFrames);
		}
		if (cluster.getFlexRayChannelB() != null)
		{
			final ChannelType type = cluster.getFlexRayChannelA() == null ? ChannelType.BOTH : ChannelType.B;
			channels.add(cluster.getFlexRayChannelB());
			generateSignalsAndFramesFromChannel(cluster.getParameter() == null ? Integer.MAX_VALUE : (int)cluster.getParameter().getNumberOfStaticSlots(), cluster.getFlexRayChannelB(), type, alreadyProcessedFrames);			
		}
		// Groups frames by the PDUs they carry, to find PDUs sent both in a merged frame and in a
		// single-channel frame.
		Map<PDU, Set<TransientFlexRayFrame>> pduToFrames = new HashMap<PDU, Set<TransientFlexRayFrame>>();
		for (TransientFlexRayFrame frame : alreadyProcessedFrames)
		{
			for (PDU pdu : frame.getPDUs())
			{
				if (!pduToFrames.containsKey(pdu))
				{
					pduToFrames.put(pdu, new HashSet<TransientFlexRayFrame>());
				}
				pduToFrames.get(pdu).add(frame);
			}
		}
		for (Entry<PDU, Set<TransientFlexRayFrame>> entry : pduToFrames.entrySet())
		{
			boolean redundant = false;
			boolean notRedundant = false;
			for (TransientFlexRayFrame frame : entry.getValue())
			{
				if (frame.getChannelType().equals(ChannelType.BOTH))
				{
					redundant = true;
				}
				else
				{
					notRedundant = true;
				}
			}
			// Such a PDU cannot be described by one merged frame, so its BOTH frames revert to
			// their original channel type and become exportable again. Example: PDU P sits in
			// static slot 12 on A and B (merged to BOTH) and also in slot 30 on A only. Both
			// slot-12 copies revert, and each is exported per channel.
			if (redundant && notRedundant)
			{
				for (TransientFlexRayFrame frame : entry.getValue())
				{
					if (frame.getChannelType().equals(ChannelType.BOTH))
					{
						frame.setChannelType(frame.getOrigChannelType());
						frame.setExportable(true);
					}
				}
			}
		}

		// The cluster, channel and frame exports get the constructor's context, while the ECU, PDU
		// and signal exports below get the _context argument.
		getClustersExporter().export(context, xoAll, cluster);
		if (cluster.getFlexRayChannelA() != null) {
			// Always present here, since generateSignalsAndFramesFromChannel stored a matrix for
			// every existing channel.
			SignalMatrixFlexRay signalMatrixForChannelA = signalMatrixMap.get(cluster.getFlexRayChannelA());
			getChannelsExporter().export(context, xoAll, cluster.getFlexRayChannelA(), "A", signalMatrixForChannelA.getMessageTriggerings(), frameMaps.get(cluster.getFlexRayChannelA()));
		}
		if (cluster.getFlexRayChannelB() != null) {
			SignalMatrixFlexRay signalMatrixForChannelB = signalMatrixMap.get(cluster.getFlexRayChannelB());
			getChannelsExporter().export(context, xoAll, cluster.getFlexRayChannelB(), "B", signalMatrixForChannelB.getMessageTriggerings(), frameMaps.get(cluster.getFlexRayChannelB()));
		}
		framesExporter.export(context, xoAll, frameMaps);

		// PDUs and clamp-15 paths are gathered across both channels; a PDU on both channels is
		// kept once by the TreeSet.
		for (SignalMatrixFlexRay signalMatrixFlexRay : signalMatrixMap.values())
		{
			pdus.addAll(signalMatrixFlexRay.getPDUs());
			SignalMatrixClamp15Path.computeMap(signalMatrixFlexRay, clamp15Map);
		}
		for (FlexRayChannel channel: channels)
		{
			processingModules.addAll(channel.getProcessingModules(context.config));
			ecus.addAll(channel.getECUs(context.config));
		}
		// ECUs receive both channels' maps and the cluster, so all channel data must be complete
		// by now.
		for (ECU ecu : ecus)
		{
			getEcusExporter().export(_context, xoAll, ecu, signalMatrixMap, frameMaps, cluster);
		}
		for (PDU pdu : pdus)
		{
			// Message structures of XCP or TPL frames are not collected, so their signals are
			// skipped below, though the PDU itself is still exported.
			if (pdu.getMessageStructure() != null && !pdu.isXCP_OR_TPLFrame())
			{
				messageStructures.add(pdu.getMessageStructure());
			}
			if (pdu.getMessageStructure() != null)
			{
				getPDUsExporter().export(_context, xoAll, pdu);	
				if (pdu.isApplicationOrBAPMessage())
				{
					_context.addAllApplicationSignals(pdu);
				}
			}
		}

		// Only non-multiplexed positions with a signal count, and a signal used in several
		// structures is exported once. For a CRC8 checksum signal in several structures, the map
		// keeps the structure visited last in sorted order.
		Set<Signal> allSignals = new TreeSet<Signal>();
		Map<Signal, MessageStructure> crc8ChecksumSignals = new HashMap<Signal, MessageStructure>();
		for (MessageStructure messageStructure : messageStructures)
		{
			for (SignalPosition signalPosition : messageStructure.getSignalPositions(_context.config))
			{
				if ((!signalPosition.isMultiplexFlag()) && signalPosition.getSignal() != null) 
				{
					Signal signal = signalPosition.getSignal();
					allSignals.add(signal);
					if (signal.isCrc8Checksum())
					{
						crc8ChecksumSignals.put(signal, messageStructure);
					}
				}
			}
		}
		for (Signal signal : allSignals)
		{
			getSignalsExporter().export(_context, xoAll, signal, clamp15Map, crc8ChecksumSignals);
		}
	}
	/**
	 * Computes one channel's signal matrix and turns the absolutely scheduled timings of all its
	 * triggerings into a frame map, storing both under the channel; the HashSet drops timings
	 * shared by several triggerings.
	 */
	private void generateSignalsAndFramesFromChannel(int numberOfStaticSlots, FlexRayChannel flexRayChannel, ChannelType channelType, List<TransientFlexRayFrame> alreadyProcessedFrames)
	{
		Collection<AbsolutelyScheduledTiming> asts = new HashSet<AbsolutelyScheduledTiming>();
		SignalMatrixFlexRay signalMatrix = new SignalMatrixFlexRay(context.factory, context.config, flexRayChannel);
		signalMatrix.calculate(context.config);
		signalMatrixMap.put(flexRayChannel, signalMatrix);
		for (PDUTriggering t: signalMatrix.getMessageTriggerings())
		{
			asts.addAll(t.getAbsolutelyScheduledTimings(context.config));
		}
		
		MinimalUniqueFrameMap frames = new MinimalUniqueFrameMap(MinimalUniqueFrameMap.PduAst.create(asts), channelType);
		frameMaps.put(flexRayChannel, frames);

		// static frames already seen on the other channel are sent redundantly on both channels
		for (TransientFlexRayFrame frame: frames.getFrames())
		{
			// indexOf relies on TransientFlexRayFrame.equals, and a match inside the static
			// segment means redundant sending. Example: with 60 static slots, a frame in slot 12
			// on both channels keeps channel A's copy, now BOTH, and hides B's copy. A match in
			// slot 80 stays separate per channel.
			int index = alreadyProcessedFrames.indexOf(frame);
			if (index > -1 && frame.getSlotId() <= numberOfStaticSlots)
			{
				frame.setExportable(false);
				frame.setChannelType(ChannelType.BOTH);
				alreadyProcessedFrames.get(index).setChannelType(ChannelType.BOTH);
			}
		}
		// Adds this channel's frames, hidden duplicates included, so the PDU check in export sees
		// every copy.
		alreadyProcessedFrames.addAll(frames.getFrames());
	}
	
	/**
	 * The getters return the live collections that export fills, not copies.
	 */
	public Collection<FlexRayChannel> getChannels()
	{
		return channels;
	}
	
	public Collection<ECU> getEcus()
	{
		return ecus;
	}
	public Collection<MessageStructure> getMessageStructures()
	{
		return messageStructures;
	}
	
	public Collection<PDU> getPdus()
	{
		return pdus;
	}
	
	public Collection<ProcessingModule> getProcessingModules()
	{
		return processingModules;
	}
	
	public Map<FlexRayChannel, MinimalUniqueFrameMap> getFrameMaps()
	{
		return frameMaps;
	}
}
