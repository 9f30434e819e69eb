/*
 * Writes a FIBEX 3.1 XML file for the filtered FlexRay clusters and reports the outcome in an
 * ExportRunResult. export builds a context from the filter and wires the TP configuration and
 * signal type exporters into a new FIBEX31Exporter. It records exportability findings and creates
 * the FIBEX root with namespaces and schema location before filling it. The finished document is
 * validated, any errors go to the validation file, and the document is saved to the export file
 * whether or not it is valid. The result starts as OK and findings or validation errors lower it
 * to INFO or WARNING.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.fibex.exporting.IFIBEXDocumentExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.AbstractFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.SIGNALTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp.TPCONFIGTYPEExporterASR30TP;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.FILE_TYPE;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.RESULT;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;

import fibex3.net.asam.xml.fbx.FIBEXDocument;
import fibex3.net.asam.xml.fbx.FIBEXDocument.FIBEX;
import fibex3.net.asam.xml.fbx.VERSIONTYPE;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;

public class FIBEX31DocumentExporter 
    extends FilteredDatabaseExport 
    implements IFIBEXDocumentExporter {

    private static final String UTF_8 = "UTF-8";
    private static final String XSI = "xsi";
    private static final String SCHEMA_LOCATION = "schemaLocation";
    /**
     * Value of the xsi:schemaLocation attribute, pairing the FIBEX namespace with the schema file
     * name.
     */
    private static final String SCHEMA_LOCATION_URL = "http://www.asam.net/xml/fbx/all fibex4multiplatform.xsd";
    /**
     * Replaced on every export call, so the getter returns the document of the latest export.
     */
    private FIBEXDocument fibexDocument;
    private FIBEX31Exporter fibexExporter;

    public static boolean useOldFibexCoding = false;
    
    public FIBEX31DocumentExporter(Factory _filteringFactory) {
        super(_filteringFactory);
    }

    @Override
    public ExportRunResult export(ExportFilterFIBEX filter) {
        FIBEX31ExportContext context = new FIBEX31ExportContext();
        context.config = filter.getCfg();
        context.factory = getFactory();
        context.exactSenders = filter.exactSenders;

        // A new exporter and document per call carry nothing over from an earlier export.
        fibexExporter = new FIBEX31Exporter(context);
        setFibexDocument(FIBEXDocument.Factory.newInstance());

        // Must be set before getFibexExporter().export runs, since they decide how TP
        // configurations and signal types are written.
        getFibexExporter().getProtocolsExporter().setTpConfigExporter(new TPCONFIGTYPEExporterASR30TP());
        getFibexExporter().getElementsExporter().getSignalsExporter().setSignalTypeExporter(new SIGNALTYPEExporter());
		
        ExportRunResult result = new ExportRunResult();
        result.fileType = FILE_TYPE.FIBEX31;
        result.setResult(RESULT.OK);

        // Runs before the document is built; any finding sets INFO or WARNING, and a failed
        // validation below sets WARNING regardless.
        getFibexFlexRayExportErrors(result, filter.clusters, context.config);

        
        FIBEX fibex = getFibexDocument().addNewFIBEX();
        getFibexDocument().getFIBEX().setVERSION(VERSIONTYPE.X_3_1_0);

        // toNextToken moves the cursor just inside the FIBEX start tag, where XmlBeans inserts
        // namespace declarations and attributes.
        XmlCursor cursor = getFibexDocument().getFIBEX().newCursor();
        cursor.toNextToken();
        cursor.insertNamespace("ho", "http://www.asam.net/xml");
        cursor.insertNamespace("fx", "http://www.asam.net/xml/fbx");
        cursor.insertNamespace("flexray", "http://www.asam.net/xml/fbx/flexray");
        cursor.insertNamespace("asr30tp", "http://www.asam.net/xml/fbx/tp/asr30");
        cursor.insertNamespace("asr30frtp", "http://www.asam.net/xml/fbx/tp/frtp/asr30");
		
		cursor.insertAttributeWithValue(
                new QName("http://www.w3.org/2001/XMLSchema-instance",  //
                FIBEX31DocumentExporter.SCHEMA_LOCATION, //
                FIBEX31DocumentExporter.XSI), FIBEX31DocumentExporter.SCHEMA_LOCATION_URL);
        cursor.dispose();
        
        getFibexExporter().export(fibex, filter.clusters);

        // Save options: indented UTF-8 output, with raised XmlBeans thresholds for writing text as
        // CDATA.
        final XmlOptions xmlOptions = new XmlOptions();
        xmlOptions.setSavePrettyPrint();
        xmlOptions.setCharacterEncoding(FIBEX31DocumentExporter.UTF_8);
        xmlOptions.setSaveCDataLengthThreshold(1000);
        xmlOptions.setSaveCDataEntityCountThreshold(1000);

        boolean isValid = false;
        XmlOptions validateOptions = new XmlOptions();
        ArrayList errorList = new ArrayList();
        validateOptions.setErrorListener(errorList);
        // validate collects every schema error in errorList instead of throwing, and an invalid
        // document only lowers the result to WARNING.
        isValid = getFibexDocument().validate(validateOptions);

        if (!isValid)
        {
            result.setResult(RESULT.WARNING);
            OutputStreamWriter errorStreamWriter = null;
            try {
                errorStreamWriter = new OutputStreamWriter(result.validationFile);
                int i = 0;
                while (i < errorList.size())
                {
                    // Writes each error as its message, then the XML text at its cursor location,
                    // then a blank line.
                    XmlError error = (XmlError) errorList.get(i++);
                    errorStreamWriter.write("Fehlermeldung: " + error.getMessage() + FileUtils.LINE_SEPARATOR);
                    errorStreamWriter.write("Stelle: " + error.getCursorLocation().xmlText() + FileUtils.LINE_SEPARATOR);
                    errorStreamWriter.write(FileUtils.LINE_SEPARATOR);
                }
            }
            catch (IOException e) {
                    // A write failure is recorded as a technical error and does not stop the
                    // export, which still saves the document.
                    result.addTechnicalError(e);
            }
            finally
            {
                if (errorStreamWriter != null) {
                    try {
                        errorStreamWriter.close();
                    } catch (IOException e) {
                        result.addTechnicalError(e);
                    }
                }
            }
        }
        
        /* 
         * Das Dokument wird immer gespeichert, auch wenn es nicht valide ist
         */
        
        OutputStreamWriter osw = null;
        try {
            // The XML declaration is written by hand ahead of the saved document and names UTF-8
            // to match this writer's encoding.
            osw = new OutputStreamWriter(result.exportFile, UTF_8);
            osw.append("<?xml version=\"1.0\" encoding=\"" + UTF_8 + "\"?>" + FileUtils.LINE_SEPARATOR);
            getFibexDocument().save(osw, xmlOptions);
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

    public FIBEX31Exporter getFibexExporter() {
        return fibexExporter;
    }

    /**
     * Runs the exportability check and writes each localized message on its own line to the
     * functional log file, which is opened even when there are no findings. The result changes
     * only when findings exist: WARNING if LocalizedException.hasErrors reports errors, otherwise
     * INFO.
     */
    private void getFibexFlexRayExportErrors(ExportRunResult _result, Collection<? extends FlexRayCluster> pClusters, Configuration configuration) {

        Collection<AbstractFIBEXExportException> fibexExportExceptions = FIBEX31ExportabilityChecker.checkExportability(
                pClusters, getFactory(), configuration);

        if (!fibexExportExceptions.isEmpty())
            _result.setResult(LocalizedException.hasErrors(fibexExportExceptions) ? RESULT.WARNING : RESULT.INFO);

        PrintWriter errorStreamWriter = null;
        try {
            errorStreamWriter = new PrintWriter(_result.functionalLogFile);
            for (AbstractFIBEXExportException fibexExportException : fibexExportExceptions) {
                errorStreamWriter.write(fibexExportException.getLocalizedMessage());
                errorStreamWriter.write(FileUtils.LINE_SEPARATOR);
            }
        } finally {
            if (errorStreamWriter != null) {
                errorStreamWriter.close();
            }
        }
    }
}
