/*
 * Expands one TPConnection into FlexRay model connections. expand visits every pair of FR source
 * and target channel instances and gets or creates the shared channel through the model. For
 * functional addressing it contributes a functional connection. Otherwise it adds a multicast
 * connection, and a unicast connection that is reused when the model already holds one for the
 * same address pair. Reuse merges the pair's ECUs into the existing nodes, so repeated pairs
 * extend a connection instead of duplicating it. createSignalMatrix supplies the per-mode message
 * matrix filtered to this connection.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.fr;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggMConnectionCore;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * Ein Objekt dieser Klasse beschreibt einen Hauptkommunikationspfad einer Transportprotokollverbindung der Transportschicht, sofern
 * dieser im FR-Systemmodell geführt wird.
 */
public class TPFRMConnectionCore extends TPTriggMConnectionCore
{
	// Konstruktor
	protected TPFRMConnectionCore(Factory ff, TPFRMChannelCore parent, TPConnection tpCon)
	{
		super(ff, parent, tpCon);
	}

	@Override
	protected SignalMatrix createSignalMatrix(Factory ff, TPConnection tpCon, TPModel.MODE mode, Bus bus, Configuration cfg)
	{
		// Only FlexRay channels are handled; any other bus type ends in the exception below.
		if (bus instanceof FlexRayChannel)
		{
			SignalMatrix result = new SignalMatrixFlexRay(ff, cfg, (FlexRayChannel) bus);
			// The filter is added before calculate so that the computed matrix is already
			// restricted to this connection and mode.
			result.addFilter(new TPFRMatrixFilter(cfg, (FlexRayChannel) bus, tpCon, mode));
			result.calculate(cfg);
			return result;
		}
		throw new ClassCastException("Bus vom Typ " + bus.getClass().getCanonicalName() + " kann nicht von TP verwendet werden!");
	}

	@Override
	public void contribute(TPMChannel r, TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPMConnection e)
	{
		assert r.getTPChannelType().isSame(tpCon.getTPChannelType()) : "tpChannelTypes of tpChannel and tpCon should be consistent";

		TPFRMChannel result = (TPFRMChannel) r;
		
		// ohne Quellknoten kann keine Verbindung aufgebaut werden.
		TPFRMNode srcNode = result.provSrcNode(tpCon);
		// Without a source node neither a multicast nor a unicast connection is added.
		if (srcNode != null)
		{
			Integer funcAddr = tpCon.getFunctionalAddress(result.getCfg());
			// newMCon returns null when the functional address is null, so a multicast connection
			// appears only for connections that have one.
			TPFRMConnection mcCon = newMCon(srcNode, result, funcAddr);
			if (mcCon != null)
			{
				populate(mcCon);
				result.addModul(mcCon);
			}

			// This may be null; newUCon then returns null and no unicast connection is added,
			// although a multicast one may already have been.
			TPFRMNode trgNode = result.provTrgNode(tpCon);
	
			// vorhandene Verbindung ermitteln
			TPFRMConnection ucCon = (TPFRMConnection) e;
			// e is the connection the model found for this address pair. Reusing it and adding the
			// ECUs to its nodes keeps a single connection per pair, and populate runs again on it.
			if (ucCon != null) 
			{
				populate(ucCon);
				//Zielsteuergeraet aktualisieren
				ucCon.getTrgNode().addConnectionRef(tpTrg.getECU());
				ucCon.getSrcNode().addConnectionRef(tpSrc.getECU());
			}
			else
			{
				//neue Verbindung bauen
				ucCon = newUCon(srcNode, result, trgNode);
				if (ucCon != null) {
					populate(ucCon);
					result.addModul(ucCon);
				}
			}
		}
	}
	
	public void contributeFunctional(TPFRModel model, TPFRMChannel result, TPChannelInstance tpSrc, TPChannelInstance tpTrg)
	{
		assert result.getTPChannelType().isSame(tpCon.getTPChannelType()) : "tpChannelTypes of tpChannel and tpCon should be consistent";

		Integer funcAddr = tpCon.getFunctionalAddress(result.getCfg());
		// beide Knoten müssen existieren, damit die Verbindung mit aufbauen werden kann.
		TPFRMNode srcNode = result.provNode(tpCon, tpSrc.getECU(), null);
		TPFRMNode trgNode = result.provNode(tpCon, tpTrg.getECU(), null);
		if (srcNode != null && trgNode != null)
		{
			// vorhandene Verbindung ermitteln
			TPFRMConnection.TPFunctionalConnection fCon = model.findFunctionalConnection(tpSrc, tpTrg, tpCon);
			// neue Verbindung bauen
			if (fCon == null)
			{
				fCon = newFCon(srcNode, result, trgNode, funcAddr);
				populate(fCon);
				result.addModul(fCon);
			}
			else
			{
				populate(fCon);
				// Merges this pair's ECUs into the existing nodes instead of creating a second
				// connection.
				fCon.getTrgNode().addConnectionRef(trgNode.getEcu());
				fCon.getSrcNode().addConnectionRef(srcNode.getEcu());
			}
		}
	}

	@Override
	protected TPFRMConnection.TPFunctionalConnection newFCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode, Integer funcAddr)
	{
		assert srcNode != null;
		// The assert applies only with assertions enabled; the explicit check still returns null
		// for a missing node.
		if (srcNode != null && trgNode != null)
		{
			return TPFRMConnection.newTPConFC((TPFRMChannel) tpChannel, (TPFRMNode)srcNode, tpCon, (TPFRMNode)trgNode, funcAddr);
		}
		return null;
	}

	@Override
	protected TPFRMConnection.TPUnicastConnection newUCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode)
	{
		assert srcNode != null;
		if (srcNode != null && trgNode != null)
		{
			return TPFRMConnection.newTPConUC((TPFRMChannel)tpChannel, (TPFRMNode)srcNode, tpCon, (TPFRMNode)trgNode);
		}
		return null;
	}

	@Override
	protected TPFRMConnection newMCon(TPMNode srcNode, TPMChannel tpChannel, Integer functionalAddress)
	{
		assert srcNode != null;
		if (srcNode != null && functionalAddress != null)
		{
			return TPFRMConnection.newTPConMC((TPFRMChannel)tpChannel, (TPFRMNode)srcNode, tpCon, functionalAddress);
		}
		return null;
	}
	

	@Override
	public <T extends TPModel> void expand(T model)
	{
		if (!(model instanceof TPFRModel))
		{
			// A model of another kind is rejected before any channel is created.
			throw new ClassCastException();
		}

		TPFRModel result = (TPFRModel) model;

		for (TPChannelInstance tpSrc : getTPChannelInstSrc(ECU.TPType.FR))
		{
			for (TPChannelInstance tpTrg : getTPChannelInstTrg(ECU.TPType.FR))
			{
				assert tpSrc != tpTrg;

				// sicherstellen, dass selbe Verbindungen von unterschiedlichen Seiten zum selben kanal führen.
				TPFRMChannel tpChannel = result.provChannel(tpSrc, parent, tpTrg, tpCon);

				if (tpCon.isFunctional())
				{
					contributeFunctional(result, tpChannel, tpSrc, tpTrg);
				}
				else
				{
					// sicherstellen, dass selbe Verbindungen von unterschiedlichen Seiten zur selben Verbindung führen.
					TPFRMConnection e = result.findConnection(tpSrc, tpTrg, tpCon);
					contribute(tpChannel, tpSrc, tpTrg, e);
				}
			}
		}
	}
}
