/*
 * Concrete ReleaseException that forwards the given object unchanged.
 */
package de.evrirel.eedb.network.businessobjects;

public class ReleaseCurrentConfigurationException extends ReleaseException
{
  public ReleaseCurrentConfigurationException(Object object)
  { super(object);
  }

}
