/*
 * Base for frame triggerings that also own the PDU triggerings of their message. addPDUTriggerings
 * turns one message into either a single plain PDU triggering or, for a multiplexed message, a set
 * of multiplexed PDU triggerings, each linked back to this frame and its channel.
 * AbstractPhysicalChannel copies the resulting list into its own PDU triggerings, and
 * getExportableMultiplexedPduTriggerings filters it per export context.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractFrameTriggering extends AbstractASRTriggering {
    /**
     * Short name of the message structure; it stays null when init receives no structure.
     */
    String msgStructure;

    /**
     * Filled by addPDUTriggerings and returned as the live list by getPduTriggerings.
     */
    List<PDUASRTriggering> pduTriggerings = new ArrayList<>();

    public AbstractFrameTriggering(final AutosarExportModel32 model, final AbstractPhysicalChannel c,
                    final String busName, final String msgName, final IDBObject... idbObjects) {
        super(model, c, busName, msgName, idbObjects);
    }

    public boolean isLIN() {
        return type == TYPE.LIN;
    }

    public boolean isCAN() {
        return type == TYPE.CAN;
    }

    public final List<PDUASRTriggering> getPduTriggerings() {
        return pduTriggerings;
    }

    protected final String getMessageStructure() {
        return msgStructure;
    }

    protected void init(final Bus bus, final MessageStructure structure) {
        if (structure != null) {
            msgStructure = getShortNameFromElement(structure);
        }
    }

    protected List<PDUASRTriggering> getExportableMultiplexedPduTriggerings(final AutosarExportContext32 _context) {
        final List<PDUASRTriggering> exportableTriggerings = new ArrayList<>();
        for (final PDUASRTriggering t : pduTriggerings) {
            // Multiplexed triggerings with no PDU ports in this context are dropped; every other
            // triggering, plain ones included, is kept in its original order.
            if ((t instanceof MultiplexedPDUASRTriggering)
                            && ((MultiplexedPDUASRTriggering) t).getPduPorts(_context).isEmpty()) {
                continue;
            }
            exportableTriggerings.add(t);
        }
        return exportableTriggerings;
    }

    protected void addPDUTriggerings(final Bus bus, final Message msg) {
        // For a multiplexed message with static signals and mux groups 0 and 1, this adds four
        // triggerings: the reference, the static part and one per group.
        if (AutosarExportHelper.isMuxMsg(getModel(), msg)) {
            // reference
            pduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), channel, bus, this, msg, null, null));
            // static sigPos
            Collection<SignalPosition> staticSigPos = Collections.emptyList();
            // Without a message structure the static part counts as empty, and no static
            // triggering is added.
            if (msg.getMessageStructure() != null) {
                staticSigPos = (getModel())
                                .filterValidSignals(msg.getMessageStructure()
                                                .getSignalPositionsWithoutMUXGroup(getModel().getCfg()));
            }
            if (!staticSigPos.isEmpty()) {
                // The static triggering has no mux group and is tied to the first position
                // returned by the filtered collection.
                pduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), channel, bus, this, msg, null,
                                staticSigPos.iterator().next()));
            }
            // dynamic sigPos
            PartitionMap<Integer, SignalPosition> muxSignalPositionGroups = new PartitionMap<>();
            if (msg.getMessageStructure() != null) {
                muxSignalPositionGroups = msg.getMessageStructure().getMUXSignalPositionGroups(getModel().getCfg());
            }
            for (final Integer muxGroup : muxSignalPositionGroups.keySet()) {
                // Positions are copied and sorted, so each triggering gets the smallest position
                // of its group; an empty partition would make next() throw NoSuchElementException.
                final List<SignalPosition> sigPos = new ArrayList<>(muxSignalPositionGroups.getPartition(muxGroup));
                Collections.sort(sigPos);
                pduTriggerings.add(new MultiplexedPDUASRTriggering(getModel(), channel, bus, this, msg, muxGroup,
                                sigPos.iterator()
                                                .next()));
            }
        } else {
            // A non-multiplexed message gets exactly one PDU triggering, with no mux group.
            pduTriggerings.add(new PDUASRTriggering(getModel(), channel, bus, this, msg, null));
        }
    }
}
