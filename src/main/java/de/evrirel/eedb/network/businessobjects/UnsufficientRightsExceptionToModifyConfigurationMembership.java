/*
 * Rights exception for changing configuration membership; forwards its object to
 * UnsufficientRightsException.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsException;

public class UnsufficientRightsExceptionToModifyConfigurationMembership extends UnsufficientRightsException
{
  public UnsufficientRightsExceptionToModifyConfigurationMembership(Object object)
  { super(object);
  }
}
