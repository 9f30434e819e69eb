package de.tellevo.swing.table;

import de.evrirel.eedb.network.businessobjects.DBObject;

/**
 * Wraps a database element together with its display label.
 */
public class ElementDecorator implements Comparable<ElementDecorator> {

  /** the decorated element */
  private DBObject element = null;

  /** the display label */
  private String label = "";

  /**
   * Create a new decoration object
   * 
   * @param pElement
   *          the element
   * @param pLabel
   *          the formatted label
   */
  public ElementDecorator(DBObject pElement, String pLabel) {
    // No null check: a null label makes toString return null and compareTo throw.
    super();
    element = pElement;
    label = pLabel;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return label;
  }

  /**
   * @return the element
   */
  public DBObject getElement() {
    return element;
  }

  /**
   * @return the string
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return getLabel();
  }

  /**
   * @param pO
   *          the decorator to compare with
   * @return integer <0 if smaller
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(ElementDecorator pO) {
    // Order is by label only, so two different elements with the same label compare as equal.
    return getLabel().compareTo((pO).getLabel());
  }
}
