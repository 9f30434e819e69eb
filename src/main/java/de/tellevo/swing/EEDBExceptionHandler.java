package de.tellevo.swing;

import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.LOG;

import java.util.ResourceBundle;

import org.eclipse.persistence.exceptions.DatabaseException;

/**
 * EEDB-specific handling of uncaught exceptions. Database exceptions and other errors are passed to the DB factory client if
 * there is one, otherwise the exception is logged.
 */
public class EEDBExceptionHandler implements ExceptionHandler {

    private final static ResourceBundle resGUI = GUIResources.getBundle();

    /*
     * (non-Javadoc)
     * @see de.tellevo.swing.ExceptionHandler#handle(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void handle(Thread t, Throwable e) {
        // The factory client receives database and other errors when it is present; otherwise the
        // error is logged. In both cases the wait state is ended.
        LOG.logger().info(e.getMessage());
        Factory factory = UIController.getUIController().getFactory();
        if (factory instanceof DBFactoryClient) {
            DBFactoryClient dbFactoryClient = (DBFactoryClient) factory;
            if (e instanceof DatabaseException) {
                dbFactoryClient.handleDatabaseException((DatabaseException) e);
            } else {
                dbFactoryClient.handleSevereException(e);
            }
        } else {
            e.printStackTrace();
            LOG.logger().error(resGUI.getString("EEDBExceptionHandler.ErrorMessage"), e);
        }
        UIController.getUIController();
        UIController.stopWaiting();
    }
}
