package de.tellevo.inheritable;

import java.io.Serializable;

/**
 * A value that a configuration either sets itself or inherits from its super configuration. It is
 * what a configuration assignment stores for one attribute; the effective value for a
 * configuration is an {@link InheritedValue}.
 *
 * @param <T> the type of the value
 */
public abstract class InheritableValue<T> implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * @return the value set, or null while inheriting.
   */
  public abstract T getValue();

  /**
   * Sets the value of its own, so the value is no longer inherited.
   */
  public abstract void setValue(T value);

  /**
   * @return true if the value is inherited from the super configuration.
   */
  public abstract boolean getInherit();

  /**
   * Drops the value of its own, so the value is inherited again.
   */
  public abstract void setInherit();

  /**
   * @return a copy that shares no state with this value (the value itself is shared).
   */
  @SuppressWarnings("unchecked")
  public InheritableValue<T> copy() {
    try {
      // Object.clone copies the fields shallowly: the fields are new, but the objects they refer
      // to are shared.
      return (InheritableValue<T>) clone();
    }
    catch (final CloneNotSupportedException e) {
      // Cannot occur because the class implements Cloneable; it is wrapped unchecked so callers
      // need no catch.
      throw new IllegalStateException(e);
    }
  }

}
