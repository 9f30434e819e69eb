package de.tellevo.swing;

/**
 * Handles exceptions that were not caught in the thread they occurred in. Used by EEDBThreadGroup, which delegates its
 * uncaughtException() calls to this handler.
 */
public interface ExceptionHandler {

    /**
     * Method handle.
     * 
     * @param paramThread
     * @param paramThrowable
     */
    public void handle(Thread paramThread, Throwable paramThrowable);
}
