/*
 * Builds the CAN part of the TP model for one TP connection. expand gathers source and target CAN
 * channel instances. When exactly one side is empty, it looks for gateways on the bus and fills
 * that side from end-point ECU instances. It then walks every source and target pair, once per
 * gateway when there are gateways, gets a channel from the model, and calls contribute or
 * contributeFunctional. Those find or create nodes and unicast, multicast or functional
 * connections. populate fills each connection with request and response message triggerings from
 * one communication analyzer built per core and used by all methods here.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.can;

import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzerTPConnection;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnectionCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggMConnection;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Collection;

public class TPCANMConnectionCore extends TPMConnectionCore {

	/**
	 * Built from the factory's configuration, the TP connection and the parent core's bus. It is
	 * transient, so Java serialization skips it.
	 */
	private final transient CommunicationAnalyzerTPConnection analyzer;
	

    protected TPCANMConnectionCore(Factory ff, TPCANMChannelCore parent, TPConnection tpCon) {
        super(parent, tpCon);
        this.analyzer = new CommunicationAnalyzerTPConnection(ff.getConfiguration(), tpCon, parent.getBus());

    }

    @Override
    protected void populate(TPMConnection result) {
        assert(result instanceof TPTriggMConnection);
        // Requests are the messages sent from the channel's source ECU to its target ECU, and
        // responses the reverse direction, both for the connection's mode.
        ECU tx = result.getChannel().getSrcEcu();
        ECU rx = result.getChannel().getTrgEcu();
        ((TPTriggMConnection)result).addRequest(getTransfer(tx, result.getMode(), rx));
        ((TPTriggMConnection)result).addResponse(getTransfer(rx, result.getMode(), tx));
    }

    /**
     * Example: for a UC connection on a channel from ECU A to ECU B, populate asks getMessages(A,
     * UC, B) for requests and getMessages(B, UC, A) for responses.
     */
    protected Collection<MessageTriggering> getTransfer(ECU tx, TPModel.MODE mode, ECU rx) {
        return analyzer.getMessages(tx, mode, rx);
    }

    @Override
    public void contribute(TPMChannel channel, TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPMConnection connection) {

        // The channel is cast to TPCANMChannel below, so contribute expects a CAN channel of the
        // same TP channel type.
        assert(channel.getTPChannelType().isSame(tpCon.getTPChannelType()))  : "tpChannelTypes of tpChannel and tpCon should be consistent";

        TPCANMChannel result = (TPCANMChannel)channel;
        TPCANMNode srcNode = result.provSrcNode(tpCon);
        // Without a source node nothing is contributed for this pair, neither multicast nor
        // unicast.
        if (srcNode != null)    {
            Integer funcAddr = tpCon.getFunctionalAddress(result.getCfg());
            // One multicast connection is looked up per channel and TP connection. If one exists
            // it is repopulated and gets this pair's variant references instead of a second one
            // being created.
            TPCANMConnection mcCon = result.findMulticastConnection(tpCon);

            if (mcCon != null)   {
                populate(mcCon);
                addMulticastVariantRefs(tpSrc, tpTrg, mcCon);
            } else {
                // newMCon returns null when the connection has no functional address, and then no
                // multicast connection is added to the channel.
                mcCon = newMCon(srcNode, result, funcAddr);
                if (mcCon != null) {
                    populate(mcCon);
                        addMulticastVariantRefs(tpSrc, tpTrg, mcCon);
                    result.addModul(mcCon);
                }
            }

            TPCANMNode trgNode = result.provTrgNode(tpCon);
            // connection is the caller's model lookup for this pair and may be null, in which case
            // a new unicast connection is attempted.
            TPCANMConnection ucCon = (TPCANMConnection)connection;
            if (ucCon != null) {
                // For an existing unicast connection, the pair's target and source ECUs are added
                // as connection references on its nodes after repopulating.
                populate(ucCon);
                    (ucCon.getTrgNode()).addConnectionRef(tpTrg.getECU());
                    (ucCon.getSrcNode()).addConnectionRef(tpSrc.getECU());
                }
            else {
                // newUCon returns null when no target node was provided, so nothing is added to
                // the channel then.
                ucCon = newUCon(srcNode, result, trgNode);
                if (ucCon != null)  {
                    populate(ucCon);
                    result.addModul(ucCon);
                }
            }
        }
    }


    private void addMulticastVariantRefs(TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPCANMConnection mcCon) {
        // Both variant references are stored on the source node. Each is added only if its ECU is
        // among the analyzer's multicast senders or receivers respectively.
        if (getMulticastSenders().contains(tpSrc.getECU()))
            (mcCon.getSrcNode()).addSrcVariantRef(tpSrc);
        if (getMulticastReceivers().contains(tpTrg.getECU()))
            (mcCon.getSrcNode()).addTrgVariantRef(tpTrg);
    }

    /**
     * Nodes are provided directly for the pair's source and target ECUs, and if either is null
     * nothing happens. An existing functional connection found in the model is repopulated and
     * gets both ECUs as connection references; otherwise a new one is created, populated and added
     * to the channel.
     */
    public void contributeFunctional(TPCANModel model, TPCANMChannel result, TPChannelInstance tpSrc, TPChannelInstance tpTrg) {
        assert(result.getTPChannelType().isSame(tpCon.getTPChannelType()))  : "tpChannelTypes of tpChannel and tpCon should be consistent";
        Integer funcAddr = tpCon.getFunctionalAddress(result.getCfg());

        TPCANMNode srcNode = result.provNode(tpCon, tpSrc.getECU(), TPChannelInstance.Side.SRC);
        TPCANMNode trgNode = result.provNode(tpCon, tpTrg.getECU(), TPChannelInstance.Side.TRG);
        if (srcNode == null || trgNode == null) return;

        TPCANMConnection.TPFunctionalConnection fCon = model.findFunctionalConnection(tpSrc, tpTrg, tpCon);
        if (fCon == null) {
            // Both nodes are non-null here, so newFCon yields a connection.
            fCon = newFCon(srcNode, result, trgNode, funcAddr);
            populate(fCon);
            result.addModul(fCon);
        }
        else {
            populate(fCon);
            (fCon.getTrgNode()).addConnectionRef(trgNode.getEcu());
            (fCon.getSrcNode()).addConnectionRef(srcNode.getEcu());
        }

    }

    @Override
    protected TPCANMConnection.TPFunctionalConnection newFCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode, Integer funcAddr) {
        assert srcNode != null;
        // The assertion covers only the source node; with a null target node, null is returned.
        if (srcNode != null && trgNode != null) 
        	return TPCANMConnection.newTPConFC((TPCANMChannel) tpChannel, (TPCANMNode) srcNode, tpCon, (TPCANMNode) trgNode, funcAddr);
        return null;
    }

    @Override
    protected TPCANMConnection.TPUnicastConnection newUCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode) {
        assert srcNode != null;
        if (srcNode != null && trgNode != null)
        	return TPCANMConnection.newTPConUC((TPCANMChannel) tpChannel, (TPCANMNode) srcNode, tpCon, (TPCANMNode)trgNode);
        return null;
    }

    @Override
    protected TPCANMConnection newMCon(TPMNode srcNode, TPMChannel tpChannel, Integer functionalAddress) {
        assert srcNode != null;
        // A multicast connection needs a functional address; without one null is returned.
        if (srcNode != null && functionalAddress != null) 
        	return TPCANMConnection.newTPConMC((TPCANMChannel) tpChannel, (TPCANMNode) srcNode, tpCon, functionalAddress);
        return null;
    }
    
    @Override
    public <T extends TPModel> void expand(T model) {
        // Only a TPCANModel can be expanded; any other model type throws ClassCastException.
        if(!(model instanceof TPCANModel)) {
            throw new ClassCastException();
        }
        TPCANModel result = (TPCANModel)model;

        Collection<TPChannelInstance> tpChannelInstSources = getTPChannelInstSrc(ECU.TPType.CAN);
        Collection<TPChannelInstance>  tpChannelInstTargets = getTPChannelInstTrg(ECU.TPType.CAN);
        Collection<ECU> gateways = new ArrayList<>();

        // side starts as SRC and changes to TRG only when empty targets were filled through
        // gateways. In the case where sources are filled, it stays SRC.
        TPChannelInstance.Side side = TPChannelInstance.Side.SRC;
        //connection over a gateway
        if (!tpChannelInstSources.isEmpty() && tpChannelInstTargets.isEmpty()) {
            updateTpChannelInstForGateways(gateways, tpChannelInstTargets, TPChannelInstance.Side.TRG);
            if (!tpChannelInstTargets.isEmpty())
                side = TPChannelInstance.Side.TRG;
        }
        else if (tpChannelInstSources.isEmpty() && !tpChannelInstTargets.isEmpty()) {
            updateTpChannelInstForGateways(gateways, tpChannelInstSources, TPChannelInstance.Side.SRC);
            if (!tpChannelInstSources.isEmpty())
                side = TPChannelInstance.Side.SRC;
        }

        // With no gateways found, including every case where the search was skipped, pairs are
        // contributed directly. Otherwise each pair is repeated once per gateway with side passed
        // on.
        if (gateways.isEmpty())
            contribute(result, tpChannelInstSources, tpChannelInstTargets);
        else
            contribute(result, tpChannelInstSources, tpChannelInstTargets, side, gateways);

    }

    private void contribute(TPCANModel result, Collection<TPChannelInstance> tpChannelInstSources, Collection<TPChannelInstance> tpChannelInstTargets, TPChannelInstance.Side side, Collection<ECU> gateways) {
        for (TPChannelInstance tpSrc: tpChannelInstSources) {
            for (TPChannelInstance tpTrg : tpChannelInstTargets) {
                // The source and target instances of a pair are asserted to be distinct objects.
                assert (tpSrc != tpTrg);
                for (ECU gateway: gateways) {
                    // The channel is provided per source, target, connection, gateway and side, so
                    // one pair can yield a separate channel for each gateway.
                    TPCANMChannel tpChannel = result.provChannel(tpSrc, (TPCANMChannelCore)parent, tpTrg, tpCon, gateway, side);
                    // Non-functional connections go through contribute with the model's existing
                    // connection for this gateway and side. Functional ones go through
                    // contributeFunctional.
                    if (!tpCon.isFunctional()) {
                        TPMConnection e = result.findConnection(tpSrc, tpTrg, tpCon, gateway, side);
                        contribute(tpChannel, tpSrc, tpTrg, e);
                    }
                    else {
                        contributeFunctional(result, tpChannel, tpSrc, tpTrg);
                    }
                }
            }
        }
    }

    private void contribute(TPCANModel result, Collection<TPChannelInstance> tpChannelInstSources, Collection<TPChannelInstance> tpChannelInstTargets) {
        for (TPChannelInstance tpSrc: tpChannelInstSources) {
            for (TPChannelInstance tpTrg : tpChannelInstTargets) {
                assert (tpSrc != tpTrg);
                // The direct path uses the uncast parent core and the four-argument provChannel,
                // with no gateway or side.
                TPMChannel tpChannel = result.provChannel(tpSrc, parent, tpTrg, tpCon);
                if (!tpCon.isFunctional()) {
                    TPMConnection e = result.findConnection(tpSrc, tpTrg, tpCon);
                    contribute(tpChannel, tpSrc, tpTrg, e);
                }
                else {
                    contributeFunctional(result, (TPCANMChannel)tpChannel, tpSrc, tpTrg);
                }
            }
        }
    }

    private void updateTpChannelInstForGateways(Collection<ECU> gateways, Collection<TPChannelInstance> tpChannelInstances, TPChannelInstance.Side side) {
        // gateways is filled as a side effect, and expand reads it afterward to choose the
        // contribute variant. With no gateways, the instance collection is left unchanged.
        gateways.addAll(analyzer.getGatewaysOnBus());
        if (gateways.isEmpty())
            return;
        Collection<ECU> endPointEcus = analyzer.getEndPointEcus();
        // Only node instances on the given side count, and only if their ECU is one of the
        // analyzer's end points and their owner is a CAN channel instance of this core's channel
        // type.
        for (TPNodeInstance inst: tpCon.getTPNodeInstances(parent.getCfg(), ECU.TPType.CAN, side)) {
            if (endPointEcus.contains(inst.getECU()) && inst.getOwner() != null) {
                if (inst.getOwner().getTPChannelType() == getTPChannelType() && inst.getOwner().getTpType(parent.getCfg()) == ECU.TPType.CAN)
                    tpChannelInstances.add(inst.getOwner());
            }
        }
    }

    @Override
	public Collection<ECU> getMulticastSenders() {
        // Multicast senders are the analyzer's multicast ECUs on the SRC side.
        return analyzer.getMulticastEcus(TPChannelInstance.Side.SRC);
    }

    @Override
	public Collection<ECU> getMulticastReceivers() {
        // Multicast receivers are the analyzer's multicast ECUs on the TRG side.
        return analyzer.getMulticastEcus(TPChannelInstance.Side.TRG);
    }

}
