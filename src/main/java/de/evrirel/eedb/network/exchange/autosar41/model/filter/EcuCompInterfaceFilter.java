package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;

/**
 * Filter for export of network topologies containing the given ECUs.
 * This filter is for the CompInterface: an ECU is in the filter if it is included and not excluded.
 *
 */
public class EcuCompInterfaceFilter implements IEcuFilter
{
	/**
	 * Both collections are kept as given and are not copied.
	 */
	Collection<BigInteger> includedEcus;
	Collection<BigInteger> excludedEcus;

	/**
	 * Create new ECU filter for the CompInterface for export of network topologies containing one of the given ECUs.
	 * 
	 * @param pIncludedEcus
	 *            Ecu IDs which are included.
	 * @param pExcludedECUs
	 *            Ecu IDs which are not to be included.
	 */
	public EcuCompInterfaceFilter(Collection<BigInteger> pIncludedEcus, Collection<BigInteger> pExcludedECUs)
	{
		includedEcus = pIncludedEcus;
		// A null excluded collection, as for a source with no destinations, excludes nothing.
		excludedEcus = (pExcludedECUs != null) ? pExcludedECUs : Collections.<BigInteger>emptySet();
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		for (BigInteger includedEcuID : includedEcus)
		{
			if (excludedEcus.isEmpty() && pContext.getEcuIdsUnsorted().contains(includedEcuID))
			{
				return true;
			}
			for (BigInteger excludedEcuID : excludedEcus)
				if (pContext.getEcuIdsUnsorted().contains(includedEcuID) && !pContext.getEcuIdsUnsorted().contains(excludedEcuID))
				{
					return true;
				}
		}
		return false;
	}

	@Override
	public boolean isInFilter(BigInteger pID)
	{
		// An ID must be in the included list and not in the excluded list; a null excluded list
		// excludes nothing, and a null included list matches nothing.
		return (includedEcus != null && includedEcus.contains(pID)) && (excludedEcus == null || !excludedEcus.contains(pID));
	}

}
