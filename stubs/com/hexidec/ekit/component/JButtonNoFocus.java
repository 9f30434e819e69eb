/*
 * Stand-in for com.hexidec.ekit.component.JButtonNoFocus (the Ekit HTML editor), which no registry
 * serves. Written from the project's calls only: a tool bar button that never takes the keyboard
 * focus, so the text pane keeps its caret and selection while the button is clicked.
 */
package com.hexidec.ekit.component;

import javax.swing.JButton;

public class JButtonNoFocus extends JButton {

    public JButtonNoFocus() {
        setFocusable(false);
        setRequestFocusEnabled(false);
    }
}
