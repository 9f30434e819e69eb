/*
 * Edits Integer cells through a hex/decimal helper field with optional bounds. The constructor
 * hands the bounds to the helper and makes the helper's inner text field the editor component.
 * Each edit loads the cell value into the helper, and the committed value is read from the
 * helper's number. setHexMode switches the helper between hex and decimal display.
 */
package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JBoundTextField;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class IntegerHexCellEditor extends DefaultCellEditor {
  JIntegerHexField hexField = new JIntegerHexField();

  public IntegerHexCellEditor() {
    // Passes null for both bounds to the helper's setters.
    this(null, null);
  }

  public IntegerHexCellEditor(final Integer minValue, final Integer maxValue) {
    super(new JTextField());
    this.hexField.setMinValue(minValue);
    this.hexField.setMaxValue(maxValue);
    // The superclass's delegate stays wired to the placeholder field, so the cell value reaches
    // the shown field only through initIntegerTextField.
    this.editorComponent = this.hexField.getIntegerTextField();
  }

  @Override
  public Object getCellEditorValue() {
    return this.hexField.getNumber();
  }

  @Override
  public JBoundTextField getComponent() {
    return (JBoundTextField) super.getComponent();
  }

  @Override
  public Component getTableCellEditorComponent(JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column) {
    Component comp =
        super.getTableCellEditorComponent(table, value, isSelected, row, column);

    // A non-null value that is not an Integer throws ClassCastException; null is passed on
    // unchanged.
    this.hexField.initIntegerTextField((Integer) value);
    return comp;
  }

  /********************************************************
   * sets the Mode for displaying values to hex or decimal
   ********************************************************/
  public void setHexMode(final boolean hexMode) {
    if (hexMode) {
      this.hexField.selectHexValue();
      this.hexField.setHexRepresentation(true);
    }
    else {
      this.hexField.selectDecimalValue();
      this.hexField.setHexRepresentation(false);
    }
  }

}
