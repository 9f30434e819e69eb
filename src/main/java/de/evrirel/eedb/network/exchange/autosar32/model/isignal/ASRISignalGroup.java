/*
 * Represents a whole message as one I-signal group that references a system signal group at
 * /Signal/SG_ plus the message name. The constructor names it from the SG_ prefix, the message and
 * the bus. When a message structure exists, it also fills the description from the message's PDU
 * constant type. The description, or a fixed fallback text, joined with the short name becomes the
 * UUID discriminator.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.isignal;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstantType;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;

import org.autosar.x322.ABSTRACTSIGNALSUBTYPESENUM;

public class ASRISignalGroup extends AbstractASRISignal implements IECUFilterable {
    private static final String SIGNAL_SG        = "/Signal/SG_";
    private static final String PDU_SIGNAL_GROUP = "Pdu signal group";
    private static final String KENNUNGSFOLGE    = "Kennungsfolge: ";
    private static final String SG               = "SG_";

    public ASRISignalGroup(AutosarExportModel32 model, AbstractModelElement parent, Bus bus, Message msg) {
        super(model, parent, getShortNameFromElement(bus), getShortNameFromElement(msg), msg, bus);
        setShortNameFromElement(SG, null, msg, bus);
        MessageStructure s = msg.getMessageStructure();
        // Without a message structure no description is set here.
        if (s != null) {
            // Checks run STATIC, DYNAMIC, ZERO in that order. A STATIC or DYNAMIC type whose
            // constant is null falls through and leaves description unchanged.
            if (s.getDbcGenMsgPDUConstantsType(model.getCfg()).equals(PDUConstantType.STATIC)
                    && s.getStaticPDUConstant() != null) {
                description = new StringBuilder(KENNUNGSFOLGE).append(s.getStaticPDUConstant()).toString();
            } else if (s.getDbcGenMsgPDUConstantsType(model.getCfg()).equals(PDUConstantType.DYNAMIC)
                    && s.getDynamicPDUConstant() != null) {
                description = new StringBuilder(KENNUNGSFOLGE).append(s.getDynamicPDUConstant()).toString();
            } else if (s.getDbcGenMsgPDUConstantsType(model.getCfg()).equals(PDUConstantType.ZERO)) {
                description = "Nullfolge";
            }
        }
        // The parts are joined without a separator, so a null description and short name N give
        // "Pdu signal groupN".
        setUuidDiscriminator(description != null ? description + getShortName() : PDU_SIGNAL_GROUP + getShortName());
        type = ABSTRACTSIGNALSUBTYPESENUM.SYSTEM_SIGNAL_GROUP;
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        // The group is filtered by message and bus only, with no signal name.
        return (getModel()).isEcuContains(_context.getEcuHashedNamesUnsorted(), msgName,
                getBusName());
    }

    @Override
    protected String getRef() {
        // A message named M yields /Signal/SG_M.
        return new StringBuilder(SIGNAL_SG).append(msgName).toString();
    }

}
