package de.evrirel.eedb.network.tool;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.MainStatusBar;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Diese Klasse übernimmt das Kapseln von Aktions-Ereignissen in ihre jeweiligen
 * Strings. Die Methoden sind statisch.
 * 
 * 
 * 
 */
public class ActionLogger {
	/**
	 * Tabelle aller Befehle und der in den Logfiles auszugebender String
	 */
	private static HashMap<Type, String> commandNames = new HashMap<>();

	/**
	 * Tabelle aller Befehle und der in der Statusbar anzuzeigender String
	 */
	private static HashMap<Type, String> statusMessages = new HashMap<>();

	/**
	 * Logger Instanz
	 */
	protected final static Logger MLOGGER = Logger.getLogger(ActionLogger.class);

	// initialisieren
	static {
		// Every Type needs an entry here, or its log line reads "CMD <null>".
		commandNames.put(Type.login, "LOGIN");
		commandNames.put(Type.logout, "LOGOUT");
		commandNames.put(Type.exit, "EXIT");
		commandNames.put(Type.change_configuration, "CHANGE CONFIGURATION");
		commandNames.put(Type.release_configuration, "RELEASE CONFIGURATION");
		commandNames.put(Type.add_to_configuration, "ADD TO CONFIGURATION");
		commandNames.put(Type.remove_from_configuration, "REMOVE FROM CONFIGURATION");
		commandNames.put(Type.change_password, "CHANGE PASSWORD");
		commandNames.put(Type.add_privilege, "ADD PRIVILEGE");
		commandNames.put(Type.remove_privilege, "REMOVE PRIVILEGE");
		commandNames.put(Type.new_object, "NEW");
		commandNames.put(Type.new_same_type, "NEW SAME TYPE");
		commandNames.put(Type.save, "SAVE");
		commandNames.put(Type.undo, "UNDO");
		commandNames.put(Type.copy, "COPY");
		commandNames.put(Type.delete, "DELETE");
		commandNames.put(Type.open, "OPEN");
		commandNames.put(Type.close, "CLOSE");
		commandNames.put(Type.compare, "COMPARE");
		commandNames.put(Type.export_dbc, "DBC EXPORT");
		commandNames.put(Type.export_kmatrix, "KMATRIX EXPORT");
		commandNames.put(Type.export_ldf, "LDF EXPORT");
		commandNames.put(Type.export_ncf, "NCF EXPORT");
		commandNames.put(Type.export_flexray_cluster, "FLEXRAY CLUSTER EXPORT");
		commandNames.put(Type.import_xml_most, "XML MOST IMPORT");
		commandNames.put(Type.export_xml_most, "XML MOST EXPORT");
		commandNames.put(Type.export_vmatrix, "VMATRIX EXPORT");
		commandNames.put(Type.export_fibex_most, "FIBEX MOST EXPORT");
		commandNames.put(Type.import_fibex_most, "FIBEX MOST IMPORT");
		commandNames.put(Type.export_bap, "BAP EXPORT");
		commandNames.put(Type.import_bap, "BAP IMPORT");
		commandNames.put(Type.export_ssw, "SSW EXPORT");
		commandNames.put(Type.export_gateway_matrix, "GATEWAY MATRIX EXPORT");
		commandNames.put(Type.export_review, "REVIEW EXPORT");
		commandNames.put(Type.export_review_version, "REVIEW VERSION EXPORT");
		commandNames.put(Type.export_vehicle_overview, "VEHICLE OVERVIEW EXPORT");
		commandNames.put(Type.export_review_vernetzung, "REVIEW VERNETZUNG EXPORT");
		commandNames.put(Type.tree_selection, "TREE SELECTION");
		commandNames.put(Type.release_element, "RELEASE ELEMENT (visible == JA)");
		commandNames.put(Type.lock_element, "LOCK ELEMENT (visible == NEIN)");

		// Types without an entry here, such as save, undo or the lock and release actions, only
		// clear the status line and show no action key.
		statusMessages.put(Type.login, "dbLoggedIn");
		statusMessages.put(Type.logout, "dbLoggedOut");
		statusMessages.put(Type.exit, "EXIT");
		statusMessages.put(Type.change_configuration, "configurationChanged");
		statusMessages.put(Type.release_configuration, "configurationReleased");
		statusMessages.put(Type.add_to_configuration, "addToConfiguration");
		statusMessages.put(Type.remove_from_configuration, "removeFromConfiguration");
		statusMessages.put(Type.change_password, "changePassword");
		statusMessages.put(Type.add_privilege, "userAddedPrivilege");
		statusMessages.put(Type.remove_privilege, "userRemovedPrivilege");
		statusMessages.put(Type.new_object, "elementInserted");
		statusMessages.put(Type.new_same_type, "elementInserted");
		statusMessages.put(Type.copy, "elementCopied");
		statusMessages.put(Type.delete, "elementDeleted");
		statusMessages.put(Type.open, "elementOpened");
		statusMessages.put(Type.close, "elementClosed");
		statusMessages.put(Type.export_dbc, "fileExported");
		statusMessages.put(Type.export_kmatrix, "fileExported");
		// export_dbc is put twice with the same value, so the duplicate changes nothing.
		statusMessages.put(Type.export_dbc, "fileExported");
		statusMessages.put(Type.export_ncf, "fileExported");
		statusMessages.put(Type.import_xml_most, "fileImported");
		statusMessages.put(Type.export_xml_most, "fileExported");
		statusMessages.put(Type.export_vmatrix, "fileExported");
		statusMessages.put(Type.export_fibex_most, "fileExported");
		statusMessages.put(Type.import_fibex_most, "fileImported");
		statusMessages.put(Type.export_bap, "fileExported");
		statusMessages.put(Type.import_bap, "fileImported");
		statusMessages.put(Type.export_ssw, "fileExported");
		statusMessages.put(Type.export_review, "fileExported");
		statusMessages.put(Type.export_review_version, "fileExported");
		statusMessages.put(Type.export_vehicle_overview, "fileExported");
		statusMessages.put(Type.export_review_vernetzung, "fileExported");
		statusMessages.put(Type.tree_selection, "TREE SELECTION");
	}

