/*
 * Drives the database admin tool through its Swing components and checks the results in the
 * database. A class-wide setup points the home folder and the database folder at temporary places,
 * builds the database, and runs one baseline job so that a tag baseline exists. Each test starts
 * the tool and logs in through its form. It clicks buttons later on the event thread, answers
 * option dialogs, and polls the output area or the database until a marker or value appears. All
 * tests share that database, and two of them undo their changes in finally blocks.
 */
package de.evrirel.eedb.dbtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.JobServer;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineJob;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.INISettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.jdbc.DatabaseSetup;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database admin tool as DBToolMain starts it: its first screen is the login form, whose
 * Login button waits for the fields to be filled; then its jobs, as a user runs them, on the
 * database kept as its administrator does: the control account, the master baseline and a ready
 * tag baseline that the job server copied from it, whose accounts have the control account's
 * password, as the tool logs in to every baseline with the password of its login. Migration and archive run sqlplus and expdp: their
 * stand-ins in stubs/bin, on the tests' PATH (pom.xml), find the database in EEDB_DATABASE_DIR.
 */
public class DBToolMainTest {

	/**
	 * One password for every account used here: the control account, the administrator and each
	 * baseline schema that query() logs in to.
	 */
	private static final String PASSWORD = DatabaseSetup.PASSWORD;

	private static final String MASTER = DatabaseSetup.SCHEMA;

	/**
	 * Schema that the baseline job fills; the tests look it up in the combo box items and in
	 * BASELINE_CONTROL rows.
	 */
	private static final String TAG = DatabaseSetup.EMPTY_SLOT;

	/**
	 * A class rule lives from before setUpDatabase until after restore, so the home, dumps and
	 * script files outlive every single test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The user.home value from before the class; null means setup stopped before swapping it, and
	 * restore then leaves the property alone.
	 */
	private static String userHome;

	/**
	 * Typed into the login form's last field; archive dumps are expected here, and the next start
	 * must show it again.
	 */
	private static File dumps;

	/** Holds the database open here, so that the stand-ins' processes connect to it through this one. */
	private static Connection database;

	/**
	 * The current test's main window, set by start() and used by every lookup.
	 */
	private Frame frame;

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		// On a headless machine the whole class is skipped before any property changes.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// DBToolProperties keeps the login entries in the home folder
		userHome = System.getProperty("user.home");
		// Login entries that the tool writes go to this temporary folder instead of the real home.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		dumps = tmp.newFolder("dumps");
		// EEDB_DATABASE_DIR must be set, or the File constructor fails on null; old files are
		// deleted so the setup builds the database afresh.
		File folder = new File(System.getenv("EEDB_DATABASE_DIR"));
		folder.mkdirs();
		for (File f : folder.listFiles()) {
			f.delete();
		}
		System.setProperty("eedb.database.dir", folder.getPath());

