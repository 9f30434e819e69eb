/*
 * Base for SVA states that set a flag on a signal's receiving signal transfer in the context's
 * F-block. process first requires an F-block; without one it shows an error that leads to
 * SVAFlagEndState and asks for user interaction. With an F-block it looks up a transfer and hands
 * over to processSignalTransfer or processNoSignalTransfer. Subclasses supply the flag name and
 * status, and writeLogMessage uses both in the modification text.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.awt.Dimension;
import java.util.Collection;

public abstract class SVAAbstractFlagState extends SVAState {
	protected SignalTransfer signalTransfer;
	
	public SVAAbstractFlagState(SVAContext context) {
		super(context);
	}

	@Override
	protected Dimension getPreferredSize() {
		return new Dimension(700, 300);
	}

	@Override
	protected SVAResult process() {
		// check fblock
		if (context.getFBlock() == null) {
			String msg = RES_GUI.getString("SVAStartState.dialog.msg.noFBlock");
			setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVAFlagEndState(context, true), false);
			return userInteractionNeeded(msg);
		}
		
		// The lookup result is kept for later process calls; while it stays null, the lookup is
		// repeated on each call.
		if (signalTransfer == null)
			computeSignalTransfer();
		
		if (signalTransfer == null)
			return processNoSignalTransfer();
		
		return processSignalTransfer();
	}

	protected abstract SVAResult processSignalTransfer();

	protected abstract SVAResult processNoSignalTransfer();

	protected void writeLogMessage(ProcessingModule pMod, SignalTransfer signalTr) {
		String flagStatus = getFlagStatus() ? "aktiv" : "inaktiv";
		// The port is written as "kein Port" when the transfer has none, so a transfer without a
		// port still gets a log entry.
		addModification(pMod, "Im F-Block " + 
				pMod.getNameAndNumber(getConfiguration()) +
				" in Konfiguration " +
				getConfigurationRegistered().getNameAndNumber() + 
				" wurde der " + getFlagName() + "-Status für Signalverwendung für Struktur " + 
				signalTr.getInfo().getStructure().getNameAndNumber() +
				", Signal " +
				getSignal().getNameAndNumber() + 
				", Port " +
				(signalTr.getPort() != null ? signalTr.getPort().getName() : "kein Port") +
				", Richtung " + 
				signalTr.getDirection() +
				" durch automatische Pflege auf " +
				flagStatus +
				" gesetzt.");
	}

	protected abstract String getFlagName();

	protected abstract boolean getFlagStatus();

	protected void computeSignalTransfer() {
		// Receivers are transfers of direction "RECV" for the current configuration and F-block;
		// only the first one in the collection's iteration order is used.
		Collection<SignalTransfer> receivers = getSignal().getSignalTransfers(getConfiguration(), "RECV", context.getFBlock());

        if (!receivers.isEmpty())
        	signalTransfer = receivers.iterator().next();
	}
	
	
}
