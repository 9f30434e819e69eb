/*
 * Describes one CAN TP channel between a source address and a target address on a CAN bus, and
 * exports it as a CANTPCHANNEL. The constructor collects the related database objects for UUID
 * registration and decides between full- and half-duplex mode. It also names the channel from the
 * bus, the channel type, both addresses and whether it is functional or physical. Export writes
 * the short name, a channel id derived from that name, and the mode.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;

import java.util.List;

import org.autosar.schema.r40.CANTPCHANNEL;
import org.autosar.schema.r40.CANTPCHANNELMODETYPESIMPLE;
import org.autosar.schema.r40.CANTPCONFIG;

public class AsrTPCANChannel extends AbstractTpConnectionElement<CANTPCONFIG.TPCHANNELS> {

	private static final String Prefix = "TPC_";
	private boolean isFullDuplexMode;

	/**
	 * TP-Channel on CAN
	 *
	 */
	public AsrTPCANChannel(AutosarExportModel41 model,
	                       AsrTPCANConfig parent,
	                       CANBus bus,
	                       TPCANChannelParameter channelParameter,
	                       TPCANMConnection tpConn,
	                       Message reqMsg,
	                       final Long srcAdd,
	                       final Long trgAdd,
	                       final List<ECU> ecus,
	                       boolean isMC
	                       ) {
		// The UUID objects come from the bus, the TP connection, the request message and the ECUs;
		// tpConn must not be null because it is dereferenced here.
		super(model,
		      parent,
		      FilterFactory.createBusFilter(bus),
		      FilterFactory.createEcuFilter(ecus),
		      FilterFactory.noFilter(),
		      AutosarExportHelper.getUUIDsForTpElem(bus, tpConn.getConnection(), reqMsg, ecus).toArray(new IDBObject[0])
		      );
		// A missing channel parameter defaults to half-duplex.
		this.isFullDuplexMode = channelParameter != null ? channelParameter.isFullDuplexChannelMode() : false;
		this.busName = this.getShortNameFromElement(bus);
		this.channelType = this.getShortNameFromElement(tpConn.getTPChannelType());
		this.isMulticast = isMC;
		this.srcAddress = srcAdd;
		this.trgAddress = trgAdd;
		// The multicast flag picks the last name part, "Functional" when set and "Physical"
		// otherwise.
		this.setShortNameFromElement(Prefix, bus, tpConn.getTPChannelType(), srcAdd, trgAdd,
		                             isMC ? "Functional" : "Physical");
	}

	@Override
	public boolean isFlowControlDirection() {
		return false;
	}

	private CANTPCHANNELMODETYPESIMPLE.Enum getChannelMode() {
		return this.isFullDuplexMode ? CANTPCHANNELMODETYPESIMPLE.FULL_DUPLEX_MODE : CANTPCHANNELMODETYPESIMPLE.HALF_DUPLEX_MODE;
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, CANTPCONFIG.TPCHANNELS tpConfigRef) {
		final CANTPCHANNEL tpChannel = registerForUUID(context, tpConfigRef.addNewCANTPCHANNEL());

		tpChannel.addNewSHORTNAME().setStringValue(this.getShortName());
		// channel id is the short name's hash code without its sign
		tpChannel.addNewCHANNELID().setStringValue(String.valueOf(this.getShortName().hashCode()).replaceAll("-", ""));
		// Maps the stored flag to FULL_DUPLEX_MODE or HALF_DUPLEX_MODE.
		tpChannel.addNewCHANNELMODE().set(getChannelMode());

	}
}
