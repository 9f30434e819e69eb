package de.evrirel.eedb.network.tool;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IElement;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.util.Date;

/**
 * Helperklasse zur einheitlichen Dateinamensgenerierung beim Export
 * 
 */
public class ExportFileHelper {

	/**
	 * Joins the parts of every generated name; several parts already end with it, so callers test
	 * endsWith(SEP) to avoid a doubled underscore.
	 */
	private static final String SEP = "_";

	protected ExportFileHelper() {
	}

	/**
	 * Decides whether the name parts become literal placeholders in braces instead of real values;
	 * it is read again for each part, so all parts of one name follow the same switch.
	 */
	private static boolean isRunningExportsOnServer() {
		return MainController.getInstance().getExportController()
				.isRunningExportsOnServer();
	}

	/**
	 * @param document
	 *            Wird immer gesetzt z.B. KMatrix, ARxMxx, ...
	 */
	private static File computeVersionFilename(Factory fct, String document,
			File dir, String elementName, IVersion e, String extension) {
		// Existiert das Verzeichnis nicht, wird das Home-Verzeichnis des
		// Benutzers verwendet
		String validDir = dir.exists() ? dir.getAbsolutePath()
				: new File(EEDBProperties.getHomeDirectory(fct.getUser()))
						.getAbsolutePath();
		// Parts are appended in a fixed order, and each non-empty part carries its own trailing
		// separator, so the order of the append calls is the order of the name.
		StringBuffer sb = new StringBuffer();
		// sb.length() is read while the chain runs, right after the platform is appended, so the
		// separator follows only a non-empty platform; a Configuration yields no platform and no
		// leading underscore.
		sb
				// 1. Platform
				.append(getPlatform(fct, e))
				.append(sb.length() != 0 ? SEP : "")
				// 2. Konfiguration (SGBO)
				.append(elementName)
				.append(elementName.endsWith(SEP) ? "" : SEP)
				// 3. Dokumentname
				.append(document != null ? document : "")
				.append(document != null ? SEP : "")
				// 4. Versionsnummer (Major._ / Minor._ / Patch._ / Review._)
				.append(getNumber(fct, e))
				// 5. Datum
				.append(getDate(fct, e))
				// 6. Shortcut (User)
				.append(fct.getUser().getShortcut())
				// Extension
				.append(StringUtilities.notEmpty(extension) ? "." + extension
						: "");
		// Alle Blanks entfernen
		return new File(validDir, sb.toString().replaceAll(" ", ""));
	}

	/**
	 * @param document
	 *            Wird nur bei AUTOSAR gesetzt z.B. ARxMxx, ...
	 */
	private static File computeAutosarVersionFilename(Factory fct,
			String document, File dir, String elementName, IVersion e,
			String extension) {
		// Existiert das Verzeichnis nicht, wird das Home-Verzeichnis des
		// Benutzers verwendet
		String validDir = dir.exists() ? dir.getAbsolutePath()
				: new File(EEDBProperties.getHomeDirectory(fct.getUser()))
						.getAbsolutePath();
		// The sb.length() test in this chain is read right after the platform, so a Configuration
		// version starts directly with the configuration name.
		StringBuffer sb = new StringBuffer();
		sb
				// 1. Platform
				.append(getPlatform(fct, e))
				.append(sb.length() != 0 ? SEP : "")
				// 2. Konfigurationsname
				.append(getConfiguration(fct, elementName))
				// 3. Versionsnummer (Major_ / Minor_ / Patch_ / Review_)
				.append(getNumber(fct, e))
				// 4. Dokumentname
				.append(getDocument(fct, document))
				// 5. Datum
				.append(getDate(fct, e))
				// 6. Steuergerät
				.append(getEcu(fct))
				// 7. Shortcut (User)
				.append(getUser(fct, e))
				// Extension
				.append(StringUtilities.notEmpty(extension) ? "." + extension
						: "");
		// Alle Blanks entfernen
		return new File(validDir, sb.toString().replaceAll(" ", ""));
	}

	/**
	 * Returns the version number with a trailing separator, or an empty string for a null version
	 * or an empty number, so no stray underscore appears.
	 */
	private static String getNumber(Factory fct, IVersion e) {
		if (isRunningExportsOnServer()) {
			return "{Version}_";
		} else {
			return e != null
					&& StringUtilities.notEmpty(e.getNumber(fct
							.getConfiguration())) ? e.getNumber(fct
					.getConfiguration())
					+ SEP : "";
		}
	}

	/**
	 * Local date in the form yyyyMMdd plus separator, for example 20240131 becomes "20240131_"; e
	 * is not used.
	 */
	private static String getDate(Factory fct, IVersion e) {
		if (isRunningExportsOnServer()) {
			return "{Datum}_";
		} else {
			return StringUtilities.getDateAsString(new Date(), "yyyyMMdd")
					+ SEP;
		}
	}

