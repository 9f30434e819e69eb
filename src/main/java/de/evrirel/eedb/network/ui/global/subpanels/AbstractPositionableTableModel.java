package de.evrirel.eedb.network.ui.global.subpanels;

import de.tellevo.collection.OrderedList;
import de.tellevo.collection.Positionable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract table model for displaying a {@link List} of {@link Positionable}s.
 * 
 * @param <T> Class that extends {@link Positionable}.
 */
public abstract class AbstractPositionableTableModel<T extends Positionable> extends
    SortableOverColumnsTableModel<T> implements TableActions {

  /**
   * {@link List} of {@link Positionable}s.
   */
  private OrderedList<T> orderedList;

  /**
   * @param pColumnNames The colum names.
   * @param pColumnClasses The classes of the colums.
   * @param pSortingColumns The sorting columns.
   */
  protected AbstractPositionableTableModel(String[] pColumnNames, Class<?>[] pColumnClasses,
      int[][] pSortingColumns) {
    super(pColumnNames, pColumnClasses, pSortingColumns);
  }

  /**
   * Gets the underlying {@link OrderedList} of {@link Positionable}s used to create the table.
   * 
   * @return the underlying {@link OrderedList} of {@link Positionable}s used to create the table
   */
  public final OrderedList<T> getOrderedList() {
    return orderedList;
  }

  /**
   * Sets the underlying {@link OrderedList} of {@link Positionable}s used to create the table.
   * 
   * @param orderedList the underlying {@link OrderedList} of {@link Positionable}s used to create
   *        the table
   */
  public final void setOrderedList(OrderedList<T> orderedList) {
    this.orderedList = orderedList;
  }

  /**
   * Updates the table entries to represent the state of {@link AbstractPositionableTableModel#orderedList}.
   */
  public abstract void updateData();
  
  /**
   * Transforms a list of selections ({@link Positionable}) to a sorted list of {@link Positionable}s. Sorting is done
   * by {@code position}.
   * 
   * @param selections the selections
   * @return sorted list of {@link Positionable}
   */
  protected List<Positionable> getSortedSelections(final Collection<Positionable> selections) {
    // Copies the selections so the caller's collection stays unsorted.
    final List<Positionable> sorted = new ArrayList<Positionable>(selections);
    Collections.sort(sorted, new Comparator<Positionable>() {
      public int compare(Positionable o1, Positionable o2) {
        // Ascending by position; a null position in either element throws.
        return o1.getPosition().compareTo(o2.getPosition());
      }
    });
    return sorted;
  }
}
