/*
 * Concrete ReleaseException that forwards the affected object unchanged.
 */
package de.evrirel.eedb.network.businessobjects;

public class ReleaseActiveECUException extends ReleaseException
{
  public ReleaseActiveECUException(Object pObject)
  { super(pObject);
  }
}
