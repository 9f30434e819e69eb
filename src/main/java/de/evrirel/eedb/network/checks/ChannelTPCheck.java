/*
 * Checks the transport-protocol setup of one FlexRay channel. perform walks every ECU on the
 * channel and sorts its FlexRay TP channel instances into senders and receivers by channel type.
 * It also gathers the connection of each TP node instance plus its functional and physical
 * addresses into per-channel-type Addresses. After all ECUs are seen, checkAddresses reports
 * functional addresses shared by several connections, and each collected connection is checked for
 * multicast targets lacking a functional address and for source and target modules. All warnings
 * and errors are attached to the channel.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Prüft die TP Modellierung auf einem FlexRay-Kanal.
 */
public class ChannelTPCheck extends AbstractCheck
{
	/**
	 * Per TP channel type, functional addresses are collected with the connections using them and
	 * physical addresses with the ECUs of node instances, so duplicate checks compare addresses
	 * only within one channel type.
	 */
	static class Addresses
	{
		final PartitionMap<Integer, TPConnection> fctAddrs = new PartitionMap<Integer, TPConnection>();
		final PartitionMap<Integer, ECU> phyAddrs = new PartitionMap<Integer, ECU>();
	}

	public ChannelTPCheck()
	{
		super(85, FlexRayChannel.class, "Channel TP Check", "Überprüft die TP Modellierung auf dem Kanal.");
	}

	/**
	 * Creates and stores the Addresses for a type on first request and returns the same object
	 * afterwards, so all connections of one type accumulate together.
	 */
	private Addresses getAddresses(Map<TPChannelType, Addresses> addresses, TPChannelType t)
	{
		Addresses res = addresses.get(t);
		if (res == null)
		{
			res = new Addresses();
			addresses.put(t, res);
		}
		return res;
	}

	@Override
	protected void perform(CheckMonitor monitor, Factory fct, DBObject o)
	{
		FlexRayChannel channel = (FlexRayChannel) o;
		Configuration cfg = fct.getConfiguration();
		// ECUs collected per channel type, split by whether their channel instance is a source.
		PartitionMap<TPChannelType, ECU> senders = new PartitionMap<TPChannelType, ECU>();
		PartitionMap<TPChannelType, ECU> receivers = new PartitionMap<TPChannelType, ECU>();
		Map<TPChannelType, Addresses> addresses = new HashMap<TPChannelType, Addresses>();
		// A set, so a connection reached through node instances on several ECUs is checked only
		// once below.
		Set<TPConnection> conns = new HashSet<TPConnection>();
		for (ECU ecu : channel.getECUs(cfg))
		{
			for (TPChannelInstance ci : ecu.getTpFrChannelInstances(cfg))
			{
				if (ci.getIsSource(cfg))
				{
					senders.putPartitionElement(ci.getTPChannelType(), ecu);
				}
				else
				{
					receivers.putPartitionElement(ci.getTPChannelType(), ecu);
				}
			}
			for (TPNodeInstance ni : ecu.getTPNodeInstances())
			{
				TPConnection c = ni.getTPConnection();
				conns.add(c);
				// A null address leaves the connection out of the duplicate check; two connections
				// of one type both using 0x10 end up together under key 0x10.
				Integer fa = c.getFunctionalAddress(cfg);
				if (fa != null)
				{
					getAddresses(addresses, c.getTPChannelType()).fctAddrs.putPartitionElement(fa, c);
				}
				// The physical address belongs to the node instance, not the connection, and is
				// stored with that node's ECU.
				Integer pa = ni.getPhysicalAddress(cfg);
				if (pa != null)
				{
					getAddresses(addresses, c.getTPChannelType()).phyAddrs.putPartitionElement(pa, ni.getECU());
				}
			}
		}
		// Runs only after the loop so that duplicates spread over different ECUs are found.
		checkAddresses(monitor, fct, cfg, channel, addresses);
		for (TPConnection c : conns)
		{
			// A connection with multicast targets is warned about when it has no functional
			// address to send them to.
			if (!c.getMulticastTargets(c.getTPChannelType(), cfg).isEmpty() && c.getFunctionalAddress(cfg) == null)
			{
				sendWarning(monitor,
							fct,
							channel,
							"Fehlende funktionale Adresse",
							String.format("TP Connection %s hat Multicast Ziel Module aber keine funktionale Adresse!", c.getName()));
			}
			checkSourceModuleUsage(monitor, fct, cfg, channel, c);
			checkTargetModuleUsage(monitor, fct, cfg, channel, c);
		}
	}

