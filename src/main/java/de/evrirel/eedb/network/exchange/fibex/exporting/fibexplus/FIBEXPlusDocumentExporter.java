/*
 * Runs a complete FIBEX-plus export for the FlexRay clusters chosen by an export filter and
 * reports the outcome in an ExportRunResult. It first checks exportability and logs any problems.
 * It then builds a new XMLBeans document whose root carries the version, namespace declarations
 * and schema location, and hands it with a fresh context to a FIBEXPlusExporter whose element
 * exporters are swapped for FIBEX-plus variants. The document is then validated, renamed elements
 * and validation errors go to the result's log streams, and the serialized XML goes to the export
 * file with its root namespace URIs rewritten.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.fibex.exporting.IFIBEXDocumentExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.AbstractFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.CHANNELSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.CLUSTERSExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.CONNECTORTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.CONTROLLERTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.PROJECTTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.SIGNALTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem.TIMINGSExporter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;

public class FIBEXPlusDocumentExporter extends FilteredDatabaseExport implements IFIBEXDocumentExporter {

	private static final String UTF_8 = "UTF-8";
	private static final String XSI = "xsi";
	private static final String SCHEMA_LOCATION = "schemaLocation";
	private static final String SCHEMA_LOCATION_URL = "http://www.asam.net/xml/fbx1 fibexplus.xsd";
	private static final String FIBEX_VERSION = "2.0.0d";

	/**
	 * Document and exporter are replaced on each export call, so both getters return null until
	 * the first run.
	 */
	private FIBEXDocument fibexDocument;
	private String fibexVersion = FIBEX_VERSION;
	private FIBEXPlusExporter fibexExporter;

	public FIBEXPlusDocumentExporter(Factory pProxiedFactory) {
		super(pProxiedFactory);
	}

	@Override
	public ExportRunResult export(ExportFilterFIBEX filter) {
		fibexExporter = new FIBEXPlusExporter();

		setFibexDocument(FIBEXDocument.Factory.newInstance());

		// Swaps FIBEX-plus specific exporters into the default exporter tree; they must be in
		// place before getFibexExporter().export runs.
		getFibexExporter().getElementsExporter().setChannelsExporter(new CHANNELSExporter());
		getFibexExporter().getElementsExporter().setClustersExporter(new CLUSTERSExporter());
		getFibexExporter().getElementsExporter().getEcusExporter().getConnectorsExporter().setConnectorTypeExporter(new CONNECTORTYPEExporter());
		getFibexExporter().setProjectTypeExporter(new PROJECTTYPEExporter());
		getFibexExporter().getElementsExporter().getSignalsExporter().setSignalTypeExporter(new SIGNALTYPEExporter());
		getFibexExporter().getElementsExporter().getEcusExporter().getControllersExporter().setControllerTypeExporter(new CONTROLLERTYPEExporter());
		// Runs after setChannelsExporter, so the timings exporter is attached to the new
		// CHANNELSExporter's frame-triggering exporter and not to the replaced one.
		getFibexExporter().getElementsExporter().getChannelsExporter().getFrametriggeringTYPEExporter().setTimingsExporter(new TIMINGSExporter());

		ExportRunResult result = new ExportRunResult();
		result.fileType = ExportRunResult.FILE_TYPE.FIBEXPLUS;
		result.setResult(ExportRunResult.RESULT.OK);

		Collection<? extends FlexRayCluster> adaptedClusters = filter.clusters;
		Configuration adaptedConfig = filter.getCfg();
		// Each exportability problem is written to the functional log and marks the result
		// WARNING, but the export continues.
		getFibexFlexRayExportErrors(result, filter.clusters, adaptedConfig);

		NameMapping mappings = filter.getNameMapping();
		// A missing name mapping is replaced by an empty one, so the exporter always receives a
		// non-null mapping.
		if (mappings == null) {
			mappings = new NameMapping();
		}

		FIBEXDocument.FIBEX fibex = getFibexDocument().addNewFIBEX();
		getFibexDocument().getFIBEX().setVERSION(getFibexVersion());
		XmlCursor cursor = getFibexDocument().getFIBEX().newCursor();
		// Moves the cursor just inside the FIBEX start tag, where inserted namespaces and
		// attributes attach to that element.
		cursor.toNextToken();
		// These URIs end in 1 and are swapped out by the root-tag string replacement after saving.
		cursor.insertNamespace("ho", "http://www.asam.net/xml1");
		cursor.insertNamespace("fx", "http://www.asam.net/xml/fbx1");
		cursor.insertNamespace("flexray", "http://www.asam.net/xml/fbx/flexray1");
		cursor.insertAttributeWithValue(new QName("http://www.w3.org/2001/XMLSchema-instance", SCHEMA_LOCATION, XSI), SCHEMA_LOCATION_URL);
		cursor.dispose();

		// A fresh context is created for each run, and config and factory are set on its fields
		// before any ID is requested.
		FIBEXPLUSExportContext context = new FIBEXPLUSExportContext();
		context.config = adaptedConfig;
		context.factory = getFactory();

		getFibexExporter().export(context, fibex, adaptedClusters, mappings);

		boolean isValid = false;
		// Read after the export because the renamed-element list is filled while exporting.
		boolean hasRenamedElements = ! getRenamedElements().isEmpty();

		// Validate ...
		XmlOptions validateOptions = new XmlOptions();
		ArrayList errorList = new ArrayList();
		validateOptions.setErrorListener(errorList);
		// Validation problems are collected into errorList instead of being thrown.
		isValid = getFibexDocument().validate(validateOptions);

		// Renaming alone leads to INFO, and the validity check below sets WARNING afterwards.
		if (hasRenamedElements) {
			result.setResult(ExportRunResult.RESULT.INFO);
		}

		if (!(isValid)) {
			result.setResult(ExportRunResult.RESULT.WARNING);
		}

		if (hasRenamedElements) {

			OutputStreamWriter functionalErrorStreamWriter = null;
			try {
				// One line per renamed element, each ending with the platform line separator.
				functionalErrorStreamWriter = new OutputStreamWriter(result.functionalLogFile);
				for (String renamedElement : getRenamedElements()) {
					functionalErrorStreamWriter.write( renamedElement + FileUtils.LINE_SEPARATOR);
				}
			} catch (IOException e) {
				result.addTechnicalError(e);
			}
			finally{
				if (functionalErrorStreamWriter != null){
					try {
						functionalErrorStreamWriter.close();
					} catch (IOException e) {
						result.addTechnicalError(e);
					}
				}
			}
		}

		if (!(isValid)) {
			OutputStreamWriter validationStreamWriter = null;
			try {
				validationStreamWriter = new OutputStreamWriter(result.validationFile);
				for (int i = 0; i < errorList.size(); i++) {
					XmlError error = (XmlError) errorList.get( i );
					// Each validation error yields a message line, then a location line with the
					// XML text at the error's cursor, then a blank line.
					validationStreamWriter.write("Fehlermeldung: " + error.getMessage() + FileUtils.LINE_SEPARATOR);
					validationStreamWriter.write("Stelle: " + error.getCursorLocation().xmlText() + FileUtils.LINE_SEPARATOR + FileUtils.LINE_SEPARATOR);
				}
			} catch (IOException e) {
				result.addTechnicalError(e);
			}
			finally{
				if (validationStreamWriter != null){
					try {
						validationStreamWriter.close();
					} catch (IOException e) {
						result.addTechnicalError(e);
					}
				}
			}
		}

		OutputStreamWriter osw = null;
		try {
			XmlOptions xmlOptions = new XmlOptions();
			xmlOptions.setSavePrettyPrint();
			xmlOptions.setCharacterEncoding(UTF_8);
			// Raises the length and entity-count limits that the saver uses when deciding whether
			// to write text as CDATA.
			xmlOptions.setSaveCDataLengthThreshold(1000);
			xmlOptions.setSaveCDataEntityCountThreshold(1000);
			// Prefix suggestions use the final URIs without the trailing 1.
			HashMap<String, String> suggestedPrefixes = new HashMap<String, String>();
			suggestedPrefixes.put("http://www.asam.net/xml/fbx", "fx");
			suggestedPrefixes.put("http://www.asam.net/xml", "ho");
			suggestedPrefixes.put("http://www.asam.net/xml/fbx/flexray", "flexray");
			xmlOptions.setSaveSuggestedPrefixes(suggestedPrefixes);

			osw = new OutputStreamWriter(result.exportFile);
			// The document is saved into memory first so that the root tag text can be rewritten
			// before anything reaches the export file.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(baos);
			getFibexDocument().save(bos, xmlOptions);
			bos.flush();
			// Swap the temporary namespace URIs in the root element for the real ones
			String xml = baos.toString().replace("<fx:FIBEX xsi:schemaLocation=\"http://www.asam.net/xml/fbx1 fibexplus.xsd\" VERSION=\"2.0.0d\" xmlns:ho=\"http://www.asam.net/xml1\" xmlns:fx=\"http://www.asam.net/xml/fbx1\" xmlns:flexray=\"http://www.asam.net/xml/fbx/flexray1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">",
					"<fx:FIBEX xsi:schemaLocation=\"http://www.asam.net/xml/fbx fibexplus.xsd\" VERSION=\"2.0.0d\" xmlns:ho=\"http://www.asam.net/xml\" xmlns:fx=\"http://www.asam.net/xml/fbx\" xmlns:flexray=\"http://www.asam.net/xml/fbx/flexray\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				);

			// The rewrite above is a literal string match, so it changes the output only when the
			// saved root tag has exactly that attribute order and VERSION 2.0.0d; any other
			// fibexVersion leaves the URIs ending in 1 in the file.
			osw.append(xml);
		} catch (IOException e) {
			result.addTechnicalError(e);
		}
		finally{
			if (osw != null){
				try {
					osw.close();
				} catch (IOException e) {
					result.addTechnicalError(e);
				}
			}
		}

		return result;

	}

	/**
	 * @return the allRenamedElements
	 */
	private Collection<String> getRenamedElements() {
		// Delegates to the elements exporter, so it only works after export has created
		// fibexExporter.
		return getFibexExporter().getElementsExporter().getRenamedElements();
	}

	/**
	 * @return the fibexDocument
	 */
	public FIBEXDocument getFibexDocument() {
		return fibexDocument;
	}

	/**
	 * @param pFibexDocument the fibexDocument to set
	 */
	public void setFibexDocument(FIBEXDocument pFibexDocument) {
		fibexDocument = pFibexDocument;
	}

	/**
	 * @return the fibexExporter
	 */
	public FIBEXPlusExporter getFibexExporter() {
		return fibexExporter;
	}

	/**
	 * @return the fibexVersion
	 */
	public String getFibexVersion() {
		return fibexVersion;
	}

	/**
	 * @param pFibexVersion the fibexVersion to set
	 */
	public void setFibexVersion(String pFibexVersion) {
		fibexVersion = pFibexVersion;
	}

	/**
	 * Writes one message per line for each checker exception and sets WARNING when there is at
	 * least one; the writer is closed in finally even if writing fails.
	 */
	private void getFibexFlexRayExportErrors(ExportRunResult _result, Collection<? extends FlexRayCluster> pClusters, Configuration configuration) {
		Collection<AbstractFIBEXExportException> fibexExportExceptions = FIBEXPlusExportabilityChecker.checkExportability(pClusters, getFactory(), configuration);
		PrintWriter errorStreamWriter = null;
		try {
			errorStreamWriter = new PrintWriter(_result.functionalLogFile);
			for (AbstractFIBEXExportException fibexExportException : fibexExportExceptions) {
				errorStreamWriter.write(fibexExportException.getLocalizedMessage());
				errorStreamWriter.write(FileUtils.LINE_SEPARATOR);
				_result.setResult(ExportRunResult.RESULT.WARNING);
			}
		} 
		finally{
			if (errorStreamWriter != null){
				errorStreamWriter.close();
			}
		}
	}
}
