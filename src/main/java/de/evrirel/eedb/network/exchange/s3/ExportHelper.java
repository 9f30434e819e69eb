package de.evrirel.eedb.network.exchange.s3;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.s3.AbstractJob;
import de.evrirel.eedb.network.businessobjects.s3.AbstractRequest;
import de.evrirel.eedb.network.businessobjects.s3.AbstractSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportRequest;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportRequest;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.MissingDataException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.apache.log4j.Logger;

/**
 * Hilfsklasse, die Methoden rund um den Export der Netzwerkdaten bereit stellt.
 *
 */
public final class ExportHelper {
	
	public static final String SEP = "_";
	
	public static final String DOC_KMATRIX = "KMatrix";
	public static final String DOC_KMATRIX_MODULE = "KMatrix_Module";
	public static final String DOC_ROUTING = "Routing";
	public static final String DOC_AUTOSAR = "Autosar";
	public static final String DOC_AUTOSAR43 = "AR430";
	public static final String DOC_AUTOSAR41 = "AR421";
	public static final String DOC_AUTOSAR32 = "AR322";
	public static final String DOC_NETWORK = "Network";
	public static final String DOC_ECU_OVERVIEW = "Steuergeräteübersicht";
	public static final String VERSION = "{Version}";
	public static final String DATE ="{Datum}";
	public static final String CONFIG ="{Konfigurationsname}";
	public static final String USER ="{Anwender}";
	public static final String ARVVV ="{ARvvv}";
	public static final String ECU ="{ExportierendeSteuergeräte}";
	
	private ExportHelper() {
		// Utility-Klasse, nicht instanziierbar
	}

