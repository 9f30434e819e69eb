/*
 * A single-column table that lists the vehicles mapped to one Interface. Each row is an
 * InterfaceMapping and shows its vehicle. setModel binds the Interface and the Factory. addRow
 * opens a vehicle picker and creates one mapping per chosen vehicle. removeRows releases the
 * chosen mappings. Both methods then reload the rows from the Interface's mapping list rather than
 * editing the rows directly.
 */
package de.evrirel.eedb.network.ui.review.models;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.Collection;

public class InterfaceInterfaceMappingTableModel extends SortableOverColumnsTableModel
    implements TableActions {

  private Interface tInterface;

  private Factory mFactory;

  private static final int COL_FAHRZEUG_NAME = 0;

  private int[][] sortingColumns = {
      { COL_FAHRZEUG_NAME }
  };

  public InterfaceInterfaceMappingTableModel() {
    super();
    setColumnClasses(new Class[] { Vehicle.class });
    setSortingColumns(sortingColumns);
  }

  private static final String[] COLUMN_NAMES = { "Fahrzeuge", };

  @Override
  public int getColumnCount() {
    return COLUMN_NAMES.length;
  }

  @Override
  public String getColumnName(int pColumnIndex) {
    return COLUMN_NAMES[pColumnIndex];
  }

  @Override
  public Object getValueAt(int pRowIndex, int pColumnIndex) {
    InterfaceMapping interfaceMapping = (InterfaceMapping) getRowObject(pRowIndex);
    switch (pColumnIndex) {
    case COL_FAHRZEUG_NAME:
      return interfaceMapping.getVehicle();
    default:
      // The model has one column, so any other index throws.
      throw new IllegalStateException("pColumnIndex=" + pColumnIndex);
    }
  }

  private void setInterface(Interface pInterface) {
    tInterface = pInterface;
    setRowObjects(pInterface.getInterfaceMappings());
  }

  /**
   * The position argument is not used. The result is true whenever the picker was not canceled,
   * even with nothing selected. Each vehicle is registered with the factory before it is linked
   * through a new mapping.
   */
  public boolean addRow(Integer position) {
    final ElementListDialog lElementListDialog = new ElementListDialog(getFactory(), Vehicle.class,
        2, false);
    lElementListDialog.open();
    if (!lElementListDialog.hasBeenCanceled()) {
      Collection<Vehicle> lVehicles = lElementListDialog.getSelectedObjects();
      for (Vehicle lVehicle : lVehicles) {
        Vehicle vehicleCopy = getFactory().registerObject(lVehicle);
        final InterfaceMapping newInterfaceMapping = new InterfaceMapping();
        newInterfaceMapping.setVehicle(vehicleCopy);
        tInterface.addInterfaceMapping(newInterfaceMapping);
      }
      resetInterfaceMappings();
      return true;
    } else {
      return false;
    }
  }

  public void removeRows(int[] pRowIndexes) {
    // All rows are resolved by index before the reload, so the indexes stay valid for the whole
    // loop.
    for (int pRowIndexe : pRowIndexes) {
      InterfaceMapping interfaceMapping = (InterfaceMapping) getRowObject(pRowIndexe);
      interfaceMapping.release(getFactory());
    }
    resetInterfaceMappings();
  }

  private void resetInterfaceMappings() {
    setRowObjects(tInterface.getInterfaceMappings());
  }

  public Factory getFactory() {
    return mFactory;
  }

  private void setFactory(Factory pFactory) {
    mFactory = pFactory;
  }

  /**
   * This must be called before addRow or removeRows, which use both the Interface and the Factory.
   */
  public void setModel(Factory pFactory, Interface pInterface) {
    setInterface(pInterface);
    setFactory(pFactory);
  }

}
