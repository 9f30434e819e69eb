/*
 * Swing panel for editing the ordered field list of one ParameterStreamCase. The upper table lists
 * the case's parameter positions or signal positions, and its button bar can add, remove and
 * reorder them. The lower table shows the same case through a StreamSignalTableModel, with one
 * background colour per signal. setModel and setParameterStreamCase pass the case to both models;
 * each button action then changes the case directly, fires change events on the upper model and,
 * in most actions, hands the case to the lower model again. Selection survives reordering through
 * selectedStreamParameterIndexes (saveSelection, then restoreSelection), and two radio buttons set
 * the lower model's bit order.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.IllegalRemoveStreamSignalFieldPositionException;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemoveMove;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTStreamFieldTableCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Every child component is built lazily by its getter. initialize calls the button-bar getter,
 * which in turn builds the upper table and its model, so getStreamCaseParameterTableModel returns
 * a model once the constructor has finished.
 */
public class SimpleStreamPanel extends JPanel {

    /**
     * Groups the two bit-order radio buttons so that only one of them is selected at a time.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton bitOrder7_0radioButton;
    private JRadioButton bitOrder0_7radioButton;
    private JLabel bitanordnungLabel;
    private JPanel panel;
    private JNewSortingTable signalTable;
    private JScrollPane signalScrollPane;
    /**
     * Static so that the static nested table model can also read its column headers from it.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    private PanelNewAddRemoveMove streamParameterPanelNewAddRemoveUpDown;
    private JComponent parameterSeparator;
    private JNewSortingTable streamCaseParameterTable;
    private StreamCaseParameterTableModel streamCaseParameterTableModel;
    int selectedRangeIndex;
    /**
     * Rows selected in the upper table, in view order. The up and down actions change each entry
     * as its row moves, and the add actions replace the array with the single target row;
     * restoreSelection reads it back.
     */
    int[] selectedStreamParameterIndexes;
    /**
     * Stays null until setFactory or setModel is called. The add and remove actions call
     * getFactory, so a factory must be set before they are used.
     */
    private Factory factory = null;
    private ParameterStreamProperty streamProperty;
    private ParameterStreamCase parameterStreamCase;
    private StreamSignalTableModel simpleStreamSignalTableModel;

