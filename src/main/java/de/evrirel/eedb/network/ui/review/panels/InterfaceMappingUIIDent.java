/*
 * Shows the bus systems of an InterfaceMapping in a read-only sorting table, inside an add/remove
 * panel under a captioned separator. The constructor builds the layout, which lazily creates the
 * panel and, through it, the table. setModel later wraps the given mapping in a fresh table model
 * and attaches it to that table. The add and remove buttons change rows through whichever table
 * model was set last.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.review.models.InterfaceMappingBussystemsTableModel;
import de.evrirel.eedb.network.ui.review.renderer.BussystemTableCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.table.TableCellRenderer;

public class InterfaceMappingUIIDent extends CaptionPanel
{
	private JNewSortingTable bussystemsTable;
	private PanelAddRemove panelAddRemove;
	private JComponent separator;
	private InterfaceMappingBussystemsTableModel interfaceMappingBussystemsTableModel;

	public InterfaceMappingUIIDent()
	{
		initialize();
		setName ( "InterfaceMappingUIIDent" );
	}

	@Override
	public void setModel(Object pModel)
	{
		setInterfaceMapping((InterfaceMapping)pModel);
	}

	/**
	 * Lets the base class disable input, then turns the add button back on, so adding stays
	 * possible while other input is off.
	 */
	@Override
	public void disableInput ()
	{
		super.disableInput();
		getPanelAddRemove().getAddButton().setEnabled(true);
	}

	private void initialize ()
	{
		setCaption ( "Allgemein" );
		setBorder(Borders.DIALOG_BORDER);
		// Three columns (right-aligned label column, related gap, growing field column) and three
		// rows: the separator spans all three columns in row 1, and the add/remove panel sits in
		// the field column of the growing row 3.
		setLayout ( new FormLayout (
		new ColumnSpec[] { ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)")},
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)")}));

		add(getSeparator(), new CellConstraints(1, 1, 3, 1));
		add(getPanelAddRemove(), new CellConstraints(3, 3));
	}

	private final void setInterfaceMapping(InterfaceMapping pInterfaceMapping)
	{
		// The table already exists once the constructor has run, because initialize reaches
		// getSortingTable through getPanelAddRemove. A new table model is built for every mapping
		// rather than reused.
		if (bussystemsTable != null)
		{
			interfaceMappingBussystemsTableModel = new InterfaceMappingBussystemsTableModel();
			interfaceMappingBussystemsTableModel.setModel(getFactory(), pInterfaceMapping);
			bussystemsTable.setModel(interfaceMappingBussystemsTableModel);

			// One renderer instance serves both columns. It is installed after setModel so that it
			// lands on the columns belonging to the new model.
			TableCellRenderer cellRenderer = new BussystemTableCellRenderer();
			bussystemsTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
			bussystemsTable.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
		}
	}

	protected JComponent getSeparator()
	{
		if (separator == null)
		{
			separator = new JSeparator();
			separator = DefaultComponentFactory.getInstance().createSeparator	("Bussysteme");
			separator.setName ( "separator");
		}
		return separator;
	}

	protected PanelAddRemove getPanelAddRemove()
	{
		if (panelAddRemove == null)
		{
			panelAddRemove = new PanelAddRemove();
			panelAddRemove.getRemoveButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The selected rows come from getSelectedSortedRows and go to the model
					// unchanged. The selection is cleared afterwards, so it does not point at rows
					// that have shifted.
					int[] selectedRows = bussystemsTable.getSelectedSortedRows();
					interfaceMappingBussystemsTableModel.removeRows (selectedRows);
					bussystemsTable.clearSelection();
				}
			});
			panelAddRemove.getAddButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Appends a row with a null value; what the new row holds is left to the table
					// model.
					interfaceMappingBussystemsTableModel.addRow(null);
				}
			});
			// The table is created here on first use and shown in the panel's scroll pane.
			panelAddRemove.getScrollPane ().setViewportView (getSortingTable ());
			panelAddRemove.setName( "panelAddRemove" );
		}
		return panelAddRemove;
	}

	protected JNewSortingTable getSortingTable()
	{
		if (bussystemsTable == null)
		{
			bussystemsTable = new JNewSortingTable();
			bussystemsTable.setEditable(false);
			bussystemsTable.setName( "bussystemsTable" );
		}
		return bussystemsTable;
	}
}
