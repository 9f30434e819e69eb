/*
 * Models a CAN node that can stand for a gateway ECU on one side of a routing channel. It is
 * created with the same null rules as TPCANMNode. With a gateway set, it reports the gateway as
 * its only connection ref, reports the gateway as its ECU when its node instance lies on the given
 * side, and hides the variant refs of that side. sameAs includes the gateway and side, so
 * TPCANModel keeps one routing node per gateway and side.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;

import java.util.Collection;
import java.util.Collections;

/**
 * if gateway == null: this node resembles its TPNodeInstance
 * if gateway != null: this node stands for the gateway on the given side
 */
public class TPCANMRoutingNode extends TPCANMNode {

    private final ECU gateway;
    private final Side side;

    /**
     * Gives null under the same two conditions as TPCANMNode.newInst. gw and side are stored as
     * given, and gw may be null.
     */
    public static TPCANMRoutingNode newInst(TPCANModel parent, CANBus bus, ECU ecu, TPConnection beCon, ECU gw, Side side) {
        TPNodeInstance found = ecu.findTPNodeInstance(beCon, parent.getCfg(), ECU.TPType.CAN);
        if (found == null) {
            return null;
        }
        if (found.getPhysicalAddress(parent.getCfg()) == null) {
            return null;
        }
        return new TPCANMRoutingNode(parent, bus, found, gw, side);
    }

    protected TPCANMRoutingNode(final TPCANModel parent, final Bus bus, TPNodeInstance beNode, final ECU gw, final Side side) {
        super(parent, (CANBus) bus, beNode);
        gateway = gw;
        this.side = side;
    }

    @Override
    public ECU getEcu() {
        // The gateway is returned only if it is set and the instance's TP side under the
        // configuration equals this node's side. In every other case the instance's own ECU is
        // returned.
        return (gateway != null) && (getTPNodeInstance().getTPSide(getParent().getCfg()) == side) ? gateway : getTPNodeInstance().getECU();
    }

    @Override
    public Collection<ECU> getConnectionRefs() {
        // A one-element set that cannot be changed.
        return gateway != null ? Collections.singleton(gateway) : super.getConnectionRefs();
    }

    @Override
    public Collection<TPChannelInstance> getTrgVariantRefs() {
        // The inherited add methods still store into the underlying set. This getter only hides
        // that set on the gateway side, behind an empty immutable list.
        return ((gateway != null) && (side == Side.TRG)) ? Collections.EMPTY_LIST : super.getTrgVariantRefs();
    }

    @Override
    public Collection<TPChannelInstance> getSrcVariantRefs() {
        return ((gateway != null) && (side == Side.SRC)) ? Collections.EMPTY_LIST : super.getSrcVariantRefs();
    }

    @Override
    public boolean sameAs(TPMNode e) {
        if (!(e instanceof TPCANMRoutingNode)) {
            return false;
        }
        // Gateways are compared by reference, so a candidate with null matches only nodes with
        // null.
        if (gateway != ((TPCANMRoutingNode)e).gateway) {
            return false;
        }
        if (side != ((TPCANMRoutingNode)e).side) {
            return false;
        }
        return super.sameAs(e);
    }
}
