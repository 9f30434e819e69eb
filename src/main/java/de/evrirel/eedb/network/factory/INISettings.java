package de.evrirel.eedb.network.factory;

import de.tellevo.util.LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The settings of the .ini file (key=value lines) that the programs read: database connection,
 * support contacts, exchange folders and so on. The file "busnet.ini" is looked up on first access;
 * findIniFile loads another one.
 */
public final class INISettings {

	private static final String DEFAULT_INI_FILE = "busnet.ini";

	/**
	 * null until first access. Each findIniFile call replaces it as a whole; the old and new files
	 * are never merged.
	 */
	private static Properties properties;

	private INISettings() {
	}

	/**
	 * Looks for the file in the working directory, then in the user's home directory, then on the
	 * class path, and loads the first one found in place of the settings read so far.
	 *
	 * @throws IOException if no such file is found or it cannot be read
	 */
	public static synchronized void findIniFile(String fileName) throws IOException {
		Properties loaded = new Properties();
		File file = new File(fileName);
		// Not found under the given name, so the same name is tried inside the home directory.
		if (!file.isFile()) {
			file = new File(System.getProperty("user.home"), fileName);
		}
		if (file.isFile()) {
			// Read as UTF-8, unlike Properties.load(InputStream), which assumes ISO-8859-1.
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				loaded.load(reader);
			}
		} else {
			URL url = INISettings.class.getClassLoader().getResource(fileName);
			if (url == null) {
				throw new FileNotFoundException("INI file not found: " + fileName);
			}
			try (InputStream in = url.openStream()) {
				loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		// Assigned only after a complete load, so a missing or unreadable file keeps the previous
		// settings.
		properties = loaded;
		LOG.logger().info("Settings read from " + fileName);
	}

	private static synchronized Properties getProperties() {
		if (properties == null) {
			// Set to an empty set before the lookup. If the default file is missing, it is looked
			// for only once, and later calls get empty settings.
			properties = new Properties();
			try {
				// The lock is reentrant, so the nested synchronized call does not block. On
				// success it replaces the empty set.
				findIniFile(DEFAULT_INI_FILE);
			} catch (IOException e) {
				LOG.logger().warn(e.getMessage());
			}
		}
		return properties;
	}

	/**
	 * The settings read that have a value; empty when no file was found.
	 */
	public static Properties getVisibleValidProperties() {
		Properties valid = new Properties();
		for (String key : getProperties().stringPropertyNames()) {
			if (isSet(key)) {
				// The copied values are trimmed.
				valid.setProperty(key, getParameter(key));
			}
		}
		return valid;
	}

	/**
	 * @return the value, trimmed, or null if the key is not in the file
	 */
	public static String getParameter(String key) {
		String value = getProperties().getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * True if the key is in the file with a non-empty value.
	 */
	public static boolean isSet(String key) {
		String value = getParameter(key);
		return value != null && !value.isEmpty();
	}

	/**
	 * "true", "yes", "on" and "1" count as true, any other value as false.
	 *
	 * @return the default if the key is not set
	 */
	public static boolean getParameterAsBool(String key, boolean defaultValue) {
		if (!isSet(key)) {
			return defaultValue;
		}
		// Lower-casing makes "TRUE" and "Yes" count as true; the value is already trimmed.
		String value = getParameter(key).toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals("on") || value.equals("1");
	}

	/**
	 * @return the number, or 0 if the key is not set or holds no number
	 */
	public static int getParameterAsInt(String key) {
		if (isSet(key)) {
			try {
				// Parses the trimmed value. A value like "0x10" or "1.5" gives 0 and a warning.
				return Integer.parseInt(getParameter(key));
			} catch (NumberFormatException e) {
				LOG.logger().warn("Setting " + key + " is not a number: " + getParameter(key));
			}
		}
		return 0;
	}

	/**
	 * The SBT exchange folder of the factory's baseline, set as "baselineSBT_IN_&lt;baseline name&gt;"
	 * or "baselineSBT_OUT_&lt;baseline name&gt;".
	 *
	 * @param in true for the import folder, false for the export folder
	 * @return the folder, or null if none is set for this baseline
	 */
	public static String getSBTBaselinePath(Factory fct, boolean in) {
		// E.g. baseline "B1" with in true gives the key "baselineSBT_IN_B1".
		String key = "baselineSBT_" + (in ? "IN" : "OUT") + "_" + fct.getBaselineName();
		return isSet(key) ? getParameter(key) : null;
	}
}
