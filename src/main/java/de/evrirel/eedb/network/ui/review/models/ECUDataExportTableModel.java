/*
 * A table model for choosing which ECU export attributes are exported. It has four columns
 * (diagnostic address, short name, name, export flag), and only the flag is editable. setFactory
 * must come first. setData then shows the objects that registerAllObjects returns for all stored
 * EcuTypeExportAttributes. findNewReviewItemAttributes adds rows for EcuTypes without a matching
 * row. removeOldReviewItemAttributes deletes rows whose EcuType is gone.
 * loadConfigurationReviewItemAttributes applies export flags from a saved list and creates rows
 * for entries not yet present.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.EcuTypeExportAttribute;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

public class ECUDataExportTableModel extends
    SortableOverColumnsTableModel<EcuTypeExportAttribute> {

  private static ResourceBundle resGUI = GUIResources.getBundle();

  public static final int COL_ADRESS = 0;
  public static final int COL_SHORTNAME = 1;
  public static final int COL_NAME = 2;
  public static final int COL_EXPORT = 3;

  private static final Class<?>[] COLUMN_CLASSES = { String.class, String.class,
      String.class, Boolean.class, };

  private static final String[] COLUMN_NAMES = {
      resGUI.getString("ECUDataExport.Table.ColumnHeader.adress"),
      resGUI.getString("ECUDataExport.Table.ColumnHeader.shortname"),
      resGUI.getString("ECUDataExport.Table.ColumnHeader.name"),
      resGUI.getString("ECUDataExport.Table.ColumnHeader.export"), };

  /**
   * One row per column goes to the superclass. Each row starts with its own column index and then
   * lists the remaining three columns.
   */
  private static final int[][] SORTING_COLUMNS = { { COL_ADRESS, COL_NAME, COL_SHORTNAME, COL_EXPORT },
      { COL_SHORTNAME, COL_NAME, COL_ADRESS, COL_EXPORT },
      { COL_NAME, COL_ADRESS, COL_SHORTNAME, COL_EXPORT },
      { COL_EXPORT, COL_NAME, COL_SHORTNAME, COL_ADRESS },
  };

  /**
   * Set only through setFactory. setData skips its work while this is null, but the find, remove
   * and load methods use it directly.
   */
  private Factory fct;

  @Override
  public int getColumnCount() {
    return COLUMN_NAMES.length;
  }

  public ECUDataExportTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);

    // The table starts out sorted by name.
    setInitiallySelectedColumn(COL_NAME);
  }

  public void setFactory(Factory pFactory) {
    // Only these two factory kinds are accepted. Any other type fails the assertion.
    Assert.isTrue(pFactory instanceof DBFactory || pFactory instanceof MemDBFactory);
    fct = pFactory;
  }

  public Factory getFactory() {
    return fct;
  }

  public void clearRows() {
    super.clearRowObjects();
  }

  /**
   * Existing rows are cleared first, so repeated calls replace the rows rather than duplicate
   * them. Without a factory the call does nothing.
   */
  public void setData() {
    if (getFactory() != null) {
      clearRows();
      Collection<EcuTypeExportAttribute> origObjects = getFactory().readAllObjects(
          EcuTypeExportAttribute.class);
      Collection<EcuTypeExportAttribute> clones = getFactory().registerAllObjects(origObjects);
      setRowObjects(clones);
    }

  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Object result;
    EcuTypeExportAttribute attribute = getRowObject(rowIndex);
    switch (columnIndex) {
      case COL_ADRESS:
        result = attribute.getDiagnosticAddress();
        break;
      case COL_SHORTNAME:
        result = attribute.getShortName();
        break;
      case COL_NAME:
        result = attribute.getName();
        break;
      case COL_EXPORT:
        result = attribute.getExport();
        break;
      // Unknown column indexes yield null rather than throwing.
      default:
        result = null;
        break;
    }
    return result;
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return col == COL_EXPORT;
  }

  @Override
  public void setValueAt(Object obj, int row, int col) {
    EcuTypeExportAttribute attribute = getRowObject(row);
    // A non-Boolean value is ignored, but the cell update is still fired.
    if ((col == COL_EXPORT) && (obj instanceof Boolean)) {
      attribute.setExport((Boolean) obj);
    }

    fireTableCellUpdated(row, col);
  }

  /**
   * A linear scan returning the first row that matches the ECU, or null.
   */
  private EcuTypeExportAttribute findMatchingEntry(EcuType pEcu) {
    for (EcuTypeExportAttribute e : getRowObjects()) {
      if (e.matches(pEcu)) {
        return e;
      }
    }
    return null;
  }

  /**
   * Each EcuType with no matching row gets a new attribute. All new attributes are registered and
   * appended in one batch. Example: with rows for ECUs A and B and stored ECUs A, B and C, only C
   * gets a row.
   */
  public void findNewReviewItemAttributes() {
    List<EcuTypeExportAttribute> newElems = new ArrayList<EcuTypeExportAttribute>();
    Collection<EcuType> ecus = fct.readAllObjects(EcuType.class);
    for (EcuType ecu : ecus) {
      EcuTypeExportAttribute entry = this.findMatchingEntry(ecu);
      if (entry == null) {
        newElems.add(new EcuTypeExportAttribute(ecu));
      }
    }

    if (!newElems.isEmpty()) {
      addRowObjects(getFactory().registerAllObjects(newElems));
    }
  }

  /**
   * Every row starts as obsolete. Each row matching some stored EcuType is then struck from the
   * list. The survivors are deleted from the factory and removed from the table. Example: with
   * rows a and b and only a matching, b is deleted.
   */
  public void removeOldReviewItemAttributes() throws ReleaseException {
    List<EcuTypeExportAttribute> obsoleteElems = new ArrayList<EcuTypeExportAttribute>(
        getRowObjects());

    Collection<EcuType> ecus = fct.readAllObjects(EcuType.class);
    for (EcuTypeExportAttribute o : getRowObjects()) {
      boolean found = false;
      for (EcuType ecu : ecus) {
        if (o.matches(ecu)) {
          found = true;
          break;
        }
      }
      if (found) {
        obsoleteElems.remove(o);
      }
    }

    for (EcuTypeExportAttribute obsoleteEntry : obsoleteElems) {
      getFactory().deleteObject(obsoleteEntry);
      // The index is looked up per entry, because each removal shifts the positions of later rows.
      removeRow(getRowObjects().indexOf(obsoleteEntry));
    }

  }

  /**
   * All export flags are first reset to false, so rows not named in pEntries end up unexported.
   * Null entries are skipped. Each entry is matched by compareTo == 0 against the rows that
   * existed before the call. A match takes the entry's flag. A miss becomes a new attribute
   * copying name, short name, address and flag. Duplicate unmatched entries each create a row,
   * because new rows are not searched.
   */
  public void loadConfigurationReviewItemAttributes(List<EcuTypeExportAttribute> pEntries) {
    List<EcuTypeExportAttribute> newElems = new ArrayList<EcuTypeExportAttribute>();
    List<EcuTypeExportAttribute> existingEntries = new ArrayList<EcuTypeExportAttribute>(
        getRowObjects());
    EcuTypeExportAttribute foundEntry = null;

    for (EcuTypeExportAttribute item : getRowObjects()) {
      item.setExport(false);
    }

    for (EcuTypeExportAttribute e : pEntries) {
      if (e != null) {
        foundEntry = null;
        for (EcuTypeExportAttribute existingEntry : existingEntries) {
          if (existingEntry.compareTo(e) == 0) {
            foundEntry = existingEntry;
            break;
          }
        }
        if (foundEntry == null) {
          EcuTypeExportAttribute attr = new EcuTypeExportAttribute();
          attr.setName(e.getName());
          attr.setShortName(e.getShortName());
          attr.setDiagnosticAddress(e.getDiagnosticAddress());
          attr.setExport(e.getExport());
          newElems.add(attr);
        } else
          foundEntry.setExport(e.getExport());
      }
    }

    if (!newElems.isEmpty())
      addRowObjects(getFactory().registerAllObjects(newElems));
  }

}
