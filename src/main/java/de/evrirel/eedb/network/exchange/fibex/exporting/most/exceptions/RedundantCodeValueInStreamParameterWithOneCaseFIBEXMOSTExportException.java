/*
 * Warning-level export exception for one parameter, whose localized message pattern receives the
 * parameter's name and number as its only argument.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

public class RedundantCodeValueInStreamParameterWithOneCaseFIBEXMOSTExportException extends FIBEXMOSTParameterException {

    public RedundantCodeValueInStreamParameterWithOneCaseFIBEXMOSTExportException(final AbstractParameter pParameter) {
        super(LocalizedException.TYPE.Warning, pParameter);
    }

    @Override
    public String getLocalizedMessage() {
        // getClass() keys the pattern lookup on the runtime class.
        final String message = this.getLocalizedMessage(getClass());

        // Only {0} is supplied, so the pattern must not rely on {1} or higher, which would print
        // literally.
        final Object[] args = {
                (getParameter()).getNameAndNumber() };

        return MessageFormat.format(message, args);
    }
}
