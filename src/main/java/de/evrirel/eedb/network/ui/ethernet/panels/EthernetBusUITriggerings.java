/*
 * Specializes the generic bus triggering panel for Ethernet buses. The factory overrides supply
 * Ethernet-specific table panels and models for frame instances, PDU triggerings and signal
 * triggerings, and the panels are built from the attribute-ref arrays below. Each update hook
 * first lets the superclass set up its table, then adjusts the Swing table by column index:
 * preferred widths, read-only columns, renderers that shade a cell per row, and header tooltips
 * read from the models' tooltip arrays. All these column indices must match the column order of
 * the matching table model.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.global.panels.AbstractBusUITriggerings;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditEthernetSignalTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditSignalTriggering;
import de.evrirel.eedb.network.ui.global.subpanels.EthernetSignalTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.EthernetTriggeringErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class EthernetBusUITriggerings extends AbstractBusUITriggerings
{
	/**
	 * Attribute columns for the frame-instance table, handed with EthernetFrame.class to the frame
	 * panel; their order fixes the column order that the index-based setup in
	 * updateTableEditEthernetFrameInstance relies on.
	 */
	protected static final ConfigurableAttributeRef<?, ?>[] FRAMES_REFS = new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF, FrameInstance.INHERITED_FRAME_PRIM_REF,
			EthernetFrameInstance.SOURCE_IP_ADDRESS_REF, EthernetFrameInstance.SOURCE_PORT_REF, EthernetFrameInstance.PRIORITY_REF, EthernetFrameInstance.MAX_SEND_BUFF_REF,
			EthernetFrameInstance.FRAME_TIMEOUT_REF, EthernetFrameInstance.TARGET_IP_ADDRESS_REF, EthernetFrameInstance.TARGET_PORT_REF, EthernetFrameInstance.IP_ADDRESS_TYPE_REF };

	/**
	 * Attribute columns for the PDU triggering table, handed with EthernetPDU.class to the
	 * triggering panel; the column indices used in updateTriggeringTable depend on this order.
	 */
	public static final ConfigurableAttributeRef<?, ?>[] TRIGGERINGS_REFS = new ConfigurableAttributeRef[] {
			ConfigurableVersionPart.SELECTED_REF, MessageTriggering.INHERITED_TRIGGERING_PRIM_REF, MessageTriggering.SEND_TYPE_REF, EthernetTriggering.TRIGGER_REF,
			EthernetTriggering.TIMEOUT_REF, MessageTriggering.CYCLE_TIME_1_REF, MessageTriggering.CYCLE_TIME_2_REF, MessageTriggering.DELAY_TIME_REF, MessageTriggering.NR_OF_REPETITION_REF
			};

	@Override
	protected EthernetBus getBus()
	{
		// The cast requires that this panel is only ever given an EthernetBus; any other bus type
		// fails here with a ClassCastException.
		return (EthernetBus) super.getBus();
	}

	@Override
	protected PanelTableEditFrameInstance createFrameTable()
	{
		return new PanelTableEditFrameInstance(EthernetFrame.class, FRAMES_REFS);
	}

	@Override
	protected FrameInstanceTableModel createFrameTableModel()
	{
		return new EthernetFrameInstanceTableModel();
	}

	@Override
	protected PanelTableEditMessageTriggering createTriggeringTable()
	{
		return new PanelTableEditEthernetTriggering(EthernetPDU.class, TRIGGERINGS_REFS);
	}

	@Override
	protected TriggeringTableModel createTriggeringTableModel()
	{
		return new EthernetTriggeringTableModel();
	}

	@Override
	public PanelTableEditMessageTriggering getAllTriggeringsTable()
	{
		PanelTableEditMessageTriggering p = super.getAllTriggeringsTable();

		// On every call the all-triggerings table is forced to show frame PDUs: the checkbox that
		// would toggle this is hidden and the model flag set to true.
		p.getFramePDUsCheckbox().setVisible(false);
		getAllTriggeringsTableModel().setShowFramePDUs(true);

		return p;
	}

	@Override
	protected void updateTriggeringTable(PanelTableEditMessageTriggering p)
	{
		super.updateTriggeringTable(p);
		final JNewSortingTable table = p.getSortingTable();

		// Column 9 is the error indicator column; it and column 0 are marked unchangeable below.
		table.getColumnModel().getColumn(9).setCellRenderer(EthernetTriggeringErrorColumnCellRenderer.getInstance());

		table.getColumnModel().getColumn(0).setPreferredWidth(130);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(9).setPreferredWidth(50);

		table.setUnchangeableColumns(new int[]
		{ 0, 9 });

		// Column 4 is grey for rows whose triggering reports isTrigger for the registered
		// configuration and gets the normal table background otherwise; selected rows keep the
		// selection colour from the superclass renderer.
		table.getColumnModel().getColumn(4).setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// Row objects can only be read from a SortableOverColumns model; with any other
				// model the label is returned as the superclass rendered it.
				if (table.getModel() instanceof SortableOverColumns<?>)
				{
					// The view row must be converted because the table may be sorted, e.g. view
					// row 0 may show model row 5.
					final int modelRow = table.convertRowIndexToModel(row);
					final EthernetTriggering selObject = (EthernetTriggering) ((SortableOverColumns<?>) table.getModel()).getRowObject(modelRow);
					if (!isSelected)
					{
						if (selObject.isTrigger(UIController.getConfigurationRegistered()))
						{
							label.setBackground(unchangeableColumnColor);
						}

						else
						{
							// The background is reset explicitly because one renderer label is
							// reused for every cell, so a grey background would otherwise carry
							// over to the next row drawn.
							label.setBackground(UIManager.getColor("Table.background"));
						}
					}
				}
				return label;
			}
		});

		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(final MouseEvent evt)
			{
				final JTableHeader eventSource = (JTableHeader) evt.getSource();
				final TableColumnModel colModel = eventSource.getTable().getColumnModel();
				// getColumnIndexAtX gives -1 outside any column, hence the check; the view index
				// is used directly into TOOLTIPS, so the array needs one entry per displayed
				// column.
				final int column = colModel.getColumnIndexAtX(evt.getX());
				if (column >= 0)
				{
					final String tip = EthernetTriggeringTableModel.TOOLTIPS[column];
					// An empty tooltip string becomes null, which shows no tooltip at all.
					eventSource.setToolTipText(tip.isEmpty() ? null : tip);
				}
			}
		});
		// Runs after the preferred widths above, as the last sizing step.
		EthernetHelper.autoResizeColumnWidths(table, 0);
	}

	/**
	 * Configures the frame-instance table after the superclass: rebuilds its columns from the
	 * model, then sets widths, renderers, read-only columns 0 and 10, header tooltips and cell
	 * tooltips.
	 */
	protected void updateTableEditEthernetFrameInstance(final JNewSortingTable table)
	{
		super.updateTableEditEthernetFrameInstance(table);

		// Rebuilding the columns discards any renderers and widths set on the old column objects,
		// so every column setting below has to come after this call.
		table.createDefaultColumnsFromModel();

		table.getColumnModel().getColumn(0).setPreferredWidth(130);
		table.getColumnModel().getColumn(10).setPreferredWidth(50);

		table.getColumnModel().getColumn(10).setCellRenderer(EthernetTriggeringErrorColumnCellRenderer.getInstance());

		// Columns 2 and 7 show IP addresses shortened by EthernetHelper.compressIPaddress; the red
		// HTML placeholder text is compared first and left as it is, so it never reaches the
		// compressor.
		table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				final String s = label.getText();

				if (!StringUtilities.equals(s, "<html><b><i><font color='red'>Berechnung l\u00e4uft...</font><b></i></html>"))
				{
					label.setText(EthernetHelper.compressIPaddress(s));
				}

				return label;
			}
		});

		table.getColumnModel().getColumn(7).setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				final String s = label.getText();

				if (!StringUtilities.equals(s, "<html><b><i><font color='red'>Berechnung l\u00e4uft...</font><b></i></html>"))
				{
					label.setText(EthernetHelper.compressIPaddress(s));
				}

				return label;
			}
		});

		// Column 5 is grey unless the row's frame isDynamicAndUDPFrame, in which case it gets the
		// normal table background; selected rows are left alone.
		table.getColumnModel().getColumn(5).setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				if (table.getModel() instanceof SortableOverColumns<?>)
				{
					final int modelRow = table.convertRowIndexToModel(row);
					final EthernetFrameInstance selObject = (EthernetFrameInstance) ((SortableOverColumns<?>) table.getModel()).getRowObject(modelRow);
					if (!isSelected)
					{
						if (!selObject.getFrame().isDynamicAndUDPFrame())
						{
							label.setBackground(unchangeableColumnColor);
						}

						else
						{
							label.setBackground(UIManager.getColor("Table.background"));
						}
					}
				}
				return label;
			}
		});

		// Column 10 is the error column set above; column 0 is also read-only.
		table.setUnchangeableColumns(new int[]
		{ 0, 10 });

		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(final MouseEvent evt)
			{
				final JTableHeader eventSource = (JTableHeader) evt.getSource();
				final TableColumnModel colModel = eventSource.getTable().getColumnModel();
				final int column = colModel.getColumnIndexAtX(evt.getX());
				if (column >= 0)
				{
					// Same header-tooltip scheme as the triggering table, but indexed into the
					// frame-instance model's TOOLTIPS.
					final String tip = EthernetFrameInstanceTableModel.TOOLTIPS[column];
					eventSource.setToolTipText(tip.isEmpty() ? null : tip);
				}
			}
		});

		// Cell tooltips depend only on the column, never on the row: column 7 gets the target-IP
		// text, column 2 the source-IP text, and null leaves all other cells without a tooltip.
		final JNewSortingTable.ToolTipProvider toolTipProvider = new JNewSortingTable.ToolTipProvider()
		{
			@Override
			public String getToolTip(final JNewSortingTable table, final int row, final int col)
			{
				if (col == 7)
				{
					return EthernetBusUITriggerings.resGUI.getString("EthernetBusUITriggerings.Column.ToolTipText.TargetIPAddress");
				}
				else if (col == 2)
				{
					return EthernetBusUITriggerings.resGUI.getString("EthernetBusUITriggerings.Column.ToolTipText.SourceIPAddress");
				}
				else
				{
					return null;
				}
			}
		};

		table.setToolTipProvider(toolTipProvider);
	}

	/**
	 * Label text comes from the resGUI resource bundle.
	 */
	protected String getFramesTabLabel()
	{
		return resGUI.getString("Ethernet.EthernetFrameInstance.Separator");
	}

	protected String getPDUsTabLabel()
	{
		return resGUI.getString("Ethernet.EthernetTriggerings.Separator");
	}

	@Override
	protected SignalTriggeringTableModel createSignalTriggeringTableModel()
	{
		return new EthernetSignalTriggeringTableModel(true);
	}

	@Override
	protected PanelTableEditSignalTriggering createSignalTriggeringTable()
	{
		return new PanelTableEditEthernetSignalTriggering();
	}

	@Override
	protected void updateSignalTriggeringTable(final JNewSortingTable table)
	{
		super.updateSignalTriggeringTable(table);

		// Column 6 is the error indicator column of the signal triggering table.
		table.getColumnModel().getColumn(6).setCellRenderer(EthernetTriggeringErrorColumnCellRenderer.getInstance());

		table.getColumnModel().getColumn(6).setPreferredWidth(50);

		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(85);

		table.getColumnModel().getColumn(4).setPreferredWidth(25);
		table.getColumnModel().getColumn(3).setPreferredWidth(40);

		// Unlike the other two tables, five columns are read-only here: 0 and 3 to 6.
		table.setUnchangeableColumns(new int[]
		{ 0, 3, 4, 5, 6 });

		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(final MouseEvent evt)
			{
				final JTableHeader eventSource = (JTableHeader) evt.getSource();
				final TableColumnModel colModel = eventSource.getTable().getColumnModel();
				final int column = colModel.getColumnIndexAtX(evt.getX());
				// Unlike the other two listeners, this one checks the bound of ETH_TOOLTIPS; over
				// a column past its end, no tooltip is set and the previous one stays.
				if (column >= 0 && column < EthernetSignalTriggeringTableModel.ETH_TOOLTIPS.length)
				{
					final String tip = EthernetSignalTriggeringTableModel.ETH_TOOLTIPS[column];
					eventSource.setToolTipText(tip.isEmpty() ? null : tip);
				}
			}
		});
		// Last sizing step, after the preferred widths above.
		EthernetHelper.autoResizeColumnWidths(table, 0);
	}

	/**
	 * Selects whichever row is shown first; view row 0 is converted to its model index before
	 * being passed on. On an empty table nothing is selected.
	 */
	protected void selectFirstItem(final PanelTableAddRemove p)
	{
		if (p.getSortingTable().getModel().getRowCount() > 0)
		{
			p.getSortingTable().setSelectedSortedRow(p.getSortingTable().convertRowIndexToModel(0));
		}
	}

}
