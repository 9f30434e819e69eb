/*
 * Entry point that sets the application mode, loads resource bundles, reads the command-line flags
 * and opens the main window.
 */
package de.evrirel.eedb.dbtool;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.Network;

/**
 * This class is the systems entry point of application up to start network specific execution
 *
 */
public class DBToolMain {
	private static final String EZCONNECT = "-ezconnect";
	private static final String DEBUG = "-debug";

	public static void main(String[] args) {
		ApplicationContext.setApplicationMode(ApplicationContext.Mode.DB_EDITOR, "DBTool");
		Network.initBundles();

		boolean useTnsNames = true;
		boolean debug = false;

		// Flags match exactly and may come in any order; unknown arguments are ignored, e.g.
		// "-debug -x" only turns on debug.
		for (String argument : args) {
			if (argument.equals(EZCONNECT)) {
				useTnsNames = false;
			} else if (argument.equals(DEBUG)) {
				debug = true;
			}
		}

		// Unless -ezconnect is given, the TNS setting stays at the default held by the properties.
		if (!useTnsNames) {
			DBToolProperties.setUseTNSNames(useTnsNames);
		}

		new DBToolJFrameUI(debug);
	}
}
