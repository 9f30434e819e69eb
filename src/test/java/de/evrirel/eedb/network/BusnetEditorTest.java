package de.evrirel.eedb.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldTypePosition;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.errorhandling.EEDBErrorHandler;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.global.subpanels.CANMessageTriggeringTableModel;
import de.evrirel.eedb.network.ui.dialog.user.LoginDialog;
import de.evrirel.eedb.network.ui.sbt.dialog.SBTCompleteSignalDialog;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.exceptions.DatabaseException;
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
 * as read back from the database, and saves a review; default values saved per configuration and
 * identifier sequences generated from the pool the setup makes.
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

	private void setUpDatabase() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("eedb.database.dir", tmp.newFolder("database").getPath());
		// EEDBProperties keeps the last user in the home folder
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		DatabaseSetup.main(new String[0]);
	}

	@Test(timeout = 300000)
	public void administratorLogsInAndSavesCreatesAndDeletes() throws Exception {
		setUpDatabase();

		fct = loginInEditor();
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

		// a LIN bus parameter's decimals come back as typed: 19.2 kbit/s, and 20 ms as 20
		LINBusParameter parameter = (LINBusParameter) ElementHelper.createElement(fct, "LP_1", LINBusParameter.class);
		parameter.setSpeed(new BigDecimal("19.2"));
		parameter.setTimeBase(new BigDecimal("20"));
		assertTrue("parameter not saved", fct.commitAndResume());
		fct.clearCache(true);
		parameter = (LINBusParameter) fct.readAllObjectsWithName(LINBusParameter.class, "LP_1").iterator().next();
		assertEquals("19.2", parameter.getSpeed().toString());
		assertEquals("20", parameter.getTimeBase().toString());

		Review review = (Review) fct.registerObject(fct.newInstance(Review.class));
		review.setEcuType((EcuType) ElementHelper.createElement(fct, "ECU type", EcuType.class));
		assertTrue("review not saved", fct.commitAndResume());
		assertEquals(1, fct.readAllObjects(Review.class).size());
	}

	/**
	 * Konfiguration > Standardwerte, CAN table: a cycle time for the message type Application in
	 * GLOBAL and in a sub-configuration, saved; after a new login a CAN message added to a bus in the
	 * sub-configuration, as its triggering table adds it, gets that configuration's cycle time.
	 */
	@Test(timeout = 300000)
	public void defaultValuesAreSavedAndGivenToANewTriggering() throws Exception {
		setUpDatabase();
		fct = login();
		Configuration global = fct.registerObject((Configuration) fct.readAllObjectsWithName(Configuration.class, "GLOBAL").iterator().next());
		fct.setConfiguration(global);
		Configuration project = (Configuration) ElementHelper.createElement(fct, "Projekt_X", Configuration.class);
		project.setSuperConfiguration(global);
		DefaultValuesEntry application = null;
		for (DefaultValuesEntry entry : fct.registerObject((DefaultValuesElement) fct.readAllObjectsWithAttribute(
				DefaultValuesElement.class, DefaultValuesElement.NAME_REF, DefaultValuesElement.TABLE_CAN).iterator().next()).getDefValuesEntries()) {
			if (entry.getName().equals(CANMsgType.TYPE_APPLICATION.toString())) {
				application = entry;
			}
		}
		assertNotNull("no CAN entry for Application", application);
		application.setCycleTime1Prim(global, new InheritablePositiveBigDecimal(100));
		application.setCycleTime1Prim(project, new InheritablePositiveBigDecimal(200));
		assertTrue("default values not saved", fct.commitAndResume());
		fct.logoutOfDatabase();
		fct = null;

		fct = loginInEditor();
		project = fct.registerObject((Configuration) fct.readAllObjectsWithName(Configuration.class, "Projekt_X").iterator().next());
		fct.setConfiguration(project);
		CANBus bus = (CANBus) ElementHelper.createElement(fct, "Bus1", CANBus.class);
		CANMessageTriggeringTableModel triggerings = new CANMessageTriggeringTableModel();
		triggerings.setFactory(fct);
		triggerings.setBus(bus);
		assertTrue(triggerings.addRow((CANMessage) ElementHelper.createElement(fct, "Motor_01", CANMessage.class)));
		assertEquals(200, triggerings.getTriggering(0).getCycleTime1(project).intValue());
	}

	/**
	 * Generieren in a structure's E2E tab, as the panel asks the factory: a free dynamic and a free
	 * static identifier sequence of the structure's length; once saved, the next dynamic one of that
	 * length is another, of another length the same.
	 */
	@Test(timeout = 300000)
	public void generatedIdentifierSequencesComeFromThePool() throws Exception {
		setUpDatabase();
		fct = login();
		MessageStructure structure = (MessageStructure) ElementHelper.createElement(fct, "Motor_01_Struct", MessageStructure.class);
		structure.setDeclaredLength(8);
		PDUConstant dynamic = fct.readNextFreePDUConstant(false, 8);
		PDUConstant fixed = fct.readNextFreePDUConstant(true, 8);
		assertNotNull("no free dynamic sequence", dynamic);
		assertNotNull("no free static sequence", fixed);
		structure.setDynamicPDUConstant(fct.registerObject(dynamic));
		structure.setStaticPDUConstant(fct.registerObject(fixed));
		assertTrue(fct.commitAndResume());

		assertEquals(16, dynamic.getValueAsNumbers().size());
		assertTrue(fixed.isStaticKennfolge());
		assertEquals(fixed.getValueAsNumbers().get(0).intValue(), fixed.getDecimalStaticValue());
		assertFalse(dynamic.getName().equals(fct.readNextFreePDUConstant(false, 8).getName()));
		assertEquals(dynamic.getName(), fct.readNextFreePDUConstant(false, 10).getName());
	}

	/**
	 * MOST field positions of a record and of a record type, saved in their shared table: read back
	 * from the database, each comes back as its own kind.
	 */
	@Test(timeout = 300000)
	public void recordAndRecordTypeFieldPositionsComeBackAsSaved() throws Exception {
		setUpDatabase();
		fct = login();
		fct.registerNewObject(new RecordFieldPosition());
		fct.registerNewObject(new RecordFieldTypePosition());
		assertTrue("positions not saved", fct.commitAndResume());
		fct.clearCache(true);
		Collection<RecordFieldPosition> records = fct.readAllObjects(RecordFieldPosition.class);
		Collection<RecordFieldTypePosition> recordTypes = fct.readAllObjects(RecordFieldTypePosition.class);
		assertEquals(1, records.size());
		assertEquals(RecordFieldPosition.class, records.iterator().next().getClass());
		assertEquals(1, recordTypes.size());
		assertEquals(RecordFieldTypePosition.class, recordTypes.iterator().next().getClass());
	}

	/**
	 * A bus name longer than its column, unsaved when a new unit of work starts (as an import's
	 * startRegister starts one): the failed write is reported as a database error, not thrown.
	 */
	@Test(timeout = 300000)
	public void unsavedChangeThatFailsIsReportedWhenANewUnitOfWorkStarts() throws Exception {
		setUpDatabase();
		final List<Integer> reported = new ArrayList<Integer>();
		fct = login(new Fail() {
			public int handleDatabaseException(DatabaseException dbe) {
				reported.add(dbe.getDatabaseErrorCode());
				return 1;
			}
		});
		ElementHelper.createElement(fct, String.format("%300s", "Bus1"), CANBus.class);
		fct.startRegister();
		assertEquals(Collections.singletonList(12899), reported);
	}

	/**
	 * SBT "Daten vervollständigen": the dialog shows the function type that the signal has, not
	 * the list's first one.
	 */
	@Test(timeout = 300000)
	public void completeSignalDialogShowsTheSignalsFunctionType() throws Exception {
		setUpDatabase();
		fct = loginInEditor();
		Signal signal = (Signal) ElementHelper.createElement(fct, "Tuer_CRC", Signal.class);
		signal.setDBCGenSigFuncType(Signal.DbcGenSigFuncType.CRC8);
		final SBTCompleteSignalDialog dialog = new SBTCompleteSignalDialog(fct, signal);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog.open(false);
			}
		});
		assertEquals(Signal.DbcGenSigFuncType.CRC8, find(dialog, JComboBox.class, null).getSelectedItem());
		dialog.dispose();
	}

	/** The Administrator's login from the login dialog over the main window, as BusnetEditor starts. */
	private static DBFactoryClient loginInEditor() throws Exception {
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
		assertNotNull("not logged in", MainController.getInstance().getFactory());
		return (DBFactoryClient) MainController.getInstance().getFactory();
	}

	/** The Administrator's login, which fails where the editor would show an error dialog. */
	private static DBFactoryClient login() {
		return login(new Fail());
	}

	private static DBFactoryClient login(EEDBErrorHandler fail) {
		DBFactoryClient client = new DBFactoryClient(fail, null, DatabaseSetup.SCHEMA, DBFactory.getDBProductionConnectionString());
		client.loginToDatabase("Administrator", DatabaseSetup.PASSWORD);
		return client;
	}

	private static class Fail implements EEDBErrorHandler {
		public void error(Component parent, Throwable throwable) {
			throw new AssertionError(throwable);
		}

		public void error(Component parent, Throwable throwable, String desc) {
			throw new AssertionError(desc, throwable);
		}

		public int handleDatabaseException(DatabaseException dbe) {
			throw new AssertionError(dbe);
		}

		public Throwable createExtendedException(String message, Throwable tle) {
			return GUIErrorHandler.getInstance().createExtendedException(message, tle);
		}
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
