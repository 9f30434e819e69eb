/*
 * Warning-level export exception tied to one parameter, whose message is a localized pattern
 * filled with that parameter's name and number.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

public class ParameterWithOverlappingRangesFIBEXMOSTExportException extends FIBEXMOSTParameterException {

    public ParameterWithOverlappingRangesFIBEXMOSTExportException(final AbstractParameter pParameter) {
        super(LocalizedException.TYPE.Warning, pParameter);
    }

    @Override
    public String getLocalizedMessage() {
        // Passing getClass() rather than a fixed class lets the pattern lookup follow the runtime
        // class.
        final String message = this.getLocalizedMessage(getClass());

        // With only one argument, the pattern can use only {0}; MessageFormat prints any higher
        // placeholder literally.
        final Object[] args = {
                (getParameter()).getNameAndNumber() };

        return MessageFormat.format(message, args);
    }
}
