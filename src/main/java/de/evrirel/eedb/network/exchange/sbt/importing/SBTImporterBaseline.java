/*
 * Rebuilds an import from backed-up requirement files. Before the inherited import loop runs,
 * prepareImport checks the settings, then copies every arxml file from dated backup subfolders
 * into the import directory. The inherited loop then imports those copies. Because
 * removeImportFile does nothing, the copied files stay in place after import. Error files are
 * still written, but without "already in use" messages.
 */
package de.evrirel.eedb.network.exchange.sbt.importing;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.sbt.SBTController;
import de.evrirel.eedb.network.exchange.sbt.SBTExchangeFailedTechnicallyException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.INISettings;
import de.tellevo.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SBTImporterBaseline extends AbstractSBTImporter {

	private static final String FOLDER_DATE_FORMAT = "yyyymmdd";
	Date date;

	public SBTImporterBaseline(Factory pFactory) {
		super(pFactory);
	}
	
	public SBTImporterBaseline(Factory factory, Date date) {
		super(factory);
		this.date = date;
	}
	
	/** don't delete base line import files **/
	@Override
	protected void removeImportFile(File _file) throws SBTExchangeFailedTechnicallyException {
	}

	@Override
	protected boolean prepareImport(String importPath, SBTImportSummary importSummary) {

		// Einstellungen prüfen
		List<LocalizedException> errors = SBTController.checkSettings(getFactory());
		// Any settings error stops the preparation, so importSBT returns an empty summary without
		// reading any file; only the first error is logged.
		if(!errors.isEmpty()){
			LOGGER.error(errors.iterator().next());
			return false;
		}		

		// dateien in diesem zeitraum kopieren
		File backupFolder = new File(INISettings.getParameter("baselineSBT_BACKUP"));
		List<File> filesToCopy = new ArrayList<>();
		// Only subfolders that pass isImportFolder are used, so a loose file or a folder with an
		// undated name is skipped.
		for (File folder : backupFolder.listFiles()) {
			if (isImportFolder(folder)) {
				filesToCopy.addAll(getArxmlFilesInImportDir(folder.toString()));
			}
		}
		for (File in : filesToCopy) {
			try {
				FileUtils.copyFile(in, new File(importPath, in.getName()));
			} catch (IOException e) {
				// A copy failure is counted in the same failed counter as a failed import, and the
				// remaining files are still copied.
				importSummary.failed++;
				LOGGER.warn("SBT Baseline Backup copy failed", e);
			}
		}

		return true;
	}

	private boolean isImportFolder(File file) {
		if (!file.isDirectory()) {
			return false;
		}
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		try {
			Date folderDate = format.parse(file.getName());
			// A folder dated on or after the given date is kept.
			return folderDate.compareTo(date) >= 0;
		} catch (Exception e) {
			LOGGER.warn("SBT Baseline Backup Verzeichnis: " + file.toString() + " ist ungültig !");
			return false;
		}
	}

	@Override
	protected void writeErrorsToFile(File _file, List<String> errors) throws SBTExchangeFailedTechnicallyException {
		// if the SBT is already used, ignore this.
		List<String> validErrors = new ArrayList<>();
		for (String error : errors) {
			// Messages containing this phrase are dropped before the error file is written.
			if (!error.contains("wird schon verwendet!")) {
				validErrors.add(error);
			}
		}
		super.writeErrorsToFile(_file, validErrors);
	}
}
