package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;

/**
 * Filter for export of network topologies containing only this given bus.
 *
 */
public class BusFilter implements IBusFilter
{
	/**
	 * Null is allowed; isInFilter then matches only a null ID.
	 */
	private final BigInteger busId;

	/**
	 * Create new bus filter for export of network topologies containing only this given bus.
	 * 
	 * @param pBusId
	 *            Bus ID of bus that should be exported.
	 */
	public BusFilter(BigInteger pBusId)
	{
		busId = pBusId;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		return pContext.getBusIdsUnsorted().contains(busId);
	}

	@Override
	public boolean isInFilter(BigInteger pID)
	{
		// Null-tolerant equality, so a null bus ID does not throw here.
		return ObjectUtilities.areObjectsEqual(busId, pID);
	}
}
