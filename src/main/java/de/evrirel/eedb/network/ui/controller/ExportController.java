/*
 * Runs the application's export commands. Most entry points open a dialog, turn the user's choices
 * into AbstractExportFilter objects for one export format and hand them to the ExportDispatcher
 * built in the constructor. cmdExportLocal takes a different path: it runs one filter at once
 * under the filter's own configuration through an ExportResultDialog and can write the result with
 * saveExportResult. Reference exports build on cmdExportLocal, store the serialized result on a
 * ReferenceExportJob and compare test runs against reference runs to set a diff status. The
 * schedule methods append filters to export schedules, and currentSchedule holds a pending
 * schedule until it is used or the export is cancelled.
 */
package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.baselining.ScheduledExportJob;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusMasterEntry;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.EcuTypeExportAttribute;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.businessobjects.s3.AbstractSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportReferenceStatus;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportResult;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.exchange.ExchangeFileFactory;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.ExchangeResources.LANG;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModelCache;
import de.evrirel.eedb.network.exchange.diff.ExportDiffResult;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.filter.AbstractBusExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR32;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.evrirel.eedb.network.exchange.filter.ExportFilterBAP;
import de.evrirel.eedb.network.exchange.filter.ExportFilterChecks;
import de.evrirel.eedb.network.exchange.filter.ExportFilterCommunication;
import de.evrirel.eedb.network.exchange.filter.ExportFilterDBC;
import de.evrirel.eedb.network.exchange.filter.ExportFilterFIBEX;
import de.evrirel.eedb.network.exchange.filter.ExportFilterGateway;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKennungsfolgen;
import de.evrirel.eedb.network.exchange.filter.ExportFilterLDF;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOSTDB;
import de.evrirel.eedb.network.exchange.filter.ExportFilterReview;
import de.evrirel.eedb.network.exchange.filter.ExportFilterService;
import de.evrirel.eedb.network.exchange.filter.ExportFilterVSDE;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.FILE_TYPE;
import de.evrirel.eedb.network.exchange.filter.MissingDataException;
import de.evrirel.eedb.network.exchange.gateway.exporting.NoGatewayForGatewayMatrixExportException;
import de.evrirel.eedb.network.exchange.s3.ExportHelper;
import de.evrirel.eedb.network.exchange.serializer.XMLSerializer;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.HTMLTransformation;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ActionLogger;
import de.evrirel.eedb.network.tool.ExportFileHelper;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.NewObjectDialog;
import de.evrirel.eedb.network.ui.dialog.export.CommunicationExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.ExportGatewayDialog;
import de.evrirel.eedb.network.ui.dialog.export.FlexRayClusterExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.ServiceExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.WusExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.autosar.AUTOSAR32ExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.autosar.AUTOSAR41ExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.autosar.EcuExtractTableItem;
import de.evrirel.eedb.network.ui.dialog.export.bus.BusExportDialog;
import de.evrirel.eedb.network.ui.dialog.export.bus.ExportData;
import de.evrirel.eedb.network.ui.dialog.progress.ExportGatewayMatrixFileProgressDialog;
import de.evrirel.eedb.network.ui.dialog.progress.ExportResultDialog;
import de.evrirel.eedb.network.ui.filesystem.FileFilterFactory;
import de.evrirel.eedb.network.ui.filesystem.GeneralFileFilter;
import de.evrirel.eedb.network.ui.filesystem.RTFFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.filesystem.XMLFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XMLFilter;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Export functionality accessible to the user.
 * <p>
 * Provides all the "cmdExport*WithDialog()" commands which are entry points
 * from buttons/menu entries.
 */
public class ExportController extends AbstractAdditionalController {

	/**
	 * Built once in the constructor with this controller; the dialog-driven commands and
	 * generateXMLExport pass their finished filters to it.
	 */
	private final ExportDispatcher dispatcher;

	/**
	 * Pending schedule set through setCurrentSchedule; cmdAddExportsToCurrentSchedule uses it and
	 * then clears it, and resetSchedule and exportCancelled also clear it.
	 */
	private AbstractSchedule currentSchedule;

	/**
	 * Flag that is only stored and read in this class, through setAddExportsToSchedule and
	 * addExportsToSchedule().
	 */
	private boolean addExportsToSchedule;

	/** Additional threshold when checking disk usage; in MB. */
	private static final int STANDARD_MEGABYTES_TO_CHECK = 20;

    /**
     * Filters recorded by addToLastFilters, newest first; it is only filled when the application
     * runs in development mode.
     */
    public List<AbstractExportFilter> lastestFilters = new ArrayList<AbstractExportFilter>();

	/**
	 * The dispatcher gets this controller, so the dispatcher is ready before any command runs.
	 */
	public ExportController(MainModel mainModel) {
		super(mainModel);
		this.dispatcher = new ExportDispatcher(this);
	}

	/**
	 * Protected hook for the factory that dialog-driven filters and the XML export context work
	 * on; here it is the controller's own factory, and a subclass can return a different one.
	 */
	protected Factory newExportFactory() {
		return getFactory();
	}

	/**
	 * Every XML or HTML export context starts from newExportFactory, so overriding that hook also
	 * changes XML exports.
	 */
	protected ExportContext newExportContextXML() {
		return new ExportContext(newExportFactory());
	}

	/**
	 * Called from inside the package when an export is aborted; the pending schedule is dropped so
	 * a later export is not added to it.
	 */
	void exportCancelled() {
		// abgebrochen => Schedule verwerfen
		resetSchedule();
	}

	/**
	 * The schedule is kept until cmdAddExportsToCurrentSchedule consumes it or resetSchedule
	 * clears it.
	 */
	public void setCurrentSchedule(AbstractSchedule schedule) {
		this.currentSchedule = schedule;
	}

	public void resetSchedule() {
		currentSchedule = null;
	}

	/**
	 * Execute an export on the local computer with the specified factory and configuration.
	 * 
	 * @param filter The {@link AbstractExportFilter} that specifies the export.
	 * @param saveResult Determines if the export result is saved to a file.
	 * @param exportSchedule {@link ExportSchedule} if export takes place as part of a schedule.
	 * @return Result of the export.
	 */
	public ExportRunResult cmdExportLocal(AbstractExportFilter filter, boolean saveResult,
			ExportSchedule exportSchedule) {
		// Delegates with the controller's current factory.
		return cmdExportLocal(getFactory(), filter, saveResult, exportSchedule);
	}

	/**
	 * Export a configuration on the local computer with the specified factory and a specific
	 * configuration.
	 * 
	 * @param fct The {@link Factory} from where the configuration has to be exported.
	 * @param filter The {@link AbstractExportFilter} that specifies the export.
	 * @param saveResult Determines if the export result is saved to a file.
	 * @param exportSchedule {@link ExportSchedule} if export takes place as part of a schedule.
	 * @return Result of the export.
	 */
	public ExportRunResult cmdExportLocal(Factory fct, AbstractExportFilter filter, boolean saveResult, 
			ExportSchedule exportSchedule) {

		// force the deactivation of the AUTOSAR model caching for the export
		CommonAutosarModelCache.disableCaching = true;

		// The factory's configuration is saved first and then replaced by the filter's
		// configuration, so the export sees the filter's data; the finally block restores the
		// saved one.
		final Configuration currentCfg = fct.getConfiguration();
		fct.setConfiguration(filter.getCfg());
		// Opening the result dialog runs the export, and its result field is read right after open
		// returns. The dialog is made non-focusable so it does not take focus while it runs.
		ExportResultDialog dialog = new ExportResultDialog(filter);
		dialog.setFocusable(false);
		dialog.setFocusableWindowState(false);
		dialog.open();
		ExportRunResult result = dialog.result;
		try {
			// The second argument tells finishFilename whether the export belongs to a schedule.
			// An IOException from it or from saving becomes a technical error in the result
			// instead of reaching the caller.
			result.filePath = ExportHelper.finishFilename(filter, 
					exportSchedule != null, null);
			// Saving passes withNewPath and _tryZipped as false and asks for the functional log,
			// using the filter's own configuration and factory.
			if (saveResult)
				saveExportResult(result, MainController.getDefaultParentStaticFrame(), false, 
						false, filter.getCfg(), filter.getFactory(), true);
		} catch (IOException e) {
			result.addTechnicalError(e);
			e.printStackTrace();
		} finally {
			// Puts back the configuration saved before the switch, including when finishing or
			// saving failed.
			if (fct != null) fct.setConfiguration(currentCfg);
			else LOG.logger().debug("Factory has been reset - check console output for errors !");
		}
		// The result is already held in a local variable, so the dialog's field is cleared and the
		// dialog is no longer referenced here.
		dialog.result = null;
		dialog = null;
		
		// Only in development mode is the filter recorded in lastestFilters, where duplicates by
		// similarTo are skipped.
		if(ApplicationContext.isDevelopment()) {
		    addToLastFilters(filter);
		}
		
		return result;
	}

	/**
	 * Queues the given reference export jobs for the export server instead of running them here.
	 */
	public void cmdCreateReferenceExportsServer(Collection<ReferenceExportJob> jobs, boolean _test, Date startDate) {
		// A start date and a factory baseline are both required. When both are missing, the
		// message names only the start date.
		if (startDate == null || getFactory().getBaseline() == null) {
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE,
					"Inkonsistente Daten: "
							+ (startDate == null ? "Start-Datum" : "Baseline")
							+ " fehlt !");
			return;
		}

