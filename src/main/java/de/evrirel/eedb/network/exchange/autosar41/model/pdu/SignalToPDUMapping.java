/*
 * Builds one AUTOSAR I-SIGNAL-TO-I-PDU-MAPPING for a single signal position inside a message on a
 * bus. The constructor derives the fixed data up front: short name, a name registered with the
 * model (per mux group for multiplexed positions), start position, byte order and, for qualifying
 * update bits, an update-indication bit position. At export time the signal reference and the
 * transfer property are not stored but looked up in the model by the registered name. So the model
 * must be able to find an ASRISignal, and optionally a SignalTriggering, under that name when
 * exportInternal runs.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignal;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.BYTEORDERENUM;
import org.autosar.schema.r40.ISIGNALIPDU;
import org.autosar.schema.r40.ISIGNALSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALTOIPDUMAPPING;
import org.autosar.schema.r40.NMPDU;
import org.autosar.schema.r40.TRANSFERPROPERTYENUM;
import org.autosar.schema.r40.TRANSFERPROPERTYENUMSIMPLE;

/**
 * T is the XML container that receives the new mapping element; exportInternal handles NM-PDU and
 * I-Signal-I-PDU mapping containers.
 */
public class SignalToPDUMapping<T extends XmlObject> extends AbstractSignalToPDUMapping<T>
                                                     implements IAutosarBusMessageSignalName {
    // the signalPositions signal name
    private final String busMsgSigName;

    /**
     * Short name taken from the signal, returned by getSignalName; it is assigned before the
     * registration below, which receives this object while it is still being constructed.
     */
    private final String sigName;

    /**
     * Stays null unless the signal is recognised as an update bit; a null value leaves
     * UPDATE-INDICATION-BIT-POSITION out of the export.
     */
    private Integer updateIndBitPos;

    /**
     * An update bit needs this name suffix, length 1 and a matching global encoding.
     */
    private static final String updBitSuffix = "_upd";

    private static final String SC_Update_Bit = "SC_Update_Bit";


    // Note the object structure here is intrinsically connected to BusMessageSignalName
    public SignalToPDUMapping(AutosarExportModel41 model, AbstractPDU< ? > pdu, Bus bus, Message msg,
            SignalPosition sigPos) {
        // Filters restrict the mapping to this bus, to the ECUs the model associates with this
        // signal position on the bus, and to the matching CPU ports.
        super(model, pdu, bus, msg, FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(model.getEcusBySignalPosition(sigPos, bus)),
                FilterFactory.createCPUPortFilter(model, bus, sigPos), sigPos, bus, msg);

        final Signal signal = sigPos.getSignal();
        initVersion(signal);
        setShortNameFromElement(signal);
        sigName = getShortNameFromElement(signal);

        // For multiplexed positions the PDU's mux group is passed to the registration as well as
        // this object.
        boolean isMux =
            AutosarExportHelper.isMuxStructureAndPosition(model, sigPos);
        if (!isMux) {
            busMsgSigName = model.registerBusMsgSigName(this);
        } else {
            busMsgSigName = model.registerBusMsgSigName(this, pdu.getMuxGroup());
        }

        // Example: a one-bit signal named Door_upd whose active global encoding is SC_Update_Bit
        // with exactly two logical encodings gets its first bit position here; the same name with
        // length 2 does not.
        if ((signal.getName().endsWith(updBitSuffix)) && (signal.getLength() == 1) && containsValidGlobalEncoding(signal)) {
            updateIndBitPos = sigPos.getFirstBitPosition();
        }
        // A missing start bit or start byte is reported as a validation error against the
        // START-POSITION element.
        checkForNullException(AutosarValidationException.TYPE.ERROR, sigPos, "signal.startBit", "I-SIGNAL-TO-I-PDU-MAPPING:START-POSITION",
                sigPos.getStartBit());
        checkForNullException(AutosarValidationException.TYPE.ERROR, sigPos, "signal.startByte", "I-SIGNAL-TO-I-PDU-MAPPING:START-POSITION",
                sigPos.getStartByte());

        // Uses a different bit-position getter than the update bit above.
        startPos = sigPos.getFirstBitPosition4NoKMatrixExp();

        // CAB signals are packed opaque; otherwise Intel word order maps to
        // most-significant-byte-last and all others to most-significant-byte-first.
        byteOrder = signal.isCabSignal() ? BYTEORDERENUM.OPAQUE
                                        : signal.isWordTypeIntel() ? BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST
                                                                  : BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_FIRST;
    }

    private boolean containsValidGlobalEncoding(Signal signal) {
        SignalEncoding globalSignalEncoding = signal.getGlobalSignalEncoding();
        // The && chain stops at isGlobalEncodingDefined, so the encoding object is only used when
        // a global encoding is defined and active in the model's configuration.
        return signal.isGlobalEncodingDefined() && globalSignalEncoding.isActive(getModel().getCfg()) &&
                globalSignalEncoding.getName().equals(SC_Update_Bit) &&
                globalSignalEncoding.getLogicalEncodings().size() == 2;
    }

    @Override
    protected TRANSFERPROPERTYENUMSIMPLE.Enum getTransferProperty() {
        final AbstractSignalTriggering signalTriggering = this.getSignalTriggering();
        // Without a triggering no transfer property is written.
        if (signalTriggering == null) {
            return null;
        }

        // A non-null timingAbgesichert takes precedence and forces triggered-without-repetition
        // regardless of the send type.
        if (signalTriggering.getTimingAbgesichert() != null) {
            return TRANSFERPROPERTYENUM.TRIGGERED_WITHOUT_REPETITION;
        }

        return TRANSFER_MAP.get(signalTriggering.getTiming().sendType);
    }

    @Override
    protected String getSignalRef() {
        // Resolves the ISignal by the registered name and returns its path for the I-SIGNAL-REF.
        final ASRISignal sig =
            (getModel()).findElementWithBusMsgSignalName(ASRISignal.class, this.getBusMsgSigName());
        return (sig).getPath();
    }

    @Override
    public String getSignalName() {
        return sigName;
    }

    @Override
    public AbstractSignalTriggering getSignalTriggering() {
        // Looked up in the model on every call, not cached.
        return (getModel()).findElementWithBusMsgSignalName(SignalTriggering.class, getBusMsgSigName());
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, T mapping) {
        ISIGNALTOIPDUMAPPING map = null;

        // The concrete container type decides which parent the new mapping element is added to.
        if (mapping instanceof NMPDU.ISIGNALTOIPDUMAPPINGS) {
            map = ((NMPDU.ISIGNALTOIPDUMAPPINGS)mapping).addNewISIGNALTOIPDUMAPPING();
        } else if (mapping instanceof ISIGNALIPDU.ISIGNALTOPDUMAPPINGS) {
            map = ((ISIGNALIPDU.ISIGNALTOPDUMAPPINGS)mapping).addNewISIGNALTOIPDUMAPPING();
        }
        ISIGNALTOIPDUMAPPING m = registerForUUID(context, map);

        m.addNewSHORTNAME().setStringValue(getShortName());

        final String signalRef = getSignalRef();
        final ISIGNALTOIPDUMAPPING.ISIGNALREF sigRef = m.addNewISIGNALREF();
        // The reference destination is always declared as an I-SIGNAL.
        sigRef.setDEST(ISIGNALSUBTYPESENUM.I_SIGNAL);
        setText(sigRef, signalRef);

        // Byte order is always written, unlike start position, transfer property and update bit,
        // which are optional.
        m.addNewPACKINGBYTEORDER().setStringValue(String.valueOf(byteOrder));

        if (startPos != null) {
            m.addNewSTARTPOSITION().setStringValue(String.valueOf(startPos));
        }

        if (getTransferProperty() != null) {
            m.addNewTRANSFERPROPERTY().setStringValue(String.valueOf(getTransferProperty()));
        }

        // Only set for signals that passed the update-bit check in the constructor.
        if (updateIndBitPos != null) {
            m.addNewUPDATEINDICATIONBITPOSITION().setStringValue(String.valueOf(updateIndBitPos));
        }
    }

    @Override
    public String getBusMsgSigName() {
        return busMsgSigName;
    }
}
