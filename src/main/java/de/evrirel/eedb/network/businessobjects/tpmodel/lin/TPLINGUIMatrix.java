/*
 * Fills a transport-protocol matrix for one LIN bus. init first collects the intersecting LIN
 * buses into the inherited linBusses collection and returns early if the stored bus is not among
 * them. Otherwise it passes the connection's source and target modules and ECUs to addSources and
 * addTargets. The overridden add walks every module, ECU and connected bus, keeps only the bus
 * that isSame as the stored one, and records each diagnostic frame that accept returns non-null
 * for, under its side, module and master flag.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.lin;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public class TPLINGUIMatrix extends TPGUIMatrix
{

	private LINBus linBus;

	public TPLINGUIMatrix(Configuration cfg, TPConnection conn, LINBus linBus)
	{
		super(cfg, conn);
		this.linBus = linBus;
	}

	@Override
	protected void init()
	{
		this.linBusses.addAll(this.getIntersectingLinBusses());
		if (!this.linBusses.contains(this.linBus))
		{
			// When the stored bus does not intersect, nothing is added, so the matrix stays
			// without sources or targets.
			return;
		}

		this.addSources(conn.getSources(), conn.getECUs(cfg, TPChannelInstance.Side.SRC));
		this.addTargets(conn.getAllTargets(), conn.getECUs(cfg, TPChannelInstance.Side.TRG));
	}

	@Override
	protected void add(TPChannelInstance.Side side, Collection<ProcessingModule> mods, Collection<ECU> ecus)
	{
		for (ProcessingModule mod : mods)
		{
			for (ECU ecu : ecus)
			{
				// only the diagnostic frames of this matrix's LIN bus are considered
				for (Bus bus : mod.getConnectedBusses(cfg, ecu))
				{
					if (bus instanceof LINBus && bus.isSame(this.linBus))
					{
						for (LINDiagnosticFrame frame : ((LINBus) bus).getLINDiagnosticFrames(cfg))
						{
							Message accMsg = accept(frame);
							if (accMsg != null)
							{
								entry(frame).add(side, mod, frame.isMaster());
							}
						}
					}
				}
			}
		}
	}

}
