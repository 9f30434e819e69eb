package de.evrirel.eedb.network.ui.general.renderer;

import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.businessobjects.global.IManualFunction;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

/**
 * Shows elements like ElementListCellRenderer and greys out those that are not in the
 * configuration; elements marked as deleted are drawn in the deleted colour.
 */
public class ElementInConfigurationListCellRenderer extends ElementListCellRenderer {

    /** Colour of elements in the configuration. */
    public static final Color COLOR_IN_CONFIGURATION = Color.BLACK;

    /** Colour of elements outside the configuration, and of inherited values. */
    public static final Color COLOR_NOT_IN_CONFIGURATION = Color.GRAY;

    /** Colour of elements marked as deleted that are still in use. */
    public static final Color COLOR_MARKED_AS_DELETED = Color.RED;

    /** Colour of elements marked as deleted that are no longer in use. */
    public static final Color COLOR_MARKED_AS_DELETED_INACTIVE = new Color(255, 160, 160);

    /**
     * Null means no colouring. Subclasses may override getConfiguration instead of storing one
     * here.
     */
    private Configuration configuration;

    public ElementInConfigurationListCellRenderer() {
        this(null);
    }

    public ElementInConfigurationListCellRenderer(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * The deleted colour for an element marked as deleted, otherwise the colour for whether it is in
     * the configuration.
     */
    public static Color getMarkedAsDeletedColor(Configuration cfg, IManualFunction element) {
        // Being marked as deleted wins: such an element is red whether or not it is in the
        // configuration.
        if (element.isMarkedAsDeleted()) {
            return COLOR_MARKED_AS_DELETED;
        }
        return element.isInConfiguration(cfg) ? COLOR_IN_CONFIGURATION : COLOR_NOT_IN_CONFIGURATION;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The superclass resets the colours for every row, so no colour is carried over from an
        // earlier row. The colour set below is applied after that reset.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Read through the getter, not the field, so subclasses such as
        // ConfigurableListCellRenderer can supply the configuration.
        Configuration cfg = getConfiguration();
        // Without a configuration every element keeps the normal colour.
        if (cfg != null) {
            // IManualFunction is tested first, so the deleted colour wins even when the value is
            // also IConfigurable. Values of neither kind keep the default colour.
            if (value instanceof IManualFunction) {
                setForeground(getMarkedAsDeletedColor(cfg, (IManualFunction) value), isSelected);
            } else if (value instanceof IConfigurable) {
                setForeground(((IConfigurable) value).isInConfiguration(cfg) ? COLOR_IN_CONFIGURATION
                        : COLOR_NOT_IN_CONFIGURATION, isSelected);
            }
        }
        return this;
    }
}
