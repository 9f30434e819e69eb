package de.evrirel.eedb.network.ui.common;

import com.swtdesigner.SwingResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * This is a {@link PanelAddRemove} with an additional "create and add" button.
 */
public class PanelNewAddRemove extends PanelAddRemove {

    private static final String ICON_ADDNEW_PATH = "/images/eclipse/addnew.gif";

    /**
     * Initializes a new {@link PanelNewAddRemove} for a given {@link JComponent} which is the view
     * 
     * @param pComponent
     *            the given {@link JComponent} which is the view
     */
    public PanelNewAddRemove(JComponent pComponent) {
        // The create button is placed as the additional button at ordinal position 2.
        super(pComponent, createNewButton(), 2);
        setName("PanelNewAddRemove");

        // Enabled from the start, because creating a new element needs no selection.
        getCreateAndAddButton().setEnabled(true);

        // This listener only prepares the table; the creation itself is handled by listeners added
        // elsewhere.
        getCreateAndAddButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent pEvent) {
                // Remove a selection
                if (getView() instanceof JTable) {
                    JTable table = (JTable) getView();

                    // Finish a running cell edit first
                    if (table.getCellEditor() != null && table.isEditing()) {
                        // The edit is committed before the selection is cleared so a typed value
                        // is not lost.
                        table.getCellEditor().stopCellEditing();
                    }

                    // Remove current selection
                    if (isClearSelection()) {
                        table.clearSelection();
                    }
                }
            }
        });

    }

    // /////////////////////////////////////////////////////////////
    // Private methods
    // /////////////////////////////////////////////////////////////

    /**
     * initializes the create-and-add button
     */
    private static JButton createNewButton() {
        JButton jButton = new JButton(resGUI.getString("PanelAddNewRemove.button.createAndAdd"),
                SwingResourceManager.getIcon(PanelNewAddRemove.class, ICON_ADDNEW_PATH));
        jButton.setName("newButton");
        return jButton;
    }

    // /////////////////////////////////////////////////////////////
    // Method overriden
    // /////////////////////////////////////////////////////////////

    /**
     * The selection has changed in the view: The additional button is enabled whenever the add button is enabled
     * 
     * @param pSelectedRowNum
     *            the index of the current selected row in the view
     */
    @Override
    protected void viewSelectionChanged(int pSelectedRowNum)

    {
        super.viewSelectionChanged(pSelectedRowNum);
        // Unlike remove, this button ignores the selection and only follows the add button's
        // enablement.
        getAdditionalButton().setEnabled(getAddButton().isEnabled());
    }

    public JButton getCreateAndAddButton() {
        return getAdditionalButton();
    }
}
