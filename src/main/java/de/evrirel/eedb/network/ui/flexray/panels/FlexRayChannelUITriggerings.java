/*
 * Specializes a generic bus triggering panel for a FlexRay channel: its overridden factory methods
 * supply the FlexRay frame-instance table, the PDU triggering tables, the signal triggering model
 * and the attribute columns each table shows. Each update method first delegates to super and only
 * then adjusts columns by fixed index, so it relies on columns already existing in the model's
 * order. Header tooltips come from each model's static TOOLTIPS array, indexed by the column under
 * the mouse.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.ui.ethernet.panels.PanelTableEditFrameInstance;
import de.evrirel.eedb.network.ui.global.panels.AbstractBusUITriggerings;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditPDUTriggering;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditPDUTriggeringAndTimings;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditSignalTriggering;
import de.evrirel.eedb.network.ui.global.subpanels.CANTriggeringErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.PDUTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.table.JTableHeader;

/**
 * The Class FlexRayChannelUITriggerings.
 */
public class FlexRayChannelUITriggerings extends AbstractBusUITriggerings {

	/** The Constant FRAMES_REFS. */
	protected static final ConfigurableAttributeRef<?, ?>[] FRAMES_REFS = {
			ConfigurableVersionPart.SELECTED_REF, FlexRayFrameInstance.INHERIT_AST_REF, FrameInstance.INHERITED_FRAME_PRIM_REF };

	/** The Constant TRIGGERING_REFS. */
	public static final ConfigurableAttributeRef<?, ?>[] TRIGGERING_REFS = { ConfigurableVersionPart.SELECTED_REF,
			MessageTriggering.INHERITED_TRIGGERING_PRIM_REF, MessageTriggering.SEND_TYPE_REF,
			PDUTriggering.MUX_CYCLE_TIME1_REF, MessageTriggering.CYCLE_TIME_2_REF,
			MessageTriggering.DELAY_TIME_REF, MessageTriggering.NR_OF_REPETITION_REF,
			PDUTriggering.MUX_START_DELAY_TIME_REF, PDUTriggering.IS_MUX_REF };

	/**
	 * Same as TRIGGERING_REFS but with PDUTriggering.INHERIT_AST_REF inserted second, so every
	 * later column shifts right by one; it feeds only the all-triggerings table.
	 */
	public static final ConfigurableAttributeRef<?, ?>[] TRIGGERING_WITH_AST_REFS = { ConfigurableVersionPart.SELECTED_REF,
			PDUTriggering.INHERIT_AST_REF, MessageTriggering.INHERITED_TRIGGERING_PRIM_REF,
			MessageTriggering.SEND_TYPE_REF, PDUTriggering.MUX_CYCLE_TIME1_REF,
			MessageTriggering.CYCLE_TIME_2_REF, MessageTriggering.DELAY_TIME_REF,
			MessageTriggering.NR_OF_REPETITION_REF, PDUTriggering.MUX_START_DELAY_TIME_REF,
			PDUTriggering.IS_MUX_REF };

	/**
	 * Creates the frame table.
	 * 
	 * @return the frame instance edit table
	 */
	@Override
	protected PanelTableEditFrameInstance createFrameTable() {
		// The frame table is bound to FlexRayFrame and shows the three FRAMES_REFS columns.
		return new PanelTableEditFlexRayFrameInstance(FlexRayFrame.class, FRAMES_REFS);
	}

	/**
	 * Creates the frame table model.
	 * 
	 * @return the model
	 */
	@Override
	protected FrameInstanceTableModel createFrameTableModel() {
		return new FlexRayFrameInstanceTableModel();
	}

	@Override
	protected PanelTableEditMessageTriggering createTriggeringTable() {
		// The plain triggering table uses TRIGGERING_REFS and passes false, while
		// createAllTriggeringTable uses the longer list and passes true.
		return new PanelTableEditPDUTriggering(PDU.class, TRIGGERING_REFS, false);
	}

	/**
	 * Creates the table of all triggerings.
	 * 
	 * @return the triggering edit table
	 */
	@Override
	protected PanelTableEditMessageTriggering createAllTriggeringTable() {
		return new PanelTableEditPDUTriggeringAndTimings(PDU.class, TRIGGERING_WITH_AST_REFS, true);
	}

