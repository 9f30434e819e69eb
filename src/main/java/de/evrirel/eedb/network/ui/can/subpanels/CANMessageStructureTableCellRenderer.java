package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for Message Structure Table Model. Colors a Signal Position:
 * <ul>
 * <li>red background for a Signal Position overlapping another one of the current configuration</li>
 * <li>yellow background for an otherwise overlapping Signal Position</li>
 * <li>red signal name for a multiple used Signal (i.e. already assigned Signal)</li>
 * </ul>.
 */
public final class CANMessageStructureTableCellRenderer extends DefaultTableCellRenderer {
    /** The instance to return. */
    private static final CANMessageStructureTableCellRenderer instance = new CANMessageStructureTableCellRenderer();

    /**
     * Default constructor.
     */
    private CANMessageStructureTableCellRenderer() {
        // nothing to do
    }

    /**
     * @return the instance of this class
     */
    public static CANMessageStructureTableCellRenderer getInstance() {
        return instance;
    }

    /** {@inheritDoc} */
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean isFocused, final int row, final int column) {
        // A fresh delegate renderer is created on every call, and its component is the one whose
        // colours are changed below.
        DefaultTableWithUnchangeableColumnsCellRenderer renderer =
        	new DefaultTableWithUnchangeableColumnsCellRenderer();
        Component component = renderer.getTableCellRendererComponent(table, value, isSelected, isFocused, row, column);
        CANMessageStructureTableModel tableModel = (CANMessageStructureTableModel)table.getModel();

        // the signal position to be checked if any overlapping position or multiple used signal
        int modelRowIndex = table.convertRowIndexToModel(row);
        final SignalPosition sigPos = tableModel.getSignalPosition(modelRowIndex);
        final MessageStructure struct  = tableModel.getMessageStructure();
        final Configuration cfg = UIController.getConfigurationRegistered();

        // check if signal position is overlapping any other signal position set in the message structure if 
        // column is not the signal name column
        if (column != 0 && struct.getSignalPositions(cfg).contains(sigPos) && struct.isOverlapping(sigPos,
            struct.getSignalPositions(cfg))) {
            component.setBackground(Color.RED);
        } else if (column != 0 && struct.isOverlapping(sigPos, struct.getSignalPositions())) {
            component.setBackground(Color.YELLOW);
        }

        // check if signal is used more than once (i.e. only for column signal name)
        if (column == 0 && struct.getMultipleUsedSignals(cfg).contains(sigPos.getSignal())) {
            component.setForeground(Color.RED);
        }
        
        // Selection colours are applied last, so they replace any red or yellow marking while the
        // row is selected.
        if (isSelected) {
        	component.setBackground(UIManager.getDefaults().getColor("List.selectionBackground"));
        	component.setForeground(UIManager.getDefaults().getColor("List.selectionForeground"));
        }

        return component;
    }
}
