/*
 * Edits an inheritable string attribute in a tree-table cell through an IPv6-address text field.
 * When editing starts, the field gets a border and the text of the cell's inherited value. When
 * editing ends, a lone dash becomes an inheriting InheritableString and any other text becomes an
 * explicit one.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.swing.text.JRegexpIPv6AddressTextField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.JXTreeTable;

public class InheritedIPStringRegExpCellEditor extends InheritedCellEditor {

    public InheritedIPStringRegExpCellEditor(final ConfigurableAttributeRef<?, ?> ref, final Configurable c) {
        super(new JRegexpIPv6AddressTextField(true), ref, c);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        JRegexpIPv6AddressTextField textField = (JRegexpIPv6AddressTextField) comp;
        textField.setBorder(new LineBorder(Color.BLACK));

        // A null inherited value, or one with null content, clears the field instead of showing
        // the text "null".
        InheritedValue<?> inhValue = getInheritedValue((JXTreeTable) table, row, column);
        textField.setValue(
                inhValue == null || inhValue.getValue() == null ? null : inhValue.getValue().toString());
        return comp;
    }

    @Override
    protected InheritableValue<?> getInheritableValue() {
        String s = ((JRegexpIPv6AddressTextField) super.getComponent()).getValue();
        // equals is called on the literal, so a null field value reaches the explicit branch
        // without throwing here.
        if ("-".equals(s)) {
            return new InheritableString();
        } else {
            return new InheritableString(s);
        }
    }
}