	/**
	 * Listet alle Allgemeinen Befehle der eEDB auf
	 */
	public enum Type {
		login, logout, exit, change_configuration, release_configuration, add_to_configuration, remove_from_configuration, change_password, add_privilege, remove_privilege, new_same_type, save, undo, copy, new_object, delete, open, close, compare, export_dbc, export_kmatrix, export_ldf, export_ncf, export_flexray_cluster, import_xml_most, export_xml_most, export_vmatrix, export_fibex_most, import_fibex_most, export_bap, import_bap, export_ssw, export_gateway_matrix, export_review, export_review_version, export_vehicle_overview, export_review_vernetzung, tree_selection, lock_element, release_element,
	};

	/**
	 * @brief Loggt pro Aktion nur ein Objekt
	 * @param pAction
	 *            : über Logfileexport festzulegende Aktion
	 * @param pObj
	 *            : Objekt auf dem die Aktion ausgeführt wird
	 */
	public static void log(Type pAction, Object pObj) {
		// Single-object calls are wrapped in a one-element list and take the collection path.
		log(pAction, pObj, true);

	}

	/**
	 * @brief Loggt pro Aktion nur ein Objekt
	 * @param pAction
	 *            : über Logfileexport festzulegende Aktion
	 * @param pObj
	 *            : Objekt auf dem die Aktion ausgeführt wird
	 * @param pLogInStatusLine
	 *            : true,false, wenn in der Statuszeile geloggt werden soll
	 */
	public static void log(Type pAction, Object pObj, boolean pLogInStatusLine) {
		ArrayList<Object> lArrayList = new ArrayList<>();
		lArrayList.add(pObj);
		log(pAction, lArrayList, pLogInStatusLine);
	}

	/**
	 * @brief Loggt pro Aktion die Objekte
	 * @param pAction
	 *            : über Logfileexport festzulegende Aktion
	 * @param pObj
	 *            : Objekt auf dem die Aktion ausgeführt wird
	 * @param pObj2
	 *            : Objekt auf dem die Aktion ausgeführt wird, string oder object
	 */
	public static void log(Type pAction, Object pObj, Object pObj2) {
		// Both objects go into the list in order; a String is appended as is, with no separator.
		log(pAction, pObj, pObj2, true);
	}

