/*
 * Builds LIN unicast connections of the TP model for one TP connection. The constructor creates a
 * TPLINGUIMatrix on the parent's LIN bus, and populate copies that matrix's request and response
 * frames into each connection. expand pairs every LIN source channel instance with every LIN
 * target instance, gets or creates the channel through the model, and looks up an existing
 * connection. It passes both to contribute, which either refills the existing connection and adds
 * the pair's ECUs to its nodes, or creates, fills and registers a new unicast connection.
 * Functional and multicast modes throw UnsupportedOperationException.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.lin;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnectionCore;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;
import java.util.Collections;

public class TPLINMConnectionCore extends TPMConnectionCore
{
	/**
	 * Marked transient, so Java serialization skips it; one matrix is built per core and is shared
	 * by every connection this core populates.
	 */
	private final transient TPGUIMatrix matrix;

	protected TPLINMConnectionCore(Factory factory, TPLINMChannelCore parent, TPConnection tpCon)
	{
		super(parent, tpCon);
		this.matrix = new TPLINGUIMatrix(factory.getConfiguration(), tpCon, parent.getBus());
	}

	@Override
	public void contribute(TPMChannel channel, TPChannelInstance tpSrc, TPChannelInstance tpTrg, TPMConnection existing)
	{
		assert (channel.getTPChannelType().isSame(this.tpCon.getTPChannelType()))
				: "tpChannelTypes of tpChannel and tpCon should be consistent";

		TPLINMChannel result = (TPLINMChannel) channel;

		TPMNode n1 = result.provSrcNode(this.tpCon);
		// Without a source node this pair contributes nothing. The target node may still be null,
		// in which case newUCon returns null and no connection is added.
		if (n1 != null)
		{
			TPMNode n2 = result.provTrgNode(this.tpCon);
			TPLINMConnection ucCon = (TPLINMConnection) existing;
			if (ucCon != null)
			{
				// Refilling an existing connection does not duplicate frames, because its TreeSets
				// ignore frames that are already present; afterwards the pair's ECUs join the node
				// references.
				this.populate(ucCon);
				(ucCon.getTrgNode()).addConnectionRef(tpTrg.getECU());
				(ucCon.getSrcNode()).addConnectionRef(tpSrc.getECU());
			}
			else
			{
				ucCon = this.newUCon(n1, result, n2);
				if (ucCon != null)
				{
					this.populate(ucCon);
					result.addModul(ucCon);
				}
			}
		}
	}

	@Override
	protected TPMConnection newFCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode, Integer funcAddr)
	{
		throw new UnsupportedOperationException("There is no functional mode");
	}

	@Override
	protected TPLINMConnection.TPUnicastConnection newUCon(TPMNode srcNode, TPMChannel tpChannel, TPMNode trgNode)
	{
		assert (srcNode != null);
		// The assert guards the source only under -ea. This explicit check also covers a null
		// target by returning null, which contribute treats as "add nothing".
		if ((srcNode != null) && (trgNode != null))
		{
			return TPLINMConnection.newTPConUC((TPLINMChannel) tpChannel, (TPLINMNode) srcNode, this.tpCon,
					(TPLINMNode) trgNode);
		}
		return null;
	}

	@Override
	protected TPMConnection newMCon(TPMNode srcNode, TPMChannel tpChannel, Integer functionalAddress)
	{
		throw new UnsupportedOperationException("There is no multicast mode");
	}

	@Override
	protected void populate(TPMConnection result)
	{
		assert (result instanceof TPLINMConnection);
		TPLINMConnection c = (TPLINMConnection) result;
		// add the messages
		for (de.evrirel.eedb.network.businessobjects.can.Message msg : this.matrix.getMessages(TPModel.Flow.REQ))
		{
			// Only LIN diagnostic frames are kept; any other message type from the matrix is
			// skipped.
			if (msg instanceof LINDiagnosticFrame)
			{
				c.addRequest((LINDiagnosticFrame) msg);
			}
		}
		for (de.evrirel.eedb.network.businessobjects.can.Message msg : this.matrix.getMessages(TPModel.Flow.RSP))
		{
			if (msg instanceof LINDiagnosticFrame)
			{
				c.addResponse((LINDiagnosticFrame) msg);
			}
		}
	}

	@Override
	public <T extends TPModel> void expand(T model)
	{
		if (!(model instanceof TPLINModel))
		{
			// A model of any other type is rejected before any channel or connection is touched.
			throw new ClassCastException();
		}
		TPLINModel result = (TPLINModel) model;

		// Every combination is visited; for example, 2 source and 3 target instances give 6
		// contribute calls.
		for (TPChannelInstance tpSrc : this.getTPChannelInstSrc(ECU.TPType.LIN))
		{
			for (TPChannelInstance tpTrg : this.getTPChannelInstTrg(ECU.TPType.LIN))
			{
				assert (tpSrc != tpTrg);
				TPLINMChannel tpChannel = result.provChannel(tpSrc, this.parent, tpTrg, this.tpCon);
				TPLINMConnection e = result.findConnection(tpSrc, tpTrg, this.tpCon);
				this.contribute(tpChannel, tpSrc, tpTrg, e);
			}
		}
	}

	@Override
	public Collection<ECU> getMulticastSenders()
	{
		// not supported
		return Collections.emptySet();
	}

	@Override
	public Collection<ECU> getMulticastReceivers()
	{
		// not supported
		return Collections.emptySet();
	}

}
