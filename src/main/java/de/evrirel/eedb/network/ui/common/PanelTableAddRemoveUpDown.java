/*
 * Table panel for Positionable rows with up and down buttons to reorder them and an add button
 * that inserts after the selection. The constructor reuses the parent's second and third
 * additional buttons as down and up. It replaces every listener on the add button and tracks
 * selection to enable the arrows. All moves go through moveSelectedRowTo, which moves the entry
 * one step at a time in the model's ordered list, then refreshes the model and reselects the row.
 * The up/down handlers pass position values where moveSelectedRowTo expects row indices, so they
 * rely on a row's position equalling its index.
 */
package de.evrirel.eedb.network.ui.common;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ui.global.subpanels.AbstractPositionableTableModel;
import de.tellevo.collection.Positionable;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Table panel with add/remove buttons and up/down buttons to change the
 * position of the selected row.
 * 
 * @param <T> type of the positionable row objects
 */
public class PanelTableAddRemoveUpDown<T extends Positionable> extends PanelTableAddRemove {

    private final static String ICON_UP_PATH = "/Icons/arrow_up.gif";
    private final static String ICON_DOWN_PATH = "/Icons/arrow_down.gif";

    public PanelTableAddRemoveUpDown(AbstractPositionableTableModel<T> model, final JButton pAdditionalButton) {
        // The first new JButton becomes the second additional button (down) and the second becomes
        // the third additional button (up); see getButtonDown and getButtonUp.
        super(new JNewSortingTable(), pAdditionalButton, new JButton(), new JButton(), 0);
        setModel(model);
        getButtonUp().setIcon(SwingResourceManager.getIcon(PanelAddRemove.class, ICON_UP_PATH));
        getButtonDown().setIcon(SwingResourceManager.getIcon(PanelAddRemove.class, ICON_DOWN_PATH));
        getSortingTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events of a selection still being dragged and recomputes
                // the arrows once it settles.
                if (!e.getValueIsAdjusting()) {
                    listSelectionChanged();
                }
            }

        });
        // replace the default add listener by one that inserts after the selected row
        for (ActionListener actionListener : getAddButton().getActionListeners()) {
            // getActionListeners returns an array, so removing listeners inside the loop is fine.
            // Every listener on the add button is dropped, not only the parent's.
            getAddButton().removeActionListener(actionListener);
        }
        setClearSelection(false);
        getAddButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int oldSelection = getSortingTable().getSelectedSortedRow();
                if (oldSelection > -1) {
                    int oldPosition = getPosBySelection(oldSelection);
                    // For example, with row 2 selected and 5 rows, addRow(3) is called. If it
                    // returns true, the model is refreshed and the row at index 5 (the last row)
                    // is moved step by step up to index 3.
                    boolean selectedElement = getModel().addRow(oldPosition + 1);
                    if (selectedElement) {
                        getModel().updateData();
                        getModel().fireTableDataChanged();
                        moveSelectedRowTo(getSortingTable().getRowCount() - 1, oldPosition + 1);
                    }
                } else {
                    // With no selection, the add is delegated with null, and this panel does no
                    // refresh or move.
                    getModel().addRow(null);
                }
            }
        });

        getButtonUp().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The up button is only enabled when selectedRow > 0, so a click always has a
                // valid selection.
                int selection = getSortingTable().getSelectedSortedRow();
                int position = getPosBySelection(selection);
                moveSelectedRowTo(position, position - 1);
            }
        });

        getButtonDown().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int selection = getSortingTable().getSelectedSortedRow();
                int position = getPosBySelection(selection);
                moveSelectedRowTo(position, position + 1);
            }
        });
    }


    private Integer getPosBySelection(int selection) {
        return ((Positionable) getModel().getRowObject(selection)).getPosition();
    }

    /**
     * Each call moves the entry one step and recurses until start equals finish, so the recursion
     * depth is |start - finish|. Trace for (5,3): targetNr 4, movePositionUp, reselect 4, then
     * (4,3) gives targetNr 3, movePositionUp, reselect 3, done.
     */
    private void moveSelectedRowTo(int start, int finish) {
        if (start == finish) {
            return;
        }
        int targetNr = start + (start > finish ? -1 : 1);
        T entry = getModel().getRowObject(start);
        if (start < finish) {
            getModel().getOrderedList().movePositionDown(entry);
        } else {
            getModel().getOrderedList().movePositionUp(entry);
        }
        // Reselecting targetNr before recursing makes the next getRowObject(start) fetch the same
        // entry from its new row.
        if (targetNr != finish) {
            getModel().updateData();
            getModel().fireTableDataChanged();
            getSortingTable().setSelectedSortedRow(targetNr);
            moveSelectedRowTo(targetNr, finish);
        } else {
            getModel().updateData();
            getModel().fireTableDataChanged();
            getSortingTable().setSelectedSortedRow(targetNr);
        }
    }

    private JButton getButtonUp() {
        return getThirdAdditionalButton();
    }

    private JButton getButtonDown() {
        return getSecondAdditionalButton();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void performRemoveAction() {
        super.performRemoveAction();
        // A removal changes the row count and selection, so the arrow states are recomputed.
        listSelectionChanged();
    }

    private void listSelectionChanged() {
        boolean editable = getAddButton().isEnabled();
        int selectedRow = getSortingTable().getSelectedSortedRow();
        // For example, with 4 rows: selecting row 0 disables up, selecting row 3 disables down,
        // and no selection (-1) disables both. Both arrows stay off whenever the add button is
        // disabled.
        getButtonUp().setEnabled(editable && selectedRow > 0);
        getButtonDown().setEnabled(editable && selectedRow != -1
                && selectedRow < getSortingTable().getRowCount() - 1);
    }

    /**
     * This cast throws ClassCastException if setModel was given any other model type.
     */
    @SuppressWarnings("unchecked")
    public AbstractPositionableTableModel<T> getModel() {
        return (AbstractPositionableTableModel<T>) super.getModel();
    }

}
