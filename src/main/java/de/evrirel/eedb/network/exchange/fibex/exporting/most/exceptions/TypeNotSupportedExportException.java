/*
 * Error-level export exception for a parameter whose base type is reported alongside it. The
 * message pattern receives the parameter's name and number, then the base type string.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

public class TypeNotSupportedExportException extends FIBEXMOSTParameterException {

    /**
     * This is the base type as passed by the caller, stored unchanged and used only as message
     * argument {1}.
     */
    private final String baseType;

    public TypeNotSupportedExportException(final AbstractParameter pParameter, final String pBaseType) {
        super(LocalizedException.TYPE.Error, pParameter);
        this.baseType = pBaseType;
    }

    @Override
    public String getLocalizedMessage() {
        final String message = this.getLocalizedMessage(getClass());

        // The order is name and number as {0} and base type as {1}; a null base type is formatted
        // by MessageFormat as the text "null".
        final Object[] args = {
                (getParameter()).getNameAndNumber(),
                this.baseType };

        return MessageFormat.format(message, args);
    }

}
