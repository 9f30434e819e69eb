/*
 * Common base for exported AUTOSAR frames. It holds the length, start position, byte order, PDU
 * type and TP flag, plus the PDU-to-frame mappings that subclasses fill and export. Four
 * constructors cover a message, a transient FlexRay frame, a composed LIN frame and a LIN
 * diagnostic frame. Each sets bus and ECU filters so the frame is exported only for its bus and
 * the ECUs using it, and the message constructor also filters by the CPU ports of the message
 * structure. Only the message constructor reads length and version from the source. The FlexRay
 * and LIN diagnostic constructors fix the PDU type to 6 and 9, while the composed LIN constructor
 * leaves the defaults in place.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageFrame;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.BYTEORDERENUM;
import org.autosar.schema.r40.BYTEORDERENUMSIMPLE;

/**
 * A frame is the smallest communication entity. A frame contains a A2LMessageCAN (can be more than 1, in very special cases) and one or more PDUs. The length of the frame depends on the busses.
 *
 */
public abstract class Frame extends AbstractBusMessageElement<ARPACKAGE.ELEMENTS>
{
    /**
     * Prefix returned by getPTFString, which the active-secure mapping uses to build its short
     * name.
     */
    private static final String PTF = "PTF_";

    /**
     * Keys passed to checkForNullException when a message has no length.
     */
    private static final String FRAME_FRAME_LENGTH            = "FRAME:FRAME-LENGTH";
    private static final String COMMON_LENGTH                 = "common.length";
    protected static final String MESSAGE_SIGNAL_BYTEORDER = "autosar.exception.byteorder.notunique";

    /**
     * Null means no length is known, and the exporters then omit FRAME-LENGTH.
     */
    protected Integer length          = null;
    protected Integer startPos        = 0;
    /**
     * The default byte order is most significant byte first. The message and FlexRay constructors
     * switch it to most significant byte last, and the LIN constructors keep the default.
     */
    protected BYTEORDERENUMSIMPLE.Enum  byteOrder = BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_FIRST;

    /**
     * Type of PDU & frame. Possible values: 0 = static part/ 1 = static part + length info/ 2 = static part + length + dynamic parts/3 = AUTOSAR LT PDUs/4 = AUTOSAR HT PDUs/5 = static part + length: Set to ‘1’ for TP or j1939 messages/6 = normal WITHOUT length and WITHOUT ID 9 = LIN
     *
     */
    private       int                                              pduType;

    // -- exported children
    protected Integer updateindicationbitposition;
    /**
     * Filled by subclass constructors; insertion order becomes export order.
     */
    protected final List<PduToFrameMapping>            pduToFrameMappings = new ArrayList<>();

    private final boolean tpMsg;

    public Frame(final AutosarExportModel41 model, final PackageFrame framePackage, final Bus bus, final Message msg)
    {
        super(model, framePackage, getShortNameFromElement(bus), getShortNameFromElement(msg), FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(model.getEcusByMsg(msg, bus)),
                FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure()), msg, bus);
        // init runs before tpMsg is assigned; init does not read tpMsg.
        init(msg, bus);
        this.tpMsg = msg.isTp();
    }

    public Frame(final AutosarExportModel41 model, final PackageFrame framePackage, final Bus bus, final TransientFlexRayFrame tFrame, final List<IDBObject> uuids)
    {
        super(model, framePackage, getShortNameFromElement(bus), tFrame.getName(), FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(model.getEcusByMsgs(tFrame.getPDUs(), bus)), FilterFactory.noFilter(), uuids.toArray(new IDBObject[0]));
        this.tpMsg = AutosarExportHelper.isTP(tFrame.getPDUs());
        // Frames built this way always have PDU type 6, the only type for which initActiveSecure
        // can return true.
        this.pduType = 6;
        this.byteOrder = BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST;
    }

    public Frame(final AutosarExportModel41 model, final PackageFrame framePackage, final LINBus bus, final LINComposedFrame linComposedFrame)
    {
        super(model, framePackage, getShortNameFromElement(bus), getShortNameFromElement(linComposedFrame), FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(model.getEcusByMsgs(linComposedFrame.getFrames(), bus)), FilterFactory.noFilter(), linComposedFrame, bus);
        // The short name is derived again from the composed frame and the bus after the base
        // constructor has run.
        setShortNameFromElement((String) null, (String) null, linComposedFrame, bus);
        this.tpMsg = AutosarExportHelper.isTP(linComposedFrame.getFrames());
    }

    public Frame(final AutosarExportModel41 model, final PackageFrame framePackage, final LINBus bus, final LINDiagnosticFrame linDiagnosticFrame)
    {
        super(model, framePackage, getShortNameFromElement(bus), getShortNameFromElement(linDiagnosticFrame), FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(bus.getECUs(model.getCfg())), FilterFactory.noFilter(), bus);
        setShortNameFromElement((String) null, (String) null, linDiagnosticFrame, bus);
        // Unlike the message and composed LIN constructors, the diagnostic frame uses its short
        // name as its UUID discriminator.
        setUuidDiscriminator(getShortName());
        this.pduType = 9;
        // Diagnostic frames get a fixed length of 8; no message length is read.
        this.length = 8;
        this.tpMsg = linDiagnosticFrame.isTp();
    }

    protected boolean initActiveSecure(final Bus bus, final Message msg, final int pType)
    {
        // Both conditions must hold: the helper must report the message as active-secure on this
        // single bus, and the given PDU type must be 6. Any other type yields false, even for a
        // secure message.
        return AutosarExportHelper.isActiveSecureMessage(this.getModel(), Collections.singleton(bus), msg, null, null) && (pType == 6);
    }

    private void init(final Message msg, final Bus bus)
    {
        initVersion(msg);
        initLength(msg);
        setShortNameFromElement((String) null, (String) null, msg, bus);
        // The PDU type of a message is computed per bus by PackagePDU, after the short name has
        // been set.
        this.pduType = PackagePDU.getPDUType(getModel(), bus, msg);
        this.byteOrder = BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST;
    }

    protected void initLength(final Message msg)
    {
        // a missing length is an error for PDUs, otherwise only a warning
        if (msg instanceof PDU)
        {
            // length takes whatever checkForNullException returns for the message length.
            length = checkForNullException(AutosarValidationException.TYPE.ERROR, msg, COMMON_LENGTH, FRAME_FRAME_LENGTH, msg.getLength());
        }
        else
        {
            length = checkForNullException(AutosarValidationException.TYPE.WARNING, msg, COMMON_LENGTH, FRAME_FRAME_LENGTH, msg.getLength());
        }
    }

    protected String getPTFString()
    {
        return PTF;
    }

    public int getpduType()
    {
        return this.pduType;
    }

    @Override
    public boolean isInAutosarDoIpContext()
    {
        // Frames are never treated as part of a DoIP context.
        return false;
    }

    @Override
    public boolean isInAutosarTpContext()
    {
        return this.tpMsg;
    }

    @Override
    public boolean isInAutosarTpContextButAlsoRelevantForOthers()
    {
        // TP frames also count as relevant outside the TP context, so this simply mirrors
        // isInAutosarTpContext.
        return isInAutosarTpContext();
    }
}
