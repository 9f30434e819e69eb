/*
 * A text field for non-negative BigDecimal values that also accepts a lone "-" to mean that the
 * value is inherited. Its document rejects any edit whose resulting text does not match
 * BIG_POSITIVE_DECIMAL_PATTERN. resetBackground records whether the text is "-", and
 * getInheritableValue turns that flag or the parsed value into an InheritablePositiveBigDecimal.
 */
package de.tellevo.swing.text;

import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JInheritablePositiveBigDecimalValidatingField extends JBigDecimalValidatingField {

  /**
   * The whole text must be either exactly "-" or digits and dots only, so "12.5" and "" pass while
   * "-3" or "1e5" are refused. A "-" can only stand alone.
   */
  public static final Pattern BIG_POSITIVE_DECIMAL_PATTERN = Pattern.compile("-|[0-9\\.]*");

  public static class InheritableBigDecimalValidatingDocument extends TextValidatingDocument {

    @Override
    public boolean isValid(String proposedResult) {
      Matcher matcher = JInheritablePositiveBigDecimalValidatingField.BIG_POSITIVE_DECIMAL_PATTERN.matcher(proposedResult);
      return matcher.matches();
    }

  }

  /**
   * Set only in resetBackground, so getInheritableValue reflects the text passed to the latest
   * resetBackground call.
   */
  private boolean inherit = false;

  public JInheritablePositiveBigDecimalValidatingField() {
    super();
    setColumns(10);
    setDocument(new InheritableBigDecimalValidatingDocument());
  }

  public InheritablePositiveBigDecimal getInheritableValue() {
    InheritablePositiveBigDecimal iValue = new InheritablePositiveBigDecimal();
    if (this.inherit) {
      iValue.setInherit();
    }
    else {
      iValue.setValue(this.getValue());
    }
    return iValue;
  }

  @Override
  public void resetBackground(String pStringValue) {
    // Comparing in this order gives false for null text, so null counts as not inherited.
    this.inherit = "-".equals(pStringValue);
    if (this.inherit) {
      setBackground(getOriginalBackgroundColor());
    }
    else {
      super.resetBackground(pStringValue);
    }
  }

  @Override
  public BigDecimal getMinValue() {
    return BigDecimal.ZERO;
  }
  
  public void setInheritedValue(InheritedValue<?> inheritedValue) {
    // Expects the inherited value to be a BigDecimal; a null argument sets a null value.
    setValue(inheritedValue == null ? null : (BigDecimal) inheritedValue.getValue());
  }
  
}
