package de.evrirel.eedb.network.exchange.sbt.importing;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SBTRequest;
import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.evrirel.eedb.network.exchange.sbt.AbstractSBTExchanger;
import de.evrirel.eedb.network.exchange.sbt.SBTAutosarVersionConverter;
import de.evrirel.eedb.network.exchange.sbt.SBTExchangeFailedTechnicallyException;
import de.evrirel.eedb.network.factory.Factory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.autosar.x322.AUTOSARDocument;

/**
 * Base for SBT importers: scans a directory for arxml files, guards each with a ".lock" marker
 * file, skips files with a ".er" marker from an earlier failed import, and counts results in an
 * SBTImportSummary.
 */
public abstract class AbstractSBTImporter extends AbstractSBTExchanger {

	public AbstractSBTImporter(Factory pFactory) {
		super(pFactory);
	}

	/**
	 * Returns a list of all importable arxml-files of the importDir.
	 * 
	 * @param _importDir The import directory.
	 * @return The list of files.
	 */
	protected List<File> getArxmlFilesInImportDir(final String _importDir) {
		// listFiles returns null when the path is not a readable directory, which is turned into
		// an empty list below.
		File[] xmlFiles = new File(_importDir).listFiles(new FilenameFilter() {
			/**
			 * Accepts only arxml-files in a readable directory.
			 * 
			 * @param dir The parent directory of the examined file.
			 * @param name The name of the examined file.
			 * @return Flag, if the file is will be returned.
			 */
			@Override
			public boolean accept(File dir, String name) {
				if (dir == null || !dir.canRead() || name == null) {
					return false;
				}

				// Only all-lowercase or all-uppercase extensions match; a mixed-case name such as
				// "x.Arxml" is not imported.
				if (name.endsWith(".arxml".toLowerCase()) || name.endsWith(".arxml".toUpperCase())) {
					return true;
				}
				return false;

			}
		});

		// The returned list is fixed-size when files were found (Arrays.asList), so callers must
		// not add to it.
		return xmlFiles == null ? new ArrayList<>(0) : Arrays.asList(xmlFiles);
	}

	/**
	 * Extracts data from given xml-document and tries to import this as a master SBT for further processing.
	 * 
	 * @param autosarDoc The xml-document.
	 * @return The parsed and imported requirement.
	 * @throws SBTImportFailedInvalidDocumentException.
	 */
	protected AbstractRequirement importDocument(AUTOSARDocument autosarDoc) throws SBTImportFailedInvalidDocumentException {
		SBTRequest request = SBTRequest.create(factory, autosarDoc, false);
		AbstractRequirement newRequirement = request.newRequirement();

		// SBTImporterMaster calls this through super and then registers the returned object again.
		factory.registerNewObject(newRequirement);

		return newRequirement;
	}

