package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.Network;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IFactoryController;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ActionLogger;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.MainStatusBar;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.user.LoginDialog;
import de.evrirel.eedb.network.ui.dialog.user.PasswordChangeDialog;
import de.evrirel.eedb.network.ui.dialog.user.PasswordChangeResult;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import org.eclipse.persistence.exceptions.DatabaseException;

/**
 * Diese Klasse ist verantwortlich, um sich mit einem Oracle-Account <br>
 * gegen die SVA-Datenbank zu authentifizieren. <br>
 * <br>
 * - wichtig ist, dass alle Login- und Change-Password-Operationen <br>
 * dieses Users nur in diesem Controller erfolgen.
 */
public class LoginController extends AbstractAdditionalController
{
	/**
	 * Mit dieser Instanz wird die Factory erzeugt und mit dem <code>IFactoryController.setFactory(Factory)</code>
	 * in die View gereicht
	 */
	private final IFactoryController factoryController;

	/**
	 * Initialisiert dieses Objekt mit den uebergebenen Attributen
	 *
	 * @param _mainModel Main-Model
	 * @param _fc Factory-Controller um die Referenz der erzeugten BusinessObject-Factory durchzureichen
	 */
	public LoginController(MainModel _mainModel, IFactoryController _fc)
	{
		super(_mainModel);
		this.factoryController = _fc;
	}

	/**
	 * Diese Methode versucht, ein Development Login durchzufuehren, wenn die Anwendung
	 * im Development-Modus laeuft und noch kein User eingeloggt ist.
	 * Moeglich sind zur Zeit zwei Logins:
	 * 1.) als Administrator
	 * 2.) als Entwicklungs-User
	 * Wenn kein Development-Login moeglich ist, liefert diese Methode false.
	 * @return true, genau dann wenn ein User eingeloggt wurde.
	 */
	private boolean loginDevelopment()
	{
		if (!ApplicationContext.isDevelopment()) return false; // Kein Development-Login
		if (getFactory() != null) return false; // Der Benutzer ist bereits eingeloggt, Development-Login funktioniert nicht
		if (!(Network.containsArgument("-admin") || Network.containsArgument("-devuser"))) return false; // Kein Development-Login angefordert

		String username = Network.containsArgument("-admin") ? "Administrator" : "devuser";

		EEDBProperties.setUser(username);
		if (loginToDatabase(username, "<DEV_PASSWORD>", UIController.getDbFactoryControl().getMasterBaseline())) // Login successfull
		{
			ActionLogger.log(ActionLogger.Type.login, getFactory().getUser());
			return true;
		}

		// Login fehlgeschlagen
		return false;
	}

	/**
	 * Mit Hilfe von Nachfrage beim Benutzer und spezifischer Eingabe, kann sich ein <br>
	 * <i>Oracle-User</i> Accountname mit passendem Passwort gegen die Oracle-Datenbank authentifizieren.
	 *
	 * @return true, wenn erfolgreich eingeloggt werden konnte, ansonsten false
	 */
	public boolean login()
	{
		Assert.isTrue(ApplicationContext.isDBEditor()); // Darf nur zur Laufzeit der DB-Version passieren
		// Automatisches Einloggen im Development-Modus
		if (loginDevelopment()) return true;

		// Sonst normaler Login:
		DBFactoryClient oldFct = (DBFactoryClient) getFactory();

		LoginDialog dialog = new LoginDialog(getDefaultParentFrame(), EEDBProperties.getUser(),
		        DBFactory.getDBProductionConnectionString());
		while (true)
		{
			dialog.open();
			if (dialog.hasBeenCanceled())
			{
				// Nur erfolgreich, wenn bereits vorher ein User eingeloggt war
				return oldFct != null;
			}

			String username = dialog.getUser();
			String password = dialog.getPassword();
			BaselineControl baseline = dialog.getBaselineControl();
			LOG.logger().info("new baseline: " + baseline);

			if (username == null || password == null) continue;
			username = username.trim();
			EEDBProperties.setUser(username);

			// Logout the running factory if we are changing the user
			if (oldFct != null)
			{
				ActionLogger.log(ActionLogger.Type.logout, oldFct.getUser());
				oldFct.logoutOfDatabase();
				oldFct = null;
			}

			if (loginToDatabase(username, password, baseline))
			{
				// Bereits hier loggen, weil der User sich als neuer User in der ActionLogging-Protokollierung einreiht
				ActionLogger.log(ActionLogger.Type.login, getFactory().getUser());
				ElementCache.markReload(); // Eingeloggter User kann andere Rechte haben, d.h. Cache muss neu geladen werden
				return true;
			}
		}
	}

