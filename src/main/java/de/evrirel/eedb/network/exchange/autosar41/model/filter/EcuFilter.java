package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;

/**
 * Filter for export of network topologies containing the given ECU.
 *
 */
public class EcuFilter implements IEcuFilter
{
	/**
	 * Null is allowed; isInFilter then matches only a null ID.
	 */
	private final BigInteger ecuId;

	/**
	 * Create new ECU filter for export of network topologies containing the given ECU.
	 * 
	 * @param pEcuId
	 *            ECU ID of ECU that should be exported.
	 */
	public EcuFilter(BigInteger pEcuId)
	{
		ecuId = pEcuId;
	}

	@Override
	public boolean isInExtract(AutosarExportContext41 pContext)
	{
		// Unlike isInFilter, this uses the context set's own contains for the lookup.
		return pContext.getEcuIdsUnsorted().contains(ecuId);
	}

	@Override
	public boolean isInFilter(BigInteger pID)
	{
		// Null-tolerant equality, so a null ECU ID does not throw here.
		return ObjectUtilities.areObjectsEqual(ecuId, pID);
	}
}
