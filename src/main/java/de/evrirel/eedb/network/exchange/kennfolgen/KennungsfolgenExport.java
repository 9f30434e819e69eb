/*
 * Runs a Kennungsfolgen export for one filter. It builds a KennungsfolgenWorkbook from the proxied
 * factory and that filter, and lets the workbook write the Excel file into the result. It then
 * returns the result tagged with the KENNUNGSFOLGEN file type.
 */
package de.evrirel.eedb.network.exchange.kennfolgen;

import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKennungsfolgen;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;

/**
 * Export der Kennungsfolgen 
 */
public class KennungsfolgenExport extends FilteredDatabaseExport implements
        IFilterCalledExport<ExportFilterKennungsfolgen> {

    /**
     * Constructor
     * 
     * @param pProxiedFactory
     */
    public KennungsfolgenExport(Factory pProxiedFactory) {
        super(pProxiedFactory);
    }

    @Override
    public ExportRunResult export(ExportFilterKennungsfolgen filter) {
        ExportRunResult result = new ExportRunResult();

        result.fileType = ExportRunResult.FILE_TYPE.KENNUNGSFOLGEN;
        
        // The workbook sets OK or ERROR on the result itself, and a write failure is recorded
        // there instead of being thrown.
        KennungsfolgenWorkbook kennungsfolgenWorkbook = new KennungsfolgenWorkbook(this.getFactory(), filter);
        kennungsfolgenWorkbook.createExcelFile(result);

        return result;
    }

}