	/** Ermittelt den Status eines Oracle-Accounts.
	 * @param username Der zu pruefende Accountname.
	 * @param pw Passwort des zu pruefenden Accounts, muss zum username passen.
	 * @param baseline Baseline zur Zieldatenbank, mit welcher der Account-Status erfragt werden soll.
	 * @return Status des Oracle-Accounts.
	 */
	public LoginAccountStatus getAccountStatus(String username, String pw, BaselineControl baseline)
	{
		ResultSet res = null;
		Connection con = null;
		Statement stmt = null;

		LoginAccountStatus status = new LoginAccountStatus();

		try
		{
			String localUsername = username;
			// The Administrator login connects to the database as the baseline's schema account,
			// so the status check queries that account.
			if (username.equals("Administrator")) localUsername = baseline.getSchemeName();

			Class.forName("oracle.jdbc.OracleDriver");
			con = DriverManager.getConnection(DBFactory.getDBProductionConnectionString(), localUsername, pw);

			stmt = con.createStatement();
			// DAYS is a fractional day count from the expiry date minus the current date; it is
			// null when the account has no expiry date.
			res = stmt.executeQuery("SELECT ACCOUNT_STATUS,(EXPIRY_DATE-SYSDATE) AS DAYS FROM USER_USERS ");

			if (res.next())
			{
				// Status des Accounts ("OPEN", "EXPIRED" usw.)
				status.setStatusFromString(res.getString("ACCOUNT_STATUS"));

				// Anzahl der Tage, die das Passwort noch gueltig ist.
				// Das Feld ist null, wenn es sich um einen Account handelt, welcher nicht ablaeuft.
				status.setDaysFromObject(res.getObject("DAYS"));
			}
			else status.status = LoginAccountStatus.BasicStatus.ERROR;
		}
		catch (SQLException sqlEx)
		{
			status.status = LoginAccountStatus.BasicStatus.ERROR;
			// Any SQL failure, including wrong credentials, shows its dialog here; loginToDatabase
			// then returns false without a second message.
			handleDatabaseException(sqlEx.getErrorCode(), sqlEx);
		}
		catch (ClassNotFoundException ex)
		{
			status.status = LoginAccountStatus.BasicStatus.ERROR; // Oracle-Treiber nicht gefunden
		}
		finally
		{
			try
			{
				// Each close happens only if that resource was opened. An exception while closing
				// the statement skips closing the result set and the connection.
				if (stmt != null) stmt.close();
				if (res != null) res.close();
				if (con != null) con.close();
			}
			catch (SQLException sqlEx)
			{
				sqlEx.printStackTrace();
			}
		}

		return status;
	}

