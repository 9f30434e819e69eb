/*
 * Signals access visibility failures, such as AccessVisibility.named receiving an unregistered
 * name.
 */
package de.evrirel.eedb.network.businessobjects.most;

/**
 * Exception related to AccessVisibility
 */
public class AccessVisibilityException extends MOSTSpecificationException {
  public AccessVisibilityException() { super(); }
  public AccessVisibilityException(String message) { super(message); }
}
