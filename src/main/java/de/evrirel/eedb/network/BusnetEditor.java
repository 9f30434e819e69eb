package de.evrirel.eedb.network;

import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.EEDBThreadGroup;

import java.util.Locale;

/** Startklasse für den Netzwerk-Editor auf der Datenbank (main) */
public final class BusnetEditor extends Network {
    /**
     * The user logs in to the database from the main window; a cancelled login ends the
     * application.
     */
    @Override
    protected void postLoad(MainFrame mainFrame, MainController controller, String[] args) {
        // This is called once the main frame and the controller exist. The login itself is started
        // through the controller.
        controller.cmdLoginToDatabase();
    }

    public static void main(String[] pArguments) {

        // Must be assigned before boot, which reads the static field.
        arguments = (pArguments == null) ? new String[0] : pArguments;

        // The modes and the locale are set before the boot thread starts, so boot already sees
        // them.
        ApplicationContext.setApplicationMode(ApplicationContext.Mode.DB_EDITOR, "Busnet");
        // the login dialog offers the baselines of the control schema
        ApplicationContext.setBaselineMode(true);
        Locale.setDefault(Locale.GERMAN);

        // Boot runs on its own thread in the EEDBThreadGroup group, and main returns right after
        // starting it.
        Thread t = new Thread(EEDBThreadGroup.getSingleton(), new Runnable() {
            public void run() {
                new BusnetEditor().boot();
            }
        });
        t.start();
    }
}