	/**
	 * Diese Methode versucht sich mit den uebergebenen Login-Daten gegen die Datenbank zu
	 * authentifizieren.<br>
	 * <br>
	 * - Zu Beginn wird eine neue <code>DBFactoryClient</code>-Instanz via <br>
	 * Konstruktor erzeugt.
	 * <ul>
	 * 	<li> zuerst wird durch die <code>DBFactoryClient.loginToDatabase</code> die Verbindung zur Datenbank aufgebaut</li>
	 * 	<li> dann pruefen wir, ob die Datenbank genau mit der gleichen Version der Datenbank-Schicht kommuniziert</li>
	 * 	<li> anschliessend wird die initiale Configuration aus der Datenbank gelesen</li>
	 * 	<li>letztendlich wird noch der <code>IFactoryController</code> mit der Instanz vom <code>DBFactoryClient</code> gesetzt</li>
	 * </ul>
	 *
	 * @param pUsername Benutzername
	 * @param pPassword Passwort
	 * @param baseline baseline used for Oracle connection
	 * @return true, wenn erfolgreich eingeloggt weden konnte, ansonsten false
	 */
	public boolean loginToDatabase(String pUsername, String pPassword, BaselineControl baseline)
	{
		// Spezieller Reserviert User, der nicht verwendet werden darf
		if ("SVAPilot".toLowerCase().equals(pUsername.toLowerCase()))
		{
			EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Dieser Benutzername ist reserviert und kann nicht verwendet werden !");
			return false;
		}

		// Hier wird nochmal der Accountstatus von dem Oracle-Account geprueft
		LoginAccountStatus accStatus = getAccountStatus(pUsername, pPassword, baseline);
		// Only OPEN and EXPIRED go on to the factory login; EXPIRED forces a password change once
		// the login succeeds.
		if (accStatus.status == LoginAccountStatus.BasicStatus.ERROR ||
				accStatus.status == LoginAccountStatus.BasicStatus.OTHER) return false;

		// creation of a factory client
		DBFactoryClient dbf = new DBFactoryClient(
				GUIErrorHandler.getInstance(),
				factoryController,
				DBFactory.getDBProductionConnectionString(),
				baseline);

		// UI initialization runs before the login attempt, so it has already happened even if the
		// login below fails.
		UIController.getUIController().initialize();

		boolean loginSuccessFull = false;
		try
		{
			setCursorWait();

			// damit der alte Benutzer nicht verloren geht
			UserAsRole oldUser = Version.getLoggedInUser();
			try
			{
				// Authentify the user
				dbf.loginToDatabase(pUsername, pPassword);
			}
			catch (Exception t)
			{
				// Restore the previous user before rethrowing, so a failed attempt does not
				// replace the user who was logged in. A wrapped DatabaseException is unwrapped so
				// its error code reaches the handler.
				Version.setLoggedInUser(oldUser);
				if (t.getCause() != null && t.getCause() instanceof DatabaseException) throw (DatabaseException) t.getCause();
				throw t;
			}

			// version management takes from the DB
			String dBVersion = dbf.getVersion();
			// A missing or incompatible schema version aborts before the factory is published to
			// the view.
			if (dBVersion == null || !ApplicationContext.isValidVersion(dBVersion))
			{
				EEDBOptionPane.showWrongVersionNumber(
						getDefaultParentFrame(),
						dBVersion,
						ApplicationContext.getGlobals().getVersion());

				// damit der alte Benutzer nicht verloren geht
				Version.setLoggedInUser(oldUser);
				return false;
			}

			// load some parameters from the database
			dbf.setConfiguration(getInitialConfiguration(dbf));

			// set the new factory
			factoryController.setFactory(dbf);

			// show login state in status bar

			MainStatusBar statusBar = getStatusBar();

			statusBar.showStatus(dbf);
			statusBar.showActionKey("dbLoggedIn");

			// The cursor is reset before the modal password dialogs open; finally resets it again
			// on the error paths.
			setCursorDefault();

			// Passwort aendern
			if (accStatus.status == LoginAccountStatus.BasicStatus.EXPIRED) forcePasswordChange();

			// Passwort wird bald ablaufen, daher eine Hinweismeldung anzeigen.
			if (accStatus.daysRemaining >= 0 &&
				accStatus.daysRemaining <= INISettings.getParameterAsInt("PasswordExpiryDays"))
			{
				advisePasswordChange(accStatus.daysRemaining);
			}
		}
		catch (Exception ex)
		{
			DatabaseException dbE = findDatabaseException(ex);
			// Exceptions without a DatabaseException in their cause chain are only logged, so the
			// user sees no dialog for them.
			if (dbE == null)
			{
				MLOGGER.error("Fehler beim Einloggen", ex);
				return loginSuccessFull;
			}

			int errorCode = dbE.getDatabaseErrorCode();
			handleDatabaseException(errorCode, dbE);
			return loginSuccessFull;
		}
		finally
		{
			setCursorDefault();
		}

		// Flag, ob die Conn geklappt hat, erst ganz am Schluss setzten
		loginSuccessFull = true;
		return loginSuccessFull;
	}

