/*
 * Fills a combo box with a "no multiplexor" entry followed by each multiplex code found in the
 * current message structure for the registered configuration. The list is rebuilt whenever the
 * structure is set, and the earlier selection is kept only if that entry still exists.
 */
package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;

public class BitViewComboBoxModel extends DefaultComboBoxModel {
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

    private MessageStructure messageStructure;

    private static final String NOMULTIPLEXOR = resGUI.getString("CANMessageStructure.BitView.ComboBox.NoMultiplexor");

    public MessageStructure getMessageStructure() {
        return messageStructure;
    }

    public void messageStructureChanged() {
        // Saved before clearing, because removeAllElements also clears the selection.
        final Object selectedItem = getSelectedItem();
        removeAllElements();
        addElement(NOMULTIPLEXOR);

        if (getMessageStructure() != null) {
            for (final Object element : getMessageStructure().
            getMUXSignalPositionGroups(UIController.getConfigurationRegistered()).keySet()) {
                final Integer muxCode = (Integer)element;
                addElement(muxCode);
            }
        }

        // If the old entry is gone, the selection stays on the first element added, the "no
        // multiplexor" entry.
        if (getIndexOf(selectedItem) >= 0) {
            setSelectedItem(selectedItem);
        }
    }

    public void setMessageStructure(final MessageStructure newMessageStructure) {
        messageStructure = newMessageStructure;
        messageStructureChanged();
    }
}