	/*------------------------------------------------------------------------------------------------------------------------*/
	/**
	 * Methode beantwortet die Frage, ob sich die Export-Aufträge im Datenbankeditor serverseitig oder lokal
	 * auflösen lassen. Für administrative Benutzer werden die Aufträge nicht serverseitig bearbeitet.
	 * 
	 * @param fct Factory - Die aktuelle Factory
	 * @return boolean - <code>true</code>, wenn sich Export-Aufträge serverseitig auflösen lassen, sonst <code>false</code>
	 */
	public static boolean isRunningExportsOnServer(final Factory fct) {
		// Exports run on the server only in DB-editor mode, outside a baseline and for users who
		// are not administrators.
		return  ApplicationContext.getApplicationMode() == ApplicationContext.Mode.DB_EDITOR 
				&& !fct.isBaseline() && !fct.getUser().isAdministrator();

	}
	/**
	 * Liest alle aktiven ExportRequests zum Benutzer aus der Datenbank.
	 * @param fct Factory - Die aktuelle Factory
	 * @param user User - Der Anwender
	 * @param finishDate Timestamp - Das letzte geladene Bearbeitungsdatum oder <code>null</code>
	 * @return Collection&lt;ExportRequest&gt; - Die aktive ExportRequests
	 */
	public static Collection<ExportRequest> readAllActiveExportRequestsForUser(final Factory fct, final User user,
			final Timestamp finishDate) {
		Collection<ExportRequest> exports = new ArrayList<ExportRequest>();
		for (ExportJob job : fct.readAllActiveExportJobs(user, finishDate)) {
			// contains() keeps each request only once when several of its jobs are active; the
			// list keeps the order in which jobs are read.
			if (!exports.contains(job.getExportRequest())) {
				exports.add(job.getExportRequest());
			}
		}
		return exports;
	}
	/**
	 * Liest alle aktiven ExportJobs zum Benutzer aus der Datenbank. Es werden keine Export-Aufträge für den Administrator geladen.
	 * @param fct Factory - Die aktuelle Factory
	 * @param finishDate Timestamp - Das letzte geladene Bearbeitungsdatum oder <code>null</code>
	 * @return Collection&lt;ExportJob&gt; - Die aktive ExportJobs des Benutzers
	 */
	public static Collection<ExportJob> readAllActiveExportJobsForUser(final Factory fct, final Timestamp finishDate) {
		// Administrators never get jobs, so every caller sees an empty result for them.
		if (fct.getUser().isAdministrator()) {
			return Collections.emptySet();
		} else {
			return fct.readAllActiveExportJobs((User) fct.getUser(), finishDate);
		}
	}	
	/**
	 * Liest alle Export-Aufträge zum Benutzer aus der Datenbank mit dem gegebenen Status aus.
	 * @param fct Factory - Die aktuelle Factory
	 * @param finishDate Timestamp - Das letzte geladene Bearbeitungsdatum oder <code>null</code>
	 * @param status List&lt;ExportStatus&gt; - Die gesuchten Status
	 * @return Collection&lt;ExportJob&gt; - Die Export-Aufträge des Benutzers
	 */
	public static Collection<ExportJob> readAllActiveExportJobsForUser(final Factory fct, final Timestamp finishDate,
			final List<ExportStatus> status) {
		Collection<ExportJob> jobs = new HashSet<ExportJob>();
		for (ExportJob job : readAllActiveExportJobsForUser(fct, finishDate)) {
			// Each job is refreshed before its status is checked, so a status changed since
			// loading is seen. A null status list gives an empty result.
			fct.refreshObject(job);
			if (status != null && status.contains(job.getStatus())) {
				jobs.add(job);
			}
		}
		return jobs;
	}
	/**
	 * Methode prüft ob es für den aktuellen Benuzter erledigte Export-Aufträge gibt, die ihn
	 * über den aktuellen Stand informieren.
	 * @param fct Factory - Die aktuelle Factory
	 * @param finishDate Timestamp - Das letzte geladene Bearbeitungsdatum oder <code>null</code>
	 * @return boolean - <code>true</code> wenn es erledigte Experte gibt, sonst <code>false</code>
	 */
	public static boolean hasFinishedExportJobsForUser(final Factory fct, final Timestamp finishDate) {
		ExportStatus statusFinished[] = {ExportStatus.FINISHED_OK, ExportStatus.FINISHED_INFO, ExportStatus.FINISHED_ERROR,
				ExportStatus.ERROR };
		return hasExportJobsForUserInStatus(fct, finishDate, Arrays.asList(statusFinished));
	}
	/**
	 * Methode prüft ob es für den aktuellen Benuzter Export-Aufträge mit dem angegebenen Status gibt,
	 * die ihn über den aktuellen Stand informieren.
	 * @param fct Factory - Die aktuelle Factory
	 * @param finishDate Timestamp - Das letzte geladene Bearbeitungsdatum oder <code>null</code>
	 * @param status List&lt;ExportStatus&gt; - Der gesuchte Status
	 * @return boolean - <code>true</code> wenn es Experte mit dem gesuchten Status gibt, sonst <code>false</code>
	 */
	public static boolean hasExportJobsForUserInStatus(final Factory fct, 
			final Timestamp finishDate, final List<ExportStatus> status) {
		return readAllActiveExportJobsForUser(fct, finishDate, status).isEmpty() ? false : true;
	}	
	/**
	 * Ermittelt den Benutzer SVAPilot
	 * @param fct Factory - Die aktuelle Factory
	 * @return User - Der Benitzer SVAPilot
	 */
	private static User getUserSVAPilot(final Factory fct) {
		Collection<User> users = fct.readAllObjectsWithAttribute(User.class, "dbUserName", "SVAPilot");
		// Takes the first user named "SVAPilot" found by the query.
		return CollectionsOps.first(users);
	}

