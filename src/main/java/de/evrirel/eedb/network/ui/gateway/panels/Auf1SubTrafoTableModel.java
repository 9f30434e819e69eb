/*
 * Shows the subtransformations of one auf1 transformation as table rows, one row per
 * subtransformation, with a subtransformation range folded into a single row unless debugMode is
 * set. setTransformation builds the row list and stores trafo, which getValueAt, setValueAt,
 * addRow and removeRows all use, so it must run before them. Reads of the two signal columns show
 * either the whole range or the row's own sub info, while edits of flags go to the range when
 * there is one. Edits that change sub infos, and row removals, pass the sub infos collected
 * beforehand to fixObsoleteSubInfos.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.RangeSubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoWrapper;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.CompareTo;
import de.tellevo.util.ObfuscatedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Table model for subtransformations of transformations of type auf1.
 */
public class Auf1SubTrafoTableModel extends SubTransformationTableModel<Auf1SubTransformation> {
    
  /**
   * Column indices; each must match the position of its entry in COLUMN_CLASSES, COLUMN_NAMES and
   * SORTING_COLUMNS.
   */
  public static final int COL_SRC_SUBINFO   = 0;
  public static final int COL_DST_SUBINFO   = 1;
  public static final int COL_RX_LENGTH     = 2;
  public static final int COL_BAES          = 3;
  public static final int COL_BAF           = 4;

  private static final Class<?>[] COLUMN_CLASSES = {
    AbstractSubInfoWrapper.class, ObfuscatedObject.class, Integer.class, Boolean.class, Boolean.class};

  private static final String[] COLUMN_NAMES = {
    "Signal / Parameter", "Signal / Parameter", "<html><center>Rx<br>L\u00E4nge</center></html>", "B\u00C4S", "BAF"};

  /**
   * Entry i lists the columns used as sort keys for column i; here each column sorts only by
   * itself.
   */
  private static final int[][] SORTING_COLUMNS = {{0}, {1}, {2}, {3}, {4}};

  private Auf1Transformation trafo;

  /**
   * When true, range rows are expanded into their single subtransformations and the signal columns
   * show their own sub infos. It is only switched through the BAF column in development mode.
   */
  private boolean debugMode = false;

  /**
   * Constructor for objects of class Auf1SubTrafoTableModel.
   */
  public Auf1SubTrafoTableModel() {
    super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
  }

  /**
   * Returns null for a null range; otherwise wraps it with the direction, IN for the source column
   * and OUT for the destination column.
   */
  protected ObfuscatedObject<AbstractSubInfoWrapper> wrapRange(SubTransformationRange range, CommNode.Direction dir) {
    if (range != null) {
      AbstractSubInfoWrapper wrapper = new RangeSubInfoWrapper(range, dir);
      return ObfuscatedObject.create(wrapper, false);
    }
    return null;
  }

