package de.evrirel.eedb.dbtool;

import de.tellevo.util.LOG;

import javax.swing.UIManager;

/**
 * Helpers for the windows of the DB tool.
 */
public final class WindowUtilities {

	private WindowUtilities() {
	}

	/**
	 * Sets the look and feel of the platform; if that fails, Swing's default stays.
	 */
	public static void setNativeLookAndFeel() {
		try {
			// Any exception is caught, so a platform without a usable look and feel does not stop
			// the startup.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// The failure is logged and not rethrown, so startup continues with Swing's default
			// look and feel.
			LOG.logger().error("Could not set the native look and feel", e);
		}
	}
}
