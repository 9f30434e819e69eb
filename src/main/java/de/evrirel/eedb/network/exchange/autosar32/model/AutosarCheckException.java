/*
 * Validation exception carrying a result text and the id of the element it concerns. Its message
 * combines the inherited type with that text.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;

import java.math.BigInteger;

public class AutosarCheckException extends AutosarEmptyFieldValidationException {

    private final String result;
    private final BigInteger elementId;

    public AutosarCheckException(String result, BigInteger elementId) {
        this.result = result;
        this.elementId = elementId;
    }

    @Override
    public String getLocalizedMessage() {
        // The message is the type's text, then " - ", then the stored result.
        return getType().toString() + " - " + result;
    }

    /**
     * Returns the id stored at construction, which lets callers relate the failure to an exported
     * element.
     */
    public final BigInteger getElementId() {
        return elementId;
    }
}
