package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

import java.math.BigInteger;
import java.util.Set;

/**
 * 
 * ECU based filter standing in for a "signal based" filter: it holds the ECUs that should be exported.
 * 
 *
 */
public class EcuSignalFilter implements IEcuFilter
{
	private final Set<BigInteger> ecuIds;

	/**
	 * Create new ECU filter for export of network topologies containing the given ECUs.
	 * 
	 * @param pCommonEcuIds
	 *            Ecu IDs that should be exported.
	 */
	public EcuSignalFilter(Set<BigInteger> pCommonEcuIds)
	{
		ecuIds = pCommonEcuIds;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		// Iterates the context's ECUs rather than the filter's, so the cost grows with the context
		// size.
		Set<BigInteger> contextECUs = pContext.getEcuIdsUnsorted();
		for (BigInteger contextECU : contextECUs)
		{
			if (this.ecuIds.contains(contextECU))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isInFilter(BigInteger pID)
	{
		// A null set matches no ID here, but isInExtract would throw on it.
		return ecuIds != null && ecuIds.contains(pID);
	}
}
