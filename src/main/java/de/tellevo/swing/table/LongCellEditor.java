package de.tellevo.swing.table;

import de.tellevo.swing.text.JLongValidatingField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

/**
 * TableCellEditor with Long as object.
 */
public class LongCellEditor extends DefaultCellEditor {

    /**
     * Create the editor, sets the column default to a field.
     */
    public LongCellEditor() {
        this(new JLongValidatingField());
    }

    /**
     * Create a new editor for a field.
     * 
     * @param validatingField
     *            the field to render
     */
    public LongCellEditor(JLongValidatingField validatingField) {
        super(validatingField);
    }

    /**
     * @see javax.swing.CellEditor#getCellEditorValue()
     * @return getter for value
     */
    public Object getCellEditorValue() {

        JLongValidatingField bigDecimalValidate = (JLongValidatingField) super.getComponent();
        // Returns the field's parsed value, which may be null, rather than the raw text.
        return bigDecimalValidate.getValue();
        
    }
    
     /**
     * Sets the value to the field if correct.
     * 
     * @param table
     *            the rendered table
     * @param value
     *            the value to place
     * @param isSelected
     *            selected
     * @param row
     *            the row
     * @param column
     *            the column
     * @return the component
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        JLongValidatingField textField = (JLongValidatingField) comp;

        // The black border marks the cell that is being edited.
        textField.setBorder(new LineBorder(Color.BLACK));
        // Values of other types leave the text set by the super call unchanged.
        if (value == null) {
            textField.setValue(null);
        }else if (value instanceof Long) {
			Long i = (Long) value;
			textField.setValue(i);
		}
        return comp;
    }
}
