package de.evrirel.eedb.network.businessobjects.most;

/**
 * Interface for the implementation of an {@link AccessVisibility} attribute.
 */
public interface AccessVisible {
  public AccessVisibility getAccessVisibility();
  public void setAccessVisibility(AccessVisibility accessVisibility);
  /** Sets the access visibility by its name */
  public void setAccessVisibilityAsString(String accessVisibilityString) 
    throws  AccessVisibilityException;
  /*
   * Typically implemented as
   * <pre>
   *   public String getAccessVisibilityAsString() {
   *     return getAccessVisibility().getName();
   *   }
   * </pre>
   */
  public String getAccessVisibilityAsString();
}
