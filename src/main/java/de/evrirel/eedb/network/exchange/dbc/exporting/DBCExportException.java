package de.evrirel.eedb.network.exchange.dbc.exporting;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

/**
 * Base exception class for all exceptions occurred during the DBC export.
 */
public abstract class DBCExportException extends LocalizedException {

}
