/*
 * Read-only table model listing every baseline job, loaded once when the model is built. Rows are
 * not refreshed afterwards. Each cell is computed on demand from the job object, and the user
 * column resolves the job's user ID through the factory on every call. Sorting by any column falls
 * back to the others in a fixed order.
 */
package de.evrirel.eedb.network.ui.baselining;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineJob;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.Date;
import java.util.ResourceBundle;

public class BaselineJobTableModel extends SortableOverColumnsTableModel<BaselineJob> implements TableActions
{

   public static final int     COL_DATE   = 0;
   public static final int     COL_USER   = 1;
   public static final int     COL_STATUS = 2;
   public static final int     COL_SOURCE = 3;
   public static final int     COL_TARGET = 4;
   private static ResourceBundle resGUI = GUIResources.getBundle();

    private static final Class<?>[] COLUMN_CLASSES =
        {
            Date.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
   private static final String[] COLUMN_NAMES =
   {
      resGUI.getString("Baseline.Control.Date"),
      resGUI.getString("Baseline.Control.User"),
      resGUI.getString("Baseline.Control.Status"),
      resGUI.getString("Baseline.Control.Quelle"),
      resGUI.getString("Baseline.Control.Ziel"),
   };
   /**
    * Row i gives the key order used when sorting by column i, so the rows must follow the COL_
    * constants' indexes. For example, sorting by COL_STATUS breaks ties by date, then user, source
    * and target.
    */
   private static final int[][] SORTING_COLUMNS =
   {
      {
         COL_DATE, COL_USER, COL_STATUS, COL_SOURCE, COL_TARGET
      }
      ,
      {
         COL_USER, COL_DATE, COL_STATUS, COL_SOURCE, COL_TARGET
      }
      ,
      {
         COL_STATUS, COL_DATE, COL_USER, COL_SOURCE, COL_TARGET
      }
      ,
      {
         COL_SOURCE, COL_DATE, COL_USER, COL_STATUS, COL_TARGET
      }
      ,
      {
         COL_TARGET, COL_DATE, COL_USER, COL_STATUS, COL_SOURCE
      }
   };

   private Factory fct;


   public BaselineJobTableModel()
   {
      super( COLUMN_NAMES);
      setSortingColumns( SORTING_COLUMNS);
      setColumnClasses( COLUMN_CLASSES);

      addRowObjects( UIController.getDbFactoryControl().getAllJobs());
      fct = UIController.getUIController().getFactory();
   }


   @Override
   public Object getValueAt( int rowIndex, int columnIndex)
   {
      BaselineJob job = getRowObject( rowIndex);
      // The user is read for every cell, not only the user column. An ID with no matching user
      // shows "Unknown".
      User user = fct.readObjectWithID( User.class, job.getUserID());

      switch( columnIndex)
      {
         case COL_DATE :
            return job.getDate();
         case COL_USER :
            return (user != null ? user.getCompleteName() : "Unknown");
         case COL_STATUS :
            return job.getState().toString();
         case COL_SOURCE :
            return job.getSource().getName();
         case COL_TARGET :
            return job.getTargetName();
         default :
            // Any column index outside 0 to 4 yields null.
            return null;
      }
   }

   @Override
   public boolean isCellEditable( int rowIndex, int columnIndex)
   {
      return false;
   }

   /**
    * TableActions interface. Adds nothing and always reports success.
    */
   @Override
   public boolean addRow( Integer position)
   {
      return true;
   }
}
