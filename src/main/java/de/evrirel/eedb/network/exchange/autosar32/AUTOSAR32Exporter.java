/*
 * Exports the network database as an AUTOSAR 3.2.2 XML document and reports on the run. export
 * takes a model from a shared cache and writes it into a new AUTOSARDocument through an export
 * context. It then logs duplicate-name and Motorola-signal check results, UUID warnings and
 * per-element validation exceptions to the functional log, and sets the run result accordingly.
 * After a UUID check on the built tree, it can release the model and context, then passes the
 * document to the base class's write and validate steps. The four getter overrides give the base
 * class the xsi namespace and schema location strings.
 */
package de.evrirel.eedb.network.exchange.autosar32;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.AbstractXMLExport;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.uuid.Uuid32Data;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModelCache;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR32;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.x322.AUTOSAR;
import org.autosar.x322.AUTOSARDocument;

public class AUTOSAR32Exporter extends AbstractXMLExport implements IFilterCalledExport<ExportFilterAUTOSAR32> {

	/** Begin of header */
	/** xsi: */
	private static final String XSI = "xsi";

	/** http://www.w3.org/2001/XMLSchema-instance */
	private static final String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";

	/** schemaLocation */
	private static final String SCHEMA_LOCATION = "schemaLocation";

	/** http://autosar.org/3.2.2 */
	public static final String SCHEMA_LOCATION_URL = "http://autosar.org/3.2.2";

	/** The full schema file URL */
	private static final String SCHEMA_LOCATION_URL_FULL = "http://autosar.org/3.2.2 AUTOSAR_322.xsd";

	/** the schema dir */
	public static final String SCHEMA_DIR = "/autosar/schemas/";

	/** End of header */

	@SuppressWarnings("unchecked")
	public static final Collection<Class<? extends Element>> EXPORTED_CLASSES = new ArrayList<Class<? extends Element>>();
	static {
		// Element types handed to the duplicate-name check in export; as an ArrayList it keeps
		// insertion order and does not drop repeated entries.
		EXPORTED_CLASSES.add(ECU.class);
		EXPORTED_CLASSES.add(FlexRayControllerParameter.class);
		EXPORTED_CLASSES.add(FlexRayCluster.class);
		EXPORTED_CLASSES.add(FlexRayClusterParameter.class);
		EXPORTED_CLASSES.add(CANBus.class);
		EXPORTED_CLASSES.add(CANBusParameter.class);
		EXPORTED_CLASSES.add(CANNMParameter.class);
		EXPORTED_CLASSES.add(LINBus.class);
		EXPORTED_CLASSES.add(LINBusParameter.class);
		EXPORTED_CLASSES.add(LINSlaveParameter.class);
		EXPORTED_CLASSES.add(FlexRayChannel.class);
		EXPORTED_CLASSES.add(LINComposedFrame.class);
		EXPORTED_CLASSES.add(LINSchedule.class);
		EXPORTED_CLASSES.add(CANMessage.class);
		EXPORTED_CLASSES.add(LINFrame.class);
		EXPORTED_CLASSES.add(PDU.class);
		EXPORTED_CLASSES.add(MessageStructure.class);
		EXPORTED_CLASSES.add(Signal.class);
		EXPORTED_CLASSES.add(SignalEncoding.class);
		EXPORTED_CLASSES.add(MOSTUnit.class);
		EXPORTED_CLASSES.add(TPChannelParameter.class);
		EXPORTED_CLASSES.add(TPNodeParameter.class);
		EXPORTED_CLASSES.add(TPConnection.class);
		EXPORTED_CLASSES.add(WUSFunctionCluster.class);
		EXPORTED_CLASSES.add(ECU.class);
	}

	public AUTOSAR32Exporter(Factory pProxiedFactory) {
		super(pProxiedFactory);
	}

