/*
 * Row for one transfer of a processing module. The transfer's direction decides whether the bus,
 * node, info and sub-info fill the source side (receive) or the destination side (send), leaving
 * the other side null. Time-out, error-memory and SIB columns come from the transfer for the
 * gateway, and the BAES flag comes from the destination signal triggering.
 */
package de.evrirel.eedb.network.exchange;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigDecimal;

/**
 * Represents a Gateway Matrix row for a transfer, e.g. CAN-CAN gateway entry
 * RX-bus, signal, TX-bus, signal
 */
public class GatewayMatrixSignalTransferEntry extends AbstractGatewayMatrixEntry {

	private final AbstractTransfer transfer;
	private final boolean isSource;
	
	public GatewayMatrixSignalTransferEntry(final GatewayMatrix m, final Bus bus, final CommNode node, final AbstractTransfer tr) {
		// A receive transfer on bus B gives srcBus B with the node, info and sub-info, and a null
		// destination side; a non-receive transfer fills the destination side instead.
		super(m,
				tr.isDirectionReceive() ? bus : null,
				tr.isDirectionReceive() ? node : null,
						tr.isDirectionReceive() ? tr.getInfo(): null,
								tr.isDirectionReceive() ? tr.getSubInfo(): null,
										tr.isDirectionReceive() ? null: bus,
												tr.isDirectionReceive() ? null : node,
														tr.isDirectionReceive() ? null: tr.getInfo(),
																tr.isDirectionReceive() ? null : tr.getSubInfo());
		this.transfer = tr;
		// Remembered so that the time-out columns are filled only for receive transfers.
		this.isSource = tr.isDirectionReceive();
	}

	@Override
	public Module getOwningModule() {
		return transfer.getOwner();
	}

	@Override
	boolean isBaes(final Configuration cfg) {
		// True only for a sending transfer whose destination is a message-triggering node with a
		// triggering and a sub-info; any missing link gives false.
		if (transfer.isDirectionSend()
				&& dstNode instanceof MessageTriggeringCommNode) {
			final MessageTriggeringCommNode mtn = (MessageTriggeringCommNode)dstNode;
			if (dstNode.getTriggering() != null
					&& dstSubInfo != null) {
				final MessageTriggering msgTrg = mtn.getTriggering();
				if (msgTrg != null) {
					// The signal triggering is located by the destination sub-info's signal
					// position within the message triggering.
					final CANSignalTriggering sgnTrg = msgTrg.findSignalTriggering(dstSubInfo.getSignalPosition());
					if (sgnTrg != null) {
						return sgnTrg.isBaes(cfg);
					}
				}
			}
		}
		return false;
	}

	@Override
	public BigDecimal getTOAlive() {
		// Null for send transfers; otherwise the transfer's time-out time for the gateway.
		return isSource ? transfer.getTimeOutTime(getConfiguration(), gateway) : null;
	}

	@Override
	public String getCtrlErrMem() {
		// The error-memory column is "true" exactly when a time-out time exists, as converted by
		// bool2string; null for send transfers.
		return isSource ? bool2string(transfer.getTimeOutTime(getConfiguration(),gateway) != null) : null;
	}
	
	@Override
	public String getSIB() {
		// Unlike the time-out columns, SIB is filled for both directions.
		return bool2string(transfer.isSIB(getConfiguration(), gateway));
	}
}
