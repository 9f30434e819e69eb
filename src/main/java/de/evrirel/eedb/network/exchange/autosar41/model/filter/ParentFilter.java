/*
 * Filter that hands its decisions to a parent model element, which may be null. The FilterType set
 * at construction selects which of the parent's extract checks isInExtract calls, while isInFilter
 * consults the parent's ECU filter whatever the type.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import java.math.BigInteger;

public class ParentFilter implements IBusFilter, IEcuFilter, ICPUPortFilter
{
	private final FilterFactory.FilterType type;

	private final AbstractModelElement<?> parentElement;

	public ParentFilter(final AbstractModelElement<?> parentElement, final FilterFactory.FilterType type)
	{
		this.parentElement = parentElement;
		this.type = type;
	}

	@Override
	public boolean isInExtract(final AutosarExportContext41 context)
	{
		if (parentElement == null)
		{
			return true;
		}
		if (type == FilterFactory.FilterType.BUS)
		{
			return parentElement.isInBusExtract(context);
		}
		else if (type == FilterFactory.FilterType.ECU)
		{
			return parentElement.isInEcuExtract(context);
		}
		else
		{
			// Every type other than BUS or ECU, which means CPUPORT, falls through to the CPU port
			// check.
			return parentElement.isInCpuPortExtract(context);
		}
	}

	@Override
	public boolean isInFilter(final BigInteger id)
	{
		// Uses the parent's ECU filter whatever the type is; without a parent every id passes, as in
		// isInExtract.
		if (parentElement == null)
		{
			return true;
		}
		// A parent without an ECU filter rejects every id.
		return (parentElement.getEcuFilter() != null) ? parentElement.getEcuFilter().isInFilter(id) : false;
	}
}
