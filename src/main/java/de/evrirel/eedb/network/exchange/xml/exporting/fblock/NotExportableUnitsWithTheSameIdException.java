package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;

import java.text.MessageFormat;

/**
 * Throws this exception if two given units have the same id name
 * 
 */
public class NotExportableUnitsWithTheSameIdException extends XMLExportException {
    private String unitName1,  unitName2;

    /**
     * Public Constructor <br>
     * Create a not exportable units with the same id xml export exception by two given <code>unitNames</code>
     * @param unitName1
     * @param unitName2
     */
    public NotExportableUnitsWithTheSameIdException(String unitName1,
            String unitName2) {
        // Always of type Error.
        super(LocalizedException.TYPE.Error);
        this.unitName1 = unitName1;
        this.unitName2 = unitName2;
    }

    /**
     * Overriding the LocalizedException.getLocalizedMessage-Method <br>
     * Find the classbundle for this exception class and evaluate the string with the right id
     */
    public String getLocalizedMessage() {
        String message = getLocalizedMessage(this.getClass());
        // The order matters: {0} is the first unit name and {1} the second, as given to the
        // constructor.
        Object[] args = { unitName1, unitName2 };
        return MessageFormat.format(message, args);
    }
}
