/*
 * Provides the Swing details panel for a LIN schedule, split vertically into a table of schedule
 * tables at the top and the entries of the selected table at the bottom. setLINSchedule normalizes
 * the schedule's positions, hands the schedule to both table models and selects the first schedule
 * table. That selection goes through the list selection listener into
 * updateScheduleTableSelection, which loads the entries model and sets the entry buttons.
 * setFactory installs the cell editors that need the factory: a frame chooser dialog for the
 * entries and a run-mode combo box for the schedule tables. An update to column 2 of the entries
 * makes the selected schedule table row refresh its column 1.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelScheduleTableAddRemoveUpDown;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.AbstractElementCellEditor;
import de.evrirel.eedb.network.ui.global.subpanels.AbstractScheduleTableModelWithActions;
import de.evrirel.eedb.network.ui.global.subpanels.ScheduleTableEntriesModel;
import de.evrirel.eedb.network.ui.global.subpanels.ScheduleTableModel;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.table.SortableOverColumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

public class LINScheduleUIDetails extends CaptionPanel {
    /**
     * Supplies the localized titles for the two table sections.
     */
    private static final ResourceBundle       RES_GUI                       = GUIResources.getBundle();

    /**
     * The schedule being shown; it is null until setLINSchedule receives a non-null value.
     */
    private LINSchedule      						linSchedule                  = null;
    private AbstractScheduleTableModelWithActions<ScheduleTable>				scheduleTableModel          = null;
    private ScheduleTableEntriesModel    					scheduleTableEntriesModel   = null;
    private PanelScheduleTableAddRemoveUpDown<ScheduleTable>         scheduleTableNamePanel      = null;
    private PanelScheduleTableAddRemoveUpDown<ScheduleTableEntry>  scheduleTableEntryPanel     = null;
    private JSplitPane                    splitPane;
    private JPanel                        panelScheduleNames;
    private JLabel                        labelScheduleNames;
    private JPanel                        panelScheduleEntries;
    private JLabel                        labelScheduleEntries;

	/**
	 * Cell editor that lets the user pick a frame for a schedule entry through a dialog instead of
	 * typing one.
	 */
	private static class MessageCellEditor extends AbstractElementCellEditor {
    	public MessageCellEditor(Factory factory) {
    		super(factory);
    	}
    	
		protected void invokeDialog(JTable table, int rowIndex, int vColIndex) {
    		// The list gathers diagnostic frames, then composed frames and then plain LIN frames.
    		// Diagnostic and LIN frames come from the element cache, while composed frames are
    		// read directly from the factory.
    		Collection<ScheduleTableFramed> frames = new ArrayList<ScheduleTableFramed>();
    		frames.addAll(ElementCache.getElements(LINDiagnosticFrame.class, getFactory()));
    		frames.addAll(getFactory().readAllObjects(LINComposedFrame.class));
    		frames.addAll(ElementCache.getElements(LINFrame.class, getFactory()));

    		ElementListDialog dialog = new ElementListDialog(frames, "LIN Frame", getFactory().getUser(), false);
    		dialog.open();
    		if ((!dialog.hasBeenCanceled()) && (dialog.getSelectedObject() != null)) {
    			// The superclass's value field is set to the registered instance, and
    			// stopCellEditing commits it. On cancel or an empty selection, cancelCellEditing
    			// leaves the cell's old value.
    			value = getFactory().registerObject(dialog.getSelectedObject());
    			stopCellEditing();
    		} else {
    			cancelCellEditing();
    		}
    	}
    }

    /**
     * This is the default constructor
     */
    public LINScheduleUIDetails() {
        super();
        initialize();
        setName("LINBusUIDetails");
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
    	// Gives only an initial size; the parent container's layout may override it.
    	this.setSize(501, 279);
        this.setPanelClassification(DETAILS);
        this.setCaption("Details");
        this.setBorder(Borders.DIALOG_BORDER);
        
        CellConstraints cc = new CellConstraints();
        // A single growing cell, so the split pane fills the whole panel.
        this.setLayout(new FormLayout(new ColumnSpec[] {
        	ColumnSpec.decode("default:grow(1.0)")
        	},
        	new RowSpec[] {
        		RowSpec.decode("default:grow(1.0)")
        	}));
        this.add(getSplitPane(), cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
    }

    protected JSplitPane getSplitPane() {
    	if (splitPane == null) {
    		splitPane = new JSplitPane();
    		splitPane.setName("splitPane");
    		splitPane.setBorder(null);
    		// The top pane takes 80 % of any extra height, and the divider starts 180 pixels from
    		// the top.
    		splitPane.setResizeWeight(0.8);
    		splitPane.setDividerSize(8);
    		splitPane.setDividerLocation(180);
    		splitPane.setOneTouchExpandable(true);
    		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    		// With VERTICAL_SPLIT the "left" component is drawn at the top and the "right" one at
    		// the bottom.
    		splitPane.setLeftComponent(getPanelScheduleNames());
    		splitPane.setRightComponent(getPanelScheduleEntries());
    	}
    	return splitPane;
    }
    
	public void setFactory(Factory factory) {
		super.setFactory(factory);
		// The editors need the factory, so they can only be installed once it is set. Each call
		// installs new editor instances.
		initializeTablesWithCellEditors();
	}

	public void setModel(Object object) {
        setLINSchedule((LINSchedule) object);
    }

    private void initializeTablesWithCellEditors() {
    	// Column 3 of the entries table edits the entry's frame through MessageCellEditor.
    	getScheduleTableEntryPanel().getSortingTable().setTableCellEditor(3, new MessageCellEditor(this.getFactory()));
    	
    	// The run-mode editor opens only on a double click.
    	DefaultCellEditor runModeEditor = new DefaultCellEditor(new JComboBox(ScheduleTableModel.RUN_MODE_TYPES));
        runModeEditor.setClickCountToStart(2);
        TableColumnModel model = getScheduleTableNamePanel().getSortingTable().getColumnModel();
        // Goes through the column model, so index 5 is a view column of the schedule tables table.
        model.getColumn(5).setCellEditor(runModeEditor);
	}
    
    public final LINSchedule getLINSchedule() {
        return linSchedule;
    }

    public final void setLINSchedule(LINSchedule value) {
		// Compares by reference. Setting a null schedule clears the field but leaves both table
		// models holding the previous schedule.
		if (value != linSchedule) {
			linSchedule = value;
			if (getLINSchedule() != null) {
				// Negative positions are fixed before either model reads the schedule tables.
				getLINSchedule().getScheduleTables().fixNegativePositions();
				getScheduleTableModel().setLINSchedule(getLINSchedule());
				getScheduleTableEntriesModel().setLINSchedule(getLINSchedule());
				if (getScheduleTableModel().getRowCount() > 0) {
					// Selecting row 0 triggers the selection listener, which loads that table's
					// entries.
					getScheduleTableNamePanel().getSortingTable().setRowSelectionInterval(0,0);
				} else {
					// With no schedule tables there is no selection event, so the entries side is
					// cleared directly.
					updateScheduleTableSelection();
				}
			} 
		}
	}
    
    private AbstractScheduleTableModelWithActions<ScheduleTable> getScheduleTableModel() {
        if (scheduleTableModel == null) {
            scheduleTableModel = new ScheduleTableModel();
        }
        return scheduleTableModel;
    }

    private ScheduleTableEntriesModel getScheduleTableEntriesModel() {
        if (scheduleTableEntriesModel == null) {
            scheduleTableEntriesModel = new ScheduleTableEntriesModel();
            scheduleTableEntriesModel.addTableModelListener(new TableModelListener() {
            		public void tableChanged(TableModelEvent e) {
            			// Only cell updates in column 2 of the entries table are forwarded. For
            			// example, an edit of column 2 of an entry makes the selected schedule
            			// table row redraw its column 1.
            			if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 2) {
            				int selectedRow = getScheduleTableNamePanel().getSortingTable().getSelectedSortedRow();
            				// -1 means no schedule table is selected, so there is no row to
            				// refresh.
            				if (selectedRow != -1) {
                				getScheduleTableModel().fireTableCellUpdated(selectedRow, 1);
            				}
            			}
            		}
            });
        }
        return scheduleTableEntriesModel;
    }
    
    protected JPanel getPanelScheduleNames() {
    	if (panelScheduleNames == null) {
    		panelScheduleNames = new JPanel();
    		panelScheduleNames.setName("panelScheduleNames");
    		panelScheduleNames.setLayout(new FormLayout(new ColumnSpec[] {
    			FormFactory.RELATED_GAP_COLSPEC,
    			ColumnSpec.decode("default:grow(1.0)"),
    			FormFactory.RELATED_GAP_COLSPEC},
    			new RowSpec[] {
    				FormFactory.RELATED_GAP_ROWSPEC,
    				FormFactory.DEFAULT_ROWSPEC,
    				FormFactory.RELATED_GAP_ROWSPEC,
    				RowSpec.decode("fill:default:grow(0.2)"),
    				FormFactory.RELATED_GAP_ROWSPEC
    		}));
    		panelScheduleNames.add(getLabelScheduleNames(), new CellConstraints(2, 2));
    		panelScheduleNames.add(getScheduleTableNamePanel(), new CellConstraints(2, 4));
    	}
    	return panelScheduleNames;    	
    }

    protected JPanel getPanelScheduleEntries() {
    	if (panelScheduleEntries == null) {
    		panelScheduleEntries = new JPanel();
    		panelScheduleEntries.setName("panelScheduleEntries");
    		panelScheduleEntries.setLayout(new FormLayout(new ColumnSpec[] {
    			FormFactory.RELATED_GAP_COLSPEC,
    			ColumnSpec.decode("default:grow(1.0)"),
    			FormFactory.RELATED_GAP_COLSPEC},
    			new RowSpec[] {
    				FormFactory.RELATED_GAP_ROWSPEC,
    				FormFactory.DEFAULT_ROWSPEC,
    				FormFactory.RELATED_GAP_ROWSPEC,
    				RowSpec.decode("fill:default:grow(0.8)"),
    				FormFactory.RELATED_GAP_ROWSPEC
    		}));
    		panelScheduleEntries.add(getLabelScheduleEntries(), new CellConstraints(2, 2));
    		panelScheduleEntries.add(getScheduleTableEntryPanel(), new CellConstraints(2, 4));
    	}
    	return panelScheduleEntries;    	
    }

    protected JLabel getLabelScheduleNames() {
		if (labelScheduleNames == null) {
			// ResourceBundle.getString throws MissingResourceException if the key is absent.
			labelScheduleNames = DefaultComponentFactory.getInstance().createTitle(RES_GUI.getString("LINBusSchedule.ScheduleTables"));
		}
		return labelScheduleNames;
	}

    protected JLabel getLabelScheduleEntries() {
		if (labelScheduleEntries == null) {
			labelScheduleEntries = DefaultComponentFactory.getInstance().createTitle(RES_GUI.getString("LINBusSchedule.ScheduleEntries"));
		}
		return labelScheduleEntries;
	}
    
    private PanelTableAddRemove getScheduleTableNamePanel() {
    	if (scheduleTableNamePanel == null) {
    		scheduleTableNamePanel = new PanelScheduleTableAddRemoveUpDown<ScheduleTable>(getScheduleTableModel());
    		scheduleTableNamePanel.setName("scheduleTableNamePanel");
    		// Adjusting events are skipped, so the entries are loaded once per finished selection
    		// change rather than on every drag step.
    		scheduleTableNamePanel.getSortingTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
    				public void valueChanged(ListSelectionEvent e) {
    					if (!e.getValueIsAdjusting()) {
    						updateScheduleTableSelection();
    					}
    				}
        	});
        	// Columns 0, 3, 4 and 5 are sized to fit their content and can still be resized.
        	scheduleTableNamePanel.getSortingTable().setColumnSizeToFitWithResizability(0,3,4,5);
    	}
    	return scheduleTableNamePanel;    	
    }

    private PanelScheduleTableAddRemoveUpDown<ScheduleTableEntry> getScheduleTableEntryPanel() {
    	if (scheduleTableEntryPanel == null) {
    		scheduleTableEntryPanel = new PanelScheduleTableAddRemoveUpDown<ScheduleTableEntry>(getScheduleTableEntriesModel());
    		scheduleTableEntryPanel.setName("scheduleTableEntryPanel");
    		scheduleTableEntryPanel.getSortingTable().setColumnSizeToFitWithResizability(0,1,2,4);
    	}
    	return scheduleTableEntryPanel;    	
    }
    
    @SuppressWarnings("unchecked")
	private void updateScheduleTableSelection() {
		// Reads the field directly rather than through the getter. It is already set because
		// initialize built the split pane, which creates this panel.
		SortableOverColumns scheduleSortingTableModel = (SortableOverColumns) scheduleTableNamePanel.getSortingTable().getModel();
    	int selectedRow = scheduleTableNamePanel.getSortingTable().getSelectedSortedRow(); 
    	if (selectedRow != -1) {
    		// The selected row index is resolved to its ScheduleTable through the sortable model,
    		// so sorting does not pick the wrong table.
    		getScheduleTableEntriesModel().setScheduleTable((ScheduleTable) scheduleSortingTableModel.getRowObject(selectedRow));
    		// New entries can be added only when adding schedule tables is allowed, so the entry
    		// Add button copies the table panel's Add button state.
    		getScheduleTableEntryPanel().getAddButton().setEnabled(getScheduleTableNamePanel().getAddButton().isEnabled());
    	} else { 
    		getScheduleTableEntriesModel().setScheduleTable((ScheduleTable)null);
    		getScheduleTableEntryPanel().getAddButton().setEnabled(false);
    	}
    	// Both additional entry buttons are disabled after every selection change, whether or not
    	// a schedule table is selected.
    	getScheduleTableEntryPanel().getSecondAdditionalButton().setEnabled(false);
    	getScheduleTableEntryPanel().getAdditionalButton().setEnabled(false);
    }
}
