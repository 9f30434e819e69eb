/*
 * Number field for BigDecimal values. Its document rejects edits that would leave anything other
 * than an optional sign followed by digits and periods. Parsed values are then checked against
 * nullability, the min/max bounds and an optional limit on digits after the period. Each value
 * that passes is stored as the last correct value, which getValue returns whenever the text is out
 * of range or cannot be parsed. The background switches to the error colour for bad input. Bounds
 * given as other Number types are converted to BigDecimal so that the casts in isErrorValue hold.
 */
package de.tellevo.swing.text;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JBigDecimalValidatingField extends JNumberValidatingField {
    /**
     * Partial input such as "-", "." or "1.2.3" matches, and so does empty text, so typing can go
     * on; parsing decides later whether the text is a number.
     */
    public static final Pattern BIG_DECIMAL_PATTERN = Pattern.compile("[-+]?[0-9\\.]*");
    /**
     * -1 means the number of digits after the period is not limited.
     */
    private int decimalPlaces = -1;

    public static class BigDecimalValidatingDocument extends TextValidatingDocument {
        public boolean isValid(String proposedResult) {
            // The whole proposed text must match: "12.5" and "-" pass, while "1e3" and "1,5" fail.
            Matcher matcher = BIG_DECIMAL_PATTERN.matcher(proposedResult);
            return matcher.matches();
        }
    }


    public JBigDecimalValidatingField() {
        setColumns(10);
        setDocument(new BigDecimalValidatingDocument());
    }

    public JBigDecimalValidatingField(BigDecimal pMinValue, BigDecimal pMaxValue) {
        // The bounds go through this class's setMinValue and setMaxValue, which convert them to
        // BigDecimal.
        this();
        setMinValue(pMinValue);
        setMaxValue(pMaxValue);
    }

    public boolean isErrorValue(Number pValue) {
        // Casting null yields null without throwing, so this cast can come before the null checks.
        BigDecimal bdValue = (BigDecimal)pValue;
        // Null is an error only when the field is not nullable; a nullable field accepts it,
        // skipping both bound checks.
        if (pValue == null && !isNullable()) {
            return true;
        }
        if (getMinValue() != null && pValue != null) {
            BigDecimal minBdValue = (BigDecimal) getMinValue();
            if (bdValue.compareTo(minBdValue) < 0) {
                return true;
            }
        }
        if (getMaxValue() != null && pValue != null) {
            BigDecimal maxBdValue = (BigDecimal) getMaxValue();
            if (bdValue.compareTo(maxBdValue) > 0) {
                return true;
            }
        }
        // Reads the current text, not pValue. With decimalPlaces 2 and text "3.145", the index of
        // '.' is 1, ".145" has length 4, and 4 - 1 = 3 > 2, so the value is an error. Text that
        // starts with '.' has index 0 and is never flagged.
        if (decimalPlaces != -1 && getText() != null){
            return getText().indexOf('.') >  0 && (getText().substring(getText().indexOf('.')).length() - 1 > decimalPlaces);
        }
        return false;
    }

    public void resetBackground(String pStringValue){
        // Disabled or read-only fields keep their current background.
        if (isEnabled() && isEditable()) {
            try {
                // Parses the current text; pStringValue is not read.
                BigDecimal value = new BigDecimal(getText());
                if (isErrorValue(value)) {
                    setBackground(getErrorColor());
                } else {
                    // Only a value that passes every check becomes the last correct value.
                    setLastCorrectValue(value);
                    setBackground(getOriginalBackgroundColor());
                }
            } catch (NumberFormatException ex) {
                // Empty text counts as a valid null only for nullable fields; text like "-" or "."
                // fails parsing and shows the error colour.
                if (getText().length() == 0 && isNullable()){
                    setLastCorrectValue(null);
                    setBackground(getOriginalBackgroundColor());
                } else {
                    setBackground(getErrorColor());
                }
            }
        }
    }

    public BigDecimal getValue() {
        BigDecimal value;
        try {
            BigDecimal currentValue = new BigDecimal(getText());
            // An out-of-range or over-precise entry returns the last correct value, so callers see
            // the previous good number rather than the typed one.
            if (isErrorValue(currentValue)) {
                value = (BigDecimal) getLastCorrectValue();
            } else {
                setLastCorrectValue(currentValue);
                value = currentValue;
            }
        } catch (NumberFormatException ex) {
            // Empty text on a nullable field gives null; any other text that cannot be parsed
            // falls back to the last correct value.
            if (getText().length() == 0 && isNullable()) {
                value = null;
            } else {
                value = (BigDecimal)getLastCorrectValue();
            }
        }
        return value;

    }

    public void setValue(Number pValue) {
        // Other Number types are converted through toString, so Integer 5 is stored as BigDecimal
        // 5 and Double 0.1 as 0.1.
        setLastCorrectValue(pValue == null || pValue instanceof BigDecimal ? pValue : new BigDecimal(pValue.toString()));
        setText(pValue == null ? "" : getDisplayString(pValue, true));
        resetBackground();
    }

    /**
     * BigDecimal and Double values lose their trailing zeros and never use exponent form. With
     * withDecimalZero, whole numbers also get ".0". For example, 2.50 becomes "2.5", and 100
     * strips to 1E+2, prints as "100" and ends as "100.0". Other Number types use plain toString.
     */
    private String getDisplayString(Number pValue, boolean withDecimalZero) {
        String result;
        if (pValue instanceof Double) {
            result = BigDecimal.valueOf((Double)pValue).stripTrailingZeros().toPlainString();
            if (result.indexOf('.') == -1 && withDecimalZero) {
                result = result + ".0";
            }
        } else {
            result = pValue.toString();
            if (pValue instanceof BigDecimal) {
                result = ((BigDecimal)pValue).stripTrailingZeros().toPlainString();
                if (result.indexOf('.') == -1 && withDecimalZero) {
                    result = result + ".0";
                }
            }
        }
        return result;
    }

    public void setMinValue(Number pMinValue) {
        // Non-BigDecimal bounds are converted through toString so that isErrorValue can cast them
        // to BigDecimal.
        if (pMinValue == null || pMinValue instanceof BigDecimal){
            super.setMinValue(pMinValue);
        } else {
            super.setMinValue(new BigDecimal(pMinValue.toString()));
        }
    }

    public void setMaxValue(Number pMaxValue) {
        // Same conversion as setMinValue, so the maximum is always stored as null or a BigDecimal.
        if (pMaxValue == null || pMaxValue instanceof BigDecimal){
            super.setMaxValue(pMaxValue);
        } else {
            super.setMaxValue(new BigDecimal(pMaxValue.toString()));
        }
    }

    /**
     * Any value other than -1 turns on the decimal-place check in isErrorValue.
     */
    public void setDecimalPlaces(int i) {
        decimalPlaces = i;
    }
}
