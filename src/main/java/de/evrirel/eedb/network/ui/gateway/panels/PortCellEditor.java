/*
 * Edits a port cell of a transformation table. It opens a list of all ports of the table model's
 * transformation module and writes the choice back as the cell value. In single selection mode the
 * value is one port. In any other mode it is a collection of ports, which is never null after a
 * confirmed choice.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.table.editor.DialogCellEditor;

import java.util.Collection;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class PortCellEditor extends DialogCellEditor {
	
    /**
     * Sets both the dialog's selection behavior and whether the cell value is a single object or a
     * collection.
     */
    private final int selMode;
    
    /**
     * Constructor takes the only necessary parameter (int selectionMode), which can
     * be one of the following values (defined in javax.swing.ListSelectionModel):<br>
     * <ul>
     * <li>SINGLE_SELECTION</li>
     * <li>MULTIPLE_INTERVAL_SELECTION</li>
     * </ul>
     * 
     * @param selectionMode - a constant of the ListSelectionModel
     */
    public PortCellEditor(int selectionMode) {
    	this.selMode = selectionMode;	
    }
    
	@Override
	protected void invokeDialog(JTable table, int row, int col) {
		
        // The table's model must implement ITransformationTableModel, or this cast fails.
        ITransformationTableModel model = (ITransformationTableModel)table.getModel();
        Collection<Port> ports = model.getTransformationModule().getPorts();
        ElementListDialog dialog = new ElementListDialog(MainController.getDefaultParentStaticFrame(), ports,
                Port.class, this.selMode, model.getUser(), false);
        dialog.open();
        if (dialog.hasBeenCanceled()) {
            this.cancelCellEditing();
        } else {
        	if(this.selMode == ListSelectionModel.SINGLE_SELECTION){
        		value = dialog.getSelectedObject();	      		
        	}else{
	            // A missing selection becomes an empty set, so the cell still receives a
	            // collection.
	            if (dialog.getSelectedObjects() == null) {
	                value = Collections.emptySet();
	            } else {
	                value = dialog.getSelectedObjects();
	            }
        	}
            this.stopCellEditing();
        }
	}

}
