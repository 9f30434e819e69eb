/*
 * Text field whose input is checked by a shared BigDecimal validator and whose text converts to
 * and from BigDecimal. Text that cannot be parsed reads as null, and a null value is shown as
 * empty text.
 */
package de.tellevo.swing.text;

import de.tellevo.swing.text.validator.BigDecimalNumberValidator;
import de.tellevo.util.MaximalFractionNumberFormat;

import java.math.BigDecimal;
import java.util.Locale;

public class JBigDecimalTextField extends JValidatedTextField {
    /**
     * Every field shares this one validator instance.
     */
    public static final BigDecimalNumberValidator BIG_DECIMAL_VALIDATOR = new BigDecimalNumberValidator();


    public JBigDecimalTextField() {
        setValidator(BIG_DECIMAL_VALIDATOR);
    }


    public Object getObjectValue(String pProposedText) {
        // Uses the same parsing as getValue, so proposed text that cannot be parsed yields null.
        return getValue(pProposedText);
    }



    public BigDecimal getValue() {
        return getValue(getText());
    }

    private BigDecimal getValue(String pString) {
        try {
            return new BigDecimal(pString);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public void setValue(BigDecimal pValue) {
        // The English locale makes the decimal separator a period, the form that new BigDecimal in
        // getValue accepts.
        setText(pValue == null ? "" : MaximalFractionNumberFormat.getInstance(Locale.ENGLISH).format(pValue));
    }
}
