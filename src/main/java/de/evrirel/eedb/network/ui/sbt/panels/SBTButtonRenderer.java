package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVADialog;
import de.tellevo.swing.table.ButtonColumn;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Defines the {@link TableCellRenderer} of the SBT Transfer Tree Table for the column that
 * contains the button to run a SVA Pilot.
 */
public class SBTButtonRenderer extends ButtonColumn implements TableCellRenderer
{
	/**
	 * Defines the {@link Factory} which is needed in order to start the given SVA Pilot
	 */
	private Factory factory;

	/**
	 * Creates a new SBTButtonRenderer
	 */
	public SBTButtonRenderer(Factory factory, JTable pTable, int pColumn)
	{
		super(pTable, pColumn);
		this.factory = factory;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// This requires the table to be an SBTTransferTreeTable; the cast fails for any other
		// table.
		SBTTransferTreeTableModel.SBTConfigNode node = ((SBTTransferTreeTable) table).getNodeAtRow(row);
		final PortConfigConnection pcc = (node != null) ? node.getElement()
			: null;
		// A null cell value hides the button's fill and border, so rows without a pilot show an
		// empty cell.
		renderButton.setContentAreaFilled(value != null);
		renderButton.setBorderPainted(value != null);
		// The button is enabled only when the cell has a value, the row has a node, and that
		// connection allows the SVA pilot.
		renderButton.setEnabled(value != null && pcc != null && pcc.canRunSVAPilot());

		return renderButton;
	}

	/**
	 * Launches a SVA-Vorschlag-Pilot when the button is pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent pEvent)
	{
		// Uses the selected row, not the row that was rendered, so this depends on the click also
		// selecting the row.
		PortConfigConnection conn = ((SBTTransferTreeTable) table).getPortConnection(table.getSelectedRow());
		if (conn != null)
		{
			SVADialog dialog = new SVADialog(factory, conn, null, true, null);
			dialog.open();
		}
	}
}
