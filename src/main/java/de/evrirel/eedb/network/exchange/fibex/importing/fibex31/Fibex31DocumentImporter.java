/*
 * Reads a FIBEX 3.1 file and groups the absolutely scheduled timings it describes by channel and
 * PDU, matching them against the FlexRay channels and PDUs already in the configuration. The first
 * pass maps PDU ids to short names, and the second groups PDU instances by frame id. The third
 * walks each channel's frame triggerings and adds one timing per timing entry and per PDU instance
 * of the referenced frame to a wrapper. A missing section, id or reference makes the whole import
 * return null rather than a partial result. Matching compares the file's ids with those produced
 * by a fresh FIBEX31ExportContext.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.fibex31;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.Equal;
import de.tellevo.util.PartitionMap;

import fibex3.net.asam.xml.fbx.ABSOLUTELYSCHEDULEDTIMINGTYPE;
import fibex3.net.asam.xml.fbx.CHANNELTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FIBEXDocument;
import fibex3.net.asam.xml.fbx.FRAMETRIGGERINGTYPE;
import fibex3.net.asam.xml.fbx.FRAMETYPE;
import fibex3.net.asam.xml.fbx.PDUINSTANCETYPE;
import fibex3.net.asam.xml.fbx.PDUTYPE;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class Fibex31DocumentImporter
{
	private Factory factory;

	/**
	 * Map key that merges the timings of one triggering. When no existing triggering was found
	 * (trg is null), the bus and PDU names alone tell keys apart.
	 */
	private static final class TriggeringKey
	{
		final String busName;
		final String pduName;
		final PDUTriggering trg;
		
		public TriggeringKey(String busName, String pduName, PDUTriggering trg)
		{
			this.busName = busName;
			this.pduName = pduName;
			this.trg = trg;
		}
		
		@Override
		public int hashCode()
		{
			// Equal keys always share the same trg reference, so hashing on trg alone when it is
			// present stays consistent with equals.
			return trg != null ? trg.hashCode() : (busName.hashCode() ^ pduName.hashCode());
		}
		
		@Override
		public boolean equals(Object o) 
		{
			// Triggerings are compared by identity, not by equals.
			return o instanceof TriggeringKey && ((TriggeringKey) o).trg == this.trg && Equal.areObjectsEqual(((TriggeringKey) o).busName,this.busName) && Equal.areObjectsEqual(((TriggeringKey) o).pduName, this.pduName);
		}
	}
	
	public Fibex31DocumentImporter(Factory pFactory)
	{
		setFactory(pFactory);
	}

	public Collection<PDUTriggeringWrapper> importFibex(File pFile)
	throws IOException		
	{
		Map<TriggeringKey,PDUTriggeringWrapper> triggering2AstMap = new HashMap<>();
		FIBEX31ExportContext context = new FIBEX31ExportContext();
		FIBEXDocument lFibexDocument = null;
		try 
		{		
			// FIBEX 3.1 and 4 share the namespace, so the document type is given rather than looked up
			lFibexDocument = FIBEXDocument.Factory.parse(pFile, new XmlOptions().setDocumentType(FIBEXDocument.type));
		} 
		catch (XmlException e) 
		{
			e.printStackTrace();
			// Only an XML parse error yields null here; an IOException from reading the file
			// propagates to the caller.
			return null;		
		}
		FIBEXDocument.FIBEX fibex = lFibexDocument.getFIBEX();
		ELEMENTS elements = fibex.getELEMENTS();

		// All four sections are needed by the passes below, so the import stops if any of them is
		// missing.
		if(null == elements || null == elements.getPDUS() || null == elements.getFRAMES() || null == elements.getCHANNELS())
		{
			return null;
		}
		final Map<String,String> pduId2ShortNameMap = new HashMap<>();
		for(PDUTYPE pduType:elements.getPDUS().getPDUList())
		{
			String pduId = pduType.getID();
			String shortName = pduType.getSHORTNAME();
			if(null == pduId || null == shortName)
			{
				return null;
			}
			pduId2ShortNameMap.put(pduId, shortName);
		}
		// Collects every PDU instance under the id of the frame that contains it, so that a frame
		// triggering can later fetch all PDUs of its frame at once.
		final PartitionMap<String,PDUInstance> frameId2PDUInstancesMap = new PartitionMap<>();
		for(FRAMETYPE frameType:elements.getFRAMES().getFRAMEList())
		{
			String frameId = frameType.getID();
			if(null == frameType.getPDUINSTANCES())
			{
				return null;
			}
			for(PDUINSTANCETYPE pduInstance:frameType.getPDUINSTANCES().getPDUINSTANCEList())
			{
				if(null == pduInstance.getPDUREF())
				{
					return null;
				}
				String pduId = pduInstance.getPDUREF().getIDREF();
				int bitPosition = pduInstance.getBITPOSITION();
				long pduUpdateBitPosition = pduInstance.getPDUUPDATEBITPOSITION();
				// An unknown PDU reference gives a null short name, and the file is then rejected.
				String pduShortName = pduId2ShortNameMap.get(pduId);
				if(null == pduShortName)
				{
					return null;
				}
				// The result may be null when no configured PDU matches; the instance is still
				// recorded and later reported under its name instead of under a triggering.
				PDU pduWithShortName = findPDUWithTheShortName(context, pduShortName, pduId);
				frameId2PDUInstancesMap.putPartitionElement(frameId, new PDUInstance(pduId,pduShortName, bitPosition, pduUpdateBitPosition, pduWithShortName));
			}
		}
		ELEMENTS.CHANNELS channels = elements.getCHANNELS();
		for(CHANNELTYPE channelType:channels.getCHANNELList())
		{
			String channelShortName = channelType.getSHORTNAME();

			// A channel that cannot be matched to a configured FlexRay channel aborts the import,
			// unlike an unmatched PDU.
			FlexRayChannel channel = findChannelWithTheShortName(context, channelShortName, channelType.getID());
			
			if(null == channel || null == channelType.getFRAMETRIGGERINGS())
			{
				return null;
			}
			for(FRAMETRIGGERINGTYPE frameTriggering:channelType.getFRAMETRIGGERINGS().getFRAMETRIGGERINGList())
			{
				if(null == frameTriggering.getFRAMEREF() || null == frameTriggering.getTIMINGS())
				{
					return null;
				}
				String frameId = frameTriggering.getFRAMEREF().getIDREF();
				Set<PDUInstance> pduInstances = frameId2PDUInstancesMap.getPartition(frameId);
				for(ABSOLUTELYSCHEDULEDTIMINGTYPE astType:frameTriggering.getTIMINGS().getABSOLUTELYSCHEDULEDTIMINGList())
				{
					BigInteger slotId = astType.getSLOTID();
					if(null == slotId)
					{
						return null;
					}
					short baseCycle = astType.getBASECYCLE();
					short cycleRepetition = astType.getCYCLEREPETITION();
					for(PDUInstance pduInstance:pduInstances)
					{
						PDUTriggering trigg = channel.findTriggeringFor(pduInstance.getPdu());

						// Instances of the same PDU in several frames or timings on this channel
						// share one key, so their timings accumulate in one wrapper.
						TriggeringKey key = new TriggeringKey(channelShortName,pduInstance.getPduName(),trigg);
						PDUTriggeringWrapper w = triggering2AstMap.get(key);
						if(null == w)
						{
							// Without an existing triggering the wrapper keeps only the channel
							// and PDU names, which later gives the NOT_EXISTING state.
							w = (trigg == null) ? new PDUTriggeringWrapper(channelShortName,pduInstance.getPduName()) : new PDUTriggeringWrapper(trigg);
							triggering2AstMap.put(key, w);
						}
							
						AbsolutelyScheduledTiming ast = new AbsolutelyScheduledTiming();
						ast.setBaseCycle(baseCycle);
						ast.setSlotId(slotId.intValue());
						ast.setCycleRepetition(cycleRepetition);
						// The bit position becomes a byte offset by integer division, so bit 20
						// gives position 2 and any bits below a byte boundary are dropped.
						ast.setPduPosition(pduInstance.getBitPosition() / 8);
						// A negative update bit position leaves the update bit unset on the
						// timing; only values of zero or more are copied, truncated to int.
						if(pduInstance.getPduUpdateBitPosition() >= 0)
						{
							ast.setUpdateBitPosition(Long.valueOf(pduInstance.getPduUpdateBitPosition()).intValue());
						}
						w.addNewTiming(ast);
					}
				}
			}
		}
		// Returns the map's live values view, one wrapper per key.
		return triggering2AstMap.values();
	}

	/**
	 * Scans every PDU in the configuration, so each PDU instance costs one full pass. Both the
	 * converted name and the id from the export context must match, and the first hit wins.
	 */
	private PDU findPDUWithTheShortName(FIBEX31ExportContext context, String pPduShortName, String pPduId)
	{
		Collection<PDU> pdus = getFactory().readAllObjectsFromConfiguration(PDU.class);
		for(PDU pdu:pdus)
		{
			String convertedName = FIBEXExportHelper.convertShortName(pdu.getName());
			String convertedId = context.getPDUId(pdu);
			if(pPduShortName.equals(convertedName) && pPduId.equals(convertedId))
			{
				return pdu;
			}
		}
		return null;
	}
	
	/**
	 * Same matching rule as for PDUs, applied to the configured FlexRay channels; returns null
	 * when none matches.
	 */
	private FlexRayChannel findChannelWithTheShortName(FIBEX31ExportContext context, String pShortName, String pId)
	{
		Collection<FlexRayChannel> flexRayChannels = getFactory().readAllObjectsFromConfiguration(FlexRayChannel.class);
		for(FlexRayChannel flexRay:flexRayChannels)
		{
			String convertedShortName = FIBEXExportHelper.convertShortName(flexRay.getName());
			String convertedId = context.getChannelId(flexRay);
			if(pShortName.equals(convertedShortName) && pId.equals(convertedId))
			{
				return flexRay;
			}
		}
		return null;
	}
	
	public Factory getFactory()
	{
		return factory;
	}

	public void setFactory(Factory factory)
	{
		this.factory = factory;
	}

}