    public SimpleStreamPanel() {
        initialize();
    }
    /**
     * Initialize the contents of the panel.
     */
    private void initialize() {
        // Four content columns separated by related gaps. Rows in order: separator, a growing row
        // for the field editor, the bit-order row, a paragraph gap, and a last row for the signal
        // table whose height is bounded between 50 and 80 dlu with a grow weight of 0.3.
        setLayout(new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("pref:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),},
                new RowSpec[] {
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    RowSpec.decode("fill:default:grow(1.0)"),
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.PARAGRAPH_GAP_ROWSPEC,
                    new RowSpec(RowSpec.FILL, Sizes.bounded(Sizes.PREFERRED, Sizes.dluY(50), Sizes.dluY(80)), 0.3),}));
        add(getSeparator(), new CellConstraints(1, 1, 7, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        add(getStreamParameterPanelNewAddRemoveUpDown(), new CellConstraints(1, 3, 7, 1));
        // Row 7 is the bounded bottom row, so the signal table stays between 50 and 80 dlu high.
        add(getSignalScrollPane(), new CellConstraints(1, 7, 7, 1));
        // Spans five columns from column 1 (three content columns and two gaps), so the bit-order
        // panel does not reach the last content column.
        add(getPanel(), new CellConstraints(1, 5, 2*2+1, 1));
    }

    /**
     * Creates the title panel of the MOST stream case ParameterProperty
     * 
     */
    protected JComponent getSeparator() {
        // Built once; later calls return the same separator, titled from the bundle.
        if (parameterSeparator == null) {
            parameterSeparator = DefaultComponentFactory.getInstance()
            .createSeparator(resGUI.getString("SimpleStreamPanel.separator.parameter_Signal"));
            parameterSeparator.setName("parameterSeparator");
        }
        return parameterSeparator;
    }
    /**
     * Creates the new, add, remove, up, Down for MOST stream case ParameterProperty
     * 
     */
    protected PanelNewAddRemoveMove getStreamParameterPanelNewAddRemoveUpDown() {
        // The anonymous subclass keeps the base button bar but changes how remove, up and down are
        // enabled after each selection change in the wrapped view.
        if (streamParameterPanelNewAddRemoveUpDown == null) {
            streamParameterPanelNewAddRemoveUpDown = new PanelNewAddRemoveMove() {
                @Override
                public void viewSelectionChanged(int pMinSelectionIndex, int pMaxSelectionIndex) {
                    // Example with a view of 4 rows and selection 3..3: remove is enabled, up is
                    // enabled because 3 > 0, and down is disabled because 3 is not less than 4 -
                    // 1.
                    getRemoveButton().setEnabled(shoudBeEnabled() && pMinSelectionIndex != -1);
                    getUpButton().setEnabled(shoudBeEnabled() && pMinSelectionIndex > 0);
                    int viewLength = 0;
                    // The row count comes from whichever view type is installed; for any other
                    // view type it stays 0, which keeps down disabled.
                    if (getView() instanceof JNewSortingTable) {
                        JNewSortingTable table = (JNewSortingTable) getView();
                        viewLength = table.getRowCount();
                    } else if ((getView() instanceof JList)) {
                        JList list = (JList) getView();
                        viewLength = list.getModel().getSize(); 
                    }
                    getDownButton().setEnabled(shoudBeEnabled() && pMaxSelectionIndex != -1 && pMaxSelectionIndex < viewLength - 1);
                }
                // Remove, up and down can only be enabled while at least one add button is
                // enabled, which is the case once a case type has enabled it or before any case is
                // set.
                private boolean shoudBeEnabled() {
                    return getAddButton().isEnabled() || getNewAndAddButton().isEnabled();
                }
            };
            // Both add buttons start enabled; setParameterStreamCase and the actions later narrow
            // them to the button that matches the case type.
            streamParameterPanelNewAddRemoveUpDown.getAddButton().setEnabled(true);
            streamParameterPanelNewAddRemoveUpDown.getNewAndAddButton().setEnabled(true);
            streamParameterPanelNewAddRemoveUpDown.getDownButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    saveSelection();
                    // JTable.getSelectedRow returns the smallest selected row. The action beeps
                    // when nothing is selected or when that row is already the last one.
                    if (getStreamCaseParameterTable().getSelectedRow() == -1 || getStreamCaseParameterTableModel().getRowCount() - 1 == getStreamCaseParameterTable().getSelectedRow()) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
                        // Walks the selection from the bottom up, so a lower row moves out of the
                        // way before the row above it follows. Example with rows {1,2} of 4
                        // selected: row 2 moves to 3 first, then row 1 moves to 2.
                        for (int i=selectedStreamParameterIndexes.length - 1; i >= 0; i--) {
                            int selectedRow = selectedStreamParameterIndexes[i];                    
                            // A parameter case keeps StreamFieldPosition entries; any other case
                            // is read as a signal case with StreamSignalFieldPosition entries. The
                            // same model index resolves to a different list in each branch.
                            if (streamCase.isParameterStreamCase()) {
                                StreamFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow);
                                if (fieldPos != null) {
                                    streamCase.movePositionDown(fieldPos);
                                    // Firing and restoring after each single move keeps the
                                    // visible rows and the selection in line with the case while
                                    // the loop runs.
                                    getStreamCaseParameterTableModel().fireTableDataChanged();
                                    selectedStreamParameterIndexes[i]++;
                                    restoreSelection();
                                }
                            } else {
                                StreamSignalFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamSignalFieldPosition(selectedRow);
                                if (fieldPos != null) {
                                    streamCase.movePositionDown(fieldPos);
                                    getStreamCaseParameterTableModel().fireTableDataChanged();
                                    selectedStreamParameterIndexes[i]++;
                                    restoreSelection();
                                }
                            }
                        }
                        // The lower table is built from the same case, so it is handed the case
                        // again and refreshed after the reorder.
                        getSimpleStreamSignalTableModel().setParameterStreamCase(getParameterStreamCase());
                        getSimpleStreamSignalTableModel().fireTableDataChanged();
                        // Gives focus back to the button so the move can be repeated without
                        // reselecting.
                        streamParameterPanelNewAddRemoveUpDown.getDownButton().requestFocus();
                    } 
                }
            });
            streamParameterPanelNewAddRemoveUpDown.getUpButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    saveSelection();
                    // Beeps when nothing is selected (-1) or when the smallest selected row is
                    // already row 0.
                    if (getStreamCaseParameterTable().getSelectedRow() < 1) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
                        // Walks the selection top to bottom, the mirror of the down action, so
                        // each row moves up into the space the row before it has left.
                        for (int i=0; i<selectedStreamParameterIndexes.length; i++) {                            
                            int selectedRow = selectedStreamParameterIndexes[i];
                            if (streamCase.isParameterStreamCase()) {
                                StreamFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow);
                                if (fieldPos != null) {
                                    streamCase.movePositionUp(fieldPos);
                                    getStreamCaseParameterTableModel().fireTableDataChanged();
                                    selectedStreamParameterIndexes[i]--;
                                    restoreSelection();
                                }
                            } else {
                                StreamSignalFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamSignalFieldPosition(selectedRow);
                                if (fieldPos != null) {
                                    streamCase.movePositionUp(fieldPos);
                                    getStreamCaseParameterTableModel().fireTableDataChanged();
                                    selectedStreamParameterIndexes[i]--;
                                    restoreSelection();
                                }
                            }
                        }
                        getSimpleStreamSignalTableModel().setParameterStreamCase(getParameterStreamCase());
                        getSimpleStreamSignalTableModel().fireTableDataChanged();
                        streamParameterPanelNewAddRemoveUpDown.getUpButton().requestFocus();
                    }
                }
            });
            streamParameterPanelNewAddRemoveUpDown.getRemoveButton().setText(resGUI.getString("MOSTParameterStreamProperty.Button.DeleteStreamField"));
            streamParameterPanelNewAddRemoveUpDown.getAddButton().setText(resGUI.getString("MOSTParameterStreamProperty.Button.AddParameterStreamField"));
            streamParameterPanelNewAddRemoveUpDown.getNewAndAddButton().setText(resGUI.getString("MOSTParameterStreamProperty.Button.AddSignalStreamField"));
            streamParameterPanelNewAddRemoveUpDown.getRemoveButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    // The first selected row is kept so the button bar can move the selection near
                    // it once the rows are gone.
                    int index = getStreamCaseParameterTable().getSelectedRow();
                    int[] selectedRows = getStreamCaseParameterTable().getSelectedRows();
                    boolean parametersWereDeleted = false;
                    if (selectedRows.length != 0) {
                        ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
                        // Positions are collected first and removed in a single call, so row
                        // indexes stay valid for the whole loop.
                        Collection fieldPositions = new HashSet();
                        for (int selectedRow : selectedRows) {
                            if (streamCase.isParameterStreamCase()) {
                                StreamFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow);
                                // Each removed parameter is passed to the factory's registerObject
                                // before the positions are removed.
                                AbstractParameter param = fieldPos.getField();
                                getFactory().registerObject(param);
                                fieldPositions.add(fieldPos);
                                parametersWereDeleted = true;
                            } else {
                                StreamSignalFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamSignalFieldPosition(selectedRow);
                                // isReleasable returns an exception that explains why this signal
                                // position cannot be released. The dialog is shown and the method
                                // returns before removeFields is reached, so nothing selected is
                                // removed.
                                IllegalAssociationException ex = fieldPos.isReleasable();
                                if (ex != null) {
                                    de.evrirel.eedb.network.ui.dialog.EEDBOptionPane.showMessageDialog(ex);
                                    return;
                                } else {
                                    Signal signal = fieldPos.getSignal();
                                    getFactory().registerObject(signal);
                                    fieldPositions.add(fieldPos);
                                }
                            }
                        }
                        // If removal fails, the stack trace is printed and the table is still
                        // refreshed from whatever the case now holds.
                        try {
                            streamCase.removeFields(fieldPositions);
                        } catch (IllegalRemoveStreamSignalFieldPositionException e) {
                            e.printStackTrace();
                        }
                        getStreamCaseParameterTable().clearSelection();
                        getStreamCaseParameterTableModel().fireTableStructureChanged();
                        getStreamCaseParameterTable().getSelectionModel().clearSelection();
                        // Only the add button that matches the case type stays enabled: parameter
                        // cases get the add button and signal cases get the new-and-add button.
                        getStreamParameterPanelNewAddRemoveUpDown().getAddButton().setEnabled(streamCase.isParameterStreamCase());
                        getStreamParameterPanelNewAddRemoveUpDown().getNewAndAddButton().setEnabled(streamCase.isSignalStreamCase());
                        //falls keine Signale mehr vorhanden sind somit auch keine Parameter -> Byteorder reset
                        if (parametersWereDeleted) {
                            if (streamCase.getSignals().isEmpty() && streamCase.getFields().isEmpty()) {
                                streamCase.setByteOrder(ParameterStreamCase.ByteOrder.BigEndian);
                            }
                        }
                        streamParameterPanelNewAddRemoveUpDown.moveSelectionIndex(index);
                    }
                    // Runs even when nothing was selected. The signal-table renderer is rebuilt
                    // because its colour map is fixed when it is constructed and would otherwise
                    // still hold the removed signals.
                    streamCaseParameterTableStructureChanged();
                    getSimpleStreamSignalTableModel().setParameterStreamCase(getParameterStreamCase());
                    getSignalTable().setDefaultRenderer(Signal.class, new StreamSignalTableRenderer(getParameterStreamCase())); 
                    selectedStreamCaseContentChanged(getStreamCaseParameterTableModel().getStreamCase());
                }
            });
            streamParameterPanelNewAddRemoveUpDown.getAddButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
                    // targetSelection is the row just below the current selection, or 0 when
                    // nothing is selected; pos is the row count before anything is added.
                    int targetSelection = getStreamCaseParameterTable().getSelectedRow() + 1;
                    int pos = getStreamCaseParameterTable().getRowCount();
                    if (streamCase == null) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        // The dialog lists MOSTParameter objects from the factory; cancelling it
                        // returns with the case unchanged.
                        ElementListDialog dialog = new ElementListDialog(getFactory(), MOSTParameter.class, 2, false);
                        dialog.open();
                        if (dialog.hasBeenCanceled()) {
                            return;
                        }
                        Collection res = dialog.getSelectedObjects();    
                        if (!res.isEmpty()) {
                            try {
                                for (Iterator iter = res.iterator(); iter.hasNext();) {
                                    // The object returned by registerObject is the one added to
                                    // the case, not the object picked in the dialog.
                                    AbstractParameter paramClone = (AbstractParameter)getFactory().registerObject(iter.next());        
                                    streamCase.addField(false, paramClone);
                                    if (targetSelection > 0) {
                                        // The just-appended position is fetched with getAt(size())
                                        // and moved up pos - targetSelection times. Example: with
                                        // 5 rows and row 1 selected, targetSelection is 2 and it
                                        // moves up 3 times, from index 5 to index 2, just below
                                        // the selected row.
                                        StreamFieldPosition addedObject = streamCase.getFieldPositions().getAt(streamCase.getFieldPositions().size());
                                        // pos and targetSelection are not updated inside the loop,
                                        // so every picked object is moved up the same number of
                                        // times.
                                        for (int i=pos;i>targetSelection;i--) {
                                            streamCase.getFieldPositions().movePositionUp(addedObject);
                                        }

                                    }
                                }
                            } catch (IllegalOptypeCallTransformation ex) {
                                EEDBOptionPane.showMessageDialog(ex);
                            }
                        }
                    getStreamCaseParameterTableModel().fireTableStructureChanged();
                    getStreamParameterPanelNewAddRemoveUpDown().getAddButton().setEnabled(streamCase.isParameterStreamCase());
                    getStreamParameterPanelNewAddRemoveUpDown().getNewAndAddButton().setEnabled(streamCase.isSignalStreamCase());
                    // The byte order is cleared after every add that got past the dialog, even
                    // when the selection was empty.
                    streamCase.setByteOrder(null);
                    }
                    streamCaseParameterTableStructureChanged();
                    selectedStreamCaseContentChanged(streamCase);
                    // Selects targetSelection (row 0 when nothing was selected before) and scrolls
                    // it into view.
                    selectedStreamParameterIndexes = new int[] {targetSelection};
                    restoreSelection();
                }
            });
            streamParameterPanelNewAddRemoveUpDown.getNewAndAddButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent) {
                    ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
                    int targetSelection = getStreamCaseParameterTable().getSelectedRow() + 1;
                    // Same placement scheme as the add action, but for signals: each new signal
                    // position is appended, then moved up pos - targetSelection times.
                    int pos = getStreamCaseParameterTable().getRowCount();
                    if (streamCase == null) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        // The dialog lists Signal objects. Unlike the parameter add, a failure
                        // here is not caught, and the byte order is not changed.
                        ElementListDialog dialog = new ElementListDialog(getFactory(), Signal.class, 2, false);
                        dialog.open();
                        if (dialog.hasBeenCanceled()) {
                            return;
                        }
                        Collection res = dialog.getSelectedObjects();    
                        for (Iterator iter = res.iterator(); iter.hasNext();) {
                            Signal signalClone = (Signal)getFactory().registerObject(iter.next());        
                            streamCase.addField(false, signalClone);
                            if (targetSelection > 0) {
                                StreamSignalFieldPosition addedObject = streamCase.getStreamSignalFieldPositions().getAt(streamCase.getStreamSignalFieldPositions().size());
                                for (int i=pos;i>targetSelection;i--) {
                                    streamCase.getStreamSignalFieldPositions().movePositionUp(addedObject);      
                                }

                            }
                        }
                        getStreamCaseParameterTableModel().fireTableStructureChanged();
                        getStreamParameterPanelNewAddRemoveUpDown().getAddButton().setEnabled(streamCase.isParameterStreamCase());
                        getStreamParameterPanelNewAddRemoveUpDown().getNewAndAddButton().setEnabled(streamCase.isSignalStreamCase());
                    }
                    streamCaseParameterTableStructureChanged();
                    // The lower model and its colour renderer are rebuilt here so the new signals
                    // appear with their own colours.
                    getSimpleStreamSignalTableModel().setParameterStreamCase(getParameterStreamCase());
                    getSignalTable().setDefaultRenderer(Signal.class, new StreamSignalTableRenderer(getParameterStreamCase()));
                    selectedStreamCaseContentChanged(streamCase);
                    selectedStreamParameterIndexes = new int[] {targetSelection};
                    restoreSelection();
                }
            });
            // The upper table becomes the button bar's view, which is what the instanceof checks
            // in viewSelectionChanged inspect.
            streamParameterPanelNewAddRemoveUpDown.getScrollPane().setViewportView(getStreamCaseParameterTable());
            streamParameterPanelNewAddRemoveUpDown.setName("streamParameterPanelNewAddRemoveUpDown");
        } 
        return streamParameterPanelNewAddRemoveUpDown;
    }
    /**
     * Creates the parameterTable of the MOST stream case ParameterProperty
     * 
     */
    protected JNewSortingTable getStreamCaseParameterTable() {
        // The model is created only here, together with the table, so it exists as soon as the
        // table getter has run.
        if (streamCaseParameterTable == null) {
            streamCaseParameterTable = new JNewSortingTable();
            streamCaseParameterTableModel = new StreamCaseParameterTableModel() {
                // Empty here: the cyclic flag needs no extra reaction inside this panel.
                public void fireWiederholungChanged(Boolean pNewValueWiederholungChanged) {
                }
                // A structure change can rebuild the table columns, so the maximum widths are set
                // again each time, including when setStreamCase fires it.
                public void fireTableStructureChanged() {
                    super.fireTableStructureChanged();
                    setColumnWidthInStreamCaseParameterTable();
                }
            };
            streamCaseParameterTable.setModel(streamCaseParameterTableModel);
            streamCaseParameterTable.setName("streamCaseParameterTable");
        }
        return streamCaseParameterTable;
    }
    public StreamCaseParameterTableModel getStreamCaseParameterTableModel() {
        return streamCaseParameterTableModel;
    }

    public Factory getFactory() {
        return factory;
    }

    public void setFactory(Factory pFactory) {
        this.factory = pFactory;
    }

    /**
     * pObject is cast to ParameterStreamProperty, so any other type throws a ClassCastException.
     * The case is applied before the factory, and the column renderer is set up last.
     */
    public void setModel(Object pObject, ParameterStreamCase pParameterStreamCase, Factory pFactory) {
        setParameterStreamProperty((ParameterStreamProperty) pObject);
        setParameterStreamCase(pParameterStreamCase);
        setFactory(pFactory);
        streamCaseParameterTableStructureChanged();
    }

    protected ParameterStreamProperty getParameterStreamProperty() {
        return streamProperty;
    }

    private void setParameterStreamProperty(ParameterStreamProperty pParameterStreamProperty) {
        this.streamProperty = pParameterStreamProperty;
    }

    public ParameterStreamCase getParameterStreamCase() {
        return parameterStreamCase;
    }

    /**
     * A null case empties both tables but leaves the add buttons as they were. The signal renderer
     * is rebuilt every time so its colours match the new case.
     */
    public void setParameterStreamCase(ParameterStreamCase pParameterStreamCase) {
        this.parameterStreamCase = pParameterStreamCase;
        getStreamCaseParameterTableModel().setStreamCase(pParameterStreamCase);
        getStreamCaseParameterTable().getSelectionModel().clearSelection();
        if (pParameterStreamCase != null) {
            getStreamParameterPanelNewAddRemoveUpDown().getAddButton().setEnabled(pParameterStreamCase.isParameterStreamCase());
            getStreamParameterPanelNewAddRemoveUpDown().getNewAndAddButton().setEnabled(pParameterStreamCase.isSignalStreamCase());
        }
        getSimpleStreamSignalTableModel().setParameterStreamCase(pParameterStreamCase);
        getSignalTable().setDefaultRenderer(Signal.class, new StreamSignalTableRenderer(pParameterStreamCase)); 
    }

    /**
     * Column 0 is capped at 80 px. The byte, bit, offset and length columns exist only when the
     * model reports more than two columns, which is for a signal case or when no case is set. The
     * signal table's first column is capped at 25 px.
     */
    public void setColumnWidthInStreamCaseParameterTable() {
        TableColumnModel columnModel = getStreamCaseParameterTable().getColumnModel();
        columnModel.getColumn(StreamCaseParameterTableModel.COLUMN_WIEDERHOLUNG).setMaxWidth(80);
        if (columnModel.getColumnCount() > 2) {
            columnModel.getColumn(StreamCaseParameterTableModel.COLUMN_BYTE).setMaxWidth(45);
            columnModel.getColumn(StreamCaseParameterTableModel.COLUMN_BIT).setMaxWidth(45);
            columnModel.getColumn(StreamCaseParameterTableModel.COLUMN_OFFSET).setMaxWidth(45);
            columnModel.getColumn(StreamCaseParameterTableModel.COLUMN_LENGTH).setMaxWidth(55);
        }
        TableColumnModel columnModelSignalTable = getSignalTable().getColumnModel();
        columnModelSignalTable.getColumn(0).setMaxWidth(25);
    }

    /**
     * Installs a new MOSTStreamFieldTableCellRenderer on the parameter/signal column; the actions
     * call this after the table's structure changes.
     */
    public void streamCaseParameterTableStructureChanged() {
        TableColumn parameterColumn = getStreamCaseParameterTable().getColumnModel().getColumn(StreamCaseParameterTableModel.COLUMN_PARAMETER);
        parameterColumn.setCellRenderer(new MOSTStreamFieldTableCellRenderer());
    }

    protected void saveSelection() {
        // Holds view rows, which restoreSelection reapplies directly as view rows.
        selectedStreamParameterIndexes = getStreamCaseParameterTable().getSelectedRows();
    }
    protected void restoreSelection() {
        // Clears the old selection first so that only the saved rows end up selected.
        getStreamCaseParameterTable().clearSelection();
        for (int selection : selectedStreamParameterIndexes) {
            getStreamCaseParameterTable().getSelectionModel().addSelectionInterval(selection, selection);
        }
        if (selectedStreamParameterIndexes.length > 0) {
            Rectangle rec = getStreamCaseParameterTable().getCellRect(selectedStreamParameterIndexes[0], 0, true);
            // Scrolls a rectangle that starts at the first saved row and is one row taller than
            // the selection. Example: 3 rows of height 16 starting at row 4 give a rectangle 64 px
            // high from row 4's top.
            getStreamCaseParameterTable().scrollRectToVisible(new Rectangle(rec.x, rec.y, rec.width, rec.height * (selectedStreamParameterIndexes.length + 1)));
        }
    }
    /**
     * Shows either a parameter case (cyclic flag and field, two columns) or a signal case (six
     * columns including computed byte, bit, offset and length). The kind of case decides which
     * position list each row index is read from.
     */
    public static class StreamCaseParameterTableModel extends AbstractTableModel {
        private static final int COLUMN_WIEDERHOLUNG = 0;
        public static final int COLUMN_PARAMETER = 1;
        private static final int COLUMN_BYTE = 2;
        private static final int COLUMN_BIT = 3;
        private static final int COLUMN_OFFSET = 4;
        private static final int COLUMN_LENGTH = 5;
        private static final String[] COLUMN_NAMES = {
                resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Wiederholung"),
                resGUI.getString("StreamCaseParameter.Table.ColumnHeader.ParameterSignal"),
                resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Byte"),
                resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Bit"),
                resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Offset"),
                resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Length")
        };
        /**
         * Column 0 is Boolean, so JTable shows and edits it with a check box; the four computed
         * columns are Integer.
         */
        private static final Class[] COLUMN_CLASSES = {
                Boolean.class,
                StreamFieldPosition.class,
                Integer.class,
                Integer.class,
                Integer.class,
                Integer.class
        };

        private ParameterStreamCase streamCase;
        public Class getColumnClass(int pColumnIndex) {
            return COLUMN_CLASSES[pColumnIndex];
        }

        public String getColumnName(int pColumn) {
            return COLUMN_NAMES[pColumn];
        }

        /**
         * Example: a parameter case gives 2 columns and a signal case gives 6. With no case set it
         * also reports 6, but there are no rows.
         */
        public int getColumnCount() {
            if (getStreamCase() != null && !getStreamCase().isSignalStreamCase()) {
                return 2;
            }
            return COLUMN_NAMES.length;
        }

        public int getRowCount() {
            if (getStreamCase() != null) {
                if (getStreamCase().isParameterStreamCase()) {
                    return getStreamCase().getFieldPositions().size();
                } else {
                    return getStreamCase().getStreamSignalFieldPositions().size();
                }

            } else {
                return 0;
            }
        }

        /**
         * For a parameter case only columns 0 and 1 return values. For a signal case, byte, bit
         * and offset come from the position's own stream case and length from the signal; any
         * column without a value returns null.
         */
        public Object getValueAt(int pRowIndex, int pColumnIndex) {
            if (getStreamCase() != null) {
                if (getStreamCase().isParameterStreamCase()) {
                    StreamFieldPosition fieldPosition = getStreamFieldPosition(pRowIndex);
                    switch (pColumnIndex) {
                    case COLUMN_WIEDERHOLUNG:
                        return fieldPosition.isCyclic();
                    case COLUMN_PARAMETER:
                        return fieldPosition;
                    }
                } else {
                    StreamSignalFieldPosition signalFieldPosition = getStreamSignalFieldPosition(pRowIndex);
                    ParameterStreamCase currentStreamCase = signalFieldPosition.getStreamCase();
                    switch (pColumnIndex) {
                    case COLUMN_WIEDERHOLUNG:
                        return signalFieldPosition.isCyclic();
                    case COLUMN_PARAMETER:
                        return signalFieldPosition;
                    case COLUMN_BYTE:
                        return currentStreamCase.getStartByteWithinSignalStreamCase(signalFieldPosition);                    
                    case COLUMN_BIT:
                        return currentStreamCase.getStartBitWithinSignalStreamCase(signalFieldPosition);
                    case COLUMN_OFFSET:
                        return currentStreamCase.getOffsetWithinSignalStreamCase(signalFieldPosition);
                    case COLUMN_LENGTH:      
                        return signalFieldPosition.getSignal().getLength();
                    }
                }
            }
            return null;
        }        
        /**
         * Converts the bit offset into a 1-based byte number. Example: offset 19 gives 19 / 8 + 1
         * = 3.
         */
        public Integer getSignalByte(int pRowIndex) {
            Integer offset = getSignalOffset(pRowIndex);
            if (offset != null) {
                return offset / 8 + 1;
            }
            return null;
        }
        /**
         * Bit within that byte. Example: offset 19 and byte 3 give 19 - 2 * 8 = 3; it is null
         * whenever the offset is null.
         */
        public Integer getSignalBit(int pRowIndex) {
            Integer offset = getSignalOffset(pRowIndex);
            Integer signalByte = getSignalByte(pRowIndex);
            if (offset != null && signalByte != null) {
                return offset - (signalByte - 1) * 8; 
            }
            return null;
        }
        /**
         * Sums the signal lengths of all rows above pRowIndex, so row 0 is always at offset 0.
         * Example: lengths 8 and 11 put row 2 at 19. If any earlier length is null, the result is
         * null. It reads signal positions only, so it is meant for signal cases.
         */
        public Integer getSignalOffset(int pRowIndex) {
            Integer offset = 0;
            for (int i = 0; i < pRowIndex; i++) {
                StreamSignalFieldPosition signalFieldPosition = getStreamSignalFieldPosition(i);
                Integer length = signalFieldPosition.getSignal().getLength();
                if (length != null) {
                    offset += length;
                } else {
                    offset = null;
                    break;
                }
            }
            return offset;
        }
        /**
         * Only column 0 writes anything: it stores the cyclic flag and calls the
         * fireWiederholungChanged hook. The cell-updated event is fired for any column while a
         * case is set.
         */
        public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
            if (getStreamCase() != null) {
                if (getStreamCase().isParameterStreamCase()) {
                    StreamFieldPosition fieldPosition = getStreamFieldPosition(pRowIndex);
                    switch (pColumnIndex) {
                    case COLUMN_WIEDERHOLUNG:
                        fieldPosition.setCyclic((Boolean)pValue);
                        fireWiederholungChanged((Boolean)pValue);
                        break;
                    }
                } else {
                    StreamSignalFieldPosition signalFieldPosition = getStreamSignalFieldPosition(pRowIndex);
                    switch (pColumnIndex) {
                    case COLUMN_WIEDERHOLUNG:
                        signalFieldPosition.setCyclic((Boolean)pValue);
                        fireWiederholungChanged((Boolean)pValue);
                        break;
                    }
                }
                fireTableCellUpdated(pRowIndex, pColumnIndex);
            }
        }

        /**
         * Copies the position list to an array on each call and indexes it, so an out-of-range row
         * throws ArrayIndexOutOfBoundsException. It returns null only when no case is set.
         */
        public StreamFieldPosition getStreamFieldPosition(int pRowIndex) {
            if (getStreamCase() != null) {
                return (StreamFieldPosition) getStreamCase().getFieldPositions().toArray()[pRowIndex];
            }
            return null;
        }
        public StreamSignalFieldPosition getStreamSignalFieldPosition(int pRowIndex) {
            if (getStreamCase() != null) {
                return (StreamSignalFieldPosition) getStreamCase().getStreamSignalFieldPositions().toArray()[pRowIndex];
            }
            return null;
        }
        /**
         * Fires a structure change so the column count can switch between 2 and 6 for the new
         * case.
         */
        public void setStreamCase(ParameterStreamCase pStreamCase) {
            this.streamCase = pStreamCase;
            fireTableStructureChanged();
        }

        public ParameterStreamCase getStreamCase() {
            return streamCase;
        }
        /**
         * Only the cyclic-flag column can be edited; every other column is read-only or computed.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == COLUMN_WIEDERHOLUNG) {
                return true;
            } else {
                return false;
            }
        }
        /**
         * Called after each edit of the cyclic flag, with the new value.
         */
        public void fireWiederholungChanged(Boolean pNewValueWiederholungChanged) {
            /**
             * subclasses can overwrite this method if you are intrested in this
             * change.
             */
        }
    }
    protected JScrollPane getSignalScrollPane() {
        if (signalScrollPane == null) {
            signalScrollPane = new JScrollPane();
            signalScrollPane.setName("signalScrollPane");
            signalScrollPane.setViewportView(getSignalTable());
        }
        return signalScrollPane;
    }
    protected JNewSortingTable getSignalTable() {
        if (signalTable == null) {
            // The table is created around the lower model, so the model exists before the first
            // renderer is installed on the table.
            signalTable = new JNewSortingTable(getSimpleStreamSignalTableModel());
            signalTable.setName("signalTable");
        }
        return signalTable;
    }
    protected StreamSignalTableModel getSimpleStreamSignalTableModel() {
        if (simpleStreamSignalTableModel == null) {
            simpleStreamSignalTableModel = new StreamSignalTableModel();
        }
        return simpleStreamSignalTableModel;
    }
    /**
     * Colours each signal by the order of its first appearance in the case when the renderer is
     * built, so a new renderer is needed after signals are added or removed.
     */
    private static class StreamSignalTableRenderer extends DefaultTableCellRenderer {
        private final Map<Signal, Color> signalColorMap;
        private final Color[] colors = {
                Color.CYAN,
                Color.GRAY,
                Color.GREEN,
                Color.LIGHT_GRAY,
                Color.MAGENTA,
                Color.ORANGE,
                Color.PINK,
                Color.RED,
                Color.YELLOW
        };
        /**
         * Colours cycle after nine signals; example: the tenth signal gets index 9 % 9 = 0, which
         * is CYAN again. A signal that appears twice keeps the colour of its last position.
         */
        public StreamSignalTableRenderer(ParameterStreamCase pParameterStreamCase) {
            this.signalColorMap = new HashMap<Signal, Color>();
            int colorNum = 0;
            if (pParameterStreamCase != null) {
                for (StreamSignalFieldPosition streamSignalFieldPosition : pParameterStreamCase.getStreamSignalFieldPositions()) {
                    Signal signal = streamSignalFieldPosition.getSignal();
                    signalColorMap.put(signal, colors[colorNum %  colors.length]);
                    colorNum++;
                }
            }
        }
        public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
            // Signal cells get the signal's colour, name and tooltip. Any other value shows the
            // view row number on the table background with an empty tooltip.
            if (pValue instanceof Signal) {
                Signal signal = (Signal)pValue;
                Color color = signalColorMap.get(signal);
                label.setBackground(color);
                label.setText(signal.getName());
                label.setToolTipText(signal.getName());
            } else {
                label.setBackground(pTable.getBackground());
                label.setText(Integer.toString(pRow));
                label.setToolTipText("");
            }
            return label;
        }
    }
    /**
     * Called after each add or remove with the case that was edited; empty here so that subclasses
     * can react.
     */
    public void selectedStreamCaseContentChanged(ParameterStreamCase pStreamCase) {
        // override 
    }
    protected JPanel getPanel() {
        if (panel == null) {
            panel = new JPanel();
            panel.setName("panel");
            // Three default-width columns in one row: the label, then the 0..7 button, then the
            // 7..0 button.
            panel.setLayout(new FormLayout(new ColumnSpec[] {
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC,},
                    new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,}));
            panel.add(getBitanordnungLabel(), new CellConstraints());
            panel.add(getBitOrder0_7radioButton(), new CellConstraints(3, 1));
            panel.add(getBitOrder7_0radioButton(), new CellConstraints(5, 1));
        }
        return panel;
    }
    protected JLabel getBitanordnungLabel() {
        if (bitanordnungLabel == null) {
            bitanordnungLabel = new JLabel();
            bitanordnungLabel.setText("Bit order");
            // The text shown comes from this bundle key, which replaces the text set just above.
            bitanordnungLabel.setText(resGUI.getString("SimpleStreamPanel.label.BitOrder"));
        }
        return bitanordnungLabel;
    }
    protected JRadioButton getBitOrder0_7radioButton() {
        if (bitOrder0_7radioButton == null) {
            bitOrder0_7radioButton = new JRadioButton();
            bitOrder0_7radioButton.setName("bitOrder0_7radioButton");
            buttonGroup.add(bitOrder0_7radioButton);
            bitOrder0_7radioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reacts only when the button becomes selected: it switches the lower model's
                    // bit order and sets the column widths again.
                    if (bitOrder0_7radioButton.isSelected()) {
                        getSimpleStreamSignalTableModel().setBitOrder(StreamSignalTableModel.BITORDER_0_TO_7);
                        setColumnWidthInStreamCaseParameterTable();
                    }

                }
            });
            bitOrder0_7radioButton.setText("0 .. 7");
        }
        return bitOrder0_7radioButton;
    }
    protected JRadioButton getBitOrder7_0radioButton() {
        if (bitOrder7_0radioButton == null) {
            bitOrder7_0radioButton = new JRadioButton();
            bitOrder7_0radioButton.setName("bitOrder7_0radioButton");
            buttonGroup.add(bitOrder7_0radioButton);
            bitOrder7_0radioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (bitOrder7_0radioButton.isSelected()) {
                        getSimpleStreamSignalTableModel().setBitOrder(StreamSignalTableModel.BITORDER_7_TO_0);
                        setColumnWidthInStreamCaseParameterTable();
                    }

                }
            });
            // Selected by default. setSelected fires no ActionEvent, so this does not call
            // setBitOrder on the lower model.
            bitOrder7_0radioButton.setSelected(true);
            bitOrder7_0radioButton.setText("7 .. 0");
        }
        return bitOrder7_0radioButton;
    }
}