	/** Dialog anzeigen, mit dem der Benutzer gefragt wird, ob er das Passwort aendern
	 * will.
	 * @param daysRemaining Nr. der Tage, die das Passwort noch gueltig ist.
	 */
	private void advisePasswordChange(int daysRemaining)
	{
		final String key = "MESSAGE_ACCOUNT_WILL_EXPIRE";
		final int result = EEDBOptionPane.showConfirmDialog(key, new Object[] { Integer.valueOf(daysRemaining) });
		if (result == JOptionPane.YES_OPTION) changePassword(false);
	}

	/** Nachricht anzeigen, dass das Passwort nicht mehr gueltig ist, dann Dialog
	 * zum Aendern des Passwortes zeigen.
	 * <i>(wird nur bei Accounts mit Laufzeitbegrenzung benoetigt)</i>.
	 */
	private void forcePasswordChange()
	{
		EEDBOptionPane.showMessageDialog("MESSAGE_ACCOUNT_IS_EXPIRED");
		changePassword(true);
	}

	/**
	 * Kleine Helper-Funktion, um die Datenbank-Exception aus einer gewrappten Exception finden.
	 *
	 * @param ex
	 * @return gefundene <code>DatabaseException</code> oder <code>null</code>, wenn keine gefunden wurde
	 */
	private DatabaseException findDatabaseException(Throwable ex)
	{
		if (ex instanceof DatabaseException) return (DatabaseException) ex;

		// Walks the cause chain recursively and returns the first DatabaseException found, or null
		// at the end of the chain.
		return ex.getCause() != null ? findDatabaseException(ex.getCause()) : null;
	}

	/**
	 * Liest die <code>Configuration</code> aus der Datenbank, welche aus den Eigenschaften,
	 * die durch die <code>EEDBProperties</code> definiert werden, ausgelesen wird.
	 *
	 * @param fct zum festellen der <code>BussinessObject</code>-Factory
	 *
	 * @return die initiale <code>Configuration</code>
	 */
	private static Configuration getInitialConfiguration(Factory fct)
	{
		BigInteger id;
		try
		{
			id = new BigInteger(EEDBProperties.getConfiguration());
		}
		catch (NumberFormatException e)
		{
			// A configuration property that is not a number leaves id null, so only the default
			// root is searched for.
			id = null;
		}

		Configuration root = null;
		for (Configuration c : fct.readAllObjects(Configuration.class))
		{
			// only a simple check for now:
			// the first configuration without super configuration is used as default
			if (root == null && c.getSuperConfiguration() == null) root = c;
			if (id == null) continue;

			// search for the matching PK
			if (c.getId().intValue() == id.intValue()) return c;
		}
		Assert.isNotNull(root);
		return root;
	}


