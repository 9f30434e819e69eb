/*
 * Builds the PDU triggering for multiplexed content: either a whole multiplexed IPDU, or the part
 * of a plain IPDU that belongs to one mux group. The constructor fixes which case applies by
 * whether a signal position is given. That flag then decides which signal triggerings are copied
 * from the frame triggering, which PDU getPDU looks up and which multiplexed IPDU ports are
 * referenced. All lookups go through the model by bus and message name.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuMultiplexedIPDUPort;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.autosar.x322.IPDUPORTSUBTYPESENUM;
import org.autosar.x322.IPDUTRIGGERING;

public class MultiplexedPDUASRTriggering extends PDUASRTriggering {
    private static final String PREFIX = "PT_";

    /**
     * Compared with SignalTriggering.muxGroup, SignalIPDU.getMuxGroup and the ports' mux groups.
     * Null selects the elements that have no group.
     */
    public Integer muxGroup;
    boolean muxPDU;

    /**
     * Constructor dedicated for Mux or Cluster Mux.
     * In the case of Multiplexed IPDU, the signal triggerings are all the signal triggerings of the frame triggering.
     * In the case of a multiplexing found inside a Simple IPDU, the signal triggerings are separate per muxGroup
     * 
     * @param muxGroup
     *        is null for normal Mux, or Cluster Mux (defined per system signals)
     *        is not null for signal mux (defined inside an IPDU)
     * @param signalPosition
     *        is null in the case of Multiplexed IPDU.
     */
    public MultiplexedPDUASRTriggering(
        AutosarExportModel32 model,
        AbstractPhysicalChannel c,
        Bus bus,
        AbstractFrameTriggering t,
        Message msg,
        Integer muxGroup,
        SignalPosition signalPosition
    ) {
        super(model, c, bus, t, msg, signalPosition);

        this.muxGroup = muxGroup;
        // A null signal position selects the whole multiplexed IPDU case, and the same flag sets
        // noSignals.
        muxPDU = signalPosition == null;
        noSignals = muxPDU;

        if (muxPDU) {
            setShortNameFromElement(PREFIX, (String) null, msg);
            // The whole IPDU keeps every signal triggering of the frame triggering. The other
            // branch keeps only those of this mux group.
            setSignalTriggerings(t.getSignalTriggerings());
        } else {
            // The extension returned by getMUXExtension(muxGroup) is added to the PT_ short name.
            setShortNameFromElement(PREFIX, AutosarExportHelper.getMUXExtension(muxGroup), msg);
            setSignalTriggerings(filterForMuxGroup(t.getSignalTriggerings()));
        }
        // The discriminator is the bus name followed by the short name, which was set just above.
        setUuidDiscriminator(getBusName() + getShortName());
    }

    @Override
    protected AbstractPDU getPDU() {
        if (muxPDU) {
            return (getModel())
                .findElementWithBusMsgName(MultiplexedIPDU.class, busName, msgName);
        } else {
            // Returns the first SignalIPDU whose group matches: either both are null, or they are
            // equal by compareTo. For example, muxGroup 2 skips IPDUs with group null or 1. If
            // nothing matches, the base class lookup decides.
            for (SignalIPDU pdu : (getModel())
                .findElementsWithBusMsgName(SignalIPDU.class, busName, msgName)) {
                if (muxGroup == null && pdu.getMuxGroup() == null) {
                    return pdu;
                } else if (muxGroup != null && pdu.getMuxGroup() != null) {
                    if (muxGroup.compareTo(pdu.getMuxGroup()) == 0) {
                        return pdu;
                    }
                }
            }
            return super.getPDU();
        }
    }

    private List<AbstractSignalTriggering> filterForMuxGroup(
        List<AbstractSignalTriggering> signalTriggerings
    ) {
        List<AbstractSignalTriggering> list = new ArrayList<>();
        for (AbstractSignalTriggering sigTrig : signalTriggerings) {
            // Only SignalTriggering instances can match, so other signal triggering types are
            // dropped. A null muxGroup keeps triggerings without a group; a set muxGroup keeps
            // those with an equal group.
            if (sigTrig instanceof SignalTriggering) {
                if ((((SignalTriggering) sigTrig).muxGroup == null && muxGroup == null)
                    || ((muxGroup != null && muxGroup.equals(((SignalTriggering) sigTrig).muxGroup)))) {
                    list.add(sigTrig);
                }
            }
        }
        return list;
    }

    @Override
    protected void fillPortRefs(AutosarExportContext32 _context, IPDUTRIGGERING pduTRIGGERING) {
        List<EcuMultiplexedIPDUPort> ipduPorts = getPduPorts(_context);

        // IPDU-PORT-REFS is added only when at least one port remains after getPduPorts filters
        // them.
        if (!ipduPorts.isEmpty()) {
            IPDUTRIGGERING.IPDUPORTREFS pduPortRefs = pduTRIGGERING.addNewIPDUPORTREFS();

            for (EcuMultiplexedIPDUPort port : ipduPorts) {
                IPDUTRIGGERING.IPDUPORTREFS.IPDUPORTREF ipduPortRef = pduPortRefs.addNewIPDUPORTREF();
                ipduPortRef.setDEST(IPDUPORTSUBTYPESENUM.I_PDU_PORT);
                setText(ipduPortRef, port.getPath());
            }
        }
    }

    public List<EcuMultiplexedIPDUPort> getPduPorts(AutosarExportContext32 _context) {
        List<EcuMultiplexedIPDUPort> ipduPorts = (getModel())
            .findElementsWithBusMsgName(EcuMultiplexedIPDUPort.class, busName, msgName);
        for (Iterator<EcuMultiplexedIPDUPort> iterator = ipduPorts.iterator(); iterator.hasNext();) {
            EcuMultiplexedIPDUPort ecuMultiplexedIPDUPort = iterator.next();

            // A port is dropped when it is outside the ECU extract, when its mux-PDU flag differs,
            // or when its group differs. A port without a group stays only if muxGroup is null,
            // and a port with a group stays only if the groups are equal. Removing through the
            // iterator is what permits removal during the loop.
            if (!ecuMultiplexedIPDUPort.isInEcuExtract(_context)
                || muxPDU != ecuMultiplexedIPDUPort.isMuxPDU()
                || (ecuMultiplexedIPDUPort.getMuxGroup() == null && muxGroup != null)
                || (ecuMultiplexedIPDUPort.getMuxGroup() != null
                    && !ecuMultiplexedIPDUPort.getMuxGroup().equals(muxGroup))) {
                iterator.remove();
            }
        }
        return ipduPorts;
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context) {
        // The model decides from the context's hashed ECU names, the inherited filter and the bus
        // name.
        return (getModel())
            .isEcuContains(_context.getEcuHashedNamesUnsorted(), filter, getBusName());
    }
}
