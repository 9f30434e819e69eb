/*
 * Lets a JTable edit Float cells in a float text field that carries a black border while editing.
 * The committed value is whatever the field's getValue returns.
 */
package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JFloatTextField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

public class FloatCellEditor extends DefaultCellEditor {

    public FloatCellEditor() {
        super(new JFloatTextField());
    }


    public Object getCellEditorValue() {
        JFloatTextField textField = (JFloatTextField)super.getComponent();
        return textField.getValue();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // DefaultCellEditor returns the component given to its constructor, so this cast always
        // sees the JFloatTextField created there.
        JFloatTextField textField = (JFloatTextField)comp;
        textField.setBorder(new LineBorder(Color.BLACK));
        if (value == null) {
            textField.setValue(null);
        } else if (value instanceof Float){
            Float f = (Float)value;
            textField.setValue(f);
        }
        return comp;
    }

}
