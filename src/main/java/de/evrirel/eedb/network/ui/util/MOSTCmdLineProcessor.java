/*
 * Runs the command-line conversion or check over each input file and returns every problem found
 * as one message. process reads the mode, the log file and the input/output pairs from
 * MOSTCmdLineParser, deletes any old log, then loads each input through the controller and sends
 * it to runConvert or runCheck. Conversion takes the FIBEX path or the MOST path by target format,
 * runs an exportability check, exports only when that check reports no errors, and then writes a
 * log. Check mode runs the registered MOST import checks and writes their results to an .xlsx
 * workbook next to the input. The helpers read the model through MainController.getInstance(), not
 * through the controller that was passed in.
 */
package de.evrirel.eedb.network.ui.util;

import de.evrirel.eedb.network.businessobjects.AbstractElementType;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.checks.IElementTypeFactory;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.UnspecifiedValidationException;
import de.evrirel.eedb.network.exchange.excel.exporting.ConsistencyChecksWorkbook;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FIBEXMOSTExportabilityChecker;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.RESULT;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExportMOST;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Processes the given command line arguments
 */
public class MOSTCmdLineProcessor {
	protected MOSTCmdLineProcessor() {
		// hide construtor
	}
	
	/**
	 * Processes the import/export operation in the command line arguments
	 * @param controller controller instance
	 * @param args command line arguments
	 * @return Erroe message, null if no error is occured
	 */
	public static String process(final MainController controller, final String[] args) {
		// Problems from all files are gathered here, so one bad file does not stop the files after
		// it.
		final Collection<LocalizedException> errors = new ArrayList<>();
		final boolean convert = MOSTCmdLineParser.isInConvertMode(args);
		final String logFile = MOSTCmdLineParser.getLogfile(args);

		// Removes a log left by an earlier run before any file is processed; a failed delete is
		// recorded as an error, and processing still goes on.
		if (logFile != null) {
			final File oldLog = new File(logFile);
			boolean deleteOk = true;

			if (oldLog.exists()) {
				deleteOk = oldLog.delete();
			}

			if (!deleteOk) {
				errors.add(new UnspecifiedValidationException("Old logfile: " + oldLog.toString() + " could not be deleted"));
			}
		}

		final List<String> inFiles = MOSTCmdLineParser.getInputFiles(args);
		final List<String> outFiles = MOSTCmdLineParser.getOutputFiles(args);

		// Inputs and outputs are paired by index, so args must already have passed
		// checkCmdLineArgs, which requires equal counts in convert mode.
		for (int i = 0; i < inFiles.size(); i++) {
			// Clears the controller's factory before each load so the model of the previous input
			// is not carried into the next one.
			controller.setFactory(null);

			final File in = new File(inFiles.get(i));
			// A file that fails to load is recorded and skipped; it gets no conversion, check or
			// log.
			if (!controller.cmdOpenXMLFile(in, false)) {
				errors.add(new UnspecifiedValidationException(String.format("Input file %s could not be loaded", in.toString())));
			} else {
				if (convert) {
					// getFormat takes the first target switch found; checkCmdLineArgs allows
					// exactly one in convert mode.
					errors.addAll(runConvert(logFile, new File(outFiles.get(i)), MOSTCmdLineParser.getFormat(args)));
				} else {
					errors.addAll(runCheck(logFile, in));
				}
			}
		}
		
		// Joins the collected exceptions from every file into the single message that is returned.
		return LocalizedException.convertToString(errors, null);
	}

	private static Collection<LocalizedException> runCheck(final String logFile, final File in) {
		final Collection<LocalizedException> exceptions = new ArrayList<>();
		
		// Any exception from the checks is wrapped as an entry, so it ends only this file's work
		// and not the whole run.
		try {
			exceptions.addAll(check(in));
		} catch (final Exception e) {
			exceptions.add(new UnspecifiedValidationException(e));
		}
		
		// filterErrors keeps only error-level entries, so warnings are not passed back to process.
		return LocalizedException.filterErrors(exceptions);
	}

	private static Collection<LocalizedException> runConvert(final String logFile, final File out, final FileFormat type) {
		final Collection<LocalizedException> exceptions = new ArrayList<>();
		
		try {
			if (type == FileFormat.FIBEX4MOST) {
				exceptions.addAll(convertFIBEX(out));
			} else {
				exceptions.addAll(convertMOST(out, type));
			}
		} catch (final Exception e) {
			exceptions.add(new UnspecifiedValidationException(e));
		}

		// The log is written from the unfiltered collection before filtering, so warnings appear
		// in the log but only errors are returned.
		createLog(logFile, out, type, exceptions);

		return LocalizedException.filterErrors(exceptions);
	}

