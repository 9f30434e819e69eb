/*
 * A signal port that covers a whole message, as a signal group, rather than one signal position.
 * It is named from the message with prefix SP_ and an _Rx or _Tx suffix.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;

import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;

public class EcuSignalGroupPort extends AbstractSignalPort {

    private final static String TX = "_Tx";
    private final static String RX = "_Rx";
    private final static String SP = "SP_";

    public EcuSignalGroupPort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus,
            ECU ecu, Message msg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, KMatrixSymbol s) {
        // The ECU filter is built from every ECU the model returns for this secure message on this
        // bus, not just the given ECU. The CPU-port filter is built from the message structure.
        super(model, connector, ecu, getShortNameFromElement(bus), getShortNameFromElement(msg),
        dir,

        s, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(model.getEcusBySecureMsg(msg, bus, ecu)),

        FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure(), dir), ecu, bus, msg);
        // IN gives _Rx, and any other direction gives _Tx.
        setShortNameFromElement(SP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, msg);
        setUuidDiscriminator(getShortName());
    }
}
