/*
 * Builds, for one bus of a cluster, the frame, PDU and signal triggerings written into an AUTOSAR
 * 4.1 export. Both constructors run init, which records the bus's ECU short names and bus name and
 * then calls createTriggerings. createTriggerings branches on the bus kind (CAN, FlexRay, Ethernet
 * or LIN) and fills three shared lists through initTriggering, addPduTriggering and
 * addSignalTriggerings. signalTriggeringsMap keeps one signal triggering per bus/message/signal
 * key. FlexRay frame triggerings are made last and updated against the finished PDU list, and
 * getTriggerings later reads frameTriggerings back by type.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.EcuListFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;

/**
 * Every triggering list is filled once, during construction, and read afterwards by getTriggerings
 * and by package code. The field initializers run after the super constructor returns and before
 * init, so the lists already exist when createTriggerings appends to them.
 */
public abstract class AbstractPhysicalChannel<T extends XmlObject> extends AbstractModelElement<T> {

    /**
     * Frame triggerings in creation order. FlexRay ones are appended only at the very end of
     * createTriggerings.
     */
    List<AbstractFrameTriggering<?>> frameTriggerings = new ArrayList<>();
    /**
     * PDU triggerings from frames, FlexRay and Ethernet PDUs, and transport-protocol connections.
     * addPduTriggering scans this list to merge a connection into an existing TpPDUASRTriggering.
     */
    List<PDUASRTriggering<?>> pduTriggerings = new ArrayList<>();
    /**
     * Signal and signal-group triggerings. Plain signal triggerings enter only through
     * addSignalTriggerings, which keeps this list and signalTriggeringsMap in step.
     */
    List<AbstractSignalTriggering<?>> signalTriggerings = new ArrayList<>();
    /** maps (busName, messageName, signalName) to the SignalTriggering belonging to signalTriggerings */
    private final LinkedHashMap<String, SignalTriggering<?>> signalTriggeringsMap = new LinkedHashMap<>();
    /**
     * Short names of the ECUs attached to the bus, filled by init. A set, so an ECU listed twice
     * is stored once.
     */
    protected final Set<String> ecuNames = new HashSet<>();

    /**
     * Short name of the bus, set by init and returned by getBusName.
     */
    private String busName;

    /**
     * Constructor for a channel without its own cluster element. init gets a null cluster, so the
     * Ethernet branch skips DoIP connections (null is never an EthernetCluster) and FlexRay frame
     * uuids get a null entry.
     */
    public AbstractPhysicalChannel(final AutosarExportModel41 model, final AbstractCluster<?, ?> abstractCluster,
            final Bus bus) {
        super(model, abstractCluster, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(bus,
                model.getCfg()), FilterFactory.createCPUPortFilter(model, bus), bus);
        init(bus, null);
    }

    /**
     * Constructor that also passes the cluster element to the super constructor and to
     * createTriggerings, where FlexRay and Ethernet triggerings use it.
     */
    public AbstractPhysicalChannel(final AutosarExportModel41 model, final AbstractCluster<?, ?> abstractCluster,
            final StandardElement cluster, final Bus bus) {
        super(model, abstractCluster, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(bus,
                model.getCfg()), FilterFactory.createCPUPortFilter(model, bus), bus, cluster);
        init(bus, cluster);
    }

    /**
     * Names are recorded before createTriggerings runs, so ecuNames and busName are set while the
     * triggerings are built.
     */
    private void init(final Bus bus, final StandardElement cluster){
        for (final ECU ecu : bus.getECUs()) {
            ecuNames.add(getShortNameFromElement(ecu));
        }
        busName = getShortNameFromElement(bus);
        initVersion(bus);
        setShortNameFromElement(bus);
        createTriggerings(bus, cluster);

    }

