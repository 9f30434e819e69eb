/*
 * Stand-in for the backend server that runs the editor's export jobs and baseline jobs, which is
 * not part of this project and cannot be had (ExportStatus: "running on backend server").
 * Written from what the editor's code sets and reads:
 *   - export jobs (S3_EXPORT_JOB of the master baseline's schema): each job that is due now (NEW,
 *     WAITING, SCHEDULED or SCHEDULED_SBT, with no schedule date or one that has come) runs through
 *     the program's own export code with the filter stored in the job (ExportFilterHelper), as
 *     RUNNING; the written export goes serialized into the job's ExportResult, which the download
 *     dialog saves, and the job ends in the status of the run (ExportRunResult.getExportStatus),
 *     or FINISHED_ERROR with the failure in its log (and the result's) when the export fails;
 *   - baseline jobs (BASELINE_JOB, through DBFactoryControl): each NEW job takes an EMPTY baseline
 *     slot as its target and gets WORKING (the nightly hour that the editor gives each job is the
 *     real server's window; the stand-in keeps no schedule and takes the job at its next pass);
 *     the source baseline's schema is copied into the slot's schema (tables with their data, keys,
 *     indexes, sequences and grants, on the stand-in database H2), and the slot gets the job's
 *     name, its type (editable: BRANCH, else TAG) and RDY; the job ends DONE with a log, or FAILED
 *     with the reason;
 *   - S3_SERVER.QUEUE_DATE, which the download dialog shows as the server's state, is set at each
 *     pass.
 * Start beside the editor, on the same database (busnet.ini, -Deedb.database.dir):
 *   JobServer <password of the master baseline's schema account> [seconds between passes]
 * It logs in as the editor's Administrator of the master baseline, and as the control account.
 */
