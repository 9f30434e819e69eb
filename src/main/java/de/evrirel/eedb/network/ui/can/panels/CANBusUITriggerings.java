/*
 * Adapts the generic bus triggering panel to CAN. Each factory override hands the superclass a
 * CAN-specific table panel or table model. Each update hook first runs the superclass setup, then
 * sets CAN column widths, installs the CAN error renderer and adds a header listener that shows
 * tooltips. FRAMES_REFS and TRIGGERING_REFS name the attributes passed to the frame and message
 * table panels. Each tooltip listener maps the hovered column to the TOOLTIPS array of the
 * matching model.
 */
package de.evrirel.eedb.network.ui.can.panels;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.ui.ethernet.panels.PanelTableEditFrameInstance;
import de.evrirel.eedb.network.ui.global.panels.AbstractBusUITriggerings;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditCANMessageTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.subpanels.CANMessageTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.CANTriggeringErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.table.JTableHeader;

public class CANBusUITriggerings extends AbstractBusUITriggerings
{
	// Attributes, die zur Bestimmung der angezeigten Frames bzw. Botschaften mit nachgeladen werden sollen
	protected static final ConfigurableAttributeRef<?, ?>[] FRAMES_REFS = new ConfigurableAttributeRef<?, ?>[] {
			ConfigurableVersionPart.SELECTED_REF, FrameInstance.INHERITED_FRAME_PRIM_REF };

	/**
	 * Public and used by both message triggering panels, the one built with false and the one
	 * built with true. Both therefore load the same timing, send-type, repetition and CAN-specific
	 * attributes.
	 */
	public static final ConfigurableAttributeRef<?, ?>[] TRIGGERING_REFS = new ConfigurableAttributeRef<?, ?>[] { 
			ConfigurableVersionPart.SELECTED_REF,
			MessageTriggering.INHERITED_TRIGGERING_PRIM_REF, 
			MessageTriggering.SEND_TYPE_REF,
			MessageTriggering.CYCLE_TIME_1_REF, 
			MessageTriggering.CYCLE_TIME_2_REF,
			MessageTriggering.DELAY_TIME_REF, 
			MessageTriggering.NR_OF_REPETITION_REF,
			MessageTriggering.START_DELAY_TIME_REF,
			CANMessageTriggering.IL_SUPPORT_REF, 
			CANMessageTriggering.PROTOCOL_TYPE_REF
	};

	/** Konstruktor */
	public CANBusUITriggerings()
	{
		super();
	}

	@Override
	protected PanelTableEditFrameInstance createFrameTable()
	{
		return new PanelTableEditFrameInstance(CANFrame.class, FRAMES_REFS);
	}

	@Override
	protected FrameInstanceTableModel createFrameTableModel()
	{
		return new CANFrameInstanceTableModel();
	}

	@Override
	protected PanelTableEditMessageTriggering createTriggeringTable()
	{
		// Same message class and refs as createAllTriggeringTable; only the last flag differs,
		// false here and true there.
		return new PanelTableEditCANMessageTriggering(CANMessage.class, TRIGGERING_REFS, false);
	}

	@Override
	protected PanelTableEditMessageTriggering createAllTriggeringTable()
	{
		return new PanelTableEditCANMessageTriggering(CANMessage.class, TRIGGERING_REFS, true);
	}

	@Override
	protected TriggeringTableModel createTriggeringTableModel()
	{
		return new CANMessageTriggeringTableModel();
	}

	@Override
	protected void updateTriggeringTable(PanelTableEditMessageTriggering panel)
	{
		// Super runs first so the columns exist before widths and the renderer are set. Column
		// indices 0, 2 and 10 need at least eleven columns, or getColumn throws.
		super.updateTriggeringTable(panel);
		final JNewSortingTable table = panel.getSortingTable();
		table.getColumnModel().getColumn(0).setPreferredWidth(130);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(10).setPreferredWidth(50);
		table.getColumnModel().getColumn(10).setCellRenderer(
				CANTriggeringErrorColumnCellRenderer.getInstance());

		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent evt)
			{
				JTableHeader header = (JTableHeader) evt.getSource();
				// getColumnIndexAtX returns the displayed position, or -1 when the mouse is right
				// of all columns. TOOLTIPS is therefore read in display order, and an index past
				// its length would throw.
				int column = header.getTable().getColumnModel().getColumnIndexAtX(evt.getX());
				if(column >= 0) // is on a column
				{
					String tip = CANMessageTriggeringTableModel.TOOLTIPS[column];
					// Passing null unregisters the header from the tooltip manager, so a column
					// with an empty entry shows no tip rather than an empty box.
					header.setToolTipText(tip.isEmpty() ? null : tip);
				}
			}
		});
	}

	@Override
	protected void updateTableEditEthernetFrameInstance(JNewSortingTable table)
	{
		super.updateTableEditEthernetFrameInstance(table);
		// Columns are rebuilt from the model after the superclass setup, so the width and renderer
		// below land on the final TableColumn objects. Index 2 lines up with ERROR_COLUMN of the
		// CAN frame model.
		table.createDefaultColumnsFromModel();

		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(2).setCellRenderer(
				CANTriggeringErrorColumnCellRenderer.getInstance());

		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent evt)
			{
				JTableHeader header = (JTableHeader) evt.getSource();
				int column = header.getTable().getColumnModel().getColumnIndexAtX(evt.getX());
				if(column >= 0) // is on a column
				{
					// Every entry in this array is non-empty, so each column under the mouse gets
					// a tip.
					String tip = CANFrameInstanceTableModel.TOOLTIPS[column];
					header.setToolTipText(tip.isEmpty() ? null : tip);
				}
			}
		});
	}

	@Override
	protected String getPDUsTabLabel()
	{
		// Fixed label text, not looked up in a resource bundle like the captions in the ID mapping
		// panel.
		return "Botschaften";
	}

	@Override
	protected SignalTriggeringTableModel createSignalTriggeringTableModel()
	{
		return new SignalTriggeringTableModel(true);
	}

	@Override
	protected void updateSignalTriggeringTable(JNewSortingTable table)
	{
		// Indices up to 7 need at least eight columns; column 7 gets the CAN error renderer, the
		// others only widths.
		super.updateSignalTriggeringTable(table);
		table.getColumnModel().getColumn(7).setCellRenderer(
				CANTriggeringErrorColumnCellRenderer.getInstance());
		table.getColumnModel().getColumn(7).setPreferredWidth(50);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(85);
		table.getColumnModel().getColumn(5).setPreferredWidth(25);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);
        table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent evt)
            {
                JTableHeader header = (JTableHeader) evt.getSource();
                int column = header.getTable().getColumnModel().getColumnIndexAtX(evt.getX());
                if(column >= 0) // is on a column
                {
                    String tip = SignalTriggeringTableModel.TOOLTIPS[column];
                    header.setToolTipText(tip.isEmpty() ? null : tip);
                }
            }
        });
	}
}
