/*
 * Edits cells through a long hex/decimal helper field whose inner text field replaces the
 * superclass's placeholder as the editor component. The cell value is written into that text field
 * as a string. The committed value is read back as the helper's number. setHexMode switches the
 * helper's display between hex and decimal.
 */
package de.tellevo.swing.table.editor;

import de.tellevo.swing.text.JBoundTextField;
import de.tellevo.swing.text.JLongHexField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LongHexCellEditor extends DefaultCellEditor {

  JLongHexField hexField = new JLongHexField();

  public LongHexCellEditor() {
    super(new JTextField());
    this.editorComponent = this.hexField.getLongTextField();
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
    // Unlike the other hex editors, the value is cast to String and placed straight into the text.
    // A cell holding any other non-null type throws ClassCastException, while null clears the
    // text.
    this.hexField.getLongTextField().setText((String) value);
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

  /**
   * Returns the same helper instance that getCellEditorValue reads, so changes made through it
   * affect this editor.
   */
  public final JLongHexField getHexField() {
    return this.hexField;
  }

}