    /**
     * visitedMessages is shared by all branches and stops a message referenced by several
     * triggerings from producing more than one frame or PDU triggering on this channel. In every
     * acceptance check it is the last operand of &&, so a message that fails validation is not
     * marked as visited.
     */
    protected void createTriggerings(final Bus bus, final StandardElement cluster) {
        final Set<Message> visitedMessages = new HashSet<>();
        final Set<LINDiagnosticFrame> visitedDiagnosticFrames = new HashSet<>();
        final Set<LINComposedFrame> visitedComposedFrames = new HashSet<>();
        final List<FlexRayFrameASRTriggering> frFrameTriggerings = new ArrayList<>();
        // CAN: a frame triggering for each valid message, taking the first triggering in sorted
        // order. For example, two triggerings of the same valid message give one
        // CANFrameASRTriggering, and the second is skipped because add returns false.
        if (bus instanceof CANBus) {
            for (final CANMessageTriggering triggering : CommonAutosarModel.sort(((CANBus) bus)
                    .getMessageTriggerings(getModel().getCfg()))) {
                if (getModel().isValidStructureOnBus(triggering.getMessage().getMessageStructure(), bus) &&
                        visitedMessages.add(triggering.getMessage())) {
                    final CANFrameASRTriggering canTriggering = new CANFrameASRTriggering(getModel(), this, bus, triggering);
                    // The signal group triggering goes into the frame triggering's own signal list
                    // before initTriggering copies that list into signalTriggerings.
                    initSignalGroupTriggering(null, bus, triggering.getMessage(), canTriggering, null);
                    initTriggering(canTriggering, triggering.getMessage());
                }
            }

            // CAN transport-protocol connections, sorted by name so the merging in
            // addPduTriggering happens in a fixed order.
            final List<TPCANMConnection> mConnections = CommonAutosarModel.sortName(getModel().getAsrTpModel(
                    (CANBus) bus).getConnections());
            for (final TPCANMConnection tpConn : mConnections) {
                if (AutosarExportHelper.isInvalidTPConnection(getModel().getCfg(), tpConn, true)) {
                    continue;
                }
                final List<ECU> ecus = new ArrayList<>();
                // Only the first request is used. An empty request collection makes
                // iterator().next() throw NoSuchElementException.
                final Message reqMsg = tpConn.getRequests().iterator().next();
                // A multicast connection has no flow-control direction, so it gets a single
                // request-direction PDU triggering. Its ECUs are the multicast targets plus the
                // multicast ECUs.
                if (tpConn.isMulticast()) {
                    ecus.addAll(AutosarExportHelper.getTrgEcusForMulticastConnection(getModel().getCfg(), mConnections,
                            tpConn, true));
                    ecus.addAll(AutosarExportHelper.getMulticastECUs(tpConn, true));
                    addPduTriggering(tpConn, bus, ecus, reqMsg, null, false,
                            AutosarExportHelper.isCANTPDiagnose(tpConn.getConnection(), reqMsg, null));
                } else {
                    // Unicast: the source and target ECUs share one list, and the same connection
                    // yields a request triggering and a flow-control triggering with request and
                    // response swapped.
                    ecus.addAll(tpConn.getSrcECUs());
                    ecus.addAll(tpConn.getTrgECUs());
                    final TriggeredMessage respMsg = tpConn.getResponses().iterator().next();
                    final boolean isDiagnose = AutosarExportHelper.isCANTPDiagnose(tpConn.getConnection(), reqMsg, respMsg);
                    addPduTriggering(tpConn, bus, ecus, reqMsg, respMsg, false, isDiagnose);
                    addPduTriggering(tpConn, bus, ecus, respMsg, reqMsg, true, isDiagnose);
                }
            }
        } else if (bus instanceof FlexRayChannel) {
            // FlexRay: collects the absolutely scheduled timings of every accepted PDU. After the
            // loop they are grouped into frames by MinimalUniqueFrameMap.
            final Collection<AbsolutelyScheduledTiming> asts = new HashSet<>();
            for (final PDUTriggering t : CommonAutosarModel.sort(((FlexRayChannel) bus).getMessageTriggerings(getModel()
                    .getCfg()))) {
                if (getModel().isValidStructureOnBus(t.getMessage().getMessageStructure(), bus) && visitedMessages.add(t
                        .getMessage())) {
                    final PDU msg = t.getMessage();
                    asts.addAll(t.getAbsolutelyScheduledTimings(getModel().getCfg()));
                    final List<AbstractSignalTriggering<?>> sigTriggs = new ArrayList<>();
                    // Any signal group triggering is added first, so it comes before the plain
                    // signal triggerings of this PDU in sigTriggs.
                    initSignalGroupTriggering(cluster, bus, msg, null, sigTriggs);

                    for (final CANSignalTriggering st : CommonAutosarModel.sort(t.getSignalTriggerings(getModel().getCfg()))) {
                        if (getModel().isValidSignal(bus, st.getMessage().getMessageStructure(), st.getSignal())) {
                            // A signal at a non-multiplexed position gets one triggering. A
                            // multiplexed one gets one per mux group key of the message structure,
                            // so a multiplexed signal in a structure with three groups yields
                            // three SignalTriggerings.
                            if (!AutosarExportHelper.isMuxPosition(getModel(), st.getSignalPosition())) {
                                sigTriggs.add(new SignalTriggering(getModel(), this, cluster, bus, null, st, null));
                            } else {
                                final Set<Integer> muxGroups = t.getMessageStructure().getMUXSignalPositionGroups(getModel()
                                        .getCfg())
                                        .keySet(); // there will be a SignalTriggering for each group
                                for (final Integer group : muxGroups) {
                                    sigTriggs.add(new SignalTriggering(getModel(), this, cluster, bus, null, st, group));
                                }
                            }
                        }
                    }

                    final List<PDUASRTriggering<?>> pduTriggs = new ArrayList<>();
                    // Multiplexed PDUs get one triggering carrying the flag true and all valid
                    // signal positions, one for the static part when that part has any valid
                    // signal, and one per dynamic mux group. For example, a static part plus two
                    // dynamic groups gives four triggerings.
                    if (AutosarExportHelper.isMuxMsg(getModel(), msg)) {
                        pduTriggs.add(new MultiplexedPDUASRTriggering(getModel(), this, cluster, bus, null, msg, null, true,
                                getModel().filterValidSignals(bus, msg.getMessageStructure().getSignalPositions(getModel()
                                        .getCfg())),
                                sigTriggs));
                        final Collection<SignalPosition> staticSigPos = getModel().filterValidSignals(bus,
                                AutosarExportHelper.getSignalPositionsStatic(getModel().getCfg(), msg
                                        .getMessageStructure()));
                        if (!staticSigPos.isEmpty()) {
                            pduTriggs.add(new MultiplexedPDUASRTriggering(getModel(), this, cluster, bus, null, msg, null,
                                    false, staticSigPos, sigTriggs));
                        }
                        final PartitionMap<Integer, SignalPosition> muxSignalPositionGroups =
                                AutosarExportHelper.getSignalPositionGroupDynamic(getModel().getCfg(), msg
                                        .getMessageStructure());
                        for (final Integer muxGroup : muxSignalPositionGroups.keySet()) {
                            pduTriggs.add(new MultiplexedPDUASRTriggering(getModel(), this, cluster, bus, null, msg, muxGroup,
                                    false, getModel().filterValidSignals(bus, muxSignalPositionGroups
                                            .getPartition(muxGroup)), sigTriggs));
                        }
                    } else {
                        pduTriggs.add(new PDUASRTriggering(getModel(), this, cluster, bus, null, msg, sigTriggs));
                        if (initActiveSecure(bus, msg)) {
                            pduTriggs.add(new ActiveSecurePDUASRTriggering(getModel(), this, cluster, bus, null, msg,
                                    sigTriggs));
                        }
                    }
                    pduTriggerings.addAll(pduTriggs);
                    // Signal triggerings pass through the dedupe map, so a bus/message/signal key
                    // already present from an earlier PDU is not added again.
                    addSignalTriggerings(sigTriggs, t.getMessage());
                }
            }
            // Frames are rebuilt from the collected timings, on channel B or A depending on the
            // FlexRay channel.
            final MinimalUniqueFrameMap frameMap = new MinimalUniqueFrameMap(MinimalUniqueFrameMap.PduAst.create(asts),
                                                                                            ((FlexRayChannel) bus).isChannelB()
                                                        ? MinimalUniqueFrameMap.ChannelType.B
                                                        : MinimalUniqueFrameMap.ChannelType.A);
            for (final TransientFlexRayFrame tFrame : frameMap.getFrames()) {
                // The frame's identifying list is its PDUs in natural sort order followed by the
                // bus and the cluster. Sorting makes the list the same however getPDUs orders its
                // result.
                final List<IDBObject> uuids = new ArrayList<>();
                final List<PDU> list = new ArrayList<>(tFrame.getPDUs());
                Collections.sort(list);
                uuids.addAll(list);
                uuids.add(bus);
                uuids.add(cluster);
                // The frame triggering is kept locally and only updated and published after all
                // branches finish, when pduTriggerings is complete.
                final boolean isTp = AutosarExportHelper.isTP(tFrame.getPDUs());
                final FlexRayFrameASRTriggering e = new FlexRayFrameASRTriggering(getModel(), this, bus, tFrame, isTp, uuids);
                frFrameTriggerings.add(e);
            }
        } else if (bus instanceof EthernetBus) {
            // DoIP connections come from the cluster's transport-protocol model, so they are read
            // only when the cluster is an EthernetCluster.
            if (cluster instanceof EthernetCluster) {
                final List<TPDoIPMConnection> mConnections = CommonAutosarModel.sortName(getModel().getAsrTpModel(
                        (EthernetCluster) cluster).getConnections());
                for (final TPDoIPMConnection tpConn : mConnections) {
                    // A connection with no channel is taken for every Ethernet bus. One with a
                    // channel is taken only for the bus its channel belongs to.
                    if (tpConn.getChannel() == null || tpConn.getChannel().getBus().isSame(bus)) {
                        final Collection<ECU> trgEcus = AutosarExportHelper.getTrgEcus(getModel().getCfg(), mConnections,
                                tpConn);
                        final Collection<ECU> srcEcus = tpConn.getSrcECUs();
                        // Target ECUs come first, then source ECUs. Every PDU triggering made for
                        // this connection shares this one list.
                        final List<ECU> filterEcus = new ArrayList<>(trgEcus);
                        filterEcus.addAll(srcEcus);
                        final Message reqMsg = tpConn.getRequests().iterator().next();
                        // Multicast has only the request direction, and its diagnostic flag comes
                        // from the DCM multicast check. Unicast gets both directions, with the
                        // connection's DCM type as the flag.
                        if (tpConn.isMulticast()) {
                            addPduTriggering(tpConn, bus, filterEcus, reqMsg, null, false, AutosarExportHelper
                                    .isDcmMulticastConnection(mConnections, tpConn));
                        } else {
                            addPduTriggering(tpConn, bus, filterEcus, reqMsg, tpConn.getResponses().iterator().next(), false,
                                    tpConn.isDcmType());
                            addPduTriggering(tpConn, bus, filterEcus, tpConn.getResponses().iterator().next(), reqMsg, true,
                                    tpConn.isDcmType());
                        }
                    }
                }
            }

            // Ethernet PDUs: for each frame instance in sorted order, getValidTriggerings keeps
            // only triggerings whose PDU was not handled before.
            final Collection<EthernetFrameInstance> ethFrameInstances = CommonAutosarModel.sort(((EthernetBus) bus)
                    .getFrameInstances());
            for (final EthernetFrameInstance ethFrameInstance : ethFrameInstances) {
                final List<EthernetTriggering> ethTriggerings = getValidTriggerings(bus, ethFrameInstance, visitedMessages);
                for (final EthernetTriggering ethernetTriggering : ethTriggerings) {
                    final EthernetPDU msg = ethernetTriggering.getMessage();
                    final List<PDUASRTriggering<?>> ethPduTriggerings = new ArrayList<>();
                    final List<AbstractSignalTriggering<?>> sigTriggeringsForEthPdu = new ArrayList<>();
                    initSignalGroupTriggering(cluster, bus, msg, null, sigTriggeringsForEthPdu);
                    for (final CANSignalTriggering st : CommonAutosarModel.sort(ethernetTriggering
                            .getSignalTriggerings(getModel().getCfg()))) {
                        if (getModel().isValidSignal(bus, st.getMessage().getMessageStructure(), st.getSignal())) {
                            // Signals of secure message structures get a single triggering even at
                            // a multiplexed position. Only non-secure multiplexed positions expand
                            // to one triggering per mux group.
                            if (!getModel().isSecure(st.getMessage().getMessageStructure())
                                    && AutosarExportHelper.isMuxPosition(getModel(), st.getSignalPosition())) {
                                final Set<Integer> muxGroups = msg.getMessageStructure().getMUXSignalPositionGroups(
                                        getModel().getCfg()).keySet(); // there will be a SignalTriggering for each group
                                for (final Integer group : muxGroups) {
                                    final AbstractSignalTriggering<?> s = new SignalTriggering(getModel(), this, bus, null, st,
                                            group);
                                    sigTriggeringsForEthPdu.add(s);
                                }
                            } else {
                                final AbstractSignalTriggering<?> s = new SignalTriggering(getModel(), this, bus, null, st,
                                        null);
                                sigTriggeringsForEthPdu.add(s);
                            }
                        }
                    }

                    if (AutosarExportHelper.isMuxMsg(getModel(), msg)) {
                        // A missing message structure leaves the full multiplexed triggering with
                        // no signal positions instead of dereferencing null.
                        Collection<SignalPosition> signalPositions = Collections.emptyList();
                        if (msg.getMessageStructure() != null) {
                            signalPositions = msg.getMessageStructure().getSignalPositions(getModel().getCfg());
                        }
                        ethPduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), this, bus, null, msg, null, true,
                                getModel().filterValidSignals(bus, signalPositions), sigTriggeringsForEthPdu));

                        final Collection<SignalPosition> staticSigPos = getModel().filterValidSignals(bus,
                                AutosarExportHelper.getSignalPositionsStatic(getModel().getCfg(), msg.getMessageStructure()));
                        if (!staticSigPos.isEmpty()) {
                            ethPduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), this, bus, null, msg, null,
                                    false, staticSigPos, sigTriggeringsForEthPdu));
                        }
                        final PartitionMap<Integer, SignalPosition> muxSignalPositionGroups =
                                AutosarExportHelper.getSignalPositionGroupDynamic(getModel().getCfg(), msg.getMessageStructure());
                        for (final Integer muxGroup : muxSignalPositionGroups.keySet()) {
                            ethPduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), this, bus, null, msg, muxGroup,
                                    false, getModel().filterValidSignals(bus, muxSignalPositionGroups.getPartition(muxGroup)),
                                    sigTriggeringsForEthPdu));
                        }
                    } else {
                        // The non-multiplexed triggering also carries whether the message
                        // structure is secure.
                        ethPduTriggerings.add(new PDUASRTriggering(getModel(), this, bus, null, msg,
                                sigTriggeringsForEthPdu, getModel().isSecure(msg.getMessageStructure())));
                        if (initActiveSecure(bus, msg)) {
                            ethPduTriggerings.add(new ActiveSecurePDUASRTriggering(getModel(), this, bus, null, msg,
                                    sigTriggeringsForEthPdu));
                        }
                    }
                    // Unlike FlexRay, Ethernet PDU triggerings are added only when an equal one is
                    // not already in pduTriggerings.
                    initEthernetTriggering(msg, ethPduTriggerings, sigTriggeringsForEthPdu);
                }
            }
        } else if (bus instanceof LINBus) {
            // LIN: schedule entries in sorted order. An entry's message is a plain frame, a
            // composed frame or a diagnostic frame, and any other message type is ignored.
            for (final ScheduleTableEntry entry : CommonAutosarModel.sort(((LINBus) bus).getScheduleEntries(getModel()
                    .getCfg()))) {
                // A plain frame gets one triggering the first time it is scheduled and passes the
                // structure check. Later entries of the same frame are skipped.
                if (entry.getMessage() instanceof LINFrame) {
                    if (getModel().isValidStructureOnBus(((LINFrame) entry.getMessage()).getMessageStructure(), bus) &&
                            visitedMessages.add((Message) entry.getMessage())) {
                        final LINFrameASRTriggering frameTriggering = new LINFrameASRTriggering(getModel(), this, (LINBus) bus,
                                entry, (LINFrame) entry.getMessage());
                        initSignalGroupTriggering(null, bus, (LINFrame) entry.getMessage(), frameTriggering, null);
                        initTriggering(frameTriggering, (LINFrame) entry.getMessage());
                    }
                } else if (entry.getMessage() instanceof LINComposedFrame
                        && visitedComposedFrames.add((LINComposedFrame) entry.getMessage())) {
                    final LINComposedFrame composedFrame = (LINComposedFrame) entry.getMessage();
                    final List<LINFrame> linframes = getModel().getValidLinFrames(bus, composedFrame);
                    for (final LINFrame linFrame : linframes) {
                        if (visitedMessages.add(linFrame)) {
                            final LINFrameASRTriggering frameTriggering = new LINFrameASRTriggering(getModel(), this,
                                    (LINBus) bus, entry, linFrame);
                            initSignalGroupTriggering(null, bus, linFrame, frameTriggering, null);
                            initTriggering(frameTriggering, linFrame);
                        }
                    }
                    // No composed triggering when no valid frame is left. It is passed with a null
                    // message, so addSignalTriggerings does not apply the CDD/TP check to it.
                    if (!linframes.isEmpty()) {
                        final boolean isTp = AutosarExportHelper.isTP(linframes);
                        initTriggering(new LINFrameASRTriggering(getModel(), this, (LINBus) bus, entry, composedFrame,
                                linframes, isTp), null);
                    }
                } else if (entry.getMessage() instanceof LINDiagnosticFrame
                        && visitedDiagnosticFrames.add((LINDiagnosticFrame) entry.getMessage())) {
                    initTriggering(new LINFrameASRTriggering(getModel(), this, (LINBus) bus, entry,
                            (LINDiagnosticFrame) entry.getMessage()), null);
                }
            }

            // LIN transport-protocol connections, with the same channel and bus rule as the
            // Ethernet ones. Multicast ones produce no PDU triggering.
            final List<TPLINMConnection> mConnections = CommonAutosarModel.sortName(getModel().getAsrTpModel((LINBus) bus)
                    .getConnections());
            for (final TPLINMConnection tpConn : mConnections) {
                if (tpConn.getChannel() == null || tpConn.getChannel().getBus().isSame(bus)) {
                    final List<ECU> ecus = new ArrayList<>();
                    final Message reqMsg = CollectionsOps.first(tpConn.getRequests());
                    if (tpConn.isMulticast()) {
                        // multicast connections are skipped
                    } else {
                        // Without a channel the ECU list stays empty, so the triggerings get no
                        // ECUs from this connection.
                        if (tpConn.getChannel() != null) {
                            ecus.add(tpConn.getChannel().getSrcEcu());
                            ecus.add(tpConn.getChannel().getTrgEcu());
                        }
                        final Message respMsg = CollectionsOps.first(tpConn.getResponses());
                        // The diagnostic flag depends only on the connection's channel type.
                        final boolean isDiagnose = AutosarExportHelper.isTPDiagnose(tpConn.getConnection().getTPChannelType());
                        addPduTriggering(tpConn, bus, ecus, reqMsg, respMsg, false, isDiagnose);
                        addPduTriggering(tpConn, bus, ecus, respMsg, reqMsg, true, isDiagnose);
                    }
                }
            }
        }
        // Runs after every branch, so FlexRay frames see all PDU triggerings. For other buses the
        // list is empty and nothing happens.
        for (final FlexRayFrameASRTriggering frameTriggering : frFrameTriggerings) {
            frameTriggering.updateTriggerings(pduTriggerings);
        }
        frameTriggerings.addAll(frFrameTriggerings);
    }

    /**
     * Creates a signal group triggering only for messages that are neither CDD frames nor TP and
     * that the active-secure check accepts for this bus. It goes into the frame triggering when
     * one is given, otherwise into the list. If both are null it is dropped.
     */
    private void initSignalGroupTriggering(final StandardElement cluster,
            final Bus bus,
            final Message msg,
            final AbstractFrameTriggering<?> frameTriggering,
            final List<AbstractSignalTriggering<?>> sigTriggerings) {
        if (!msg.isCDDFrame() && !msg.isTp() && AutosarExportHelper.isActiveSecureMessage(getModel(), Collections
                .singleton(bus), msg, null, null)) {
            final AbstractSignalTriggering<?> sigGroupTriggering;
            // A null cluster selects the constructor without a cluster element. CAN and LIN
            // callers always pass null here.
            if (cluster == null) {
                sigGroupTriggering = new SignalGroupTriggering(getModel(), this, bus, msg);
            } else {
                sigGroupTriggering = new SignalGroupTriggering(getModel(), this, cluster, bus, msg);
            }

            if (null != frameTriggering) {
                frameTriggering.getSignalTriggerings().add(sigGroupTriggering);
            } else if (null != sigTriggerings) {
                sigTriggerings.add(sigGroupTriggering);
            }
        }
    }

    /**
     * Adds the PDU triggering for one direction of a transport-protocol connection, or merges it
     * into an existing matching one. Addresses are taken from the connection by direction: with SA
     * 16 and TA 32, the request direction gives source 16 and target 32, and the flow-control
     * direction gives source 32 and target 16. On multicast the address that would come from TA
     * stays null.
     */
    private void addPduTriggering(final TPMConnection tpConn, final Bus bus, final List<ECU> ecus, final Message reqMsg, final Message respMsg, final boolean isFlowControlDirection, final boolean isDiagnose) {
        Long srcAddress = null;
        Long trgAddress = null;

        if (isFlowControlDirection) {
            trgAddress = tpConn.getSA();
            if (!tpConn.isMulticast()) {
                srcAddress = tpConn.getTA();
            }
        } else {
            srcAddress = tpConn.getSA();
            if (!tpConn.isMulticast()) {
                trgAddress = tpConn.getTA();
            }
        }
        // The first existing TpPDUASRTriggering that the model matches on bus name, channel type,
        // addresses, multicast and direction absorbs the connection. Its ECU list filter gains the
        // IDs of these ECUs, and no new triggering is created.
        for (final PDUASRTriggering<?> pduTriggering : pduTriggerings) {
            if (pduTriggering instanceof TpPDUASRTriggering && getModel().isTPConnectionElementMatch((IAutosarTPConnection) pduTriggering, getShortNameFromElement(bus), getShortNameFromElement(tpConn.getTPChannelType()), srcAddress, trgAddress, tpConn.isMulticast(), isFlowControlDirection)) {
                if (pduTriggering.getEcuFilter() instanceof EcuListFilter) {
                    final EcuListFilter ecuFilter = (EcuListFilter) pduTriggering.getEcuFilter();
                    for (final ECU relevantEcu : ecus) {
                        ecuFilter.addEcuId(relevantEcu.getId());
                    }
                }
                return;
            }
        }
        // No match found, so this connection direction gets a new triggering at the end of
        // pduTriggerings.
        pduTriggerings.add(new TpPDUASRTriggering(getModel(), this, bus, ecus, reqMsg, respMsg, tpConn, isFlowControlDirection, isDiagnose));
    }

    /**
     * Returns an Ethernet frame instance's triggerings in sorted order, keeping only those with a
     * message that has a valid structure on this bus and was not seen before. Accepted messages
     * are marked in the caller's visitedMessages set, so a PDU is handled once across all frame
     * instances.
     */
    private List<EthernetTriggering> getValidTriggerings(final Bus bus,
            final EthernetFrameInstance ethFrameInstance,
            final Set<Message> visitedMessages) {
        final List<EthernetTriggering> validTriggerings = new ArrayList<>();
        for (final EthernetTriggering ethTriggering : CommonAutosarModel.sort(ethFrameInstance.getTriggerings(getModel()
                .getCfg()))) {
            final EthernetPDU msg = ethTriggering.getMessage();
            if (msg != null && getModel().isValidStructureOnBus(msg.getMessageStructure(), bus) && visitedMessages.add(msg)) {
                validTriggerings.add(ethTriggering);
            }

        }
        return validTriggerings;
    }

    /**
     * Appends the Ethernet PDU triggerings that pduTriggerings does not already contain, by
     * equals, then registers the PDU's signal triggerings through the dedupe map.
     */
    private void initEthernetTriggering(final EthernetPDU pdu,
            final List<PDUASRTriggering<?>> ethPduTriggerings,
            final List<AbstractSignalTriggering<?>> sigTriggeringsForEthPdu) {
        // add only triggerings that are not yet present
        for (final PDUASRTriggering<?> ethPduTriggering : ethPduTriggerings) {
            if (!pduTriggerings.contains(ethPduTriggering)) {
                pduTriggerings.add(ethPduTriggering);
            }
        }
        addSignalTriggerings(sigTriggeringsForEthPdu, pdu);
    }

    /**
     * Publishes a frame triggering in a fixed order: the frame itself, then its PDU triggerings,
     * then its signal triggerings through the dedupe filter.
     */
    private void initTriggering(final AbstractFrameTriggering<?> frameTriggering, final Message msg) {
        frameTriggerings.add(frameTriggering);
        pduTriggerings.addAll(frameTriggering.getPduTriggerings());
        addSignalTriggerings(frameTriggering.getSignalTriggerings(), msg);
    }

    /**
     * Nothing is added for CDD or TP messages, although the frame and PDU triggerings of such a
     * message are still registered. A null message skips that check. Signal group triggerings are
     * always appended, and every other element is cast to SignalTriggering and kept only if its
     * bus/message/signal key is new. For example, a second triggering for the same key from
     * another frame is dropped and the first one stays.
     */
    private void addSignalTriggerings(final List<AbstractSignalTriggering<?>> triggerings, final Message msg) {
        if (msg == null || (!msg.isCDDFrame() && !msg.isTp())) {
            for (final AbstractSignalTriggering<?> t : triggerings) {
                if (t instanceof SignalGroupTriggering) {
                    // signal group triggerings are added without the map check
                    signalTriggerings.add(t);
                } else {
                    if (signalTriggeringsMap.get(((SignalTriggering) t).getBusMsgSigName()) == null) {
                        signalTriggerings.add(t);
                        signalTriggeringsMap.put(((SignalTriggering) t).getBusMsgSigName(), (SignalTriggering) t);
                    }
                }
            }
        }
    }

    /**
     * Returns a new list of the frame triggerings whose type field equals the argument, in their
     * natural sort order. frameTriggerings itself keeps its creation order.
     */
    protected List<AbstractFrameTriggering<? extends XmlObject>> getTriggerings(final AbstractASRTriggering.TYPE type) {
        final List<AbstractFrameTriggering<?>> triggering = new ArrayList<>();
        for (final AbstractFrameTriggering<?> t : frameTriggerings) {
            if (t.type == type) {
                triggering.add(t);
            }
        }
        Collections.sort(triggering);
        // Raw cast that only changes the declared element type of the same list.
        return (List) triggering;
    }

    /**
     * @return the busName
     */
    public String getBusName() {
        return busName;
    }

    /**
     * Active-secure check for a message on this single bus, with the helper's last two arguments
     * left null. createTriggerings uses it to decide whether to add an active-secure PDU
     * triggering.
     */
    public boolean initActiveSecure(final Bus bus, final Message msg) {
        return AutosarExportHelper.isActiveSecureMessage(getModel(), Collections.singleton(bus), msg, null, null);
    }
}
