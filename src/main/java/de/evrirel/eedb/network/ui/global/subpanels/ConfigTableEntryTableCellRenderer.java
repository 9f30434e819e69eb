/*
 * Colours the text of gateway configuration table cells by entry state: missing entries red, new
 * ones dark green and all others black. Selected rows keep the colours set by the superclass.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.exchange.gateway.exporting.GatewayConfigTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ConfigTableEntryTableCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(	JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// The view may be sorted, so the view row is mapped to the model row before the entry is
		// fetched.
		final int index = table.convertRowIndexToModel( row );

		final GatewayConfigTableModel.Entry entry =
			((GatewayConfigTableModel)table.getModel()).getRowObject( index );

		if( entry.getState() == GatewayConfigTableModel.Entry.State.MISSING
			&& !isSelected )
		{
			component.setForeground( Color.red );
		}
		else if( entry.getState() == GatewayConfigTableModel.Entry.State.NEW
			&& !isSelected )
		{
			component.setForeground( Color.green.darker() );
		}
		else if( !isSelected )
		{
			// Black has to be set again, because a foreground set on a DefaultTableCellRenderer
			// also becomes its unselected colour for later cells.
			component.setForeground( Color.black );
		}
		
		return component;
	}
}
