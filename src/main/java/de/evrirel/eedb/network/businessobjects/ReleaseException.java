/*
 * Abstract base for release exceptions; only forwards the object to ObjectException.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.errorhandling.ObjectException;

public abstract class ReleaseException extends ObjectException
{
  public ReleaseException(Object pObject)
  { super(pObject);
  }
}