	@Override
	protected TriggeringTableModel createTriggeringTableModel() {
		return new PDUTriggeringTableModel();
	}

	/**
	 * Update triggering table.
	 * 
	 * @param p
	 *            the triggering edit panel
	 */
	@Override
	protected void updateTriggeringTable(PanelTableEditMessageTriggering p) {
		super.updateTriggeringTable(p);
		JNewSortingTable table = p.getSortingTable();

		// Widths go to fixed view positions 0, 1 and 8; if the model's column order or count
		// changes, they land on other columns, and getColumn throws for an index past the last
		// column.
		table.getColumnModel().getColumn(0).setPreferredWidth(110);
		table.getColumnModel().getColumn(1).setPreferredWidth(130);

		table.getColumnModel().getColumn(8).setPreferredWidth(40);

		// add tooltip
		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				JTableHeader h = (JTableHeader) evt.getSource();
				// getColumnIndexAtX returns -1 when the mouse is right of the last column, which
				// the check below skips; any other value is a view position used directly as the
				// TOOLTIPS index.
				int hColumn = h.getTable().getColumnModel().getColumnIndexAtX(evt.getX());
				if (hColumn >= 0) {
					String tip = PDUTriggeringTableModel.TOOLTIPS[hColumn];
					// An empty tip becomes null, which makes Swing show no tooltip at all rather
					// than an empty one.
					h.setToolTipText(tip.isEmpty() ? null : tip);
				}

			}

		});
	}

	/**
	 * Update table edit flx frame.
	 * 
	 * @param table
	 *            the table
	 */
	@Override
	protected void updateTableEditEthernetFrameInstance(JNewSortingTable table) {
		super.updateTableEditEthernetFrameInstance(table);
		// Rebuilding the columns from the model replaces the columns the table had before, so the
		// width and renderer for column 2 must be set after this call or they would be lost.
		table.createDefaultColumnsFromModel();
		table.getColumnModel().getColumn(2).setPreferredWidth(50);

		// Column 2 gets the shared renderer instance returned by getInstance.
		table.getColumnModel().getColumn(2).setCellRenderer(CANTriggeringErrorColumnCellRenderer.getInstance());

		// add tooltip
		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				JTableHeader h = (JTableHeader) evt.getSource();
				int hColumn = h.getTable().getColumnModel().getColumnIndexAtX(evt.getX());
				if (hColumn >= 0) {
					// The lookup matches the triggering table's, but uses the frame-instance
					// model's TOOLTIPS, so that array needs an entry for each column position.
					String tip = FlexRayFrameInstanceTableModel.TOOLTIPS[hColumn];
					h.setToolTipText(tip.isEmpty() ? null : tip);
				}

			}

		});
	}

	@Override
	protected SignalTriggeringTableModel createSignalTriggeringTableModel() {
		// The signal triggering model for this channel is built with false.
		return new SignalTriggeringTableModel(false);
	}

	@Override
	public PanelTableEditSignalTriggering getSignalTriggeringTable() {
		// Super runs first and its return value is dropped; the inherited field is read next, its
		// viewport border is cleared, and the field is returned.
		super.getSignalTriggeringTable();

		signalTriggeringsTable.getScrollPane().getViewport().setBorder(null);

		return (signalTriggeringsTable);
	}

	/**
	 * Update signal triggering table.
	 * 
	 * @param table
	 *            the table
	 */
	@Override
	protected void updateSignalTriggeringTable(JNewSortingTable table) {
		super.updateSignalTriggeringTable(table);

		// Widths are set for columns 0, 2, 4 and 5; these calls are independent, so their order
		// does not matter.
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(85);
		table.getColumnModel().getColumn(5).setPreferredWidth(25);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);

		// add tooltip
		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				JTableHeader h = (JTableHeader) evt.getSource();
				int hColumn = h.getTable().getColumnModel().getColumnIndexAtX(evt.getX());
				if (hColumn >= 0) {
					// The fully qualified name is the same SignalTriggeringTableModel class that
					// is imported above.
					String tip = de.evrirel.eedb.network.ui.global.subpanels.SignalTriggeringTableModel.TOOLTIPS[hColumn];
					h.setToolTipText(tip.isEmpty() ? null : tip);
				}
			}
		});
	}
}
