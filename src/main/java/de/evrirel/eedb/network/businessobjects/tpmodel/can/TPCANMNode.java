/*
 * Models one CAN transport-protocol node, backed by the TP node instance that an ECU holds for a
 * given connection under the parent model's configuration. Creation goes through newInst, which
 * gives null when there is no such instance or it has no physical address. The node's name,
 * parameters and TP connection are all read from that instance with the parent's configuration.
 * The node also keeps two de-duplicated sets of channel instances, one for the target role and one
 * for the source role, and offers sorted copies of each for a stable order.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class TPCANMNode extends TPMNode {

    /**
     * Hash sets, so membership follows TPChannelInstance equals and hashCode, and iteration order
     * is unspecified until a sorted copy is taken.
     */
    private final Collection<TPChannelInstance> trgVariantRefs = new HashSet<>();
    private final Collection<TPChannelInstance> srcVariantRefs = new HashSet<>();

    /**
     * Gives null when the ECU has no CAN node instance for beCon in the parent's configuration, or
     * when that instance has no physical address. TPCANModel.provNode passes that null on to its
     * own caller. Passing a parent that is not a TPCANModel, or a bus that is not a CANBus, throws
     * ClassCastException.
     */
    public static TPCANMNode newInst(TPModel parent, Bus bus, ECU ecu, TPConnection beCon) {
        TPNodeInstance found = ecu.findTPNodeInstance(beCon, parent.getCfg(), ECU.TPType.CAN);
        if (found == null) {
            return null;
        }
        if (found.getPhysicalAddress(parent.getCfg()) == null) {
            return null;
        }
        return new TPCANMNode((TPCANModel) parent, (CANBus) bus, found);
    }

    protected TPCANMNode(final TPCANModel parent, final CANBus bus, TPNodeInstance beNode) {
        super(parent, bus, beNode);
    }

    @Override
    public CANBus getBus() {
        return (CANBus) bus;
    }

    @Override
    public TPCANModel getParent() {
        return (TPCANModel) super.getParent();
    }

    @Override
    protected String getNodeName() {
        // A functional node takes its name from its CAN connection; any other node takes the name
        // of its node instance.
        return isFunctional() ? getTPNodeInstance().getTpCanConnection(getParent().getCfg()).getName() : getTPNodeInstance().getName();
    }

    @Override
    public TPCANNodeParameter getTParam() {
        return getTPNodeInstance().getCanParameter(getParent().getCfg());
    }

    @Override
    public TPConnection getTPConnection() {
        return getTPNodeInstance().getTpCanConnection(getParent().getCfg());
    }

    public void addTrgVariantRef(final TPChannelInstance inst) {
        // An instance that equals one already stored is kept only once.
        if (!trgVariantRefs.contains(inst)) {
            trgVariantRefs.add(inst);
        }
    }

    public Collection<TPChannelInstance> getTrgVariantRefs() {
        // Returns the live set, so a caller who changes it changes this node's state.
        return trgVariantRefs;
    }

    /**
     * @return sorted list of trgVariantRefs
     */
    public final List<TPChannelInstance> getSortedTrgVariantRefs() {
        // Sorts a copy by the instances' natural ordering and leaves the set itself unsorted. An
        // empty set gives an empty list.
        final List<TPChannelInstance> sortedRefs = new ArrayList<>(trgVariantRefs);
        Collections.sort(sortedRefs);
        return sortedRefs;
    }

    public void addSrcVariantRef(final TPChannelInstance inst) {
        if (!srcVariantRefs.contains(inst)) {
            srcVariantRefs.add(inst);
        }
    }

    public Collection<TPChannelInstance> getSrcVariantRefs() {
        return srcVariantRefs;
    }

    /**
     * Same as the target variant: a sorted copy of the source set.
     */
    public final List<TPChannelInstance> getSortedSrcVariantRefs() {
        final List<TPChannelInstance> sortedRefs = new ArrayList<>(srcVariantRefs);
        Collections.sort(sortedRefs);
        return sortedRefs;
    }

}
