/*
 * Rights exception for visibility changes; accepts only IVisibilityFlag objects and forwards them.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsException;

public class UnsufficientRightsToModifyVisibilityException extends UnsufficientRightsException
{
  public UnsufficientRightsToModifyVisibilityException(IVisibilityFlag obj)
  { super(obj);
  }
}
