/*
 * Exports a requirement as an XML file to the SBT export folder and removes it from the database
 * within one registered unit of work. exportRequirement builds the accept or reject XML and writes
 * it through exportDocument and writeDocumentToFile, which guard the target with a .lock file. It
 * then deletes the requirement, adds a change entry to the configuration and commits. On an
 * exception the registered changes are reverted and a file written by this call is deleted. The
 * temp-file methods reuse the same writer without locks.
 */
package de.evrirel.eedb.network.exchange.sbt.exporting;

import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.exchange.sbt.AbstractSBTExchanger;
import de.evrirel.eedb.network.exchange.sbt.SBTAutosarVersionConverter;
import de.evrirel.eedb.network.exchange.sbt.SBTExchangeFailedTechnicallyException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SBTExporter extends AbstractSBTExchanger {
	public enum SBTExportStatus {
		OK, FAILED;
	}

	private static final String XML_VERSION_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	
	
	public SBTExporter(Factory pFactory) {
		super(pFactory);
	}

	/**
	 * Never throws; it returns null on success and otherwise the failure as an exception. Only
	 * MODE_REJECT builds reject XML, and any other mode value builds accept XML. notifyDelete
	 * chooses between the two delete calls and is also passed on to commitAndNew.
	 */
	public Exception exportRequirement(AbstractRequirement _element, int _mode, String _reason, boolean notifyDelete) {
		List<String> errors = new ArrayList<>(); 
		
		boolean fileWritten = false;
		try {
			// Starts the unit of work that either revertAndResume or commitAndNew closes; each
			// path through the method ends in one of the two.
			factory.startRegister();
			
			// Rereading by id detects a requirement that was deleted in the meantime and stops
			// before any XML is built or file written.
			if (factory.readObjectWithID(_element.getClass(), _element.getId()) == null) {
				throw new SBTExchangeFailedTechnicallyException("Antrag " + _element.getExportId() + " wurde zwischenzeitlich gelöscht und kann nicht exportiert werden");
			}
			
			// ARXML aufbauen
			String xmlData;
			if (_mode == MODE_REJECT) {
				xmlData = _element.getXMLDataForReject(_reason);
			} else {
				xmlData = _element.getXMLDataForAccept();
			}
			
			// A file is written only for factories that are not file based and only for a finished
			// task. fileWritten is set after the write returns, so the rollback deletes only a
			// completed file.
			if (!factory.isFileBased() && _element.getTaskStatus() == AbstractRequirement.TaskStatus.FINISHED) {
				// Write File to Disc
				exportDocument(_element, xmlData, errors);
				fileWritten = true;
			}
			
			
			
			// Any status other than MORE_TODO removes the requirement and records the commit
			// entry. A MORE_TODO requirement stays in the database.
			if (_element.getTaskStatus() != AbstractRequirement.TaskStatus.MORE_TODO) {
				// Delete object only if it is not a partial exchange
				if (notifyDelete) {
					getFactory().deleteObject(_element);
				} else {
					getFactory().deleteObjectWithoutNotify(_element);
				}
								
				createSBTCommitEntry(factory, _element);
			}
			
			
		} catch (Exception e) {
			LOGGER.warn(getPrefixForLogging() + StringUtilities.notNull(e.getMessage()), e);
			
			// Any failure rolls back the registered changes and removes a file written by this call.
			factory.revertAndResume(true);
			if (fileWritten) {
				rollbackOutFile(_element);
			}

			return e;
		}
		
		
		// A false result from commitAndNew counts as a failed commit: the out file is removed and
		// an exception is returned instead of null.
		if (factory.commitAndNew(notifyDelete)) {
			return null;
		} else {
			rollbackOutFile(_element);
			return new Exception("most-propably an OptimisticLockException");
		}
	}

	/**
	 * Adds a modification to the configuration, registered in the current unit of work, whose text
	 * names the translated requirement class and the requirement name. Without a configuration
	 * nothing is recorded.
	 */
	private void createSBTCommitEntry(Factory fct, AbstractRequirement req) {
		if (fct.getConfiguration() != null) {
			Configuration cfg = factory.registerObject(factory.refreshObject(factory.getConfiguration()));
			Modification4Version mod = cfg.addModification(null);
			mod.setChange(String.format("%s %s wurde an SBT commited",	DiffResources.getTranslationForClass(req.getClass()), req.getName()));
		}
	}


	/**
	 * The file name is the requirement's import file, placed inside the export folder.
	 */
	private File getOutFile(AbstractRequirement req) {
		return new File(getExportPath() + FileUtils.PATH_DELIMITER + req.getImportFile());
	}

	/**
	 * Baseline factories write to the baseline OUT path; others use the SBTExportPath setting.
	 */
	private String getExportPath() {
		if (factory.isBaseline()) {
			return INISettings.getSBTBaselinePath(factory, false);
		} else {
			return INISettings.getParameter("SBTExportPath");			
		}
	}

	/**
	 * The path is rebuilt from the requirement, so it matches the file exportDocument wrote.
	 */
	private void rollbackOutFile(AbstractRequirement req) {
		if (getOutFile(req).exists()) {
			try {
				getOutFile(req).delete();
				// Hier nicht weiter geregelt
			} catch (Exception e) {
				LOGGER.warn("Rollback of SBT out file failed for: " + req.getExportIdAsString());
			}
		}
	}

	private void exportDocument(AbstractRequirement req, String xmlData, List<String> errors) throws SBTExchangeFailedTechnicallyException, IOException {
		// Determine the file in the export folder
		File	exportFile = getOutFile(req);

		// Write file
		writeDocumentToFile(exportFile, xmlData, errors, true);
	}


	/**
	 * With useLockFiles, lockAndOpenFile claims the target first, and the lock is released only
	 * after the content is written and closed. An IOException while writing skips the release. The
	 * XML declaration is written first, then the data converted back to the original AUTOSAR
	 * version.
	 */
	public void writeDocumentToFile(File _exportFile, String xmlData, List<String> errors, boolean useLockFiles) throws SBTExchangeFailedTechnicallyException, IOException {
		
		if (useLockFiles) {
			lockAndOpenFile(_exportFile);
		}

		// Write File
		FileWriter writer =null;
		try {
			writer = new FileWriter(_exportFile);
			writer.append(XML_VERSION_HEADER);
			writer.append(SBTAutosarVersionConverter.convertBack(xmlData));
			writer.flush(); 
			writer.close();	
			// release lock file
			if (useLockFiles) {
				releaseFileLock(_exportFile, errors);
			}
			
		} catch (IOException e) {
			// The writer is closed before the original IOException is rethrown, and finally closes
			// it again in every case.
			FileUtils.close(writer);
			throw e;
		} finally {
			FileUtils.closeSilent(writer);
		}	
		
	}
	
	/**
	 * Tries to write the XML as temp file and returns it.
	 * @param _file
	 * @param xmlData
	 * @param errors
	 * @throws IOException
	 * @throws SBTExchangeFailedTechnicallyException 
	 */
	public File writeDocumentToTmpFile(AbstractRequirement _file, String xmlData, List<String> errors) throws IOException, SBTExchangeFailedTechnicallyException {
		// The temp file is named after the requirement's import file with the .arxml suffix, and
		// no lock file is used.
		File tmpFile = FileUtils.createTempFile(_file.getImportFile(), EXTENSION_ARXML);
		writeDocumentToFile(tmpFile, xmlData, errors, false);
		return tmpFile;
	}
	
	/**
	 * Fails if the export file or its lock file already exists, then creates the lock file and
	 * afterwards an empty export file. createNewFile returns false if either file appeared after
	 * the exists check, and that case is reported the same way.
	 */
	private void lockAndOpenFile(File exportFile) throws SBTExchangeFailedTechnicallyException, IOException {
		// Export file must not exist yet
		if (exportFile.exists()) {
			logAndThrow(getPrefixForLogging() + ": Export file exists: " + exportFile.getName());
		}
		// Lock file
		if (new File(exportFile.getAbsolutePath() + EXTENSION_LOCK).exists()) {
			logAndThrow(getPrefixForLogging() + ": Lock file exists: " + exportFile.getName());
		}

		try {
			if (!new File(exportFile.getAbsolutePath() + EXTENSION_LOCK).createNewFile()) {
				logAndThrow(getPrefixForLogging() + ": Lock file cannot be created: " + exportFile.getName());
			}
		} catch (IOException e) {
			// The IOException is rethrown with the lock file path added to its message.
			throw new IOException("Error creating LOCK-File: " + exportFile.getAbsolutePath() + EXTENSION_LOCK, e);
		}

		// Create the empty export file
		if (!exportFile.createNewFile()) {
			logAndThrow(getPrefixForLogging() + ": Export file cannot be created: " + exportFile.getName());
		}
	}

	/**
	 * Logs the message as warning and throws it as exception.
	 * @param message
	 * @throws SBTExchangeFailedTechnicallyException
	 */
	private void logAndThrow(String message) throws SBTExchangeFailedTechnicallyException {
		LOGGER.warn(message);
		throw new SBTExchangeFailedTechnicallyException(message);
	}
	
	
	@Override
	protected String getPrefixForLogging() {
		// Prefix for the warnings logged by this class and its base class.
		return "Exporting SBT-File";
	}

	/**
	 * Writes the connection's log text to a temp file with a .log suffix, without the XML header
	 * or version conversion, and returns that file.
	 */
	public File writeLogToTmpFile(PortConfigConnection portConfig) throws IOException {
		File tmpFile = FileUtils.createTempFile(portConfig.getLogFileName(), ".log");
		FileWriter writer = null;
		try {
			writer = new FileWriter(tmpFile);
			writer.append(portConfig.getLogData());
			writer.flush();			
			writer.close();
		} catch (IOException e) {
			throw e;
		} finally {
			FileUtils.close(writer);
		}
		return tmpFile;
	}

}