	/*------------------------------------------------------------------------------------------------------------------------*/
	/**
	 * Methode, welche einen Export-Auftrag für die gegebene Konfiguration erzeugt und direkt in die Datenbank einträgt. Der 
	 * Auftrag enthält die aktuellen Parameter der Konfiguration und unter Umständen mehrere Exporttypen zur gleichen Zeit.
	 * 
	 * @param fct - die aktuelle Factory
	 * @param filters - die Exporttypen
	 * @param schedule - die Konfiguration, prüft auf gültige Daten
	 * @param status - optionaler Status des erzeugten ExportJobs. Wenn Null, dann wird die Default-Einstellung benutzt
	 * @return AbstractRequest - der neuerzeugte ExportRequest
	 */
	public static AbstractRequest createExportRequest(final Factory fct, 
			final Collection<AbstractExportFilter> filters,final AbstractSchedule schedule, final ExportStatus status) {
		return createExportRequest(fct,filters,schedule,status,(User)fct.getUser());
	}
	/**
	 * Methode, welche einen Export-Auftrag für die gegebene Konfiguration erzeugt und direkt in die Datenbank einträgt. Der 
	 * Auftrag enthält die aktuellen Parameter der Konfiguration und unter Umständen mehrere Exporttypen zur gleichen Zeit.
	 * 
	 * @param fct - die aktuelle Factory
	 * @param filters - die Exporttypen
	 * @param schedule - die Konfiguration, prüft auf gültige Daten
	 * @param status - optionaler Status des erzeugten ExportJobs. Wenn Null, dann wird die Default-Einstellung benutzt
	 * @param pUser - Der Client, für welchen der Auftrag erstellt werden soll
	 * @return AbstractRequest - der neuerzeugte ExportRequest
	 */
	public static AbstractRequest createExportRequest(final Factory fct, 
			final Collection<AbstractExportFilter> filters,final AbstractSchedule schedule, 
			final ExportStatus status, final User pUser) {
		// The user is registered and refreshed first, because each job takes its required date
		// from the user's last-changed time.
		User user = fct.registerObject(pUser);
		// User aktualisieren
		fct.refreshObject(user);
		// A missing schedule gives an ordinary ExportRequest.
		AbstractRequest request = (schedule != null && schedule.isReferenceExport()) ? 
				new ReferenceExportRequest() : new ExportRequest();
		request.setUser(user);
		request.setName("");
		// The request is registered before jobs are added, so the jobs hang on the registered
		// copy.
		request = fct.registerNewObject(request);
		for (AbstractExportFilter filter : filters) {
			AbstractJob job = addNewExportJob(fct, request, filter, user);
			// With a null status each job keeps the default status of its class.
			if (status != null) {
				job.setStatus(status);
			} 
		}
		return request;
	}
	/**
	 * Methode erstellt einen Export-Auftrag und trägt alle relevanten Daten ein.
	 * @param fct Factory - Die aktuelle Factory
	 * @param request AbstractRequest - Der Export-Auftrag
	 * @param filter AbstractExportFilter - Der Export-Filter
	 * @param pUser User - Der Benutzer, der den Auftrag erteilt hat
	 * @return AbstractJob - Der neue Export-Job
	 */
	private static AbstractJob addNewExportJob(final Factory fct,
			final AbstractRequest request, final AbstractExportFilter filter,
			final User pUser) {
		User user = fct.registerObject(pUser);
		AbstractJob job = (request.isReferenceExportRequest()) ? 
				new ReferenceExportJob() : new ExportJob();
		job.setName(filter.getJobName());
		job.setXmlData(filter.createXMLJob().xmlText(ExportFilterHelper.getXMLOptions()));
		// The required date is the user's last-changed time at the moment the job is created.
		job.setRequiredDate(user.getLastChanged());
		request.addJob(job);
		return job;
	}
	/*------------------------------------------------------------------------------------------------------------------------*/
	/**
	 * Methode erzeugt entweder einen verschobenen ExportRequest und hängt ihn an den
	 * übergebenen Sammelauftrag, oder sie erstellt einen ExportRequest, der zum 
	 * übergebenen MitlaufenAuftrag gehört.
	 * 
	 * @param fct - die aktuelle Factory
	 * @param schedule - der Schedule
	 * @param filters - die Filter
	 * @param date - das SchedulDatum oder <code>null</code>
	 */
	public static void startExportJobs(final Factory fct, final ExportSchedule schedule, 
			final Collection<AbstractExportFilter> filters, final Date date) throws MissingDataException {
		if (date != null) {
			scheduleExportJobs(fct, schedule, date);
		} else {
			createExportJobs(fct, filters, schedule);
		}
	}

