package de.tellevo.auswertung;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An analyzer as its command line starts it (user, password, connection) against a fresh
 * database on this machine: it logs in as the administrator, whose schema gets its tables from
 * the JPA mappings, and prints its report.
 */
public class GenericAnalyzerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsReportOfEmptyDatabase() throws Exception {
		System.setProperty("eedb.database.dir", tmp.getRoot().getPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			GenericAnalyzer.main(new String[] { "Administrator", "admin", "jdbc:oracle:thin:@localhost:1521/ANALYZER" });
		} finally {
			System.setOut(stdout);
			System.clearProperty("eedb.database.dir");
		}
		String report = out.toString("UTF-8");
		assertTrue(report, report.contains("0 duplicates in 0 groups."));
	}
}
