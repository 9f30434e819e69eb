/*
 * An ECU IPDU port for a multiplexed message that records the mux group and whether the port
 * stands for the mux PDU itself.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;

public class EcuMultiplexedIPDUPort extends EcuIPDUPort {

    private final static String TX2 = "_Tx";
    private final static String RX2 = "_Rx";
    private final static String PP2 = "PP_";
    private final Integer muxGroup;
    /**
     * Always the inverse of the constructor's exportMux flag.
     */
    private final boolean muxPDU;

    public EcuMultiplexedIPDUPort(AutosarExportModel41 model, AbstractCommunicationConnector connector,
            Bus bus, ECU ecu, Message msg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, Integer muxGroup, boolean exportMux) {
        super(model, connector, bus, ecu, msg, dir);
        this.muxPDU = !exportMux;
        // Only when exportMux is true is the short name rebuilt with prefix PP_, the mux extension
        // of the group and _Rx for IN or _Tx otherwise; otherwise EcuIPDUPort's name stays.
        if (exportMux) {
            setShortNameFromElement(PP2, new StringBuilder(AutosarExportHelper.getMUXExtension(muxGroup))
            .append(dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX2 : TX2).toString(), msg);
        }
        // Set after any renaming, so the discriminator matches the final short name.
        setUuidDiscriminator(getShortName());
        this.muxGroup = muxGroup;
    }

    public final Integer getMuxGroup() {
        return muxGroup;
    }

    public final boolean isMuxPDU() {
        return muxPDU;
    }
}
