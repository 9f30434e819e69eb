package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class for the content of a KMatrix
 */

public class KMatrixContent
{

  private ArrayList<KMatrixContentEntry> listOfContents;

  public KMatrixContent ()
  {
    listOfContents = new ArrayList<KMatrixContentEntry> ();
  }

  /**
   * Returns true in case the Message is not already in the list of content entries.
   */
  public boolean canBeAdded (Message message)
  {
    // Messages without an id are never added, since duplicates are detected by comparing ids.
    if(message == null || message.getId() == null)
    {
      return false;
    }
    
    // This is a linear scan, so filling the content costs quadratic time in the number of
    // messages.
    for(KMatrixContentEntry contEntry : listOfContents)
    {
      if(contEntry.getMessage().getId().compareTo(message.getId()) == 0)
      {
        return false;
      }
    }
    return true;
  }

  public void addNewContentEntry (Message message, int line)
  {
    KMatrixContentEntry entry = new KMatrixContentEntry (message, line);
    listOfContents.add (entry);
  }

  public ArrayList<KMatrixContentEntry> getEntries ()
  {
    // This returns the live list, so sorting or changing it also changes this content.
    return listOfContents;
  }

  /**
   * Returns a filtered list of content entries.
   * 
   * @param filterEID
   *          If true, only entries with messages of type EID are returned otherwise only the other messages.
   */
  public List<KMatrixContentEntry> getEntriesFiltered (boolean filterEID)
  {
    List<KMatrixContentEntry> filteredEntries = new ArrayList<KMatrixContentEntry> ();
    for (KMatrixContentEntry e : getEntries ())
    {
      // filterEID true keeps only EID frames and false keeps only the others, so the two results
      // split the list with no overlap.
      if ((filterEID && e.isEID ()) || (!filterEID && !e.isEID ()))
        filteredEntries.add (e);
    }
    return filteredEntries;
  }
}
