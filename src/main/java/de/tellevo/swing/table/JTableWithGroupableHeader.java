package de.tellevo.swing.table;

import de.tellevo.swing.table.editor.BigDecimalCellEditor;
import de.tellevo.swing.table.editor.DoubleCellEditor;
import de.tellevo.swing.table.editor.FloatCellEditor;
import de.tellevo.swing.table.editor.IntegerCellEditor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table with groupable column headers and unchangeable columns.
 */
public class JTableWithGroupableHeader extends JSelectCellTable {

  /** use default cell renderer */
  private TableCellRenderer cellRenderer = new DefaultTableWithUnchangeableColumnsCellRenderer();

  /** renderer for column header */
  private TableCellRenderer headerRenderer;

  /** columns that cannot be edited */
  private int[] unchangeableColumns;

  /** the column widths */
  private int[] columnWidths;

  /** editable */
  private boolean editable = true;

  /**
   * Create the table
   */
  public JTableWithGroupableHeader() {
    super();
    initialize();
    // Columns are rebuilt here after initialize so the overridden column creation installs the
    // custom renderers.
    setAutoCreateColumnsFromModel(true);
    createDefaultColumnsFromModel();
  }

  /**
   * Initialize the table with defaults
   * 
   * @param dm
   *          the model
   */
  public JTableWithGroupableHeader(TableModel dm) {
    super(dm);
    initialize();
    setAutoCreateColumnsFromModel(true);
    createDefaultColumnsFromModel();
  }

  /**
   * Adds a column group
   * 
   * @param columnGroup
   *          the group to add
   */
  public void addHeaderGroup(ColumnGroup columnGroup) {
    GroupableTableHeader header = (GroupableTableHeader) getTableHeader();
    header.addColumnGroup(columnGroup);
  }

  /**
   * Adds a header group an create its members
   * 
   * @param name
   *          the name
   * @param firstColumn
   *          first column group member
   * @param lastColumn
   *          last column group member
   */
  public void addHeaderGroup(String name, int firstColumn, int lastColumn) {
    ColumnGroup g_name = new ColumnGroup(name);
    g_name.add(this, firstColumn, lastColumn);
    GroupableTableHeader header = (GroupableTableHeader) getTableHeader();
    header.addColumnGroup(g_name);
  }

  /**
   * Make default columns
   * 
   * @see javax.swing.JTable#createDefaultColumnsFromModel()
   */
  public void createDefaultColumnsFromModel() {
    super.createDefaultColumnsFromModel();
    for (int i = 0; i < getModel().getColumnCount(); i++) {
      // Boolean columns get a new BooleanRenderer for each column; all other columns share the
      // table's cell renderer.
      if (getColumnClass(i) == Boolean.class) {
        getColumnModel().getColumn(i)
            .setCellRenderer(new BooleanRenderer());
      } else {
        // Both calls can run while super's constructor is still running, before field
        // initializers, so the renderers may still be null.
        if (getCellRenderer() != null) {
          getColumnModel().getColumn(i).setCellRenderer(getCellRenderer());
        }
      }
      if (getHeaderRenderer() != null) {
        getColumnModel().getColumn(i).setHeaderRenderer(getHeaderRenderer());
      }
    }
  }

  /**
   * Creates a header that supports column groups
   */
  protected JTableHeader createDefaultTableHeader() {
    return new GroupableTableHeader(columnModel);
  }

  /**
   * Getting the CellRenderer
   * 
   * @return getter for cellRenderer
   */
  public TableCellRenderer getCellRenderer() {
    return cellRenderer;
  }

  /**
   * Getting the setting columnWidths
   * 
   * @return the column widths
   */
  public int[] getColumnWidths() {
    return columnWidths;
  }

  /**
   * default header renderer
   * 
   * @return the renderer
   */
  public TableCellRenderer getHeaderRenderer() {
    return headerRenderer;
  }

  /**
   * Getting the setting array with int, which are unchangable
   * 
   * @return the columns
   */
  public int[] getUnchangeableColumns() {
    return unchangeableColumns;
  }

