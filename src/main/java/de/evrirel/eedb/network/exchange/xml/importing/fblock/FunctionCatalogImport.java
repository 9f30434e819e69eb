/*
 * Creates a Configuration through instanciateClass with the import context, so the function
 * catalog element is represented by a session configuration object.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * 
 * Creates the Function catalog import object
 * 
 */
public class FunctionCatalogImport extends Import {

    @Override
    public Object createBusinessObject(ImportContext importContext) {
        return instanciateClass(importContext, Configuration.class);
    }

}
