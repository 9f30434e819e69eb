/*
 * Integer cell editor whose field is built with the given minimum and maximum; all editing
 * behaviour comes from IntegerCellEditor.
 */
package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JIntegerValidatingField;

public class BoundedIntegerCellEditor extends IntegerCellEditor {

    public BoundedIntegerCellEditor(Integer minValue, Integer maxValue) {
        super(new JIntegerValidatingField(minValue, maxValue));
    }
}
