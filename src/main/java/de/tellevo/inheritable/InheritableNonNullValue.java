package de.tellevo.inheritable;

/**
 * Inheritable value whose value is never null while set: null means inherit. Subclasses hold the
 * value in a field of their own (named "val" for the mappings) and give access to it through
 * {@link #getValue()} and {@link #primSetValue(Object)}.
 *
 * @param <T> the type of the value
 */
public abstract class InheritableNonNullValue<T> extends InheritableValue<T> {

  private static final long serialVersionUID = 1L;

  /**
   * Stores the value without any check.
   */
  protected abstract void primSetValue(T value);

  /**
   * @return the class of the values.
   */
  public abstract Class<?> getBaseClass();

  /**
   * Sets the value; null means inherit.
   */
  @Override
  public void setValue(final T value) {
    // No check is done here; subclasses check in primSetValue, and setting null is the same as
    // setInherit.
    primSetValue(value);
  }

  @Override
  public boolean getInherit() {
    // The inherit state is derived from the value, so a value of its own can never be null.
    return getValue() == null;
  }

  @Override
  public void setInherit() {
    primSetValue(null);
  }

  @Override
  public InheritableNonNullValue<T> copy() {
    return (InheritableNonNullValue<T>) super.copy();
  }

}
