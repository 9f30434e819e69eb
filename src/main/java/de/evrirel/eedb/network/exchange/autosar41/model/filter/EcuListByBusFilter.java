package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

/**
 * Filter for export of network topologies containing the given ECUs grouped by their assigned busses.
 *
 */
public class EcuListByBusFilter implements IEcuFilter
{
	/**
	 * Keys are bus IDs and values are the ECU IDs assigned to that bus; the map is kept as given.
	 */
	private final Map<BigInteger, Set<BigInteger>> bussesToEcuIds;

	/**
	 * Create new ECU filter for export of network topologies containing the given ECUs grouped by their assigned busses.
	 * 
	 * @param pEcuIds
	 *            Bus IDs & their assigned ECU ID that should be exported.
	 */
	public EcuListByBusFilter(Map<BigInteger, Set<BigInteger>> pEcuIds)
	{
		bussesToEcuIds = pEcuIds;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		for (Map.Entry<BigInteger, Set<BigInteger>> busToEcus : bussesToEcuIds.entrySet())
		{
			if (!pContext.isBusFiltered() || pContext.isBusFiltered() && !pContext.getBusIdsUnsorted().contains(busToEcus.getKey()))
			{
				// no bus filter active or bus not in the context's bus list
				for (BigInteger ecu : busToEcus.getValue())
				{
					if (pContext.getEcuIdsUnsorted().contains(ecu))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean isInFilter(BigInteger pID)
	{
		// The bus keys are ignored here; an ID matches if any bus lists it, for example {1:{5},
		// 2:{7}} matches 7.
		for (Map.Entry<BigInteger, Set<BigInteger>> busToEcus : bussesToEcuIds.entrySet())
		{
			for (BigInteger ecu : busToEcus.getValue())
			{
				// Null-tolerant equality; a null set of ECUs for a bus would throw in the loop
				// above.
				if (ObjectUtilities.areObjectsEqual(ecu, pID))
					return true;
			}
		}
		return false;
	}
}
