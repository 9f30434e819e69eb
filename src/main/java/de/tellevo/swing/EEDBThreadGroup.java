/*
 * Thread group that passes every uncaught exception of its threads to a pluggable
 * ExceptionHandler; the shared instance uses EEDBExceptionHandler.
 */
package de.tellevo.swing;

public class EEDBThreadGroup extends ThreadGroup {

    private static final EEDBThreadGroup singleton = new EEDBThreadGroup(new EEDBExceptionHandler());

    private ExceptionHandler handler;

    public EEDBThreadGroup(ExceptionHandler handler) {
        super("EEDB ThreadGroup");
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handler.handle(t, e);
    }

    public static EEDBThreadGroup getSingleton() {
        return singleton;
    }

}