  /**
   * Initializes the table with standard application table values
   */
  protected void initialize() {
    getTableHeader().setReorderingAllowed(false);
    // Boolean checkboxes toggle with a single click instead of the default double click.
    DefaultCellEditor defaultCellEditor = (DefaultCellEditor) getDefaultEditor(Boolean.class);
    defaultCellEditor.setClickCountToStart(1);
    setDefaultEditor(Float.class, new FloatCellEditor());
    setDefaultEditor(Double.class, new DoubleCellEditor());
    setDefaultEditor(java.math.BigDecimal.class, new BigDecimalCellEditor());
    setDefaultEditor(Integer.class, new IntegerCellEditor());
    setDefaultEditor(Long.class, new LongCellEditor());
    
    enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
        | AWTEvent.MOUSE_EVENT_MASK);
    // The custom UI is needed to paint the column groups of GroupableTableHeader.
    getTableHeader().setUI(new GroupableTableHeaderUI());
  }

  /**
   * @param row
   *          the row
   * @param column
   *          the column
   * @return boolean
   * @see javax.swing.JTable#isCellEditable(int , int)
   */
  public boolean isCellEditable(int row, int column) {
    if (!isEditable()) {
      return false;
    }
    // The column index is a view index, the same index the unchangeable list is checked against.
    if (isUnchangeableColumn(column)) {
      return false;
    }
    return super.isCellEditable(row, column);
  }

  /**
   * Getting the editable state
   * 
   * @return getter for editable
   */
  public boolean isEditable() {
    return editable;
  }

  /**
   * Finding if the column is unchangable
   * 
   * @param column
   *          column to test
   * @return true, if column is unchangeable
   */
  public boolean isUnchangeableColumn(int column) {
    if (getUnchangeableColumns() != null) {
      for (int i = 0; i < getUnchangeableColumns().length; i++) {
        if (column == getUnchangeableColumns()[i]) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Method for implementation of keyevents
   * 
   * @param e
   *          event to process
   */
  protected void processKeyEvent(KeyEvent e) {
    int id = e.getID();

    int selectedRow = getSelectedRow();
    int selectedColumn = getSelectedColumn();

    if (selectedColumn != -1 && selectedRow != -1) {
      switch (id) {

        case KeyEvent.KEY_PRESSED:
          // Delete with no modifiers clears an editable cell to null and consumes the key so no
          // edit starts.
          if (e.getKeyCode() == KeyEvent.VK_DELETE && e.getModifiers() == 0) {
            if (isCellEditable(selectedRow, selectedColumn)) {
              // clear the selected cell
              setValueAt(null, selectedRow, selectedColumn);
              e.consume();
            }
          }
          break;
      }
    }
    super.processKeyEvent(e);
  }

  /**
   * Sets the cell renderer and recreates the columns
   * 
   * @param newCellRenderer
   *          NewCellRenderer welche gesetzt werden soll
   */
  public void setCellRenderer(TableCellRenderer newCellRenderer) {
    cellRenderer = newCellRenderer;
    // Column rebuilding drops any per-column renderers and editors set before.
    createDefaultColumnsFromModel();
  }

  /**
   * Applies the stored column widths to the columns
   */
  private void setColumnWidths() {
    // Extra widths or extra columns are ignored; a null array throws.
    for (int i = 0; i < getColumnWidths().length && i < getColumnModel().getColumnCount(); i++) {
      // Widths of 0 or 1 mean "leave as is"; only widths above 1 set both the minimum and the
      // preferred width.
      if (getColumnWidths()[i] > 1) {
        getColumnModel().getColumn(i).setMinWidth(getColumnWidths()[i]);
        getColumnModel().getColumn(i).setPreferredWidth(getColumnWidths()[i]);
      }
    }
  }

  /**
   * Setting the column widths durch Array
   * 
   * @param newColumnWidths
   *          setting die Columnbreiten
   */
  public void setColumnWidths(int[] newColumnWidths) {
    columnWidths = newColumnWidths;
    setColumnWidths();
  }

  /**
   * Setting the editable state
   * 
   * @param newEditable
   *          editable state
   */
  public void setEditable(boolean newEditable) {
    editable = newEditable;
  }

  /**
   * Setting the header renderer
   * 
   * @param newHeaderRenderer
   *          table cell renderer
   */
  public void setHeaderRenderer(TableCellRenderer newHeaderRenderer) {
    headerRenderer = newHeaderRenderer;
    createDefaultColumnsFromModel();
  }

  /**
   * This method sets a cellEditor for a column
   * 
   * @param column
   *          column, to which the editor is set
   * @param editor
   *          the editor to assign to this column
   */
  public void setTableCellEditor(int column, TableCellEditor editor) {
    TableColumnModel model = this.getColumnModel();
    model.getColumn(column).setCellEditor(editor);
  }

  /**
   * Setting the column array with int, die nicht verändert werden
   * dürfen
   * 
   * @param unchangeableColumns
   *          Array
   */
  public void setUnchangeableColumns(int[] unchangeableColumns) {
    // The array is kept by reference; later changes to it take effect directly.
    this.unchangeableColumns = unchangeableColumns;
  }
}
