/*
 * Models a CAN channel whose source or target ECU can be replaced by a gateway ECU. When a gateway
 * is set, the ECU, the name part and the node provisioning on the gateway side use the gateway,
 * and the other side behaves like a plain channel. With no gateway, every override falls back to
 * the owners of the two channel instances. sameAs adds the gateway and its side to the comparison,
 * so TPCANModel.provChannel keeps a separate routing channel for each gateway and side.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;

/**
 * If gw is not null, the ECU on the gateway side of this channel is replaced by the gateway.
 */
public class TPCANMRoutingChannel extends TPCANMChannel {

    /**
     * May be null, in which case gatewaySide has no effect on any ECU or node lookup.
     */
    private final ECU gateway;
    private final Side gatewaySide;

    public TPCANMRoutingChannel(final TPCANModel parent, final TPChannelInstance srcInst, TPCANMChannelCore channelCtx, final TPChannelInstance trgInst, TPConnection tpCon,
            ECU gw, Side side) {
        super(parent, srcInst, channelCtx, trgInst, tpCon);
        gateway = gw;
        gatewaySide = side;
    }

    @Override
    public ECU getSrcEcu() {
        // Example: with gateway G and gatewaySide SRC, this returns G while getTrgEcu still
        // returns the target instance's owner.
        return (gateway != null) && (gatewaySide == Side.SRC) ? gateway : srcInst.getOwner();
    }

    @Override
    public ECU getTrgEcu() {
        return (gateway != null) && (gatewaySide == Side.TRG) ? gateway : trgInst.getOwner();
    }

    public ECU getAuxEcu() {
        // Returns the real owner on the gateway side, the ECU that the gateway stands in for. It
        // does not check gateway, and any side other than SRC, null included, picks the target
        // owner.
        return (gatewaySide == Side.SRC) ? srcInst.getOwner() : trgInst.getOwner();
    }

    @Override
    protected TPCANMNode provNode(final TPConnection tpCon, final ECU ecu, final Side side) {
        // On the gateway side, the model creates or reuses a TPCANMRoutingNode that carries the
        // gateway and side. On the other side, a plain node comes from the generic provNode. The
        // bus is cast to CANBus.
        return (gateway != null) && (side == gatewaySide)
                ? ((TPCANModel) config).provNode(ecu, tpCon, (CANBus) tpCore.getBus(), gateway, gatewaySide)
                        : (TPCANMNode) config.provNode(ecu, tpCon, tpCore.getBus(), side);
    }

    @Override
    public TPCANMNode provSrcNode(final TPConnection tpCon) {
        // Without a source-side gateway, this hands over to the inherited provNode with a null
        // side.
        return (gateway != null) && (gatewaySide == Side.SRC) ? provNode(tpCon, srcInst.getOwner(), Side.SRC) : super.provNode(tpCon, srcInst.getOwner(), null);
    }

    @Override
    public TPCANMNode provTrgNode(final TPConnection tpCon) {
        return (gateway != null) && (gatewaySide == Side.TRG) ? provNode(tpCon, trgInst.getOwner(), Side.TRG) : super.provNode(tpCon, trgInst.getOwner(), null);
    }

    @Override
    public String getName() {
        // Gives type_src_core_trg. Example: gateway G on SRC, core "C" and target ECU "E2" give
        // "<type>_G_C_E2". Because getSrcEcu already returns G in that case, both branches give
        // the same text.
        return getType().toString() + "_"
                + ((gateway != null) && (gatewaySide == Side.SRC) ? getGateway().getName() : getSrcEcu().getName()) + "_" + tpCore.getName() + "_"
                + ((gateway != null) && (gatewaySide == Side.TRG) ? getGateway().getName() : getTrgEcu().getName());
    }

    public ECU getGateway() {
        return gateway;
    }

    public Side getGatewaySide() {
        return gatewaySide;
    }

    /**
     * Looks only at the side, so it can be true even when gateway is null.
     */
    public boolean isSrcGatewaySide() {
        return gatewaySide == Side.SRC;
    }

    @Override
    public boolean sameAs(TPMChannel e) {
        if (!(e instanceof TPCANMRoutingChannel)) {
            return false;
        }
        // Gateways are compared by reference, unlike the isSame checks in TPCANModel, so two
        // distinct ECU objects for one ECU do not match here.
        if (gateway != ((TPCANMRoutingChannel)e).gateway) {
            return false;
        }
        if (gatewaySide != ((TPCANMRoutingChannel)e).gatewaySide) {
            return false;
        }
        return super.sameAs(e);
    }

}
