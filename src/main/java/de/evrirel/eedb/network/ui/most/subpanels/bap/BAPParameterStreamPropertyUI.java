/*
 * Swing panel for editing the stream cases of a parameter stream property whose fields are
 * BAPParameter objects. It adds a second table listing the field positions of the stream case
 * picked in the inherited stream property table. Selecting an upper row loads that
 * ParameterStreamCase into StreamCaseParameterTableModel. The add, remove, up and down buttons
 * change that case and then refresh both table models. saveSelection and restoreSelection record
 * and reapply the selected rows of both tables around those refreshes, so the user keeps their
 * place. Toggling the repetition checkbox in the lower table reaches back through
 * fireWiederholungChanged so the upper table is redrawn too.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import com.jgoodies.forms.layout.CellConstraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveMove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.most.subpanels.AbstractParameterStreamPropertyUI;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTStreamFieldTableCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class BAPParameterStreamPropertyUI extends AbstractParameterStreamPropertyUI {
    /**
     * Static so that the nested static table model can read its column headers from it as well as
     * the panel its button labels.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    private StreamCaseParameterTableModel streamCaseParameterTableModel;
    private JTable streamCaseParameterTable;
    private PanelAddRemoveMove streamParameterPanelAddRemoveUpDown;
    /**
     * @return the parameterClass
     */
    @Override
    protected Class getParameterClass() {
        // This class is handed to the object panel in the constructor and to the ElementListDialog
        // of the add button, so both work with BAP parameters.
        return BAPParameter.class;
    }

    public BAPParameterStreamPropertyUI() {
        getObjectPanel().setObjectClass(getParameterClass());
        setName("BAPParameterStreamPropertyUI");
    }
    protected JTable getStreamCaseParameterTable() {
        if (streamCaseParameterTable == null) {
            // The model is created together with the table, so getStreamCaseParameterTableModel
            // returns null until this getter has run once.
            streamCaseParameterTable = new JNewSortingTable();
            streamCaseParameterTableModel = new StreamCaseParameterTableModel() {

                // A repetition change can alter what the upper table shows, so that table is
                // refreshed. A full data change clears its selection, hence the save and restore
                // around it.
                @Override
                public void fireWiederholungChanged(Boolean pNewValueWiederholungChanged) {
                    BAPParameterStreamPropertyUI.this.saveSelection();
                    getStreamPropertyTableModel().fireTableDataChanged();
                    BAPParameterStreamPropertyUI.this.restoreSelection();
                }
            };
            streamCaseParameterTable.setModel(streamCaseParameterTableModel);
            streamCaseParameterTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            streamCaseParameterTable.setName("streamCaseParameterTable");
        }
        return streamCaseParameterTable;
    }
    @Override
    protected void saveSelection() {
        // The lower table's row is stored in the inherited selectedStreamParameterIndex, which the
        // move buttons adjust before restoring; -1 means no row was selected.
        super.saveSelection();
        selectedRangeIndex = getStreamPropertyTable().getSelectedRow();
        selectedStreamParameterIndex = getStreamCaseParameterTable().getSelectedRow();
    }

    @Override
    protected void restoreSelection() {
        super.restoreSelection();
        // Only rows that were selected when saved are reselected; a saved -1 leaves that table
        // without selection.
        if (selectedRangeIndex != -1) {
            getStreamPropertyTable().getSelectionModel().setSelectionInterval(selectedRangeIndex, selectedRangeIndex);
        }
        if (selectedStreamParameterIndex != -1) {
            getStreamCaseParameterTable().getSelectionModel().setSelectionInterval(selectedStreamParameterIndex, selectedStreamParameterIndex);
            // The restored row is passed on to the button panel as well, keeping it in step with
            // the programmatic selection.
            getStreamParameterPanelAddRemoveUpDown().viewSelectionChanged(selectedStreamParameterIndex);
        }
    }

    public StreamCaseParameterTableModel getStreamCaseParameterTableModel() {
        return streamCaseParameterTableModel;
    }

    @Override
    protected void setParameterStreamProperty(ParameterStreamProperty pProperty) {
        super.setParameterStreamProperty(pProperty);
        // The column model must already hold both columns from StreamCaseParameterTableModel:
        // column 1 gets the stream field renderer and column 0, the checkbox, is capped at 120
        // pixels.
        TableColumn parameterColumn = getStreamCaseParameterTable().getColumnModel().getColumn(1);
        parameterColumn.setCellRenderer(new MOSTStreamFieldTableCellRenderer());
        TableColumn wiederholungColumn = getStreamCaseParameterTable().getColumnModel().getColumn(0);
        wiederholungColumn.setMaxWidth(120);
        wiederholungColumn.setPreferredWidth(120);
    }

    /**
     * Rows come from getSelectedRows in ascending order, and each is mapped through the model, so
     * the positions follow table order.
     */
    public Collection<StreamFieldPosition> getSelectedStreamFieldPositions() {
        Collection<StreamFieldPosition> fieldPositions = new ArrayList<StreamFieldPosition>();
        for (int selectedRow : getStreamCaseParameterTable().getSelectedRows()) {
            fieldPositions.add(getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow));
        }
        return fieldPositions;
    }

    public StreamFieldPosition getSelectedStreamFieldPosition() {
        // getSelectedRow gives the lowest selected index, so with several rows selected only the
        // first one's position is returned; null when nothing is selected.
        int selectedRow = getStreamCaseParameterTable().getSelectedRow();
        if (selectedRow != -1) {
            return getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow);
        } else {
            return null;
        }
    }

    @Override
    protected void fireStreamPropertyTableRowSelected(int selectedRow) {
        super.fireStreamPropertyTableRowSelected(selectedRow);
        // The old lower selection refers to the previous stream case, so it is cleared before the
        // new case is shown; adding is possible only while an upper row is selected.
        getStreamCaseParameterTable().clearSelection();
        getStreamParameterPanelAddRemoveUpDown().getAddButton().setEnabled(selectedRow != -1);
        if (selectedRow != -1) {
            ParameterStreamCase streamCase = getStreamPropertyTableModel().getStreamCase(getStreamPropertyTable().getSelectedRow());
            getStreamCaseParameterTableModel().setStreamCase(streamCase);
        } else {
            // With no upper row the lower table is emptied, since the model reports zero rows for
            // a null case.
            getStreamCaseParameterTableModel().setStreamCase(null);
        }
    }

    protected PanelAddRemoveMove getStreamParameterPanelAddRemoveUpDown() {
        if (streamParameterPanelAddRemoveUpDown == null) {
            streamParameterPanelAddRemoveUpDown = new PanelAddRemoveMove();
            // Disabled from the start because no stream case is loaded until an upper row is
            // selected.
            streamParameterPanelAddRemoveUpDown.getAddButton().setEnabled(false);
            streamParameterPanelAddRemoveUpDown.getDownButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pEvent) {
                    BAPParameterStreamPropertyUI.this.saveSelection();
                    // Beeps when nothing is selected or the last row is; e.g. with 4 rows and row
                    // 3 selected, 4 - 1 == 3, so there is nowhere to move down.
                    if (getStreamCaseParameterTable().getSelectedRow() == -1 || getStreamCaseParameterTableModel().getRowCount() - 1 == getStreamCaseParameterTable().getSelectedRow()) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        StreamFieldPosition fieldPos = BAPParameterStreamPropertyUI.this.getSelectedStreamFieldPosition();
                        if (fieldPos != null) {
                            ParameterStreamCase streamCase = fieldPos.getStreamCase();
                            streamCase.movePositionDown(fieldPos);
                            getStreamPropertyTableModel().fireTableDataChanged();
                            getStreamCaseParameterTableModel().fireTableDataChanged();
                            // The index saved at the start is moved along with the field, so
                            // restoreSelection reselects it in its new place: a field at row 1
                            // ends up selected at row 2.
                            selectedStreamParameterIndex++;
                            BAPParameterStreamPropertyUI.this.restoreSelection();
                       } else {
                            Toolkit.getDefaultToolkit().beep();
                       }
                    }
                }
            });
            streamParameterPanelAddRemoveUpDown.getUpButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pEvent) {
                    BAPParameterStreamPropertyUI.this.saveSelection();
                    // Fewer than 1 covers both no selection (-1) and the top row (0), neither of
                    // which can move up.
                    if (getStreamCaseParameterTable().getSelectedRow() < 1) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        StreamFieldPosition fieldPos = BAPParameterStreamPropertyUI.this.getSelectedStreamFieldPosition();
                        if (fieldPos != null) {
                            ParameterStreamCase streamCase = fieldPos.getStreamCase();
                            streamCase.movePositionUp(fieldPos);
                            getStreamPropertyTableModel().fireTableDataChanged();
                            getStreamCaseParameterTableModel().fireTableDataChanged();
                            // Mirrors the down button: a field moved from row 2 to row 1 stays
                            // selected at row 1.
                            selectedStreamParameterIndex--;
                            BAPParameterStreamPropertyUI.this.restoreSelection();
                       } else {
                            Toolkit.getDefaultToolkit().beep();
                       }
                    }
                }
            });
            streamParameterPanelAddRemoveUpDown.getRemoveButton().setText(resGUI.getString("MOSTParameterStreamProperty.Button.DeleteStreamField"));
            streamParameterPanelAddRemoveUpDown.getAddButton().setText(resGUI.getString("MOSTParameterStreamProperty.Button.AddParameterStreamField"));
            streamParameterPanelAddRemoveUpDown.getRemoveButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pEvent) {
                    // Every selected position is removed, not just the first; each removed
                    // parameter is passed to the factory's registerObject before it leaves its
                    // stream case.
                    Collection<StreamFieldPosition> fieldPositions = getSelectedStreamFieldPositions();
                    // The upper row is read before the refresh below, since a full data change
                    // clears the table's selection.
                    int selectedRange = getStreamPropertyTable().getSelectedRow();
                    for (StreamFieldPosition fieldPos : fieldPositions) {
                        AbstractParameter param = fieldPos.getField();
                        getFactory().registerObject(param);
                        fieldPos.getStreamCase().removeField(fieldPos);
                    }
                    getStreamCaseParameterTable().clearSelection();
                    getStreamPropertyTableModel().fireTableDataChanged();
                    getStreamCaseParameterTableModel().fireTableDataChanged();
                    if (selectedRange != -1) {
                        getStreamPropertyTable().getSelectionModel().setSelectionInterval(selectedRange, selectedRange);
                    }
                    // The lower selection is not restored, because the removed rows no longer
                    // exist.
                    getStreamCaseParameterTable().getSelectionModel().clearSelection();
                }
            });
            streamParameterPanelAddRemoveUpDown.getAddButton().addActionListener(new ActionListener() {
                @SuppressWarnings("unchecked")
                public void actionPerformed(ActionEvent pEvent) {
                    ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
                    if (streamCase == null) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        // The dialog is built from the factory and the BAP parameter class, so
                        // only that kind of element is offered for adding.
                        ElementListDialog dialog = new ElementListDialog(getFactory(), BAPParameterStreamPropertyUI.this.getParameterClass(), 2, false);
                        dialog.open();
                        // A cancelled dialog returns at once, leaving the stream case untouched.
                        if (dialog.hasBeenCanceled()) {
                            return;
                        }
                        Collection res = dialog.getSelectedObjects();
                        BAPParameterStreamPropertyUI.this.saveSelection();
                        for (Object selectedObject : res) {
                            // What gets added to the case is the object returned by registerObject
                            // for each chosen element, not the dialog's own object.
                            AbstractParameter paramClone = (AbstractParameter) getFactory().registerObject(selectedObject);
                            streamCase.addField(paramClone);
                        }
                        getStreamCaseParameterTableModel().fireTableDataChanged();
                        getStreamPropertyTableModel().fireTableDataChanged();
                        // The selection saved before adding is reapplied after both refreshes, so
                        // the same upper and lower rows stay selected.
                        BAPParameterStreamPropertyUI.this.restoreSelection();
                    }
                }
            });
            streamParameterPanelAddRemoveUpDown.getScrollPane().setViewportView(getStreamCaseParameterTable());
            streamParameterPanelAddRemoveUpDown.setName("streamParameterPanelAddRemoveUpDown");
        }
        return streamParameterPanelAddRemoveUpDown;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The button panel with the lower table is placed in the inherited form grid at column 1,
        // row 11, spanning 5 columns and 1 row.
        add(getStreamParameterPanelAddRemoveUpDown(), new CellConstraints(1, 11, 5, 1));
    }

    /**
     * Static model with no link to the panel: one row per field position of the current stream
     * case, with a repetition checkbox column and a parameter column.
     */
    public static class StreamCaseParameterTableModel extends AbstractTableModel {
        private static final int COLUMN_WIEDERHOLUNG = 0;
        private static final int COLUMN_PARAMETER = 1;
        private static final String[] COLUMN_NAMES = new String[]{
                                                                    resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Wiederholung"),
                                                                    resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Parameter")
                                                                 };
        private static final Class[] COLUMN_CLASSES = new Class[]{Boolean.class, StreamFieldPosition.class};
		/**
		 * Null means no stream case is shown; the model then reports zero rows and null values.
		 */
		private ParameterStreamCase streamCase;

        /**
         * 
         * @param pColumnIndex The column index.
         * @return the class of the specified column.
         */
        public Class getColumnClass(int pColumnIndex) {
            // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
            return COLUMN_CLASSES[pColumnIndex];
        }

        /**
         * @param pColumn The column index.
         * @return the name of the specified column.
         */
        public String getColumnName(int pColumn) {
            return COLUMN_NAMES[pColumn];
        }

        /**
         * 
         * @return the number of table columns
         */
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        /**
         * 
         * @return the number of rows in the table model.
         */
        public int getRowCount() {
            if (getStreamCase() != null) {
                return getStreamCase().getFieldPositions().size();
            } else {
                return 0;
            }
        }

        /**
         * 
         * @param pRowIndex Row index in the table.
         * @param pColumnIndex Column index in the table.
         * @return null if no stream case is set, otherwise the value shown in the column.
         */
        public Object getValueAt(int pRowIndex, int pColumnIndex) {
            if (getStreamCase() != null) {
                StreamFieldPosition fieldPosition = getStreamFieldPosition(pRowIndex);
                switch (pColumnIndex) {
                    case COLUMN_WIEDERHOLUNG:
                        // Autoboxed to Boolean, which matches the column class so the cell is
                        // drawn and edited as a checkbox.
                        return fieldPosition.isCyclic();
                    case COLUMN_PARAMETER:
                        return fieldPosition;
                }
            }
            // Reached when no case is set or the column index is neither 0 nor 1.
            return null;
        }

        /**
         * 
         * @param pValue New value for the specified cell.
         * @param pRowIndex Row index in the table.
         * @param pColumnIndex Column index in the table.
         */
        public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
            if (getStreamCase() != null) {
                StreamFieldPosition fieldPosition = getStreamFieldPosition(pRowIndex);
                switch (pColumnIndex) {
                    case COLUMN_WIEDERHOLUNG:
                        // Only the repetition column writes back to the field position; its value
                        // comes from the checkbox editor as a Boolean, then the hook is notified.
                        fieldPosition.setCyclic((Boolean) pValue);
                        fireWiederholungChanged((Boolean) pValue);
                        break;
                }
                // The cell update is fired for any column while a case is set, even when nothing
                // was written.
                fireTableCellUpdated(pRowIndex, pColumnIndex);
            }
        }

        public StreamFieldPosition getStreamFieldPosition(int pRowIndex) {
            if (getStreamCase() != null) {
                // Rows map to the iteration order of getFieldPositions; the collection is copied
                // to an array on each call, and an out-of-range row throws.
                return (StreamFieldPosition) getStreamCase().getFieldPositions().toArray()[pRowIndex];
            }
            return null;
        }

        public void setStreamCase(ParameterStreamCase pStreamCase) {
            streamCase = pStreamCase;
            // Swapping the case fires a full data change, which also clears the table's row
            // selection.
            fireTableDataChanged();
        }

        public ParameterStreamCase getStreamCase() {
            return streamCase;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the repetition checkbox can be edited; the parameter column is changed through
            // the buttons.
            return columnIndex == COLUMN_WIEDERHOLUNG;
        }

        /**
         * Does nothing here; the panel's anonymous subclass overrides it to refresh the upper
         * table.
         */
        public void fireWiederholungChanged(Boolean pNewValueWiederholungChanged) {
        }
    }
}
