/*
 * CAN view of a TP channel. It narrows the generic channel's return types to the CAN bus, CAN
 * nodes and CAN connections by casting what the superclass returns. Node creation is routed to the
 * owning TPCANModel. The casts assume every node and connection the superclass hands back is a CAN
 * one; anything else raises ClassCastException at the call.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TPCANMChannel extends TPMChannel {

    public TPCANMChannel(TPCANModel parent, TPChannelInstance srcInst, TPCANMChannelCore channelCtx, TPChannelInstance trgInst, TPConnection tpCon) {
        super(parent, srcInst, channelCtx, trgInst, tpCon);
    }

    @Override
    public CANBus getBus() {
        return (CANBus)tpCore.getBus();
    }    

    @Override
    public Collection<TPCANMConnection> getConnections() {
        // Copies into a new list, so adding to or removing from the result does not change the
        // superclass collection.
        List<TPCANMConnection> result = new ArrayList<TPCANMConnection>();
        for (TPMConnection c : super.getConnections())
            result.add((TPCANMConnection)c);
        return result;
    }

    @Override
    public TPCANMNode provSrcNode(TPConnection tpConn) {
        return (TPCANMNode)super.provSrcNode(tpConn);
    }

    @Override
    public TPCANMNode provTrgNode(TPConnection tpConn) {
        return (TPCANMNode)super.provTrgNode(tpConn);
    }

    @Override
    protected TPCANMNode provNode(TPConnection tpConn, ECU ecu, TPChannelInstance.Side s) {
        // config is cast to TPCANModel, and the node is obtained from the model by ECU,
        // connection, this channel's bus and side, not built here.
        return ((TPCANModel)config).provNode(ecu, tpConn, tpCore.getBus(), s);
    }

    @Override
    public TPCANChannelParameter getTParam() {
        // Channel parameters are read from the target-side channel instance, not from the source
        // side.
        return trgInst.getCanParameter(getCfg());
    }

    @Override
    public TPCANMConnection findConnection(long sa, long ta) {
        return (TPCANMConnection)super.findConnection(sa, ta);
    }

    @Override
    public TPCANMConnection.TPMulticastConnection findMulticastConnection(TPConnection tpConn) {
        return (TPCANMConnection.TPMulticastConnection)super.findMulticastConnection(tpConn);
    }

    @Override
    public TPCANMConnection.TPFunctionalConnection findFunctionalConnetion(TPConnection tpConn) {
        return (TPCANMConnection.TPFunctionalConnection)super.findFunctionalConnetion(tpConn);
    }

}
