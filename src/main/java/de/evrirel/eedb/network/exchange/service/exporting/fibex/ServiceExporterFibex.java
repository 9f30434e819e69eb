/*
 * Builds a FIBEX 4.1 services document from an export filter and writes it to the result's export
 * file. export creates the root element with its namespace declarations and lets FibexExportHelper
 * fill it through a ServiceExportContext. It then writes each chosen service's calculated warnings
 * to the functional log and validates the document against its schema, writing any errors to the
 * validation file, before saving the document. The document is held in a field, so each export
 * call replaces the previous one. I/O problems are recorded on the returned result as technical
 * errors rather than thrown.
 */
package de.evrirel.eedb.network.exchange.service.exporting.fibex;

import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterService;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.FileUtils;

import fibex4.net.asam.xml.fbx.FIBEXDocument;
import fibex4.net.asam.xml.fbx.VERSIONTYPE;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;

public class ServiceExporterFibex extends FilteredDatabaseExport implements IFilterCalledExport<ExportFilterService> {
    // constants
    private final static String UTF_8 = "UTF-8";
    private final static String XSI = "xsi";
    private final static String SCHEMA_LOCATION = "schemaLocation";
    /**
     * Value of the xsi:schemaLocation attribute, pairing each FIBEX namespace with the schema file
     * that declares it.
     */
    private final static String SCHEMA_LOCATION_URL = "http://www.asam.net/xml/fbx fibex.xsd  http://www.asam.net/xml/fbx/ethernet fibex4ethernet.xsd  http://www.asam.net/xml/fbx/it fibex4it.xsd  http://www.asam.net/xml/fbx/services fibex4services.xsd";

    private FIBEXDocument fibexDocument;

    public ServiceExporterFibex(Factory fct) {
        super(fct);
    }

