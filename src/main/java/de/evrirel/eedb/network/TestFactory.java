/*
 * Starts the test editor with a given Factory, taken either from run or from a FactoryProvider
 * whose class name is the first argument. The static fields fct and t carry state across threads.
 * run records the calling thread and factory, boots through main, then suspends the caller.
 * postLoad hands the factory to the main model and, if a caller is waiting, installs a handler
 * that resumes it on window close.
 */
package de.evrirel.eedb.network;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.FactoryProvider;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.EEDBThreadGroup;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.util.Locale;

/** Startklasse für EEDB (main) */
public final class TestFactory extends Network {
    private static Factory fct = null;
    private static Thread t = null;

    private static class WindowClosingHandler extends WindowAdapter {
        @SuppressWarnings("deprecation")
        @Override
        public void windowClosing(WindowEvent e) {
            // Clearing t makes a second closing event do nothing.
            if (t != null) {
                t.resume();
                t = null;
            }
        }
    }

    @Override
    protected void postLoad(MainFrame mainFrame, MainController controller, String[] args) {
        controller.getMainModel().setFactory(fct);
        if (t != null) {
            initWindowListener(mainFrame);
        }
    }

    /**
     * Registers a new WindowClosingHandler ahead of the frame's first window
     * listener, which is removed and added again afterwards.
     * 
     * @param mainFrame
     */
    private void initWindowListener(MainFrame mainFrame) {
        // Needs at least one listener already on the frame. Re-adding it after the new handler
        // puts the handler ahead of it in registration order.
        WindowListener l = mainFrame.getWindowListeners()[0];
        mainFrame.removeWindowListener(l);
        mainFrame.addWindowListener(new WindowClosingHandler());
        mainFrame.addWindowListener(l);
    }

    private static void initFactory(String[] args) {
        if ((args == null) || (args.length == 0)) {
            return;
        }
        try {
            Class<?>[] constrArgs = null;
            Object[] instArgs = null;
            // The null arrays select and call the public no-argument constructor. Any failure is
            // printed and leaves fct null.
            Class<?> cl = Class.forName(args[0]);
            Constructor<?> co = cl.getConstructor(constrArgs);
            FactoryProvider provider = (FactoryProvider) co.newInstance(instArgs);
            provider.initFactory();
            fct = provider.getFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static void run(Factory factory) {
        // t is set before main runs, so postLoad on the boot thread sees a waiting caller and
        // installs the closing handler.
        t = Thread.currentThread();
        fct = factory;
        TestFactory.main(new String[0]);
        t.suspend();
    }

    public static void main(String[] pArguments) {

        arguments = pArguments;
        ApplicationContext.setApplicationMode(ApplicationContext.Mode.TEST_EDITOR, "Busnet TestFactory");
        Locale.setDefault(Locale.GERMAN);

        // When run has already set fct, the arguments are not used to build a factory.
        if (fct == null) {
            initFactory(pArguments);
        }
        // Without a factory nothing is booted.
        if (fct == null) {
            return;
        }

        Thread thread = new Thread(EEDBThreadGroup.getSingleton(), new Runnable() {
            public void run() {
                new TestFactory().boot();
            }
        });
        thread.start();
    }
}