	private static void scheduleExportJobs(final Factory fct, final ExportSchedule schedule, final Date date)
		throws MissingDataException {
		// Administrators get no scheduled request, and nothing is committed.
		if (fct.getUser().isAdministrator() ) { // verboten für Admin
			return;
		}
		List<AbstractExportFilter> filters = ExportFilterHelper.getExportFilter(fct, schedule);
		AbstractRequest request = createExportRequest(fct, filters, schedule,
				ExportStatus.SCHEDULED);
		// The request is committed together with its schedule date in one step.
		request.setScheduleDate(new Timestamp(date.getTime()));
		schedule.addExportRequest(request);
		fct.commitAndResume();
	}

	public static void createExportJobs(final Factory fct, final Collection<AbstractExportFilter> filters,
			final AbstractSchedule schedule) {
		if (fct.getUser().isAdministrator() ) { // verboten für Admin
			return;
		}
		AbstractRequest request = createExportRequest(fct, filters, schedule, null);
		// Wenn ein Schedule vorhanden ist, dann hängt man den neuen Export-Auftrag dort
		// ran. Ist kein Schedule vorhanden, wird der Export lokal ausgeführt, der Auftrag
		// also nur zu Protokollzwecken temporär in der Datenbank abgelegt.
		if (schedule != null) {
			schedule.addExportRequest(request);
		}
		fct.commitAndResume();
	}
	/*------------------------------------------------------------------------------------------------------------------------*/
	/**
	 * Methode erzeugt für das Exportieren den vollständigen Dateipfad mit Name - Platzhalter 
	 * prüfen und ersetzen, Datum ersetzen, Configurationname ersetzen.
	 * Wenn ein Schedule ausgeführt wird, werden Version und Datum im Dateinamen ersetzt.
	 * 
	 * @param filter - der Export-Filter
	 * @param isScheduleJob - <code>true</code>, wenn ein Schedule ausgeführt wird
	 * @param job - der ausführende EexportJob
	 * @return String - der endgültige Dateipfad   VV_Module1_Interbus_KMatrix_0.1.26_20060222_MY_2.xlsx , /Datenunterverzeichnis
	 */
	public static String finishFilename(final AbstractExportFilter filter, 
			final boolean isScheduleJob, final ExportJob job) {
		String filename = filter.filePath;
		// Null or empty paths come back unchanged, and then no file is written.
		if (StringUtilities.isEmpty(filename)) {
			return filename; // Export in keine Datei
		}
		
		String version = filter.getTargetElementVersion();
		String date = StringUtilities.getDateAsString(new Date(), "yyyyMMdd");
		
		// Prüfe ob ein Platzhalter für Version und oder Datum vorhanden ist
		boolean filled = (filename.indexOf(DATE) != -1 || filename.indexOf(VERSION) != -1);
		
		if (filename.indexOf(VERSION) != -1 && StringUtilities.notEmpty(version)) {
			filename = filename.replace(VERSION, version);
		}
		if (filename.indexOf(DATE) != -1) {
			filename = filename.replace(DATE, date);
		}
		
		// The filter fills its own further placeholders after version and date are done.
		filename = filter.finishFilenamePlaceholders(filename, job);

		// Only names without {Version} or {Datum} placeholders are rewritten in place; names with
		// placeholders were already filled above.
		if (isScheduleJob && !filled) {
			String pureFilename = ExportHelper.getParts(filename, true);
			// Only the bare file name is searched, so digits or underscores in the directory part
			// cannot be taken for the date.
			int dateStart = findDateIndex(pureFilename);
			if (dateStart != -1) {
				// Wenn im Dateiname kein Platzhalter
				// für die Version(auf Dateiebene) vorhanden
				// ist, wird versucht die Version einzufügen bzw. zu ersetzen
				int versionStart = findVersionIndex(pureFilename, filter instanceof AbstractExportFilterAUTOSAR);
				if (versionStart != -1 && StringUtilities.notEmpty(version)) {
					// The old version runs from versionStart up to the next underscore; replace()
					// swaps every occurrence of that text in the name, not only this one.
					String oldVersion = pureFilename.substring(versionStart, pureFilename.indexOf("_", versionStart));
					pureFilename = pureFilename.replace(oldVersion, version);
					// The version swap can change the name's length, so the date position must be
					// found again before the date is cut out.
					dateStart = findDateIndex(pureFilename);
				}
				// The date token is always eight digits long, so the old date is the eight
				// characters from dateStart, e.g. "20060222".
				String oldDate = pureFilename.substring(dateStart, dateStart+8);
				pureFilename = pureFilename.replace(oldDate, date);
				
				// The directory part keeps its trailing separator, so plain concatenation rebuilds
				// the full path.
				filename = ExportHelper.getParts(filename, false) + pureFilename;
			}
		}
		return filename;
	}
	/**
	 * Methode erzeugt für das Exportieren den vollständigen Dateipfad und Dateinamen in einem festen
	 * Verzeichnis des Webservers für Export-References.
	 * @param exportReferenceFolderPath String - Der Pfad zum Export-Reference-Verzeichnis
	 * @param filter AbstractExportFilter - Der Export-Filter mit den Export-Eigenschaften
	 * @param job ExportJob - Der ausführende Export-Job, aus dem einige Information bezogen werden
	 * @return String - Der vollständige Dateipfad und Dateiname. Export-Reference-Verzeichnis\YYYYMMDD\OriginalName
	 */
	public static String finishFilenameForExportReferenceFolder(
			final String exportReferenceFolderPath,
			final AbstractExportFilter filter, final ExportJob job) {
		StringBuilder sb = new StringBuilder();
		// Hauptpfad der Reference-Export-Verzeichnisse
		sb.append(exportReferenceFolderPath);
		sb.append(File.separatorChar);
		// Datumsverzeichnis
		sb.append(StringUtilities.getDateAsString(new Date(), "yyyyMMdd"));
		// Dateiname aus dem Ursprungssverzeichnis
		String path = StringUtilities.notNull(finishFilename(filter, true, job));
		// Only the name after the last backslash or slash is joined under the date folder. A
		// path without a separator is appended whole.
		int sepIndex = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
		sb.append(File.separatorChar).append(path.substring(sepIndex + 1));
		return sb.toString();
	}
	/**
	 * Methode liefert wahlweise nur den Dateinamen oder das Verzeichnis des übergebenen Dateipfads.
	 * 
	 * @param filename - Dateipfad mit Dateiname VV_Module1_Interbus_KMatrix_0.1.26_20060222_MY_2.xlsx
	 * @param isName - <code>true</code> für den Dateinamen, sonst das Verzeichnis
	 * @return String - nur Dateiname oder Verzeichnis
	 */
	private static String getParts(final String filename, final boolean isName) {
		
		int length = filename.length();
		// empfindlich gegen
		// - eine Datei ohne Verzeichnis VV_Module1_Interbus_KMatrix_0.1.26_20060222_MY_2.xlsx
		// - ein Verzeichnis ohne Datei  /Datenunterverzeichnis test.
		int index =(filename.lastIndexOf('\\')!=-1)
		            ? filename.lastIndexOf('\\')
		            : filename.lastIndexOf('/');
		// Without any separator the result is empty for both the name and the directory.
		if (index != -1 && index < length) {
			if (isName) {
				// The name is the part after the separator; a path ending in a separator gives an
				// empty name.
				return filename.substring(index + 1);
			} else {
				// The directory keeps its trailing separator.
				return filename.substring(0, index + 1);
			}
		}
		return "";
	}
	
