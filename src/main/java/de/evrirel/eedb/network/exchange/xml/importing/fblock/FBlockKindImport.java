/*
 * Keeps the FBlockKind element's text as this node's business object and hands it straight to the
 * parent through the inherited appendToParent.
 */
package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

/**
 * implements the import specialities of the FBlockKind.
 * 
 */
public class FBlockKindImport extends Import {

    @Override
    public void basicUniqueConvert(ImportContext context) {
        setBusinessObject(getPCdata());
        appendToParent(context);
    }
}
