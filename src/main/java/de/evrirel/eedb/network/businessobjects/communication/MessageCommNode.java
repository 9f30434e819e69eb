package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;

/**
 * A general communication Node between module instances or devices.
 */
public abstract class MessageCommNode extends CommNode {

    /**
     * Create a new Communication node of a given Communication Direction.
     *
     * @param bus the bus for this communication edge
     */
    public MessageCommNode(final ECU e, final Direction d, final StructureInfo info, final MessageSubInfo subInfo, final Bus bus) {
        // Info and sub info are narrowed to the message types so the casting getters below hold.
        super(e, d, info, subInfo, bus);
    }

    /**
     * Create a new Communication node of a given Communication Direction.
     *
     * @param bus the bus for this communication edge
     */
    public MessageCommNode(final ModuleInstance e, final Direction d, final StructureInfo info, final MessageSubInfo subInfo,
                           final Bus bus) {
        super(e, d, info, subInfo, bus);
    }

    @Override
    public StructureInfo getInfo() {
        // Both constructors accept only a StructureInfo, so this cast holds.
        return (StructureInfo) super.getInfo();
    }

    @Override
    public MessageSubInfo getSubInfo() {
        // Both constructors accept only a MessageSubInfo, so this cast holds.
        return (MessageSubInfo) super.getSubInfo();
    }

    /**
     * @return the name of the associated message
     */
    @Override
    public String getInfoName() {
        // Depends on the subclass returning a message that is not null, otherwise this throws.
        return this.getMessage().getName();
    }

}