	/**
	 * Adds a separator only when the name does not already end with one, so "ABC_" and "ABC" both
	 * give "ABC_".
	 */
	private static String getConfiguration(Factory fct, String elementName) {
		if (isRunningExportsOnServer()) {
			return "{Konfigurationsname}_";
		} else {
			return elementName.endsWith(SEP) ? elementName : elementName + SEP;
		}
	}

	/**
	 * Last part of the name, so it carries no separator; the extension follows directly.
	 */
	private static String getUser(Factory fct, IVersion e) {
		if (isRunningExportsOnServer()) {
			return "{Anwender}";
		} else {
			return fct.getUser().getShortcut();
		}
	}

	/**
	 * On the server the given document is replaced by a placeholder; a null document gives no part
	 * in either mode.
	 */
	private static String getDocument(Factory fct, String document) {
		if (isRunningExportsOnServer()) {
			return document != null ? "{ARvvv}_" : "";
		} else {
			return document != null ? document + SEP : "";
		}
	}

	/**
	 * Both branches return the same placeholder, so the result does not depend on the server
	 * switch.
	 */
	private static String getEcu(Factory fct) {
		if (isRunningExportsOnServer()) {
			return "{ExportierendeSteuergeräte}_";
		} else {
			return "{ExportierendeSteuergeräte}_";
		}
	}

	/**
	 * @param e
	 *            muss nicht ExChangable sein
	 */
	private static File computeNameableFilename(Factory fct, String document,
			File dir, INameable e, String configName, String extension,
			String suffix) {
		// Existiert das Verzeichnis nicht, wird das Home-Verzeichnis des
		// Benutzers verwendet
		String validDir = dir.exists() ? dir.getAbsolutePath()
				: new File(EEDBProperties.getHomeDirectory(fct.getUser()))
						.getAbsolutePath();
		// The date here is always the real date, even on a server export; the placeholder scheme
		// is used only by the version-based names.
		StringBuffer sb = new StringBuffer();
		sb
				// 1. Konfiguration (SGBO)
				.append(
						StringUtilities.notEmpty(configName) ? configName + SEP
								: "")
				// 2. Name
				.append(e != null ? e.getName() : "").append(
						e != null && !e.getName().endsWith(SEP) ? SEP : "")
				// 3. Dokumentname
				.append(document != null ? document : "").append(
						document != null ? SEP : "")
				// 4. Datum
				.append(StringUtilities.getDateAsString(new Date(), "yyyyMMdd"))
				// 5. Separator
				.append(SEP)
				// 6. Shortcut (User)
				.append(fct.getUser().getShortcut());
		// Evtl. Suffix hinzufügen
		sb.append(StringUtilities.notEmpty(suffix) ? "_" + suffix : "");
		// Extension
		if (StringUtilities.notEmpty(extension)) {
			// Accepts the extension with or without a leading dot, so "xls" and ".xls" both give
			// ".xls".
			if (!extension.startsWith(".")) {
				sb.append('.');
			}
			sb.append(extension);
		}
		// Alle Blanks entfernen
		return new File(validDir, sb.toString().replaceAll(" ", ""));
	}

	/**
	 * A Configuration is itself the platform, so its name is not written twice; without a factory
	 * configuration the literal "NoConfig" is used.
	 */
	private static String getPlatform(Factory fct, IVersion e) {
		if (e instanceof Configuration) {
			return "";
		} else {
			return fct.getConfiguration() == null ? "NoConfig" : fct
					.getConfiguration().getName();
		}
	}

	/**
	 * Generiert den Filename für eine Excel Kommunikationsmatrix.
	 * Es wird als Element die Config gewählt
	 */
	public static File computeFilename(Factory factory, File dir, Version e,
			String extension) {
		// Uses the version name as the configuration part and "KMatrix" as the document part,
		// which the computeKMatrixFilename variants look for later.
		return computeVersionFilename(factory, "KMatrix", dir, e.getName(), e,
				extension);
	}

	/**
	 * Generiert den Filename für den Gateway-Export
	 */

	public static File computeGWFilename(Factory fct, File dir, Element e,
			String extension) {
		// The configuration name is removed from the element name, because the platform part
		// already holds it.
		return computeVersionFilename(fct, "Routing", dir,
				getElementNameWithoutConfig(fct, e), e, extension);
	}

	/**
	 * Generiert den Filename für den autosar export
	 */

	public static File computeAUTOSARFilename(Factory fct, String asrType,
			File dir, Version e, String extension) {
		return computeAutosarVersionFilename(fct, asrType, dir, e.getName(), e,
				extension);
	}

	/**
	 * Generiert den Filename für den Review-Export pro Review-Version
	 */

