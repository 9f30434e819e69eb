/*
 * Warning-level export exception for one parameter, whose message is a localized pattern filled
 * with that parameter's name and number.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

public class RecordParameterWithoutRecordFieldsFIBEXMOSTExportException extends FIBEXMOSTParameterException {

    public RecordParameterWithoutRecordFieldsFIBEXMOSTExportException(final AbstractParameter pParameter) {
        super(LocalizedException.TYPE.Warning, pParameter);
    }

    @Override
    public String getLocalizedMessage() {
        // getClass() makes the pattern lookup follow the runtime class rather than a fixed one.
        final String message = this.getLocalizedMessage(getClass());

        // The single argument is {0}; MessageFormat leaves any other placeholder in the pattern as
        // literal text.
        final Object[] args = {
                (getParameter()).getNameAndNumber() };

        return MessageFormat.format(message, args);
    }
}
