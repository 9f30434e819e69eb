/*
 * Holds one reason text, fixed at construction and read via getReasonString.
 */
package de.evrirel.eedb.network.businessobjects;

public class UnmodifiableReason
{
  private String reason;

  public UnmodifiableReason(String pReason)
  { reason = pReason;
  }

  public String getReasonString()
  { return reason;
  }

}