	@Override
	public ExportRunResult export(ExportFilterAUTOSAR32 filter) {
		final ExportRunResult result = new ExportRunResult();

		result.fileType = ExportRunResult.FILE_TYPE.AUTOSAR32;

		// One UUID data instance per run is shared by the cache lookup and the export context, so
		// both work on the same UUID state.
		final UuidData uuidData = new Uuid32Data();

		AutosarModelCache32 cache = AutosarModelCache32.getInstance();
		// A null model means the cache could not build one; the run then ends here with a
		// technical error and no document.
		AutosarExportModel32 model = cache.getModel(filter, uuidData, getFactory());
		if (model == null) {
			Throwable lastErrorProtocol = cache.getLastError();
			// A generic Throwable stands in when the cache recorded no error, so a failed lookup
			// always leaves a technical error in the result.
			result.addTechnicalError(lastErrorProtocol != null ? lastErrorProtocol : new Throwable("Unknown Autosar model error"));
			return result;
		}

		// create the Autosar document
		AUTOSARDocument doc = org.autosar.x322.AUTOSARDocument.Factory.newInstance();
		final AUTOSAR mainElement = doc.addNewAUTOSAR();

		// prepare the model for export
		model.calculateModelIfNeccessary();
		model.clearModelCache();

		List<AbstractModelElement> exportedElements = null;

		// export the Autosar model
		AutosarExportContext32 context = new AutosarExportContext32(filter, uuidData);
		// export322 fills mainElement and returns the written model elements; the list is iterated
		// for validation exceptions below, so it is dereferenced without a null check.
		exportedElements = model.export322(context, mainElement);
		// UUIDs are added only after export322, once the context has collected its sources; the
		// override in AutosarExportContext32 also clears those sources after the base call. The
		// returned strings are logged below as warnings.
		List<String> uuidWarnings = context.addUUIDs();

		// write check results, UUID warnings and validation exceptions to the functional log
		PrintWriter errorStreamWriter = null;
		// Effectively final copy of the writer so the anonymous CheckMonitor can capture it.
		final PrintWriter finalErrorStreamWriter;
		try {
			// The log is opened before any check runs so monitor output lands in the file; the
			// finally block closes it even if a check throws.
			errorStreamWriter = new PrintWriter(result.functionalLogFile);
			finalErrorStreamWriter = errorStreamWriter;

			// check for duplicate names
			final List<CheckResult> checkResults = new ArrayList<>();
			// Created from the exporter's own factory; the instanceof test below skips the call if
			// the registry returns a different check type.
			AbstractCheck nameCheck = CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES.class, getFactory());
			CheckMonitor monitor = new CheckMonitor() {

				@Override
				public void receiveResult(CheckResult r) {
					// Each result is both written to the log and collected; the collected list is
					// used only to decide whether the run is marked WARNING.
					finalErrorStreamWriter.write(r.getFullString());
					checkResults.add(r);
				}

				@Override
				public void receiveResults(Collection<CheckResult> r) {
					// Batch results go through receiveResult one by one, so both paths log and
					// collect identically.
					for (CheckResult res : r) {
						receiveResult(res);
					}
				}
			};
			// The checks run against the filter's factory, not the exporter's; when it is null
			// both checks are skipped and no check result can raise the status.
			final Factory tmpFactory = filter.getFactory();
			if (tmpFactory != null) {
				if (nameCheck instanceof GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES) {
					((GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES) nameCheck).checkSingleConfiguration(EXPORTED_CLASSES, monitor, filter.getCfg(), tmpFactory);
				}

				// check for Motorola signals
				AbstractCheck check = CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class,
						tmpFactory);
				check.check(monitor, tmpFactory, filter.getCfg());
			}

			if (!checkResults.isEmpty()) {
				result.setResult(ExportRunResult.RESULT.WARNING);
			}

			// log the warnings
			if (!uuidWarnings.isEmpty()) {
				// print info to functional log
				result.setResult(ExportRunResult.RESULT.INFO);
				// One blank line before and two after set the UUID warnings apart from the check
				// output and the exception messages that follow.
				errorStreamWriter.println();
				for (String warning : uuidWarnings) {
					errorStreamWriter.write(warning);
					errorStreamWriter.println();
				}
				errorStreamWriter.println();
				errorStreamWriter.println();
			}

			// Any element with validation exceptions marks the run WARNING and writes each
			// exception message on its own line.
			for (AbstractModelElement element : exportedElements) {
				if (!element.getExceptions().isEmpty()) {
					result.setResult(ExportRunResult.RESULT.WARNING);
					for (AutosarValidationException exception : element.getExceptions()) {
						errorStreamWriter.write(exception.getLocalizedMessage());
						errorStreamWriter.println();
					}
				}
			}
		} finally {
			// Null when the PrintWriter could not be created, in which case there is nothing to
			// close.
			if (errorStreamWriter != null) {
				errorStreamWriter.close();
			}
		}

		// Runs on the finished main element after the log is closed, and reports into the result
		// directly rather than through the functional log.
		model.getUuidChecker().check(mainElement, result);

		// With caching disabled, the model and context are cleaned up and dropped, and a
		// collection is requested before the document is written, so their memory can be
		// reclaimed.
		if (CommonAutosarModelCache.disableCaching) {
			model.cleanup();
			context.cleanup();
			model = null;
			context = null;
			System.gc();
		}

		// write to result
		writeDocumentToResult(doc, mainElement, result, filter.zipExport);

		// validate
		validate(doc, result);

		doc = null;

		return result;
	}

	@Override
	protected String getSchemaLocationURLFull() {
		// The value pairs the namespace URI with the schema file name, separated by a space, as
		// the xsi:schemaLocation attribute format expects.
		return SCHEMA_LOCATION_URL_FULL;
	}

	@Override
	protected String getXsi() {
		return XSI;
	}

	@Override
	protected String getSchemaLocation() {
		return SCHEMA_LOCATION;
	}

	@Override
	protected String getXsiURL() {
		return XSI_URL;
	}
}
