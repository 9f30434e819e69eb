/*
 * Pairs a message with the matrix line where it was written, and forwards name, hex protocol id
 * and EID queries to that message.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;

/**
 * Container class for a single entry in the content sheet of a KMatrix.
 */

public class KMatrixContentEntry
{
  private Message message;
  /**
   * The content sheet adds offsets to this value to build the hyperlink target and the displayed
   * row number.
   */
  public int      line;

  public KMatrixContentEntry (Message message, int line)
  {
    this.message = message;
    this.line = line;
  }

  public String getMessageName ()
  {
    return message.getName ();
  }

  public String getProtocolIdAsHexString ()
  {
    return message.getProtocolIdAsHexString ();
  }

  public int getLine ()
  {
    return line;
  }

  public Message getMessage ()
  {
    return message;
  }

  public boolean isEID ()
  {
    return message.isEIDFrame ();
  }

  @Override
  public String toString ()
  {
    return message.getName ();
  }

}
