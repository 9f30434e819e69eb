/*
 * Switches the window of a component between the wait and the default cursor; call start and stop
 * in pairs, since stop hides the glass pane that start shows.
 */
package de.evrirel.eedb.network.ui.util;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Shows the wait cursor over the window of a component; the glass pane takes the cursor so every
 * child shows it.
 */
public final class CursorToolkit {

    private CursorToolkit() {
    }

    public static void startWaitCursor(JComponent component) {
        setCursor(component, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), true);
    }

    public static void stopWaitCursor(JComponent component) {
        setCursor(component, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR), false);
    }

    private static void setCursor(JComponent component, Cursor cursor, boolean visible) {
        // A null component is ignored.
        if (component == null) {
            return;
        }
        final Component root = SwingUtilities.getRoot(component);
        // In a RootPaneContainer the cursor goes on the glass pane, shown only while waiting so it
        // covers every child; otherwise only the component itself changes.
        if (root instanceof RootPaneContainer) {
            final Component glassPane = ((RootPaneContainer) root).getGlassPane();
            glassPane.setCursor(cursor);
            glassPane.setVisible(visible);
        } else {
            component.setCursor(cursor);
        }
    }
}
