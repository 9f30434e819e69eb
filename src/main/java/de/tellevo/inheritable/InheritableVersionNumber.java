package de.tellevo.inheritable;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Convert;

/**
 * Inheritable {@link VersionNumber} of an element, stored as number, configuration referred to and
 * inherit flag.
 */
@Embeddable
@Access(AccessType.FIELD)
public class InheritableVersionNumber extends InheritableValue<VersionNumber> {

  private static final long serialVersionUID = 1L;

  @Column(name = "VERSION_NUMBER")
  private String version;

  @ManyToOne
  @JoinColumn(name = "VERSION_NUMBER_CONFIG_ID")
  private Configuration configuration;

  /**
   * The column names are fixed, so the owning entity's table must have exactly these columns.
   */
  @Column(name = "VERSION_NUMBER_INHERIT")
  @Convert("BooleanConverter")
  private boolean inherit = true;

  /**
   * Creates an inheriting value.
   */
  public InheritableVersionNumber() {
  }

  /**
   * Creates an inheriting value or, with false, one of its own without number.
   */
  public InheritableVersionNumber(final boolean inherit) {
    // With false the value is set but empty: getValue then gives a VersionNumber with null number
    // and null configuration, not null.
    this.inherit = inherit;
  }

  /**
   * Creates a value of its own: the given number.
   */
  public InheritableVersionNumber(final String version) {
    // A number without configuration.
    setValue(new VersionNumber(version, null));
  }

  /**
   * Creates a value of its own: the number of the given configuration.
   */
  public InheritableVersionNumber(final Configuration configuration) {
    // A configuration without a number of its own.
    setValue(new VersionNumber(null, configuration));
  }

  /**
   * Creates a value of its own; null means one without number.
   */
  public InheritableVersionNumber(final VersionNumber value) {
    setValue(value);
  }

  /**
   * @return null while inheriting.
   */
  @Override
  public VersionNumber getValue() {
    // Builds a new object on each call, so changes to the result are not stored; use setValue.
    return inherit ? null : new VersionNumber(version, configuration);
  }

  @Override
  public void setValue(final VersionNumber value) {
    // Only number and configuration are taken over; null gives a value of its own with neither.
    version = value == null ? null : value.getVersion();
    configuration = value == null ? null : value.getConfiguration();
    inherit = false;
  }

  @Override
  public boolean getInherit() {
    return inherit;
  }

  @Override
  public void setInherit() {
    // Both are cleared so an inheriting value keeps nothing in its columns.
    version = null;
    configuration = null;
    inherit = true;
  }

  @Override
  public InheritableVersionNumber copy() {
    return (InheritableVersionNumber) super.copy();
  }

}
