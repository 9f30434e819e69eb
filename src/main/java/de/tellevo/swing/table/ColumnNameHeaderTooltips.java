package de.tellevo.swing.table;

import javax.swing.JTable;

/**
 * Makro um Tooltips aus den Spaltennamen zu generieren.
 */
public class ColumnNameHeaderTooltips extends ColumnHeaderToolTips {

  /** the table this column based tool tip is related to */
  private JTable table;

  /**
   * the table
   * 
   * @param pTable
   *          the table to link
   */
  public ColumnNameHeaderTooltips(JTable pTable) {
    setTable(pTable);
  }

  /**
   * gives the tool tip for a given column
   * 
   * @param pColumn
   *          the column idx
   * @return the column name
   * @see ColumnHeaderToolTips#getTooltipText(int)
   */
  @Override
  public String getTooltipText(int pColumn) {
    // Column indexes here are view indexes as used by JTable.getColumnName; a null table throws.
    return getTable().getColumnName(pColumn);
  }

  /**
   * @return the table to link
   */
  public JTable getTable() {
    return table;
  }

  /**
   * @param pTable
   *          the table to link
   */
  public void setTable(JTable pTable) {
    this.table = pTable;
  }
}