	/**
	 * Es wird ein Dialog angezeigt, um den Benutzer nach dem alten und dem neuen Passwort zu fragen,
	 * und das Passwort in der Datenbank geaendert.
	 *
	 * @param _forceSuccess wenn true, wird die Anwendung beim Abbrechen beendet
	 */
	public void changePassword(boolean _forceSuccess)
	{
		if (! (getFactory() instanceof DBFactoryClient)) return;
		DBFactoryClient dbFactory = (DBFactoryClient) getFactory();
		// Counts failed database attempts only; mismatched or rejected inputs in the dialog are
		// not counted.
		int failureCount = 0;

		boolean finished = false;
		while (!finished)
		{
			PasswordChangeResult result = PasswordChangeDialog.showConfirmDialog(getDefaultParentFrame());
			if (result.returnValue != JOptionPane.YES_OPTION)
			{
				// Bei Zwangs-Aenderung nutzen wir die Hammermethode zum Beenden der Anwendung.
				if (_forceSuccess) System.exit(1);
				return;
			}

			if (!result.newPassword1.equals(result.newPassword2))
			{
				EEDBOptionPane.showMessageDialog("DB_PASSWORD_INCORRECT_REPEATED");
				continue;
			}

			// Passwoerter mit Anfuehrungszeichen werden nicht akzeptiert
			int index = result.newPassword1.indexOf('\"');
			if (index != -1)
			{
				JOptionPane.showMessageDialog(getDefaultParentFrame(),
						GUIResources.getString("Password.Label.error"),
						GUIResources.getString("Password.Label.errorTitle"),
						JOptionPane.ERROR_MESSAGE);

				// When the change is optional, a password containing a quote ends the dialog; when
				// forced, the user is asked again.
				finished = !_forceSuccess;
				continue;
			}

			// All password checks have been pased, try to connect with the DB

			// Disable the error messages, because if something fails it's up to us to show
			// a error message to the user.
			dbFactory.logMessages(false);

			try
			{
				dbFactory.changePassword(result.newPassword1, result.oldPassword);
				ActionLogger.log(ActionLogger.Type.change_password, dbFactory.getUser());
				finished = true;
			}
			catch (DatabaseException dbE)
			{
				// 28003 = Password verification failed
				// 28008 = The old password is not correct

				int errorCode = dbE.getDatabaseErrorCode();
				String messageString ="";

				switch (errorCode)
				{
					// These database codes all show the generic password-rules message; 28008
					// reports a wrong old password.
					case 922:
					case 988:
					case 1741:
					case 28003: messageString = GUIResources.getString("Password.Label.error"); break;
					case 28008: messageString = GUIResources.getString("Password.Label.oldPwdError"); break;
					default:
						messageString = dbE.getMessage();
						try
						{
							// Shows only the first line that starts with "ORA-". If there is no
							// such line or no newline after it, substring throws and the full
							// message is kept.
							messageString = messageString.substring(messageString.indexOf("ORA-"),
									messageString.indexOf('\n',
											messageString.indexOf("ORA-")));
						}
						catch (Exception e) {} // keine ORA-Zeile gefunden: vollstaendige Meldung anzeigen
				}

				JOptionPane.showMessageDialog(getDefaultParentFrame(),
					messageString,
					GUIResources.getString("Password.Label.errorTitle"),
					JOptionPane.ERROR_MESSAGE);

				// Fehlversuche zaehlen, ab 10 Versuchen alle 5 Versuche einen Hinweis anzeigen
				if (!finished) failureCount = failureCount + 1;
				// Hints appear at failures 10, 15, 20 and so on; showSecretFailureMessage ends the
				// application at 75.
				if (failureCount >= 10 && failureCount % 5 == 0)
					showSecretFailureMessage(failureCount);
			}

			dbFactory.logMessages(true);
		}
	}

