package de.evrirel.eedb.network.ui;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.accessmanagement.UserExportPath;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult.FILE_TYPE;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Keeps per-user settings in EEDB.properties in the user's home directory. The file is reread on
 * every get and rewritten on every set.
 */
public final class EEDBProperties {
	private EEDBProperties() {
	}

	/**
	 * The Windows home directory on this computer.
	 */
	public static final String WINDOWS_HOME_DIR = System
			.getProperty("user.home");

	/**
	 * Returns the property for the given key, if it exists. If there is no
	 * property for the given key defined, then the given default value is
	 * returned
	 *
	 * @param pKey
	 *            - the key
	 * @param defaultValue
	 *            - the default value
	 * @return the property for the given key, or defaultValue if key does not
	 *         exist
	 * @throws IllegalArgumentException
	 *             if the defaultValue is <code>null</code>
	 */
	private static String get(String pKey, String defaultValue) {
		// A failed read is only printed, and then the default value is used as if the key were
		// absent.
		String s = null;
		try {
			s = loadProperties().getProperty(pKey);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		if (s == null) {
			// A key with no stored value and a null default is an error, so every caller has to
			// pass a non-null default.
			if (defaultValue == null) {
				throw new IllegalArgumentException(
						"No default value was specified for the key: " + pKey);
			}

			return defaultValue;
		} else {
			return s;
		}
	}

	private static File getConfigFile() {
		return CONFIG_FILE;
	}

	/**
	 * Returns the home directory of the given user.
	 *
	 * @param userAsRole
	 *            - the requested user
	 * @return home directory of the given user
	 */
	public static String getHomeDirectory(UserAsRole userAsRole) {
		// The user's own valid default path comes first, then the DefaultUserHome setting from
		// INISettings, then the system home directory.
		if (userAsRole instanceof User && ((User) userAsRole).isDefaultPathValid()) {
			return ((User) userAsRole).getDefaultPath();
		} // wenn der Defaultpfad in den INI-Einstellungen konfiguriert ist
		else if (INISettings.isSet("DefaultUserHome")) {
			return INISettings.getParameter("DefaultUserHome");
		} // wenn kein Pfad verfuegbar ist
		else {
			return WINDOWS_HOME_DIR;
		}
	}

	/**
	 * Returns the name of last user.
	 *
	 * @return the name of last user
	 */
	public static String getUser() {
		return get(USERNAME, "");
	}

	public static String getConfiguration() {
		return get(CONFIGURATION, "");
	}

	private static String getExportKey(FILE_TYPE fileType, Configuration cfg) {
		// The key combines file type and configuration id, for example a type named XML and id 42
		// give "XML_42". cfg must not be null.
		return fileType.toString() + "_" + cfg.getId();
	}

	/**
	 * Überprüft ob ein ExportPfad für user mit diesem key vorhanden ist.
	 *
	 * @param key
	 *            the Key value to identify UserExportPath
	 * @param user
	 *            the user to search for export paths.
	 * @return vorhandenen Export-Pfad oder null, wenn noch keiner vorhanden.
	 */
	private static UserExportPath getUserExportPath(String key, User user) {
		for (UserExportPath exportPath : user.getUserExportPaths()) {
			if (exportPath.getExportKey().equals(key)) {
				return exportPath;
			}
		}
		return null;

	}

	public static String getDirectory(FILE_TYPE fileType, UserAsRole user,
			Configuration cfg) {
		// The MOST editor keeps one directory for all file types in the properties file, not one
		// per user.
		if (ApplicationContext.isMOSTEditor()) {
			return getMOSTEditorDirectory(fileType);
		} else if (user instanceof User && fileType != null
				&& fileType != FILE_TYPE.NONE) {
			String key = getExportKey(fileType, cfg);
			UserExportPath exportPath = getUserExportPath(key, (User) user);
			// An export path whose stored directory is not valid falls back to the home directory.
			if (exportPath != null && exportPath.isPathValid()) {
				return exportPath.getPath();
			}
		}
		return getHomeDirectory(user);
	}

	public static void setDirectory(FILE_TYPE fileType, String string,
			Configuration cfg, Factory fct) {
		if (ApplicationContext.isMOSTEditor()) {
			setMOSTEditorDirectory(fileType, string);
		} else {
			if (fct.getUser() instanceof User && fileType != null
					&& fileType != FILE_TYPE.NONE) {
				String key = getExportKey(fileType, cfg);
				UserExportPath exportPath = getUserExportPath(key,
						(User) fct.getUser());

				// An existing path is updated through its registered copy. A new path is attached
				// to the registered user and committed here.
				if (exportPath != null) {
					fct.registerObject(exportPath).setPath(string);
				} else {
					User user = fct.registerObject((User) fct.getUser());
					exportPath = new UserExportPath();
					user.addUserExportPath(exportPath);
					exportPath.setExportKey(key);
					exportPath.setPath(string);
					fct.commitAndResume();
				}
			}
		}
	}

	/**
	 * A missing file gives empty properties, so every lookup falls back to its default.
	 */
	private static Properties loadProperties() throws IOException {
		Properties props = new Properties();
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(getConfigFile());
			props.load(fileInputStream);
		} catch (FileNotFoundException fnf) {
			return props;
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		return props;
	}

	/**
	 * Replaces the property pKey by pValue.
	 *
	 * @param pKey
	 *            - the key
	 * @param pValue
	 *            - value for the key
	 */
	private static void set(String pKey, String pValue) {
		try {
			Properties props = loadProperties();
			props.setProperty(pKey, pValue);
			storeProperties(props);
		} catch (IOException ioe) {
			LOG.logger().info(ioe);
		}
	}

	/**
	 * Sets the user to the new user.
	 *
	 * @param pNewUser
	 *            - new user
	 */
	public static void setUser(String pNewUser) {
		set(USERNAME, pNewUser);
	}

	/**
	 * Sets the last loaded configuration to the id pConfigId
	 *
	 * @param pConfigId
	 *            - last configuration loaded
	 */
	public static void setConfiguration(String pConfigId) {
		set(CONFIGURATION, pConfigId);
	}

	private static void storeProperties(final Properties pProps)
			throws IOException {
		// Overwrites the whole file. set always reloads first so that other keys are kept.
		FileOutputStream outputStream = new FileOutputStream(getConfigFile());

		try {
			pProps.store(outputStream, "EEDB configuration file");
		} finally {
			outputStream.close();
		}
	}

	private static void setMOSTEditorDirectory(FILE_TYPE fileType,
			String pNewDirectory) {
		set(XMLDIRECTORY, pNewDirectory);
	}

	private static String getMOSTEditorDirectory(FILE_TYPE fileType) {
		return get(XMLDIRECTORY, getHomeDirectory(null));
	}

	public static String getLastBaseline() {
		return get(LAST_BASELINE, "");
	}

	public static void setLastBaseline(String lastIndex) {
		set(LAST_BASELINE, lastIndex);
	}

	/**
	 * Returns the boolean-value of a key in the properties file. Returns true
	 * if this value equals "true", false otherwise.
	 */
	public static boolean getBoolean(String key) {
		// Only the exact string "true" counts as true; a missing key reads as false.
		return get(key, "false").equals("true");
	}

	/**
	 * Stores the Boolean value of a key in the properties file.
	 */
	public static void setBoolean(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	public static List<Link> getTaskLinks() {
		List<Link> links = new ArrayList<Link>();
		// The value is comma-separated. Blank entries are skipped, and so are entries for which
		// Link.create returns null.
		for (String s : get(TASK_LINK_CLASSES, "").split(",")) {
			if (StringUtilities.notEmpty(s.trim())) {
				Link link = Link.create(s.trim());
				if (link != null) {
					links.add(link);
				}
			}
		}

		return links;
	}

	public static void setTaskLinks(List<Link> links) {
		set(TASK_LINK_CLASSES, CollectionsOps.insertSeparator(links, ","));
	}

	private static final File CONFIG_FILE = new File(WINDOWS_HOME_DIR,
			"EEDB.properties");

	/**
	 * key name for the user
	 */
	private static final String USERNAME = "AuthenticationDialog.UserName";
	/**
	 * key name for the last configuration
	 */
	private static final String CONFIGURATION = "Context.configuration";
	/**
	 * key name for the last used import/export directory
	 */
	private static final String XMLDIRECTORY = "XMLFileDialog.currentDirectory";
	/**
	 * key name for the task link classes
	 */
	private static final String TASK_LINK_CLASSES = "Task.Link";

	/**
	 * key name for last baseline selection
	 */
	private static final String LAST_BASELINE = "";
}
