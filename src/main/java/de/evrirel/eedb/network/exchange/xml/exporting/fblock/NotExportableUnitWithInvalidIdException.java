package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;

import java.text.MessageFormat;

/**
 * Throws this exception if the given unit has no valid id name
 * 
 */
public class NotExportableUnitWithInvalidIdException extends XMLExportException {
    private String unitName;

    /**
     * Public Constructor <br>
     * Create a not exportable unit with invalid id xml export exception by a given unitName.
     * 
     * @param unitName
     */
    public NotExportableUnitWithInvalidIdException(String unitName) {
        // Always of type Error.
        super(LocalizedException.TYPE.Error);
        this.unitName = unitName;
    }

    /**
     * Overriding the LocalizedException.getLocalizedMessage-Method <br>
     * Find the classbundle for this exception class and evaluate the string with the right id
     */
    public String getLocalizedMessage() {
        String message = getLocalizedMessage(this.getClass());
        // The unit name is the only argument and fills {0} in the bundle message; a null name is
        // formatted as "null".
        Object[] args = { unitName };
        return MessageFormat.format(message, args);
    }
}