	/**
	 * Basic function to read arxml importfeiles and locking them temporarily
	 * 
	 * @param _file The file to parsed.
	 * @param errors The list of errors, that might occur while reading.
	 * @return The parsed AUTOSARDocument or null, if error occur.
	 * @throws SBTExchangeFailedTechnicallyException if there a read error occurs.
	 */
	public org.autosar.schema.r40.AUTOSARDocument readFileAndValidateASR4(File _file, List<String> errors) throws SBTExchangeFailedTechnicallyException {
		org.autosar.schema.r40.AUTOSARDocument autosarDoc = null;
		boolean locked = false;

		try {
			// Both early returns still pass through the finally block, which releases the lock
			// only when this call created it.
			if (isImportFileFreeOfLocksAndErrors(_file)) {
				if (lockImportFile(_file)) {
					locked = true;
					// read
					String readXML = SBTAutosarVersionConverter.readXML(_file);
					// Same sequence as readFileAndValidate, but parsed against the R4.0 schema
					// classes instead of 3.2.2.
					autosarDoc = org.autosar.schema.r40.AUTOSARDocument.Factory.parse(readXML, SBTRequest.getXmlOptions());

					// validate
					List validationErrors = new ArrayList();
					XmlOptions validationOptions = new XmlOptions();
					validationOptions.setErrorListener(validationErrors);

					if (!autosarDoc.validate(validationOptions)) {
						LOGGER.warn(getPrefixForLogging() + " \"" + _file.getName() + "\": " + "File is not valid!");
						errors.add("File is not valid:");

						for (Object object : validationErrors) {
							errors.add("\t\t" + object); // XmlErrorBean-overwritten toString
						}

						// Validation failures return null without throwing; the caller tells them
						// apart from skipped files by the ".er" marker written later.
						autosarDoc = null; // return no document if it is not valid	
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (XmlException e) {
			errors.add(e.getLocalizedMessage());
			LOGGER.warn("Importing SBT-File \"" + _file.getName() + "\": " + e.getLocalizedMessage());
		} catch (IOException e) {
			errors.add(e.getLocalizedMessage());
			LOGGER.warn(getPrefixForLogging() + " \"" + _file.getName() + "\": " + e.getLocalizedMessage());
			throw new SBTExchangeFailedTechnicallyException(_file, e);
		} finally {
			// The lock is released here when this call created it, so the ".lock" file only
			// exists while a single file is being read.
			if (locked) {
				releaseFileLock(_file, errors);
			}
		}

		return autosarDoc;
	}

	/**
	 * Checks, if a given ARXML-file is free of locks and errors to start import.
	 * 
	 * @param _file The ARXML-file.
	 * @return Flag, if the file is free to be imported.
	 */
	public boolean isImportFileFreeOfLocksAndErrors(File _file) {
		if (_file.isFile() && _file.canRead()) {
			// A ".lock" next to the file means another read is in progress; the check and the
			// createNewFile in lockImportFile are separate steps.
			if (new File(_file.getAbsolutePath() + ".lock").exists()) {
				LOGGER.debug(getPrefixForLogging() + " \"" + _file.getName() + "\": " + "File is locked by application lockfile.");
				return false;
			} else if (!isImportFileFreeOfErrors(_file)) {
				return false;
			}
		} else {
			LOGGER.debug(getPrefixForLogging() + " \"" + _file.getName() + "\": " + "File doesnot exist or is not readable.");
			return false;
		}
		return true;
	}

	/**
	 * Checks, if the import file was previously imported with errors.
	 * 
	 * @param _file The checked arxml-file.
	 * @return Flag, if the file is free of errors from a previous import.
	 */
	public boolean isImportFileFreeOfErrors(File _file) {
		if (new File(_file.getAbsolutePath() + ".er").exists()) {
			LOGGER.info(getPrefixForLogging() + " \"" + _file.getName() + "\": " + "File was previosly imported with errors.");
			return false;
		}
		return true;
	}

	/**
	 * Locks the file by temporarily creation of a specific lock file.
	 * 
	 * @param _file The file to lock.
	 * @return Flag, if locking the file was successful.
	 * @throws IOException if a error occurs, while lockfile is created.
	 */
	public boolean lockImportFile(File _file) throws IOException {
		// createNewFile is atomic, so if two importers race, only one of them gets true.
		if (!new File(_file.getAbsolutePath() + ".lock").createNewFile()) {
			LOGGER.warn(getPrefixForLogging() + " \"" + _file.getName() + "\": " + "Cannot create lockfile.");
			return false;
		}
		LOGGER.debug(getPrefixForLogging() + " \"" + _file.getName() + "\": " + "File is locked and ready to be imported.");
		return true;
	}

	/**
	 * Basic function to read arxml importfeiles and locking them temporarily
	 * 
	 * @param _file The file to parsed.
	 * @param errors The list of errors, that might occur while reading.
	 * @return The parsed AUTOSARDocument or null, if error occur.
	 * @throws SBTExchangeFailedTechnicallyException if there a read error occurs.
	 */
	public AUTOSARDocument readFileAndValidate(File _file, List<String> errors) throws SBTExchangeFailedTechnicallyException {
		AUTOSARDocument autosarDoc = null;
		boolean locked = false;

		try {
			if (isImportFileFreeOfLocksAndErrors(_file)) {
				if (lockImportFile(_file)) {
					locked = true;
					// read
					String readXML = SBTAutosarVersionConverter.readXML(_file);
					autosarDoc = AUTOSARDocument.Factory.parse(readXML, SBTRequest.getXmlOptions());

					// validate
					List validationErrors = new ArrayList();
					XmlOptions validationOptions = new XmlOptions();
					validationOptions.setErrorListener(validationErrors);

					// Validation errors are collected into the list through the error listener;
					// their toString output becomes the text of the error file.
					if (!autosarDoc.validate(validationOptions)) {
						LOGGER.warn(getPrefixForLogging() + " \"" + _file.getName() + "\": " + "File is not valid!");
						errors.add("File is not valid:");

						for (Object object : validationErrors) {
							errors.add("\t\t" + object); // XmlErrorBean-overwritten toString
						}

						autosarDoc = null; // return no document if it is not valid	
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (XmlException e) {
			errors.add(e.getLocalizedMessage());
			LOGGER.warn("Importing SBT-File \"" + _file.getName() + "\": " + e.getLocalizedMessage());
		} catch (IOException e) {
			errors.add(e.getLocalizedMessage());
			LOGGER.warn(getPrefixForLogging() + " \"" + _file.getName() + "\": " + e.getLocalizedMessage());
			throw new SBTExchangeFailedTechnicallyException(_file, e);
		} finally {
			if (locked) {
				releaseFileLock(_file, errors);
			}
		}

		return autosarDoc;
	}

	@Override
	protected String getPrefixForLogging() {
		return "Importing SBT-File";
	}

	/**
	 * Checks if an SBT-import is possible.
	 * 
	 * @param importDir The import directory.
	 * @param importSummary A object summarizingor number and type of import files.
	 * @return Flag, if the import is possible.
	 */
	protected abstract boolean prepareImport(String importDir, SBTImportSummary importSummary);

	/**
	 * Tries to import the arxml-files from importDir.
	 * 
	 * @param _importDir The pathname to the directory.
	 * @return Countings of imported stuff.
	 */
	public SBTImportSummary importSBT(String _importDir) {
		SBTImportSummary importSummary = new SBTImportSummary();

		if (!prepareImport(_importDir, importSummary)) {
			return importSummary;
		}

		List<File> filesInImportDir = getArxmlFilesInImportDir(_importDir);

		try {
			factory.startRegister();

			// Each file is read, imported and cleaned up on its own; a failed document only counts
			// as failed and does not stop the loop.
			for (File file : filesInImportDir) {
				boolean fileCanBeRemoved = false;
				List<String> fileErrors = new ArrayList();

				// read files
				AUTOSARDocument autosarDoc = readFileAndValidate(file, fileErrors);

				// if import was OK...
				if (autosarDoc != null) {
					try {
						// import and count results
						importSummary.count(importDocument(autosarDoc));

						// save in a new unit of work and mark file, so the file is not imported again
						fileCanBeRemoved = factory.commitAndNew(false);
					} catch (SBTImportFailedInvalidDocumentException e) {
						importSummary.countFailed();
						fileErrors.add(e.getLocalizedMessage());
						LOGGER.warn(getPrefixForLogging() + " SBT-File \"" + file.getName() + "\": " + e.getLocalizedMessage());
					} catch (NullPointerException e) {
						importSummary.countFailed();
						fileErrors.add(e.getLocalizedMessage() == null ? "Fehler beim parsen der Datei." : e.getLocalizedMessage());
						LOGGER.warn(getPrefixForLogging() + " SBT-File \"" + file.getName() + "\": " + e.getLocalizedMessage());
					}
				// if reading is not possible, check if has been read before...
				} else if (isImportFileFreeOfErrors(file)) {
					// if not, it is a reading error 
					importSummary.countFailed();
				// ..if yes, ignore file
				} else {
					importSummary.count(null);
				}

				// create new error file for file
				if (fileErrors.size() > 0) {
					// Writing errors presumably creates the ".er" marker, which keeps the file out
					// of later runs until that marker is removed.
					writeErrorsToFile(file, fileErrors);
				}

				// finally remove import file when everything was successful
				if (fileCanBeRemoved) {
					removeImportFile(file);
				}

			}
		} catch (SBTExchangeFailedTechnicallyException e) {
			LOGGER.warn("SBTImportFailedTechnicallyException", e);
			factory.revertAndResume(true);
		}

		factory.commitAndNew();
		return importSummary;
	}

	/**
	 * Removes the import file.
	 * 
	 * @param _file The importfile.
	 * @throws SBTExchangeFailedTechnicallyException if a error while removal occurs.
	 */
	protected void removeImportFile(File _file) throws SBTExchangeFailedTechnicallyException {
		List<String> errors = new ArrayList<>();

		// remove xml file
		if (!new File(_file.getAbsolutePath()).delete()) {
			try {
				// Gives the filesystem a short retry window; the delete only counts as failed if
				// the file still exists afterwards.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				errors.add("Wait for filesystem interrupted.");
			}
			if (new File(_file.getAbsolutePath()).exists()) {
				errors.add("Cannot remove File.");
			}
		}

		// create new error file for file
		if (errors.size() > 0) {
			writeErrorsToFile(_file, errors);
		}
	}
}
