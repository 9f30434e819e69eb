/*
 * Models one concrete FlexRay transport connection on a TPFRMChannel, in one of three forms built
 * through the static factories. A unicast connection has a fixed target node, a multicast
 * connection has none, and a functional connection has a target node plus a functional address.
 * Each form reports its mode as UC, MC or FC. The source and target ECU views read the connection
 * references collected on the nodes, so they grow as further channel-instance pairs are merged
 * into the same connection.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.fr;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPTriggMConnection;

import java.util.Collection;
import java.util.Collections;

public abstract class TPFRMConnection extends TPTriggMConnection implements Nameable
{
	/**
	 * beschreibt die konkrete Verbindung einer Unicast-Übertragung zweier Entwicklungssteuergeräte basierend auf einem Kommunikationspfad
	 * der Transportschicht
	 */
	protected static class TPUnicastConnection extends TPFRMConnection
	{
		// letztes physikalisches Steuergerät auf diesem Kommunikationspfad
		private final TPFRMNode trgNode;
		
		// Konstruktor
		TPUnicastConnection(TPFRMChannel channel, TPConnection be, TPFRMNode srcNode, TPFRMNode trgN)
		{
			super(channel, be, srcNode);
			// Fixed at construction; newTPConUC asserts it is non-null.
			trgNode = trgN;
		}

		@Override
		public TPFRMNode getTrgNode()
		{
			return trgNode;
		}

		@Override
		public TPModel.MODE getMode()
		{
			return TPModel.MODE.UC;
		}

	}
	
	/**
	 * beschreibt die konkrete Verbindung einer Multicast-Übertragung basierend auf einem
	 * Kommunikationspfad der Transportschicht; sie besitzt keinen Zielknoten
	 */
	protected static class TPMulticastConnection extends TPFRMConnection
	{
		// Konstruktor
		TPMulticastConnection(TPFRMChannel channel, TPConnection be, TPFRMNode srcNode)
		{
			super(channel, be, srcNode);
		}

		@Override
		public TPFRMNode getTrgNode()
		{
			// Because this is null, getTrgECUs yields an empty set for multicast connections.
			return null;
		}

		@Override
		public TPModel.MODE getMode()
		{
			return TPModel.MODE.MC;
		}

	}
	
	/**
	 * beschreibt im Sinne der Transportschicht eine funktional adressierte Verbindung.
	 */
	protected static class TPFunctionalConnection extends TPFRMConnection
	{
		// letztes physikalisches Steuergerät auf diesem Kommunikationspfad
		private final TPFRMNode trgNode;
		// funktionale Adresse
		final Integer funcAddr;

		// Konstruktor
		TPFunctionalConnection(TPFRMChannel channel, TPConnection be, TPFRMNode srcNode, TPFRMNode trgN, Integer funcAddr)
		{
			super(channel, be, srcNode);
			trgNode = trgN;
			// newTPConFC does not check the address, so it is stored as given, possibly null.
			this.funcAddr = funcAddr;
		}

		@Override
		public TPFRMNode getTrgNode()
		{
			return trgNode;
		}

		@Override
		public TPModel.MODE getMode()
		{
			return TPModel.MODE.FC;
		}
		
	}

	protected TPFRMConnection(TPFRMChannel bus, TPConnection be, TPFRMNode srcNode)
	{
		super(bus, be, srcNode);
	}

	@Override
	public TPFRMChannel getChannel()
	{
		return (TPFRMChannel) bus;
	}

	@Override
	public TriggeredMessage getFlowControlMessage()
	{
		// Scans the response messages in order and returns the first one flagged as an FR TP
		// flow-control PDU. The result is null when none is flagged or the response list is empty.
		for (TriggeredMessage p : response)
		{
			if(p.getFRTPPduFc())
			{
				return p;
			}
		}
		return null;
	}

	@Override
	public TPFRMNode getSrcNode()
	{
		return (TPFRMNode) srcNode;
	}

	public final Collection<ECU> getSrcECUs()
	{
		// Reads the field directly. Without a source node the result is the immutable empty set,
		// so callers must not add to it.
		if (srcNode != null)
		{
			return srcNode.getConnectionRefs();
		}
		else return Collections.emptySet();
	}

	@Override
	public abstract TPFRMNode getTrgNode();

	public final Collection<ECU> getTrgECUs()
	{
		// Always empty for the multicast form, whose target node is null.
		if (getTrgNode() != null)
		{
			return getTrgNode().getConnectionRefs();
		}
		else return Collections.emptySet();
	}

	public static TPUnicastConnection newTPConUC(TPFRMChannel parent, TPFRMNode srcNode, TPConnection beCon, TPFRMNode trgNode)
	{
		// These asserts apply only with assertions enabled; otherwise null nodes reach the
		// connection unchecked.
		assert srcNode != null;
		assert trgNode != null;
		return new TPUnicastConnection(parent, beCon, srcNode, trgNode);
	}

	public static TPFunctionalConnection newTPConFC(TPFRMChannel parent, TPFRMNode srcNode, TPConnection beCon, TPFRMNode trgNode, Integer funcAddr)
	{
		assert srcNode != null;
		assert trgNode != null;
		return new TPFunctionalConnection(parent, beCon, srcNode, trgNode, funcAddr);
	}
	
	public static TPFRMConnection newTPConMC(TPFRMChannel parent, TPFRMNode srcNode, TPConnection beCon, Integer funcAddr)
	{
		assert srcNode != null;
		// Matches newMCon, which calls this only when a functional address is present.
		assert funcAddr != null;
		
		return new TPMulticastConnection(parent, beCon, srcNode);
	}
}
