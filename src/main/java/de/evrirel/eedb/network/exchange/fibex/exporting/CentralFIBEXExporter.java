package de.evrirel.eedb.network.exchange.fibex.exporting;

import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31DocumentExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPlusDocumentExporter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;

/**
 * 
 * Central interface implementation for all FIBEX Export filters.
 * 
 * 
 */
public class CentralFIBEXExporter implements IFilterCalledExport<ExportFilterFIBEX> {

	/**
	 * In given filter, a export of objects is defined. All with this export ate the same types, based on filters
	 * configuration. This method exports any  of defined filter by doing a context specific export. And in this one is
	 * executed a sepcialized filter export class.
	 * 
	 * @param filter given filter definition to run export for
	 * @return a run result of what happend during export
	 */
	@Override
	public ExportRunResult export(ExportFilterFIBEX filter) {
		IFIBEXDocumentExporter fibexDocumentExporter = null;
		// The newFormat flag alone picks the writer: FIBEX 3.1 when true, FIBEX+ otherwise.
		if (filter.newFormat)
			fibexDocumentExporter = new FIBEX31DocumentExporter(filter.getFactory());
		else
			fibexDocumentExporter = new FIBEXPlusDocumentExporter(filter.getFactory());

		// Both exporters get the same factory and the same filter; only the output format differs.
		return fibexDocumentExporter.export(filter);
	}

}
