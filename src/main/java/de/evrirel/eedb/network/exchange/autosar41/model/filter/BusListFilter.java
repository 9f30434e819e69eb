package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

import java.math.BigInteger;
import java.util.Set;

/**
 * Filter for export of network topologies containing the given busses (list of Bus IDs).
 *
 */
public class BusListFilter implements IBusFilter
{
	/**
	 * The set is kept as given, so later changes by the caller show up in this filter.
	 */
	private final Set<BigInteger> busIds;

	/**
	 * Create new bus filter for network topologies containing busses within the given list(s).
	 * 
	 * @param pBusIdList
	 *            Bus IDs of busses to export.
	 */
	public BusListFilter(Set<BigInteger> pBusIdList)
	{
		busIds = pBusIdList;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		for (BigInteger busId : busIds)
		{
			if (pContext.getBusIdsUnsorted().contains(busId))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isInFilter(BigInteger pID)
	{
		// A null set matches no ID instead of throwing.
		return busIds != null && busIds.contains(pID);
	}
}
