package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter for export of network topologies containing the given ECUs.
 *
 */
public class EcuListFilter implements IEcuFilter
{
	/**
	 * Not final, because addEcuId creates the set lazily when it is null.
	 */
	private Set<BigInteger> ecuIds;

	/**
	 * Create new ECU filter for export of network topologies containing one of the given ECUs.
	 * 
	 * @param pEcuIds
	 *            Ecu IDs that should be exported.
	 */
	public EcuListFilter(Set<BigInteger> pEcuIds)
	{
		ecuIds = pEcuIds;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		// A null set throws here, while isInFilter and addEcuId tolerate it.
		for (BigInteger ecu : ecuIds)
		{
			if (pContext.getEcuIdsUnsorted().contains(ecu))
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
		return ecuIds != null && ecuIds.contains(pID);
	}

	/**
	 * Will add one ID to ECU ID list, creating the list if needed.
	 * 
	 * @param pID
	 *            ECU ID to add.
	 */
	public void addEcuId(BigInteger pID)
	{
		// The set is created only on first add, so a filter built with null can still be filled.
		if (ecuIds == null)
			ecuIds = new HashSet<BigInteger>();
		ecuIds.add(pID);
	}
}
