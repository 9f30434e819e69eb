/*
 * Concrete ReleaseException passing its object straight to the superclass.
 */
package de.evrirel.eedb.network.businessobjects;

public class ReleaseLastConfigurationException extends ReleaseException
{
  public ReleaseLastConfigurationException(Object object)
  { super(object);
  }
}
