/*
 * Serializes an XmlBeans document as an export result, optionally zipped in memory, after stamping
 * a schema-location attribute onto one of its elements, and can validate the document against its
 * schema within a time and error budget. Subclasses supply the four schema-location parts that
 * writeHeader combines. validate, printMessageForInvalidXML and writeDocumentToResult all report
 * into the same ExportRunResult, setting it to WARNING for schema errors and to ERROR when saving
 * fails. Each save builds fresh options from getXmlOptions, so output is pretty-printed UTF-8.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlTokenSource;

public abstract class AbstractXMLExport extends FilteredDatabaseExport {

    private static final String UTF_8 = "UTF-8";
    /**
     * Validation gets at most three minutes (3 × 60 × 1000 = 180000 ms) before its worker thread
     * is stopped.
     */
    private static final int MAX_VALIDATION_TIME_MS = 3 * 60 * 1000;
    /**
     * The watch loop exits only once the list holds more than this, i.e. at the 1001st error;
     * because it polls once a second, the list may hold more by then.
     */
    private static final int MAX_VALIDATION_ERRORS = 1000;

    private File errorFile;

    public AbstractXMLExport(Factory pProxiedFactory) {
	super(pProxiedFactory);
    }

    /**
     * @return the errorFile
     */
    public File getErrorFile() {
	// Returns null if no file was set; otherwise an empty file is created on first access, and if
	// creation fails the stack trace is printed and the same File is still returned.
	if (errorFile != null && !errorFile.exists()) {
	    try {
		errorFile.createNewFile();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return errorFile;
    }

    /**
     * @param errorFile the errorFile to set
     */
    public void setErrorFile(File errorFile) {
	this.errorFile = errorFile;
    }

    protected void validate(final XmlObject document, final ExportRunResult result) {
	// Synchronized because the validation thread adds errors while this thread reads the size.
	final List<Object> errorList = Collections.synchronizedList(new ArrayList<Object>());
	boolean stopped = false;
	final long start = System.currentTimeMillis();
	// Validation runs on its own thread so this method can abandon it once a limit is reached.
	final Thread th = new Thread(new Runnable() {

	    @Override
	    public void run() {
		XmlOptions validateOptions = new XmlOptions();
		validateOptions.setErrorListener(errorList);
		try {
		    document.validate(validateOptions);
		} catch (ThreadDeath e) {
		    LOG.logger().info("validation has been cancelled");
		} catch (Exception e) {
		    LOG.logger().info(e, e);
		}
	    }
	});
	th.start();
	// Polls once a second and ends when validation finishes, the time budget is used up, or too
	// many errors have piled up.
	while (th.isAlive() && ((System.currentTimeMillis() - start) <= MAX_VALIDATION_TIME_MS)
		&& errorList.size() <= MAX_VALIDATION_ERRORS) {
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
	// A thread still alive here means a limit was hit; stopped makes the report note that further
	// errors were cut off.
	if (th.isAlive()) {
	    th.stop();
	    stopped = true;

	}
	// A run with no errors leaves the result untouched.
	if (!errorList.isEmpty()) {
	    printMessageForInvalidXML(result, errorList, stopped);
	}
    }

    protected void printMessageForInvalidXML(ExportRunResult result, List<Object> errorList, boolean stopped) {
	// Schema errors only lower the run to WARNING; the export itself is still written.
	result.setResult(ExportRunResult.RESULT.WARNING);
	PrintWriter errorStreamWriter = null;
	try {
	    errorStreamWriter = new PrintWriter(result.functionalLogFile);
	    for (int i = 0; i < errorList.size(); i++) {
		// Each element must be an XmlError, as collected by the listener in validate; its message
		// and the XML text at its cursor location are written, followed by a blank line.
		XmlError error = (XmlError)errorList.get(i);
		errorStreamWriter.write("Fehlermeldung: " + error.getMessage() + FileUtils.LINE_SEPARATOR);
		errorStreamWriter.write("Stelle: " + error.getCursorLocation().xmlText() + FileUtils.LINE_SEPARATOR
			+ FileUtils.LINE_SEPARATOR);
	    }
	    if (stopped) {
		errorStreamWriter.write("Weitere Fehlermeldungen aus Laufzeitgründen unterdrückt.. " + FileUtils.LINE_SEPARATOR);
	    }
	} finally {
	    if (errorStreamWriter != null) {
		errorStreamWriter.close();
	    }
	}
    }

    protected void writeDocumentToResult(XmlObject document, XmlTokenSource objectBase, ExportRunResult result) {
	writeDocumentToResult(document, objectBase, result, false);
    }

    protected void writeDocumentToResult(XmlObject document, XmlTokenSource objectBase, ExportRunResult result,
	    boolean zipped) {
	// Moving one token into objectBase places the cursor inside that element, so writeHeader
	// inserts the schema-location attribute there before the document is saved.
	XmlCursor cursor = objectBase.newCursor();
	cursor.toNextToken();
	writeHeader(cursor);
	cursor.dispose();
	try {
	    // Speichern des Dokumentes
	    if (zipped) {
		saveDocumentZipped(document, result);
		// Set only after the zipped save has completed without an IOException.
		result.exportFileAlreadyZipped = true;
	    } else {
		// An IOException in either branch is recorded as a technical error and turns the result
		// into ERROR instead of propagating.
		document.save(result.exportFile, getXmlOptions());
	    }
	} catch (IOException e) {
	    result.addTechnicalError(e);
	    result.setResult(ExportRunResult.RESULT.ERROR);
	}
    }

    private void saveDocumentZipped(XmlObject document, ExportRunResult result) throws IOException {
	ExportRunResult.DirectByteArrayOutputStream baos = new ExportRunResult.DirectByteArrayOutputStream();
	ZipOutputStream gz = new ZipOutputStream(baos); // no need for
						    // buffered
						    // stream, because we
						    // already use an ByteArrayStream
	try {
	    gz.setMethod(ZipOutputStream.DEFLATED);
	    gz.setLevel(Deflater.BEST_COMPRESSION);
	    // The archive holds a single entry named "bytes" that contains the whole document.
	    gz.putNextEntry(new ZipEntry("bytes"));
	    document.save(gz, getXmlOptions());
	    gz.closeEntry();
	    gz.flush();
	    // The buffer is handed over before gz.close writes the archive's closing directory; since
	    // it is the same object, the result still ends up with the complete archive.
	    result.exportFile = baos;
	    gz.close();
	    baos.close();
	} finally {
	    if (gz != null) {
		gz.close();
	    }
	    baos.close();
	}
    }

    protected void writeHeader(XmlCursor cursor) {
	// QName takes namespace URI, local part and prefix in that order, so the attribute is named
	// prefix:localPart in the getXsiURL namespace, with getSchemaLocationURLFull as its value.
	cursor.insertAttributeWithValue(new QName(getXsiURL(), getSchemaLocation(), getXsi()),
		getSchemaLocationURLFull());
    }

    protected abstract String getSchemaLocationURLFull();

    protected abstract String getXsi();

    protected abstract String getSchemaLocation();

    protected abstract String getXsiURL();

    protected XmlOptions getXmlOptions() {
	XmlOptions xmlOptions = new XmlOptions();
	xmlOptions.setSavePrettyPrint();
	xmlOptions.setCharacterEncoding(UTF_8);
	xmlOptions.setSaveCDataLengthThreshold(1000);
	xmlOptions.setSaveCDataEntityCountThreshold(1000);
	xmlOptions.setUseDefaultNamespace();
	return xmlOptions;
    }

}
