/*
 * Edits an inheritable integer in a tree-table cell through a field that accepts hexadecimal or
 * decimal input. The hex mode starts from InheritedIntegerHexCellRenderer.HEX_MODE_MAP for the
 * attribute reference and is written back there when editing stops. A mode the user switches to
 * therefore carries over to later editors for that reference and to the renderer's map. An
 * inherited cell opens as an empty field, and a field in inherit state yields an empty
 * InheritablePositiveInteger.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.treetable.InheritedIntegerHexCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Editor som säger att en tabellcelle är inheritable, visar och tar emot Integers som hexvärden eller decimaltal.
 */
public class InheritedIntegerHexCellEditor
        extends InheritedCellEditor {

    public InheritedIntegerHexCellEditor(final ConfigurableAttributeRef<?, ?> ref, final Configurable c) {
        // The superclass is handed a plain text field, then editorComponent is replaced by the hex
        // field, which is what getComponent casts to afterwards.
        super(new JTextField(), ref, c);
        editorComponent = new JIntegerHexField(true, InheritedIntegerHexCellRenderer.HEX_MODE_MAP.get(ref));
        editorComponent.setName("editorComponent");
        // For this reference the field accepts 0 to 99999999 only.
        if (ref == ECU.DO_IP_ADDRESS) {
            ((JIntegerHexField) editorComponent).setMinValue(0);
            ((JIntegerHexField) editorComponent).setMaxValue(99999999);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        JIntegerHexField textField = (JIntegerHexField) comp;

        InheritedValue<?> v = getInheritedValue((JXTreeTable) table, row, column);
        // Inherited cells open empty; otherwise the value is cast to Integer, so the reference
        // must hold Integer values.
        textField.setNumber( v.isInherited() ? null : (Integer) v.getValue());
        return comp;
    }

    @Override
    protected InheritableValue<?> getInheritableValue() {
        if (this.getComponent().isInherit()) {
            return new InheritablePositiveInteger();
        } else {
            return new InheritablePositiveInteger(this.getComponent().getNumber());
        }
    }

    @Override
    public JIntegerHexField getComponent() {
        return (JIntegerHexField) super.getComponent();
    }

    @Override
    public boolean stopCellEditing() {
        // The mode is saved before the superclass stops editing, so it is stored even when that
        // stop returns false.
        InheritedIntegerHexCellRenderer.HEX_MODE_MAP.put(ref, this.getComponent().isHexMode());
        return super.stopCellEditing();
    }
}
