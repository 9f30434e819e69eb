package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.user.LoginDialog;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.evrirel.eedb.network.util.ElementHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.jdbc.DatabaseSetup;

/**
 * The network editor on the database as BusnetEditor starts it, on the stand-in database in a fresh
 * folder set up as README says (DatabaseSetup): the administrator logs in from the login dialog
 * over the main window, creates a CAN bus as the editor's "new element" does, saves it, deletes it
 * as read back from the database, and saves a review.
 */
public class BusnetEditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userHome;

	private DBFactoryClient fct;

	@After
	public void dispose() {
		// EclipseLink hands an open session to the next login on the same URL and account, so a
		// later test's database would be reached through this one's connections
		if (fct != null) {
			fct.logoutOfDatabase();
		}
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

	@Test(timeout = 300000)
	public void administratorLogsInAndSavesCreatesAndDeletes() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("eedb.database.dir", tmp.newFolder("database").getPath());
		// EEDBProperties keeps the last user in the home folder
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		DatabaseSetup.main(new String[0]);

		BusnetEditor.main(new String[0]);

		final LoginDialog dialog = waitForLoginDialog();
		assertNotNull("no login dialog", dialog);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(dialog, JTextField.class, null).setText("Administrator");
				find(dialog, JPasswordField.class, null).setText(DatabaseSetup.PASSWORD);
				find(dialog, JButton.class, "OK").doClick();
			}
		});
		for (int i = 0; i < 300 && MainController.getInstance().getFactory() == null; i++) {
			Thread.sleep(100);
		}
		fct = (DBFactoryClient) MainController.getInstance().getFactory();
		assertNotNull("not logged in", fct);
		assertEquals(DatabaseSetup.SCHEMA, fct.getDBApplicationUser());

		CANBus bus = (CANBus) ElementHelper.createElement(fct, "Bus1", CANBus.class);
		ConfigurationHelper.addElementToCurrentConfiguration(fct, bus);
		assertTrue("bus not saved", fct.commitAndResume());
		// read back from the database, as after "Daten neu laden"
		fct.clearCache(true);
		Collection<CANBus> saved = fct.readAllObjectsWithName(CANBus.class, "Bus1");
		assertEquals(1, saved.size());
		fct.deleteObject(saved.iterator().next());
		assertTrue("bus not deleted", fct.commitAndResume());
		assertTrue(fct.readAllObjectsWithName(CANBus.class, "Bus1").isEmpty());

		Review review = (Review) fct.registerObject(fct.newInstance(Review.class));
		review.setEcuType((EcuType) ElementHelper.createElement(fct, "ECU type", EcuType.class));
		assertTrue("review not saved", fct.commitAndResume());
		assertEquals(1, fct.readAllObjects(Review.class).size());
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
