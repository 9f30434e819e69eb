/*
 * Panel holding an OK and a Cancel button, aligned right; owners fetch the buttons through the
 * getters to attach their listeners.
 */
package de.evrirel.eedb.network.ui.general.panels;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Right-aligned pair of OK and Cancel buttons; the owner adds the listeners.
 */
public class OkCancelPanel extends JPanel {

    private JButton okButton;
    private JButton cancelButton;

    public OkCancelPanel() {
        super(new FlowLayout(FlowLayout.RIGHT));
        setName("OkCancelPanel");
        // Adding through the getters creates both buttons here, so every later getter call returns
        // the instances that are displayed.
        add(getOkButton());
        add(getCancelButton());
    }

    public JButton getOkButton() {
        // Created once; the component name identifies the button in the component tree.
        if (okButton == null) {
            okButton = new JButton(GUIResources.getString("OkCancelPanel.Ok"));
            okButton.setName("okButton");
        }
        return okButton;
    }

    public JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(GUIResources.getString("OkCancelPanel.Cancel"));
            cancelButton.setName("cancelButton");
        }
        return cancelButton;
    }
}
