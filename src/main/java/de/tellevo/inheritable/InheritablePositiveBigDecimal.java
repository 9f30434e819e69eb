/*
 * Holds an optional BigDecimal that is inherited while null and must not be negative. The check
 * sits in primSetValue, and every setter in the hierarchy as well as the value constructors passes
 * through it.
 */
package de.tellevo.inheritable;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

/**
 * Inheritable decimal that is never negative; no value (null) means inherit.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritablePositiveBigDecimal extends InheritableNonNullValue<BigDecimal> {

  private static final long serialVersionUID = 1L;

  private BigDecimal val;

  public InheritablePositiveBigDecimal() {
    val = null;
  }

  public InheritablePositiveBigDecimal(final BigDecimal value) {
    setValue(value);
  }

  public InheritablePositiveBigDecimal(final int value) {
    // Converts the int exactly with scale zero, so -1 throws here just as a negative BigDecimal
    // would.
    setValue(BigDecimal.valueOf(value));
  }

  @Override
  public BigDecimal getValue() {
    return val;
  }

  /**
   * @throws IllegalArgumentException for a negative value.
   */
  @Override
  protected void primSetValue(final BigDecimal value) {
    // Zero has signum 0 and is accepted; null skips the check and means inherit.
    if (value != null && value.signum() < 0)
      throw new IllegalArgumentException("negative value " + value);
    val = value;
  }

  @Override
  public InheritablePositiveBigDecimal copy() {
    return (InheritablePositiveBigDecimal) super.copy();
  }

  @Override
  public Class<?> getBaseClass() {
    return BigDecimal.class;
  }

}
