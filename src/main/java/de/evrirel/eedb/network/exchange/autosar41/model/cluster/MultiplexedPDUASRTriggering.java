/*
 * Builds PDU triggerings for multiplexed messages in two forms: one for the multiplexed I-PDU
 * itself, and one for each mux group's signal I-PDU. The muxPdu flag passed at construction
 * selects the form. That form then drives the short name, the signal triggerings kept, the PDU
 * returned by getPDU and the I-PDU ports referenced in fillPortRefs. Both constructors build the
 * ECU filter from the ECUs of the given signal positions.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuMultiplexedIPDUPort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.IPDUPORTSUBTYPESENUM;
import org.autosar.schema.r40.PDUTRIGGERING;

public class MultiplexedPDUASRTriggering<T extends XmlObject> extends PDUASRTriggering<T> {

    private static final String PREFIX = "PT_";

    /**
     * The mux group this triggering stands for; null is allowed, and in every comparison below it
     * matches only another null group.
     */
    private Integer muxGroup;

    public MultiplexedPDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> channel, Bus bus, AbstractFrameTriggering<?> t, Message msg, Integer muxGroup, boolean muxPdu, Collection<SignalPosition> signalPositions, List<AbstractSignalTriggering<?>> validSigTriggerings) {
        super(model, channel, bus, t, FilterFactory.createEcuFilter(model.getEcusBySignalPositions(signalPositions, bus)), msg);
        init(msg, muxGroup, muxPdu, validSigTriggerings);
    }

    public MultiplexedPDUASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> channel, StandardElement cluster, Bus bus, AbstractFrameTriggering<?> t, Message msg, Integer muxGroup, boolean muxPdu, Collection<SignalPosition> signalPositions, List<AbstractSignalTriggering<?>> validSigTriggerings) {
        super(model, channel, cluster, bus, t, FilterFactory.createEcuFilter(model.getEcusBySignalPositions(signalPositions, bus)), msg);
        init(msg, muxGroup, muxPdu, validSigTriggerings);
    }

    private void init(Message msg, Integer muxGroup, boolean muxPdu, List<AbstractSignalTriggering<?>> validSigTriggerings) {
        this.muxGroup = muxGroup;
        // The inherited noSignals flag marks the multiplexed-PDU form here.
        noSignals = muxPdu;
        if (noSignals) {
            // The multiplexed-PDU form gets no mux extension and keeps every valid signal
            // triggering.
            setShortNameFromElement(PREFIX, null, msg);
            setSignalTriggerings(validSigTriggerings);
        } else {
            // The group form appends the group's mux extension to the name and keeps only that
            // group's signal triggerings.
            setShortNameFromElement(PREFIX, AutosarExportHelper.getMUXExtension(muxGroup), msg);
            setSignalTriggerings(filterForMuxGroup(validSigTriggerings));
        }

        // Because the short name carries the mux extension, triggerings for different groups of
        // the same message get different discriminators.
        setUuidDiscriminator(getShortName());
    }

    @Override
    protected AbstractPDU<?> getPDU() {
        if (noSignals) {
            return (getModel()).findElementWithBusMsgName(MultiplexedIPDU.class, this.busName, this.msgName);
        } else {

            // Returns the first signal I-PDU of this bus and message whose mux group matches, with
            // null matching null; if none matches, the base class lookup decides.
            List<SignalIPDU> ipdus = getModel().findElementsWithBusMsgName(SignalIPDU.class, this.busName, this.msgName);
            for (SignalIPDU pdu : ipdus) { //TODO isn't it better to add a name (similar to triggering) to disambiguate if two MUX groups match?
                if (muxGroup == null && pdu.getMuxGroup() == null) {
                    return pdu;
                }
                if (muxGroup != null && pdu.getMuxGroup() != null && muxGroup.compareTo(pdu.getMuxGroup()) ==0) {
                    return pdu;
                }
            }
            return super.getPDU();
        }
    }

    /**
     * Keeps only SignalTriggering instances whose mux group equals this one, with two nulls
     * counting as equal; all other triggering kinds are dropped. Since && binds tighter than ||,
     * the test reads as "both null" or "ours non-null and equal". Example: with muxGroup 2,
     * triggerings in groups 2, 3 and null leave only the one in group 2.
     */
    private List<AbstractSignalTriggering<?>> filterForMuxGroup(List<AbstractSignalTriggering<?>> signalTriggs) {
        List<AbstractSignalTriggering<?>> list = new ArrayList<>();
        for (AbstractSignalTriggering<?> sigTrig : signalTriggs) {
            if (sigTrig instanceof SignalTriggering) {
                if (((SignalTriggering) sigTrig).muxGroup == null && muxGroup == null || muxGroup != null && muxGroup.equals(((SignalTriggering) sigTrig).muxGroup)) {
                    list.add(sigTrig);
                }
            }
        }
        return list;
    }

    @Override
    protected void fillPortRefs(AutosarExportContext41 context, PDUTRIGGERING pduTRIGGERING) {
        // Ports are removed in place through the iterator, so the list returned here must be
        // modifiable.
        List<EcuMultiplexedIPDUPort> ipduPorts = getModel().findElementsWithBusMsgName(EcuMultiplexedIPDUPort.class, this.busName, this.msgName);
        for (Iterator<EcuMultiplexedIPDUPort> iterator = ipduPorts.iterator(); iterator.hasNext(); ) {
            EcuMultiplexedIPDUPort ecuMultiplexedIPDUPort = iterator.next();
            // A port is dropped when its mux-PDU flag differs from this triggering's form or its
            // group differs from muxGroup; a null port group passes only when muxGroup is also
            // null.
            if (noSignals != ecuMultiplexedIPDUPort.isMuxPDU() ||
                    (ecuMultiplexedIPDUPort.getMuxGroup() == null && muxGroup != null) ||
                    (ecuMultiplexedIPDUPort.getMuxGroup() != null && !ecuMultiplexedIPDUPort.getMuxGroup().equals(muxGroup))) {
                iterator.remove();
            }
        }

        // IPDU-PORT-REFS is written only when at least one port is left after the filter.
        if (!ipduPorts.isEmpty()) {
            List<String> refs = getModel().findFilteredElementRefs(context, ipduPorts);
            PDUTRIGGERING.IPDUPORTREFS pduPortRefs = pduTRIGGERING.addNewIPDUPORTREFS();
            for (String r : refs) {
                PDUTRIGGERING.IPDUPORTREFS.IPDUPORTREF ipduPortRef = pduPortRefs.addNewIPDUPORTREF();
                ipduPortRef.setDEST(IPDUPORTSUBTYPESENUM.I_PDU_PORT);
                setText(ipduPortRef, r);
            }
        }
    }
}
