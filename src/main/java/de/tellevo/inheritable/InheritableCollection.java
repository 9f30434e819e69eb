package de.tellevo.inheritable;

import java.util.Collection;

/**
 * Inheritable collection of objects; no collection (null) means inherit, an empty collection is a
 * value of its own.
 *
 * @param <T> the type of the elements
 */
public class InheritableCollection<T> extends InheritableNonNullValue<Collection<T>> {

  private static final long serialVersionUID = 1L;

  /**
   * The given collection is kept as it is, not copied, so later changes by the caller show here;
   * copy() shares it as well.
   */
  private Collection<T> val;

  /**
   * Creates an inheriting collection.
   */
  public InheritableCollection() {
    val = null;
  }

  /**
   * Creates a collection of its own; null means inherit.
   */
  public InheritableCollection(final Collection<T> value) {
    // An empty collection is a value of its own; only null makes it inherit.
    setValue(value);
  }

  @Override
  public Collection<T> getValue() {
    return val;
  }

  @Override
  protected void primSetValue(final Collection<T> value) {
    val = value;
  }

  @Override
  public InheritableCollection<T> copy() {
    return (InheritableCollection<T>) super.copy();
  }

  @Override
  public Class<?> getBaseClass() {
    // The base class is the interface, not the concrete class of the collection held.
    return Collection.class;
  }

}
