/*
 * Renders and edits a boolean status cell as a check box labelled with a localized done or
 * not-done text, placed in a panel coloured by selection state. The renderer and editor paths
 * share getComponent and differ only in whether a listener is attached. In the editor case a click
 * ends editing, writes the box state back through the table and relabels the box.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * One instance serves as both renderer and editor of a column; the JCheckBox handed to the
 * superclass is not what is shown, because every call builds a new panel and check box.
 */
public class SBTStatusCellRenderer extends DefaultCellEditor implements TableCellRenderer
{
    private static ResourceBundle resGUI = GUIResources.getBundle();

    public SBTStatusCellRenderer(){
    	super(new JCheckBox());
    }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return getComponent( table, value, isSelected, row, column, false);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return getComponent( table, value, isSelected, row, column, true);
	}

	
	/**
	 * Strings go through Boolean.parseBoolean, so only "true" in any case counts as checked, and
	 * values of other types stay unchecked; a null value yields just the coloured panel with no
	 * check box.
	 */
	public Component getComponent(JTable table, Object value,
			boolean isSelected, final int row, final int column, boolean _includeActionListener) {
		final JTable table_ = table;
		
		JPanel miniPanel = new JPanel(new BorderLayout());
		miniPanel.setName("miniPanel");
		if (value != null) {
			boolean boolVal = false;
            if (value instanceof String) {
            	boolVal = Boolean.parseBoolean((String) value);
            } else if (value instanceof Boolean) {
            	boolVal = (boolean)((Boolean) value);
           }
            
			final JCheckBox checkBox = new JCheckBox( (boolVal ? resGUI.getString( "SBTStatusCellRenderer.done")
														: resGUI.getString( "SBTStatusCellRenderer.notdone")), boolVal);
			checkBox.setName("checkBox");
	        checkBox.setOpaque(false);
	        checkBox.setForeground(isSelected ? UIManager.getColor("Tree.selectionForeground")
										      : UIManager.getColor("Table.foreground"));
	        
	        // Only the editor path attaches the listener, so a rendered cell never reacts to
	        // clicks.
	        if( _includeActionListener )
	        checkBox.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					SBTStatusCellRenderer.this.stopCellEditing();
					// The explicit write after stopCellEditing stores the state of the box the
					// user clicked, using the row and column captured when the editor was built.
					table_.setValueAt(checkBox.isSelected(), row, column);

					checkBox.setText((checkBox.isSelected() ? SBTStatusCellRenderer.resGUI
															.getString("SBTStatusCellRenderer.done")
 								                             : SBTStatusCellRenderer.resGUI
										                        .getString("SBTStatusCellRenderer.notdone")));
				}
	        });
            
            miniPanel.add(checkBox, BorderLayout.WEST);
        }
		

		miniPanel.setForeground(isSelected ? UIManager.getColor("Tree.selectionForeground")
		 	  			   				   : UIManager.getColor("Table.foreground"));
		miniPanel.setBackground(isSelected ? UIManager.getColor("Tree.selectionBackground")
		                                   : UIManager.getColor("Table.background"));
		
		return miniPanel;
	}
	
    /**
     * Any exception raised while the superclass ends editing is swallowed and true is returned in
     * every case, so the table always treats editing as finished.
     */
    @Override
	public boolean stopCellEditing() {
		try {
			super.stopCellEditing();
		} catch (Exception e)
		{
		}
		return true;
	}
}
