/*
 * Lists the ausn transformations of a transformation module, one per row, showing the destination
 * ports as text and the destination info. setTransformationModule loads the rows and sets module,
 * which addRow and removeRows use. Edits go straight to the transformation, and this table reports
 * no source info for any row.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Port;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Table model for transformations of type ausn.
 */
public class AusNTransformationTableModel extends TransformationTableModel<AusNTransformation> {

  /**
   * Only two columns are shown; names and sort keys are aligned by index with these constants.
   */
  public static final int COL_DST_PORT    = 0;
  public static final int COL_DST_INFO    = 1;

  private static final Class<?>[] COLUMN_CLASSES = {
    String.class, String.class, BigDecimal.class};

  private static final String[]   COLUMN_NAMES = {
    "Ports", "Frame/Struktur/Optype"};

  private static final int[][] SORTING_COLUMNS = {{0,1}, {1,0}};

  /**
   * Constructor for objects of class AusNTransformationTableModel.
   */
  public AusNTransformationTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
  }

  /**
   * Tells this table in which module the transformations are.
   *
   * @param  module  transformation module
   */
  public void setTransformationModule(TransformationModule module) {
    super.setTransformationModule(module);
    // Rows are replaced by the module's ausn transformations.
    setRowObjects(module.getAusNTransformations());
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    AusNTransformation tr = getRowObject(rowIndex);
    switch (columnIndex) {
      case COL_DST_PORT : return  tr.getDestinationPortsAsString();
      case COL_DST_INFO : return  getObfuscatedName(tr.getDestinationInfo());
      default           : return null;
    }
  }

  @Override
  public void setValueAt(Object obj, int rowIndex, int columnIndex) {
    AusNTransformation tr = getRowObject(rowIndex);
    switch (columnIndex) {
      case COL_DST_PORT:
        // A null value becomes an empty list, so the transformation never gets null destination
        // ports.
        tr.setDestinationPorts(obj == null ? new ArrayList<Port>() : (Collection<Port>) obj);
        break;
      case COL_DST_INFO:
        tr.setDestinationInfo((AbstractInfo) obj);
        break;
      default:
    }
    fireTableRowsUpdated(rowIndex, rowIndex);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  @Override
  public boolean addRow(Integer position) {
    // The position is ignored; the new transformation is created in the module and shown first.
    addRowObjectAtBeginning(module.addAusNTransformation());
    return true;
  }

  @Override
  public void removeRows(int[] rowIndexes) {
    for (int row : rowIndexes) {
      // Transformations leave the module before super.removeRows, so the indexes still map to the
      // original rows.
      module.removeAusNTransformation(getRowObject(row));
    }
    super.removeRows(rowIndexes);
  }

  @Override
  public AusNTransformation getTransformation(int row) {
    return getRowObject(row);
  }

  @Override
  public AbstractInfo getSourceInfo(int row) {
    // Always null, since for ausn the source info sits on each subtransformation.
    return null;
  }

}
