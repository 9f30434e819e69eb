/*
 * Translates class and attribute names into display text through the "busnetModel" resource
 * bundle, whose keys are "Diff.Class." or "Diff.Attribute." followed by the name. The bundle is
 * loaded on first use and cached, and a missing key is logged while the raw name is returned. The
 * diff-name methods treat Differentiable.getDiffName as a MessageFormat pattern and insert the
 * translated simple class name as argument {0}.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.tellevo.util.LOG;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DiffResources {
	private static final String DIFF_BUNDLE_NAME = "busnetModel";
	private static final String DIFF_PREFIX = "Diff.";
	private static final String CLASS_PREFIX = DIFF_PREFIX + "Class.";
	private static final String ATTRIBUTE_PREFIX = DIFF_PREFIX + "Attribute.";

	private static ResourceBundle bundle = null;

	/**
	 * Loads the bundle for the default locale on the first call; later calls return the cached
	 * instance.
	 */
	public static final ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(DIFF_BUNDLE_NAME);
		}
		return bundle;
	}

	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------

	public static String translateClassName(String className) {
		String translatedClassName = null;
		try {
			// For example, "Signal" is looked up under "Diff.Class.Signal".
			translatedClassName = getBundle().getString(CLASS_PREFIX + className);
			return translatedClassName;
		} catch (MissingResourceException ex) {
			LOG.logger().info("Resource not found: " + CLASS_PREFIX + className);
			return className;
		}
	}

	public static String translateAttributeName(String attributeName) {
		String translatedAttributeName = null;
		try {
			translatedAttributeName = getBundle().getString(ATTRIBUTE_PREFIX + attributeName);
			return translatedAttributeName;
		} catch (MissingResourceException ex) {
			LOG.logger().info("Resource not found: " + ATTRIBUTE_PREFIX + attributeName);
			return attributeName;
		}
	}

	public static String getHtmlDiffName(Differentiable diff) {
		if (diff == null) {
			return "";
		}
		String simpleName = diff.getClass().getSimpleName();
		String message = diff.getDiffName();
		// Closing and reopening the bold tag leaves the class name unbolded inside the bold
		// message. With pattern "{0} added" and translation "Signal", the result is
		// "<b></b>Signal<b> added</b>".
		Object[] args = { "</b>" + translateClassName(simpleName) + "<b>" };
		String formatMessage = MessageFormat.format(message, args);
		return "<b>" + formatMessage + "</b>";
	}

	public static String getDiffName(Differentiable diff) {
		String simpleName = diff.getClass().getSimpleName();
		String message = diff.getDiffName();
		Object[] args = { translateClassName(simpleName) };
		// As in any MessageFormat pattern, single quotes in the diff name act as quoting.
		return MessageFormat.format(message, args);
	}

	public static String getTranslatedDiffName(Differentiable diff) {
		String simpleName = diff.getClass().getSimpleName();
		String message = diff.getDiffName();
		Object[] args = { translateClassName(simpleName) };
		return MessageFormat.format(message, args);
	}

	public static String getCompleteHtmlDiffName(Differentiable diff) {
		return "<html>" + getHtmlDiffName(diff) + "</html>";
	}

	// ------------------------------------------------------------------------
	// Getter (translation map)
	// ------------------------------------------------------------------------

	public static Map<String,String> getClassNameTranslationMap() {
		return getTranslationMap(CLASS_PREFIX);
	}

	public static Map getAttributeNameTranslationMap() {
		return getTranslationMap(ATTRIBUTE_PREFIX);
	}

	public static Map<String,String> getTranslationMap(String prefix) {
		Map<String,String> nameTranslationMap = new HashMap<String,String>();
		Enumeration<String> keysIter = getBundle().getKeys();
		while (keysIter.hasMoreElements()) {
			String key = keysIter.nextElement();
			if (key.startsWith(prefix)) {
				// Strips the prefix, so key "Diff.Attribute.length" is stored under "length".
				String name = key.substring(prefix.length());
				String nameTranslation = getBundle().getString(key);
				nameTranslationMap.put(name, nameTranslation);
			}
		}
		return nameTranslationMap;
	}

	public static String getTranslationForClass(Class<? extends Object> clazz) {
		String key = CLASS_PREFIX + clazz.getSimpleName();
		// Checks with containsKey instead of catching MissingResourceException, and logs at error
		// level.
		if (!getBundle().containsKey(key)) {
			LOG.logger().error("Resource '" + key + "' wurde in DiffResources nicht gefunden! Benutze alternativ den Klassennamen: " + clazz.getSimpleName());
			return clazz.getSimpleName();
		}
		return getBundle().getString(key);
	}
}
