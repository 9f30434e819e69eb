/*
 * Exports the PDUs, or the single signals, that one port of an ECU carries, as INCLUDED-PDU
 * entries under a FIBEX port. exportPdu is the entry point: it turns the port's signal matrix
 * entries for one PDU into a position filter, then writes one entry for the PDU's static part and
 * one for each multiplex group. Each entry references a PDU triggering id from the context and
 * holds either COMPLETE-PDU or a sorted INCLUDED-SIGNALS list. An entry whose triggering id is
 * blocked is never added, and an entry left without content is removed again.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.util.AbstractFilter;
import de.evrirel.eedb.network.util.AbstractTransformer;
import de.tellevo.util.PartitionMap;

import fibex3.net.asam.xml.fbx.ECUPORTTYPE;
import fibex3.net.asam.xml.fbx.INCLUDEDPDUTYPE;
import fibex3.net.asam.xml.fbx.INCLUDEDSIGNALS;
import fibex3.net.asam.xml.fbx.INCLUDEDSIGNALTYPE;
import fibex3.net.asam.xml.fbx.PDUTRIGGERINGREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALINSTANCEREFDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public abstract class AbstractPORTSExporter
{

	/**
	 * Maps a signal matrix entry to its signal position, so asFilter can build a set of positions
	 * from a collection of entries.
	 */
	static AbstractTransformer<SignalMatrixEntry, SignalPosition> entry2sigpos = new AbstractTransformer<SignalMatrixEntry, SignalPosition>()
	{
		public SignalPosition toOne(SignalMatrixEntry be)
		{
			return be.getSignalPosition();
		}
	};

	/**
	 * Builds a filter from the set of positions the given entries occupy; duplicate positions
	 * collapse in the set. Callers apply it through filteredSet to a PDU's static or multiplexed
	 * positions.
	 */
	protected AbstractFilter<SignalPosition> asFilter(Collection<SignalMatrixEntry> inputSignalMatrixEntries)
	{
		Set<SignalPosition> goodOnes = entry2sigpos.transformedSet(inputSignalMatrixEntries);
		return AbstractFilter.<SignalPosition> allOf(goodOnes);
	}

	/**
	 * Returns a new list sorted by the context's signal instance id for this PDU, which fixes the
	 * XML order. Ids compare as strings, so "S10" sorts before "S2".
	 */
	protected static List<SignalPosition> sortedSignalPositions(final FIBEX31ExportContext _context, final PDU pdu, Set<SignalPosition> partition)
	{
		List<SignalPosition> coll = new ArrayList<SignalPosition>(partition);
		Collections.sort(coll, new Comparator<SignalPosition>()
		{
			public int compare(SignalPosition sp1, SignalPosition sp2)
			{
				String id1 = _context.getSignalInstanceId(pdu, sp1);
				String id2 = _context.getSignalInstanceId(pdu, sp2);
				return id1.compareTo(id2);
			}
		});
		return coll;
	}

	/**
	 * Writes nothing when the PDU has no message structure. Otherwise it writes the static part
	 * first and then each multiplex group, each under its own triggering id, in the order of the
	 * group map's key set.
	 */
	protected void exportPdu(FIBEX31ExportContext _context, ECUPORTTYPE.INCLUDEDPDUS xpIncPdus, FlexRayChannel pChannel, PDU pdu, PartitionMap<PDU, SignalMatrixEntry> pdu2InputSignalMatrixEntryMap)
	{
		Set<SignalMatrixEntry> signalMatrixEntries = pdu2InputSignalMatrixEntryMap.getPartition(pdu);
		AbstractFilter<SignalPosition> inputFilter = asFilter(signalMatrixEntries);
		MessageStructure structure = pdu.getMessageStructure();
		if (structure != null)
		{
			SignalPosition muxSignalPosition = structure.getMUXSignalPosition(_context.config);

			Collection<SignalPosition> staticSignalPositions = structure.getSignalPositionsWithoutMUXGroup(_context.config);
			fillStatic(_context, xpIncPdus, pChannel, pdu, inputFilter, muxSignalPosition, staticSignalPositions);

			PartitionMap<Integer, SignalPosition> muxSignalPositionGroups = structure.getMUXSignalPositionGroups(_context.config);
			for (Integer muxGroup : muxSignalPositionGroups.keySet())
			{
				Collection<SignalPosition> muxedSignalPositions = muxSignalPositionGroups.getPartition(muxGroup);
				fillDynamic(_context, xpIncPdus, pChannel, pdu, inputFilter, muxGroup, muxedSignalPositions);
			}
		}

	}

	/**
	 * Acts only if at least one of the group's positions passes the filter. The full size is the
	 * size of the whole group, so with 4 positions in a group, 4 selected gives COMPLETE-PDU and 3
	 * give an INCLUDED-SIGNALS list.
	 */
	protected void fillDynamic(FIBEX31ExportContext _context, ECUPORTTYPE.INCLUDEDPDUS xpIncPdus, FlexRayChannel pChannel, PDU pdu, AbstractFilter<SignalPosition> inputFilter, Integer mux, Collection<SignalPosition> muxedSignalPositions)
	{
		Set<SignalPosition> inputPositions = inputFilter.filteredSet(muxedSignalPositions);
		if (!inputPositions.isEmpty())
		{
			String multiplexPDUTriggeringId = _context.getMultiplexPDUTriggeringId(pChannel, pdu, mux);
			if (!_context.isBlockedXEntity(multiplexPDUTriggeringId))
			{
				INCLUDEDPDUTYPE xo = xpIncPdus.addNewINCLUDEDPDU();

				PDUTRIGGERINGREFDocument.PDUTRIGGERINGREF xoRef = xo.addNewPDUTRIGGERINGREF();
				xoRef.setIDREF(multiplexPDUTriggeringId);

				int iFullSize = muxedSignalPositions.size();

				fillIncludedPduEntry(_context, xpIncPdus, xo, pdu, inputPositions, iFullSize);
			}
		}

	}

	/**
	 * Precondition: xo must be the element most recently appended to xpIncPdus, because removal
	 * uses the last index.
	 */
	protected void fillIncludedPduEntry(FIBEX31ExportContext _context, ECUPORTTYPE.INCLUDEDPDUS xpIncPdus, INCLUDEDPDUTYPE xo, PDU pdu, Set<SignalPosition> inputPositions, int iFullSize)
	{
		fillIncludedPdu(_context, xo, pdu, inputPositions, iFullSize);
		// The just-added entry sits at index arrSize - 1. It stays empty when fillIncludedPdu adds
		// nothing, which happens for a partial XCP or TPL frame.
		int arrSize = xpIncPdus.sizeOfINCLUDEDPDUArray();
		assert arrSize > 0;
		// drop the just added entry again if it got no content
		if (!xo.isSetCOMPLETEPDU() && !xo.isSetINCLUDEDSIGNALS())
			xpIncPdus.removeINCLUDEDPDU(arrSize - 1);
	}

	/**
	 * COMPLETE-PDU is chosen by count alone: the selected count must equal iAllCount. Otherwise,
	 * for frames that are not XCP or TPL, each selected position is listed by signal instance id,
	 * skipping multiplex flag positions.
	 */
	protected void fillIncludedPdu(FIBEX31ExportContext _context, INCLUDEDPDUTYPE xpIncPdu, PDU pdu, Set<SignalPosition> inputPositions, int iAllCount)
	{
		if (inputPositions.size() == iAllCount)
		{
			xpIncPdu.addNewCOMPLETEPDU();
			return;
		}
		else if (!pdu.isXCP_OR_TPLFrame())
		{
			INCLUDEDSIGNALS includedSignals = xpIncPdu.addNewINCLUDEDSIGNALS();
			for (SignalPosition sp : sortedSignalPositions(_context, pdu, inputPositions))
			{
				if (sp.isMultiplexFlag())
					continue;

				INCLUDEDSIGNALTYPE xo = includedSignals.addNewINCLUDEDSIGNAL();
				SIGNALINSTANCEREFDocument.SIGNALINSTANCEREF xoRef = xo.addNewSIGNALINSTANCEREF();
				xoRef.setIDREF(_context.getSignalInstanceId(pdu, sp));
			}
		}

	}

	/**
	 * Returns true for null or empty input, and also when every position is a multiplex flag.
	 */
	private boolean allSignalPositionsAreMuxFlag(Collection<SignalPosition> staticSignalPositions)
	{
		if (staticSignalPositions != null && !staticSignalPositions.isEmpty())
			for (SignalPosition sp : staticSignalPositions)
				if (!sp.isMultiplexFlag())
					return false;
		return true;
	}

	/**
	 * Writes the static entry under the plain or the static triggering id, depending on whether
	 * the PDU has a multiplex signal position.
	 */
	protected void fillStatic(FIBEX31ExportContext _context, ECUPORTTYPE.INCLUDEDPDUS xpIncPdus, FlexRayChannel pChannel, PDU pdu, AbstractFilter<SignalPosition> inputFilter, SignalPosition muxSignalPosition, Collection<SignalPosition> staticSignalPositions)
	{
		// no single static positions, because they're multiplex groups
		if (staticSignalPositions.isEmpty() || allSignalPositionsAreMuxFlag(staticSignalPositions))
			return;

		Set<SignalPosition> inputPositions = inputFilter.filteredSet(staticSignalPositions);
		if (!inputPositions.isEmpty())
		{
			String pduTrigRefId = getPduTrigRefId(_context, pChannel, pdu, muxSignalPosition);
			if (!_context.isBlockedXEntity(pduTrigRefId))
			{
				INCLUDEDPDUTYPE xo = xpIncPdus.addNewINCLUDEDPDU();

				PDUTRIGGERINGREFDocument.PDUTRIGGERINGREF xoRef = xo.addNewPDUTRIGGERINGREF();
				xoRef.setIDREF(pduTrigRefId);

				// The multiplex position is not counted toward the full size. With 5 static
				// positions including it, fullSize is 4, so 4 selected positions yield
				// COMPLETE-PDU.
				int fullSize = staticSignalPositions.size();
				if (staticSignalPositions.contains(muxSignalPosition))
					--fullSize;

				fillIncludedPduEntry(_context, xpIncPdus, xo, pdu, inputPositions, fullSize);
			}
		}
	}

	/**
	 * A PDU without a multiplex position gets the ordinary PDU triggering id. A multiplexed PDU
	 * gets the id of its static part.
	 */
	protected static String getPduTrigRefId(FIBEX31ExportContext _context, FlexRayChannel pChannel, PDU pdu, SignalPosition muxSignalPosition)
	{
		if (muxSignalPosition == null)
			return _context.getPDUTriggeringId(pChannel, pdu);
		else
			return _context.getStaticPDUTriggeringId(pChannel, pdu);
	}

}
