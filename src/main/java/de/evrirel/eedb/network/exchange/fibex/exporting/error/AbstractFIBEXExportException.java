package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

/**
 * Base exception class for all subclasses used to report exceptions as they occur while FIBEX export is performed.
 * 
 */
public abstract class AbstractFIBEXExportException extends LocalizedException {

}
