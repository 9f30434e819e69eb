/*
 * Shows check results in a sortable table whose first two columns have no header text and draw a
 * level icon and an object type. Double-clicking a row looks up that row's result in the model and
 * passes its object to the UI controller, which switches the view to show it.
 */
package de.evrirel.eedb.network.ui.checks;

import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumn;

public class CheckResultsTable extends JNewSortingTable
{
	public CheckResultsTable(CheckResultsTableModel checkResultsModel, boolean _showResponsible)
	{
		super();
		
		setModel( checkResultsModel);
		
		// Columns 0 and 1 are set up by index, so the model must put the level column first and
		// the object type column second.
		TableColumn col = getColumnModel().getColumn(0);
		col.setHeaderValue(null);
		col.setCellRenderer(new IconLevelRenderer());

		col = getColumnModel().getColumn(1);
		col.setHeaderValue(null);
		col.setCellRenderer(new ObjectTypeRenderer());

		setToolTipProvider(new ToolTips());
		
		setColumnSizeToFit(checkResultsModel.gelColumnsToFit());
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent pMouseEvent)
			{
				if (pMouseEvent.getClickCount() == 2)
				{
					showObject();
				}
			}
		});
	}

	private void showObject()
	{
		// A double-click with no row selected does nothing. A result without an object is skipped,
		// so the controller is never called with null.
		if (getSelectedRow() != -1)
		{
			final CheckResult checkResult = ((CheckResultsTableModel) getModel()).getRowObject(getSelectedSortedRow());
			if ( checkResult.getObject() != null)
				UIController.getUIController().switchViewAndShowObject(checkResult.getObject(), this);
		}
	}
}
