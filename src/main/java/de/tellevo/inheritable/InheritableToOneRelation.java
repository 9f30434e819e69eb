package de.tellevo.inheritable;

/**
 * Inheritable reference to one object. The object of its own may be null (no object), which
 * differs from inheriting.
 *
 * @param <T> the type of the object referred to
 */
public class InheritableToOneRelation<T> extends InheritableValue<T> {

  private static final long serialVersionUID = 1L;

  private T val;

  private boolean inherit = true;

  /**
   * Creates an inheriting relation.
   */
  public InheritableToOneRelation() {
  }

  /**
   * Creates a relation of its own to the given object, which may be null.
   */
  public InheritableToOneRelation(final T value) {
    setValue(value);
  }

  @Override
  public T getValue() {
    return val;
  }

  @Override
  public void setValue(final T value) {
    val = value;
    // Any call, even with null, ends inheriting; only setInherit brings it back.
    inherit = false;
  }

  @Override
  public boolean getInherit() {
    return inherit;
  }

  @Override
  public void setInherit() {
    // The reference is cleared so an inheriting relation holds no object.
    val = null;
    inherit = true;
  }

  @Override
  public InheritableToOneRelation<T> copy() {
    return (InheritableToOneRelation<T>) super.copy();
  }

}
