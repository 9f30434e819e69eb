package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.fcat.error.XMLExportException;

/**
 * Throws this exception if the selection tries to export no block.
 * 
 */
public class NoBlocksSelectedForExportException extends XMLExportException {

    /**
     * Public Constructor <br>
     * Call the super constructor with the type <code>LocalizedException.TYPE.Error</code>
     */
    public NoBlocksSelectedForExportException() {
        // Always an Error; this exception never lowers itself to a warning.
        super(LocalizedException.TYPE.Error);
    }
}
