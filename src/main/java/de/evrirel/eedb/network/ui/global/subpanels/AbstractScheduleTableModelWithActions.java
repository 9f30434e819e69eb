package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.Positionable;
import de.tellevo.swing.table.TableActions;

import java.util.Collection;

/**
 * Special table model for displaying {@link Positionable}s of a {@link LINSchedule}. The
 * table supports special actions.
 * 
 * @param <T> Class that extends {@link Positionable}.
 */
public abstract class AbstractScheduleTableModelWithActions<T extends Positionable> extends
    AbstractPositionableTableModel<T> implements TableActions {

  /**
   * {@link LINSchedule} the table is displaying.
   */
  protected LINSchedule linSchedule;

  /**
   * @param pColumnNames The colum names.
   * @param pColumnClasses The classes of the colums.
   * @param pSortingColumns The sorting columns.
   */
  protected AbstractScheduleTableModelWithActions(String[] pColumnNames, Class<?>[] pColumnClasses,
      int[][] pSortingColumns) {
    super(pColumnNames, pColumnClasses, pSortingColumns);
  }

  /**
   * Sets the LINSchedule to the selected value.
   * 
   * @param value the value to set
   */
  public void setLINSchedule(LINSchedule value) {
    // Only stores the reference; the rows are not refreshed here.
    linSchedule = value;
  }

  /**
   * The action of this method has to be defined by sublcasses.
   * 
   * @param factory the underlying factory
   * @param schedule the schedule the selections are to be put to
   * @param selections the selected {@link Positionable}
   */
  public abstract void performCopyTo(Factory factory, LINSchedule schedule, Collection<Positionable> selections);
}
