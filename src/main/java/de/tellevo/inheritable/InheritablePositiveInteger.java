/*
 * Holds an optional Integer that is inherited while null and must not be negative. The check lives
 * in primSetValue, which setValue, setInherit and the value constructor all pass through.
 */
package de.tellevo.inheritable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

/**
 * Inheritable integer that is never negative; no value (null) means inherit.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritablePositiveInteger extends InheritableNonNullValue<Integer> {

  private static final long serialVersionUID = 1L;

  private Integer val;

  public InheritablePositiveInteger() {
    val = null;
  }

  /**
   * Passing null creates an inheriting value, the same as the no-argument constructor.
   */
  public InheritablePositiveInteger(final Integer value) {
    setValue(value);
  }

  @Override
  public Integer getValue() {
    return val;
  }

  /**
   * @throws IllegalArgumentException for a negative value.
   */
  @Override
  protected void primSetValue(final Integer value) {
    // Zero is accepted. Null skips both the check and the unboxing, and makes the value inherit
    // again.
    if (value != null && value.intValue() < 0)
      throw new IllegalArgumentException("negative value " + value);
    val = value;
  }

  @Override
  public InheritablePositiveInteger copy() {
    return (InheritablePositiveInteger) super.copy();
  }

  @Override
  public Class<?> getBaseClass() {
    return Integer.class;
  }

}
