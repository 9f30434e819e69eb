package de.evrirel.eedb.network.exchange.filter;

/**
 * Each implementation builds the export run result for one filter type.
 */
public interface IFilterCalledExport<T extends AbstractExportFilter> {
	/**
	 * creates the export for the given filter
	 *
	 * @param filter the export filter
	 * @return ExportRunResult
	 */
	public ExportRunResult export(T filter);
}
