/*
 * Table model that shows the minimum and maximum of each integer range as formatted strings and
 * writes edited BigInteger values back into the ranges. One shared JLongHexField does all
 * formatting: before each value it is set to the property's signedness and byte length.
 * setValueFormat switches that field and every row's hex flag between decimal and hexadecimal.
 * Columns other than 0 and 1 are left to the superclass.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.tellevo.swing.text.JLongHexField;

import java.math.BigInteger;

public class IntegerNumberRangeTableModel extends NumberRangeTableModel {

    private static final int DECIMAL = 10;

    private static final int HEXADECIMAL = 16;

    /**
     * All four columns report String, which matches the preformatted text that getValueAt returns
     * for the minimum and maximum.
     */
    private static final Class<?>[] COLUMN_CLASSES =
    {
        String.class, String.class, String.class, String.class
    };

    JLongHexField hexField = new JLongHexField();

    public IntegerNumberRangeTableModel()
    {
        super();
        setValueFormat(HEXADECIMAL);
        setColumnClasses(COLUMN_CLASSES);
        hexField.setName("trustmeiknowwhatimdoing"); //$NON-NLS-1$
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        NumberBigIntegerRange range = getRange(row);
        switch (col)
        {
            case 0:
                return getMinMaxValue(range, true);
            case 1:
                return getMinMaxValue(range, false);
            default:
                return super.getValueAt(row, col);
        }
    }

    private String getMinMaxValue(NumberBigIntegerRange range, boolean min)
    {
        // One field serves all rows, so it is set to the current base type's signedness and byte
        // length before every format.
        BigInteger value = min ? range.getLowestValue() : range.getHighestValue();
        hexField.setSigned(getProperty().getBaseType().isSigned());
        hexField.setNumberOfBytes(getProperty().getBaseType().getByteLength());
        // The 0x prefix is added only when a value exists and this range is in hex format; a null
        // value is formatted without a prefix.
        return ((value != null) && range.isHexFormat()) ? "0x" + hexField.getNumberString(value) : hexField.getNumberString(value); //$NON-NLS-1$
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
            case 0:
                // Editors must hand in a BigInteger here; any other type makes the cast throw a
                // ClassCastException.
                range.setLowestValue((BigInteger) aValue);
                break;
            case 1:
                range.setHighestValue((BigInteger) aValue);
                break;
            default:
                super.setValueAt(aValue, rowIndex, columnIndex);
                break;
        }
        // Fired for every column, including the ones the superclass handled.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * Switches the display of the range values between decimal and hexadecimal.
     * @param pValueFormat the value format, DECIMAL or HEXADECIMAL
     */
    @Override
    public void setValueFormat(final int pValueFormat)
    {
        if ((pValueFormat != DECIMAL) && (pValueFormat != HEXADECIMAL))
        {
            // Any value other than 10 or 16, for example 8, is rejected before anything changes.
            throw new IllegalArgumentException("ValueFormat can be only DECIMAL (" + DECIMAL + ") or HEXADECIMAL (" + HEXADECIMAL + ").");
        }
        hexField.setHexRepresentation(pValueFormat == HEXADECIMAL);
        for (NumberBigIntegerRange range : getRowObjects())
        {
            // Only the rows present now are switched; rows added later keep their own hex flag
            // until the format is set again.
            range.setHexFormat(pValueFormat == HEXADECIMAL);
        }
        fireTableDataChanged();
    }

}