	/**
	 * @brief Loggt pro Aktion die Objekte
	 * @param pAction
	 *            : über Logfileexport festzulegende Aktion
	 * @param pObj
	 *            : Objekt auf dem die Aktion ausgeführt wird
	 * @param pObj2
	 *            : Objekt auf dem die Aktion ausgeführt wird, string oder object
	 * @param pLogInStatusLine
	 *            : true,false, wenn in der Statuszeile geloggt werden soll
	 */
	public static void log(Type pAction, Object pObj, Object pObj2, boolean pLogInStatusLine) {
		ArrayList<Object> lArrayList = new ArrayList<>();
		lArrayList.add(pObj);
		lArrayList.add(pObj2);
		log(pAction, lArrayList, pLogInStatusLine);
	}

	/**
	 * @brief Loggt pro Aktion eine Liste von Objekten
	 * 
	 * @param pAction
	 *            : über Logfileexport festzulegende Aktion
	 * @param pCollection
	 *            : Liste der Objekte, auf denen die Aktion ausgeführt wird
	 */
	public static void log(Type pAction, Collection<Object> pCollection) {
		log(pAction, pCollection, true);
	}

	/**
	 * @brief Loggt pro Aktion eine Liste von Objekten
	 * 
	 * @param pAction
	 *            : über Logfileexport festzulegende Aktion
	 * @param pCollection
	 *            : Liste der Objekte, auf denen die Aktion ausgeführt wird
	 * @param pLogInStatusLine
	 *            : true, false, wenn in der Statuszeile geloggt werden soll
	 */
	public static void log(Type pAction, Collection<Object> pCollection, boolean pLogInStatusLine) {
		String lActionString = commandNames.get(pAction);

		// A null action gives "CMD <null> " rather than failing.
		StringBuffer lInfoString = new StringBuffer("CMD <" + lActionString + "> ");

		if (pCollection != null) {
			for (Object lObject : pCollection) {
				// Strings are written verbatim; every other object, including null, is written as
				// name, ID and type, each empty when unknown.
				if (lObject instanceof String) {
					lInfoString.append((String) lObject);
				} else {
					lInfoString.append("OBJECT: <").append(getName(lObject)).append(">, ID <").append(getID(lObject))
							.append(">, TYPE <").append(getClassString(lObject)).append(">");
				}
			}
		}

		MLOGGER.info(lInfoString.toString());

		// Only a database factory receives the line in its SQL log buffer.
		if (getFactory() instanceof DBFactory) {
			((DBFactory) getFactory()).appendSqlLogBuffer(lInfoString.toString());
		}
		if (pLogInStatusLine) {
			// The status bar is cleared on every logged action, even when no message is registered
			// for it.
			getStatusBar().clearStatus();
			String lStatusLineMessage = statusMessages.get(pAction);
			if (lStatusLineMessage != null) {
				getStatusBar().showActionKey(lStatusLineMessage);
			}
			getStatusBar().showStatus(getFactory());
		}
		if (Type.tree_selection.equals(pAction))
			if (pCollection != null && !pCollection.isEmpty()) {
				// A tree selection whose first element is null means nothing is selected, so the
				// editable display is cleared too.
				if (pCollection.toArray()[0] == null) {
					getStatusBar().clearEditableDisplay();
				}
			}
	}

	private static String getName(Object pObject) {
		String result = "";
		if (pObject instanceof INameable) {
			result = ((INameable) pObject).getName();
		}
		// UserAsRole takes precedence: its complete name replaces any name set above.
		if (pObject instanceof UserAsRole) {
			result = ((UserAsRole) pObject).getCompleteName();
		}
		return result;
	}

	private static String getID(Object pObject) {
		String result = "";
		// Non-database objects and unsaved objects with no ID give an empty ID.
		if (pObject instanceof DBObject)
			if (((DBObject) pObject).getId() != null) {
				result = ((DBObject) pObject).getId().toString();
			}
		return result;
	}

	private static String getClassString(Object pObject) {
		String result = "";
		if (pObject instanceof DBObject) {
			result = pObject.getClass().getSimpleName();
		}
		return result;
	}

	private static Factory getFactory() {
		return UIController.getUIController().getFactory();
	}

	private static MainStatusBar getStatusBar() {
		// Searches only the direct children of the main frame's content pane; a nested status bar
		// is not found.
		Container contentPane = MainController.getDefaultParentStaticFrame().getContentPane();
		for (int i = 0; i < contentPane.getComponentCount(); i++) {
			Component component = contentPane.getComponent(i);
			if (component instanceof MainStatusBar)
				return (MainStatusBar) component;
		}

		// Logging with the status line enabled fails here if the main frame holds no status bar.
		throw new IllegalStateException("No component of type MainStatusBar found");
	}
}
