package de.tellevo.inheritable;

/**
 * The value an attribute has in one configuration, together with the information whether it was
 * inherited from a super configuration or set in the configuration itself. Immutable.
 *
 * @param <T> the type of the value
 */
public class InheritedValue<T> {

  private final T value;

  private final boolean inherited;

  public InheritedValue(final T value, final boolean inherited) {
    this.value = value;
    this.inherited = inherited;
  }

  /**
   * Lets the type be inferred from the arguments instead of being written out.
   */
  public static <V> InheritedValue<V> create(final V value, final boolean inherited) {
    return new InheritedValue<V>(value, inherited);
  }

  public T getValue() {
    return value;
  }

  /**
   * @return true if the value comes from a super configuration or is the default value.
   */
  public boolean isInherited() {
    return inherited;
  }

  /**
   * @return true if the value is set in the configuration itself (not inherited) and equals the
   *         given value.
   */
  public boolean isSpecified(final T expected) {
    // Null-safe equality, but always false for inherited values: an inherited "x" checked against
    // "x" gives false.
    return !inherited && (value == null ? expected == null : value.equals(expected));
  }

  /**
   * @return the value's text, empty for no value: tables without an inheritance renderer show it.
   */
  @Override
  public String toString() {
    // Inherited and explicitly null values both show as "".
    return value == null ? "" : value.toString();
  }

}
