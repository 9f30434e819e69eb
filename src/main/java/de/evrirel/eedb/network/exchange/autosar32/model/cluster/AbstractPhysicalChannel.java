/*
 * Builds the AUTOSAR 3.2 physical channel of a bus together with all frame, PDU and signal
 * triggerings on it. The constructor records the short names of the bus's ECUs, then calls
 * createTriggerings, which branches on CAN, FlexRay or LIN bus. Each frame triggering goes through
 * initTriggering, which appends it to frameTriggerings, copies its PDU triggerings and merges its
 * signal triggerings. CAN transport-protocol connections add PDU triggerings directly. The three
 * lists keep creation order, and getTriggerings later selects frame triggerings by bus kind.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AbstractPhysicalChannel extends AbstractModelElement implements IECUFilterable {
    List<AbstractFrameTriggering> frameTriggerings = new ArrayList<>();

    List<PDUASRTriggering> pduTriggerings = new ArrayList<>();

    List<AbstractSignalTriggering> signalTriggerings = new ArrayList<>();

    /**
     * Index by bus-message-signal name, used to add each plain signal triggering to
     * signalTriggerings only once; the first one with a given name is kept.
     */
    private final LinkedHashMap<String, SignalTriggering> signalTriggeringsMap = new LinkedHashMap<>();

    private final Set<String> ecuNames = new HashSet<>();

    public AbstractPhysicalChannel(final AutosarExportModel32 model, final AbstractCluster<?, ?> c, final Bus bus) {
        super(model, c, bus);
        // Unlike AbstractCluster, the ECUs here are read with getECUs() without a configuration
        // argument.
        for (final ECU ecu : bus.getECUs()) {
            ecuNames.add(getShortNameFromElement(ecu));
        }

        initVersion(bus);
        setShortNameFromElement(bus);
        // Runs from the constructor, so a subclass that overrides createTriggerings executes
        // before its own field initializers.
        createTriggerings(bus);
    }

    /**
     * Creates frame-,pdu- and signaltriggerings
     *
     * @param bus
     */
    protected void createTriggerings(final Bus bus) {

        // visitedMessages allows one frame triggering per message even when the message is
        // triggered several times; diagnostic LIN frames are tracked in their own set.
        final Set<Message> visitedMessages = new HashSet<>();
        final Set<LINDiagnosticFrame> visitedDiagnosticFrames = new HashSet<>();

        if (bus instanceof CANBus) {
            // Triggerings are sorted first, so when a message is triggered more than once, the
            // first in sort order creates the frame triggering.
            for (final CANMessageTriggering t : CommonAutosarModel
                            .sort(((CANBus) bus).getMessageTriggerings(getModel().getCfg()))) {
                // Messages whose structure the model rejects for this bus get no triggerings at
                // all.
                if (!getModel().isValidStructureOnBus(t.getMessage().getMessageStructure(), bus)) {
                    continue;
                }
                if (visitedMessages.add(t.getMessage())) {
                    final CANFrameASRTriggering canTriggering = new CANFrameASRTriggering(getModel(), this, bus, t);
                    initTriggering(canTriggering, t.getMessage());
                    // signal groups are only exported for secure message structures
                    if (!t.getMessage().isCDDFrame() && !t.getMessage().isTp()
                                    && getModel().isSecure(t.getMessage().getMessageStructure())) {
                        // Created after initTriggering has merged the frame's signal triggerings,
                        // so it is added by hand both to the channel list and to the frame's list.
                        final SignalGroupTriggering sigGroupTriggering = new SignalGroupTriggering(getModel(), this, bus,
                                        t.getMessage());
                        signalTriggerings.add(sigGroupTriggering);
                        canTriggering.getSignalTriggerings().add(sigGroupTriggering);
                    }
                }
            }

            // TP connections are handled after all frames, in name order, so duplicate detection
            // sees PDU triggerings from frames and from earlier connections.
            final List<TPCANMConnection> mConnections = CommonAutosarModel
                            .sortName(getModel().getAsrTpModel((CANBus) bus).getConnections());
            for (final TPCANMConnection tpConn : mConnections) {
                if (!AutosarExportHelper.isInvalidTPConnection(getModel().getCfg(), tpConn, false)) {
                    // A connection is skipped when an existing TP PDU triggering already matches
                    // it; see isExistingPduTriggering.
                    if (isExistingPduTriggering((CANBus) bus, tpConn)) {
                        continue;
                    }
                    final List<ECU> ecus = new ArrayList<>();
                    if (tpConn.isMulticast()) {
                        // A multicast connection gets one request triggering whose ECUs are all
                        // the targets found among the sorted connections, plus the source ECU.
                        ecus.addAll(AutosarExportHelper.getTrgEcusForMulticastConnection(getModel().getCfg(),
                                        mConnections, tpConn, false));
                        ecus.add(tpConn.getChannel()
                                        .getSrcEcu());
                        // Only the first request message is used; a connection without requests
                        // makes next() throw.
                        addPduTriggering(tpConn, (CANBus) bus, ecus, tpConn.getRequests()
                                        .iterator()
                                        .next(), false);
                    } else {
                        // A unicast connection gets two triggerings that share the same source and
                        // target ECU list: the request, with isFlowControlDirection false, and the
                        // response, with true.
                        ecus.add(tpConn.getChannel()
                                        .getSrcEcu());
                        ecus.add(tpConn.getChannel()
                                        .getTrgEcu());
                        addPduTriggering(tpConn, (CANBus) bus, ecus, tpConn.getRequests()
                                        .iterator()
                                        .next(), false);
                        addPduTriggering(tpConn, (CANBus) bus, ecus, tpConn.getResponses()
                                        .iterator()
                                        .next(), true);
                    }
                }
            }
        } else if (bus instanceof FlexRayChannel) {
            // FlexRay follows the CAN frame pattern but creates no signal group or TP triggerings.
            for (final PDUTriggering t : CommonAutosarModel
                            .sort(((FlexRayChannel) bus).getMessageTriggerings(getModel().getCfg()))) {
                if (!getModel().isValidStructureOnBus(t.getMessage().getMessageStructure(), bus)) {
                    continue;
                }
                if (visitedMessages.add(t.getMessage())) {
                    initTriggering(new FlexRayFrameASRTriggering(getModel(), this, bus, t), t.getMessage());
                }
            }
        } else if (bus instanceof LINBus) {
            // LIN triggerings come from the sorted schedule entries; a frame that appears in
            // several entries is linked to the entry that comes first.
            for (final ScheduleTableEntry entry : CommonAutosarModel
                            .sort(((LINBus) bus).getScheduleEntries(getModel().getCfg()))) {
                if (entry.getMessage() instanceof LINFrame) {
                    if (!getModel().isValidStructureOnBus(((LINFrame) entry.getMessage()).getMessageStructure(), bus)) {
                        continue;
                    }
                    if (visitedMessages.add((LINFrame) entry.getMessage())) {

                        initTriggering(new LINFrameASRTriggering(getModel(), this, (LINBus) bus,
                                        (LINFrame) entry.getMessage(), entry), (LINFrame) entry.getMessage());
                    }
                } else if (entry.getMessage() instanceof LINDiagnosticFrame) {
                    // Diagnostic frames skip the structure check and pass no message to
                    // initTriggering, so the CDD/TP early return in addSignalTriggerings does not
                    // apply to them.
                    if (visitedDiagnosticFrames.add((LINDiagnosticFrame) entry.getMessage())) {
                        initTriggering(new LINFrameASRTriggering(getModel(), this, (LINBus) bus,
                                        (LINDiagnosticFrame) entry.getMessage(), entry), null);
                    }
                } else if (entry.getMessage() instanceof LINComposedFrame) {
                    // Each frame inside a composed frame is checked and deduplicated with the same
                    // visitedMessages set as standalone frames and is linked to the composed
                    // frame's entry. Entries holding any other message type are ignored.
                    final List<LINFrame> linframes = new ArrayList<>((
                            (LINComposedFrame) entry.getMessage()).getFrames());
                    for (final LINFrame linFrame : CommonAutosarModel.sort(linframes)) {
                        if (!getModel().isValidStructureOnBus(linFrame.getMessageStructure(), bus)) {
                            continue;
                        }
                        if (visitedMessages.add(linFrame)) {
                            initTriggering(new LINFrameASRTriggering(getModel(), this, (LINBus) bus, linFrame, entry),
                                            linFrame);
                        }
                    }
                }
            }
        }
    }

    private boolean isExistingPduTriggering(final CANBus bus, final TPCANMConnection tpConn) {
        for (final PDUASRTriggering pduTriggering : pduTriggerings) {
            // Only CanTpPDUASRTriggering instances are compared, so frame-based PDU triggerings
            // never block a TP connection.
            if ((pduTriggering instanceof CanTpPDUASRTriggering)) {
                // The first check uses the connection's SA and TA, with TA null for multicast. The
                // second, for unicast only, swaps TA and SA and sets the last flag to true, so a
                // connection already covered in the opposite direction is also found.
                if (getModel().isTPConnectionElementMatch((IAutosarTPConnection) pduTriggering,
                                getShortNameFromElement(bus), getShortNameFromElement(tpConn.getTPChannelType()),
                                tpConn.getSA(), tpConn.isMulticast() ? null : Long.valueOf(tpConn.getTA()),
                                tpConn.isMulticast(), false)
                    || !tpConn.isMulticast()
                    && getModel().isTPConnectionElementMatch(((IAutosarTPConnection) pduTriggering),
                                    getShortNameFromElement(bus), getShortNameFromElement(tpConn.getTPChannelType()),
                                    tpConn.getTA(), tpConn.getSA(), tpConn.isMulticast(), true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addPduTriggering(final TPCANMConnection tpConn, final CANBus bus, final List<ECU> ecus,
                    final Message reqMsg, final boolean isFlowControlDirection) {
        // The triggering is created with the given message and direction flag and appended to the
        // channel's PDU triggerings.
        pduTriggerings.add(new CanTpPDUASRTriggering(getModel(), this, bus, ecus, reqMsg, tpConn, isFlowControlDirection));
    }

    private void initTriggering(final AbstractFrameTriggering frameTriggering, final Message msg) {
        // The frame's PDU triggerings are copied at this point, so PDU triggerings added to the
        // frame afterwards do not reach the channel list.
        frameTriggerings.add(frameTriggering);
        pduTriggerings.addAll(frameTriggering.getPduTriggerings());
        addSignalTriggerings(frameTriggering.getSignalTriggerings(), msg);
    }

    private void addSignalTriggerings(final List<AbstractSignalTriggering> triggerings, final Message msg) {
        // no signal triggerings for CDD or TP frames
        if ((msg != null) && (msg.isCDDFrame() || msg.isTp())) {
            return;
        }
        // Signal group triggerings are added without a name check; every other triggering must be
        // a SignalTriggering, because it is cast to read its name.
        for (final AbstractSignalTriggering t : triggerings) {
            if (t instanceof SignalGroupTriggering) {
                signalTriggerings.add(t);
            } else {
                if (signalTriggeringsMap.get(((SignalTriggering) t).getBusMsgSigName()) == null) {
                    signalTriggerings.add(t);

                    signalTriggeringsMap.put(((SignalTriggering) t).getBusMsgSigName(), (SignalTriggering) t);
                }
            }
        }
    }

    /**
     * Returns a new list of the frame triggerings whose type equals the argument, in creation
     * order; a type with no frames yields an empty list.
     */
    protected List<AbstractFrameTriggering> getTriggerings(final AbstractASRTriggering.TYPE type) {
        final List<AbstractFrameTriggering> triggering = new ArrayList<>();
        for (final AbstractFrameTriggering t : frameTriggerings) {
            if (t.type == type) {
                triggering.add(t);
            }
        }
        return triggering;
    }

    @Override
    public boolean isNativelyInEcuExtract(final AutosarExportContext32 _context) {
        // Delegates to the context with the short names of the bus's ECUs collected in the
        // constructor.
        return _context.containsOne(ecuNames);
    }
}
