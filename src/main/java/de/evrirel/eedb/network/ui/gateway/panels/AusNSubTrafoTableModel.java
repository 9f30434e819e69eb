/*
 * Shows the subtransformations of one ausn transformation, where each row has its own source port,
 * source info, source sub info, timeout cycle, Rx length, type and BAES flag, while the
 * destination info belongs to the shared transformation. setTransformation sets trafo and the
 * rows; addRow, removeRows and the destination column depend on it. setValueAt writes each column
 * straight to the subtransformation, and the editability of the source sub info depends on the
 * row's source info and type.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Port;

import java.math.BigDecimal;

/**
 * Table model for subtransformation of transformations of type ausn.
 */
public class AusNSubTrafoTableModel extends SubTransformationTableModel<AusNSubTransformation> {

  /**
   * Column indices; each matches its position in COLUMN_CLASSES, COLUMN_NAMES and SORTING_COLUMNS.
   */
  public static final int COL_SRC_PORT        = 0;
  public static final int COL_SRC_INFO        = 1;
  public static final int COL_SRC_SUBINFO     = 2;
  public static final int COL_DST_SUBINFO     = 3;
  public static final int COL_TIMEOUT_CYCLE   = 4;
  public static final int COL_RX_LENGTH       = 5;
  public static final int COL_TYPE            = 6;
  public static final int COL_BAES            = 7;

  private static final Class<?>[] COLUMN_CLASSES = {
    Port.class, String.class, SubInfoWrapper.class, SubInfoWrapper.class, BigDecimal.class, Integer.class, SubTransformation.Type.class, Boolean.class};

  private static final String[] COLUMN_NAMES = {
    "Port", "Frame/Struktur/Optype", "Signal / Parameter", "Signal / Parameter", "<html><center>TO<br>Zyklus</center></html>", "<html><center>Rx<br>L\u00E4nge</center></html>", "Typ", "B\u00C4S"};

  /**
   * Sort keys per column; the port column sorts by port, then source info, then source sub info,
   * and timeout cycle, Rx length and type break ties by destination sub info.
   */
  private static final int[][] SORTING_COLUMNS = {{0,1,2}, {1,2,0}, {2},  {3}, {4,3}, {5,3}, {6,3}, {7}};

  private AusNTransformation trafo;

  /**
   * Constructor for objects of class AusNSubTrafoTableModel.
   */
  public AusNSubTrafoTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
  }

  /**
   * Tells this table in which transformation its subtransformations should be displayed.
   *
   * @param  tr  transformation
   */
  public void setTransformation(Transformation tr) {
    // A null transformation clears the table; one of another type makes this cast throw
    // ClassCastException.
    trafo = (AusNTransformation) tr;
    if (trafo != null) {
      setRowObjects(trafo.getSubTransformations());
    } else {
      clearRowObjects();
    }
  }

  @Override
  public boolean addRow(Integer position) {
    // The position is ignored; the new subtransformation is created in trafo and shown first.
    addRowObjectAtBeginning(trafo.addSubTransformation());
    return true;
  }

  @Override
  public void removeRows(int[] rowIndexes) {
    // Subtransformations leave trafo before super.removeRows, so the indexes still point at the
    // original rows.
    for (int row : rowIndexes) {
      trafo.removeSubTransformation(getRowObject(row));
    }
    super.removeRows(rowIndexes);
  }

  @Override
  public AusNTransformation getTransformation(int row) {
    // The row is ignored because all rows share trafo.
    return trafo;
  }

  @Override
  public AbstractInfo getSourceInfo(int row) {
    // Unlike auf1, the source info is read per row from the subtransformation.
    return getRowObject(row).getSourceInfo();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex == COL_DST_SUBINFO) {
      return getDestinationInfo(rowIndex) != null;
    }
    if (columnIndex == COL_SRC_SUBINFO) {
      // Source sub info is editable only when the row has a source info and its type is not B_ALT.
      return getSourceInfo(rowIndex) !=null && getValueAt(rowIndex, COL_TYPE) != SubTransformation.Type.B_ALT;
    }
    return true;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    AusNSubTransformation subTrafo = getRowObject(rowIndex);
    switch (columnIndex) {
      case COL_SRC_PORT       : return subTrafo.getSourcePort();
      case COL_SRC_INFO       : return getObfuscatedName(subTrafo.getSourceInfo());
      // The source sub info is wrapped with the row's own source info, the destination sub info
      // with trafo's destination info.
      case COL_SRC_SUBINFO    : return wrapSubInfo(subTrafo.getSourceInfo(), subTrafo.getSourceSubInfo());
      case COL_DST_SUBINFO    : return wrapSubInfo(trafo.getDestinationInfo(), subTrafo.getDestinationSubInfo());
      case COL_TIMEOUT_CYCLE  : return subTrafo.getTimeOutCycle();
      case COL_RX_LENGTH      : return subTrafo.getRxLength();
      case COL_TYPE           : return subTrafo.getType();
      case COL_BAES           : return subTrafo.isBaes();
      default                 : return null;
    }
  }

  public void setValueAt(Object obj, int rowIndex, int columnIndex) {
    AusNSubTransformation subTrafo = getRowObject(rowIndex);
    switch (columnIndex) {
      case COL_SRC_PORT:
        subTrafo.setSourcePort((Port) obj);
        break;
      case COL_SRC_INFO:
        // A non-null value that is not an AbstractInfo leaves the source info unchanged; null
        // clears it.
        if (obj != null && !(obj instanceof AbstractInfo))  {
          break;
        }
        subTrafo.setSourceInfo((AbstractInfo) obj);
        break;
      case COL_SRC_SUBINFO:
        subTrafo.setSourceSubInfo(getSubInfo((SubInfoWrapper) obj));
        break;
      case COL_DST_SUBINFO:
        subTrafo.setDestinationSubInfo(getSubInfo((SubInfoWrapper) obj));
        break;
      case COL_TIMEOUT_CYCLE:
        subTrafo.setTimeOutCycle((BigDecimal) obj);
        break;
      case COL_RX_LENGTH:
        // The casts throw ClassCastException if the editor delivers a value of another type.
        subTrafo.setRxLength(((Integer) obj));
        break;
      case COL_TYPE:
        subTrafo.setType(((SubTransformation.Type) obj));
        break;
      case COL_BAES:
        subTrafo.setBaes(((Boolean) obj));
        break;
      default:
    }
    fireTableRowsUpdated(rowIndex, rowIndex);
  }


  @Override
  public Transformation getTransformation() {
    return trafo;
  }

}
