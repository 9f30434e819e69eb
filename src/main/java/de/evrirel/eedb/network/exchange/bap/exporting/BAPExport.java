package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.UnspecifiedValidationException;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterBAP;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExport;
import de.evrirel.eedb.network.factory.Factory;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.transform.TransformerException;

import org.jdom.JDOMException;

/**
 * Exports a BAP function catalog or an SSW configuration, depending on the filter.
 */
public class BAPExport extends FilteredDatabaseExport
                       implements IFilterCalledExport<ExportFilterBAP> {

      /**
       * Creates a new BAPExport on a Database.
       * 
       * @param pProxiedFactory the factory on which to perform data access.
       */
      public BAPExport(Factory pProxiedFactory) {
            super(pProxiedFactory);
      }

      /**
       * Creates and saves the exported file for the given filter choice.<br>
       * Exceptions found during export are saved to the functional log file.
       */
      @Override
      public ExportRunResult export(ExportFilterBAP filter) {
            // The file type is fixed before the export runs, so even a run that ends in a
            // technical error reports XSD for SSW and DTD for a function catalog.
            ExportRunResult result = new ExportRunResult();
            result.fileType = filter.ssw ? ExportRunResult.FILE_TYPE.BAP_XSD : ExportRunResult.FILE_TYPE.BAP_DTD;
            // Starts empty so the JDOMException branch below has a collection to add to when the
            // export throws before returning its own.
            Collection<LocalizedException> exceptions = new HashSet<LocalizedException>();
            try {
                  if (filter.ssw) {
                        exceptions = exportSSW(filter, result);
                  } else {
                        exceptions = exportBAP(filter, result);
                  }
                  
            } catch (IOException ioex) {
                  result.addTechnicalError(ioex);
                  return result;
            } catch (TransformerException tex) {
                  result.addTechnicalError(tex);
                  return result;
            } catch (JDOMException jdomex) {
                  // A JDOMException skips the assignment above, so this collection is still the
                  // empty initial set and the check always finds no errors here.
                  if (!LocalizedException.hasErrors(exceptions)) {
                        // Without known errors the validation failure is unexpected
                        exceptions.add(new UnspecifiedValidationException(jdomex));
                  }
            }
            // Reached on success and on a JDOMException; IO and transformer failures have already
            // returned without writing the functional log.
            FunctionCatalogExport.saveExportExceptions(result.functionalLogFile, exceptions);
            
            // Severity mapping: no exceptions gives OK, any error gives WARNING, and warnings or
            // infos alone give INFO.
            if (exceptions.isEmpty()) {
                  result.setResult(ExportRunResult.RESULT.OK);
            } else {
                  result.setResult(LocalizedException.hasErrors(exceptions) ? ExportRunResult.RESULT.WARNING : ExportRunResult.RESULT.INFO);
            }
            return result;
      }

      
      /**
       * Builds the BAP function catalog. The catalog is written only when the exportability check
       * finds no errors; the collected exceptions are returned either way.
       */
      private Collection<LocalizedException> exportBAP(ExportFilterBAP filter, ExportRunResult result) 
      throws IOException, JDOMException, TransformerException  {
            // Create context from units and functions
            ExportContext exportContext = new ExportContext(filter.getFactory());
            exportContext.setExportType(ExportType.XML_EXPORT);
            // Add filter based function blocks
            exportContext.setFBlocks(filter.bapLsg != null ? filter.bapLsg.getFBlocks() : null);
            FunctionCatalogExportBAP export = new FunctionCatalogExportBAP(getFactory());
            export.setFBlocks(exportContext);
            
            // Check if blocks and functions are exportable
            Collection<LocalizedException> exceptions = FunctionCatalogExportBAP.checkExportability(exportContext, export.getFBlocks());
            // Warnings alone do not stop the export; only errors do.
            if (!LocalizedException.hasErrors(exceptions)) {
                  // Export Blocks and Functions
                  export.export(result, exportContext);
            }
            
            return exceptions;
      }
      
      /**
       * Saves SSW Configuration to XSD file.
       *
       * @param filter the {@link ExportFilterBAP} containing user settings for the export (chosen fblock/FCTCats etc.)
       * @throws IOException 
       * @throws JDOMException 
       */
      private Collection<LocalizedException> exportSSW(ExportFilterBAP filter, ExportRunResult result) throws IOException, JDOMException {
            // Saves the SSW configuration of the chosen unit. This path requires a non-null
            // filter.bapLsg, since its constraints are checked directly.
            Collection<LocalizedException> exceptions = new HashSet<LocalizedException>();
            
            ExportContext exportContext = new ExportContext(filter.getFactory());
            SSWConfigurationExport export = new SSWConfigurationExport(filter.getFactory(), filter.bapLsg);
            
            // Check constraints
            ConstraintCheckResult constraintResult = new ConstraintCheckResult();
            filter.bapLsg.checkCommonConstraints(constraintResult);
            // Errors and warnings both go to the log, but only errors block writing the
            // configuration below.
            LocalizedException.addErrors(constraintResult, exceptions);
            LocalizedException.addWarnings(constraintResult, exceptions);
            if (!constraintResult.hasErrors()) {
                  // All MOST units are loaded because the SSW export is built from the full unit
                  // set, not from a filtered one.
                  exportContext.setUnits(exportContext.loadAllMOSTUnits());
                  export.createAllExports(exportContext);
                  export.writeResult(result);
            }
            
            return exceptions;
      }
}
