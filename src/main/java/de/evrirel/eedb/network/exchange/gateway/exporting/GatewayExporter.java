/*
 * Runs a filtered gateway matrix export: it builds a GatewayMatrixWorkbook from the factory and
 * the filter, writes it into a result already marked with the GATEWAY file type, and grades the
 * run from the outcome.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterGateway;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;

import java.io.IOException;

/**
 * Controller class for the gateway matrix export.
 */
public class GatewayExporter extends FilteredDatabaseExport implements IFilterCalledExport<ExportFilterGateway> {

    public GatewayExporter(final Factory pProxiedFactory) {
        super(pProxiedFactory);
    }

    @Override
    public ExportRunResult export(final ExportFilterGateway filter) {
        ExportRunResult result = new ExportRunResult();
        result.fileType = ExportRunResult.FILE_TYPE.GATEWAY;

        try {
            GatewayMatrixWorkbook workbook = new GatewayMatrixWorkbook(this.getFactory(), filter);
            workbook.write(result);
            // saveErrors is given the result's functional log file; true makes the run WARNING and
            // false makes it OK. An IOException from building, writing or saving makes it ERROR
            // instead, with the exception recorded as a technical error.
            result.setResult(workbook.saveErrors(result.functionalLogFile) ? ExportRunResult.RESULT.WARNING
                    : ExportRunResult.RESULT.OK);
        } catch (IOException ex) {
            result.addTechnicalError(ex);
            result.setResult(ExportRunResult.RESULT.ERROR);
        }

        return result;
    }

}
