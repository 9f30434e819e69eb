/*
 * Edits a bit-field parameter through a boolean-case table with add/remove buttons, under a length
 * panel and a value-range separator. setModel hands one ParameterBitFieldProperty to both the
 * shared table model and the length panel, then fixes the first column width. Add, remove and cell
 * edits all change that model. Each model change fires a table event whose listener refreshes the
 * length panel, so the length display follows every edit.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.most.subpanels.LengthablePanelUI;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterBooleanTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * @description Die UI-Komponente für die MOST-Bitfeld-Datentypen
 * 
 */
public class MOSTParameterBitFieldPropertyUIJG extends CaptionPanel 
{
	private JNewSortingTable booleanTable;
    private JComponent rangeSeparator;
	private PanelAddRemove panelAddRemove;
	
	private ParameterBitFieldProperty bitFieldProperty;
    /**
     * Built together with the panel, so the table, both button listeners and setBitFieldProperty
     * all work on this one model instance.
     */
    private ParameterBooleanTableModel booleanTableModel = new ParameterBooleanTableModel();
    private LengthablePanelUI lengthablePanel;

    
    public MOSTParameterBitFieldPropertyUIJG() 
    {
        // initialize must run first because it installs the FormLayout. The length panel added
        // next uses default CellConstraints and lands in column 1, row 1, which initialize leaves
        // free.
        initialize();
        add(getLengthablePanel(), new CellConstraints());
        getLengthablePanel().getLengthLabel().setText(GUIResources.getString("MOSTParameterBitFieldPropertyUIJG.label.length"));
    }
    
    private LengthablePanelUI getLengthablePanel() {
		if (lengthablePanel==null) {
			lengthablePanel = new LengthablePanelUI();
			lengthablePanel.setName("lengthablePanel");
		}
		return lengthablePanel;
	}
    
    @Override
    public void setModel(Object pObject) 
    {
        // The caller must pass a ParameterBitFieldProperty, since the object is cast without a
        // check.
        setBitFieldProperty((ParameterBitFieldProperty) pObject);
        // Runs after the property is set, so the width is applied to the table's current column
        // model.
        setColumnWidthBooleanTable();
    }
        
    public ParameterBitFieldProperty getBitFieldProperty() 
    {
        return bitFieldProperty;
    }
    
	protected void setBitFieldProperty(ParameterBitFieldProperty pProperty) 
	{
		bitFieldProperty = pProperty;
        booleanTableModel.setCasedProperty(pProperty);
        getLengthablePanel().setProperty(pProperty);
	}
	
	protected void initialize() {
        setLayout(new FormLayout(
    			new ColumnSpec[] {FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)")},
    			new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,	FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
    			RowSpec.decode("fill:default:grow(1.0)")}
    	));
		
        add(getPanelAddRemove(), new CellConstraints( 1, 5, 3, 1));
        add(getRangeSeparator(), new CellConstraints(1, 3, 3, 1));
	}
	
	protected PanelAddRemove getPanelAddRemove() {
		if (panelAddRemove == null) {
			panelAddRemove = new PanelAddRemove();
			panelAddRemove.setName("panelAddRemove");
			panelAddRemove.getRemoveButton().addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent pEvent) 
				{
					// The plain selected row is read before deleting, so that moveSelectionIndex
					// can place the selection near where the removed rows were.
					int index = getBooleanTable().getSelectedRow();

					// The sorted selected rows are what the model receives to delete cases.
					int[] selectedRowIndexes = getBooleanTable().getSelectedSortedRows();
					booleanTableModel.deleteCases(selectedRowIndexes);
					panelAddRemove.moveSelectionIndex(index);
				}
			});
			panelAddRemove.getAddButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pEvent) {
					booleanTableModel.addCase();
				}
			});
			panelAddRemove.getScrollPane().setViewportView(getBooleanTable());
		}
		return panelAddRemove;
	}
    
    protected JComponent getRangeSeparator() {
        if (rangeSeparator == null) {
            rangeSeparator = DefaultComponentFactory.getInstance().createSeparator(GUIResources.getString("ParameterBitFieldPropertyUIJG.separator.valueRanges"));
            rangeSeparator.setName("rangeSeparator");
        }
        return rangeSeparator;
    }
	
    protected JNewSortingTable getBooleanTable() {
        if (booleanTable == null) {
        	booleanTable = new JNewSortingTable(booleanTableModel);
        	booleanTable.setName("booleanTable");
            // Registered only when the table is first created, so refreshUi runs once per model
            // event rather than once per getBooleanTable call.
            booleanTableModel.addTableModelListener(new TableModelListener() {

				@Override
				public void tableChanged(TableModelEvent e) {
					getLengthablePanel().refreshUi();
				}
            });
        }
        return booleanTable;
    }
    
	
	/**
	 * Diese Methode setzt die feste Breite der ersten Spalte
	 * im Table
	 */
	private void setColumnWidthBooleanTable() 
	{
		TableColumnModel columnModel = getBooleanTable().getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		// Giving the same value to max and min pins the first column at 100 pixels, so any
		// resizing goes to the other columns.
		column.setMaxWidth(100);
		column.setMinWidth(100);		
	}
	
}
