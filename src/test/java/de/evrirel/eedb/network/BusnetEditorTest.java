package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.user.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The network editor on the database as BusnetEditor starts it: the login dialog appears over
 * the main window, and the administrator of the master baseline logs in from it. The database is
 * the stand-in on this machine (busnet.ini), in a fresh folder; the test first sets up what the
 * database administrator keeps there: the control and application accounts, the master baseline,
 * a root configuration and the schema version.
 */
public class BusnetEditorTest {

	/** Password of the control account in busnet.ini (ControlDbPw, encrypted there) */
	private static final String CONTROL_PASSWORD = "control";

	private static final String SCHEMA = "BUSNET";

	private static final String SCHEMA_PASSWORD = "busnet";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userHome;

	@After
	public void dispose() {
		for (Window w : Window.getWindows()) {
			if (w instanceof MainFrame) {
				w.dispose();
			}
		}
		System.clearProperty("eedb.database.dir");
		if (userHome != null) {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	public void administratorLogsInFromLoginDialog() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("eedb.database.dir", tmp.newFolder("database").getPath());
		// EEDBProperties keeps the last user in the home folder
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		String url = DBFactory.getDBProductionConnectionString();
		Class.forName("oracle.jdbc.OracleDriver");

		// The first account creates the database as its administrator.
		try (Connection c = DriverManager.getConnection(url, INISettings.getParameter("ControlDbUser"), CONTROL_PASSWORD);
				Statement s = c.createStatement()) {
			s.execute("CREATE USER " + SCHEMA + " PASSWORD '" + SCHEMA_PASSWORD + "' ADMIN");
		}
		DBFactoryControl control = new DBFactoryControl();
		control.loginToDatabase();
		BaselineControl master = new BaselineControl();
		master.setName("Master");
		master.setSchemeName(SCHEMA);
		master.setType(BaselineControl.Type.MASTER);
		master.setState(BaselineControl.State.RDY);
		master.setDate(new Date());
		control.add(master);

		DBFactoryClient fct = new DBFactoryClient(GUIErrorHandler.getInstance(), null, SCHEMA, url);
		fct.loginToDatabase("Administrator", SCHEMA_PASSWORD);
		fct.registerNewObject(new Configuration("GLOBAL"));
		fct.commitAndNew();
		fct.logoutOfDatabase();
		try (Connection c = DriverManager.getConnection(url, SCHEMA, SCHEMA_PASSWORD); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE VERSIONNUMBER (VERSION VARCHAR2(20))");
			try (PreparedStatement insert = c.prepareStatement("INSERT INTO VERSIONNUMBER (VERSION) VALUES (?)")) {
				// the schema version is the major.minor part of the program's version
				insert.setString(1, ApplicationContext.getGlobals().getVersion().replaceFirst("^(\\d+\\.\\d+).*", "$1"));
				insert.executeUpdate();
			}
		}

		BusnetEditor.main(new String[0]);

		final LoginDialog dialog = waitForLoginDialog();
		assertNotNull("no login dialog", dialog);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(dialog, JTextField.class, null).setText("Administrator");
				find(dialog, JPasswordField.class, null).setText(SCHEMA_PASSWORD);
				find(dialog, JButton.class, "OK").doClick();
			}
		});
		for (int i = 0; i < 300 && MainController.getInstance().getFactory() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("not logged in", MainController.getInstance().getFactory());
		assertEquals(SCHEMA, ((DBFactoryClient) MainController.getInstance().getFactory()).getDBApplicationUser());
	}

	private static LoginDialog waitForLoginDialog() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof LoginDialog && w.isShowing()) {
					return (LoginDialog) w;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
