package de.evrirel.eedb.network.exchange.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.JobServer;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineJob;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterDBC;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.util.DesEncrypter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.jdbc.DatabaseSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that the editor hands to the backend server, run by its stand-in on a database set up
 * as README says, with a user account added by the database administrator's step and a CAN bus
 * whose ECU sends one message: a planned DBC export started from its export plan and saved from
 * its result as the download dialog does; a baseline job made as the baseline dialog makes it,
 * whose new baseline the user then logs in to.
 */
public class ServerJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String USER = "MUSTER";

	private static String url;

	private static String userHome;

	private static JobServer server;

	private static DBFactoryClient serverFactory;

	private static Control control;

	/** The control factory, closed after the tests. */
	private static class Control extends DBFactoryControl {
		void close() {
			em.getEntityManagerFactory().close();
		}
	}

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		// This must be set before DatabaseSetup runs, so the database is created in the temporary
		// folder.
		System.setProperty("eedb.database.dir", tmp.newFolder("database").getPath());
		// EEDBProperties keeps the last user in the home folder
		userHome = System.getProperty("user.home");
		// The real home folder is restored in logout.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		DatabaseSetup.main(new String[0]);
		url = DBFactory.getDBProductionConnectionString();
		try (Connection c = DriverManager.getConnection(url, INISettings.getParameter("ControlDbUser"),
				DesEncrypter.decrypt(INISettings.getParameter("ControlDbPw"))); Statement s = c.createStatement()) {
			// This is the database administrator's step: a database account with the developer
			// role, which the EEDB user below is tied to.
			s.execute("CREATE USER " + USER + " PASSWORD 'muster'");
			s.execute("GRANT " + INISettings.getParameter("BusnetDeveloperRole") + " TO " + USER);
		}
		DBFactoryClient fct = new DBFactoryClient(GUIErrorHandler.getInstance(), null, DatabaseSetup.SCHEMA, url);
		// Only Administrator registers the EEDB user for that account and builds the model.
		fct.loginToDatabase("Administrator", DatabaseSetup.PASSWORD);
		User user = new User("Muster");
		user.setDbUserName(USER);
		user.setRole(UserAsRole.ROLE.CAN, User.Right.WRITE);
		fct.registerNewObject(user);
		// The configuration is read and then registered so that it can be changed in this session.
		Configuration global = fct.registerObject(fct.readAllObjects(Configuration.class).iterator().next());
		fct.setConfiguration(global);
		CANBus bus = fct.registerNewObject(new CANBus("Antrieb_CAN"));
		CANMessage message = fct.registerNewObject(new CANMessage("Motor_01"));
		// 0x101 is 257, the number on the DBC line "BO_ 257 Motor_01".
		message.setProtocolId(Integer.valueOf(0x101));
		Signal signal = fct.registerNewObject(new Signal());
		signal.setName("Motor_Drehzahl");
		// 16 bits give a message length of 2 bytes and the DBC signal entry "0|16".
		signal.setLength(16);
		MessageStructure structure = fct.registerNewObject(new MessageStructure());
		structure.setName("Motor_01_Struct");
		SignalPosition position = structure.addSignal(signal);
		message.setMessageStructure(structure);
		ProcessingModule module = fct.registerNewObject(new ProcessingModule());
		module.setName("VModul_Motor");
		// SEND makes the ECU holding this module the sender, so the DBC line ends with "Motor".
		module.addSignalTransfer(message, position, "SEND", null);
		ECU ecu = fct.registerNewObject(new ECU("Motor"));
		for (Element element : new Element[] { bus, message, signal, structure, module, ecu }) {
			global.addElement(element);
		}
		// bus.addMessage returns an object that must be registered as well.
		fct.registerNewObject(bus.addMessage(message));
		ecu.addModule(module).setConnections(global, module.getPort(), new InheritableCollection<NewConnection>(
				Collections.singleton(new NewConnection(bus))));
		fct.commitAndNew();
		fct.logoutOfDatabase();

		// the stand-in's logins, as its start makes them
		control = new Control();
		// The control login comes first, then the Administrator login the server works with.
		control.loginToDatabase();
		serverFactory = new DBFactoryClient(GUIErrorHandler.getInstance(), null, DatabaseSetup.SCHEMA, url);
		serverFactory.loginToDatabase("Administrator", DatabaseSetup.PASSWORD);
		server = new JobServer(serverFactory, control);
	}

	/**
	 * EclipseLink shares an open session with the next login on the same URL and account, so a
	 * later test's database would be reached through this one's connections.
	 */
	@AfterClass
	public static void logout() {
		// The server factory is logged out before the control factory is closed.
		serverFactory.logoutOfDatabase();
		control.close();
		System.clearProperty("eedb.database.dir");
		System.setProperty("user.home", userHome);
	}

	/** The user's login, as LoginController makes it for the chosen baseline. */
	private static DBFactoryClient login(BaselineControl baseline) {
		// This login goes to the given baseline, not to the schema used in setup.
		DBFactoryClient fct = new DBFactoryClient(GUIErrorHandler.getInstance(), null, url, baseline);
		fct.loginToDatabase(USER, "muster");
		fct.setConfiguration(fct.readAllObjects(Configuration.class).iterator().next());
		return fct;
	}

	@Test
	public void plannedCanExportIsRunAndItsFileSaved() throws Exception {
		DBFactoryClient fct = login(control.getMasterBaseline());
		ExportFilterDBC filter = new ExportFilterDBC(fct, fct.getConfiguration(),
				(CANBus) fct.readAllObjectsWithName(CANBus.class, "Antrieb_CAN").iterator().next());
		// The saved file is later found through result.filePath.
		filter.filePath = tmp.getRoot() + "/Antrieb_CAN.dbc";
		ExportSchedule plan = fct.registerNewObject(new ExportSchedule());
		plan.setName("CAN_Plan");
		plan.setXmlData(ExportFilterHelper.create(Collections.<AbstractExportFilter> singletonList(filter))
				.xmlText(ExportFilterHelper.getXMLOptions()));
		// The plan is committed so the server, with its own login, can read it.
		fct.commitAndResume();
		// "Starten" in the plan
		ExportHelper.startExportJobs(fct, plan, ExportFilterHelper.getExportFilter(fct, plan), null);

		// The assertions below rely on runDueJobs having finished the job when it returns.
		server.runDueJobs();

		// "Fertige Exporte herunterladen": the finished job and its saved file
		Collection<ExportJob> finished = ExportHelper.readAllActiveExportJobsForUser(fct, null,
				Collections.singletonList(ExportStatus.FINISHED_OK));
		assertEquals(1, finished.size());
		ExportRunResult result = ExportRunResult.createFromExportResult(finished.iterator().next().getExportResult());
		File file = new File(result.filePath);
		result.writeExportFiles(file, false, false, true);
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(lines.contains("BO_ 257 Motor_01: 2 Motor"));
		// Start bit 0, length 16, @1 Intel byte order and + unsigned, in DBC notation.
		assertTrue(lines.stream().anyMatch(l -> l.startsWith(" SG_ Motor_Drehzahl : 0|16@1+")));
		fct.logoutOfDatabase();
	}

	@Test
	public void baselineJobFillsTheEmptySlotThatUsersLogInTo() throws Exception {
		// as the baseline dialog makes a job: the source, a name, today at the nightly hour
		BaselineJob job = new BaselineJob();
		job.setSource(control.getMasterBaseline());
		job.setTargetName("Stand_Dezember");
		Calendar nightly = Calendar.getInstance();
		nightly.set(Calendar.HOUR_OF_DAY, 23);
		job.setDate(new Timestamp(nightly.getTimeInMillis()));
		// The job is stored through the control factory, where the server looks for due jobs.
		control.add(job);

		server.runDueJobs();

		// The state is written by the server, so the local object has to be refreshed.
		control.refreshObject(job);
		assertEquals(job.getLogData(), BaselineJob.WorkingState.DONE, job.getState());
		BaselineControl baseline = null;
		for (BaselineControl bc : control.getValidControls()) {
			if (bc.getName().equals("Stand_Dezember")) {
				baseline = bc;
			}
		}
		// The new baseline takes the empty slot that DatabaseSetup prepared.
		assertEquals(DatabaseSetup.EMPTY_SLOT, baseline.getSchemeName());
		assertEquals(BaselineControl.Type.TAG, baseline.getType());
		DBFactoryClient fct = login(baseline);
		assertTrue(fct.isBaseline());
		// The baseline holds a copy of the master, including the bus made in setup.
		assertEquals(1, fct.readAllObjectsWithName(CANBus.class, "Antrieb_CAN").size());
		fct.logoutOfDatabase();
	}
}
