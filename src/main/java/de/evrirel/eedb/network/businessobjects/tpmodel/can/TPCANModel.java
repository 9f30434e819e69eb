/*
 * Holds the transport-protocol model for one CAN bus, made of nodes and channels. The prov methods
 * find or create: each builds a candidate, returns the first stored entry the candidate is sameAs,
 * and otherwise registers the candidate. Channels are also reused when an existing connection
 * already joins the physical addresses of both channel instances with the same channel type. The
 * getters cast the inherited collections to CAN types, so every stored node and channel must be a
 * CAN subclass. Addresses are resolved through the physical address of each ECU's CAN node
 * instance under the configuration.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannelCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TPCANModel extends TPModel {

    public TPCANModel(Configuration cfg, CANBus bus) {
        super(cfg, bus);
    }

    @Override
    public CANBus getBus() {
        return (CANBus) bus;
    }

    @Override
    public String getName() {
        // Example: a bus named "Body" gives "TpCfg_Body".
        return "TpCfg_" + getBus().getName();
    }

    /**
     * Builds a new list on each call. A stored channel that is not a TPCANMChannel throws
     * ClassCastException here.
     */
    @Override
    public List<TPCANMChannel> getChannels() {
        List<TPCANMChannel> result = new ArrayList<>();
        for (TPMChannel ch : super.getChannels()) {
            result.add((TPCANMChannel) ch);
        }
        return result;
    }

    @Override
    public List<TPCANMConnection> getConnections() {
        List<TPCANMConnection> result = new ArrayList<>();
        for (TPCANMChannel each : getChannels()) {
            for (TPMConnection tpCanConn : each.getConnections()) {
                result.add((TPCANMConnection) tpCanConn);
            }
        }
        return result;
    }

    @Override
    public Collection<TPCANMNode> getNodes() {
        List<TPCANMNode> result = new ArrayList<>();
        for (TPMNode node : super.getNodes()) {
            result.add((TPCANMNode) node);
        }
        return result;
    }

    @Override
    public TPCANMNode provNode(final ECU ecu, final TPConnection tpCon, final Bus bus, final Side side) {
        TPCANMNode result = TPCANMNode.newInst(this, bus, ecu, tpCon);
        if (result == null) {
            return null;
        }
        for (TPMNode e : nodes) {
            if (result.sameAs(e)) {
                return (TPCANMNode) e;
            }
        }
        nodes.add(result);
        return result;
    }

    /**
     * The cast below holds because TPCANMRoutingNode.sameAs matches only routing nodes. The
     * gateway and side of the candidate take part in the match.
     */
    public TPCANMRoutingNode provNode(final ECU ecu, final TPConnection tpCon, CANBus canBus, final ECU gw, final Side side) {
        TPCANMRoutingNode result = TPCANMRoutingNode.newInst(this, canBus, ecu, tpCon, gw, side);
        if (result == null) {
            return null;
        }
        for (TPMNode e : nodes) {
            if (result.sameAs(e)) {
                return (TPCANMRoutingNode) e;
            }
        }
        nodes.add(result);
        return result;
    }

    @Override
    public TPCANMChannel provChannel(final TPChannelInstance tpSrc, final TPMChannelCore channelCore, final TPChannelInstance tpTrg, final TPConnection tpCon) {
        // Two checks run in order: an equal channel first, then any channel that already carries a
        // connection between the same addresses with the same channel type. Without the second
        // check, two channels could serve one address pair.
        TPCANMChannel result = new TPCANMChannel(this, tpSrc, (TPCANMChannelCore) channelCore, tpTrg, tpCon);
        for (TPMChannel e : channels) {
            if (result.sameAs(e)) {
                return (TPCANMChannel) e;
            }
        }
        TPCANMConnection e = findConnection(tpSrc, tpTrg, tpCon);
        if (e != null) {
            return e.getChannel();
        }
        addChannel(result);
        return result;
    }
    
    public TPCANMRoutingChannel provChannel(final TPChannelInstance tpSrc, final TPCANMChannelCore channelCore, final TPChannelInstance tpTrg, final TPConnection tpCon,
            final ECU gw, final Side side) {
        TPCANMRoutingChannel result = new TPCANMRoutingChannel(this, tpSrc, channelCore, tpTrg, tpCon, gw, side);
        for (TPMChannel e : channels) {
            if (result.sameAs(e)) {
                return (TPCANMRoutingChannel) e;
            }
        }
        TPCANMConnection e = findConnection(tpSrc, tpTrg, tpCon);
        // An existing connection is reused only when its channel is a routing channel with an
        // isSame gateway and the same side. gw must be non-null whenever such a routing connection
        // exists, since isSame is called on it.
        if ( (e != null) && (e.getChannel() instanceof TPCANMRoutingChannel) && 
                gw.isSame(((TPCANMRoutingChannel)e.getChannel()).getGateway())  && side == ((TPCANMRoutingChannel)e.getChannel()).getGatewaySide()) {
            return(TPCANMRoutingChannel) e.getChannel();
        }
        addChannel(result);
        return result;
    }

    @Override
    public TPCANMConnection findConnection(final TPChannelInstance tpSrc, final TPChannelInstance tpTrg, final TPConnection tpCon) {
        // Either endpoint lacking a physical address ends the search with null.
        Integer sa = getAddress(tpSrc, tpCon);
        Integer ta = getAddress(tpTrg, tpCon);
        if ((sa == null) || (ta == null)) {
            return null;
        }
        for (TPMChannel c : channels) {
            TPCANMConnection conn = ((TPCANMChannel) c).findConnection(sa, ta);
            // The connection's channel type is compared by identity. The multicast and functional
            // lookups use isSame on the channel's type instead.
            if ((conn != null) && (conn.getTPChannelType() == tpCon.getTPChannelType())) {
                return conn;
            }
        }
        return null;
    }

    /**
     * Searches only routing channels whose gateway isSame the given one and whose side matches.
     * gateway must be non-null once such a channel is reached.
     */
    public TPCANMConnection findConnection(final TPChannelInstance tpSrc, final TPChannelInstance tpTrg, final TPConnection tpCon, final ECU gateway, final Side side) {
        Integer sa = getAddress(tpSrc, tpCon);
        Integer ta = getAddress(tpTrg, tpCon);
        if ((sa == null) || (ta == null)) {
            return null;
        }
        for (TPMChannel c : channels) {
            if ( (c instanceof TPCANMRoutingChannel) &&
                    gateway.isSame(((TPCANMRoutingChannel)c).getGateway()) && side  == ((TPCANMRoutingChannel)c).getGatewaySide()) {
                TPCANMConnection conn = ((TPCANMChannel) c).findConnection(sa, ta);
                if ((conn != null) && (conn.getTPChannelType() == tpCon.getTPChannelType())) {
                    return conn;
                }
            }
        }
        return null;
    }

    /**
     * Gives the first connection between the two addresses that is multicast and whose channel
     * type isSame the connection's type. The cast relies on isMulticast implying a
     * TPMulticastConnection.
     */
    public TPCANMConnection.TPMulticastConnection findMulticastConnection(final TPChannelInstance tpSrc, final TPChannelInstance tpTrg, final TPConnection tpCon) {
        Integer sa = getAddress(tpSrc, tpCon);
        Integer ta = getAddress(tpTrg, tpCon);
        if ((sa == null) || (ta == null)) {
            return null;
        }
        for (TPMChannel c : channels) {
            TPCANMConnection conn = ((TPCANMChannel) c).findConnection(sa, ta);
            if ((conn != null) && conn.isMulticast() && conn.getChannel().getTPChannelType().isSame(tpCon.getTPChannelType())) {
                return (TPCANMConnection.TPMulticastConnection) conn;
            }
        }
        return null;
    }

    /**
     * Works like findMulticastConnection, but for functional connections.
     */
    public TPCANMConnection.TPFunctionalConnection findFunctionalConnection(final TPChannelInstance tpSrc, final TPChannelInstance tpTrg, final TPConnection tpCon) {
        Integer sa = getAddress(tpSrc, tpCon);
        Integer ta = getAddress(tpTrg, tpCon);
        if ((sa == null) || (ta == null)) {
            return null;
        }
        for (TPMChannel c : channels) {
            TPCANMConnection conn = ((TPCANMChannel) c).findConnection(sa, ta);
            if ((conn != null) && conn.isFunctional() && conn.getChannel().getTPChannelType().isSame(tpCon.getTPChannelType())) {
                return (TPCANMConnection.TPFunctionalConnection) conn;
            }
        }
        return null;
    }

    @Override
    protected Integer getAddress(final TPChannelInstance tpChInst, final TPConnection tpCon) {
        // Looks up the CAN node instance that the channel instance's ECU holds for tpCon in beCfg.
        // The result is its physical address, or null when no instance exists.
        TPNodeInstance node = tpChInst.getECU().findTPNodeInstance(tpCon, beCfg, ECU.TPType.CAN);
        return node != null ? node.getPhysicalAddress(beCfg) : null;
    }

}
