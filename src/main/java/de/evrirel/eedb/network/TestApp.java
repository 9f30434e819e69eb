/*
 * Prepares and starts the test editor: main stores the arguments, sets up INI settings, mode and
 * locale on the calling thread, and then boots on a thread of the shared EEDB thread group; once
 * the frame is up, postLoad opens new empty data.
 */
package de.evrirel.eedb.network;

import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.EEDBThreadGroup;

import java.io.IOException;
import java.util.Locale;

/** Startklasse für EEDB (main) */
public final class TestApp extends Network {
    @Override
    protected void postLoad(MainFrame mainFrame, MainController controller, String[] args) {
        controller.cmdNewEmptyData();
    }

    public static void main(String[] pArguments) {

        arguments = pArguments;
        initialize();

        Thread t = new Thread(EEDBThreadGroup.getSingleton(), new Runnable() {
            public void run() {
                new TestApp().boot();
            }
        });
        t.start();
    }

    public static void initialize() {
        try {
            // Look for the INI file only if no visible valid properties are loaded yet; an
            // IOException is just printed and startup goes on.
            if (INISettings.getVisibleValidProperties().isEmpty()) {
                INISettings.findIniFile("dummy_busnet.ini");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Must run before boot, because loading reads the application mode and product name.
        ApplicationContext.setApplicationMode(ApplicationContext.Mode.TEST_EDITOR, "Busnet TestApp");
        Locale.setDefault(Locale.GERMAN);
    }
}