		// Each job gets its own ScheduledExportJob with the same start time and baseline. An empty
		// collection queues nothing and shows no message.
		for (ReferenceExportJob job : jobs) {
			ScheduledExportJob newJob = new ScheduledExportJob();
			newJob.setDate(new Timestamp(startDate.getTime()));
			newJob.setBaseline(getFactory().getBaseline());
			newJob.setReferenceExportJobID(job.getId());
			// _test picks NEW_TEST over NEW_REF, which marks the queued job as a test run or a
			// reference run.
			newJob
					.setState(_test ? ScheduledExportJob.WorkingState.NEW_TEST
							: ScheduledExportJob.WorkingState.NEW_REF);
			UIController.getDbFactoryControl().add(newJob);
		}
	}

	public void cmdCreateReferenceExportsLocal(Collection<ReferenceExportJob> jobs, boolean isTest) {
		// run only until first failure
		for (ReferenceExportJob refExportJob : jobs) {

			// With _multiRun false, each job repaints the tree and saves its ReferenceExport
			// elements on its own. For example, with jobs A, B and C where B fails, A is saved, B
			// is marked as an error and C never runs.
			if (!cmdCreateReferenceExportLocal(refExportJob, isTest, false)) {
				break;
			}
		}
	}

	/**
	 * Runs one reference or test export and returns false on any Throwable, after storing error
	 * states on the job. _multiRun switches from a save with tree repaints to a single factory
	 * commit.
	 */
	public boolean cmdCreateReferenceExportLocal(ReferenceExportJob refExportJob, boolean isTest,
			boolean _multiRun) {
		try {
			// The running flag is set before the export so the repainted tree can show it; the
			// catch block clears it again.
			refExportJob.updateRunningStatus(true);
			if (!_multiRun)
				getMainModel().firePropertyChange("repaintTree", refExportJob, null, this);
			createReferenceExport(getFactory(), refExportJob, isTest);
			// A single run saves through MainController and repaints once more to show the final
			// state. A multi-run only commits the factory, so the caller decides when to refresh.
			if (!_multiRun) {
				MainController.getInstance().cmdSaveElement(false, ReferenceExport.class);
				getMainModel().firePropertyChange("repaintTree", refExportJob, null, this);
			} else {
				getFactory().commitAndResume();
			}
			return true;
		} catch (Throwable exc) {
			refExportJob.updateRunningStatus(false);
			refExportJob.setDiffStatus(!isTest ? ExportReferenceStatus.REF_ERROR : ExportReferenceStatus.TEST_ERROR);
			refExportJob.setStatus(ExportStatus.ERROR);
			MainController.getInstance().cmdSaveElement(false, ReferenceExport.class);
			// Only an out-of-memory error gets its own dialog, naming the job; every failure is
			// logged with the job.
			if (exc instanceof OutOfMemoryError ) {
				EEDBOptionPane.showMessageDialog("OUT_OF_MEMORY_CLOSE_BUSNET", 
						new Object[] { refExportJob.getName() }, JOptionPane.ERROR_MESSAGE);
			}
			LOG.logger().error(refExportJob, exc);
			return false;
		} 
	}
	
	/**
	 * Runs a job's export through cmdExportLocal, stores the serialized result as reference data
	 * or test data, and sets status and diff status. A test run expects stored reference data to
	 * compare against.
	 */
	public void createReferenceExport(Factory fct, ReferenceExportJob refExportJob, boolean isTest)
			throws Throwable {
		// From here on the job registered in fct receives all writes, while the earlier stored
		// results are read from refExportJob as passed in.
		ReferenceExportJob job = fct.registerObject(refExportJob);
		AbstractExportFilter filter = ExportFilterHelper.create(fct, job);

		if (filter instanceof AbstractExportFilterAUTOSAR) {
			filter.zipExport = true;
		}

		// An error diff status is set and committed before the export runs. It stays unless
		// computeDiffStatus later sets a different one, so an export that never completes leaves
		// an error status behind.
		job.setDiffStatus(!isTest ? ExportReferenceStatus.REF_ERROR
				: ExportReferenceStatus.TEST_ERROR);
		fct.commitAndResume(false);

		// The result is not saved to a file here (saveResult false); it is kept only as serialized
		// data on the job.
		ExportRunResult runResult = cmdExportLocal(fct, filter, false /* saveResult */,
				null /* exportSchedule */);
		runResult.environment = ExportHelper.getReferenceExportEnvironment();

		// on the server the export result is encoded as UTF-8
		if (ApplicationContext.isServer() && runResult != null) {
			runResult.encoding = StandardCharsets.UTF_8.name();
		}

		// A test run compares against the stored reference data. A reference run compares against
		// stored test data only when there is some; otherwise otherRunResult stays null and no
		// diff is computed.
		ExportRunResult otherRunResult = null;
		if (isTest) {
			otherRunResult = ExportRunResult.createFromExportResult(refExportJob
					.getReferenceExportResult().getData());
		} else if (refExportJob.getReferenceExportResult() != null
				&& refExportJob.getReferenceExportResult().getTestData() != null) {
			otherRunResult = ExportRunResult.createFromExportResult(refExportJob
					.getReferenceExportResult().getTestData());
		}

		// On the server the comparison partner gets an encoding guessed from its content, while
		// the new result was set to UTF-8 above.
		if (ApplicationContext.isServer() && otherRunResult != null) {
			otherRunResult.encoding = otherRunResult.guessEncoding().name();
		}
		// The first run of a job creates and registers the ReferenceExportResult; later runs reuse
		// it, so reference data and test data share one object.
		ReferenceExportResult result = job.getReferenceExportResult();
		if (result == null) {
			result = fct.registerNewObject(new ReferenceExportResult());
			job.setReferenceExportResult(result);
		}
		// Test runs fill the test data and test date; reference runs fill the data and reference
		// date. The other slot is left untouched.
		if (isTest) {
			result.setTestData(ExportHelper.serialize(runResult));
			job.setTestExportDate(new Timestamp(new Date().getTime()));
		} else {
			result.setData(ExportHelper.serialize(runResult));
			job.setReferenceExportDate(new Timestamp(new Date().getTime()));
		}
		// Clearing exportFile happens only after the result was serialized into the job's result
		// above.
		if (filter.zipExport) {
			runResult.exportFile = null;
		}

		// The export status comes from the run result, and the diff status only from
		// computeDiffStatus.
		job.setStatus(runResult.getExportStatus());
		computeDiffStatus(job, runResult, otherRunResult, filter);
	}

	/**
	 * Clears the running flag and, for a finished job, sets the diff status from a comparison with
	 * the other run or from whether reference data exists.
	 */
	private void computeDiffStatus(ReferenceExportJob job, ExportRunResult runResult,
			ExportRunResult otherRunResult, AbstractExportFilter filter) {
		job.updateRunningStatus(false);
		if (job.isFinished()) {
			// Diff messages go through a writer onto the run result's validationFile, so they end
			// up in the result that saveDiffResult serializes.
			if (runResult != null && otherRunResult != null) {
				OutputStreamWriter errorStream = new OutputStreamWriter(runResult.validationFile);
				ExportDiffResult result = filter.getExportDiff().computeDiff(errorStream, runResult,
						otherRunResult);
				// ERROR becomes TEST_DIFF and INFO becomes TEST_OK, and both keep their diff
				// output. OK also becomes TEST_OK, but the validation output is swapped for a new
				// empty stream and the stored data is not written again.
				switch (result.status) {
				case ERROR:
					job.setDiffStatus(ExportReferenceStatus.TEST_DIFF);
					saveDiffResult(errorStream, runResult, job);
					break;
				case INFO:
					job.setDiffStatus(ExportReferenceStatus.TEST_OK);
					saveDiffResult(errorStream, runResult, job);
					break;
				case OK:
					job.setDiffStatus(ExportReferenceStatus.TEST_OK);
					runResult.validationFile = new ExportRunResult.DirectByteArrayOutputStream();
					break;
				default:
					break;
				}
			} else if (job.getReferenceExportResult().getData() != null) {
				job.setDiffStatus(ExportReferenceStatus.REF_OK);
			}
		}
	}

	/**
	 * Closing the writer flushes the diff text into validationFile before the run result is
	 * serialized again.
	 */
	private void saveDiffResult(OutputStreamWriter errorStream, ExportRunResult runResult,
			ReferenceExportJob job) {
		try {
			if (errorStream != null) {
				errorStream.close();
			}
		} catch (Exception exc) {
			runResult.addTechnicalError(exc);
		} finally {
			// Runs in finally, so a failed close is first added to the result as a technical error
			// and then stored with it. The serialized result always goes into the test data slot.
			try {
				job.getReferenceExportResult().setTestData(ExportHelper.serialize(runResult));
			} catch (IOException ioe) {
				runResult.addTechnicalError(ioe);
			}
		}
	}

	/**
	 * Writes an export result to disk and returns false when the user cancels, declines an
	 * overwrite or refuses to go on despite low disk space.
	 */
	public boolean saveExportResult(ExportRunResult result, Component parent, boolean withNewPath,
			boolean _tryZipped, Configuration cfg, Factory fct, boolean _saveFunctionalLog)
			throws IOException {
		File target;

        // A new target is asked for when the caller asks for one or when the result's stored path
        // is not valid.
        boolean askForTarget = withNewPath || ! result.isFilePathValid();
        // In the MOST converter and for MOST_DB results an existing file is overwritten without
        // asking.
        boolean isCmdLineOrMEDB = ApplicationContext.isMOSTConverter() || result.fileType == ExportRunResult.FILE_TYPE.MOST_DB;
		target = askForTarget ? askForTarget(result, parent, cfg, fct) : new File(result.filePath);
		// isTargetValid(null) is false, so this returns false exactly when no target exists, for
		// example when the chooser was cancelled.
		if (target == null && !isTargetValid(target)) {
			return false;
		}
        // warnings in the MOST editor: only write the functional log file
        if (ApplicationContext.isMOSTEditor() && result.getResult() == ExportRunResult.RESULT.WARNING) {
            // A WARNING result in the MOST editor writes only a functional log next to the target;
            // for example out.xml gets out.xml.log. No export files are written, yet the method
            // returns true.
            File logFile = new File((target != null ? target.getPath() + ".log" : "error.log"));
            result.writeFunctionalLogFile(logFile);
            if(!ApplicationContext.isMOSTConverter()) {
                MainControllerHelper.showErrorOrTempFile(getDefaultParentStaticFrame(), result.validationInfo, logFile);
                MainControllerHelper.optionalShowMergeParameterTip(parent, result);
            }
            return true;
        }

        // cmd line: overwrite existing file
        if (! isCmdLineOrMEDB && !_tryZipped && !askForTarget && target.exists() &&
                !EEDBOptionPane.confirmReplaceFileDialog(parent, target.getName())) {
			// This runs when the target came from the stored path, already exists and the user
			// declined to replace it. A second choice is asked for, and cancelling it returns
			// false.
			target = askForTarget(result, parent, cfg, fct);
			if (target == null) {
				return false;
			}
		}
		// For zipped output the check is made on the zip file derived from the target, and
		// declining ends the save without a new choice.
		if (_tryZipped) {
			if (result.getZipFile(target).exists()
					&& !EEDBOptionPane.confirmReplaceFileDialog(parent, result.getZipFile(target).getName())) {
				return false;
			}
		}

		// Check disk usage
		if (!isDiskspaceSufficientOrOverride(target.getAbsolutePath())) {
			// The check uses the default margin of STANDARD_MEGABYTES_TO_CHECK, 20 MB.
			return false;
		}

		File log = new File(target.getPath() + ".log");
		// This compareTo relies on the declared order of the RESULT constants: WARNING and every
		// result declared before it, which includes OK, write the export files. An ERROR result
		// writes only a technical log ending in .err.
		if (result.getResult().compareTo(ExportRunResult.RESULT.WARNING) <= 0) {
			result.writeExportFiles(target, _tryZipped, _saveFunctionalLog, true);
			if (ApplicationContext.isMOSTEditor() && !ApplicationContext.isMOSTConverter() && result.getResult() != ExportRunResult.RESULT.OK) {
				MainControllerHelper.showErrorOrTempFile(getDefaultParentStaticFrame(), result.validationInfo, log);
			}
		} else if (result.getResult() == ExportRunResult.RESULT.ERROR) {
			// Any other result writes nothing, and the method still returns true.
			result.writeTechnicalLogFile(new File(target.getPath() + ".err"));
		}
		return true;
	}

	/**
	 * A target is valid only if it has a parent directory that exists. A bare name such as out.xml
	 * with no parent fails.
	 */
	private boolean isTargetValid(File f) {
		return f != null && f.getParent() != null && new File(f.getParent()).exists();
	}

	/**
	 * Asks the user for a save location and repeats until a valid path is accepted or the dialog
	 * is cancelled, which yields null.
	 */
	private File askForTarget(ExportRunResult result, Component parent, Configuration cfg, Factory fct) {
		// Only the file name of the stored path is proposed; the directory is the one remembered
		// for this file type, user and configuration.
		String filename = result.filePath == null ? null : new File(result.filePath).getName();
		SecureFileChooser d = new SecureFileChooser();
		d.setFileFilter(FileFilterFactory.getFileFilter( result.filePath ));
		d.setCurrentDirectory(new File(EEDBProperties.getDirectory(result.fileType, fct.getUser(),
				cfg)));
		if (filename != null)
			d.setSelectedFile(new File(d.getCurrentDirectory().toString(), filename));
		if (d.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION
				&& d.getSelectedFile() != null) {
			// Declining to replace an existing file opens the chooser again through recursion;
			// each refusal adds one call.
			if (d.getSelectedFile().exists()
					&& !EEDBOptionPane.confirmReplaceFileDialog(parent, d.getSelectedFile().getName())) {
				// next try...
				return askForTarget(result, parent, cfg, fct);
			} else if (d.getSelectedFile() == null || !isTargetValid(d.getSelectedFile())) {
				// This is tricky, the user may edit the filename after
				// choosing the file, so we need a failsafe...
				EEDBOptionPane.showErrorDialog("IO_PROBLEMS");
				// The path is checked again after approval because the name can be edited in the
				// dialog, and an invalid one shows IO_PROBLEMS and asks again.
				return askForTarget(result, parent, cfg, fct);
			} else {
				// On success the directory is remembered for the file type and the chosen path is
				// written back into result.filePath, so later saves reuse it.
				EEDBProperties.setDirectory(result.fileType, d.getSelectedFile().getParent(), cfg, fct);
				result.filePath = d.getSelectedFile().toString();
				return d.getSelectedFile();
			}
		} else {
			return null;
		}
	}

	/**
	 * XML export of the given context into the given file.
	 */
	public ExportRunResult generateXMLExport(File pFile, ExportContext pExportContext) {

		// The context's separate-files flag chooses between one filter per MOST function and one
		// combined export.
		final ExportRunResult runResult;
		if (pExportContext.isExportHTMLIntoSeparateFiles()) {
			runResult = generateHTMLSeparateExports(pFile, pExportContext);
		} else {
			List<AbstractExportFilter> exports = new ArrayList<AbstractExportFilter>();
			ExportFilterMOST filter = new ExportFilterMOST(pExportContext.getFactory(), pExportContext
					.getFactory().getConfiguration(), pExportContext);
			filter.filePath = pFile.toString();
			exports.add(filter);
			// An XML export that also wants HTML is split into two filters: the XML filter stops
			// making HTML itself, and a second filter on a cloned context writes the HTML.
			if (pExportContext.getExportType() == ExportType.XML_EXPORT && pExportContext.isHTML()) {
				filter.createHTML = false;
				// The clone keeps the original context at XML_EXPORT while the copy is switched to
				// HTML_EXPORT with a stylesheet matched to the chosen file format.
				ExportContext htmlContext = pExportContext.clone();
				htmlContext.setExportType(ExportType.HTML_EXPORT);
				htmlContext.setStylesheet(HTMLTransformation.fromFormat(pExportContext.getFileFormat()));
				ExportFilterMOST htmlFilter = new ExportFilterMOST(pExportContext.getFactory(), pExportContext
						.getFactory().getConfiguration(), htmlContext);
				// The HTML file takes the XML path without its extension plus .html, so both files
				// sit side by side.
				htmlFilter.filePath = FileUtils.removeExtension(filter.filePath) + ".html";
				exports.add(htmlFilter);
			}
			// Both filters go to the dispatcher in one call, and that call's result is returned.
			runResult = dispatcher.dispatch(exports);
		}
		return runResult;

	}

	/**
	 * Builds one HTML filter per function of each selected FBlock and dispatches them all
	 * together.
	 */
	private ExportRunResult generateHTMLSeparateExports(File pFile, ExportContext pExportContext) {
		Factory fct = pExportContext.getFactory();
		List<AbstractExportFilter> filters = new ArrayList<AbstractExportFilter>();
		SortedSet<AbstractFBlock> fBlocks = new TreeSet<AbstractFBlock>();
		// An empty FBlock selection means every MOSTFBlock of the controller factory's
		// configuration. The TreeSet sorts blocks by natural order and drops blocks that compare
		// equal.
		if (pExportContext.getFBlocks().isEmpty()) {
			fBlocks.addAll(getFactory().<MOSTFBlock>readAllObjectsFromConfiguration(MOSTFBlock.class));
		} else {
			fBlocks.addAll((Collection<? extends AbstractFBlock>)pExportContext.getFBlocks()); // sorted
		}
		for (AbstractFBlock b : fBlocks) {
			for (AbstractFunction f : b.<AbstractFunction>getFunctions(fct.getConfiguration()))  // sorted
			{
				// One context object is shared by all filters and is narrowed to the current block
				// and function before each filter is built. After the loop it holds the last pair,
				// replacing the caller's selection.
				pExportContext.setFBlocks(Collections.singleton(b));
				pExportContext.setFunctions(Collections.singleton(f));
				// The file name follows parent/Block.Function_ protocol id in hex .html; for
				// example block Amp and function Volume give Amp.Volume_ followed by the hex id
				// and .html.
				String fileName = pFile.getParent() + File.separator + b.getName() + "." + f.getName()
						+ "_" + f.getProtocolIdAsHexString() + ".html";
				ExportFilterMOST filter = new ExportFilterMOST(fct, fct.getConfiguration(), pExportContext);
				filter.filePath = fileName;
				filters.add( filter );
			}

		}
		return dispatcher.dispatch(filters);

	}

	/**
	 * XML-Export
	 */
	public boolean cmdExportXML() {
			
		return exportXMLWithDialog(ExportType.XML_EXPORT);
	}

	
	public boolean cmdExportHTML() {
		
		return exportXMLWithDialog(ExportType.HTML_EXPORT);
	}

	/**
	 * Shared flow of the XML and HTML menu commands. It returns false only when the chooser is not
	 * approved; with no factory or no file it returns true without exporting.
	 */
	private boolean exportXMLWithDialog(ExportType pExportType) 
	{
		if (getFactory() == null) {
			return true;
		}
		// The file type only picks which remembered directory is used: MOST_DTD for XML and
		// MOST_CSS for HTML.
		FILE_TYPE fileType;
		if( pExportType == ExportType.XML_EXPORT )
			fileType = FILE_TYPE.MOST_DTD;
		else
			fileType = FILE_TYPE.MOST_CSS;
			
		XMLFileChooser d = new XMLFileChooser(getFactory(), EEDBProperties.getDirectory(fileType, getFactory().getUser(),
				getFactory().getConfiguration()), pExportType);										
			
		d.initFileFilters(getFactory());										
			

		int result = d.showSaveDialog(getDefaultParentFrame(), getFactory());

		if (result != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		
		javax.swing.filechooser.FileFilter fileFilter = d.getFileFilter();
		File currentDirectory = d.getCurrentDirectory();
		HTMLTransformation stylesheet = d.getHTMLStylesheet();													
		
		// XML output needs both an XML export and a selected XMLFilter. In every other case the
		// file gets the extension html and takes its format from the chosen stylesheet.
		boolean isXML = pExportType == ExportType.XML_EXPORT && fileFilter instanceof XMLFilter ;
		String fileExtension = isXML ? ((XMLFilter)fileFilter).getExtension() : "html" ; 		
		XMLFactory.FileFormat exportFormat = isXML ? ((XMLFilter)fileFilter).getExportFormat() : stylesheet.getXMLFormat() ;
		
		File file = FileUtils.completeExtension(d.getSelectedFile(), fileExtension);
		if (file == null) {
			return true;
		}

		// An XMLFactory is told the chosen format before the export, so data it produces matches
		// the file.
		if (getFactory() instanceof XMLFactory) {	
			((XMLFactory) getFactory()).setExportFormat(exportFormat);
		}

		ExportContext exportContext = newExportContextXML();
		exportContext.setExportType(pExportType);
		exportContext.setFileFormat(exportFormat);
		
		exportContext.setExportHTML(d.exportHTML());			
		exportContext.setStylesheet(stylesheet);

		exportContext.setExportHTMLIntoSeparateFiles( d.exportHTMLIntoSeparateFiles());
		
		exportContext.setChosenAccessVisibilities(d.getChosenAccessVisibilities());
		exportContext.setMostBus(d.getMostBus());

		// FBlocks and functions are only narrowed when the chooser reports a filter; otherwise the
		// context keeps its defaults, which generateHTMLSeparateExports reads as all FBlocks.
		if (d.isFiltered()) {
			exportContext.setFBlocks(d.getFilteredFBlocks());
			exportContext.setFunctions(d.getFilteredFunctions());
		}
		ActionLogger.log(ActionLogger.Type.export_xml_most, (Object) d.getFilteredFBlocks());					
		generateXMLExport(file, exportContext);
		getStatusBar().showStatus(getFactory());
		// The directory is remembered only after the export was handed over.
		EEDBProperties.setDirectory(fileType, currentDirectory.getPath(), getFactory()
				.getConfiguration(), getFactory());
		return true;
	}

	/**
	 * Exports a MOST database file. The chooser hides the accept-all filter, so the chosen filter
	 * is cast to XMLFilter to take its extension.
	 */
	boolean exportMostDBWithDialog() 
	{	
		if (getFactory() == null) {
			return true;
		}
		XMLFileChooser fileDialog = new XMLFileChooser(getFactory(), EEDBProperties.getDirectory(
				FILE_TYPE.MOST_DB, getFactory().getUser(), getFactory().getConfiguration()), ExportType.XML_EXPORT);
		fileDialog.setAcceptAllFileFilterUsed(false);
		fileDialog.setName("exportMostDBWithDialog");
		// The database filter is offered only in the MOST editor with an XMLFactory, and it is
		// preselected when that factory already has an export format.
		if(ApplicationContext.isMOSTEditor() && getFactory() instanceof XMLFactory) {
			XMLFactory xmlFactory = (XMLFactory) getFactory();
			fileDialog.addChoosableFileFilter(XMLFilter.MOST_DATABASE_FILTER);
			if (xmlFactory.getExportFormat() != null) {
				fileDialog.setFileFilter(XMLFilter.MOST_DATABASE_FILTER);
			}
		}


		int result = fileDialog.showSaveDialog(getDefaultParentFrame(), getFactory());

		if (result != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		
		javax.swing.filechooser.FileFilter chosenFileFilter = fileDialog.getFileFilter();

		File currentDirectory = fileDialog.getCurrentDirectory();
		// The directory is stored as soon as the chooser is approved, before the file name is
		// completed or an overwrite is confirmed.
		EEDBProperties.setDirectory(FILE_TYPE.MOST_DB, currentDirectory.getPath(), getFactory().getConfiguration(), getFactory());
		
		String fileExtension = ((XMLFilter) chosenFileFilter).getExtension();
		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), fileExtension);
		if (file == null) {
			return false;
		}
		// This command asks about overwriting itself; exportMostDB only builds and dispatches the
		// filter.
		if (file.exists() && !EEDBOptionPane.confirmReplaceFileDialog(null, file.getName())) {
			return false;
		}

		// A factory that is not an XMLFactory exports nothing, but the status bar is still
		// refreshed and true is returned.
		if (getFactory() instanceof XMLFactory) {
			exportMostDB((XMLFactory) getFactory(), file);
		}
		getStatusBar().showStatus(getFactory());
		
		return true;
	}	
	
	/**
	 * BAP export
	 */
	boolean cmdExportBAPWithDialog(boolean pPartialExport) {

		// The selection dialog opens before the factory is checked; a cancel, a missing factory or
		// no selection returns false.
		ElementListDialog dialog = new ElementListDialog(getDefaultParentFrame(), getFactory(),
				AbstractBAPLsg.class, 0,
				false);
		dialog.open();

		if (getFactory() == null || dialog.hasBeenCanceled()) {
			return false;
		}

		Object selectedBAPLsg = dialog.getSelectedObject();
		if (selectedBAPLsg == null) {
			return false;
		}
		AbstractBAPLsg bapLsg = ((AbstractBAPLsg) selectedBAPLsg);

		SecureFileChooser fileDialog = new SecureFileChooser(EEDBProperties.getDirectory(
				FILE_TYPE.BAP_DTD, getFactory().getUser(), getFactory().getConfiguration()));
		fileDialog.setName("cmdExportBAPWithDialog");
		fileDialog.setFileFilter(XMLFilter.BAP_FILTER);
		// The proposed file name is computed from the selected BAP Lsg in the remembered BAP_DTD
		// directory.
		fileDialog.setSelectedFile(ExportFileHelper.computeFilename(getFactory(), fileDialog
				.getCurrentDirectory(), bapLsg, null));

		int result = fileDialog.showSaveDialog(getDefaultParentFrame());

		if (result != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		File currentDirectory = fileDialog.getCurrentDirectory();
		EEDBProperties.setDirectory(FILE_TYPE.BAP_DTD, currentDirectory.getPath(), getFactory()
				.getConfiguration(), getFactory());

		// The extension xml is added where needed; a null result from completeExtension aborts.
		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "xml");
		if (file == null) {
			return false;
		}

		ActionLogger.log(ActionLogger.Type.export_bap, new ArrayList<AbstractFBlock>(bapLsg
				.getFBlocks()));
		// The last constructor argument false separates this export from the SSW generation, which
		// passes true for the same filter class.
		ExportFilterBAP filter = new ExportFilterBAP(newExportFactory(), getFactory()
				.getConfiguration(), bapLsg, false);
		filter.filePath = file.toString();
		dispatcher.dispatch(filter);
		return true;
	}

	/**
	 * SSW-Generierung
	 */
	boolean cmdExportSSWWithDialog(boolean pPartialExport) {
		if (getFactory() == null) {
			return true;
		}
		// The SSW export needs an active configuration and at least one BAPALsg or BAPFLsg in it;
		// otherwise a message explains why nothing happens.
		if (getFactory().getConfiguration() == null) {
			EEDBOptionPane.showMessageDialog(getDefaultParentFrame(),
					"EXPORT_ONLY_WITHIN_CONFIGURATION");
			return false;
		}
		Collection<BAPALsg> alsgs = getFactory().<BAPALsg> readAllObjectsFromConfiguration(
				BAPALsg.class);
		Collection<BAPFLsg> flsgs = getFactory().<BAPFLsg> readAllObjectsFromConfiguration(
				BAPFLsg.class);
		if (alsgs.isEmpty() && flsgs.isEmpty()) {
			EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "SSW_EXPORT_NO_ALSG_FLSG");
			return false;
		}

		ElementListDialog dialog = new ElementListDialog(getDefaultParentFrame(), getFactory(),
				AbstractBAPLsg.class, 0, false);
		dialog.open();
		if (dialog.hasBeenCanceled()) {
			return false;
		}
		AbstractBAPLsg bapLsg = ((AbstractBAPLsg) dialog.getSelectedObject());
		if (bapLsg == null) {
			return false;
		}

		// SSW files use their own remembered directory, BAP_XSD, separate from the BAP export.
		SecureFileChooser fileDialog = new SecureFileChooser(EEDBProperties.getDirectory(
				FILE_TYPE.BAP_XSD, getFactory().getUser(), getFactory().getConfiguration()));
		fileDialog.setFileFilter(XMLFilter.SSW_FILTER);
		fileDialog.setName("cmdExportSSWWithDialog");
		int result = fileDialog.showSaveDialog(this.getDefaultParentFrame());
		if (result != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		File currentDirectory = fileDialog.getCurrentDirectory();
		EEDBProperties.setDirectory(FILE_TYPE.BAP_XSD, currentDirectory.getPath(), getFactory()
				.getConfiguration(), getFactory());

		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "xml");
		if (file == null) {
			return false;
		}
		ActionLogger.log(ActionLogger.Type.export_ssw, bapLsg, file.getAbsolutePath());
		ExportFilterBAP filter = new ExportFilterBAP(newExportFactory(), getFactory().getConfiguration(), bapLsg, true);
		filter.filePath = file.toString();
		dispatcher.dispatch(filter);
		return true;
	}

	/**
	 * All bus & VSDE cases (i.e. also DBC, LDF, Dbus) must run through the
	 * dispatcher
	 */
	public boolean cmdExportBus(Class<? extends Bus> cl, ExportType... exps) {
		// Returns true only when at least one filter was built and dispatched.
		if (!MainControllerHelper.checkConfiguration(getFactory())) {
			return false;
		}
		BusExportDialog dialog = new BusExportDialog(getDefaultParentFrame(), getFactory(), cl, exps);
		dialog.open();
		// A null list here means the dialog was cancelled, no bus or cluster was chosen, or the
		// cover file could not be read.
		List<AbstractExportFilter> allExpFilters = createExportFilter(dialog);
		if (CollectionsOps.notEmpty(allExpFilters)){
			dispatcher.dispatch(allExpFilters);
			return true;
		}
		return false;
	}

	/**
	 * Turns the bus export dialog's selections into filters, one or more per selected export type,
	 * with file paths and name mapping filled in.
	 */
	public List<AbstractExportFilter> createExportFilter(BusExportDialog dialog){
		if (!dialog.hasBeenCanceled() && dialog.getBusOrCluster() != null) {
			// when file overwriting is refused in save dialog
			Configuration cfg = getFactory().getConfiguration();
			Factory fct = getFactory();
			Bus bus = dialog.getBus();
			// because cluster export ist possible
			Bus singleBus = bus != null ? bus : dialog.getCluster().getFlexRayChannelA();
			// Filters of all selected export types are collected here, while expFilters only holds
			// those of the current export type.
			List<AbstractExportFilter> allExpFilters = new ArrayList<>();

			for (ExportData exportData : dialog.getSelectedExports()) {
				final List<AbstractBusExportFilter> expFilters = new ArrayList<AbstractBusExportFilter>();

				// The mapping file is read once per selected export type and the same Properties
				// object is given to every filter of that type.
				Properties nameMapping = dialog.getMappingFileContent();

				switch (exportData.getType()) {
					case DBC:
						expFilters.add(new ExportFilterDBC(fct, cfg, (CANBus) singleBus));
						break;
					case LDF:
						// DBC and LDF cast the single bus to CANBus or LINBus, so those export
						// types expect that kind of bus.
						LINBus linBus = (LINBus) singleBus;
						// Without master entries one LDF is built with no ECU master. Otherwise
						// one LDF is built per active master entry, each with its renamed twin
						// when renaming is on; for example two active masters with renaming give
						// four filters.
						if (linBus.getSortedLinBusMasterEntries(cfg).isEmpty()) {
							addLDFExports(fct, cfg, linBus, null, expFilters, dialog.isRenamingLDFActive());
						} else {
							for (LINBusMasterEntry entry : linBus.getActiveLinBusMasterEntries(cfg)) {
								addLDFExports(fct, cfg, linBus, entry.getECU(), expFilters, dialog.isRenamingLDFActive());
							}
						}
						break;
					case VSDE:
						expFilters.add(new ExportFilterVSDE(fct, cfg, singleBus, dialog.getCluster()));
						break;
					default:
						// The remaining export types become KMatrix exports: a bus gets one
						// filter, plus a renamed one for LIN when renaming is active, and a
						// cluster gets one filter over the whole cluster.
						final ExcelExportOptions options = dialog.getExportOption(exportData);
						Collection<ModuleInstance> deselectedModInstances = dialog.getDeselectedModuleInstances();
						if (bus != null) {
							expFilters.add(new ExportFilterKMatrix(fct, cfg, bus, options, false, deselectedModInstances));
							if (singleBus instanceof LINBus && dialog.isRenamingKMatrixActive()) {
								expFilters.add(new ExportFilterKMatrix(fct, cfg, bus, options, true, deselectedModInstances));
							}
						} else {
							expFilters.add(new ExportFilterKMatrix(fct, cfg, dialog.getCluster(), options, deselectedModInstances));
						}

                        // only KMatrix filters are created in this branch
						for(AbstractBusExportFilter filter : expFilters) {
                            try {
                                ((ExportFilterKMatrix)filter).coverProperties =
										dialog.getCoverFile() == null ? null : AbstractExportFilter.fileToProperties(dialog.getCoverFile());
                            }
                            catch(IOException ex) {
                                EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE,
                                        "Die Deckblatt-Attributdatei konnte nicht gelesen werden");
                                // A cover file that cannot be read discards all filters built so
                                // far, including those of earlier export types, and returns null.
                                return null;
                            } 
						}
						break;
				}

				for (AbstractBusExportFilter filter : expFilters) {
					String busMaster = null;
					if (filter instanceof ExportFilterLDF && ((ExportFilterLDF) filter).getEcuMaster() != null) {
						LINBus linBus = (LINBus) singleBus;
						// A master's name goes into the file name only for LDF filters with an ECU
						// master on a bus with more than one master entry, so files of different
						// masters do not collide.
						if (linBus.getSortedLinBusMasterEntries(cfg).size() > 1) {
							busMaster = linBus.getBusmasterOrECUName(((ExportFilterLDF) filter).getEcuMaster());
                        }
                    }
					// The dialog builds the path from the export type, the renaming flag and the
					// optional master name.
					filter.filePath = dialog.getExportFile(exportData, filter.isRenamingFilter(), busMaster).toString();
					filter.mapping = nameMapping;
					allExpFilters.add(filter);
				}
			}
			return allExpFilters;
		}
		return null;
	}

	/**
	 * Adds the plain LDF filter and, when isRenaming is set, a renamed copy for the same master; a
	 * null ecuMaster builds filters without a master.
	 */
	private void addLDFExports(Factory fct, Configuration cfg, LINBus singleBus, ECU ecuMaster,
							   List<AbstractBusExportFilter> expFilters, boolean isRenaming ) {
		expFilters.add(new ExportFilterLDF(fct, cfg, singleBus, false, ecuMaster));
		if (isRenaming) {
			expFilters.add(new ExportFilterLDF(fct, cfg, singleBus, true, ecuMaster));
		}
	}

	/**
	 * Kennungsfolgen-KMatrix-Export
	 */
	public boolean cmdExportKennungsfolgen() {
		// Unlike the other commands this one does not check for a factory first; the Excel file
		// gets the xlsx extension.
		SecureFileChooser fileDialog = new SecureFileChooser(EEDBProperties.getDirectory(
				FILE_TYPE.KENNUNGSFOLGEN, getFactory().getUser(), getFactory().getConfiguration()));
		fileDialog.setName("cmdExportKennungsfolgenDialog");
		fileDialog.setFileFilter(new XLSXFilter());
		int result = fileDialog.showSaveDialog(getDefaultParentFrame());
		if (result != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		EEDBProperties.setDirectory(FILE_TYPE.KENNUNGSFOLGEN, fileDialog.getCurrentDirectory()
				.getPath(), getFactory().getConfiguration(), getFactory());

		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "xlsx");
		if (file == null) {
			return false;
		}
		ExportFilterKennungsfolgen filter = new ExportFilterKennungsfolgen(getFactory(), getFactory()
				.getConfiguration());
		filter.filePath = file.toString();
		dispatcher.dispatch(filter);
		return true;
	}

	/**
	 * FlexRay-Cluster-Export
	 */
	public boolean exportFlexRayClusterWithDialog(MainController.FIBEXVersion pFibexVersion) {
		// Returns true only when filters were built, so a cancelled or incomplete dialog returns
		// false.
		if (getFactory() != null && MainControllerHelper.checkConfiguration(getFactory())) {
			FlexRayClusterExportDialog dialog = new FlexRayClusterExportDialog(
					getDefaultParentFrame(), getFactory(), pFibexVersion);
			dialog.open();
			List<AbstractExportFilter> filter = createExportFilter(dialog);
			dispatcher.dispatch(filter);
			return CollectionsOps.notEmpty(filter);
		}
		return false;
	}

	/**
	 * Builds a single FIBEX filter, or null when the dialog was cancelled, has no target file or
	 * has no cluster selected.
	 */
	public List<AbstractExportFilter> createExportFilter(FlexRayClusterExportDialog dialog){
		if (!dialog.hasBeenCanceled() && dialog.getFlexRayFile() != null
				&& (dialog.getSelectedFlexRayClusters().size() != 0)) {
			MainController.FIBEXVersion fibexVersion = dialog.getFibexVersion();
			// FIBEX plus with several mapping files uses only the first one, and the user must
			// confirm; answering No returns null.
			if (fibexVersion == MainController.FIBEXVersion.fibexPlus
					&& dialog.getMappingFiles().size() > 1) {
				if (EEDBOptionPane
						.showConfirmDialog(
								JOptionPane.QUESTION_MESSAGE,
								"Die aktuelle Auswahl beinhaltet mehr als ein Mapping-File.\nFür den Export wird das erste Mapping-File verwendet.\nMöchten Sie fortfahren ?") == JOptionPane.NO_OPTION) {
					return null;
				}
			}

			final Properties props;
			// Only FIBEX plus uses mapping properties; the other versions get an empty Properties
			// object.
			if (fibexVersion == MainController.FIBEXVersion.fibexPlus) {
				props = dialog.getMappingFileContent();
			} else {
				props = new Properties();
			}

            List<AbstractExportFilter> filters = new ArrayList<>();
			Factory ff = newExportFactory();
			Configuration cfg = ff.getConfiguration();
			boolean exactSenders = dialog.getExactSenders();
			
			// The boolean argument is true only for FIBEX 3.1. The filter works on the export
			// factory and its configuration rather than on the controller's factory.
			ExportFilterFIBEX filter = new ExportFilterFIBEX(ff, cfg, dialog
					.getSelectedFlexRayClusters(), props, fibexVersion == MainController.FIBEXVersion.fibex31, exactSenders);
			filter.filePath = dialog.getFlexRayFile().getAbsolutePath();

			filters.add( filter );
			return filters;
		}
		return null;
	}

	/**
	 * Gateway-Matrix-File-Export
	 */
	public boolean cmdExportGatewayMatrixFileWithDialog() {

		// Returns false for a missing factory or configuration, when no gateway is active, or when
		// no filters were built.
		if (getFactory() == null || !MainControllerHelper.checkConfiguration(getFactory())) {
			return false;
		}
		ExportGatewayMatrixFileProgressDialog pDialog = new ExportGatewayMatrixFileProgressDialog(
				getFactory());
		pDialog.open();

		// The progress dialog gathers the gateways, and no active gateway ends the command with an
		// explanation.
		if (pDialog.activeGateways.isEmpty()) {
			EEDBOptionPane.showMessageDialog(getDefaultParentFrame(),
					new NoGatewayForGatewayMatrixExportException());
			return false;
		}

		// The selection dialog is given every gateway found, not only the active ones.
		ExportGatewayDialog dialog = new ExportGatewayDialog(getDefaultParentFrame(), getFactory(),
				pDialog.gateways);
		dialog.open();

		List<AbstractExportFilter> filter = createExportFilter(dialog, getFactory());
		dispatcher.dispatch(filter);
		return CollectionsOps.notEmpty(filter);
	}

	/**
	 * Builds the gateway matrix filter and, when VSDE is activated, a VSDE filter; returns null
	 * when cancelled, when no file is set or when no gateway is selected.
	 */
	public List<AbstractExportFilter> createExportFilter(ExportGatewayDialog d, Factory fct){
		if (!d.hasBeenCanceled() && d.getExportedFile() != null) {
			// it can happen that the dialog is aborted
			ECU gw = d.getSelectedGateway();
			if (gw == null) {
				EEDBOptionPane.showMessageDialog(getDefaultParentFrame(),
						new NoGatewayForGatewayMatrixExportException());
				return null;
			}
			final HashMap<Bus, Properties> bus2NameMappingMap = new HashMap<Bus, Properties>();

			// The selection array is read by position in the order the dialog returns its busses,
			// so it must have at least as many entries as there are busses.
			Boolean[] nameMappingSelections = d.getNameMappingSelections();
			int i = 0;
			for (Bus bus : d.getBusses()) {
				Boolean selected = nameMappingSelections[i];
				Properties properties = bus.getMappingFileProperties(fct.getConfiguration());
				// A null selection counts as selected, and a bus without mapping properties is
				// skipped. For example, busses A, B and C with selections true, false and null,
				// where all have properties, map A and C.
				if ((selected == null || selected) && properties != null) {
					bus2NameMappingMap.put(bus, properties);
				}
				i++;
			}

			ActionLogger.log(ActionLogger.Type.export_gateway_matrix, gw);


			List<AbstractExportFilter> filters = new ArrayList<>();
			ExportFilterGateway gwFilter = new ExportFilterGateway(fct, fct.getConfiguration(), gw,
			    d.getSelectedModules(), bus2NameMappingMap, d.isNewFormat(), d.useInnerConfigs(), d.useTPRoutings());
			gwFilter.filePath = d.getExportedFile().toString();
			filters.add( gwFilter );

			// The VSDE filter covers only the current configuration and the busses the dialog
			// reports as triggered, and it writes to its own file.
			if (d.isVSDEActivated()) {
				// add VSDE to gateway matrix export.
				ExportFilterVSDE vsdeFilter = new ExportFilterVSDE(fct, Collections.singleton(fct.getConfiguration()), d.getTriggeredBusses());
				vsdeFilter.filePath = d.getVSDEExportedFile().toString();
				filters.add( vsdeFilter );
			}

			return filters;
		}
		return null;
	}

	/**
	 * CAN VSDE definition export
	 */
	public boolean cmdExportVSDEWithDialog() {
		WusExportDialog d = new WusExportDialog(this.getDefaultParentFrame(), getFactory());
		d.open();

		if (d.hasBeenCanceled()) {
			return false;
		}

		// The dialog decides which configurations and busses are exported; a cancel returns false.
		final ExportFilterVSDE filter = new ExportFilterVSDE(getFactory(), d.getConfigurations(), d.getBusses());

		filter.filePath = d.getExportFile().toString();

		dispatcher.dispatch(filter);
		return true;
	}

	/**
	 * AUTOSAR 3.2 export
	 */
	public boolean cmdExportAUTOSAR32WithDialog() {

		// The configuration is saved before the dialog opens so it can be restored after
		// dispatching.
		Configuration originalConfig = getFactory().getConfiguration();

		AUTOSAR32ExportDialog d = new AUTOSAR32ExportDialog(this.getDefaultParentFrame(), getFactory());
		d.open();

		if (d.hasBeenCanceled()) {
			return false;
		}
		
		// The wait cursor is shown while the filters are built and dispatched; finally removes it
		// on every exit.
		UIController.startWaiting();
		try {
			// Filters are built before the configuration switch (see the comment below).
			List<AbstractExportFilter> expFilters = createExportFilter(d);

			// configuration of the factory should be changed later than recomputation of view
			getFactory().setConfiguration(d.getSelectedConfig());

			dispatcher.dispatch(expFilters);

			// The original configuration is put back only if a factory still exists after the
			// dispatch.
			if (getFactory() != null) {
				getFactory().setConfiguration(originalConfig);
			}

		} finally {
			UIController.stopWaiting();
		}

		return true;
	}

	/**
	 * Same flow as the AUTOSAR 3.2 command, but it builds its filters with the AUTOSAR 4.1
	 * overload.
	 */
	public boolean cmdExportAUTOSAR41WithDialog() {

		Configuration originalConfig = getFactory().getConfiguration();

		AUTOSAR41ExportDialog d = new AUTOSAR41ExportDialog(this.getDefaultParentFrame(), getFactory());
		d.open();

		if (d.hasBeenCanceled()) {
			return false;
		}

		UIController.startWaiting();
		try {
			List<AbstractExportFilter> expFilters = createExportFilter(d);

			// configuration of the factory should be changed later than recomputation of view
			getFactory().setConfiguration(d.getSelectedConfig());


			dispatcher.dispatch(expFilters);

			if (getFactory() != null) {
				getFactory().setConfiguration(originalConfig);
			}

		} finally {
			UIController.stopWaiting();
		}

		return true;
	}

	/**
	 * Both service commands share one dialog flow; the flag picks the FIBEX output, true here only
	 * for the FLEXRAY variant.
	 */
	public boolean cmdExportServicesAUTOSARWithDialog() {
		return cmdExportServicesWithDialog(false);
	}

	public boolean cmdExportServicesFLEXRAYWithDialog() {
		return cmdExportServicesWithDialog(true);
	}

	private boolean cmdExportServicesWithDialog(boolean exportFibex) {

		ServiceExportDialog d = new ServiceExportDialog(this.getDefaultParentFrame(), getFactory(), exportFibex);
		d.open();

		if (d.hasBeenCanceled()) {
			return false;
		}

		// Configurations, ECUs and services all come from the dialog, and the flag is passed on
		// unchanged.
		ExportFilterService filter = new ExportFilterService(getFactory(), d.getConfigs(), d.getEcus(), d.getServices(), exportFibex);

		filter.filePath = d.getExportFile().toString();

		dispatcher.dispatch(filter);
		return true;
	}

	/**
	 * Builds an optional full system description filter plus one filter per selected ECU extract.
	 * With nothing selected the list is empty.
	 */
	public List<AbstractExportFilter> createExportFilter(AUTOSAR32ExportDialog dialog){
		List<AbstractExportFilter> expFilters = new ArrayList<AbstractExportFilter>();

		// create line in expfile table for SystemDescription
		if (dialog.getFullSD()) {
			ExportFilterAUTOSAR32 filter = new ExportFilterAUTOSAR32(getFactory(), dialog.getSelectedConfig());
			filter.filePath = dialog.getExportFile().toString();
			expFilters.add(filter);
		}

		// create line in expfile table for each EcuExtract
		for (Collection<ECU> ecuList : dialog.getSelectedEcuExtracts()) {

			// Each ECU extract collection becomes one filter, and the dialog names its file from
			// that collection.
			ExportFilterAUTOSAR32 filter = new ExportFilterAUTOSAR32(getFactory(), dialog.getSelectedConfig(), ecuList);
			filter.filePath = dialog.getEcuExtractFileName(ecuList);

			expFilters.add(filter);
		}
		return expFilters;
	}

	/**
	 * Builds AUTOSAR 4.1 filters for the full description, for each ECU extract and for each ECU
	 * or CPU port row, each set up with the dialog's options.
	 */
	public List<AbstractExportFilter> createExportFilter(AUTOSAR41ExportDialog d) {

		List<AbstractExportFilter> expFilters = new ArrayList<AbstractExportFilter>();

		// create line for communication cube export
		if (d.getFullSD()) {
			ExportFilterAUTOSAR41 filter = new ExportFilterAUTOSAR41(getFactory(), d.getSelectedConfig());
			filter.filePath = d.getExportFile().toString();
			initFilterVariables(d, filter);
			// The full description receives the selected non-exported busses by adding them to its
			// own bus collection; the ECU extract filters get them through the constructor.
			filter.getBusses().addAll(d.getSelectedNonExportedBusses());
			expFilters.add(filter);
		}

		// create line for ECU-Extract export
		for (Collection<ECU> ecuList : d.getSelectedEcuExtracts()) {
			ExportFilterAUTOSAR41 filter = new ExportFilterAUTOSAR41(getFactory(), d.getSelectedConfig(), ecuList, d.getSelectedNonExportedBusses());
			filter.filePath = d.getEcuExtractFileName(ecuList);
			initFilterVariables(d, filter);
			expFilters.add(filter);
		}

		// create line for SwcImplementation export (export all SwComponents of single ECU)
		for (EcuExtractTableItem item : d.getSelectedCPUPortExtracts()) {
			// For each ECU or CPU port row, nameList holds the element that names the output file.
			ExportFilterAUTOSAR41 filter;
			Set<? extends DBObject> nameList;
            // skip entries without ECU
            if(item.getEcu() == null) continue;

			Set<ECU> ecuList = Collections.singleton(item.getEcu());
			// A row without a CPU port exports the whole ECU with the non-exported busses. A row
			// with a CPU port exports exactly that port with busses from
			// getBussesForCPUPortFilter.
			if (item.getCPUPort() == null){
				// export with ECU selected CPUPort
				nameList = ecuList;
				filter = new ExportFilterAUTOSAR41(getFactory(), d.getSelectedConfig(), ecuList, d.getSelectedNonExportedBusses());
			} else {
				// export with EcuExtract need for exactly one CPUPort
				nameList = Collections.singleton(item.getCPUPort());

				Collection<Bus> busses = null;
				busses = getBussesForCPUPortFilter(d, item);

				filter = new ExportFilterAUTOSAR41(getFactory(), d.getSelectedConfig(), item.getCPUPort(), item.isBasisCPUPort(), ecuList, busses);
			}
			// The file name comes from the ECU or from the CPU port, so two rows naming the same
			// element would get the same name.
			filter.filePath = d.getEcuExtractFileName(nameList);
			initFilterVariables(d, filter);
			expFilters.add(filter);
		}

		return expFilters;
	}

	/**
	 * Copies the same five dialog options onto each AUTOSAR 4.1 filter; setExportFiona takes the
	 * functions option.
	 */
	private void initFilterVariables(AUTOSAR41ExportDialog d, ExportFilterAUTOSAR41 filter) {
		filter.setCreateUUIDs(d.getCreateUUIDs());
		filter.setUseSchema43(d.getUseSchema43());
		filter.setExportFiona(d.getExportFunctions());
		filter.setExportTP(d.getExportTP());
		filter.setExportErrors(d.getExportErrors());
	}
	/**
	 * Collects the busses for a CPU port export. A basis port gets only the selected non-exported
	 * busses. Any other port also gets every bus of the ECU in the selected configuration except
	 * EthernetBus ones. For example, an ECU on CAN1 and ETH1 with LIN2 selected gives {CAN1, LIN2}
	 * or, for a basis port, {LIN2}.
	 */
	private Collection<Bus> getBussesForCPUPortFilter(AUTOSAR41ExportDialog d, EcuExtractTableItem item) {
		Collection<Bus> busses = new HashSet<>();
		if (item.getEcu() != null) {
			Collection<Bus> allBusses = item.getEcu().getBusses(d.getSelectedConfig());
			if (!item.isBasisCPUPort()) {
				for(Bus bus : allBusses) {
					if(!(bus instanceof EthernetBus))
								busses.add(bus);// ethernet busses are not added
				}
			}
		}
		// The HashSet drops a bus that is both on the ECU and in the non-exported selection.
		busses.addAll(d.getSelectedNonExportedBusses());
		return busses;
	}

	/**
	 * Export of the given checks into an Excel file
	 */
	public void cmdExportChecks(List<AbstractCheck> checks, Version v) {
		// In a baseline only administrators may export checks; everyone else gets an information
		// message and nothing is exported.
		if (getFactory().isBaseline() && !getFactory().getUser().isAdministrator()) {
			EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
					"Sie befinden sich in einer Baseline. Prüfungen können nur \n" +
					"im Master-Schema an den Exportserver übergeben werden.");
		} else if (!checks.isEmpty()) {
			final SecureFileChooser fileDialog = new SecureFileChooser();
			fileDialog.setName("fileDialogChooser");
			fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(FILE_TYPE.XLS, getFactory().getUser(), getFactory().getConfiguration())));
			fileDialog.setFileFilter(new XLSXFilter());
			final int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
			final File file = fileDialog.getSelectedFile();
			// An empty check list shows no chooser; after the chooser, only an approved, non-null
			// file leads to an export with the extension xlsx.
			if (result == JFileChooser.APPROVE_OPTION && file != null) {
				ExportFilterChecks filter = new ExportFilterChecks(getFactory(), v, checks);
				filter.filePath = FileUtils.completeExtension(file, "xlsx").toString();
				dispatcher.dispatch( filter );
			}
		}
	}

	/**
	 * Builds and dispatches the MOST database filter; the caller has already confirmed the file.
	 */
	void exportMostDB(XMLFactory xmlFactory, File file) { 
		ExportFilterMOSTDB filter = new ExportFilterMOSTDB(xmlFactory);
		filter.filePath = file.toString();
		dispatcher.dispatch(filter);
	}

	/**
	 * Writes the in-memory database straight to a zipped XML file without the dispatcher. The file
	 * is attached to the factory first, and errors are only printed.
	 */
	void exportBusnetDB(MemDBFactory factory, File file) {
		try {
			factory.setFile(file);
			new XMLSerializer().writeZipped(factory, file);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	boolean exportBusnetDBWithDialog() 
	{
		try {
			
			// A factory other than MemDBFactory has nothing to write here, and true is returned.
			if (!(getFactory() instanceof MemDBFactory)) {
				return true;
			}
	
			MemDBFactory factory = (MemDBFactory) getFactory();
			
	
			SecureFileChooser fileDialog = new SecureFileChooser(EEDBProperties.getDirectory(
					FILE_TYPE.MOST_DB, getFactory().getUser(), getFactory().getConfiguration()));
			fileDialog.setName("exportBusnetDBWithDialog");
			fileDialog.setFileFilter(XMLFilter.BUSNET_DATABASE_FILTER);
			// The chooser proposes the database's current file, so saving again defaults to the
			// same place.
			if (factory.getFile() != null) {
				fileDialog.setSelectedFile(factory.getFile());
			}
			int result = fileDialog.showSaveDialog(getDefaultParentFrame());
	
			if (result != JFileChooser.APPROVE_OPTION) {
				return false;
			}
	
			File currentDirectory = fileDialog.getCurrentDirectory();
			
			EEDBProperties.setDirectory(FILE_TYPE.MOST_DB, currentDirectory.getPath(),
					getFactory().getConfiguration(), getFactory());
	
			// The extension bnetdb is added where needed, and the directory is shared with the
			// MOST_DB key.
			File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "bnetdb");
			if (file == null) {
				return false;
			}
			// Any exception while writing returns false after printing it, leaving the new file
			// already attached to the factory.
			factory.setFile(file);
			new XMLSerializer().writeZipped(factory, file);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the disk space for the target path is sufficient
	 * or the override has been confirmed by the user.
	 */
	public static boolean isDiskspaceSufficientOrOverride(String _absolutePath) {
		// Uses the standard margin of STANDARD_MEGABYTES_TO_CHECK, 20 MB.
		return isDiskspaceSufficientOrOverride(_absolutePath, STANDARD_MEGABYTES_TO_CHECK); 
	}

	/**
	 * Returns true if the disk space for the target path is sufficient
	 * or the override has been confirmed by the user.
	 */
	public static boolean isDiskspaceSufficientOrOverride(String _absolutePath, int _neededMegabytes) {
		// ExchangeFileFactory decides whether the path has room for the given megabytes; only if
		// it does not is the user asked.
		if (!ExchangeFileFactory.isDiskspaceSufficient(_absolutePath, _neededMegabytes)) {
			String msg = MessageFormat.format(GUIResources
					.getString("ExportController.insufficientDiskSpace.Text"), _absolutePath,
					Integer.valueOf(_neededMegabytes));
			int ret = JOptionPane.showConfirmDialog(getDefaultParentStaticFrame(), 
					msg, GUIResources.getString("ExportController.insufficientDiskSpace.Title"), 
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
			// OK_OPTION has the same value as YES_OPTION, so Yes continues the export. No or
			// closing the dialog returns false.
			return ret == JOptionPane.OK_OPTION;
		}
		return true;
	}

	/**
	 * Interactive file selection with default filename
	 * @param pFileFilter
	 * @param pSuggestedName
	 */
	private File getFileSelection(GeneralFileFilter pFileFilter, File pSuggestedName) {
		// Returns the chosen file with its extension completed, or null on cancel or a declined
		// overwrite. A declined overwrite returns before the directory is stored, while a cancel
		// still stores it.
		File lFile = null;
		SecureFileChooser lFileDialog = new SecureFileChooser();
		lFileDialog.setName("lFileDialog");
		lFileDialog.setFileFilter(pFileFilter);
		lFileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(FILE_TYPE.Review, getFactory().getUser(),getFactory().getConfiguration())));	
		// suggest generic file name for export file
		lFileDialog.setSelectedFile(pSuggestedName);
		int lResult = lFileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
		if(lResult == JFileChooser.APPROVE_OPTION) {
			// The filter's extension is passed without its first character, the dot; for example
			// .rtf becomes rtf.
			lFile = FileUtils.completeExtension(lFileDialog.getSelectedFile(), pFileFilter.getExtension().substring(1));
			if (lFile != null && lFile.exists()) {
				if (EEDBOptionPane.showConfirmReplaceFileDialog (MainController.getDefaultParentStaticFrame(),lFile.getAbsolutePath()) == JOptionPane.NO_OPTION) {
					return null;
				}
			}
		}
		
		// keep user selection for next dialog
		EEDBProperties.setDirectory(FILE_TYPE.Review, lFileDialog.getCurrentDirectory().getAbsolutePath(), getFactory().getConfiguration(), getFactory());
		
		// Null also comes back when the chooser was not approved.
		return lFile;
	}
	
	/**
	 * create AG-Communication Matrix Export for Review
	 */
	public boolean createReviewOverview(Vehicle pVehicle) {
		// Check user selection for file name
		XLSXFilter fileFilter = new XLSXFilter();
		// The proposed name is built for the given vehicle in the remembered Review directory.
		File lFile = getFileSelection(fileFilter, ExportFileHelper.computeNetworkFilename(getFactory(), new File(EEDBProperties.getDirectory(FILE_TYPE.Review, 
				getFactory().getUser(),getFactory().getConfiguration())), pVehicle, fileFilter.getExtension()));
		// Dateiauswahl nicht erfolgreich
		if (lFile == null) {
			return false;
		}
		// Check disk usage
		if (!isDiskspaceSufficientOrOverride(lFile.getAbsolutePath())){
			return false;
		}
		// start export procedure
		ExportFilterReview filter = new ExportFilterReview(getFactory(), null, null, pVehicle, false, LANG.DE);
		// The filter is built with the vehicle, German output and the flag false; the net data
		// export uses no vehicle and true.
		filter.filePath = lFile.getAbsolutePath();
		dispatcher.dispatch( filter );
		return true;
	}
	
	/**
	 * create AG-Communication Export Table for Review
	 */
	public boolean createReviewNetData() {
		// Check user selection for file name
		XLSXFilter fileFilter = new XLSXFilter();
		File lFile = getFileSelection(fileFilter, ExportFileHelper.computeNetworkFilename(getFactory(), new File(EEDBProperties.getDirectory(FILE_TYPE.Review, 
				getFactory().getUser(),getFactory().getConfiguration())), null, fileFilter.getExtension()));
		// Dateiauswahl nicht erfolgreich
		if (lFile == null) {
			return false;
		}
		// Check disk usage
		if (!isDiskspaceSufficientOrOverride(lFile.getAbsolutePath())){
			return false;
		}
		// Same steps as createReviewOverview, but with no vehicle and the flag true.
		ExportFilterReview filter = new ExportFilterReview(getFactory(), null, null, null, true, LANG.DE);
		filter.filePath = lFile.getAbsolutePath();
		dispatcher.dispatch( filter );
		return true;
	}
	
	/**
	 * create ECU Overview table
	 */
	public boolean createReviewECUOverview() {
		// Check user selection for file name
		RTFFilter fileFilter = new RTFFilter();
		// The ECU overview is written as RTF, and its file name is computed without a review
		// object.
		File lFile = getFileSelection(fileFilter, ExportFileHelper.computeReviewECUOverviewFilename(getFactory(), new File(EEDBProperties.getDirectory(FILE_TYPE.Review, 
				getFactory().getUser(),getFactory().getConfiguration())), null, fileFilter.getExtension()));
		// Dateiauswahl nicht erfolgreich
		if (lFile == null) {
			return false;
		}
		// Check disk usage
		if (!isDiskspaceSufficientOrOverride(lFile.getAbsolutePath())){
			return false;
		}
		// compute the list of EcuTypes to be written to the document
		Collection<EcuType> ecus = new HashSet<>();
		// EcuTypes are indexed by name; if two share a name, the one read last wins.
		HashMap<String, EcuType> ecuMap = new HashMap<String, EcuType>();
		// All EcuTypes are read through the factory, and the name map links them to their export
		// attributes.
		for(EcuType ecu : getFactory().readAllObjects(EcuType.class)) {
			ecuMap.put(ecu.getName(),ecu);
		}
		// An EcuType is included only if an export attribute with the same name is set to export.
		// The HashSet keeps each type once even with several matching attributes.
		for(EcuTypeExportAttribute ecuAttr : getFactory().readAllObjects(EcuTypeExportAttribute.class)) {
			if(ecuAttr.getExport() && ecuMap.get(ecuAttr.getName()) != null) {
				ecus.add(ecuMap.get(ecuAttr.getName()));
			}
		}
		// start export procedure
		ExportFilterReview filter = new ExportFilterReview(getFactory(),ecus);
		// This overload takes only the factory and the selected EcuTypes, unlike the other review
		// exports.
		filter.filePath = lFile.getAbsolutePath();
		dispatcher.dispatch( filter );
		return true;
	}
	
	/**
	 * create the complete review document
	 * @param pReview
	 * @param repLanguage
	 */
	public boolean createReviewComplete(Review pReview, LANG repLanguage) {
		// A review with no versions cannot be exported; a message is shown before any file is
		// chosen.
		if (pReview.getNumberOfVersions() == 0) {
			EEDBOptionPane.showMessageDialog("NO_VERSION_FOR_THIS_REVIEW");
			return false;
		}
		
		// Check user selection for file name
		RTFFilter fileFilter = new RTFFilter();
		File lFile = getFileSelection(fileFilter, ExportFileHelper.computeReviewCompleteFilename(getFactory(), new File(EEDBProperties.getDirectory(FILE_TYPE.Review, 
				getFactory().getUser(),getFactory().getConfiguration())), pReview, fileFilter.getExtension(), repLanguage));
		// Dateiauswahl nicht erfolgreich
		if (lFile == null) {
			return false;
		}
		// Check disk usage
		if (!isDiskspaceSufficientOrOverride(lFile.getAbsolutePath())){
			return false;
		}
        // start export procedure
		ExportFilterReview filter = new ExportFilterReview(getFactory(), pReview, null, null, false, repLanguage);
		// The filter gets the review and the chosen report language; the other slots stay null.
		filter.filePath = lFile.getAbsolutePath();
		dispatcher.dispatch( filter );
		return true;
	}
	
	/**
	 * create Minutes of Meeting table for Review Document Export
	 * @param pReviewVersion
	 * @param reportLanguage
	 */
	public boolean createReviewVersionDocument(ReviewVersion pReviewVersion, LANG reportLanguage) {
		// Check user selection for file name
		RTFFilter fileFilter = new RTFFilter();
		File lFile = getFileSelection(fileFilter, ExportFileHelper.computeReviewVersionFilename(getFactory(), new File(EEDBProperties.getDirectory(FILE_TYPE.Review, 
				getFactory().getUser(),getFactory().getConfiguration())), pReviewVersion, fileFilter.getExtension(), reportLanguage));
		// Dateiauswahl nicht erfolgreich
		if (lFile == null) {
			return false;
		}
		// Check disk usage
		if (!isDiskspaceSufficientOrOverride(lFile.getAbsolutePath())){
			return false;
		}
		// start export procedure
		ExportFilterReview filter = new ExportFilterReview(getFactory(), null, pReviewVersion, null, false, reportLanguage);
		// The filter gets only the review version and the report language.
		filter.filePath = lFile.getAbsolutePath();
		dispatcher.dispatch( filter );
		return true;
	}

	/**
	 * Communication table export
	 */
	public boolean cmdExportCommunicationTable() {
		// Builds one communication table filter from the dialog's configurations and signals; a
		// cancel or a missing file returns false.
		final CommunicationExportDialog d = new CommunicationExportDialog(getDefaultParentFrame(),
				getFactory());
		d.open();

		if (d.hasBeenCanceled() || d.getExportFile() == null) {
			return false;
		}

		// The HashSet keeps each signal once. Signals are fetched while the wait cursor is shown,
		// and finally removes it.
		Collection<Signal> signals = new HashSet<Signal>();

		try {
			UIController.startWaiting();
			signals.addAll(d.getSignals());
		} finally {
			UIController.stopWaiting();
		}

        // The filter uses the export factory and the dialog's inner-configuration setting.
        ExportFilterCommunication filter = new ExportFilterCommunication(newExportFactory(), d
                .getConfigurations(), signals, d.useInnerConfigs());
        filter.filePath = d.getExportFile().toString();
        dispatcher.dispatch( filter );
		return true;
	}

	public void setAddExportsToSchedule(boolean selected) {
		addExportsToSchedule = selected;

	}

	/**
	 * Returns the flag stored by setAddExportsToSchedule.
	 */
	public final boolean addExportsToSchedule() {
		return addExportsToSchedule;
	}

	// ===============================================================================================
	// Export to schedule
	// ===============================================================================================

	public void cmdExportFromSchedule(ExportSchedule schedule, Collection<AbstractExportFilter> filter, Date date) {

		// A null date means run now and needs the user's confirmation; a date schedules the jobs
		// without asking, and the message shown afterwards reflects which case applied.
		boolean scheduled = date != null;
		if (date == null && EEDBOptionPane.showConfirmDialog("ExportTreePanel.Dialog.ExportFromSchedule") != JOptionPane.YES_OPTION)
			return;


		// Starting the jobs is left to ExportHelper; a MissingDataException shows that the chosen
		// schedule is invalid, and nothing else is done.
		try {
			ExportHelper.startExportJobs(getFactory(), schedule, filter, date);
			EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, scheduled ? GUIResources
					.getString("ExportController.exportJob.scheduled")
					: GUIResources.getString("ExportController.exportJob.transmitted"));
		} catch (MissingDataException e) {
			e.printStackTrace();
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Der gewählte Sammelauftrag ist ungültig");
		}

	}

	/**
	 * Adds the filters to the pending schedule set by setCurrentSchedule, then always clears it
	 * and fires exportSchedule, even when it was null and nothing was added.
	 */
	public void cmdAddExportsToCurrentSchedule(List<AbstractExportFilter> filter) {

		cmdAddExportsToSchedule(filter, currentSchedule);
		resetSchedule();
		getMainModel().firePropertyChange("exportSchedule", null, null, this);

	}

	/**
	 * Asks whether to create a new schedule or append to an existing one, then adds the filters. A
	 * new schedule is also shown and selected in the tree.
	 */
	public void cmdAddExportsToSchedule(List<AbstractExportFilter> filter) {

		final String[] buttons = { GUIResources.getString("ExportController.exportJob.create"),
				GUIResources.getString("ExportController.exportJob.append"),
				GUIResources.getString("OkCancelPanel.Cancel") };

		int choice = JOptionPane.showOptionDialog(MainController.getDefaultParentStaticFrame(),
				GUIResources
				.getString("ExportController.exportJob.fileExists"),
				ApplicationContext.getGlobals().getWindowTitle(), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
		// Button 0 creates, 1 appends and 2 cancels, and CANCEL_OPTION equals index 2. Closing the
		// dialog returns CLOSED_OPTION, which this code handles like Append.
		boolean createNew = choice == 0;
		if (choice == JOptionPane.CANCEL_OPTION)
			return;

		// A cancelled create or select dialog returns null and ends the command without changes.
		ExportSchedule schedule = getExportScheduleForJob(createNew);
		if (schedule == null)
			return;

		cmdAddExportsToSchedule(filter, schedule);

		// Only a newly created schedule needs the cache reload and new event so the tree shows it
		// before it is expanded and selected.
		if (createNew) {
			ElementCache.markReload();
			getMainModel().firePropertyChange("new", null, schedule, this);
			UIController.getUIController().expandSelectedObjectInTree(schedule);
			UIController.getUIController().setSelectedObject(schedule, true);
		}

	}
	
	/**
	 * Appends the filters as jobs, adds reference export jobs for reference schedules and commits.
	 * A null schedule or no added filters ends without a commit.
	 */
	private void cmdAddExportsToSchedule(List<AbstractExportFilter> filter, AbstractSchedule schedule) {
		if (schedule == null)
			return;

		try {
			List<AbstractExportFilter> filtersAdded = appendJobs(getFactory(), schedule, filter );
			if (filtersAdded.isEmpty())
				return;

			// generate reference export if necessary
			if (schedule.isReferenceExport()) {
				// Reference export jobs are created only for the filters actually appended, not
				// for all filters passed in.
				ExportHelper.createExportJobs(getFactory(), filtersAdded, schedule);
			}

			getFactory().commitAndResume(); // register new objects

		} catch (MissingDataException ex) {
			ex.printStackTrace();
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Der gewählte Export-Job ist ungültig");
		}
	}
	
	/**
	 * Passes the controller's parent frame, which ExportFilterHelper.appendJobs can use for its
	 * own dialogs.
	 */
	private List<AbstractExportFilter> appendJobs(Factory fct, AbstractSchedule schedule, 
			List<AbstractExportFilter> filter) throws MissingDataException {
		return ExportFilterHelper.appendJobs(fct, schedule, filter, getDefaultParentFrame());
	}


	/**
	 * Returns a new schedule named by the user or an existing one the user picked, registered in
	 * the factory; a cancel gives null.
	 */
	private ExportSchedule getExportScheduleForJob(boolean createNewSchedule) {
		if (createNewSchedule) {
			NewObjectDialog dialog = new NewObjectDialog(MainController.getDefaultParentStaticFrame(),
					getFactory(), ExportSchedule.class, "");
			dialog.open();

			// A missing name counts like a cancel, so no unnamed schedule is created.
			if (dialog.hasBeenCanceled() || dialog.getSearchText() == null) {
				return null;
			}

			return (ExportSchedule) ElementHelper.createElement(getFactory(), dialog.getSearchText(),
					ExportSchedule.class);
		} else {
			ElementListDialog dialog = new ElementListDialog(getFactory(), ExportSchedule.class, false);
			dialog.open();
			if (dialog.hasBeenCanceled())
				return null;
			return (ExportSchedule) getFactory().registerObject(dialog.getSelectedObject());
		}
	}



	public final AbstractSchedule getCurrentSchedule() {
		return currentSchedule;
	}

	/**
	 * True only in DB_EDITOR mode, outside a baseline, for a user who is not an administrator.
	 */
	public final boolean isRunningExportsOnServer() {
		return ApplicationContext.getApplicationMode() == ApplicationContext.Mode.DB_EDITOR
				&& !getFactory().isBaseline() && !getFactory().getUser().isAdministrator();
	}
	
	/**
	 * Keeps lastestFilters free of similar entries: a filter for which similarTo is true against
	 * an existing entry is not added.
	 */
	private void addToLastFilters(AbstractExportFilter filter) {
	    for(AbstractExportFilter f : lastestFilters) {
	        if(f.similarTo(filter)) {
	            return;
	        }
	    }
	    // New entries go to the front, so the list runs from newest to oldest.
	    lastestFilters.add(0, filter);
	}

}
