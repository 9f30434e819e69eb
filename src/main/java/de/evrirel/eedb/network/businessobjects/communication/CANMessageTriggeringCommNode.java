/*
 * CAN variant of a message triggering communication node. Its constructors, for an ECU or for a
 * module instance, take a CANMessageTriggering and a CANBus, and the getters cast the superclass
 * results back to their CAN types.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;

public class CANMessageTriggeringCommNode extends MessageTriggeringCommNode {

    public CANMessageTriggeringCommNode(final ECU e, final CommNode.Direction d, final CANMessageTriggering trg, final StructureInfo info, final MessageSubInfo subInfo, final CANBus b) {
        super(e, d, trg, info, subInfo, b);
    }

    public CANMessageTriggeringCommNode(final ModuleInstance i, final CommNode.Direction dir, final CANMessageTriggering trg, final StructureInfo info, final MessageSubInfo subInfo, final CANBus b) {
        super(i, dir, trg, info, subInfo, b);
    }

    @Override
    public CANBus getBus() {
        // The cast relies on the constructors having passed a CANBus to the superclass.
        return (CANBus) super.getBus();
    }

    @Override
    public CANMessage getMessage() {
        return (CANMessage) super.getMessage();
    }

    @Override
    public CANMessageTriggering getTriggering() {
        return (CANMessageTriggering) super.getTriggering();
    }
}
