/*
 * Localized exception for Kennungsfolgen export errors, with a no-argument constructor and a
 * message constructor.
 */
package de.evrirel.eedb.network.exchange.kennfolgen;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

/**
 * 
 *  Exception for Kennungsfolgen export errors
 */
public class KennungsfolgenExportException extends LocalizedException {

    public KennungsfolgenExportException() {
    }

    public KennungsfolgenExportException(String s) {
        super(s);
    }
}
