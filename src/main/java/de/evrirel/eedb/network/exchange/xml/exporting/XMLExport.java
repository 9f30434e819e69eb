/*
 * Runs a MOST export driven by an ExportFilterMOST, either as FIBEX or as an XML function catalog.
 * export builds the context from the filter and routes by format. It turns I/O, transform and JDOM
 * failures into technical errors on the result, and always deletes the temp file. The catalog path
 * checks exportability and, in the DB editor, runs a signal check. It then writes the findings to
 * the functional log, exports unless blocked, and sets the overall result level.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FIBEXMOSTExportabilityChecker;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTDocumentExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.tellevo.util.Assert;
import de.tellevo.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import javax.xml.transform.TransformerException;

import org.jdom.JDOMException;

public class XMLExport extends FilteredDatabaseExport implements IFilterCalledExport<ExportFilterMOST> {

    public XMLExport(Factory pProxiedFactory) {
        super(pProxiedFactory);
    }

    @Override
    public ExportRunResult export(final ExportFilterMOST filter) {
        ExportRunResult result = new ExportRunResult();
        final ExportContext exportContext;
        exportContext = filter.createExportContext();

        // The file type is set before exporting, so it is on the result even when a technical
        // error returns early.
        result.fileType = getFileType(exportContext);
        try {
            // FIBEX relies on the filter producing a FibexMOSTExportContext for that format; the
            // cast fails otherwise.
            if (filter.format == XMLFactory.FileFormat.FIBEX4MOST)
                exportFIBEX(result, (FibexMOSTExportContext) exportContext, filter.filePath);
            else
                exportMOST(result, exportContext, filter);
        } catch (IOException ioex) {
            result.addTechnicalError(ioex);
            return result;
        } catch (TransformerException tex) {
            result.addTechnicalError(tex);
            return result;
        } catch (JDOMException jdomex) {
            result.addTechnicalError(jdomex);
            return result;
        } finally {
            // Runs on success and after each caught failure, so the temp file used for validation
            // or HTML conversion does not outlive the call.
            if (exportContext.getTempFile() != null) {
                FileUtils.deleteSilent(exportContext.getTempFile());
            }
        }
        return result;
    }

    /**
     * HTML output takes precedence over the file format. Otherwise the format must be set, and an
     * unlisted format gives NONE.
     */
    private ExportRunResult.FILE_TYPE getFileType(ExportContext c) {
        if (c.isExportHTML())
            return ExportRunResult.FILE_TYPE.MOST_CSS;
        Assert.isNotNull(c.getFileFormat());
        switch (c.getFileFormat()) {
        case FIBEX4MOST:
            return ExportRunResult.FILE_TYPE.MOST_FIBEX;
        case MOSTDTD:
            return ExportRunResult.FILE_TYPE.MOST_DTD;
        case MOSTXSD065:
            return ExportRunResult.FILE_TYPE.MOST_XSD06;
        case MOSTXSD31:
            return ExportRunResult.FILE_TYPE.MOST_XSD31;
        default:
            return ExportRunResult.FILE_TYPE.NONE;
        }
    }

    private void exportMOST(ExportRunResult result, ExportContext ctx, ExportFilterMOST filter) throws IOException,
            JDOMException, TransformerException {
        FunctionCatalogExportMOST export = FunctionCatalogExportMOST.createInstance(getFactory(), ctx.getFileFormat());
        // Blocks are set on the exporter before the check, because the check reads them back
        // through getFBlocks.
        export.setFBlocks(ctx);
        Collection<LocalizedException> exceptions = FunctionCatalogExportMOST
                .checkExportability(getFactory(), ctx, export.getFBlocks());

        // In the DB editor, a signal check from GlobalChecks runs on the filter's bus and writes
        // one line per result to the functional log file. The writer is closed even if the check
        // throws.
        if (ApplicationContext.isDBEditor()) {
            PrintWriter errorStreamWriter = null;
            try {
                errorStreamWriter = new PrintWriter(result.functionalLogFile);

                final PrintWriter finalErrorStreamWriter = errorStreamWriter;
                CheckMonitor monitor = new CheckMonitor() {
                    @Override
                    public void receiveResult(CheckResult r) {
                        finalErrorStreamWriter.write(r.getFullString());
                        finalErrorStreamWriter.write(FileUtils.LINE_SEPARATOR);
                    }

                    @Override
                    public void receiveResults(Collection<CheckResult> rs) {
                        for (CheckResult r : rs) {
                            receiveResult(r);
                        }
                    }
                };
                final Bus bus = (Bus) DBObject.getOriginal(filter.bus);
                CheckRegistry.getInstance()
                        .createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class, getFactory())
                        .check(monitor, getFactory(), bus);
            } finally {
                if (errorStreamWriter != null) {
                    errorStreamWriter.close();
                }
            }
        }

        // Only the MOST editor blocks the export on errors; elsewhere the catalog is written
        // despite them and the outcome is downgraded instead.
        boolean noExport = ApplicationContext.isMOSTEditor() && LocalizedException.hasErrors(exceptions);
        FunctionCatalogExport.saveExportExceptions(result.functionalLogFile, exceptions);

        if (!noExport) {
            export.export(result, ctx);
        }
        // An ERROR from the export stays. Otherwise, no findings give OK, only warnings give INFO,
        // and any error gives WARNING. Example: two warnings and no errors give INFO.
        if (result.getResult() == ExportRunResult.RESULT.ERROR) {
            result.setResult(ExportRunResult.RESULT.ERROR);
        } else if (!LocalizedException.hasErrors(exceptions)) {
            result.setResult(exceptions.isEmpty() ? ExportRunResult.RESULT.OK : ExportRunResult.RESULT.INFO);
        } else {
            result.setResult(ExportRunResult.RESULT.WARNING);
        }
        // Validation info filled during the checks, such as the duplicate-parameter flag, is
        // handed on to the result.
        result.validationInfo = ctx.getValidationInfo();
    }

    /**
     * FIBEX export runs only if the FIBEX checker reports no errors. A valid document gives OK or
     * INFO, depending on whether there were findings; an invalid document or a blocked export
     * gives WARNING.
     */
    private void exportFIBEX(ExportRunResult result, FibexMOSTExportContext exportContext, String filePath)
            throws IOException,
            JDOMException, TransformerException {

        Collection<LocalizedException> exceptions = FIBEXMOSTExportabilityChecker.checkExportability(exportContext,
                getFactory());
        FunctionCatalogExport.saveExportExceptions(result.functionalLogFile, exceptions);

        if (!LocalizedException.hasErrors(exceptions)) {
            FibexMOSTDocumentExporter exporter = new FibexMOSTDocumentExporter(getFactory());
            // A null path becomes an empty path rather than a null File argument.
            exporter.export(result, exportContext, new File(filePath == null ? "" : filePath));
            result.setResult(exporter.isValid() ? (exceptions.isEmpty() ? ExportRunResult.RESULT.OK
                    : ExportRunResult.RESULT.INFO) : ExportRunResult.RESULT.WARNING);
        } else {
            result.setResult(ExportRunResult.RESULT.WARNING);
        }

    }

}
