package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;

/**
 * Filter for export of network topologies containing a CPUPort.
 *
 */
public class CPUPortFilter implements ICPUPortFilter
{
	/**
	 * Null is allowed; isInFilter then matches only a null ID.
	 */
	private final BigInteger portId;

	/**
	 * Create new CPUPort filter for export of network topologies containing a given CPUPort.
	 * 
	 * @param pCPUPortId
	 *            CPUPort ID of CPUPort to export.
	 */
	public CPUPortFilter(BigInteger pCPUPortId)
	{
		portId = pCPUPortId;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		// A port counts if it is the context's CPU port or one of its switch ports.
		return ObjectUtilities.areObjectsEqual(pContext.getCPUPortId(), portId) || pContext.getSwitchPortIdsUnsorted().contains(portId);
	}

	@Override
	public boolean isInFilter(BigInteger pID)
	{
		// Null-tolerant equality, so a null port ID does not throw here.
		return ObjectUtilities.areObjectsEqual(portId, pID);
	}
}
