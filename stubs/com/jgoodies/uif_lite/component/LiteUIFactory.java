/*
 * Stand-in for com.jgoodies.uif_lite.component.LiteUIFactory (JGoodies UIF lite), which no
 * registry serves. Written from the project's calls only: tool bar buttons and a border-less
 * scroll pane.
 */
package com.jgoodies.uif_lite.component;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public final class LiteUIFactory {

    private LiteUIFactory() {
    }

    /**
     * A tool bar button for the action: it shows the action's icon and tool tip, and its name only
     * when the action has no icon. It takes no focus. A null action gives a blank button to be
     * set up by the caller.
     */
    public static AbstractButton createToolBarButton(Action pAction) {
        return configure(new JButton(pAction), pAction);
    }

    /**
     * Like createToolBarButton, as a button that stays pressed until clicked again.
     */
    public static JToggleButton createToolBarToggleButton(Action pAction) {
        return (JToggleButton) configure(new JToggleButton(pAction), pAction);
    }

    private static AbstractButton configure(AbstractButton pButton, Action pAction) {
        pButton.setFocusable(false);
        pButton.setRolloverEnabled(true);
        pButton.setMargin(new Insets(1, 1, 1, 1));
        if (pAction != null && pAction.getValue(Action.SMALL_ICON) != null) {
            pButton.setHideActionText(true);
        }
        return pButton;
    }

    /** A scroll pane without border around the component. */
    public static JScrollPane createStrippedScrollPane(Component pComponent) {
        JScrollPane scrollPane = new JScrollPane(pComponent);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }
}
