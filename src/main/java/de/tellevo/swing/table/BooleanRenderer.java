package de.tellevo.swing.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

/**
 * BooleanRenderer um in den Checkboxen die Hintergrundfarbe passend zur
 * Tabelle zu setzen.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource {

  /** no focus border */
  private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

  /**
   * Create the renderer
   */
  public BooleanRenderer() {
    super();
    setHorizontalAlignment(SwingConstants.CENTER);
    setBorderPainted(true);
  }

  /**
   * Test if the cell in the table is enabled
   * 
   * @param pTable
   *          the table
   * @param pColumn
   *          the column to test
   * @return the cell enabled state
   */
  private boolean isCellEnabled(JTable pTable, int pColumn) {
    // Only a JNewSortingTable knows unchangeable columns; any other table greys a cell only when
    // the whole table is disabled.
    if (pTable instanceof JNewSortingTable) {
      return pTable.isEnabled() && !((JNewSortingTable) pTable).isUnchangeableColumn(pColumn);
    } else {
      return pTable.isEnabled();
    }
  }

  /**
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
   *      java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable pTable, Object pValue,
      boolean pIsSelected, boolean pHasFocus,
      int pRow, int pColumn) {
    if (pIsSelected) {
      setForeground(pTable.getSelectionForeground());
      // Uses super.setBackground so the selection color is set directly on the checkbox without
      // any override in between.
      super.setBackground(pTable.getSelectionBackground());
    } else {
      setForeground(pTable.getForeground());
      // Disabled or unchangeable cells use the panel background so they look read-only, matching
      // the default renderer.
      setBackground(isCellEnabled(pTable, pColumn) ?
          pTable.getBackground() : DefaultTableWithUnchangeableColumnsCellRenderer.unchangeableColumnColor);
    }
    // Null is shown unchecked; any non-Boolean value throws a ClassCastException here.
    setSelected(pValue != null && ((Boolean) pValue).booleanValue());

    if (pHasFocus) {
      setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
    } else {
      setBorder(noFocusBorder);
    }

    // One checkbox instance is reused for every cell, so each call must reset colors, state and
    // border.
    return this;
  }
}
