package de.tellevo.swing.table;

import de.tellevo.swing.table.editor.DialogCellEditor;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

/**
 * JTable which selects cell values on start edit
 */
public class JSelectCellTable extends JTable {

  /**
   * Create a table
   */
  public JSelectCellTable() {
    super();
    initialize();
  }

  /**
   * Create the table with model
   * 
   * @param pTableModel
   *          the model
   */
  public JSelectCellTable(TableModel pTableModel) {
    super(pTableModel);
    initialize();
  }

  /**
   * Initialize the table
   */
  private void initialize() {
    // Editing is ended when the table loses focus, so values typed before pressing a button
    // outside the table are not lost.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
  }

  /**
   * Select the text in the cell if the editing starts
   * 
   * @param pRow
   *          the edited row
   * @param pColumn
   *          the edited column
   * @param pEventObject
   *          the edit event or null (from code)
   * @return if the editing was possible
   * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
   */
  @Override
  public boolean editCellAt(int pRow, int pColumn, EventObject pEventObject) {
    if (pEventObject instanceof KeyEvent) {
      KeyEvent e = (KeyEvent) pEventObject;
      // Returning false leaves Ctrl+S unhandled, so it reaches the window-level shortcut instead
      // of starting an edit.
      if (e.isControlDown() && KeyStroke.getKeyStroke("control S").getKeyCode() == e.getKeyCode()) {
        // return false to pass the event to the toplevel controll
        return false;
      }
      // Dialog editors must not start from typing; they open only by mouse or code.
      if (getCellEditor(pRow, pColumn) instanceof DialogCellEditor) {
        return false;
      }
    }
    if (!super.editCellAt(pRow, pColumn, pEventObject)) {
      return false;
    }
    Component lComponent = getEditorComponent();
    // Selecting all text means typing replaces the old value instead of appending to it.
    if (lComponent instanceof JTextField) {
      ((JTextField) lComponent).selectAll();
    }
    return true;
  }
}