	/** Zeigt nach wiederholten erfolglosen Passwort-Aenderungen einen Hinweis an,
	 * der mit steigender Anzahl Fehlversuche laenger wird.
	 * @param failureCount Anzahl der bisherigen Fehlversuche.
	 */
	private void showSecretFailureMessage(int failureCount)
	{
		// Ab 75 Fehlversuchen wird die Anwendung beendet
		if (failureCount >= 75) System.exit(1);

		String message = "<html>Sie haben nun bereits " + failureCount + " erfolglose Versuche unternommen.<br>";
		message += "Aus Sicherheitsgr\u00fcnden muss Ihr Passwort folgendes enthalten:<ul>";
		message += "<li>mindestens drei Unterschiede zu allen drei Vorg\u00e4ngern</li>";
		message += "<li>keine \u00dcbereinstimmung mit lexikalischen Worten (auch nicht mit Prefix, Suffix oder eingef\u00fcgten Ziffern)</li>";

		// The added list entries grow in steps of five failures, matching the five-failure rhythm
		// of the calls.
		if (failureCount >= 15) message += "<li>ein chinesisches Schriftzeichen</li>";
		if (failureCount >= 20) message += "<li>den Namen einer Fernsehshow</li>";
		if (failureCount >= 25) message += "<li>eine Prise Salz</li>";
		if (failureCount >= 30) message += "<li>eine inspirierende Nachricht an die Nachwelt</li>";
		if (failureCount >= 35) message += "<li>ein Hieroglyph</li>";
		if (failureCount >= 40) message += "<li>noch etwas mehr Salz</li>";
		if (failureCount >= 45) message += "<li>Ihre Weihnachtswunschliste</li>";
		if (failureCount >= 50) message += "<li>ein Gangzeichen</li>";
		if (failureCount >= 55) message += "<li>nicht so viel Salz!</li>";
		if (failureCount >= 60) message += "<li>eine Textzeile der Beatles</li>";
		if (failureCount >= 65) message += "<li>das Blut einer Jungfrau</li>";
		if (failureCount >= 70) message += "<li>das Ende</li>";

		message += "</ul>";
		if (failureCount >= 15) message += "Nein, Spa\u00df beiseite:<br>";

		message += "Die Zahl der fehlerhaften Versuche deutet auf ge\u00e4nderte Richtlinien ";
		message += "oder ein Datenbankproblem hin. <br>Bitte informieren Sie den Applikationsbetrieb!</html>";
		JOptionPane.showMessageDialog(getDefaultParentFrame(), message , "Hinweis", JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	
	/**
	 * Displays a MessageDialog to the User depending on the passed errorCode.
	 * 
	 * @param errorCode identifying the Error happened
	 * @param dbE the Exception
	 */
	public void handleDatabaseException(int errorCode,Exception dbE)
	{
		// The codes are database and JDBC driver error numbers; -42 is mapped separately. Unlisted
		// codes show the raw exception message under the product name.
		switch (errorCode)
		{
		case 1089: EEDBOptionPane.showMessageDialog("DATABASE_MMEDIATE_SHUTDOWN");
			break;
		// 1017, 1005 and 17433 all show the same invalid-credentials message.
		case 1017: EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "USERNAME_OR_PASSWORD_IS_INVALID");
			break;
		case 1005: EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "USERNAME_OR_PASSWORD_IS_INVALID");
			break;
		case 28001: EEDBOptionPane.showMessageDialog("ACCOUNT_IS_EXPIRED");
			break;							// Account expired
		case 28000: EEDBOptionPane.showMessageDialog("ACCOUNT_IS_LOCKED");
			break;							// Account ist gesperrt
		case 17002: EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "NO_CONNECTION_TO_DATABASE");
			break;
		case 17410: EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "DATABASE_TIMEOUT");
			break;
		case 17433: EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "USERNAME_OR_PASSWORD_IS_INVALID");
			break;
		case 17443: EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "USERNAME_OR_PASSWORD_IS_ABSENT");
			break;			// required username/password absent
		case -42: EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "USERNAME_BUSNET_NOT_EXIST");
			break;
		default: JOptionPane.showMessageDialog(getDefaultParentFrame(),
			dbE.getMessage(),
			ApplicationContext.getGlobals().getProductName(),
			JOptionPane.ERROR_MESSAGE);
			break;
		}
	}

}
