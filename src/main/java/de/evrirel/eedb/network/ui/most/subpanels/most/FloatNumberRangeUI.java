/*
 * Edits the minimum and maximum columns of a number range table for floating-point properties. One
 * lazily built DoubleCellEditor and one renderer are shared by both columns. Each change of the
 * editor field's number property triggers recalculateValueRange, and reloadValues switches the
 * editor between float and double precision to match the property's base type. Hex display is
 * turned off: useDecHexButtons returns false and setHexMode ignores its argument. createTableModel
 * supplies a FloatNumberRangeTableModel.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.tellevo.swing.table.editor.DoubleCellEditor;
import de.tellevo.swing.text.JDoubleTextField;
import de.tellevo.util.MaximalFractionNumberFormat;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class FloatNumberRangeUI extends NumberRangeUI
{
    private DoubleCellEditor cellEditor;

    private DefaultTableCellRenderer cellRenderer;

    public FloatNumberRangeUI(NumberPropertyPanel numberPropertyPanel)
    {
        super(numberPropertyPanel);
        setName("FloatNumberRangeUI"); //$NON-NLS-1$
    }

    protected DoubleCellEditor getCellEditor()
    {
        // Created on first use and then reused, so initTable hands both columns the same editor
        // instance and the same listener.
        if (cellEditor == null)
        {
            cellEditor = new DoubleCellEditor();
            cellEditor.getTextField().addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    // Only the "number" property matters; any other property change fired by the
                    // text field, including ones Swing fires itself, is ignored.
                    if (evt.getPropertyName().equals("number")) //$NON-NLS-1$
                    {
                        recalculateValueRange();
                    }
                }
            });
        }
        return cellEditor;
    }

    protected DefaultTableCellRenderer getCellRenderer()
    {
        if (cellRenderer == null)
        {
            cellRenderer = new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // Null cells render as an empty string instead of "null"; other values go
                    // through a formatter built for the English locale rather than the platform
                    // default.
                    component.setText(value == null ? "" : MaximalFractionNumberFormat.getInstance(Locale.ENGLISH).format(value));
                    return component;
                }
            };
        }
        return cellRenderer;
    }

    /**
     * initializes the table
     */
    @Override
    protected void initTable()
    {
        // Column 0 holds the minimum and column 1 the maximum; both get the shared renderer and
        // editor.
        TableColumn minColumn = getNumberRangeTable().getColumnModel().getColumn(0);
        minColumn.setCellRenderer(getCellRenderer());
        minColumn.setCellEditor(getCellEditor());
        TableColumn maxColumn = getNumberRangeTable().getColumnModel().getColumn(1);
        maxColumn.setCellRenderer(getCellRenderer());
        maxColumn.setCellEditor(getCellEditor());
    }

    @Override
    protected void reloadValues()
    {
        super.reloadValues();
        if (getProperty() != null)
        {
            // A Float base type limits the editor to float values; every other base type uses
            // double.
            if (getProperty().getBaseType().equals(ParameterNumberProperty.NumberBaseType.Float))
            {
                getCellEditor().getTextField().setType(JDoubleTextField.Type.FLOAT);
            }
            else
            {
                getCellEditor().getTextField().setType(JDoubleTextField.Type.DOUBLE);
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean useDecHexButtons()
    {
        // No decimal/hexadecimal toggle is offered for floating-point ranges.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setHexMode(boolean hexMode)
    {
        // do nothing, because there isn't hex with floating point values.
    }

    /**
     * @see de.evrirel.eedb.network.ui.most.subpanels.most.NumberRangeUI#createTableModel()
     */
    @Override
    protected NumberRangeTableModel createTableModel()
    {
        return new FloatNumberRangeTableModel();
    }

}
