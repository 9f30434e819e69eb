/*
 * Holds an optional Boolean that is inherited while null. Setting and clearing go through the base
 * class's setValue and setInherit, which both end in primSetValue, and getInherit only tests
 * getValue for null.
 */
package de.tellevo.inheritable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

import org.eclipse.persistence.annotations.Convert;

/**
 * Inheritable flag, stored as "JA"/"NEIN"; no value (null) means inherit.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritableBoolean extends InheritableNonNullValue<Boolean> {

  private static final long serialVersionUID = 1L;

  /**
   * A stored false is a value of its own; only null inherits.
   */
  @Convert("BooleanConverter")
  private Boolean val;

  public InheritableBoolean() {
    val = null;
  }

  public InheritableBoolean(final Boolean value) {
    setValue(value);
  }

  @Override
  public Boolean getValue() {
    return val;
  }

  @Override
  protected void primSetValue(final Boolean value) {
    val = value;
  }

  @Override
  public InheritableBoolean copy() {
    return (InheritableBoolean) super.copy();
  }

  @Override
  public Class<?> getBaseClass() {
    return Boolean.class;
  }

}
