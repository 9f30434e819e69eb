/*
 * On a header click, toggles the sort order of the clicked column of a SortableJXTreeTable and
 * tells the header's default renderer which column is sorted and whether the order is not
 * ascending.
 */
package org.jdesktop.swingx.treetable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SortOrder;

public class SortableJXTreeTableMouseListener extends MouseAdapter
{
  private final JTable table;

  public SortableJXTreeTableMouseListener(JTable table) {
    this.table = table;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    int col = table.getTableHeader().columnAtPoint(e.getPoint());

    if (table instanceof SortableJXTreeTable) {
      ((SortableJXTreeTable)table).toggleSortOrder(col);
      SortOrder sortOrder = ((SortableJXTreeTable)table).getSortOrder(col);
      // Any order other than ASCENDING, including unsorted, counts as reversed.
      boolean reversed = (sortOrder!=SortOrder.ASCENDING);
      ((SortableJXTreeTableHeaderRenderer)table.getTableHeader().getDefaultRenderer()).setReversed(reversed);
      ((SortableJXTreeTableHeaderRenderer)table.getTableHeader().getDefaultRenderer()).setSortColumn(col);

    }
  }
}
