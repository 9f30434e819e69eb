package de.tellevo.swing.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Eine Tabellenspalte enthält in jeder Zelle nur einen Button.
 */
public class ButtonColumn extends AbstractCellEditor implements
    TableCellRenderer, TableCellEditor, ActionListener {

  /** the table to manage */
  protected JTable table;
  /** render the button */
  protected JButton renderButton;
  /** edit the button */
  JButton editButton;
  /** the text of the button */
  String text;

  /**
   * Create the new column renderer and editor
   * 
   * @param pTable
   *          the table to manage
   * @param pColumn
   *          the column idx
   */
  public ButtonColumn(JTable pTable, int pColumn) {
    this.table = pTable;
    this.renderButton = new JButton();
    this.editButton = new JButton();
    this.editButton.setFocusPainted(false);
    // A click on the edit button stops editing at once, so the button acts like a single action
    // rather than a lasting editor.
    this.editButton.addActionListener(this);
    TableColumnModel columnModel = pTable.getColumnModel();
    // The same instance serves as both renderer and editor of this column; the index is a view
    // column index.
    columnModel.getColumn(pColumn).setCellRenderer(this);
    columnModel.getColumn(pColumn).setCellEditor(this);
  }

  /**
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
   *      java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable pTable, Object pValue,
      boolean pIsSelected, boolean pHasFocus,
      int pRow, int pColumn) {
    // Focus wins over selection: a focused cell keeps the normal button color even when it is
    // selected.
    if (pHasFocus) {
      renderButton.setForeground(pTable.getForeground());
      renderButton.setBackground(UIManager.getColor("Button.background"));
    } else if (pIsSelected) {
      renderButton.setForeground(pTable.getSelectionForeground());
      renderButton.setBackground(pTable.getSelectionBackground());
    } else {
      renderButton.setForeground(pTable.getForeground());
      renderButton.setBackground(UIManager.getColor("Button.background"));
    }
    // Null values show as an empty button label.
    renderButton.setText((pValue == null) ? "" : pValue.toString());
    return renderButton;
  }

  /**
   * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
   *      java.lang.Object, boolean, int, int)
   */
  public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pIsSelected,
      int pRow, int pColumn) {
    // The text is kept so getCellEditorValue returns the same value the editor was given, leaving
    // the cell value unchanged after the click.
    text = (pValue == null) ? "" : pValue.toString();
    editButton.setText(text);
    return editButton;
  }

  /**
   * @see javax.swing.CellEditor#getCellEditorValue()
   */
  public Object getCellEditorValue() {
    return text;
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent pEvent) {
    fireEditingStopped();
  }
}
