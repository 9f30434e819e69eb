/*
 * Edits a positive integer attribute in a tree-table cell with a validating field that also
 * handles inheritance. The field is loaded with the cell's inherited value when editing starts,
 * and it builds the InheritableValue returned when editing ends. This class itself adds only the
 * border and the port limit.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.swing.text.JInheritablePositiveIntegerValidatingField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.JXTreeTable;

public class InheritedIntegerCellEditor extends InheritedCellEditor {

    public InheritedIntegerCellEditor(final ConfigurableAttributeRef<?, ?> ref, final Configurable c) {
        super(new JInheritablePositiveIntegerValidatingField(), ref, c);
        if (ref == EthernetFrameInstance.SOURCE_PORT_REF || ref == EthernetFrameInstance.TARGET_PORT_REF) {
            // Source and target ports are capped at 0xffff, that is 65535, the largest 16-bit port
            // number; other references keep the field's own limit.
            getComponent().setMaxValue( 0xffff);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        JInheritablePositiveIntegerValidatingField textField = (JInheritablePositiveIntegerValidatingField) comp;
        textField.setBorder(new LineBorder(Color.BLACK));

        textField.setInheritedValue( getInheritedValue((JXTreeTable) table, row, column));
        return comp;
    }

    @Override
    protected InheritableValue<?> getInheritableValue() {
        return ((JInheritablePositiveIntegerValidatingField) super.getComponent()).getInheritableValue();
    }
    
    @Override
    public JInheritablePositiveIntegerValidatingField getComponent() {
        // Narrowed so the constructor and getTableCellEditorComponent can use the validating
        // field's methods without their own cast.
        return (JInheritablePositiveIntegerValidatingField) super.getComponent();
    }

}