	private static Collection<LocalizedException> convertFIBEX(final File out) throws IOException {
		final Factory exportFactory = newExportFactory();
		final FibexMOSTExportContext exportContext = new FibexMOSTExportContext(exportFactory);
		exportContext.setFileFormat(FileFormat.FIBEX4MOST);

		// Every MOSTFBlock in the loaded configuration is exported; there is no selection step on
		// this path.
		exportContext.setFBlocks(getFactory().readAllObjectsFromConfiguration(MOSTFBlock.class));

		final Collection<LocalizedException> exceptions = FIBEXMOSTExportabilityChecker.checkExportability(exportContext, exportFactory);

		if (!LocalizedException.hasErrors(exceptions)) {
			final ExportRunResult result = getController().getExportController().generateXMLExport(out, exportContext);
			// A null result, or an ERROR result without lastError, adds no entry.
			if (result != null && result.getResult() == RESULT.ERROR && result.lastError != null) {
				exceptions.add(new UnspecifiedValidationException(result.lastError));
			}
		}
		
		return exceptions;
	}

	private static Collection<LocalizedException> convertMOST(final File out, final FileFormat type) {
		final ExportContext exportContext = new ExportContext(newExportFactory());
		// The export object built for the target format chooses the FBlocks into the context, and
		// the exportability check then runs on that choice.
		final FunctionCatalogExportMOST export = FunctionCatalogExportMOST.createInstance(getFactory(), type);

		exportContext.setExportType(ExportType.XML_EXPORT);
		exportContext.setFileFormat(type);
		export.setFBlocks(exportContext);
		
		final Collection<LocalizedException> exceptions = FunctionCatalogExportMOST.checkExportability(getFactory(), exportContext, export.getFBlocks());
		
		if (!LocalizedException.hasErrors(exceptions)) {
			final ExportRunResult result = getController().getExportController().generateXMLExport(out, exportContext);
			if (result != null && result.getResult() == RESULT.ERROR && result.lastError != null) {
				exceptions.add(new UnspecifiedValidationException(result.lastError));
			}
		}
		
		return exceptions;
	}

	/**
	 * The file parameter is the output file; with no --log switch, the log path is
	 * FileUtils.removeExtension(out) plus ".log".
	 */
	private static void createLog(final String logFile, final File in, final FileFormat type, final Collection<LocalizedException> exceptions) {
		final String log = logFile != null ? logFile : FileUtils.removeExtension(in) + ".log";
		final List<String> content = new ArrayList<>();
		
		content.add(String.format("Converting: %s with type: %s", in.toString(), MOSTCmdLineParser.getTarget(type)));
		// OK when there are no entries, WARNINGS when there are entries but none are errors,
		// ERRORS otherwise.
		content.add("Result: " + (exceptions.isEmpty() ? "OK" : (LocalizedException.filterErrors(exceptions).isEmpty() ? "WARNINGS" : "ERRORS")));
		content.add("");
		if (!exceptions.isEmpty()) {
			content.add(LocalizedException.convertToString(exceptions, "\t"));
		}
		content.add("");
		
		final Exception e = FileUtils.writeFile(log, content);
		if (e != null) {
			// The write failure is added only after the log is composed, so it shows up in the
			// returned collection and never in the log.
			exceptions.add(new UnspecifiedValidationException(e));
		}
	}

	private static Collection<LocalizedException> check(final File in) {
		final Collection<LocalizedException> exceptions = new ArrayList<>();
				
		// Results go to a workbook named after the input with ".xlsx" in place of its extension; a
		// check run writes no text log.
		final File file = new File(FileUtils.removeExtension(in) + ".xlsx");
		final CheckResultsTableModel resultsTableModel = new CheckResultsTableModel(new IElementTypeFactory() {
			@Override
			public AbstractElementType createElementType(final Class clazz) {
				return new ElementResources.ElementType(clazz);
			}
		}, false);
		
		for (final AbstractCheck c : CheckRegistry.getInstance().getMOSTImportChecks()) {
			// Each check pushes its findings through this monitor, either singly or in batches,
			// into the same table model that the workbook reads.
			c.check(new CheckMonitor() {
				@Override
				public void receiveResult(final CheckResult cr) {
					resultsTableModel.addRowObject(cr);
				}
				@Override
				public void receiveResults(final Collection<CheckResult> rs) {
					resultsTableModel.addRowObjects(rs);
				}
			}, getFactory());
		}
		
		final ConsistencyChecksWorkbook wb = new ConsistencyChecksWorkbook(newExportFactory(), resultsTableModel);
		try {
			// Only an IOException from writing is caught here; other exceptions propagate to
			// runCheck, which wraps them.
			wb.write(file);
		} catch (final IOException e) {
			exceptions.add(new UnspecifiedValidationException(e));
		}
		
		return exceptions;
	}

	private static Factory newExportFactory() {
		// Returns the same factory the model is read from; no separate instance is made for
		// export.
		return getFactory();
	}
	
	private static Factory getFactory() {
		return MainController.getInstance().getMainModel().getFactory();
	}
	
	private static MainController getController() {
		return MainController.getInstance();
	}
}
