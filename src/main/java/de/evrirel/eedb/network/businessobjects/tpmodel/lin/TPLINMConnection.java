/*
 * A LIN connection of the TP model that holds request and response diagnostic frames in two sorted
 * sets, filled through addRequest and addResponse. The only concrete form shown is the nested
 * unicast class, built by newTPConUC, which stores the target node, while the base class holds the
 * channel and the source node. Source and target ECUs come from the nodes' connection references
 * and are empty when a node is missing.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.lin;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMChannel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

public abstract class TPLINMConnection extends TPMConnection
{

	/**
	 * As TreeSets, both collections keep frames in their natural order and drop duplicates, so the
	 * same frame added twice is stored once; the frames must therefore be comparable.
	 */
	protected final Collection<LINDiagnosticFrame> request = new TreeSet<>();
	protected final Collection<LINDiagnosticFrame> response = new TreeSet<>();

	protected static class TPUnicastConnection extends TPLINMConnection
	{
		private final TPLINMNode trgNode;

		TPUnicastConnection(TPLINMChannel channel, TPConnection be, TPLINMNode srcNode, TPLINMNode trgN)
		{
			super(channel, be, srcNode);
			this.trgNode = trgN;
		}

		@Override
		public TPLINMNode getTrgNode()
		{
			return this.trgNode;
		}

		@Override
		public TPModel.MODE getMode()
		{
			return TPModel.MODE.UC;
		}

	}

	public TPLINMConnection(TPMChannel bus, TPConnection be, TPMNode srcNode)
	{
		super(bus, be, srcNode);
	}

	public void addRequest(LINDiagnosticFrame frame)
	{
		this.request.add(frame);
	}

	public void addResponse(LINDiagnosticFrame frame)
	{
		this.response.add(frame);
	}

	@Override
	public Collection<LINDiagnosticFrame> getMessages()
	{
		// A new merged set is built on each call, so a frame found in both request and response
		// appears once, and changing the result leaves this connection untouched.
		Collection<LINDiagnosticFrame> result = new TreeSet<>();
		result.addAll(this.request);
		result.addAll(this.response);
		return result;
	}

	@Override
	public Collection<LINDiagnosticFrame> getRequests()
	{
		// Returns the live set, so a caller that modifies it changes this connection.
		return this.request;
	}

	@Override
	public Collection<LINDiagnosticFrame> getResponses()
	{
		return this.response;
	}

	@Override
	public TPLINMChannel getChannel()
	{
		return (TPLINMChannel) this.bus;
	}

	@Override
	public Message getFlowControlMessage()
	{
		// the first response frame, if any
		for (LINDiagnosticFrame frame : this.response)
		{
			// Because the set is sorted, this returns the smallest response frame in sort order;
			// it returns null when there are no responses.
			return frame;
		}
		return null;
	}

	@Override
	public TPLINMNode getSrcNode()
	{
		return (TPLINMNode) this.srcNode;
	}

	public final Collection<ECU> getSrcECUs()
	{
		if (this.getSrcNode() != null)
		{
			return this.getSrcNode().getConnectionRefs();
		}
		// An immutable empty set is returned when there is no source node.
		return Collections.emptySet();
	}

	@Override
	public abstract TPLINMNode getTrgNode();

	public final Collection<ECU> getTrgECUs()
	{
		if (this.getTrgNode() != null)
		{
			return this.getTrgNode().getConnectionRefs();
		}
		return Collections.emptySet();
	}

	public static TPUnicastConnection newTPConUC(TPLINMChannel parent, TPLINMNode srcNode, TPConnection beCon, TPLINMNode trgNode)
	{
		// These asserts act only with -ea; without them, null nodes reach the constructor.
		assert (srcNode != null);
		assert (trgNode != null);

		return new TPUnicastConnection(parent, beCon, srcNode, trgNode);
	}

}