	public static File computeReviewVersionFilename(Factory fct, File dir,
			ReviewVersion e, String extension, ExchangeResources.LANG lang) {
		// The review name becomes the configuration part and the language name becomes the suffix,
		// so exports in different languages get different files.
		return computeNameableFilename(fct, null, dir, e, e.getReview()
				.getName(), extension, lang.name());
	}

	/**
	 * Generiert den Filename für den Review-Export eines Objekts
	 */

	public static File computeReviewCompleteFilename(Factory fct, File dir,
			INameable e, String extension, ExchangeResources.LANG lang) {
		return computeNameableFilename(fct, null, dir, e, null, extension, lang
				.name());
	}

	/**
	 * Generiert den Filename für den Netzwerk Export
	 */
	public static File computeNetworkFilename(Factory fct, File dir,
			INameable e, String extension) {
		return computeNameableFilename(fct, "Network", dir, e, null, extension,
				null);
	}

	/**
	 * Generiert den Filename für die Steuergerätübersicht des Reviews.
	 */
	public static File computeReviewECUOverviewFilename(Factory fct, File dir,
			INameable e, String extension) {

		return computeNameableFilename(fct, "Steuergeräteübersicht", dir, e,
				null, extension, null);
	}

	/**
	 * Mit der Angabe der Konfiguration (ist eigentlich redundant) erstellen wir
	 * den Dateinamen auch dann, wenn der Factory-Konfigurationsschalter nicht
	 * richtig auf dem Element steht, welches wir exportieren wollen....
	 */
	private static String getElementNameWithoutConfig(Factory fct, IElement e) {
		// Without a factory configuration there is nothing to strip, and the name is returned
		// unchanged.
		if (fct.getConfiguration() == null) {
			return e.getName();
		}
		// replaceFirst reads the configuration name as a regular expression, and it removes the
		// first match at any position, not only at the start.
		return e.getName().replaceFirst(fct.getConfiguration().getName(), "");
	}

	/**
	 * Liefert für die Excel-Kommunikationsmatrix aufgrund des übergebenen
	 * Dateinamens und einer Extension ein Ergebnis für den "neuen" Excel-Export
	 */
	public static File computeKMatrixFilename(File pKMatrixFileBase,
			String extension) {
		// Every "KMatrix" in the name becomes "KMatrix_Module", and the extension is appended as
		// given, so callers must supply the dot.
		return new File(pKMatrixFileBase.getParent(), pKMatrixFileBase.getName()
				.replaceAll("KMatrix", "KMatrix_Module")
				+ extension);
	}

	/**
	 * The insert goes after the last "KMatrix" in the name. With master "BCM" and renaming,
	 * "X_KMatrix_V1.xls" becomes "X_KMatrix_Master_BCM_SignalSuffix_V1.xls".
	 */
	public static File computeKMatrixFilename(File exportFileBase,
			boolean isRenaming, String linBusMaster) {
		// We insert additional informations behind the last "KMatrix" in the
		// file name for UserSignalRenaming or Lin-Bus-Master
		int index = exportFileBase.getName().lastIndexOf("KMatrix");

		// Generate a addition string to insert in filename
		String s = "";
		// The master part comes before the signal suffix, so combined names always read
		// "_Master_<name>_SignalSuffix".
		if (StringUtilities.notEmpty(linBusMaster)) {
			s = s + "_Master_" + linBusMaster;
		}
		if (isRenaming) {
			s = s + "_SignalSuffix";
		}

		// Insert additional informations in filename; without "KMatrix" they
		// are appended at the end
		File newExportFileBase;
		if (index != -1) {
			index += "KMatrix".length();
			StringBuilder replacement = new StringBuilder(exportFileBase.getName());
			replacement.insert(index, s);
			newExportFileBase = new File(exportFileBase.getParent(), replacement
					.toString());
		} else {
			// Without "KMatrix" the text is appended after the whole name, extension included.
			newExportFileBase = new File(exportFileBase.getParent(),
					exportFileBase.getName() + s);
		}

		return newExportFileBase;
	}

	public static File computeKMatrixSuffixFilename(File exportFileBase) {
		// insert '_SignalSuffix' as String for User-Signal-renaming in filename after 'KMatrix'
		return computeKMatrixFilename(exportFileBase, true, null);
	}

	public static File computeKMatrixSuffixBusMasterFilename(File exportFileBase,
			String linBusMaster) {
		// Insert '_Master_' with the LIN component name and '_SignalSuffix'
		// for User-Signal-renaming in filename after 'KMatrix'
		return computeKMatrixFilename(exportFileBase, true, linBusMaster);
	}

	public static File computeLINBusMasterFilename(File exportFileBase,
			String linBusMaster) {
		// Insert in filename after 'KMatrix' the LIN master name(components)
		return computeKMatrixFilename(exportFileBase, false, linBusMaster);

	}
}