	// Gibt die Präfixe einiger Beispieldateinamen aus
	public static void main(final String args[]) {
		HashSet<String> map = new HashSet<String>();
		map.add("ZZZ_LIN_ZZZ_LIN_Bus1_DiagnosticFrame_KMatrix_SignalSuffix_0.0.1_20180627_TE.xlsx");
		map.add("ZZZ_LH0179_ZZZ_FR_Cluster_LH0179_01_KMatrix_0.0.1_20180627_TE.xml");
		map.add("ZZZ_LH0179_0.0.1_AR430_20180627_TE.arxml");
		map.add("MLBevo_Gen2_PO513_V8.15.10F_AR421_20180420_OTA_FC_IOC_OTA_FC_SOC_TE.arxml");
		map.add("TestMuster_0.0.1_AR430_20180420_TE.arxml");
		map.add("MLBevo_Konzern_BCAN_KMatrix_Module_V8.15.10F_20180419_SE.xlsx");

		for (String s : map) {
			System.out.println(s);
			System.out.println(getPrefixIgnoringDateVersionAndUser(s, s.indexOf("AR4") != -1));
			System.out.println();
		}
	}

	/*------------------------------------------------------------------------------------------------------------------------*/
	/**
	 * Methode liefert für den angegebenen Export-Dateipfad das Präfix zurück, indem sie
	 * das erste gefundene Datum (_{8 Ziffern}), die zugehörige Version und im letzten Token
	 * den Teil vor dem ersten Punkt durch ein leeres Token ersetzt. 
	 * 
	 * Achtung: Der übergebene Dateipfad muss relativ sein, weil ansonsten die Punkte im 
	 * absoluten Pfad mitgekommen werden.
	 * 
	 * Es wird vorausgesetzt, das die Gliederung der Token schon eindeutig ist.
	 * 
	 * VV_Module1_Interbus_KMatrix_0.1.26_20060222_MY_2.xlsx => VV_Module1_Interbus_KMatrix___MY_.xlsx
	 * 
	 * @param filename - Relative Dateipfad mit Dateiname	
	 * @param isAutosarExport - <code>true</code>, wenn es sich um einen AUTOSAR-Export handelt
	 * @return String
	 */
	public static String getPrefixIgnoringDateVersionAndUser(final String filename, 
			final boolean isAutosarExport) {

		// Dateiname in Token zerlegen
		String[] parts = filename.split("_");
		// split() gives at least one element for any string, including the empty one, so this
		// guard only matters in theory.
		if (parts.length == 0) {
			return filename;
		}

		// Index des Datums (8 Ziffern) bestimmen
		int datePos = -1;
		for (int i = 0; i < parts.length; i++) {
			// Only the first eight-digit token is taken as the date.
			if (Pattern.matches("^[0-9]{8}$", parts[i])) {
				datePos = i;
				break;
			}
		}
		if (datePos != -1) {
			// Das Datum und die Version wird entfernt
			parts[datePos] = "";
			// For AUTOSAR the ARvvv token sits between version and date, so the version is two
			// tokens before the date.
			int versionPos = isAutosarExport ? datePos - 2 : datePos - 1; // bei AUTOSAR steht die ARvvv-Kennung zwischen Version und Datum
			// Position 0 is never cleared, so the first token of the name is always kept.
			if (versionPos > 0) {
				parts[versionPos] = "";
			}
		}
		// Benutzer entfernen
		int userPos = parts[parts.length - 1].indexOf('.');
		if (userPos > 0 && userPos < parts[parts.length - 1].length()) {
			parts[parts.length - 1] = parts[parts.length - 1].substring(userPos);
		}
		return CollectionsOps.insertSeparator(Arrays.asList(parts), "_");
	}

