package de.evrirel.eedb.network.ui.sbt.svapilot;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;

import java.awt.Component;

import javax.swing.JList;

/**
 * Shows the modules offered by the SVA pilot with name and version number in the configuration of
 * the pilot's context; modules outside that configuration are greyed out.
 */
public class VModuleListCellRenderer extends ElementInConfigurationListCellRenderer {

    /**
     * The context is kept rather than its configuration, so a later change of configuration shows
     * at the next paint.
     */
    private final SVAContext context;

    public VModuleListCellRenderer(final SVAContext context) {
        this.context = context;
    }

    /**
     * The context's configuration at the time of painting.
     */
    @Override
    public Configuration getConfiguration() {
        // Read again on every call and never cached.
        return context.getConfiguration();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Version) {
            // The number shown is the version's number in the current configuration. Values that
            // are not Version keep the superclass text.
            setText(((Version) value).getNameAndNumber(getConfiguration()));
        }
        return this;
    }
}
