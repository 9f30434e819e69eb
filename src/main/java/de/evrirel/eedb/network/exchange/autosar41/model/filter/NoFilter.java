/*
 * Pass-everything filter shared through FilterFactory.noFilter(): isInExtract always returns true,
 * while isInFilter returns false for every id.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

import java.math.BigInteger;

public class NoFilter implements IBusFilter, IEcuFilter, ICPUPortFilter
{
	@Override
	public boolean isInExtract(final AutosarExportContext41 context)
	{
		return true;
	}

	@Override
	public boolean isInFilter(final BigInteger id)
	{
		return false;
	}
}
