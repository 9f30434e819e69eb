/*
 * Backs the identifier table with one row per element, bus and configuration, and offers two
 * column layouts: five columns for general elements and seven for ECUs, which add source node
 * identifier and LIN NAD. updateColumns sets ECUFlag and swaps the names, classes and sorting
 * orders, then fires a structure change. getValueAt maps each view column through toCol onto the
 * COL_ constants, which follow the seven-column ECU layout. Rows are added with addRow, which
 * drops rows the current user may not view and fires no event. Callers fire fireTableDataChanged
 * themselves after filling.
 */
package de.evrirel.eedb.network.ui.identifier;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.NumberOps;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class IdentifierTableModel extends SortableOverColumnsTableModel<TableIdentifierElement> {

  
  /**
   * The COL_ constants are column indices of the ECU layout; in the five-column layout toCol
   * translates view columns onto them.
   */
  public static final int COL_IDENT = 0;
  
  private static final int COL_SOURCE_NODE_IDENTIFIER = 1;
  
  private static final int COL_LIN_NAD = 2;
  
  private static final int COL_TYPE = 3;
  
  private static final int COL_NAME = 4;
  
  private static final int COL_BUS_NAME = 5;
  
  private static final int COL_CONFIGURATION = 6;
  
  protected static final ResourceBundle resGUI = GUIResources.getBundle();
  
  /**
   * Chooses between the two layouts and is read by toCol and getValueAt on every cell; when it is
   * true, each row's element is cast to ECU.
   */
  private boolean ECUFlag;
    
  private static final Class<?>[] COLUMN_CLASSES_ECU = new Class<?>[] {
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,};
  
  private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] {
      String.class,
      String.class,
      String.class,
      String.class,
      String.class,};
  
  /**
   * Headers must stay in COL_ index order, because getValueAt uses the view column directly when
   * ECUFlag is set.
   */
  private static final String[] COLUMN_NAMES_ECU = new String[] {resGUI.getString("NewECUUIDetails.Identifier"),
                                                 resGUI.getString("NewECUUIDetails.SourceNodeIdentifier"),
                                                 resGUI.getString("Identifier.Table.ColumnHeader.nadLinSlave"),
                                                 resGUI.getString("Identifier.Table.ColumnHeader.type"),
                                                 resGUI.getString("Identifier.Table.ColumnHeader.name"),
                                                 resGUI.getString("Identifier.Table.ColumnHeader.busName"),
                                                 resGUI.getString("Identifier.Table.ColumnHeader.configuration"),};

  /**
   * Row i starts with column i and lists all seven columns, so every ECU column has an entry. For
   * example, row 2 (LIN NAD) continues with identifier, then type.
   */
  private static final int[][] SORTING_COLUMNS_ECU = new int[][] {
      {COL_IDENT                  , COL_SOURCE_NODE_IDENTIFIER, COL_TYPE, COL_NAME, COL_BUS_NAME, COL_LIN_NAD            , COL_CONFIGURATION  },
      {COL_SOURCE_NODE_IDENTIFIER , COL_IDENT                 , COL_TYPE, COL_NAME, COL_BUS_NAME, COL_LIN_NAD            , COL_CONFIGURATION  },
      {COL_LIN_NAD                , COL_IDENT                 , COL_TYPE, COL_SOURCE_NODE_IDENTIFIER, COL_NAME, COL_BUS_NAME, COL_CONFIGURATION  },
      {COL_TYPE                   , COL_IDENT                 , COL_SOURCE_NODE_IDENTIFIER, COL_NAME, COL_BUS_NAME, COL_LIN_NAD, COL_CONFIGURATION  },
      {COL_NAME                   , COL_IDENT                 , COL_TYPE, COL_SOURCE_NODE_IDENTIFIER, COL_BUS_NAME, COL_LIN_NAD, COL_CONFIGURATION  },
      {COL_BUS_NAME               , COL_IDENT                 , COL_TYPE, COL_NAME, COL_SOURCE_NODE_IDENTIFIER, COL_LIN_NAD            , COL_CONFIGURATION  },
      {COL_CONFIGURATION          , COL_IDENT                 , COL_TYPE, COL_NAME, COL_SOURCE_NODE_IDENTIFIER, COL_LIN_NAD            , COL_BUS_NAME       },};

  private static final String[] COLUMN_NAMES = new String[]{resGUI.getString("Identifier.Table.ColumnHeader.identifier"),
    resGUI.getString("Identifier.Table.ColumnHeader.type"),
    resGUI.getString("Identifier.Table.ColumnHeader.name"),
    resGUI.getString("Identifier.Table.ColumnHeader.busName"),
    resGUI.getString("Identifier.Table.ColumnHeader.configuration"),};

/**
 * Indices here are view columns of the five-column layout. For example, row 0 starts with
 * identifier (0), then name (2), bus (3), configuration (4), and type (1) last.
 */
