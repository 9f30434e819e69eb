/*
 * Lists the auf1 transformations of a transformation module, one transformation per row, with
 * source port and info, destination ports and info, and timeout cycle. setTransformationModule
 * loads the rows and sets module, which addRow and removeRows need. Edits are written straight to
 * the transformation; changing the source or destination info also makes the transformation fix
 * its subtransformation ranges and, when the info is cleared, hand its former sub infos to
 * fixObsoleteSubInfos.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Port;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Table model for transformations of type auf1.
 */
@SuppressWarnings("serial")
public class Auf1TransformationTableModel extends TransformationTableModel<Auf1Transformation> {

  private static final int COL_SRC_PORT   = 0;
  private static final int COL_SRC_INFO   = 1;
  private static final int COL_DST_PORT   = 2;
  private static final int COL_DST_INFO   = 3;
  private static final int COL_TIMEOUT_CYCLE = 4;

  /**
   * Value class per column, aligned by index with the COL_ constants and COLUMN_NAMES.
   */
  private static final Class<?>[] COLUMN_CLASSES = {
    Port.class, String.class, String.class, String.class, BigDecimal.class};

  private static final String[] COLUMN_NAMES = {
    "Port", "Frame/Struktur/Optype", "Ports", "Frame/Struktur/Optype", "<html><center>TO<br>Zyklus</center></html>"};

  /**
   * Sort keys per column; sorting by timeout cycle, for example, uses {4,0,1}, so equal cycles are
   * ordered by source port, then source info.
   */
  private static final int[][] SORTING_COLUMNS = {{0,1}, {1,0}, {2,3}, {3,2}, {4,0,1}};

  /**
   * Constructor for objects of class Auf1TransformationTableModel.
   */
  public Auf1TransformationTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
  }

  /**
   * Tells this table in which module the transformations are.
   *
   * @param  module  transformation module
   */
  public void setTransformationModule(TransformationModule module) {
    super.setTransformationModule(module);
    // Rows are replaced by the module's auf1 transformations.
    setRowObjects(module.getAuf1Transformations());
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Auf1Transformation tr = getRowObject(rowIndex);
    switch (columnIndex) {
      case COL_SRC_PORT  : return  tr.getSourcePort();
      case COL_SRC_INFO  : return  getObfuscatedName(tr.getSourceInfo());
      case COL_DST_PORT  : return  tr.getDestinationPortsAsString();
      case COL_DST_INFO  : return  getObfuscatedName(tr.getDestinationInfo());
      case COL_TIMEOUT_CYCLE: return tr.getTimeOutCycle();
      default            : return null;
    }
  }

  @Override
  public void setValueAt(Object obj, int rowIndex, int columnIndex) {
    Auf1Transformation tr = getRowObject(rowIndex);
    // Sub infos before the edit; only used when an info column is cleared.
    Collection<AbstractSubInfo> oldInfos = tr.getSubInfos();
    switch (columnIndex) {
      case COL_SRC_PORT  :
        tr.setSourcePort((Port) obj);
        break;
      case COL_SRC_INFO  :
        tr.setSourceInfo((AbstractInfo) obj);
        // Ranges are adjusted through the factory after every source info change, while sub infos
        // are passed on for cleanup only when the info was set to null.
        tr.fixSubTransformationRanges(getFactory());
        if (obj == null) {
          tr.fixObsoleteSubInfos(getFactory(), oldInfos);
        }
        break;
      case COL_DST_PORT  :
        // A null value becomes an empty list, so the transformation never gets null destination
        // ports.
        tr.setDestinationPorts(obj == null ? new ArrayList<Port>() : (Collection<Port>) obj);
        break;
      case COL_DST_INFO  :
        tr.setDestinationInfo((AbstractInfo) obj);
        tr.fixSubTransformationRanges(getFactory());
        if (obj == null) {
          tr.fixObsoleteSubInfos(getFactory(), oldInfos);
        }
        break;
      case COL_TIMEOUT_CYCLE: tr.setTimeOutCycle((BigDecimal) obj); break;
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
    addRowObjectAtBeginning(module.addAuf1Transformation());
    return true;
  }

  /**
   * Removes the transformations at the specified rows and all of their subinfos.
   * Automatically deregisters all the removed subinfos.
   */
  @Override
  public void removeRows(int[] rowIndexes) {
    // Each transformation's sub infos are taken before it leaves the module and then passed to
    // fixObsoleteSubInfos. super.removeRows runs last, so getRowObject still finds the original
    // rows inside the loop.
    for (int row : rowIndexes) {
      Auf1Transformation trafo = getRowObject(row);
      Collection<AbstractSubInfo> obsoleteSubInfos = trafo.getSubInfos();
      module.removeAuf1Transformation(trafo);
      trafo.fixObsoleteSubInfos(getFactory(), obsoleteSubInfos);
    }
    super.removeRows(rowIndexes);
  }

  @Override
  public Auf1Transformation getTransformation(int row) {
    return getRowObject(row);
  }

  @Override
  public AbstractInfo getSourceInfo(int row) {
    return getRowObject(row).getSourceInfo();
  }

}
