package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;

/**
 * A CCP involving a LIN frame triggering
 */
public class LINFrameCommNode extends MessageCommNode {
    /**
     * The associated frame triggering
     */
    private final LINFrame frame;

    /**
     * Creates a new CCP involving a LIN frame triggering
     *
     * @param e      The sending ECU
     * @param d      The direction
     * @param rxInfo rxInfo
     * @param subInfo sub info
     * @param b      The bus on which the frame is triggered
     * @param f      The frame triggering
     */
    public LINFrameCommNode(final ECU e, final Direction d, final LINFrame f, final StructureInfo rxInfo, final MessageSubInfo subInfo,
                            final LINBus b) {
        // The frame is kept here rather than in the superclass, so getMessage below must return
        // it.
        super(e, d, rxInfo, subInfo, b);
        this.frame = f;
    }

    /**
     * Creates a new CCP involving a LIN Frame triggering
     *
     * @param e The sending Module Instance
     * @param d The direction
     * @param f The frame triggering
     * @param rxInfo rxInfo
     * @param subInfo sub info
     * @param b The bus
     */
    public LINFrameCommNode(final ModuleInstance e, final Direction d, final LINFrame f, final StructureInfo rxInfo, final MessageSubInfo subInfo,
                            final LINBus b) {
        // Same as the ECU form, except the sender is a module instance.
        super(e, d, rxInfo, subInfo, b);
        this.frame = f;
    }

    @Override
    public LINBus getBus() {
        // The cast holds because both constructors accept only a LINBus.
        return (LINBus) super.getBus();
    }

    @Override
    public LINFrame getMessage() {
        // Returns the frame passed in; it may be null if the caller passed null.
        return this.frame;
    }
}
