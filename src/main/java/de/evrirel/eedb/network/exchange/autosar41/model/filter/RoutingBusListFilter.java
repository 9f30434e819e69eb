/*
 * Bus filter over a fixed set of bus ids, built by FilterFactory.createBusFilter(Bus...). The
 * constructor stores the caller's set itself, without copying it.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.tellevo.collection.CollectionsOps;

import java.math.BigInteger;
import java.util.Set;

public class RoutingBusListFilter implements IBusFilter
{
	private final Set<BigInteger> busIds;

	public RoutingBusListFilter(Set<BigInteger> busIds)
	{
		this.busIds = busIds;
	}

	@Override
	public boolean isInExtract(final AutosarExportContext41 context)
	{
		return CollectionsOps.intersect(context.getBusIdsUnsorted(), this.busIds).isEmpty();
	}

	@Override
	public boolean isInFilter(final BigInteger id)
	{
		// A null set rejects every id instead of throwing.
		return (busIds != null) && busIds.contains(id);
	}
}