private static final int[][] SORTING_COLUMNS = new int[][]{
  {0, 2, 3, 4, 1,},
  {1, 0, 2, 3, 4,},
  {2, 0, 3, 4, 1,},
  {3, 0, 2, 4, 1,},
  {4, 0, 2, 3, 1,},};
  
  public IdentifierTableModel() {

    super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    // Starts in the five-column layout, matching COLUMN_NAMES and SORTING_COLUMNS passed above.
    this.ECUFlag = false;
  }
  
  public IdentifierTableModel(String[] columnNames, Class<?>[] columnClasses, int[][] sortingColumns) {

	    // ECUFlag is left at its default of false, so toCol keeps shifting columns from 1 on
	    // unless a subclass overrides getValueAt.
	    super(columnNames, columnClasses, sortingColumns);
	  }
  
  public void addRow(TableIdentifierElement rowData) {
	    // The user is fetched on every call, so each row is checked against whoever is logged in
	    // at the time it is added.
	    UserAsRole user = UIController.getUIController().getFactory().getUser();
	    
	    /* Do not show object if the user is not allowed to see it */
	    if (rowData instanceof IVisibility) {
	      if (((IVisibility)rowData).isAllowedToView(user)) {
	        // No table event is fired here; the caller must fire fireTableDataChanged after the
	        // last row, as IdentifierUI does.
	        getRowObjects().add(rowData);
	      }
	    } else {
	      getRowObjects().add(rowData);
	    }
  }

	  /* Without the ECU columns, view columns from 1 on skip source node identifier and LIN NAD */
	  private int toCol(int col) {
		    // Example without ECU columns: view column 1 becomes 3 (type), and view column 4
		    // becomes 6 (configuration). Column 0 is the identifier in both layouts.
		    if (ECUFlag || col < 1) {
		      return col;
		    }
		    // A view column of 5 or more maps past COL_CONFIGURATION and ends in the default
		    // branch's exception.
		    return col + 2;
	  }
	  
  @Override
  public Object getValueAt(int row, int col) {
    
    TableIdentifierElement ident = this.getRowObject(row);
    
    switch (toCol(col)) {
      case COL_IDENT:
        if (null != ident) {
          return ident.getProtocolIdAsHexString();
        } else {
          return null;
        }
        
      case COL_SOURCE_NODE_IDENTIFIER: 
        if (null != ident) {
          // In the five-column layout this column is never reached through toCol, but an empty
          // string is still returned rather than null.
          if (ECUFlag) {
            // Requires that in ECU mode every row's element is an ECU; otherwise a
            // ClassCastException is thrown.
            ECU ecu = (ECU)ident.getElement();
            String srcNodeId = ecu.getSourceNodeIdentifierAsHexString();
            if(srcNodeId != null) {
              return srcNodeId;
            } else return "";
          } else
            return "";
        } else {
          return null;
        }
      case COL_LIN_NAD:
        if ((null != ident) && ECUFlag) {
          ECU ecu = (ECU)ident.getElement();
          Integer linNAD = ecu.getLinConfiguredNAD();
          // Unlike the source node column, a missing NAD yields null rather than an empty string.
          return linNAD != null ? NumberOps.convertToHexString(linNAD) : null;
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
        
      case COL_BUS_NAME:
        if (null != ident) {
          // The bus label is built against the configuration held by UIController at render time,
          // not the row's own configuration.
          return ident.getBus().getNameAndNumber(UIController.getConfiguration());
        } else {
          return null;
        }
        
      case COL_CONFIGURATION:
        if (null != ident) {
          return ident.getConfiguration().getNameAndNumber();
        } else {
          return null;
        }
        
      default:
        // Reached for any column index that no case matches after toCol.
        throw new IllegalStateException("Parameter col is greater than the number of columns");
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {

    // All cells are read-only; a double click in IdentifierUI opens the element instead.
    return false;
  }

  public void clearRows() {

    // Replaces the list instead of emptying it and fires no event, so callers fire a data change
    // after refilling.
    setRowObjects(new ArrayList<TableIdentifierElement>());
  }
  
  public void updateColumns(boolean isECU) {
    
    // The flag is set before the structure event so that the table's rebuild already reads cells
    // through the new mapping.
    this.ECUFlag = isECU;
    if (isECU) {
      setColumnClasses(COLUMN_CLASSES_ECU);
      setColumnNames(COLUMN_NAMES_ECU);
      setSortingColumns(SORTING_COLUMNS_ECU);
      fireTableStructureChanged();
      
    } else {
      setColumnClasses(COLUMN_CLASSES);
      setColumnNames(COLUMN_NAMES);
      setSortingColumns(SORTING_COLUMNS);
      fireTableStructureChanged();
    }
  }
}