	/**
	 * Methode bestimmt die Pos des Datums innerhalb eines gegebenen Dateipfads.
	 * @param filename String - Name [endung] der datei
	 * @return int - Index des Datums im Dateinamen oder <code>-1</code>, wenn dieses nicht vorhanden ist
	 */
	public static int findDateIndex(final String filename) {
		if (!filename.isEmpty()) {
			// The extension is removed so that a date in the last token before the extension is
			// still its own token.
			String purefile = FileUtils.removeExtension(filename);
			String[] parts = purefile.split("_");
			for (String s : parts) {
				if (s.length() == 8 && Pattern.matches("\\d+", s)) {
					// The index comes from the full name with its extension, found by the first
					// occurrence of the token text. An identical eight-digit text earlier in the
					// name would give the earlier position.
					return filename.indexOf(s);
				}
			}
		}
		return -1;
	}

	/**
	 * Methode bestimmt die Pos der Version eines übergebenen Dateiname.
	 * @param filename String - Der Dateiname
	 * @param isAutosarExport boolean - <code>true</code>, wenn es sich um einen AUTOSAR-Export handelt
	 * @return int - Der Index der Version oder <code>-1</code>, wenn keine vorhanden ist
	 */
	public static int findVersionIndex(final String filename, final boolean isAutosarExport) {
		int dateStart = findDateIndex(filename);
		// dateStart of 0 counts as no version, because then no token can come before the date.
		if (dateStart > 0 && isAutosarExport) {
			String _temp = filename.substring(0, dateStart - 1);
			// For AUTOSAR the ARvvv token sits between version and date, so the second-to-last
			// underscore before the date is used. For "TestMuster_0.0.1_AR430_20180420_TE.arxml"
			// this gives the index of "0.0.1".
			return _temp.lastIndexOf("_", _temp.lastIndexOf("_") - 1)+1;
		} else if (dateStart > 0 && !isAutosarExport) {
			// Without AUTOSAR the version is the token right before the date. For
			// "VV_..._0.1.26_20060222_MY_2.xlsx" this gives the start of "0.1.26".
			return filename.substring(0, dateStart - 1).lastIndexOf("_")+1;
		} else {
			return -1;
		}
	}
	/**
	 * Methode erzeugt einen Byte-Puffer aus der angegebenen Serialisierten
	 * Variante des ExportRunResults.
	 * @param runResult ExportRunResult - Run-Result des Exports
	 * @return byte[] - Serialisierte Instanz des Results
	 * @throws IOException wenn es Probleme bei der Serialisierung gibt
	 */
	public static byte[] serialize(final ExportRunResult runResult) throws IOException {
		ExportRunResult.DirectByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] result = null;
		try {
			baos = new  ExportRunResult.DirectByteArrayOutputStream();
			oos = new  ObjectOutputStream(baos);
			// Muss vor der eigentlichen Serialisierung aufgerufen werden
			runResult.flushStreamsForSerialization();
			oos.writeObject(runResult);
			// getBuf is read before close, while the stream still holds the written bytes.
			result = baos.getBuf();
		} finally {
			if (oos != null) {
				// The object stream is closed before the byte stream it wraps.
				oos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
		return result;
	}
	
	/**
	 * Methode liefert einen String der Umgebungskennzeichnung, die einem Export beigefügt wird.
	 * Beispiel: E0.9.
	 * @return der String mit Umgebungskennzeichnung
	 */
	public static String getReferenceExportEnvironment() {
		String productName = StringUtilities.notNull(
		         ApplicationContext.getGlobals().getProductName());
        String version = ApplicationContext.getGlobals().getVersion();
        // "Prod" is checked before "Test", so a product name with both gets "P". A null name
        // counts as empty and gives "E" plus the version.
        if (productName.indexOf("Prod") != -1) {
        	return "P" + version;
        } else if (productName.indexOf("Test") != -1) {
        	return "T" + version;
        } else {
        	return "E" + version;
        }
	}

	//-------------------------------------------------------------------------------
	
	/**
	 * Erzeugt die jobs neu inclusive logData.
	 * 
	 * @param fct Factory - Die aktive Factory
	 * @param requirements Collection&lt;AbstractPortRequirement&gt; - Portbedarfsdaten
	 */
	public static void createJobsForDependingSchedules(final Factory fct,
													 final Collection<AbstractPortRequirement> requirements) {
		// Ermittle alle Schedules, die bei Änderungen exportiert werden sollen
		Collection<ExportSchedule> svaSchedules = fct.readAllObjectsWithAttribute(ExportSchedule.class, "exportOnChange", true);
		for (ExportSchedule svaSched : svaSchedules) {
			// The schedule is registered in this factory before filters and jobs are attached to
			// it.
			ExportSchedule svaSchedule = fct.registerObject(svaSched);
			try {
				List<AbstractExportFilter> filters = ExportFilterHelper.getExportFilter(fct, svaSchedule);
				for (AbstractPortRequirement requirement : requirements) {
					for (AbstractExportFilter filter : filters) {
						if (!filter.isRelevantForSVAPilot(requirement)) {
							continue; // nicht relevant
						}
						// Jobs erzeugen
						fct.updateLastChanged();
						// An existing SCHEDULED_SBT job with the same name is reused, so several
						// requirements add log data to one job.
						ExportJob exportJob = createJobForDependingSchedule(fct, svaSchedule, filter);
						// Jobs updaten
						if (exportJob != null) {
							exportJob.addLogData(CollectionsOps.insertSeparator(requirement.getLogDataForSVA(), FileUtils.LINE_SEPARATOR),
									FileUtils.LINE_SEPARATOR);
						}
					}
				}
			} catch (MissingDataException e) {
				Logger logger = Logger.getLogger(ExportHelper.class);
				logger.error("Agile-Ant: Der markierte Sammelauftrag " + svaSchedule.getName() + " ist ungültig !!!!!");
			}
		}
	}

	/**
	 * Liefert einen vorhandenen ExportJob dieses Schedules im Status SCHEDULED_SBT mit dem
	 * Jobnamen des Filters. Ist keiner vorhanden, wird ein neuer ExportRequest mit einem
	 * ExportJob für den Benutzer SVAPilot erzeugt.
	 * @param fct Factory - Die aktuelle Factory
	 * @param svaSchedule ExportSchedule - Der Schedule, wo die Auftraege landen sollen
	 * @param filter AbstractExportFilter - Das Zieldokument
	 * @return ExportJob - Der gefundene oder neue ExportJob
	 */
	private static ExportJob createJobForDependingSchedule(final Factory fct, final ExportSchedule svaSchedule,
														   final AbstractExportFilter filter) {
		Assert.assertTrue(svaSchedule != null);
		// Passenden Request/Job zu diesem Filter suchen...
		for (Iterator<ExportRequest> requests = svaSchedule.getExportRequests().iterator(); requests.hasNext(); ) {
			ExportRequest req = requests.next();
			// Only the first job of each request is compared.
			ExportJob job = CollectionsOps.first(req.getExportJobs());
			if (job != null) {
				if ((job.getStatus() == ExportStatus.SCHEDULED_SBT)	&& StringUtilities.equals(job.getName(), filter.getJobName())) {
					// ...gefunden, also zurückgeben
					return job;
				}
			}
		}
		// ...nicht gefunden, also neuen Job erzeugen und zurückgeben
		ExportRequest request = (ExportRequest) createExportRequest(
				fct,Collections.singleton(filter), svaSchedule, ExportStatus.SCHEDULED_SBT, getUserSVAPilot(fct));
		svaSchedule.addExportRequest(request);
		// Each new request is committed right away, so the next search over the schedule's
		// requests finds it.
		fct.commitAndResume();
		return CollectionsOps.first(request.getExportJobs());
	}
}
