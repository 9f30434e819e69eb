/*
 * A signal port for a signal inside a multiplexed message, named after its mux group. The
 * SignalTransfer constructor delegates to the SignalPosition one without a transformation, then
 * records the owning processing module and computes the timeout. The SignalPosition constructor
 * lets EcuSignalPort build the port, then overwrites its signal name, bus-message-signal name and
 * short name, using the given mux group.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;

import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;

public class EcuMultiplexedSignalPort extends EcuSignalPort {

    private final static String TX = "_Tx";
    private final static String RX = "_Rx";
    private final static String SP = "SP_";
    /**
     * Public and mutable; set only at the end of the constructor.
     */
    public Integer muxGroup;

    public EcuMultiplexedSignalPort(AutosarExportModel41 model,

    AbstractCommunicationConnector connector, Bus bus, ECU ecu, Message msg, SignalTransfer sigTrans,

    COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, KMatrixSymbol s, Integer muxGroup) {

        // Passes null for both transformation arguments, so EcuSignalPort's transformation setup
        // runs without a transformation.
        this(model, connector, bus, ecu, msg, sigTrans.getSignalPosition(), dir, s, muxGroup, null, null);

        if (sigTrans.getOwningModule() instanceof ProcessingModule) {

            addProcessingModuleName((ProcessingModule) sigTrans.getOwningModule());

        }

        // The timeout needs the signal transfer, so it is computed only after the delegated
        // constructor has finished.
        this.computeTimeout(model, bus, ecu, msg, sigTrans);

    }

    public EcuMultiplexedSignalPort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus,
            ECU ecu, Message msg,  SignalPosition sigPos,

            COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, KMatrixSymbol s, Integer muxGroup, Transformation trafo, SubTransformation subtrafo) {
        super(model, connector, bus, ecu, msg, sigPos, dir, s, trafo, subtrafo);
        this.signalName = getShortNameFromElement(sigPos.getSignal());

        // For a mux position, the name is registered again with the mux group and replaces the
        // value from EcuSignalPort, which is null when the message structure is multiplexed.
        if (AutosarExportHelper.isMuxPosition(model, sigPos)) {
            setBusMsgSigName(model.registerBusMsgSigName(this, muxGroup));
        }

        // Replaces EcuSignalPort's short name: the extension comes from muxGroup rather than from
        // the signal position, and no "_" is put before it.
        setShortNameFromElement(SP, new StringBuilder(AutosarExportHelper.getMUXExtension(muxGroup))

        .append(dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX).toString(), sigPos.getSignal(), msg);
        // Reset after the rename so that the discriminator follows the new short name.
        setUuidDiscriminator(getShortName());

        this.muxGroup = muxGroup;
    }

    public Integer getMuxGroup() {

        return muxGroup;

    }

}
