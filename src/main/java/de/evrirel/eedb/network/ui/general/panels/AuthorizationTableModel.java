package de.evrirel.eedb.network.ui.general.panels;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.Collections;
import java.util.ResourceBundle;

/**
 * This class produces a TableModel for authorizations.
 * 
 */
public class AuthorizationTableModel extends SortableOverColumnsTableModel<User> implements TableActions {

  /**
   * Column number of the manager column.
   */
  public static final int COL_MANAGER = 0;
  
  /**
   * Column number of the user name column.
   */
  public static final int COL_NAME = 1;
  
  /**
   * Column number of the first name column.
   */
  public static final int COL_VORNAME = 2;

  /**
   * Column number of the department column.
   */
  public static final int COL_ABTEILUNG = 3;

  private static ResourceBundle resGUI = GUIResources.getBundle();

  /**
   * column classes of the table columns.
   */
  private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] {
    Boolean.class, String.class, String.class, String.class
  };

  /**
   * column names of the table columns.
   */
  private static final String[] COLUMN_NAMES = new String[] {
      resGUI.getString("AuthorizationUI.UserAdministrationTable.ColumnHeader.Manager"),
      resGUI.getString("AuthorizationUI.UserAdministrationTable.ColumnHeader.Name"),
      resGUI.getString("AuthorizationUI.UserAdministrationTable.ColumnHeader.Vorname"),
      resGUI.getString("AuthorizationUI.UserAdministrationTable.ColumnHeader.Abteilung")
  };

  /**
   * columns for the sorting algorithm.
   */
  private static final int[][] SORTING_COLUMNS = new int[][] {
    null,
    new int[] {1, 2, 3},
        new int[] {2, 1, 3},
        new int[] {3, 1, 2},
        new int[] {3, 1, 2}
  };

  private Factory fct;

  /**
   * Creates a new table model with the column names, classes and the sorting columns.
   */
  public AuthorizationTableModel() {
    // The last argument makes the name column (1) the initial sort column.
    super(AuthorizationTableModel.COLUMN_NAMES,
        AuthorizationTableModel.COLUMN_CLASSES,
        AuthorizationTableModel.SORTING_COLUMNS, 1);
  }

  private Authorized authorization;

  /**
   * Sets the authorization whose members are shown and reloads the rows.
   * @param pAuthorization The authorization shown by this model.
   */
  public void setAuthorization(Authorized pAuthorization) {
    authorization = pAuthorization;
    resetUsers();
  }

  /**
   * Returns the associated factory.
   * @return factory
   */
  public Factory getFactory() {
    return fct;
  }

  /**
   * Sets the associated factory.
   * @param f factory
   */
  public void setFactory(Factory f) {
    this.fct = f;
  }

  /**
   * Resets the current user table.
   */
  public void resetUsers() {
    // With no authorization set the table shows no rows, so getValueAt and setValueAt are never
    // reached with a null authorization through a row.
    setRowObjects(getAuthorization() == null ? Collections.<User> emptyList() : getAuthorization().getMembers());
    fireTableDataChanged();
  }

  @Override
  public Object getValueAt(int pRowIndex, int pColumnIndex) {
    User user = getUser(pRowIndex);
    switch (pColumnIndex) {
      // The manager flag is read live from the authorization on every call, so it reflects changes
      // made elsewhere once the table is repainted.
      case COL_MANAGER: return getAuthorization().isManager(user);
    case COL_NAME: return user.getName();
    case COL_VORNAME: return user.getFirstName();
    case COL_ABTEILUNG: return user.getDepartment();
    default: return null;
    }
  }  

  @Override
  public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
    if (pColumnIndex == COL_MANAGER) {
      User user = getUser(pRowIndex);
      // Unboxing assumes the editor delivers a non-null Boolean, which holds for the Boolean
      // column class declared for this column.
      if ((Boolean)pValue) {
        getAuthorization().addManager(user);
      } else if (getAuthorization().getManagers().size() > 1) {
        getAuthorization().removeManager(user);
      }
      // All rows are refreshed, not just the edited one, because adding or removing a manager may
      // change what other rows show.
      fireTableRowsUpdated(0, getRowCount()-1);
    }
  }

  @Override
  public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
    // Requires both the authorization and the factory to be set; the current user is first
    // registered in the factory before the permission check.
    return pColumnIndex == COL_MANAGER && authorization.isAllowedToModifyManager(fct.registerObject(fct.getUser()));
  }

  /**
   * Returns the authorization shown by this table model.
   * @return the authorization.
   */
  public Authorized getAuthorization() {
    return authorization;
  }

  /**
   * Returns the user for a given row number.
   * @param pRowIndex number of the row to work with
   * @return A User object which is associated with the row number.
   */
  public User getUser(int pRowIndex) {
    return getRowObject(pRowIndex);
  }

  @Override
  public void removeRows(int[] rowIndexes) {
    // does nothing
  }

  @Override
  public boolean addRow(Integer position) {
    // does nothing
    return false;
  }

  @Override
  public int getColumnCount() {
    return AuthorizationTableModel.COLUMN_NAMES.length;
  }

}
