package de.tellevo.inheritable;

/**
 * Thrown when an object refuses a change of one of its inheritable values in a configuration; the
 * message tells the user why.
 */
public class InheritedValueChangeException extends Exception {

  /**
   * Fixed so that serialized instances stay readable when the class changes compatibly.
   */
  private static final long serialVersionUID = 1L;

  public InheritedValueChangeException(final String message) {
    super(message);
  }

}
