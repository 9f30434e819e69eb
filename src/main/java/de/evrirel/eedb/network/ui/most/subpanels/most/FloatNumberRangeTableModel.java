/*
 * Maps the float bounds of each NumberBigIntegerRange row onto a four-column table. Reads turn the
 * BigDecimal min and max into Double, and writes store the BigDecimal value back, then fire a cell
 * update. Every other column is passed on to NumberRangeTableModel.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;

import java.math.BigDecimal;

/**
 * Range table model for floating point values: min and max are the range's float bounds, shown
 * as Double (the type the DoubleCellEditor reads) and stored as the BigDecimal it returns.
 */
public class FloatNumberRangeTableModel extends NumberRangeTableModel {

    private static final Class<?>[] COLUMN_CLASSES =
    {
        Double.class, Double.class, String.class, String.class
    };

    public FloatNumberRangeTableModel()
    {
        super();
        // Declaring min and max as Double makes the table pick its Double renderer and editor for
        // them; the last two columns stay String.
        setColumnClasses(COLUMN_CLASSES);
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        NumberBigIntegerRange range = getRange(row);
        switch (col)
        {
            case COL_MIN:
                return toDouble(range.getFloatMin());
            case COL_MAX:
                return toDouble(range.getFloatMax());
            default:
                return super.getValueAt(row, col);
        }
    }

    private static Double toDouble(BigDecimal value)
    {
        // A missing bound stays null, so the cell is empty; otherwise the value is narrowed to
        // double, e.g. BigDecimal 2.50 gives 2.5.
        return (value == null) ? null : Double.valueOf(value.doubleValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        NumberBigIntegerRange range = getRange(rowIndex);
        switch (columnIndex)
        {
            case COL_MIN:
                // The value must be a BigDecimal or null to pass this cast.
                range.setFloatMin((BigDecimal) aValue);
                break;
            case COL_MAX:
                range.setFloatMax((BigDecimal) aValue);
                break;
            default:
                super.setValueAt(aValue, rowIndex, columnIndex);
                // Returning here means the update below is fired only for the two bound columns
                // handled in this class.
                return;
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }

}
