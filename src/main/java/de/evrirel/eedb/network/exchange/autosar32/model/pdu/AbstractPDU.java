/*
 * Base for PDU elements exported to AUTOSAR 3.2, holding a length in bits, lists of sending and
 * receiving ECU short names and a PDU subtype. The message-name constructor names the PDU
 * msgName__busName, and the plain message constructors name it from message and bus. The mux-group
 * constructors also read the length and fill the ECU lists, either from given sets or by scanning
 * every ECU of the bus for send and receive transfers. ECU filtering checks message and bus
 * against the context's ECUs.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.PDUSUBTYPESENUM;

public abstract class AbstractPDU extends AbstractBusMessageElement implements IECUFilterable {
    /**
     * Labels passed to the null check when a PDU's declared length is missing.
     */
    private static final String PDU_LENGTH                                           = "PDU > LENGTH";
    private static final String COMMON_LENGTH                                        = "common.length";

    /**
     * Length in bits after initLength; null when no length was found.
     */
    private Integer             length;

    /**
     * Short names of ECUs that send this PDU. The list is exposed mutable so constructors and
     * subclasses can append to it.
     */
    private final List<String>  sendingECUs                                          = new ArrayList<>();

    private final List<String>  receivingECUs                                        = new ArrayList<>();

    private PDUSUBTYPESENUM.Enum pduType;

    // used for diagnostic messages, named by message name and bus
    public AbstractPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, String msgName) {
        super(model, p, getShortNameFromElement(bus), msgName, bus);
        // busName is read after super(), which received the bus short name. Message Diag on bus
        // Body gives Diag__Body.
        setShortNameFromConstant(
                new StringBuilder(msgName).append("__").append(busName).toString());
        setUuidDiscriminator(getShortName());
    }

    /**
     * Unlike the other message constructors, this one sets no short name and passes only
     * uuidRelevants as UUID-relevant objects.
     */
    public AbstractPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg, IDBObject... uuidRelevants) {
        super(model, p, getShortNameFromElement(bus), getShortNameFromElement(msg), uuidRelevants);
    }

    public AbstractPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg) {
        super(model, p, getShortNameFromElement(bus), getShortNameFromElement(msg), msg, bus);
        setShortNameFromElement(msg, bus);
    }

    public AbstractPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg, Integer muxGroup,
            final Set<String> sendingEcus, final Set<String> receivingEcus) {
        super(model, p, getShortNameFromElement(bus), getShortNameFromElement(msg), msg, bus);
        setShortNameFromElement(msg, bus);
        initVersion(msg);
        initLength(msg);
        // sendingEcus must be non-null; a null receivingEcus just leaves the receiver list empty.
        getSendingECUs().addAll(sendingEcus);
        if (receivingEcus != null) {
            getReceivingECUs().addAll(receivingEcus);
        }
    }

    public AbstractPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg, Integer muxGroup) {
        super(model, p, getShortNameFromElement(bus), getShortNameFromElement(msg), msg, bus);
        setShortNameFromElement(msg, bus);

        initVersion(msg);
        initLength(msg);

        // An ECU counts as sender when it has a signal transfer or a transformation in SEND
        // direction for the mux group, and as receiver when it has one in RECV direction. One ECU
        // may land in both lists.
        for (ECU ecu : bus.getECUs(model.getCfg())) {
            if (AutosarExportHelper.hasSignalTransfer(muxGroup, bus, ecu, msg, model.getCfg(), "SEND", false)
                    || AutosarExportHelper.hasTransformation(model, muxGroup, bus, ecu, msg, model.getCfg(), "SEND",
                            false)) {
                getSendingECUs().add(getShortNameFromElement(ecu));
            }
            if (AutosarExportHelper.hasSignalTransfer(muxGroup, bus, ecu, msg, model.getCfg(), "RECV", false)
                    || AutosarExportHelper.hasTransformation(model, muxGroup, bus, ecu, msg, model.getCfg(), "RECV",
                            false)) {
                getReceivingECUs().add(getShortNameFromElement(ecu));
            }
        }

    }

    public abstract void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS iSignals);

    /**
     * Only delegates to setPduType.
     */
    public void setType(PDUSUBTYPESENUM.Enum pduType) {
        this.setPduType(pduType);

    }

    protected void initLength(Message msg) {
        final MessageStructure messageStructure = msg.getMessageStructure();
        // Without a message structure the length is left unchanged.
        if (messageStructure != null) {
            final Integer declaredLength = messageStructure.getDeclaredLength();
            // A message that is a PDU takes the structure's declared length through the null
            // check; any other message uses its own length.
            if (msg instanceof PDU) {
                setLength(checkForNullException(AutosarValidationException.TYPE.ERROR, messageStructure, COMMON_LENGTH,
                        PDU_LENGTH, declaredLength));
            } else {
                setLength(msg.getLength());
            }
            if (getLength() != null) {
                // Converts bytes to bits: a length of 8 becomes 64.
                setLength((getLength().intValue() * 8));
            }
        }
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public List<String> getReceivingECUs() {
        return receivingECUs;
    }

    public List<String> getSendingECUs() {
        return sendingECUs;
    }

    public PDUSUBTYPESENUM.Enum getPduType() {
        return pduType;
    }

    public void setPduType(PDUSUBTYPESENUM.Enum pduType) {
        this.pduType = pduType;
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), getMsgName(),
                getBusName());
    }

}