	/**
	 * Returns true at the first active module with a port reaching an ECU on this channel that has
	 * a FlexRay TP channel instance for c on the given side; inactive modules are skipped and an
	 * empty collection gives false.
	 */
	private boolean isUsedInECU(Configuration cfg, FlexRayChannel channel, Collection<ProcessingModule> mods, TPConnection c, TPChannelInstance.Side side)
	{
		for (ProcessingModule mod : mods)
		{
			if (mod.isActive(cfg))
			{
				for (Port port : mod.getPorts())
				{
					for (ECU ecu : port.getECUs(cfg, channel))
					{
						for (TPChannelInstance tpChInst : ecu.getTpFrChannelInstances(cfg, c))
						{
							if (tpChInst.getTpType(cfg) == ECU.TPType.FR && tpChInst.getTPSide(cfg) == side)
							{
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	private void checkSourceModuleUsage(CheckMonitor monitor, Factory fct, Configuration cfg, FlexRayChannel channel, TPConnection c)
	{
		// An empty source list also makes isUsedInECU return false, so such a connection gets both
		// warnings.
		if (c.getSources().isEmpty())
		{
			sendWarning(monitor, fct, channel, "Fehlendes TP Quell-Modul", String.format("TP Connection %s hat kein Quell-Modul!", c.getName()));
		}
		if (!isUsedInECU(cfg, channel, c.getSources(), c, TPChannelInstance.Side.SRC))
		{
			sendWarning(monitor,
						fct,
						channel,
						"Fehlende TP Quelle",
						String.format("Keines der Quell-Module der TP Connection %s wird von einem der Quell-Steuergeräte verwendet!", c.getName()));
		}
	}

	private void checkTargetModuleUsage(CheckMonitor monitor, Factory fct, Configuration cfg, FlexRayChannel channel, TPConnection c)
	{
		// As for sources, an empty target list yields both target warnings.
		if (c.getAllTargets().isEmpty())
		{
			sendWarning(monitor, fct, channel, "Fehlendes TP Zielmodul", String.format("TP Connection %s hat kein Ziel-Modul!", c.getName()));
		}
		if (!isUsedInECU(cfg, channel, c.getAllTargets(), c, TPChannelInstance.Side.TRG))
		{
			sendWarning(monitor,
						fct,
						channel,
						"Fehlendes TP Ziel",
						String.format("Keines der Ziel-Module der TP Connection %s wird von einem der Ziel-Steuergeräte verwendet!", c.getName()));
		}
	}

	/**
	 * Only functional addresses are compared here; the error shows the address in hex and the
	 * connection names sorted.
	 */
	private void checkAddresses(CheckMonitor monitor, Factory fct, Configuration cfg, FlexRayChannel channel, Map<TPChannelType, Addresses> addresses)
	{
		for (Map.Entry<TPChannelType, Addresses> entry : addresses.entrySet())
		{
			Addresses addr = entry.getValue();
			for (Integer a : addr.fctAddrs.keySet())
			{
				Collection<TPConnection> conns = addr.fctAddrs.getPartition(a);
				// One connection per address is fine; for example, 0x10 used by connections A and
				// B gives one error naming both.
				if (conns.size() > 1)
				{
					sendError(monitor,
								fct,
								channel,
								"Mehrfach verwendete funcktionale Adresse",
								String.format("Die funktionale Adresse 0x%X wird bei mehreren TP Connections verwendet: %s!", a, StringUtilities.asSortedName(conns)));
				}
			}
		}
	}
}
