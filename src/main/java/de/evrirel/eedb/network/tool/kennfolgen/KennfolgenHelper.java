/*
 * Runs the check and the import of Kennungsfolgen from an Excel file inside progress dialogs and
 * reports the outcome to the user. Each public method defines a local NewProgressDialog that is
 * also a KennfolgenListener, so the importer's progress text appears in the dialog header. The
 * importer work runs in perform(), which open() triggers. The check path writes every reported
 * KennfolgenException to a .log file next to the input and offers to open it when at least one
 * entry carries the error flag. The import path keeps the importer's error in the dialog for the
 * caller to inspect after open().
 */
package de.evrirel.eedb.network.tool.kennfolgen;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.kennfolgen.importer.KennfolgenException;
import de.evrirel.eedb.network.exchange.kennfolgen.importer.KennfolgenImporter;
import de.evrirel.eedb.network.exchange.kennfolgen.importer.KennfolgenListener;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.util.FileUtils;

import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class KennfolgenHelper {
	/**
	 * Öffnet den Filecheck-Dialog und steuert den Check gegen die EEDB
	 * 
	 * @param fct
	 *            eine Factory für die EEDB
	 * @param file
	 *            ein Excel-File mit den zu prüfenden Kennungsfolgen
	 */
	public static void checkKennfolgen(final Factory fct, final File file) {
		class KennungsfolgenCheckDialog extends NewProgressDialog implements
				KennfolgenListener {
			public KennungsfolgenCheckDialog() {
				super("Kennungsfolgen-Check",
						"Excel-Datei wird geladen - bitte warten...");
			}

			@Override
			protected List<LocalizedException> perform() throws Exception {
				List<KennfolgenException> errors = new ArrayList<KennfolgenException>();
				try {
					errors = KennfolgenImporter
							.checkKennfolgen(fct, file, this);
				} catch (Exception e) {
					// Any failure of the check is shown to the user at once and ends perform()
					// without writing a log file.
					JOptionPane.showMessageDialog(MainController
							.getDefaultParentStaticFrame(), e.getMessage(),
							"Fehler", JOptionPane.ERROR_MESSAGE);
					return null;
				}

				saveErrorFile(file, errors);
				// The OK message appears only when the importer's static ALLOW_IMPORT flag is set,
				// and only after the log has been written and any error prompt answered.
				if (KennfolgenImporter.ALLOW_IMPORT)
					EEDBOptionPane.showInfoDialog("Kennfolgen.Check.OK");
				return null;
			}

			public void notify(String s) {
				// The header panel may not exist yet when the importer reports progress, so the
				// text is dropped in that case.
				if (getHeaderPanel() != null)
					getHeaderPanel().setDescription(s);
			}

		}

		KennungsfolgenCheckDialog pDialog = new KennungsfolgenCheckDialog();

		pDialog.open();
	}

	/**
	 * Prüft, ob in den Fehlern errors-Flags gesetzt sind
	 * 
	 * @param errors
	 *            Liste von KennfolgenException, die auf error-Flag geprüft wird
	 * @return true, wenn kein Error-Flag gesetzt ist
	 */
	private static boolean hasNoErrors(List<KennfolgenException> errors) {
		// Entries whose error flag is false do not count, and an empty list yields true.
		for (KennfolgenException error : errors) {
			if (error.error)
				return false;
		}
		return true;
	}

	/**
	 * Importiert Kennfolgen
	 * 
	 * @param fct
	 *            Fabrik für die B-Schicht
	 */
	public static void importKennfolgen(final Factory fct) {
		class KennungsfolgenCheckDialog extends NewProgressDialog implements
				KennfolgenListener {
			/**
			 * Holds the importer's failure. It stays null on success and is read both by
			 * getResult() and by the caller after open() returns.
			 */
			KennfolgenException error = null;

			public KennungsfolgenCheckDialog() {
				super("Import Kennungsfolgen",
						"Excel-Datei wird geladen - bitte warten...");
				this.setPreferredSize(new Dimension(400, 250));

			}

			@Override
			protected List<LocalizedException> perform() throws Exception {
				this.error = KennfolgenImporter.importKennfolgen(fct, this);
				if (error == null) {
					// Success only marks the element cache for reload; failure hands control to
					// the factory's revert instead.
					ElementCache.markReload();
				} else {
					fct.revertAndResume(true);
				}
				return null;
			}

			public void notify(String s) {
				if (getHeaderPanel() != null)
					getHeaderPanel().setDescription(s);
			}

			public boolean getResult() {
				return error == null;
			}
		}

		KennungsfolgenCheckDialog pDialog = new KennungsfolgenCheckDialog();

		pDialog.open();

		// The count shown comes from the importer's static KENNUNGSFOLGEN collection, not from the
		// dialog.
		if (pDialog.getResult()) {
			JOptionPane
					.showMessageDialog(MainController
							.getDefaultParentStaticFrame(), ""
							+ KennfolgenImporter.KENNUNGSFOLGEN.size()
							+ " Kennungsfolgen wurden importiert");
		} else {
			JOptionPane.showMessageDialog(MainController
					.getDefaultParentStaticFrame(), pDialog.error.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Speichert die Fehlerliste in die Datei
	 * 
	 * @param file
	 *            Datei, die geprüft wurde
	 * @param errors
	 *            Fehler beim Check
	 */
	private static void saveErrorFile(File file,
			List<KennfolgenException> errors) {
		String absolutePath = file.getAbsolutePath();
		int pointIndex = absolutePath.lastIndexOf('.');
		// The log sits next to the input with its last extension replaced, e.g. /data/check.xlsx
		// becomes /data/check.log, and an existing log at that path is overwritten.
		String errorFilePath = absolutePath.substring(0, pointIndex) + ".log";
		File errorFile = new File(errorFilePath);

		StringBuffer errorReportBuffer = new StringBuffer();
		// Every entry is written, flagged or not, as one localized message per line, so an empty
		// list produces an empty log.
		for (LocalizedException error : errors) {
			errorReportBuffer.append(error.getLocalizedMessage());
			errorReportBuffer.append(FileUtils.LINE_SEPARATOR);
		}
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(errorFile);
			fileWriter.write(errorReportBuffer.toString());
		} catch (IOException ex) {
			// Write and close failures escape as unchecked exceptions, which leave perform()
			// before any dialog is shown.
			throw new RuntimeException(ex);
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException ex) {
					throw new RuntimeException(ex);
				}
			}
		}

		// Wenn keine Fehler gemeldet wurden, wird keine Meldung geöffnet
		if (hasNoErrors(errors))
			return;

		// Answering YES opens the log; if opening it fails, the exception is shown to the user
		// instead of propagating.
		int res = EEDBOptionPane.showConfirmDialog(MainController
				.getDefaultParentStaticFrame(), "Kennfolgen.Check.Errors");

		// wenn der Benutzer JA gewählt hat, wird die Datei geöffnet
		if (res == JOptionPane.YES_OPTION) {
			try {
				SecureFileOpener.showFile(errorFile.getAbsolutePath());
			} catch (Exception ioe) {
				EEDBOptionPane.showMessageDialog(MainController
						.getDefaultParentStaticFrame(), ioe);
			}
		}
	}
}
