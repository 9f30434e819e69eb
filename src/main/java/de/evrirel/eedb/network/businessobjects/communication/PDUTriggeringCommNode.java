package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;

/**
 * A CCP involving a PDU Triggering.
 */
public class PDUTriggeringCommNode extends MessageTriggeringCommNode {

    /**
     * Creates a new CCP involving a PDU triggering
     *
     * @param e       The sending ECU
     * @param d       The direction
     * @param trg     The PDU triggering
     * @param info    the comm information
     * @param subinfo the comm subinformation
     * @param b       The channel on which the PDU is triggered
     */
    public PDUTriggeringCommNode(final ECU e, final Direction d, final PDUTriggering trg, final StructureInfo info,
                                 final MessageSubInfo subinfo, final FlexRayChannel b) {
        // Passing a FlexRayChannel as the bus is what lets getBus cast to it.
        super(e, d, trg, info, subinfo, b);
    }

    /**
     * Creates a new CCP involving a PDU triggering
     *
     * @param e       The sending module instance
     * @param d       The direction
     * @param trg     The PDU triggering
     * @param rxInfo  the comm information
     * @param subinfo the comm subinformation
     * @param b       The channel on which the PDU is triggered
     */
    public PDUTriggeringCommNode(final ModuleInstance e, final Direction d, final PDUTriggering trg, final StructureInfo rxInfo,
                                 final MessageSubInfo subinfo, final FlexRayChannel b) {
        // Same as the ECU form, except the sender is a module instance.
        super(e, d, trg, rxInfo, subinfo, b);
    }

    @Override
    public FlexRayChannel getBus() {
        // The cast holds because both constructors accept only a FlexRayChannel.
        return (FlexRayChannel) super.getBus();
    }

    @Override
    public PDU getMessage() {
        // The cast relies on the PDU triggering returning a PDU.
        return (PDU) super.getMessage();
    }

    @Override
    public PDUTriggering getTriggering() {
        // The cast holds because both constructors accept only a PDUTriggering.
        return (PDUTriggering) super.getTriggering();
    }
}
