/*
 * Shared base for PDU and signal timing requirements; it adds no state and only hands model,
 * parent and UUID-relevant objects to AbstractModelElement.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.timing;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;

/**
 * Basisklasse der Timing-Anforderungen (PDU und Signal).
 */
public class AbstractTimingRequirement extends AbstractModelElement {

    /*------------------------------------------
    * 
    *  C'Tors
    * 
    *-----------------------------------------*/
    
    public AbstractTimingRequirement(AutosarExportModel32 model,
            AbstractModelElement parent,
            IDBObject... uuidRelevants) {
        // The varargs may be empty; the PDU requirement and the signal-only
        // SignalTimingRequirement constructor pass none.
        super(model, parent, uuidRelevants);
    }
}
