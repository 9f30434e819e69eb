package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;

/**
 * Shows configurable elements greyed out when they are not in the current configuration of the
 * session, which is read on every paint.
 */
public class ConfigurableListCellRenderer extends ElementInConfigurationListCellRenderer {

    /**
     * Created on the first call to getInstance and then shared by every list that uses it.
     */
    private static ConfigurableListCellRenderer instance;

    public static ConfigurableListCellRenderer getInstance() {
        if (instance == null) {
            instance = new ConfigurableListCellRenderer();
        }
        return instance;
    }

    @Override
    public Configuration getConfiguration() {
        // Overrides the stored field, so setConfiguration has no effect here. The session's
        // current configuration is read on each paint.
        return UIController.getConfiguration();
    }
}
