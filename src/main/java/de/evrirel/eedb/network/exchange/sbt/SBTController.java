/*
 * Checks that the configured SBT exchange folders are present in the settings and usable,
 * collecting one exception per problem instead of throwing. checkSettings picks the folders to
 * test by whether the factory works on a baseline. It hands each path to check, which records a
 * missing path as SBTNoPathException and a path failing its read or write test as
 * SBTInvalidPathException.
 */
package de.evrirel.eedb.network.exchange.sbt;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.INISettings;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SBTController {
	
	protected static final Logger LOGGER = Logger.getLogger(SBTController.class);
	

	/**
	 * Checks if SBT imports and exports are possible with the given factory.
	 */
	public static List<LocalizedException> checkSettings(Factory fct) {
		
		// Errors accumulate here, so an empty list means every tested path passed.
		List<LocalizedException> errors = new ArrayList<>();
		
		// A non-baseline factory needs writable import and export folders. A baseline needs a
		// readable backup folder plus writable IN and OUT folders looked up for that baseline.
		if (!fct.isBaseline()) {
			// IST
			check("Import", INISettings.getParameter("SBTImportPath"), errors, true);
			check("Export", INISettings.getParameter("SBTExportPath"), errors, true);
		} else {
			// Baseline
			// -- baselineSBT_BACKUP muss existieren und lesbar sein
			check("Baseline Backup", INISettings.getParameter("baselineSBT_BACKUP"), errors, false);
		
			// -- Eintrag für den Baseline-IN-Pfad muss existieren
			String baselinePathIN = INISettings.getSBTBaselinePath(fct, true);
			// A null lookup means there is no entry for this baseline. It is reported with the
			// baseline name, and check is not run.
			if (baselinePathIN == null) {
				errors.add(new SBTNoPathException("IN für Baseline: '"  + fct.getBaselineName() + "'"));
			} else {
				check("Baseline SBT IN", baselinePathIN, errors, true);
			}
			
			// -- Eintrag für den Baseline-OUT-Pfad muss existieren
			String baselinePathOUT = INISettings.getSBTBaselinePath(fct, false);
			if (baselinePathOUT == null) {
				errors.add(new SBTNoPathException("OUT für Baseline: '" + fct.getBaselineName() + "'"));
			} else {
				check("Baseline SBT OUT", baselinePathOUT, errors, true);
			}
		}
		
		
		return errors;
	}
	
	/**
	 * Overload that always allows the development-mode log line.
	 */
	public static void check(String error, String path, List<LocalizedException> errors, boolean write) {
		check(error, path, errors, write, true);
	}
	
	public static void check(String error, String path, List<LocalizedException> errors, boolean write, boolean log) {
		// When StringUtilities.notEmpty rejects the path, only the missing-path error is added.
		// Otherwise the path is tested with canWrite when write is true, else with canRead.
		if (!StringUtilities.notEmpty(path)) {
			errors.add(new SBTNoPathException(error));
		} else {
			boolean result;
			try {
				// The tested path is logged only when log is set and the application runs in
				// development mode.
				if (log && ApplicationContext.isDevelopment()) {
					LOGGER.info("Testing SBT " + error + " path: " + path);
				}
				File file = new File(path);
				if (write) {
					result = file.canWrite();					
				} else {
					result = file.canRead();
				}
				if (!result) {
					errors.add(new SBTInvalidPathException(error, path));
				}
			} catch (Exception e) {
				// A SecurityException from canRead or canWrite lands here and is reported like an
				// unusable path.
				errors.add(new SBTInvalidPathException(error, path));
			}
		}	
	}

}
