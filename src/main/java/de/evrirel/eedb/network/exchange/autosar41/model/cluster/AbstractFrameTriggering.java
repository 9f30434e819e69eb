/*
 * Base for frame triggerings that create, per message, the PDU triggerings and multiplexer signal
 * triggerings under a frame. addPDUTriggerings either splits the message into multiplexed PDUs or
 * creates one plain PDU, optionally paired with an active-secure one. The created objects are kept
 * in pduTriggerings and signalTriggerings. The bus type tag drives the is-checks, and the TP flag
 * given at construction decides the TP context answers.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractFrameTriggering<T extends XmlObject> extends AbstractASRTriggering<T> {

    List<PDUASRTriggering<?>> pduTriggerings = new ArrayList<>();

    protected static final String FT = "FT_";

    /**
     * Fixed at construction, and both TP context queries return it.
     */
    private final boolean tpMsg;

    public AbstractFrameTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, String busName, String msgName, boolean isTp, IBusFilter busFilter, IEcuFilter ecuFilter, IDBObject... idbObjects) {
        // No CPU port filter is applied to frame triggerings.
        super(model, c, busName, msgName, busFilter, ecuFilter, FilterFactory.noFilter(), idbObjects);
        this.tpMsg = isTp;
    }

    public boolean isLIN() {
        return type == TYPE.LIN;
    }

    public boolean isCAN() {
        return type == TYPE.CAN;
    }

    public boolean isEthernet() {
        return type == TYPE.Ethernet;
    }

    public boolean isFlexRay() {
        return type == TYPE.FR;
    }

    public final List<PDUASRTriggering<?>> getPduTriggerings() {
        return pduTriggerings;
    }

    /**
     * Creates one SignalTriggering per multiplexer group key of the message structure; groups 0, 1
     * and 2, for example, give three. Messages without a structure get none. Only on Ethernet
     * busses are the new triggerings also added to validSigTriggerings.
     */
    protected void createTriggeringsForMuxSignal(AbstractPhysicalChannel<?> c, Bus bus, Message msg, CANSignalTriggering st, List<AbstractSignalTriggering<?>> validSigTriggerings) {
        if (msg.getMessageStructure() == null) {
            return;
        }
        Set<Integer> muxGroups = msg.getMessageStructure().getMUXSignalPositionGroups(getModel().getCfg()).keySet();
        for (Integer group : muxGroups) {
            AbstractSignalTriggering<?> s = new SignalTriggering<>(getModel(), c, bus, this, st, group);
            signalTriggerings.add(s);
            if (bus instanceof EthernetBus) {
                validSigTriggerings.add(s);
            }
        }
    }

    /**
     * For a multiplexed message, adds three kinds of triggerings: one for the whole message,
     * flagged true and holding all valid signals; one for the static part if it has valid signals;
     * and one per dynamic group. Example: static signals plus groups 1 and 2 yield four
     * triggerings, and without static signals three.
     */
    public void addPDUTriggerings(Bus bus, Message msg, List<AbstractSignalTriggering<?>> validSigTriggerings) {
        if (AutosarExportHelper.isMuxMsg(getModel(), msg)) {

            // Stays empty when the message has no structure, so the whole-message triggering then
            // gets no signals.
            Collection<SignalPosition> signalPositions = Collections.emptyList();
            if (msg.getMessageStructure() != null) {
                signalPositions = msg.getMessageStructure().getSignalPositions(getModel().getCfg());
            }

            pduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), this.channel, bus, this, msg, null, true, getModel().filterValidSignals(bus, signalPositions), validSigTriggerings));

            Collection<SignalPosition> staticSigPos = getModel().filterValidSignals(bus, AutosarExportHelper.getSignalPositionsStatic(getModel().getCfg(), msg.getMessageStructure()));
            if (!staticSigPos.isEmpty()) {
                pduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), this.channel, bus, this, msg, null, false, staticSigPos, validSigTriggerings));
            }

            PartitionMap<Integer, SignalPosition> muxSignalPositionGroups = AutosarExportHelper.getSignalPositionGroupDynamic(getModel().getCfg(), msg.getMessageStructure());

            for (Integer muxGroup : muxSignalPositionGroups.keySet()) {
                pduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), this.channel, bus, this, msg, muxGroup, false, getModel().filterValidSignals(bus, muxSignalPositionGroups.getPartition(muxGroup)), validSigTriggerings));
            }
        } else {
            pduTriggerings.add(new PDUASRTriggering(getModel(), this.channel, bus, this, msg, validSigTriggerings, getModel().isSecure(msg.getMessageStructure())));

            // A second, active-secure triggering is added only when the parent is a physical
            // channel that reports the message as active-secure for this bus.
            if (this.parent instanceof AbstractPhysicalChannel && ((AbstractPhysicalChannel) this.parent).initActiveSecure(bus, msg)) {
                pduTriggerings.add(new ActiveSecurePDUASRTriggering(getModel(), this.channel, bus, this, msg, validSigTriggerings));
            }
        }
    }

    @Override
    public boolean isInAutosarDoIpContext() {
        return false;
    }

    @Override
    public boolean isInAutosarTpContext() {
        return tpMsg;
    }

    @Override
    public boolean isInAutosarTpContextButAlsoRelevantForOthers() {
        return isInAutosarTpContext();
    }

}
