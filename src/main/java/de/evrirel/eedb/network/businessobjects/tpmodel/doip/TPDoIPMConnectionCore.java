/*
 * Builds the DoIP part of the transport model for one TP connection. expand walks every pair of
 * Ethernet source and target channel instances, provides the shared channel for the pair, and then
 * either merges one functional connection or, for physical connections, adds a multicast
 * connection plus a unicast connection, or extends the unicast one already found. New connections
 * come only from the newXCon methods, which return null when a needed node or address is missing,
 * and every created or reused connection is passed to populate. Signal matrices are built only for
 * Ethernet buses and carry a TPDoIPMatrixFilter for this connection and mode.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.doip;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEthernet;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggMConnectionCore;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class TPDoIPMConnectionCore extends TPTriggMConnectionCore {

	protected TPDoIPMConnectionCore(Factory ff, TPDoIPMChannelCore parent,
			TPConnection tpCon) {
		super(ff, parent, tpCon);
	}

	@Override
	protected SignalMatrix createSignalMatrix(Factory ff, TPConnection tpConnection, TPModel.MODE mode, Bus bus, Configuration cfg) {
		if (bus instanceof EthernetBus) {
			// The filter, bound to this connection and mode, is attached before calculate runs on
			// the matrix.
			SignalMatrix result = new SignalMatrixEthernet(ff, cfg, (EthernetBus) bus);
			result.addFilter(new TPDoIPMatrixFilter(cfg, (EthernetBus) bus, tpConnection, mode));
			result.calculate(cfg);
			return result;
		} else {
			throw new ClassCastException("Bus vom Typ " + bus.getClass().getCanonicalName() + " kann nicht von TP verwendet werden!");
		}
	}

	@Override
	public void contribute(TPMChannel r, TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPMConnection e) {
		assert r.getTPChannelType().isSame(tpCon.getTPChannelType()) :
			"tpChannelTypes of tpChannel and tpCon should be consistent";
		TPDoIPMChannel result = (TPDoIPMChannel) r;
		// A null source node means the source ECU has no Ethernet node instance with a physical
		// address, and then this pair adds nothing at all.
		TPDoIPMNode srcNode  = result.provSrcNode(tpCon);
		TPDoIPMNode trgNode;
		if (srcNode != null) {
			// The connection counts as DCM only when both ends are DCM software.
			boolean isDcm = tpSrc.isDCMSoftwareType(parent.getCfg())
					&& tpTrg.isDCMSoftwareType(parent.getCfg());
			
			Integer funcAddr = tpCon.getFunctionalAddress(result.getCfg());
			// newMCon returns null when the TP connection has no functional address, so a
			// multicast connection is only added for connections that have one.
			TPDoIPMConnection mcCon = newMCon(srcNode, result, funcAddr);
			if (mcCon != null) {
				populate(mcCon);
				result.addModul(mcCon);
				mcCon.setDcmType(isDcm);
			}
			// trgNode is used only when no unicast connection exists yet; an existing one keeps
			// its own target node and just gains this pair's target ECU as a reference.
			trgNode = result.provTrgNode(tpCon);
			// e is the connection TPDoIPModel.findConnection found for the pair's physical
			// addresses, or null.
			TPDoIPMConnection ucCon = (TPDoIPMConnection) e;
			if (ucCon != null) {
				populate(ucCon);
				ucCon.getTrgNode().addConnectionRef(tpTrg.getECU());
				ucCon.getSrcNode().addConnectionRef(tpSrc.getECU());
				// ANDing keeps DCM only while every merged pair is DCM: true followed by false
				// gives false, and later pairs cannot set it back to true.
				ucCon.setDcmType(isDcm && ucCon.isDcmType());
			} else {
				// Null when the target ECU has no usable node, in which case this pair contributes
				// no unicast connection.
				ucCon = newUCon(srcNode, result, trgNode);
				if (ucCon != null)  {
					populate(ucCon);
					result.addModul(ucCon);
					ucCon.setDcmType(isDcm);
				}
			}
		}
	}
	
	/**
	 * Adds the functional connection of the TPConnection between the ECUs of the given source and
	 * target channel instances, or extends the already existing one.
	 */
	public void contributeFunctional(TPDoIPModel model, TPDoIPMChannel result, 
			TPChannelInstance tpSrc, TPChannelInstance tpTrg) {
		assert result.getTPChannelType().isSame(tpCon.getTPChannelType()) :
			"tpChannelTypes of tpChannel and tpCon should be consistent";
		Integer funcAddr = tpCon.getFunctionalAddress(result.getCfg());
		boolean isDcm = tpSrc.isDCMSoftwareType(parent.getCfg())
				&& tpTrg.isDCMSoftwareType(parent.getCfg());
		// The null side does not affect the result, because TPDoIPModel.provNode passes it on
		// neither to newInst nor to the sameAs lookup.
		TPDoIPMNode srcNode = result.provNode(tpCon, tpSrc.getECU(), null);
		TPDoIPMNode trgNode = result.provNode(tpCon, tpTrg.getECU(), null);
		if(srcNode != null && trgNode != null) {
			// One functional connection per TP connection per channel: later pairs extend it with
			// their ECUs instead of creating another.
			TPDoIPMConnection.TPFunctionalConnection fCon = result.findFunctionalConnetion(tpCon);
			if (fCon == null) {
				// newFCon returns null only for a null node, which the enclosing check already
				// excludes, so populate gets a non-null connection.
				fCon = newFCon(srcNode, result, trgNode, funcAddr);
				populate(fCon);
				result.addModul(fCon);
				fCon.setDcmType(isDcm);
			} else {
				populate(fCon);
				// The existing connection's nodes gain this pair's ECUs, so getSrcECUs and
				// getTrgECUs grow to cover every merged pair.
				fCon.getTrgNode().addConnectionRef(trgNode.getEcu());
				fCon.getSrcNode().addConnectionRef(srcNode.getEcu());
				fCon.setDcmType(isDcm && fCon.isDcmType());
			}
		}
	}
	
	@Override
	protected TPDoIPMConnection.TPFunctionalConnection newFCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode,
			Integer funcAddr) {
		assert srcNode != null;
		// The assert covers only srcNode; the if also checks trgNode and returns null rather than
		// building a connection with a missing end.
		if(srcNode != null && trgNode != null) {
			return TPDoIPMConnection.newTPConFC((TPDoIPMChannel) tpChannel, (TPDoIPMNode) srcNode, tpCon, 
					(TPDoIPMNode) trgNode, funcAddr);
		} else {
			return null;
		}
	}
	
	@Override
	protected TPDoIPMConnection.TPUnicastConnection newUCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode) {
		assert srcNode != null;
		if(srcNode != null && trgNode != null) {
			return TPDoIPMConnection.newTPConUC((TPDoIPMChannel) tpChannel, (TPDoIPMNode) srcNode, tpCon,
					(TPDoIPMNode) trgNode);
		} else {
			return null;
		}		
	}
	
	@Override
	protected TPDoIPMConnection newMCon(TPMNode srcNode, TPMChannel tpChannel, Integer functionalAddress) {
		assert srcNode != null;
		if(srcNode != null && functionalAddress != null){
			return TPDoIPMConnection.newTPConMC((TPDoIPMChannel) tpChannel, (TPDoIPMNode) srcNode, tpCon, 
					functionalAddress);
		} else {
			return null;
		}
	}
	
	@Override
	public <T extends TPModel> void expand(T model) {
		if (!(model instanceof TPDoIPModel)) {
			throw new ClassCastException();
		}
		TPDoIPModel result = (TPDoIPModel) model;
		for (TPChannelInstance tpSrc : getTPChannelInstSrc(ECU.TPType.ETHERNET)) {
			for (TPChannelInstance tpTrg : getTPChannelInstTrg(ECU.TPType.ETHERNET)) {
				// Assumes a channel instance never appears as both source and target of the
				// connection.
				assert tpSrc != tpTrg;
				// provChannel returns an existing equal channel, or the channel of a connection
				// already found for these addresses, before adding a new one.
				TPDoIPMChannel tpChannel = result.provChannel(tpSrc, parent, tpTrg, tpCon);
				// Functional connections skip findConnection, which matches by physical source and
				// target address.
				if(tpCon.isFunctional()){
					contributeFunctional(result, tpChannel, tpSrc, tpTrg);
				} else {
					TPDoIPMConnection e = result.findConnection(tpSrc, tpTrg, tpCon);
					contribute(tpChannel, tpSrc, tpTrg, e);
				}
			}
		}
	}
	
}
