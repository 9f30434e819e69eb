package de.evrirel.eedb.network.exchange.sbt;

import de.evrirel.eedb.network.factory.Factory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base for SBT file exchange: derives the ".er", ".lock" and ".arxml" sibling paths from a data
 * file and holds the Factory used by subclasses.
 */
public abstract class AbstractSBTExchanger {
	protected static final Logger LOGGER = Logger.getLogger(AbstractSBTExchanger.class);
	public static final String EXTENSION_ERROR = ".er";
	public static final String EXTENSION_LOCK = ".lock";
	public static final String EXTENSION_ARXML = ".arxml";
	
	public static final int MODE_ACCEPT = 1;
	public static final int MODE_REJECT= 2;
	
	protected Factory factory;
	
	public AbstractSBTExchanger(Factory pFactory) {
		setFactory(pFactory);
	}

	public Factory getFactory() {
		return factory;
	}

	public void setFactory(Factory factory) {
		this.factory = factory;
	}

	/**
	 * Remove lockfile. If it cannot be removed, an error entry is added.
	 * @param _file the file whose lockfile (same path with ".lock") is removed
	 * @param errors collects error messages
	 * @throws SBTExchangeFailedTechnicallyException
	 */
	public void releaseFileLock(File _file, List<String> errors) throws SBTExchangeFailedTechnicallyException {
		
		File lockFile = new File(_file.getAbsolutePath() + EXTENSION_LOCK);
		// A failed delete is retried once after 200 ms; only a lock file still present after the
		// retry is reported in errors, so an already missing lock is not an error.
		if (!lockFile.delete()) {
			// Try again after a short delay
			try {Thread.sleep(200);} catch (InterruptedException e) {/* Ignore */}
			if (lockFile.exists() && !lockFile.delete()) {
				errors.add("Cannot remove lockfile.");
			}
		}
	}
	
	
	protected void writeErrorsToFile(File _file, List<String> errors) throws SBTExchangeFailedTechnicallyException {
		// Null or empty error lists create no ".er" file at all.
		if (errors == null || errors.size() <= 0) {
			return;
		}
		File errorFile = new File(_file.getAbsolutePath() + EXTENSION_ERROR);
		// Open File
		BufferedWriter outFileWriter = null;
		FileWriter fos = null;
		try {
			// Append mode: repeated runs add lines to the same ".er" file instead of replacing it.
			fos = new FileWriter(errorFile, true);
			outFileWriter = new BufferedWriter(fos);
			
			for (String errorLine : errors) {
				outFileWriter.write(errorLine);
				outFileWriter.newLine();
			}
			
		} catch (IOException e) {
			
			LOGGER.warn(getPrefixForLogging() + " \"" + _file.getName() + "\": " + e.getLocalizedMessage());
			throw new SBTExchangeFailedTechnicallyException(_file, e);
			
		} finally {
			// Close files
			if (outFileWriter != null) {
				// A failure while flushing in finally throws from finally and so replaces any
				// exception thrown from the catch block.
				try {
					outFileWriter.flush();
					outFileWriter.close();
				} catch (IOException e) {
					LOGGER.warn(getPrefixForLogging() + " \"" + _file.getName() + "\": " + e.getLocalizedMessage());
					throw new SBTExchangeFailedTechnicallyException(_file, e);
				}
			}
			if (fos != null) {
				try {fos.close();} catch (IOException e) {LOGGER.warn(e.getLocalizedMessage());}
			}
		}			
		
	}
	
	/**
	 * @return Ein String für Fehler/Warnungsmeldungen, der sagt, was hier gerade gemacht wurde.
	 */
	protected abstract String getPrefixForLogging();

}
