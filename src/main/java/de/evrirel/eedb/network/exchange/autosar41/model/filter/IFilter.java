package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

import java.math.BigInteger;

/**
 * Common contract: one check against the export context, one check on a single id.
 */
public interface IFilter
{
	/**
	 * Return if something is in export extract for this kind of {@link IFilter}.
	 *
	 * @param context
	 *            {@link AutosarExportContext41}
	 * @return boolean if the entity is in extract
	 */
	boolean isInExtract(AutosarExportContext41 context);

	/**
	 * Returns if the given id passes the filter.
	 *
	 * @param id {@link BigInteger}
	 * @return boolean if the id passes the filter
	 */
	boolean isInFilter(BigInteger id);
}