		// Creates the control account, the master baseline and the empty slot.
		DatabaseSetup.main(new String[0]);
		String url = DBFactory.getDBProductionConnectionString();
		// Stays open until restore; execute() runs its statements through it.
		database = DriverManager.getConnection(url, INISettings.getParameter("ControlDbUser"), PASSWORD);
		// The empty slot becomes a ready tag baseline: the job server's copy of the master baseline,
		// from a baseline job as the editor's baseline dialog makes it.
		Control control = new Control();
		// The control factory must be logged in before getMasterBaseline and add.
		control.loginToDatabase();
		BaselineJob job = new BaselineJob();
		job.setSource(control.getMasterBaseline());
		job.setTargetName("Stand");
		job.setDate(new Timestamp(System.currentTimeMillis()));
		control.add(job);
		DBFactoryClient fct = new DBFactoryClient(GUIErrorHandler.getInstance(), null, MASTER, url);
		// The job server works with an administrator client on the master schema and with the
		// control factory; it copies the master into the tag slot.
		fct.loginToDatabase("Administrator", PASSWORD);
		new JobServer(fct, control).runDueJobs();
		fct.logoutOfDatabase();
		control.close();
	}

	/** The job server's control factory, closed after its job. */
	private static class Control extends DBFactoryControl {
		/**
		 * Closes the EntityManagerFactory behind the inherited em, so a later Control opens its
		 * own.
		 */
		void close() {
			em.getEntityManagerFactory().close();
		}
	}

	@AfterClass
	public static void restore() throws Exception {
		// Null when setup failed before connecting.
		if (database != null) {
			database.close();
		}
		System.clearProperty("eedb.database.dir");
		if (userHome != null) {
			System.setProperty("user.home", userHome);
		}
	}

	@After
	public void dispose() {
		// getWindows also lists earlier windows; disposing them all, dialogs included, lets the
		// next start and dialog() see only new ones.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	@Test
	public void showsLoginForm() throws Exception {
		start();
		JButton login = find(frame, JButton.class, "Login");
		assertNotNull("no Login button", login);
		// Disabled while the form is still empty.
		assertFalse(login.isEnabled());
	}

	@Test
	public void refusesWrongPasswordAndKeepsEntriesForNextStart() throws Exception {
		start();
		login("wrong");
		// The error message is dismissed; a missing tabbed pane shows the form is still up.
		answer(JOptionPane.OK_OPTION);
		assertEquals(null, find(frame, JTabbedPane.class, null));
		login(PASSWORD);
		assertNotNull("not logged in", find(frame, JTabbedPane.class, null));
		frame.dispose();

		// A second start in the same JVM reads the saved entries: the user field comes back empty,
		// while host, port, service and directory are kept.
		start();
		List<JTextComponent> fields = find(frame, JTextComponent.class);
		assertEquals("", fields.get(0).getText());
		assertEquals("localhost", fields.get(2).getText());
		assertEquals("1521", fields.get(3).getText());
		assertEquals("EEDB", fields.get(4).getText());
		assertEquals(dumps.getPath(), fields.get(5).getText());
	}

	@Test
	public void archiveWritesDumpAndEmptiesTagBaseline() throws Exception {
		loggedIn();
		// The first combo box is the baseline chooser, whose items are BaselineControl objects.
		final JComboBox<?> baselines = find(frame, JComboBox.class, null);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < baselines.getItemCount(); i++) {
				if (((BaselineControl) baselines.getItemAt(i)).getSchemeName().equals(TAG)) {
					baselines.setSelectedIndex(i);
				}
			}
			// Unchecked means the baseline is archived before it is emptied.
			find(frame, AbstractButton.class, "Baseline nur leeren / keine Archivierung").setSelected(false);
		});
		click("Archivierung starten");
		answer(JOptionPane.YES_OPTION);
		String log = waitForText("Fertig");

		// Exactly one file named TAG_….dmp is expected; the log text serves as the assertion
		// message.
		String[] dump = dumps.list((dir, name) -> name.startsWith(TAG + "_") && name.endsWith(".dmp"));
		assertEquals(log, 1, dump.length);
		assertTrue(new String(Files.readAllBytes(new File(dumps, dump[0]).toPath()), StandardCharsets.UTF_8)
				.contains("CREATE SCHEMA IF NOT EXISTS \"" + TAG + "\""));
		assertEquals(log, "EMPTY", query(INISettings.getParameter("ControlDbUser"), "SELECT WORKING_STATE FROM BASELINE_CONTROL WHERE SCHEMA_NAME = ?", TAG));
		// Logging in as TAG still works and finds no tables left.
		assertEquals("0", query(TAG, "SELECT COUNT(*) FROM USER_TABLES"));
	}

	@Test
	public void emptyingKeepsTheBaselineReadyWhenItsCleanupFails() throws Exception {
		String control = INISettings.getParameter("ControlDbUser");
		String sql = "SELECT WORKING_STATE FROM BASELINE_CONTROL WHERE SCHEMA_NAME = ?";
		// Saved so that finally can put the original state back.
		String state = query(control, sql, TAG);
		// the tag baseline's account has a password of its own, so the tool cannot log in to clean it
		execute("ALTER USER " + TAG + " SET PASSWORD ?", "other");
		// Forces the ready state, whatever the archive test left.
		execute("UPDATE BASELINE_CONTROL SET WORKING_STATE = 'RDY' WHERE SCHEMA_NAME = ?", TAG);
		DBConnectionFactory.closeConnection(TAG);
		try {
			loggedIn();
			final JComboBox<?> baselines = find(frame, JComboBox.class, null);
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < baselines.getItemCount(); i++) {
					if (((BaselineControl) baselines.getItemAt(i)).getSchemeName().equals(TAG)) {
						baselines.setSelectedIndex(i);
					}
				}
				find(frame, AbstractButton.class, "Baseline nur leeren / keine Archivierung").setSelected(true);
			});
			// The run counts as done when the combo box gets a new model; the loop waits up to 60
			// s for that.
			ComboBoxModel<?> before = baselines.getModel();
			click("Archivierung starten");
			answer(JOptionPane.YES_OPTION);
			// the run ends by reloading the baselines
			for (int i = 0; i < 600 && baselines.getModel() == before; i++) {
				Thread.sleep(100);
			}
			// The failed cleanup must leave the state at RDY.
			assertEquals("RDY", query(control, sql, TAG));
		} finally {
			// Restores password and state even when an assertion failed, since later tests use
			// TAG.
			execute("ALTER USER " + TAG + " SET PASSWORD ?", PASSWORD);
			execute("UPDATE BASELINE_CONTROL SET WORKING_STATE = ? WHERE SCHEMA_NAME = ?", state, TAG);
		}
	}

	@Test
	public void consistencyCheckRunsAllChecks() throws Exception {
		loggedIn();
		selectTab("Konsistenzprüfung");
		click("Konsistenz prüfen");
		String log = waitForText("Fertig");
		assertTrue(log, log.contains("Prüfe Defaultwerte in Baselines"));
		// the copied baseline has the master's indexes
		assertTrue(log, log.contains("Prüfe Baselines auf Indexes FK/UK Constraints...\n   OK"));
		// no check stopped or left a baseline out
		assertFalse(log, log.contains("Fehler") || log.contains("ignoriert"));
	}

	@Test
	public void consistencyCheckReportsIndexesAndConstraintsOfABaselineThatLacksBoth() throws Exception {
		// a ready baseline whose schema holds nothing
		String bare = TAG + "_BARE";
		// An empty schema with its own user and the shared password, so query() and the tool can
		// log in to it.
		execute("CREATE USER " + bare + " PASSWORD ? ADMIN", PASSWORD);
		execute("CREATE SCHEMA " + bare + " AUTHORIZATION " + bare);
		Control control = new Control();
		control.loginToDatabase();
		BaselineControl bc = new BaselineControl();
		bc.setName("Bare");
		bc.setSchemeName(bare);
		bc.setType(BaselineControl.Type.TAG);
		// Registered as a ready tag baseline so that the consistency check includes it.
		bc.setState(BaselineControl.State.RDY);
		bc.setDate(new Date());
		control.add(bc);
		control.close();
		try {
			loggedIn();
			selectTab("Konsistenzprüfung");
			click("Konsistenz prüfen");
			// This heading follows the index and constraint check, so both reports are in the log
			// by then.
			String log = waitForText("Prüfe Baselines auf korrekte Columns");
			assertTrue(log, log.contains("(Schema: " + bare + ", typ: index)"));
			assertTrue(log, log.contains("(Schema: " + bare + ", typ: constraint)"));
		} finally {
			// Waits for the last check to start before the schema is dropped beneath it.
			waitForText("Prüfe Defaultwerte in Baselines");
			DBConnectionFactory.closeConnection(bare);
			execute("DELETE FROM BASELINE_CONTROL WHERE SCHEMA_NAME = ?", bare);
			execute("DROP SCHEMA " + bare + " CASCADE");
			execute("DROP USER " + bare);
		}
	}

	@Test
	public void migrationRunsScriptOnEachReadyBaseline() throws Exception {
		final File script = tmp.newFile("migration.sql");
		Files.write(script.toPath(), "UPDATE VERSIONNUMBER SET VERSION = 'migrated';\n".getBytes(StandardCharsets.UTF_8));
		loggedIn();
		selectTab("Migration");
		click("Choose");
		// Choose opens a modal chooser; click() posts it later, so this thread can find the
		// dialog.
		final JFileChooser chooser = find(waitForDialog(), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(script);
			chooser.approveSelection();
		});
		click("Migrieren");
		answer(JOptionPane.YES_OPTION);

		List<String> ready = new ArrayList<String>();
		// Read after confirming; each ready schema is then polled up to 60 s for the new version.
		try (ResultSet rs = database.createStatement().executeQuery("SELECT SCHEMA_NAME FROM BASELINE_CONTROL WHERE WORKING_STATE = 'RDY'")) {
			while (rs.next()) {
				ready.add(rs.getString(1));
			}
		}
		assertFalse(ready.isEmpty());
		for (String schema : ready) {
			for (int i = 0; i < 600 && !"migrated".equals(query(schema, "SELECT VERSION FROM VERSIONNUMBER")); i++) {
				Thread.sleep(100);
			}
			assertEquals(schema, "migrated", query(schema, "SELECT VERSION FROM VERSIONNUMBER"));
		}
	}

	private void start() throws Exception {
		// main returns before the window shows, so the frame is polled up to 10 s by its title.
		DBToolMain.main(new String[] { "-ezconnect" });
		frame = null;
		for (int i = 0; i < 100 && frame == null; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Frame && w.isShowing() && "Datenbanktool".equals(((Frame) w).getTitle())) {
					frame = (Frame) w;
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("no window Datenbanktool", frame);
	}

	private void loggedIn() throws Exception {
		start();
		login(PASSWORD);
		assertNotNull("not logged in", find(frame, JTabbedPane.class, null));
	}

	/**
	 * Fills the login form (user, password, host, port, service, directory) and clicks Login.
	 */
	private void login(String password) throws Exception {
		final List<JTextComponent> fields = find(frame, JTextComponent.class);
		// The order must match the form's fields in find() order: user, password, host, port,
		// service, directory.
		final String[] values = { INISettings.getParameter("ControlDbUser"), password, "localhost", "1521", "EEDB", dumps.getPath() };
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < values.length; i++) {
				fields.get(i).setText(values[i]);
			}
		});
		click("Login");
		// Waits up to 30 s for either the tabs, on success, or a dialog, on error.
		for (int i = 0; i < 300 && find(frame, JTabbedPane.class, null) == null && dialog() == null; i++) {
			Thread.sleep(100);
		}
	}

	/** Clicks the button later, as it may open a modal dialog. */
	private void click(String text) throws Exception {
		final JButton button = find(frame, JButton.class, text);
		assertNotNull("no button " + text, button);
		// Posted instead of run, so a modal dialog opened by the click doesn't block this thread.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	private void selectTab(final String title) throws Exception {
		final JTabbedPane tabs = find(frame, JTabbedPane.class, null);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	/** Answers the message or question dialog that shows. */
	private void answer(final int option) throws Exception {
		final JOptionPane pane = find(waitForDialog(), JOptionPane.class, null);
		// Setting the pane's value is what pressing one of its buttons does.
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
	}

	/**
	 * The first showing JDialog in getWindows order, or null.
	 */
	private static JDialog dialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				return (JDialog) w;
			}
		}
		return null;
	}

	private static JDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 100 && dialog() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("no dialog", dialog());
		return dialog();
	}

	/** The text of the shown tab's output once it holds the end marker. */
	private String waitForText(String end) throws Exception {
		JTabbedPane tabs = find(frame, JTabbedPane.class, null);
		// The first text area inside the selected tab holds that tab's output.
		JTextArea output = find((Container) tabs.getSelectedComponent(), JTextArea.class, null);
		for (int i = 0; i < 600 && !output.getText().contains(end); i++) {
			Thread.sleep(100);
		}
		assertTrue(output.getText(), output.getText().contains(end));
		return output.getText();
	}

	/**
	 * Logs in as the schema with the shared password and binds each parameter as a string, from
	 * index 1; returns the first column of the first row, or null when there is no row.
	 */
	private static String query(String schema, String sql, String... parameters) throws Exception {
		try (Connection c = DriverManager.getConnection(DBFactory.getDBProductionConnectionString(), schema, PASSWORD);
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				ps.setString(i + 1, parameters[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Runs on the control connection held since setup.
	 */
	private static void execute(String sql, String... parameters) throws Exception {
		try (PreparedStatement ps = database.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				ps.setString(i + 1, parameters[i]);
			}
			ps.execute();
		}
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (T t : find(c, type)) {
			// The text is read through an AbstractButton cast, so pass text only for button types;
			// with null the first match in depth-first order is returned.
			if (text == null || text.equals(((AbstractButton) t).getText())) {
				return t;
			}
		}
		return null;
	}

	/** The components of the type in the container, in their order. */
	private static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}
}
