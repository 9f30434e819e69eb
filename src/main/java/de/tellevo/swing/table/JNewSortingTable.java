package de.tellevo.swing.table;

import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table with sorting keys primary, secondary and so on..
 */
public class JNewSortingTable extends JTableWithGroupableHeader {

  /**
   * The grid color for all tables.
   */
  public static final Color GRID_COLOR = new Color(230, 230, 230);

  /**
   * The used table row sorter.
   */
  private static class Sorter extends TableRowSorter<SortableOverColumns> {

    /** the sort order for all columns */
    private SortOrder[] state;

    /**
     * Initialize the sorte for the given model
     * 
     * @param m
     *          the model
     */
    Sorter(SortableOverColumns m) {
      super(m);
    }

    /**
     * Toggle the sorting order
     * 
     * @param pColumn
     *          the column
     * @see javax.swing.table.TableRowSorter#toggleSortOrder(int)
     */
    @Override
    public void toggleSortOrder(int pColumn) {
      // A null result means the column cannot be sorted, and the click is ignored.
      int[] cols = getModel().getSortingColumns(pColumn);
      if (cols != null) {
        // The array grows when the model gains columns; the sort orders stored so far are lost
        // when it does.
        if (state.length < getModel().getColumnCount()) {
          state = new SortOrder[getModel().getColumnCount()];
        }
        // The first click on a column gives ascending, and each later click flips the order.
        if (state[pColumn] == SortOrder.ASCENDING) {
          state[pColumn] = SortOrder.DESCENDING;
        } else {
          state[pColumn] = SortOrder.ASCENDING;
        }
        List<SortKey> keys = new ArrayList<SortKey>(cols.length);
        for (int col : cols) {
          // All keys share the clicked column's direction; the secondary columns follow the
          // primary.
          keys.add(new SortKey(col, state[pColumn]));
        }
        // Sorting may take long; the finally block makes sure the wait state is always ended.
        UIController.startWaiting();
        try {
          setSortKeys(keys);
        } finally {
          UIController.stopWaiting();
        }
      }
    }

    /**
     * @param pModel
     *          the model to sort
     * @see javax.swing.table.TableRowSorter#setModel(javax.swing.table.TableModel)
     */
    @Override
    public void setModel(SortableOverColumns pModel) {
      super.setModel(pModel);
      // The state is reset for every new model before the initial sort, so toggleSortOrder never
      // finds it null from here.
      state = new SortOrder[pModel.getColumnCount()];
      // Sorts the model's initial column ascending as soon as the model is set.
      toggleSortOrder(pModel.getInitiallySelectedColumn());
    }
  }

  /**
   * Renders the header cells using its default renderer.
   */
  private static class HeaderRenderer implements TableCellRenderer {

    private final TableCellRenderer def;

    HeaderRenderer(TableCellRenderer defaultRenderer) {
      this.def = defaultRenderer;
    }

    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row,
        int column) {

      Component res = def.getTableCellRendererComponent(table, value, isSelected,
          hasFocus, row, column);

      // Reset the sizes; columns without a sort triangle get 16 extra pixels.
      res.setMinimumSize(null);
      res.setMaximumSize(null);
      res.setPreferredSize(null);
      if (!columnHasTriangle(table, column)) {
        Dimension d = res.getMinimumSize();
        // Only the first sort key shows a triangle; other headers get 16 extra pixels so the
        // header widths stay alike.
        d.width += 16;
        res.setMinimumSize(d);
        res.setMaximumSize(d);
        res.setPreferredSize(d);
      }
      return res;
    }

