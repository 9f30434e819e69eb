/*
 * Static helpers for the export: picking an ECU's messages on a bus and cluster from a
 * SignalPathCalculation, asking whether an ECU has entries on a bus, and sorting versioned objects
 * by name and number ignoring case.
 */
package de.evrirel.eedb.network.exchange.vsde;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EcuExportHelper
{

	/**
	 * Keeps only non-null messages that are not LIN frames, have a message structure, are neither
	 * BAP nor EID type, and whose mux-signal flag equals _mux; with _mux false only messages
	 * without a mux signal remain. Returns a new list sorted by sortList.
	 */
	public static List<Message> getMessagesForEntry(final Configuration _cfg, final Bus _bus, final WUSFunctionCluster _cluster,
	    final SignalPathCalculation _calculation, final ECU _ecu, final CommNode.Direction _dir, final boolean _mux)
	{
		Collection<? extends Message> messages = _calculation.getMessages(_ecu, _bus, _cluster, _dir);
		List<Message> retMessages = new ArrayList<Message>();
		for (Message message : messages)
		{
			if ((message != null) && !(message instanceof LINFrame))
			{
				// The structure null check comes first so hasMuxSignal is never called on null.
				if ((message.getMessageStructure() != null) && !message.isTypeBAP() && !message.isTypeEID()
				    && ((message.getMessageStructure().hasMuxSignal(_cfg)) == _mux))
				{
					retMessages.add(message);
				}
			}
		}

		sortList(retMessages, _cfg);
		return retMessages;
	}

	public static boolean hasAnyMessagesForEntry(final Configuration _cfg, final Bus _bus,
			final SignalPathCalculation _signalMatrixT, final ECU _ecu, final WUSEcuAssignment _ecuAss)
	{

		// The answer comes from hasEntriesForEcu alone, called with null as its third argument.
		return _signalMatrixT.hasEntriesForEcu(_ecu, _bus, null);
	}

	public static void sortList(final List<? extends IVersion> retMessages, final Configuration cfg)
	{

		// Sorts in place, so the caller's list is reordered; e.g. "abc" sorts before "ABD", two
		// null names compare equal and, as Collections.sort is stable, keep their order.
		Collections.sort(retMessages, new Comparator<IVersion>()
		{
			@Override
			public int compare(final IVersion o1, final IVersion o2)
			{
				// A null name is ordered as though it were larger than any non-null name.
				if ((o1.getNameAndNumber(cfg) != null) && (o2.getNameAndNumber(cfg) != null))
					return o1.getNameAndNumber(cfg).compareToIgnoreCase(o2.getNameAndNumber(cfg));
				else if (o1.getNameAndNumber(cfg) != null)
					return -1;
				else if (o2.getNameAndNumber(cfg) != null)
					return 1;
				return 0;
			}
		});
	}

}
