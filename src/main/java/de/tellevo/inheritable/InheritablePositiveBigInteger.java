/*
 * Holds an optional BigInteger that is inherited while null and must not be negative. setValue and
 * setInherit from the base class both end in primSetValue, where the check is made.
 */
package de.tellevo.inheritable;

import java.math.BigInteger;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

/**
 * Inheritable big integer that is never negative; no value (null) means inherit.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritablePositiveBigInteger extends InheritableNonNullValue<BigInteger> {

  private static final long serialVersionUID = 1L;

  private BigInteger val;

  public InheritablePositiveBigInteger() {
    val = null;
  }

  public InheritablePositiveBigInteger(final BigInteger value) {
    // A negative argument makes construction itself fail, with the exception thrown by
    // primSetValue.
    setValue(value);
  }

  @Override
  public BigInteger getValue() {
    return val;
  }

  /**
   * @throws IllegalArgumentException for a negative value.
   */
  @Override
  protected void primSetValue(final BigInteger value) {
    // signum is -1, 0 or 1, so zero is kept and only values below zero are rejected.
    if (value != null && value.signum() < 0)
      throw new IllegalArgumentException("negative value " + value);
    val = value;
  }

  @Override
  public InheritablePositiveBigInteger copy() {
    return (InheritablePositiveBigInteger) super.copy();
  }

  @Override
  public Class<?> getBaseClass() {
    return BigInteger.class;
  }

}
