/*
 * Lets a JTable edit BigDecimal cells in a validated text field. When editing starts, the field
 * gets a black border and the cell's value. When editing stops, the field's text is parsed back
 * into a BigDecimal and committed.
 */
package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JBigDecimalTextField;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

public class BigDecimalCellEditor extends DefaultCellEditor {

    public BigDecimalCellEditor() {
        super(new JBigDecimalTextField());
    }


    public Object getCellEditorValue() {
        JBigDecimalTextField textField = (JBigDecimalTextField)super.getComponent();
        // Text that does not parse as a BigDecimal, including empty text, is committed as null.
        return textField.getValue();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        JBigDecimalTextField textField = (JBigDecimalTextField)editorComponent;
        textField.setBorder(new LineBorder(Color.BLACK));
        // Values of any other type keep the text that the superclass delegate set from
        // value.toString().
        if (value == null) {
            textField.setValue(null);
        } else if (value instanceof BigDecimal) {
            BigDecimal d = (BigDecimal)value;
            textField.setValue(d);
        }
        return comp;
    }

}
