/*
 * Edits BigInteger cells through a hex/decimal helper field. The constructor bounds the helper to
 * the Signal range and makes its inner text field the editor component. Each edit loads the cell
 * value into the helper, and the committed value is read from the helper. setHexMode switches
 * whether the helper shows numbers in hex or decimal.
 */
package de.tellevo.swing.table.editor;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.tellevo.swing.text.JBigIntegerHexField;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.Component;
import java.math.BigInteger;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class BigIntegerHexCellEditor extends DefaultCellEditor {
  JBigIntegerHexField hexField = new JBigIntegerHexField();

  public BigIntegerHexCellEditor() {
    // The superclass's delegate stays wired to this placeholder field. Its own value handling
    // therefore never reaches the field shown in the table, which is why
    // getTableCellEditorComponent passes the value on through initIntegerTextField.
    super(new JTextField());
    hexField.setMinValue(Signal.BIG_INT_MIN);
    hexField.setMaxValue(Signal.BIG_INT_MAX);
    this.editorComponent = hexField.getIntegerTextField();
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

    // A non-null value that is not a BigInteger throws ClassCastException here; null is passed on
    // as null.
    this.hexField.initIntegerTextField(value == null ? null : (BigInteger) value);
    return comp;
  }

  /********************************************************
   * sets the Mode for displaying values to hex or decimal
   ********************************************************/
  public void setHexMode(boolean hexMode) {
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
