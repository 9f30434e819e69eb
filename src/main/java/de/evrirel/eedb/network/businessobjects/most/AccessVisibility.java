package de.evrirel.eedb.network.businessobjects.most;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value object for the attribute of MOST objects that is relevant for
 * customer deliveries. 
 */
public final class AccessVisibility  implements Serializable {
  private String name; 
  /**
   * The instances are declared before the static block, so they exist when registration runs.
   * Reordering the block above the constants would add nulls.
   */
  private static List<AccessVisibility> accessVisibilities = 
    new ArrayList<AccessVisibility>(3);

  public static final AccessVisibility PUBLIC      = new AccessVisibility("public");
  public static final AccessVisibility PRIVATE     = new AccessVisibility("private");
  public static final AccessVisibility PRELIMINARY = new AccessVisibility("preliminary");
  /** registers all instances */
  static {
    accessVisibilities.add(PUBLIC);
    accessVisibilities.add(PRIVATE);
    accessVisibilities.add(PRELIMINARY);
  }

  /**
   * Constructor for enumeration entries. It is private so that 
   * nobody can create new instances from outside.
   */
   private AccessVisibility(String name) { setName(name); }
   
  /** @return all existing instances of this enumeration type */
  public static List<AccessVisibility> getAllInstances() { return accessVisibilities; }
  
  /** @return a List of String with the names */
  public static List<String> getAllNames() {
    List<String> names = new ArrayList<String>();
    for (AccessVisibility acc : accessVisibilities) { names.add(acc.getName()); }
    return names; 
  }
  
  /** @return the <em>ordinary</em> default visibility */
  public static AccessVisibility getDefault() { return AccessVisibility.PUBLIC; }
  
  public String getName() { return name; }
  
  /**
   * Find an access visibility by its name
   */
  public static AccessVisibility named(String pName) throws AccessVisibilityException {
    for (AccessVisibility accessVisibility : accessVisibilities) {
      if (pName.equals(accessVisibility.getName()))  { return accessVisibility; }
    }
    throw new AccessVisibilityException("Unknown access visibility: " + pName);
  }
  
  /**
   * Replaces a deserialized copy with the registered constant, so identity comparison with PUBLIC
   * etc. keeps working. named never returns null; unknown names throw AccessVisibilityException.
   */
  private Object readResolve() throws java.io.InvalidObjectException, 
        AccessVisibilityException {
    AccessVisibility result = named(getName());
    if (result != null) {
      return result;
    } else {
      String message = "unknown MOSTAccessVisibility: " + getName();
      throw new java.io.InvalidObjectException(message);
    }
  }
    
  private void setName(String name) { this.name = name; }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString();
   */
  public String toString() { return getName(); } 
}
