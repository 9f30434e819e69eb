package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.util.Set;

/**
 * Filter for export of network topologies containing the given CPUPorts (list of CPUPort IDs).
 *
 */
public class CPUPortListFilter implements ICPUPortFilter
{
	/**
	 * The set is kept as given, so later changes by the caller show up in this filter.
	 */
	private final Set<BigInteger> portIds;

	/**
	 * Create new CPUPort filter for network topologies containing CPUPorts within the given list(s).
	 * 
	 * @param pCPUPortIdList
	 *            CPUPort IDs of CPUPorts to export.
	 */
	public CPUPortListFilter(Set<BigInteger> pCPUPortIdList)
	{
		portIds = pCPUPortIdList;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		// Returns on the first matching port; a null set throws here, while isInFilter tolerates
		// it.
		for (BigInteger portId : portIds)
		{
			if (ObjectUtilities.areObjectsEqual(pContext.getCPUPortId(), portId) || pContext.getSwitchPortIdsUnsorted().contains(portId))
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
		return portIds != null && portIds.contains(pID);
	}
}
