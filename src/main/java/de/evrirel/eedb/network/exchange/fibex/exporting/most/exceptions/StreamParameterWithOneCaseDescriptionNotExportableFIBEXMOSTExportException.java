/*
 * Warning-level export exception for one parameter, whose message names the stream kind as well as
 * the parameter. The kind is derived from the parameter's property type when the message is built.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.text.MessageFormat;

public class StreamParameterWithOneCaseDescriptionNotExportableFIBEXMOSTExportException extends
        FIBEXMOSTParameterException {

    public StreamParameterWithOneCaseDescriptionNotExportableFIBEXMOSTExportException(final AbstractParameter pParameter) {
        super(LocalizedException.TYPE.Warning, pParameter);
    }

    @Override
    public String getLocalizedMessage() {
        final String message = this.getLocalizedMessage(getClass());
        // Any property that isn't a ParameterShortStreamProperty, including null, yields "Stream",
        // because instanceof is false for null.
        final boolean isShortStreamParameter = getParameter().getProperty() instanceof ParameterShortStreamProperty;
        final String streamType = isShortStreamParameter ? "ShortStream" : "Stream";
        // The stream type is {0} and the name-and-number is {1}, so the pattern must use this
        // order. For example, a short-stream property gives "ShortStream" as {0}.
        final Object[] args = {
                streamType,
                (getParameter()).getNameAndNumber() };

        return MessageFormat.format(message, args);
    }
}
