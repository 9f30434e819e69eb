package de.tellevo.inheritable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

import org.eclipse.persistence.annotations.Convert;

/**
 * Inheritable text. Unlike the non-null values it keeps its inherit flag in a field (and column) of
 * its own, so an empty or null text can be set explicitly.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritableString extends InheritableValue<String> {

  private static final long serialVersionUID = 1L;

  private String val;

  /**
   * The flag is separate so that null or "" can be set explicitly; getValue alone cannot tell an
   * explicit null from inheriting.
   */
  @Convert("BooleanConverter")
  private boolean inherit = true;

  /**
   * Creates an inheriting value.
   */
  public InheritableString() {
  }

  /**
   * Creates a value of its own, which may be null.
   */
  public InheritableString(final String value) {
    setValue(value);
  }

  @Override
  public String getValue() {
    return val;
  }

  @Override
  public void setValue(final String value) {
    val = value;
    // Any call, even with null, ends inheriting.
    inherit = false;
  }

  @Override
  public boolean getInherit() {
    return inherit;
  }

  @Override
  public void setInherit() {
    // The text is cleared so an inheriting value holds none.
    val = null;
    inherit = true;
  }

  @Override
  public InheritableString copy() {
    return (InheritableString) super.copy();
  }

}
