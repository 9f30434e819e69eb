/*
 * Holds an optional KLEMME15AUS constant that is inherited while null. The base class routes
 * setValue and setInherit to primSetValue and derives getInherit from getValue. copy gives a
 * shallow clone that shares the constant.
 */
package de.tellevo.inheritable;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Inheritable clamp 15 off behaviour of a transfer, stored as the enum name; no value (null) means
 * inherit.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritableKlemme15AusType extends InheritableNonNullValue<AbstractTransfer.KLEMME15AUS> {

  private static final long serialVersionUID = 1L;

  /**
   * Stored by constant name, so renaming a constant no longer matches existing rows, while
   * reordering the constants does not affect them.
   */
  @Enumerated(EnumType.STRING)
  private AbstractTransfer.KLEMME15AUS val;

  public InheritableKlemme15AusType() {
    val = null;
  }

  /**
   * Passing null gives an inheriting value, the same as the no-argument constructor.
   */
  public InheritableKlemme15AusType(final AbstractTransfer.KLEMME15AUS value) {
    setValue(value);
  }

  @Override
  public AbstractTransfer.KLEMME15AUS getValue() {
    return val;
  }

  @Override
  protected void primSetValue(final AbstractTransfer.KLEMME15AUS value) {
    val = value;
  }

  @Override
  public InheritableKlemme15AusType copy() {
    return (InheritableKlemme15AusType) super.copy();
  }

  @Override
  public Class<?> getBaseClass() {
    return AbstractTransfer.KLEMME15AUS.class;
  }

}