package backend;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportResult;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModelCache;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.exchange.s3.ExportHelper;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.DesEncrypter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JobServer {

	/** The states of export jobs that wait for the server. */
	private static final List<ExportStatus> WAITING_STATES = Arrays.asList(ExportStatus.NEW, ExportStatus.WAITING,
			ExportStatus.SCHEDULED, ExportStatus.SCHEDULED_SBT);

	/** The master baseline's factory, logged in as its Administrator. */
	private final DBFactoryClient fct;

	private final DBFactoryControl control;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: JobServer <password of the master baseline's schema account> [seconds between passes]");
			System.exit(1);
		}
		long pause = args.length > 1 ? Long.parseLong(args[1]) * 1000 : 10000;
		ApplicationContext.setIsServer(true);
		DBFactoryControl control = new DBFactoryControl();
		control.loginToDatabase();
		DBFactoryClient fct = new DBFactoryClient(GUIErrorHandler.getInstance(), null,
				control.getMasterBaseline().getSchemeName(), DBFactory.getDBProductionConnectionString());
		fct.loginToDatabase("Administrator", args[0]);
		System.out.println("JobServer: running jobs of " + fct.getDBApplicationUser());
		JobServer server = new JobServer(fct, control);
		while (true) {
			server.runDueJobs();
			Thread.sleep(pause);
		}
	}

	public JobServer(DBFactoryClient fct, DBFactoryControl control) {
		this.fct = fct;
		this.control = control;
	}

	/**
	 * One pass: the server time, then every export job and every baseline job that is due; the
	 * control account's connection sets the time and copies the schemas.
	 */
	public void runDueJobs() throws SQLException, IOException {
		try (Connection db = DriverManager.getConnection(DBFactory.getDBProductionConnectionString(),
				INISettings.getParameter("ControlDbUser"), DesEncrypter.decrypt(INISettings.getParameter("ControlDbPw")))) {
			runDueJobs(db);
		}
	}

	private void runDueJobs(Connection db) throws SQLException, IOException {
		markAlive(db);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (ExportStatus status : WAITING_STATES) {
			for (ExportJob job : fct.readAllExportJobsWithStatus(status)) {
				fct.refreshObject(job);
				fct.refreshObject(job.getExportRequest());
				if (job.getStatus() == status && (job.getScheduleDate() == null || !job.getScheduleDate().after(now))) {
					runExportJob(fct.registerObject(job));
				}
			}
		}
		for (BaselineJob job : control.getNewJobs()) {
			runBaselineJob(db, job);
		}
	}

	private void markAlive(Connection db) throws SQLException {
		String table = quote(fct.getDBApplicationUser()) + ".S3_SERVER";
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try (PreparedStatement update = db.prepareStatement("UPDATE " + table + " SET QUEUE_DATE = ?")) {
			update.setTimestamp(1, now);
			if (update.executeUpdate() == 0) {
				try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + table + " (QUEUE_DATE) VALUES (?)")) {
					insert.setTimestamp(1, now);
					insert.executeUpdate();
				}
			}
		}
	}

	private void runExportJob(ExportJob job) throws IOException {
		CommonAutosarModelCache.disableCaching = true;
		job.setStatus(ExportStatus.RUNNING);
		job.setStartDate(new Timestamp(System.currentTimeMillis()));
		job.setRunCount(job.getRunCount() + 1);
		fct.commitAndResume();
		ExportRunResult run;
		try {
			run = export(job);
		} catch (Exception e) {
			// as the export dialog keeps a failure
			run = new ExportRunResult();
			run.addTechnicalError(e);
		}
		if (run.getResult() == ExportRunResult.RESULT.ERROR) {
			job.addLogData(run.getTechnicalLogFile().toString(), System.lineSeparator());
			job.setStatus(ExportStatus.FINISHED_ERROR);
		} else {
			job.setStatus(run.getExportStatus());
		}
		ExportResult result = fct.registerNewObject(new ExportResult());
		result.setData(ExportHelper.serialize(run));
		job.setExportResult(result);
		job.setFinishedDate(new Timestamp(System.currentTimeMillis()));
		fct.commitAndResume();
		System.out.println("JobServer: export job " + job.getId() + " " + job.getName() + ": " + job.getStatus());
	}

	/**
	 * The job's export as the editor runs it (ExportController.cmdExportLocal), in the filter's
	 * configuration, its file name finished for a scheduled job.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ExportRunResult export(ExportJob job) throws Exception {
		AbstractExportFilter filter = ExportFilterHelper.create(fct, job);
		Configuration current = fct.getConfiguration();
		fct.setConfiguration(filter.getCfg());
		try {
			ExportRunResult run = ((IFilterCalledExport) filter.createExporter()).export(filter);
			run.filePath = ExportHelper.finishFilename(filter, true, job);
			return run;
		} finally {
			fct.setConfiguration(current);
		}
	}

	private void runBaselineJob(Connection db, BaselineJob job) {
		Iterator<BaselineControl> empty = control.getEmptyControls().iterator();
		if (!empty.hasNext()) {
			job.setState(BaselineJob.WorkingState.FAILED);
			job.setLogData("Keine leere Baseline frei für " + job.getTargetName());
			control.updateObject(job);
			return;
		}
		BaselineControl target = empty.next();
		target.setState(BaselineControl.State.WORK);
		job.setTarget(target);
		job.setState(BaselineJob.WorkingState.WORKING);
		job.setAliveTimestamp(new Timestamp(System.currentTimeMillis()));
		control.updateObject(target);
		control.updateObject(job);
		try {
			int tables = copySchema(db, job.getSource().getSchemeName(), target.getSchemeName());
			target.setName(job.getTargetName());
			target.setType(job.isEditable() ? BaselineControl.Type.BRANCH : BaselineControl.Type.TAG);
			target.setDate(new Date());
			target.setState(BaselineControl.State.RDY);
			job.setState(BaselineJob.WorkingState.DONE);
			job.setLogData("Baseline " + job.getTargetName() + ": " + tables + " Tabellen von " + job.getSource().getName()
					+ " (" + job.getSource().getSchemeName() + ") nach " + target.getSchemeName() + " kopiert");
		} catch (SQLException e) {
			target.setState(BaselineControl.State.EMPTY);
			job.setState(BaselineJob.WorkingState.FAILED);
			job.setLogData("Kopie von " + job.getSource().getSchemeName() + " nach " + target.getSchemeName()
					+ " fehlgeschlagen: " + e.getMessage());
		}
		control.updateObject(target);
		control.updateObject(job);
		System.out.println("JobServer: baseline job " + job.getId() + " " + job.getTargetName() + ": " + job.getState());
	}

	/**
	 * Copies the schema as H2 scripts it: sequences and tables first, then the rows, then keys,
	 * indexes, views and grants, each with the target schema's name; accounts and roles are the
	 * database's and stay. Returns the number of tables.
	 */
	private int copySchema(Connection db, String source, String target) throws SQLException {
		String from = quote(source);
		String to = quote(target);
		List<String> later = new ArrayList<String>();
		List<String> tables = new ArrayList<String>();
		try (Statement s = db.createStatement()) {
			try (PreparedStatement owner = db.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?")) {
				owner.setString(1, target);
				ResultSet rs = owner.executeQuery();
				rs.next();
				s.execute("CREATE SCHEMA IF NOT EXISTS " + to + (rs.getInt(1) > 0 ? " AUTHORIZATION " + to : ""));
			}
			try (PreparedStatement list = db.prepareStatement(
					"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE'")) {
				list.setString(1, source);
				ResultSet rs = list.executeQuery();
				while (rs.next()) {
					tables.add(quote(rs.getString(1)));
				}
			}
			List<String> script = new ArrayList<String>();
			ResultSet rs = s.executeQuery("SCRIPT NODATA SCHEMA " + from);
			while (rs.next()) {
				script.add(rs.getString(1));
			}
			for (String statement : script) {
				if (statement.startsWith("--") || statement.matches("(?s)CREATE (USER|ROLE|SCHEMA) .*")) {
					continue;
				}
				String copy = statement.replace(from + ".", to + ".").replace("SCHEMA " + from, "SCHEMA " + to);
				if (copy.matches("(?s)CREATE (SEQUENCE|(CACHED |MEMORY )?TABLE) .*")) {
					s.execute(copy);
				} else {
					later.add(copy);
				}
			}
			for (String table : tables) {
				s.execute("INSERT INTO " + to + "." + table + " SELECT * FROM " + from + "." + table);
			}
			for (String statement : later) {
				s.execute(statement);
			}
		}
		return tables.size();
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}
}
