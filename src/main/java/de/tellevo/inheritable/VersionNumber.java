package de.tellevo.inheritable;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.io.Serializable;
import java.util.Objects;

/**
 * The version number of an element in a configuration: either a number of its own or the number of
 * a configuration it refers to.
 */
public class VersionNumber implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * No number at all; the value of elements without version number settings.
   */
  public static final VersionNumber DEFAULT = new VersionNumber(null, null);

  private final String version;

  private final Configuration configuration;

  public VersionNumber(final String version, final Configuration configuration) {
    this.version = version;
    this.configuration = configuration;
  }

  /**
   * @return the number of its own, or null.
   */
  public String getVersion() {
    return version;
  }

  /**
   * @return the configuration whose number is used, or null.
   */
  public Configuration getConfiguration() {
    return configuration;
  }

  /**
   * @return the number of the configuration referred to, if any, else the number of its own.
   */
  public String getVersionNumber() {
    // A referenced configuration wins even when an own number is set, e.g. own "1.2" with a
    // configuration numbered "3" gives "3".
    return configuration != null ? configuration.getNumber() : version;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof VersionNumber))
      return false;
    final VersionNumber o = (VersionNumber) obj;
    // The configuration is compared by identity, not by equals, so two numbers are equal only when
    // they refer to the same configuration object.
    return Objects.equals(version, o.version) && configuration == o.configuration;
  }

  @Override
  public int hashCode() {
    return Objects.hash(version, configuration);
  }

  /**
   * @return the effective number, "" if there is none.
   */
  @Override
  public String toString() {
    final String res = getVersionNumber();
    return res == null ? "" : res;
  }

}
