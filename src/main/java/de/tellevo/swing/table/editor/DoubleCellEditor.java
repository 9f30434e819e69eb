/*
 * Lets a JTable edit Double cells in a double text field that carries a black border while
 * editing. Double values are converted to BigDecimal before they are put into the field.
 */
package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JDoubleTextField;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

public class DoubleCellEditor extends DefaultCellEditor {

    public DoubleCellEditor() {
        super(new JDoubleTextField());
    }


    /**
     * The cast holds because the constructor always passes a JDoubleTextField, which
     * DefaultCellEditor returns as its component.
     */
    public JDoubleTextField getTextField() {
        return (JDoubleTextField)super.getComponent();
    }

    public Object getCellEditorValue() {
        JDoubleTextField textField = (JDoubleTextField)super.getComponent();
        return textField.getValue();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        JDoubleTextField textField = (JDoubleTextField)editorComponent;
        textField.setBorder(new LineBorder(Color.BLACK));
        if (value == null) {
            textField.setValue(null);
        } else if (value instanceof Double){
            Double d = (Double)value;
            // BigDecimal.valueOf goes through Double.toString, so 0.1 arrives as 0.1 rather than
            // the long binary expansion that new BigDecimal(0.1) gives.
            textField.setValue(BigDecimal.valueOf(d));
        }
        return comp;
    }

}
