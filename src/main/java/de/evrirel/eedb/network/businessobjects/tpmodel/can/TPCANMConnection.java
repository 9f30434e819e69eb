/*
 * Models one CAN transport-protocol connection inside a channel, in three addressing kinds.
 * Unicast has a fixed target node, multicast has no target node, and functional has a target node
 * and a functional address. The static factories newTPConUC, newTPConFC and newTPConMC build them,
 * since the nested constructors are package-private. The ECUs at either end are read from the
 * source and target nodes' connection references.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggMConnection;

import java.util.Collection;
import java.util.Collections;

public abstract class TPCANMConnection extends TPTriggMConnection implements Nameable {

    /**
     * Unicast kind: reports mode UC and keeps the target node it was constructed with.
     */
    protected static class TPUnicastConnection extends TPCANMConnection {
        private final TPCANMNode trgNode;

        TPUnicastConnection(TPCANMChannel channel, TPConnection be, TPCANMNode srcNode, TPCANMNode trgN) {
            super(channel, be, srcNode);
            trgNode = trgN;
        }

        @Override
        public TPCANMNode getTrgNode() {
            return trgNode;
        }

        @Override
        public TPModel.MODE getMode() {
            return TPModel.MODE.UC;
        }
    }

    /**
     * Multicast kind: reports mode MC and has no target node, so getTrgECUs returns an empty set
     * for it.
     */
    protected static class TPMulticastConnection extends TPCANMConnection {
        TPMulticastConnection(TPCANMChannel channel, TPConnection be, TPCANMNode srcNode) {
            super(channel, be, srcNode);
        }

        @Override
       public TPCANMNode getTrgNode() {
           return null;
       }

        @Override
       public TPModel.MODE getMode() {
           return TPModel.MODE.MC;
       }

    }

    /**
     * Functional kind: reports mode FC and keeps, beside its target node, a functional address
     * readable within the package.
     */
    protected static class TPFunctionalConnection extends TPCANMConnection {
        private final TPCANMNode trgNode;
        final Integer funcAddr;


        TPFunctionalConnection(TPCANMChannel channel, TPConnection be, TPCANMNode srcNode, TPCANMNode trgN, Integer funcAddr) {
            super(channel, be, srcNode);
            trgNode = trgN;
            this.funcAddr = funcAddr;
        }

        @Override
       public TPCANMNode getTrgNode() {
           return trgNode;
       }

        @Override
       public TPModel.MODE getMode() {
           return TPModel.MODE.FC;
       }
    }

    /**
     * The parameter named bus is the owning channel, and getChannel casts it back to
     * TPCANMChannel.
     */
    protected TPCANMConnection(TPCANMChannel bus, TPConnection be, TPCANMNode srcNode) {
        super(bus, be, srcNode);
    }

    @Override
    public TPCANMChannel getChannel() {
        return (TPCANMChannel)bus;
    }

    @Override
    public Message getFlowControlMessage() {
        // Returns the first message of the response collection in its iteration order, or null
        // when the collection is empty.
        for (Message message : response)
            return message;
        return null;
    }

    @Override
    public TPCANMNode getSrcNode() {
        return (TPCANMNode)srcNode;
    }

    public final Collection<ECU> getSrcECUs() {
        // Without a source node an empty set is returned instead of null, so callers can iterate
        // the result without a check.
        if (srcNode != null)
            return srcNode.getConnectionRefs();
        else
            return Collections.emptySet();
    }

    @Override
    public abstract TPCANMNode getTrgNode();

    public final Collection<ECU> getTrgECUs() {
        // getTrgNode is abstract and returns null for multicast, which takes the empty-set branch.
        if (getTrgNode() != null)
            return getTrgNode().getConnectionRefs();
        else
            return Collections.emptySet();
    }

    /**
     * The non-null checks are assertions and run only when assertions are enabled.
     */
    public static TPUnicastConnection newTPConUC(TPCANMChannel parent, TPCANMNode srcNode, TPConnection beCon, TPCANMNode trgNode) {
        assert srcNode != null;
        assert trgNode != null;
        return new TPUnicastConnection(parent, beCon, srcNode, trgNode);
    }

    public static TPFunctionalConnection newTPConFC(TPCANMChannel parent, TPCANMNode srcNode, TPConnection beCon, TPCANMNode trgNode, Integer funcAddr) {
        assert srcNode != null;
        assert trgNode != null;
        return new TPFunctionalConnection(parent, beCon, srcNode, trgNode, funcAddr);
    }

    /**
     * Only the source node is required, because the multicast connection carries no target node.
     */
    public static TPCANMConnection newTPConMC(TPCANMChannel parent, TPCANMNode srcNode, TPConnection beCon, Integer funcAddr) {
        assert srcNode != null;
        return new TPMulticastConnection(parent, beCon, srcNode);

    }
    
}
