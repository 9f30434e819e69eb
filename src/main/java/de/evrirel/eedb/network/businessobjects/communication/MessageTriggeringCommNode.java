package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;

/**
 * A general communication Node between module instances or devices.
 */
public abstract class MessageTriggeringCommNode extends MessageCommNode {

    /**
     * The associated frame triggering
     */
    final MessageTriggering trg;

    /**
     * Creates a new CCP involving a frame triggering
     *
     * @param e       The sending ECU
     * @param d       The direction
     * @param trg     The frame triggering
     * @param info    the comm information
     * @param subinfo the comm subinformation
     * @param b       The bus on which the frame is triggered
     */
    public MessageTriggeringCommNode(final ECU e, final Direction d, final MessageTriggering trg, final StructureInfo info,
                                     final MessageSubInfo subinfo, final BusWithMessageTriggerings b) {
        // The triggering must not be null, since getMessage calls it without a check.
        super(e, d, info, subinfo, b);
        this.trg = trg;
    }

    /**
     * Creates a new CCP involving a frame triggering
     *
     * @param i       The sending module instance
     * @param d       The direction
     * @param trg     The frame triggering
     * @param rxInfo  the comm information
     * @param subinfo the comm subinformation
     * @param b       The bus on which the frame is triggered
     */
    public MessageTriggeringCommNode(final ModuleInstance i, final Direction d, final MessageTriggering trg, final StructureInfo rxInfo,
                                     final MessageSubInfo subinfo, final BusWithMessageTriggerings b) {
        // Same as the ECU form, except the sender is a module instance.
        super(i, d, rxInfo, subinfo, b);
        this.trg = trg;
    }

    @Override
    public BusWithMessageTriggerings getBus() {
        // Both constructors accept only a BusWithMessageTriggerings, so this cast holds.
        return (BusWithMessageTriggerings) super.getBus();
    }

    @Override
    public TriggeredMessage getMessage() {
        // The message is looked up through the triggering and is not stored separately.
        return this.trg.getMessage();
    }

    /**
     * @return the associated triggering
     */
    @Override
    public MessageTriggering getTriggering() {
        return this.trg;
    }
}
