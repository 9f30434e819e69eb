/*
 * A text field for non-negative integers in which a lone "-" stands for an inherited value. It
 * replaces its document with one that accepts only texts matching POSITIVE_INTEGER_PATTERN.
 * resetBackground sets the inherit flag from the given text, and getInheritableValue builds an
 * InheritablePositiveInteger from either that flag or getValue.
 */
package de.tellevo.swing.text;

import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Die Klasse stellt ein Eingabefeld dar, welches nur Zahlen akzeptiert, wobei
 * negative Zahlen generell verboten sind.
 * <ul>
 * <li>negative Zahlen generell verboten</li>
 * <li>"-" steht fuer einen geerbten Wert</li>
 * </ul>
 */
public class JInheritablePositiveIntegerValidatingField extends JIntegerValidatingField {

  /**
   * Pattern, welches ein gueltiges Textfeld repraesentiert
   */
  public static final Pattern POSITIVE_INTEGER_PATTERN = Pattern.compile("(-)|([0-9a-fxA-FX]*)");

  public static class InheritablePositiveIntegerValidatingDocument extends TextValidatingDocument {

    @Override
    public boolean isValid(String proposedResult) {
      // Tested against the whole proposed text after the edit: "0x1F", "42" and "" pass, while
      // "-5" or "--" are refused because "-" may only stand alone.
      Matcher matcher = POSITIVE_INTEGER_PATTERN.matcher(proposedResult);
      return matcher.matches();
    }

  }

  /**
   * Reflects the text given to the latest resetBackground call; getInheritableValue reads it
   * rather than the current text.
   */
  private boolean inherit = false;

  public JInheritablePositiveIntegerValidatingField() {
    super();
    setColumns(10);
    setDocument(new InheritablePositiveIntegerValidatingDocument());
  }

  public InheritablePositiveInteger getInheritableValue() {
    InheritablePositiveInteger iValue = new InheritablePositiveInteger();
    if (inherit) {
      iValue.setInherit();
    }
    else {
      iValue.setValue(getValue());
    }
    return iValue;

  }

  @Override
  public void resetBackground(String pStringValue) {
    // The null check keeps a cleared field from counting as inherited.
    inherit = pStringValue != null && pStringValue.equals("-");
    if (inherit) {
      // The inherited marker gets the original background instead of the range check that the
      // superclass applies to numbers.
      setBackground(getOriginalBackgroundColor());
    }
    else {
      super.resetBackground(pStringValue);
    }
  }

  @Override
  public Number getMinValue() {
    // Lower bound 0, which together with the pattern keeps negative numbers out.
    return 0;
  }

  public void setInheritedValue(InheritedValue<?> inheritedValue) {
    // Expects an Integer inside the InheritedValue; null sets a null value.
    setValue(inheritedValue == null ? null : (Integer) inheritedValue.getValue());
  }

}
