/*
 * Edits Integer cells in a JIntegerValidatingField that carries a black border while editing.
 * Subclasses can supply a preconfigured field, such as a bounded one, through the second
 * constructor.
 */
package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

public class IntegerCellEditor extends DefaultCellEditor {

    public IntegerCellEditor() {
        // Delegates to the field constructor, using the field's no-argument form.
        this (new JIntegerValidatingField());
    }

    /**
     * The given field becomes the editor component and must not be null, because DefaultCellEditor
     * registers a listener on it.
     */
    public IntegerCellEditor(JIntegerValidatingField integerValidatingField) {
        super(integerValidatingField);
    }


    public Object getCellEditorValue() {
        JIntegerValidatingField textField = (JIntegerValidatingField)super.getComponent();
        return textField.getValue();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The returned component is the field passed to the constructor, so the cast holds for
        // subclasses as well.
        JIntegerValidatingField textField = (JIntegerValidatingField)comp;
        textField.setBorder(new LineBorder(Color.BLACK));
        if (value == null) {
            textField.setValue(null);
        } else if (value instanceof Integer){
            Integer i = (Integer)value;
            textField.setValue(i);
        }
        return comp;
    }

}