    /**
     * Exports Fibex objects, including functionalErrors and validation.
     *
     * @return result for logging
     */
    @Override
    public ExportRunResult export(ExportFilterService filter) {

        //Initialize Fibexdocument
        setFibexDocument(FIBEXDocument.Factory.newInstance());

        //Initialize ExportRunResult
        ExportRunResult result = new ExportRunResult();
        result.fileType = ExportRunResult.FILE_TYPE.FIBEX41;
        result.setResult(ExportRunResult.RESULT.OK);

        //Create FIBEX element in fibex document
        FIBEXDocument.FIBEX fibex = getFibexDocument().addNewFIBEX();
        // fibex and getFIBEX() refer to the same root element that was just added.
        getFibexDocument().getFIBEX().setVERSION(VERSIONTYPE.X_4_1_2);

        XmlCursor cursor = getFibexDocument().getFIBEX().newCursor();

        // A new cursor starts at the element's start token, and stepping one token moves it inside
        // the element. The namespace declarations and the schemaLocation attribute are therefore
        // inserted on the FIBEX element itself.
        cursor.toNextToken();
        cursor.insertNamespace("ho", "http://www.asam.net/xml");
        cursor.insertNamespace("fx", "http://www.asam.net/xml/fbx");
        cursor.insertNamespace("ethernet", "http://www.asam.net/xml/fbx/ethernet");
        cursor.insertNamespace("it", "http://www.asam.net/xml/fbx/it");
        cursor.insertNamespace("service", "http://www.asam.net/xml/fbx/services");
        cursor.insertAttributeWithValue(new QName("http://www.w3.org/2001/XMLSchema-instance", SCHEMA_LOCATION, XSI), SCHEMA_LOCATION_URL);
        cursor.dispose();

        //Helper class to make further export helpers simpler and unambiguous
        ServiceExportContext exportContext = new ServiceExportContext(getFactory(), filter);

        //Exports the content and writes the functional warnings
        FibexExportHelper.export(fibex, exportContext);
        // Runs before validation, so a schema failure below can still raise an INFO status to
        // WARNING.
        printExportErrors(result, exportContext);

        //Initialize XMLOptions
        XmlOptions xmlOptions = new XmlOptions();
        xmlOptions.setSavePrettyPrint();
        xmlOptions.setCharacterEncoding(UTF_8);
        // With both CDATA thresholds at 1000, ordinary text stays escaped, and only long text with
        // many entities is written as CDATA.
        xmlOptions.setSaveCDataLengthThreshold(1000);
        xmlOptions.setSaveCDataEntityCountThreshold(1000);

        //Validate FibexDocument
        boolean isValid = false;
        XmlOptions validateOptions = new XmlOptions();
        ArrayList<XmlError> errorList = new ArrayList<XmlError>();

        // The error listener makes validation collect every schema violation into errorList.
        validateOptions.setErrorListener(errorList);
        isValid = getFibexDocument().validate(validateOptions);

        //Errorhandling if Fibexdocument doesnt match specification
        if (!isValid) {
            // Any schema error makes the run a warning, whatever status printExportErrors set.
            result.setResult(ExportRunResult.RESULT.WARNING);

            OutputStreamWriter errorStreamWriter = null;

            try {
                // This writer uses the platform default charset, while the export file below is
                // written as UTF-8.
                errorStreamWriter = new OutputStreamWriter(result.validationFile);
                for (int i = 0; i < errorList.size(); i++) {
                    XmlError error = errorList.get(i);

                    errorStreamWriter
                            .write("Fehlermeldung: " + error.getMessage() + FileUtils.LINE_SEPARATOR);
                    // Each entry holds the message and the XML text at the failing position,
                    // followed by a blank line.
                    errorStreamWriter
                            .write("Stelle: " + error.getCursorLocation().xmlText() + FileUtils.LINE_SEPARATOR
                                    + FileUtils.LINE_SEPARATOR);
                }
            } catch (IOException e) {
                // An I/O failure here is recorded on the result and does not stop the export, so
                // the document is still saved below.
                result.addTechnicalError(e);
            } finally {
                if (errorStreamWriter != null) {
                    try {
                        errorStreamWriter.close();
                    } catch (IOException e) {
                        result.addTechnicalError(e);
                    }
                }
            }
        }

        //Saving FibexDocument to File
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(result.exportFile, UTF_8);
            // The XML declaration is written by hand ahead of the saved document body.
            osw.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + FileUtils.LINE_SEPARATOR);
            getFibexDocument().save(osw, xmlOptions);
            // A failed write or flush is recorded as a technical error, and the finally block
            // closes the writer in either case.
            osw.flush();
        } catch (IOException e) {
            result.addTechnicalError(e);
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    result.addTechnicalError(e);
                }
            }
        }

        return result;
    }

    public FIBEXDocument getFibexDocument() {
        return fibexDocument;
    }

    public void setFibexDocument(FIBEXDocument pFibexDocument) {
        fibexDocument = pFibexDocument;
    }


    /**
     * prints all warnings of the exported services to the functional log of result
     *
     * @param result Exportstate
     * @param context Export-Context, collected error information
     */
    private void printExportErrors(ExportRunResult result, ServiceExportContext context) {
        // Collects one exception per calculated warning of every chosen service, using the
        // context's factory.
        Collection<ServiceExportException> warnings = new HashSet<ServiceExportException>();

        for (Service s : context.services) {
            for (ServiceWarning w : s.getCalculatedWarnings(context.fct)) {
                warnings.add(new ServiceExportException(w));
            }
        }

        // With no warnings, the status stays as export set it. Otherwise
        // LocalizedException.hasErrors over the collected set decides between WARNING and INFO.
        if (!warnings.isEmpty())
            result.setResult(LocalizedException.hasErrors(warnings) ? ExportRunResult.RESULT.WARNING : ExportRunResult.RESULT.INFO);

        PrintWriter errorStreamWriter = null;
        try {
            // The functional log is written even when there are no warnings, leaving it empty.
            // Otherwise each message goes on its own line.
            errorStreamWriter = new PrintWriter(result.functionalLogFile);

            for (ServiceExportException warning : warnings) {
                errorStreamWriter.write(warning.getLocalizedMessage());
                errorStreamWriter.write(FileUtils.LINE_SEPARATOR);
            }
        } finally {
            if (errorStreamWriter != null) {
                errorStreamWriter.close();
            }
        }
    }
}
