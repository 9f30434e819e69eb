/*
 * Abstract two-column table model whose rows are the ParameterPropertyCase objects of a
 * ParameterCasedProperty. Every add or delete goes to the property first, and then the rows are
 * reloaded from the property's case list. Column 0 shows each case's indicator as a hex string and
 * is the only editable column; edits are written back as a range string.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.most.ParameterCasedProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ResourceBundle;

public abstract class MOSTParameterPropertyCaseTableModel extends
    SortableOverColumnsTableModel<ParameterPropertyCase> {

  protected ParameterCasedProperty casedProperty;

  private static ResourceBundle resGUI = GUIResources.getBundle();

  private static final String[] COLUMN_NAMES = { resGUI
      .getString("MOSTParameterCasedProperty.Table.ColumnHeader.Indicator"), //$NON-NLS-1$
      resGUI
            .getString("MOSTParameterCasedProperty.Table.ColumnHeader.Fields") }; //$NON-NLS-1$

  /**
   * Passed to setSortingColumns: entry 0 pairs column 0 with column 1, and entry 1 pairs column 1
   * with column 0.
   */
  private static final int SORTING_COLUMNS[][] = { { 0, 1 }, { 1, 0 } };

  public MOSTParameterPropertyCaseTableModel() {
    super(COLUMN_NAMES);

    setSortingColumns(SORTING_COLUMNS);

  }

  public void addCase() {
    getCasedProperty().addCase();
    resetPropertyCases();
  }

  /**
   * Rows are reloaded only after the loop, so every index still points at the same case while
   * cases are deleted.
   */
  public void deleteCases(int[] indexes) {
    for (int index : indexes) {
      getCasedProperty().deleteCaseNoException(getPropertyCase(index));
    }
    resetPropertyCases();
  }

  /**
   * Fires a full data change because clearing the range can alter how the row is displayed.
   */
  public void deleteRange(int index) {
    getPropertyCase(index).getIndicator().deleteRange();
    fireTableDataChanged();
  }

  public ParameterCasedProperty getCasedProperty() {
    return casedProperty;
  }

  public ParameterPropertyCase getPropertyCase(int index) {
    return getRowObject(index);
  }

  public Object getValueAt(int row, int col) {
    ParameterPropertyCase propCase = getPropertyCase(row);
    switch (col) {
      case 0:
        // Column 1 has no value in this class, so its cells render empty.
        return propCase.getIndicator().toHexString();
      case 1:
        return null;
      default:
        return null;
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      return true;
    } else {
      return false;
    }
  }

  private void resetPropertyCases() {
    setRowObjects(getCasedProperty().getCases());
  }

  public void setCasedProperty(ParameterCasedProperty casedProperty) {
    this.casedProperty = casedProperty;
    resetPropertyCases();
  }

  /**
   * Changes the indicator without firing an event; setValueAt fires the cell update itself.
   */
  public void setRange(int index, String range) {
    getPropertyCase(index).getIndicator().setRange(range);
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Only column 0 is written, and its value must be a String because of the cast; edits to other
    // columns are ignored.
    if (columnIndex == 0) {
      setRange(rowIndex, (String) aValue);
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }
}
