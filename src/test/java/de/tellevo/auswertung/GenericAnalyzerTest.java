/*
 * Runs the analyzers' main methods against a local database and reads the duplicate counts from
 * what they print to standard output. Before each test the database directory property is set to a
 * fresh temporary folder, and after the test it is removed again. One test first stores two
 * equally named CAN messages under a configuration and then runs MessageAnalzyer. While that run
 * lasts, a log4j appender collects the log so it can be searched afterwards.
 */
package de.tellevo.auswertung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.LOG;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An analyzer as its command line starts it (user, password, connection) against a fresh
 * database on this machine: it logs in as the administrator, whose schema gets its tables from
 * the JPA mappings, and prints its report.
 */
public class GenericAnalyzerTest {

	private static final String URL = "jdbc:oracle:thin:@localhost:1521/ANALYZER";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void useDatabaseFolder() {
		// Each test gets its own empty folder, so data stored by one test cannot reach another.
		System.setProperty("eedb.database.dir", tmp.getRoot().getPath());
	}

	@After
	public void clearDatabaseFolder() {
		// Clearing the property keeps the folder of a finished test from being used by later tests
		// in the same JVM.
		System.clearProperty("eedb.database.dir");
	}

	@Test
	public void printsReportOfEmptyDatabase() throws Exception {
		String report = report(() -> GenericAnalyzer.main(new String[] { "Administrator", "admin", URL }));
		// With no stored objects the report counts zero groups; passing the report as the message
		// shows its full text when the check fails.
		assertTrue(report, report.contains("0 duplicates in 0 groups."));
	}

	@Test
	public void messageAnalyzerComparesAttributesOfTheConfiguration() throws Exception {
		DBFactoryClient fct = new DBFactoryClient(GUIErrorHandler.getInstance(), null, "Administrator", URL);
		fct.loginToDatabase("Administrator", "admin");
		Configuration cfg = new Configuration("GLOBAL");
		fct.registerNewObject(cfg);
		// Two messages named ACC_01 make one group holding one duplicate, which is what the
		// assertion below expects.
		for (int i = 0; i < 2; i++) {
			CANMessage message = new CANMessage();
			message.setName("ACC_01");
			fct.registerNewObject(message);
			cfg.addElement(message);
		}
		// The objects are committed before logging out so that the analyzer, which logs in on its
		// own, finds them.
		fct.commitAndNew();
		fct.logoutOfDatabase();
		StringWriter log = new StringWriter();
		// The appender collects logger output only while the analyzer runs and is removed in
		// finally, so it never stays attached to the shared logger.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		LOG.logger().addAppender(appender);
		try {
			String report = report(() -> MessageAnalzyer.main(new String[] { "Administrator", "admin", URL }));
			assertTrue(report, report.contains("1 duplicates in 1 groups."));
		} finally {
			LOG.logger().removeAppender(appender);
		}
		// send type, check constant, PDU constants and delay time are not skipped
		assertFalse(log.toString(), log.toString().matches("(?s).*NoSuchMethodException[^\\n]*(DBCGenMsg|DbcGenMsg).*"));
	}

	@Test
	public void enumFieldsAreCompared() {
		FlexRayFrame dynamic = new FlexRayFrame();
		FlexRayFrame fixed = new FlexRayFrame();
		fixed.setFrameLayout(Frame.FrameLayout.Static);
		// The two frames differ only in the layout set on the second one, so check counts exactly
		// one differing field.
		assertEquals(1, GenericAnalyzer.create(Frame.class, "Administrator", "admin", URL).check(dynamic, fixed));
	}

	private static String report(Runnable analyzer) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush and UTF-8 match the decoding below; finally restores the original stream even
		// when the analyzer throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			analyzer.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}
}
