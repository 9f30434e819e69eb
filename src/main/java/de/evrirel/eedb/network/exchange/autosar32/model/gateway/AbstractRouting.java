/*
 * Base class shared by the gateway routings. It passes the parent gateway, the transformation, the
 * ECU and both buses to the superclass, and it offers lookups for triggerings that already exist
 * in the export model. Subclasses fill srcMsg and targetMsg from the triggerings they find.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.gateway;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.SignalTriggering;
import de.tellevo.util.StringUtilities;

public class AbstractRouting extends AbstractModelElement {

    /**
     * Message names taken from the found triggerings; each stays null when the lookup on its side
     * returned nothing.
     */
    protected String srcMsg;
    protected String targetMsg;

    public AbstractRouting(AutosarExportModel32 model, ASRGateway parent, Bus _srcBus, Bus _targetBus, ECU ecu,
            DBObject transformation) {
        super(model, parent,transformation, ecu, _srcBus, _targetBus);
    }

    /**
     * Returns the first PDU triggering whose structure and bus names both match, or null. Each
     * call scans every PDU triggering in the model.
     */
    protected PDUASRTriggering findPDUTriggering(String structureName, String busName) {
        for (PDUASRTriggering t : this.getModel().filterElementsByClass(PDUASRTriggering.class)) {
            if (StringUtilities.equals(t.getStructureName(), structureName) && StringUtilities.equals(t.getBusName(), busName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Same first-match scan as above, except that the signal name must match too; returns null
     * when no triggering fits.
     */
    protected SignalTriggering findSignalTriggering(String structureName, String busName, String signalName) {
        for (SignalTriggering t : this.getModel().filterElementsByClass(SignalTriggering.class)) {
            if (StringUtilities.equals(t.getMessageStructure(), structureName) && StringUtilities.equals(t.getBusName(), busName)
                && StringUtilities.equals(t.getSignalName(), signalName)) {
                return t;
            }
        }
        return null;
    }
}
