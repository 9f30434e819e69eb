/*
 * Represents one positioned signal of a bus message as an I-signal. The constructor fixes the
 * signal name, registers a bus/message/signal name with the model and derives a short name. The
 * inherited export then writes a reference built from the plain signal name.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.isignal;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;

import org.autosar.x322.ABSTRACTSIGNALSUBTYPESENUM;

public class ASRISignal extends AbstractASRISignal implements IAutosarBusMessageSignalName, IECUFilterable {
    private static final String ref = "/Signal/";
    private String              signalName;
    private final String        busMsgSigName;
    boolean                     isMux = false;

    @Override
    public String getSignalName() {
        return signalName;
    }

    public ASRISignal(AutosarExportModel32 model, AbstractModelElement parent, Bus bus, Message msg,
            SignalPosition pos) {
        super(model, parent, getShortNameFromElement(bus), getShortNameFromElement(msg), pos, bus, msg);
        signalName = getShortNameFromElement(pos.getSignal());
        // Registration happens after signalName is set but before the short name is derived below.
        busMsgSigName = model.registerBusMsgSigName(this);
        isMux = AutosarExportHelper.isMuxStructure(model, msg.getMessageStructure());
        // In a multiplexed message the position's MUX extension followed by "__" is passed as an
        // extra naming part, with "__" as separator. Non-multiplexed signals are named from
        // signal, message and bus only.
        if (isMux) {
            setShortNameFromElement(pos.getSignal(), new StringBuilder(AutosarExportHelper.getMUXExtension(pos))
                    .append("__").toString(), msg, "__", bus);
        } else {
            setShortNameFromElement(pos.getSignal(), msg, bus);
        }
        description = pos.getSignal().getDescription();
        // The signal description also serves as the UUID discriminator.
        setUuidDiscriminator(description);
        type = ABSTRACTSIGNALSUBTYPESENUM.SYSTEM_SIGNAL;
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), signalName,
                getMsgName(), getBusName());
    }

    @Override
    protected String getRef() {
        // Uses the plain signal name, not the mux-decorated short name: a signal named Speed
        // yields /Signal/Speed.
        return new StringBuilder(ref).append(signalName).toString();
    }

    @Override
    public String getBusMsgSigName() {
        return busMsgSigName;
    }

}
