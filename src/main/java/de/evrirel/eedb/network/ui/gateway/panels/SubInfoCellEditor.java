/*
 * Combo box editor for choosing a sub-information of the information element on the source or
 * destination side of a transformation row. Each time editing starts, the choices are rebuilt from
 * every sub-info that the row's element can produce. Only the sub-infos the current user may view
 * are kept, behind an empty first entry.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.ObfuscatedObject;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class SubInfoCellEditor extends DefaultCellEditor {

	/**
	 * The side whose information element supplies the choices.
	 */
	final TransformationTableModel.Target trg;
    
    public SubInfoCellEditor(TransformationTableModel.Target target) {
        
    	super(new JComboBox());   	
    	// Editing starts only after a double click.
    	this.setClickCountToStart(2);
        this.trg = target;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int tableRow, int column) {
        TransformationTableModel<? extends SubTransformation> model = (TransformationTableModel<? extends SubTransformation>)table.getModel();
        final List<SubInfoWrapper> subInfos = new ArrayList<SubInfoWrapper>();
        // The leading null entry lets the user clear the sub-info.
        subInfos.add(null);
        JNewSortingTable sortingTable = (JNewSortingTable) table;
        int modelRow = sortingTable.convertRowIndexToModel(tableRow);
        // The row is looked up by its model index because the view may be sorted; the target
        // selects the source or destination info.
        AbstractInfo info = this.trg == TransformationTableModel.Target.SRC ? model.getSourceInfo(modelRow) : model.getDestinationInfo(modelRow);
        for (AbstractSubInfo subInfo : info.createAllPossibleSubInfos(null) ) {
            if (info.isAllowedToView(model.getUser(), subInfo)) {            	
                subInfos.add(new SubInfoWrapper(subInfo));
            }
        }
        // The parent's combo box is reused and gets a new model on every call, so choices never
        // carry over from one row to another.
        JComboBox component = (JComboBox)super.getTableCellEditorComponent(table, value, isSelected, tableRow, column);
        component.setModel(new DefaultComboBoxModel(subInfos.toArray()));
        // The cell value wraps the sub-info for display; the choices hold the sub-info wrappers.
        component.setSelectedItem(value instanceof ObfuscatedObject ? ((ObfuscatedObject<?>) value).getT() : value);
        return component;
    }
}
