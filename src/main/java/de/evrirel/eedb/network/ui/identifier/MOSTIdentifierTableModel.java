/*
 * Gives the MOST editor a fixed three-column table of identifier, type and name. It bypasses the
 * parent's ECU and non-ECU layouts: getValueAt uses the column index directly, ignoring ECUFlag
 * and toCol. updateColumns only fires a structure change. Rows need only an element, because bus
 * and configuration are never read.
 */
package de.evrirel.eedb.network.ui.identifier;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.util.ArrayList;

public class MOSTIdentifierTableModel extends IdentifierTableModel {

  private static final int COL_IDENTIFIER = 0;
  
  private static final int COL_TYPE = 1;
  
  private static final int COL_NAME = 2;
  
  private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] {
                                            String.class,
                                            String.class,
                                            String.class,};
  
  /**
   * Each row starts with its own column; for example, sorting by type (row 1) continues with name,
   * then identifier.
   */
  private static final int[][] SORTING_COLUMNS = new int[][] {
                                            {COL_IDENTIFIER , COL_TYPE , COL_NAME},
                                            {COL_TYPE       , COL_NAME , COL_IDENTIFIER},
                                            {COL_NAME       , COL_IDENTIFIER , COL_TYPE},};

  private static final String[] COLUMN_NAMES = new String[]{resGUI.getString("Identifier.Table.ColumnHeader.identifier"),
    resGUI.getString("Identifier.Table.ColumnHeader.type"),
    resGUI.getString("Identifier.Table.ColumnHeader.name"),};
 
  public MOSTIdentifierTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
  }
  
  /**
   * Same visibility filter as the parent, and likewise fires no event; the caller fires the data
   * change.
   */
  public void addRow(TableIdentifierElement rowData) {
    UserAsRole user = UIController.getUIController().getFactory().getUser();
    
    /* Do not show object if the user is not allowed to see it */
    if (rowData instanceof IVisibility) {
      if (((IVisibility)rowData).isAllowedToView(user)) {
        getRowObjects().add(rowData);
      }
    } else {
      getRowObjects().add(rowData);
      
    }
  }

  public Object getValueAt(int row, int col) {
    
    TableIdentifierElement ident = this.getRowObject(row);
    
    // Columns are not translated through toCol, so the indices match the three entries of
    // COLUMN_NAMES directly.
    switch (col) {
      case COL_IDENTIFIER:
        if (null != ident) {
          return ident.getProtocolIdAsHexString();
        } else {
          return null;
        }
                
      case COL_NAME:
        if (null != ident) {
          return ident.getElement().getName();
        } else {
          return null;
        }
        
      case COL_TYPE:
        if (null != ident) {
          return ElementResources.getName(ident.getType());
        } else {
          return null;
        }
        
      default:
        // Any column of 3 or more is rejected.
        throw new IllegalStateException("Parameter col is greater than the number of columns");
    }
  }

  public void clearRows() {

    setRowObjects(new ArrayList<TableIdentifierElement>());
  }
  
  public void updateColumns(boolean isECU) {    
    // Ignores isECU and keeps the three columns, only asking the table to rebuild them.
    fireTableStructureChanged();
  }
}
