package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.SignalPosition;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for bit view table cells (one byte). Holds several signal positions.
 * The cell is colored according to the color belonging to the signal position it represents. The color is
 * determined via the current row number of the signal position in a SortedSet of all existing signal positions.
 */
public final class CANMessageStructureBitViewTableCellRenderer extends DefaultTableCellRenderer {
    /** The instance to return. */
    private static final CANMessageStructureBitViewTableCellRenderer instance = new
    CANMessageStructureBitViewTableCellRenderer();
    /** An array of distinct cell colors. For ColorIndex values greater or equal than ARRAY_LENGTH the modulo is
     * taken. */
    private static final Color[] CELL_COLORS = {
        Color.orange, Color.pink.darker(), Color.pink, Color.magenta, Color.cyan, Color.yellow, Color.red.darker(),
        Color.yellow.darker(), Color.cyan.darker(), Color.green, Color.magenta.darker(), Color.green.darker(),
        Color.blue, Color.orange.darker()
    };
    /** The Background Color of an empty cell inside a byte length. */
    private static final Color EMPTY_CELL_COLOR_INSIDE_LENGTH = UIManager.getColor("Table.background");
    /** The Background Color of an empty cell beyond a byte length. */
    private static final Color EMPTY_CELL_COLOR_OUTSIDE_LENGTH = UIManager.getColor("Panel.background");

    /** Default constructor. */
    private CANMessageStructureBitViewTableCellRenderer() { }

    /** @return the instance of this class. */
    public static CANMessageStructureBitViewTableCellRenderer getInstance() {
        // One shared renderer for all bit view tables, so it keeps no state between cells.
        return instance;
    }

    /** {@inheritDoc} */
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean isFocused, final int row, final int column) {
        // modify the resulting component color, so corresponding to its signal positions, if ANY
        final Component component = super.getTableCellRendererComponent(table, value, isSelected, isFocused, row,
            column);

        // Works only on tables whose model is a CANMessageStructureBitViewTableModel with a
        // message structure set.
        final CANMessageStructureBitViewTableModel tableModel = (CANMessageStructureBitViewTableModel)table.getModel();
        // check for Cell is inside byte length
        final Integer declaredLength = tableModel.getMessageStructure().getDeclaredLength();
        // row starts with 0 while declared byte length starts with 1
        final boolean cellIsInsideLength = declaredLength != null ? row < declaredLength.intValue() : true;
        component.setEnabled(cellIsInsideLength);

        final Set signalPositions = (Set)value;

        if (signalPositions == null || signalPositions.isEmpty()) {
            // Cell with no SignalPositions
            setText("");
            if (cellIsInsideLength) {
                component.setBackground(EMPTY_CELL_COLOR_INSIDE_LENGTH);
            } else {
                component.setBackground(EMPTY_CELL_COLOR_OUTSIDE_LENGTH);
            }
            return component;

        } else {
            // Cell with AT LEAST ONE SignalPosition
            final StringBuffer buffer = new StringBuffer();
            // All signal names in the cell are joined with ", ", but only the first signal in the
            // set picks the colour.
            for (final Iterator it = signalPositions.iterator(); it.hasNext(); ) {
                final SignalPosition signalPosition = (SignalPosition)it.next();
                buffer.append(signalPosition.getSignal().getName());
                if (it.hasNext()) {
                    buffer.append(", ");
                }
            }
            setText(buffer.toString());

            // The colour comes from the signal's ordinal number in the legend, wrapped around the
            // 14 colours; ordinal 15 gives index 1. If the position is not in the map, the
            // unboxing below throws.
            final SignalPosition currentSignalPosition = (SignalPosition)signalPositions.iterator().next();
            final int currentColorIndex = tableModel.getSignalPositionOrdiecutiveNumber(currentSignalPosition).
                intValue() % CELL_COLORS.length;

            // Setting the background by hand overrides the selection highlight that the superclass
            // applied.
            component.setBackground(CELL_COLORS[currentColorIndex]);
            return component;
        }
    }
}
