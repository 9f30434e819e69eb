package de.evrirel.eedb.network.exchange.fibex.exporting;

import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;

/**
 * 
 * This interface for all FIBEX document exporter representations.
 * 
 */
public interface IFIBEXDocumentExporter {

	/**
	 * In given filter, a export of objects is defined. All with this export ate the same types, based on filters
	 * configuration. This method exports any  of defined filter by doing a context specific export. And in this one is
	 * executed a sepcialized filter export class.
	 * <p>
	 * 
	 * @param filter
	 *            given filter definition to run export for
	 * @return a run result of what happend
	 */
	public ExportRunResult export(ExportFilterFIBEX filter);

}
