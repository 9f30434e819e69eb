/*
 * Stateless subtype whose message comes only from its class-keyed localized text.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

public class ByteOrderNotSupportedFIBEXMOSTImportException
    extends FIBEXMOSTImportException {

}