    /**
     * Tests if the given column has sort key (triangle in the header cell)
     * 
     * @param table
     *          the table
     * @param col
     *          the column to test
     * @return if the column is sorted
     */
    private static boolean columnHasTriangle(JTable table, int col) {
      return table != null
          && table.getRowSorter() != null
          && table.getRowSorter().getSortKeys() != null
          && !table.getRowSorter().getSortKeys().isEmpty()
          && table.getRowSorter().getSortKeys().get(0).getColumn() == col;
    }
  }

  /**
   * the tooltip provider
   */
  private ToolTipProvider toolTipProvider = null;

  /**
   * Create the new table with default model
   * 
   */
  public JNewSortingTable() {
    super();

    this.setGridColor(GRID_COLOR);
  }

  /**
   * Create the table for the model
   * 
   * @param m
   *          the model
   */
  public JNewSortingTable(TableModel m) {
    super();
    // The model is set after super() so the sorter and header renderer of this class are
    // installed.
    setModel(m);

    this.setGridColor(GRID_COLOR);
  }

  /**
   * Select the first inserted row
   * 
   * @param pE
   *          the event
   * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
   */
  @Override
  public void tableChanged(final TableModelEvent pE) {
    super.tableChanged(pE);
    // The selection is deferred so it runs after the sorter has handled the insert and the view
    // indexes are valid.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (pE.getType() == TableModelEvent.INSERT) {
          int row = pE.getFirstRow();
          // The check uses the model row against the view row count, which only match when no rows
          // are filtered out.
          if (0 <= row && row < getRowCount()) {
            int insertedRow = convertRowIndexToView(pE.getFirstRow());
            changeSelection(insertedRow, insertedRow, false, false);
          }
        }
      }
    });
  }

  /**
   * Initialize the table object, sorter and header renderer
   * 
   * @param m
   *          the model to set
   * @see javax.swing.JTable#setModel(javax.swing.table.TableModel)
   */
  @Override
  public void setModel(TableModel m) {
    super.setModel(m);
    if (m instanceof SortableOverColumns) {
      SortableOverColumns sm = (SortableOverColumns) m;
      Sorter sorter = new Sorter(sm);
      setRowSorter(sorter);
      // Updates do not re-sort, so edited rows stay in place until the next header click.
      sorter.setSortsOnUpdates(false);
    }
    // Setting the header renderer also rebuilds the default columns.
    if (getTableHeader() != null) {
      // Wrap the default header renderer.
      setHeaderRenderer(new HeaderRenderer(getTableHeader()
          .getDefaultRenderer()));
    }
  }

  /**
   * @see javax.swing.JTable#getSelectedRow()
   */
  public int getSelectedSortedRow() {
    int tableRow = super.getSelectedRow();

    // -1 is passed through because convertRowIndexToModel rejects it.
    return tableRow == -1 ? -1 : convertRowIndexToModel(tableRow);
  }

  /**
   * @see javax.swing.JTable#setRowSelectionInterval(int, int)
   */
  public void setSelectedSortedRow(int i) {
    // The argument is a model index; it is converted to a view index for selection.
    int rowNum = convertRowIndexToView(i);
    super.setRowSelectionInterval(rowNum, rowNum);
  }

  /**
   * Gives the seleted rows idxs (modelbase) in selection order in sorted table
   * 
   * @return the selected rows idx
   */
  public int[] getSelectedSortedRows() {
    int[] selectedRows = super.getSelectedRows();
    int[] selectedSortedRows = new int[selectedRows.length];

    for (int index = 0; index < selectedRows.length; index++) {
      selectedSortedRows[index] = super.convertRowIndexToModel(selectedRows[index]);
    }
    return selectedSortedRows;
  }

  /**
   * Sets the column size on the current content
   * 
   * @param cols
   *          the idx of the cols
   */
  public void setColumnSizeToFit(int... cols) {
    for (int col : cols) {
      if (0 <= col && col < getColumnCount()) {
        getColumnModel().getColumn(col).sizeWidthToFit();
      }
    }
  }

  /**
   * Sets the column size on the current content; the columns can be resized later
   * 
   * @param cols
   *          the indexes of the cols to be modified
   */
  public void setColumnSizeToFitWithResizability(int... cols) {
    for (int col : cols) {
      if (0 <= col && col < getColumnCount()) {
        getColumnModel().getColumn(col).sizeWidthToFit();
        // Triples the maximum width so the user can widen the column later; the value can overflow
        // if it is already near Integer.MAX_VALUE.
        getColumnModel().getColumn(col).setMaxWidth(getColumnModel().getColumn(col).getMaxWidth() * 3);
      }
    }
  }

  /**
   * @return the toolTipProvider
   */
  public ToolTipProvider getToolTipProvider() {
    return toolTipProvider;
  }

  /**
   * @param pToolTipProvider
   *          the toolTipProvider to set
   */
  public void setToolTipProvider(ToolTipProvider pToolTipProvider) {
    this.toolTipProvider = pToolTipProvider;
    if (pToolTipProvider != null) {
      // Some tooltip text must be set, or Swing never asks getToolTipText(MouseEvent); the text
      // itself is never shown.
      setToolTipText("switch on tooltips");
    } else {
      setToolTipText(null);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JTable#getToolTipText(java.awt.event.MouseEvent)
   */
  @Override
  public String getToolTipText(MouseEvent e) {
    String tip = null;
    if (toolTipProvider != null) {
      java.awt.Point p = e.getPoint();
      int col = columnAtPoint(p);
      int row = rowAtPoint(p);

      // Outside any cell the provider is not asked.
      if ((col == -1) || (row == -1)) {
        return super.getToolTipText(e);
      }
      tip = toolTipProvider.getToolTip(this, row, col);
    } else {
      tip = super.getToolTipText(e);
    }
    return tip;
  }

  /**
   * removes Columns(idx in ModelSpace)
   * 
   * @param columns
   *          the columns to remove
   */
  public void removeColumns(Integer... columns) {
    for (int i : columns) {
      // getColumn uses the current view position; removing changes positions, so later indexes
      // point at shifted columns.
      removeColumn(getColumnModel().getColumn(i));
    }
  }

  /**
   * the tooltip provider
   */
  public interface ToolTipProvider {

    /**
     * gives the tooltip text or null for the given row and column
     * 
     * @param pTable
     *          the related table
     * @param pRow
     *          the row.
     * @param pColumn
     *          the column
     * @return tooltip text or null in not defined
     */
    String getToolTip(JNewSortingTable pTable, int pRow, int pColumn);
  }
}
