/*
 * Runs one K-Matrix export for a filter. It builds a KMatrixWorkbook for streamed XLSX and writes
 * it into the run result. It then collects the check results, saves them to the functional log
 * file and picks the result level from both. An IOException at any of these steps is recorded as a
 * technical error, and the result is set to ERROR.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;

import java.io.IOException;
import java.util.Collection;

/**
 * Exports a K-Matrix.
 */
public class KMatrixExporter extends FilteredDatabaseExport implements IFilterCalledExport<ExportFilterKMatrix>
{
   /** Constructor with the proxied factory. */
   public KMatrixExporter(Factory pProxiedFactory)
   {
      super(pProxiedFactory);
   }

   @Override
   public ExportRunResult export(ExportFilterKMatrix pFilter)
   {
      ExportRunResult runResult = new ExportRunResult();
      runResult.fileType = ExportRunResult.FILE_TYPE.EXCEL;

      // The name mapping is initialized only when the filter supplies a mapping.
      NameMapping nameMapping = new NameMapping();
      if (pFilter.mapping != null)
      {
         nameMapping.initialize(pFilter.mapping);
      }

      try
      {
         KMatrixWorkbook workbook = new KMatrixWorkbook(pFilter, ExcelWorkbook.WORKBOOK_TYPE.XLSX_STREAM);
         workbook.write(runResult);

         // Which check results are collected depends on whether the filter is a renaming filter.
         Collection<CheckResult> checkResults = workbook.getCheckResults(pFilter.isRenamingFilter());
         boolean errorsNotSaved = !workbook.saveErrors(runResult.functionalLogFile, checkResults);

         // WARNING wins whenever a check result has errors. Otherwise the result is OK when
         // saveErrors returned false and INFO when it returned true.
         runResult
            .setResult(CheckResult.hasErrors(checkResults) ? ExportRunResult.RESULT.WARNING
               : errorsNotSaved ? ExportRunResult.RESULT.OK : ExportRunResult.RESULT.INFO);
      }
      catch (IOException exc)
      {
         // The run result is still returned, with the exception attached, rather than rethrown.
         runResult.addTechnicalError(exc);
         runResult.setResult(ExportRunResult.RESULT.ERROR);
      }

      return runResult;
   }
}
