/*
 * Common base for diagnostic PDUs that only forwards its three constructor forms to AbstractPDU
 * and adds no behaviour.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;

public abstract class AbstractDiagnosticPDU extends AbstractPDU {

    /**
     * Takes a message name rather than a Message; the short name becomes msgName__busName.
     */
    public AbstractDiagnosticPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, String msgName) {
        super(model, p, bus, msgName);

    }

    /**
     * Sets no short name; only the given objects are passed on as UUID-relevant objects.
     */
    public AbstractDiagnosticPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg,
            IDBObject... uuidRelevants) {
        super(model, p, bus, msg, uuidRelevants);
    }

    public AbstractDiagnosticPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg) {
        super(model, p, bus, msg);
    }

}
