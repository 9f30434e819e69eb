/*
 * Read-only two-column table model listing named elements with the names of their data types; the
 * caller supplies the first header and the second is fixed to "Property".
 */
package de.evrirel.eedb.network.ui.services.panels;

import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.services.IDataTypeRef;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

public class DataTypeRefTableModel extends SortableOverColumnsTableModel<IDataTypeRef>
{
   private static final int              COL_NAME     = 0;
   private static final int              COL_DATATYPE = 1;

   private static final Class<?>[]       COLUMN_CLASSES  = {String.class, String.class};

   /**
    * Sorting by name breaks ties by data type name, and sorting by data type breaks ties by name.
    */
   private static final int[][]          SORTING_COLUMNS = {{COL_NAME, COL_DATATYPE}, {COL_DATATYPE, COL_NAME}};
   ReviewMappingTable mappingTable;
   
   public DataTypeRefTableModel(final String pNameHeader) {
      super(new String[] { pNameHeader, "Property" }, COLUMN_CLASSES, SORTING_COLUMNS);
   }

   public Object getValueAt (int rowIndex, int columnIndex)
   {
      IDataTypeRef rowObject = getRowObject(rowIndex);
      switch (columnIndex) {
         case COL_NAME:
            return rowObject.getName ();
         case COL_DATATYPE:
            // Null when the element has no data type.
            return rowObject.getDataType () != null ? rowObject.getDataType ().getName () : null;
      }
      
      // Any column index other than 0 or 1 ends here.
      throw new IllegalStateException("Parameter col is greater than the number of columns");
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return false;
   }

}
