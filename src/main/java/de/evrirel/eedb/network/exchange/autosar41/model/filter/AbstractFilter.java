package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

/**
 * Abstract super type of all filters.
 *
 */
public abstract class AbstractFilter
{
	/**
	 * Checks whether the corresponding item is in the filtered extract. Please note: this does not mean in the filter list.
	 * 
	 * @param pContext
	 *            Export context.
	 * @return <code>true</code> if item is in filter extract.
	 */
	public abstract boolean isInExtract(AutosarExportContext41 pContext);
}