  /**
   * For a row in a range with debugMode off, the signal columns show the wrapped range; otherwise
   * the sub info is wrapped together with trafo's source or destination info. Rx length, BAES and
   * BAF are always read from the row's subtransformation.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    Auf1SubTransformation subTrafo = getRowObject(rowIndex);
    SubTransformationRange range = subTrafo.getSubTransformationRange();
    switch (columnIndex) {
      case COL_SRC_SUBINFO : return (range != null && !debugMode) 
          ? wrapRange(range, CommNode.Direction.IN) 
          : wrapSubInfo(trafo.getSourceInfo(), subTrafo.getSourceSubInfo());
      case COL_DST_SUBINFO : return (range != null && !debugMode) 
          ? wrapRange(range, CommNode.Direction.OUT) 
          : wrapSubInfo(trafo.getDestinationInfo(), subTrafo.getDestinationSubInfo());
      case COL_RX_LENGTH   : return subTrafo.getRxLength();
      case COL_BAES        : return subTrafo.isBaes();
      case COL_BAF         : return subTrafo.isBaf();
      default              : return null;
    }
  }

  public void setValueAt(Object obj, int rowIndex, int columnIndex) {
    Auf1SubTransformation subTrafo = getRowObject(rowIndex);
    // Sub infos of the transformation before the change, handed with the factory to
    // fixObsoleteSubInfos after the new sub info is set.
    Collection<AbstractSubInfo> oldInfos = subTrafo.getTransformation().getSubInfos();
    SubTransformationRange range = subTrafo.getSubTransformationRange();
    switch (columnIndex) {
      case COL_SRC_SUBINFO: 
        subTrafo.setSourceSubInfo(getSubInfo((SubInfoWrapper) obj));
        subTrafo.getTransformation().fixObsoleteSubInfos(fct, oldInfos);
        break;
      case COL_DST_SUBINFO: 
        subTrafo.setDestinationSubInfo(getSubInfo((SubInfoWrapper) obj));
        subTrafo.getTransformation().fixObsoleteSubInfos(fct, oldInfos);
        break;
      case COL_RX_LENGTH:
        // For a range row the Rx length is written to the shared range, not to the
        // subtransformation that stands for it.
        if (range != null) {
          range.setRxLength((Integer) obj);
        } else {
          subTrafo.setRxLength((Integer) obj);
        }
        break;
      case COL_BAES: 
        if (range != null) {
          range.setBaes((Boolean) obj);
        } else {
          subTrafo.setBaes((Boolean) obj);
        }
        break;
      case COL_BAF: 
        if (range != null) {
          // In development mode the BAF checkbox of a range row also switches debugMode. The
          // rebuild is posted with invokeLater so the row list is not replaced while this call and
          // its fireTableRowsUpdated are still running.
          if (ApplicationContext.isDevelopment()) {
            debugMode = (Boolean) obj;
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                setTransformation(trafo);
              }
            });
          }
          // The range still takes the BAF value, also in development mode.
          range.setBaf((Boolean) obj);
        } else {
          subTrafo.setBaf((Boolean) obj);
        }
        break;
      default:
    }
    fireTableRowsUpdated(rowIndex, rowIndex);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    Auf1SubTransformation subTrafo = getRowObject(rowIndex);
    if (columnIndex == COL_DST_SUBINFO) {
      return !subTrafo.belongsToRange() && getDestinationInfo(rowIndex) != null;
    }
    if (columnIndex == COL_SRC_SUBINFO) {
      return !subTrafo.belongsToRange() && getSourceInfo(rowIndex) != null;
    }
    return true;
  }

  /**
   * Tells this table in which transformation its subtransformations should be displayed.
   *
   * @param  tr  transformation
   */
  public void setTransformation(Transformation tr) {
    // A null transformation clears the table; a transformation of another type makes this cast
    // throw ClassCastException.
    trafo = (Auf1Transformation) tr;
    if (trafo != null) {
      Configuration cfg = UIController.getConfigurationRegistered();
      Collection<Auf1SubTransformation> col = new ArrayList<Auf1SubTransformation>();
      // Ranges already given a row, so each range shows up at most once, decided by the first of
      // its subtransformations met in the loop.
      Collection<SubTransformationRange> handledRanges = new HashSet<SubTransformationRange>();
      for (Auf1SubTransformation subTrafo : trafo.getSubTransformations()) {
        SubTransformationRange range = subTrafo.getSubTransformationRange();
        if (range == null || debugMode) {
          col.add(subTrafo);
        } else if (!handledRanges.contains(range)) {
          // a range is shown as a single row, preferably by a subtransformation active in the configuration
          if (!subTrafo.isActive(cfg) && !range.getSubTransformations(cfg).isEmpty()) {
            // If the first one met is not active in the registered configuration and the range
            // returns subtransformations for it, the first of those stands for the range instead.
            col.add((Auf1SubTransformation) range.getSubTransformations(cfg).iterator().next());
          } else {
            col.add(subTrafo);
          }
          handledRanges.add(range);
        }
      }
      Iterator<Auf1SubTransformation> iterator = col.iterator();
      if (iterator.hasNext()) {
        iterator.next();
      }
      setRowObjects(col);
    } else {
      clearRowObjects();
    }
  }

  @Override
  public SubTransformation addRowForDestination(SignalPosition pos) {
    Auf1SubTransformation subTrafo = (Auf1SubTransformation) super.addRowForDestination(pos);
    if (subTrafo != null) {
      if (trafo.getSourceStructure() != null) {
        for (SignalPosition srcPos : trafo.getSourceStructure().getSignalPositions()) {
          if (CompareTo.lexCompareTo(srcPos.getSignal().getName(), pos.getSignal().getName()) == 0) {
            subTrafo.setSourceSubInfo(fct.registerNewObject(new MessageSubInfo(srcPos)));
            break;
          }
        }
      }
    }
    return subTrafo;
  }
  
  /**
   * Adds a new subtransformation at the beginning of the table.
   */
  @Override
  public boolean addRow(Integer position) {
    // The position argument is ignored; the new subtransformation is created in trafo and shown as
    // the first row.
    addRowObjectAtBeginning(trafo.addSubTransformation());
    return true;
  }

  /**
   * Removes the subtransformations at the specified rows and their subinfos
   * if no more subtransformations use these subinfos.
   * Automatically deregisters these subinfos.
   */
  @Override
  public void removeRows(int[] rowIndexes) {
    // Sub infos before any removal, so those left unused afterwards can be handled by
    // fixObsoleteSubInfos.
    Collection<AbstractSubInfo> obsoleteSubInfos = trafo.getSubInfos();
    for (int row : rowIndexes) {
      Auf1SubTransformation subTrafo = getRowObject(row);
      // A range row removes the entire range from the factory and from trafo, not just the
      // subtransformation shown.
      if (subTrafo.belongsToRange()) {
        getFactory().delete(subTrafo.getSubTransformationRange());
        trafo.removeSubTransformationRange(subTrafo.getSubTransformationRange());
      } else {
        trafo.removeSubTransformation(subTrafo);
      }
    }
    trafo.fixObsoleteSubInfos(getFactory(), obsoleteSubInfos);
    // Business objects are changed first so getRowObject still maps the given indexes to the
    // original rows.
    super.removeRows(rowIndexes);
  }

  /**
   * The row is ignored because every row belongs to the same transformation.
   */
  public Auf1Transformation getTransformation(int row) {
    return trafo;
  }

  @Override
  public AbstractInfo getSourceInfo(int row) {
    return trafo.getSourceInfo();
  }

  @Override
  public Transformation getTransformation() {
    return trafo;
  }

}
