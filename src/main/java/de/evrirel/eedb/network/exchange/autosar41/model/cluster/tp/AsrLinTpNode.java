/*
 * Builds the AUTOSAR LIN transport-protocol node for one ECU on one LIN bus. The constructor
 * captures the bus and ECU short names, the node address, the optional P2 timings and the node's
 * short name. exportInternal later writes a LINTPNODE into the config's TPNODES list. At export
 * time it looks up the matching LIN connector and TP address elements in the model and adds a
 * reference for each one it finds; any that are missing are left out.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.LinCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.util.Collection;

import org.autosar.schema.r40.COMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.schema.r40.LINTPCONFIG;
import org.autosar.schema.r40.LINTPNODE;
import org.autosar.schema.r40.TPADDRESSSUBTYPESENUM;

public class AsrLinTpNode extends AbstractAsrTpNode<LINTPCONFIG.TPNODES> {

	private static final String Prefix = "TPN_";
	private final boolean isSourceSide;
	private Integer p2Timing;
	private Integer p2Max;

	public AsrLinTpNode(AutosarExportModel41 model,
	                    AsrLinTpConfig parent,
	                    LINBus bus,
	                    ECU ecu,
	                    TPNodeInstance instance,
	                    Collection<ECU> relevantEcus,
	                    Long address,
	                    TPLINNodeParameter nodeParameter,
	                    boolean isSrcSide) {
		// The third filter is a no-op, so only the bus and the ECU set (relevantEcus, not just
		// this node's ECU) restrict the node.
		super(model,
		      parent,
		      FilterFactory.createBusFilter(bus),
		      FilterFactory.createEcuFilter(relevantEcus),
		      FilterFactory.noFilter(),
		      instance,
		      bus
		      				);
		this.busName = getShortNameFromElement(bus);
		this.ecuName = getShortNameFromElement(ecu);
		isSourceSide = isSrcSide;
		this.address = address;
		// With no node parameter both timings stay null, and export then writes neither P2MAX nor
		// P2TIMING.
		if (nodeParameter != null) {
			p2Timing = nodeParameter.getP2Timing();
			p2Max = nodeParameter.getP2Max();
		}

		// The name combines the "TPN_" prefix, the ECU, the bus and the address; the two trailing
		// nulls leave the remaining name parts empty.
		this.setShortNameFromElement(Prefix, ecu, bus, address, null, null);
	}

	public boolean isSourceSide() {
		return isSourceSide;
	}

	/**
	 * Matches on this node's bus name and address; a null result means export writes no
	 * TPADDRESSREF.
	 */
	private AsrLinTpAddress findAddress() {
		return (this.getModel())
		                .findElementWithTpAddressNetElement(AsrLinTpAddress.class, this.getBusName(), this.getAddress());
	}

	/**
	 * Linear scan in which the first connector matching both the bus name and the ECU name wins;
	 * returns null when none matches.
	 */
	private LinCommunicationConnector findConnector() {
		for (LinCommunicationConnector conn : (this.getModel())
		                                .filterElementsByClass(LinCommunicationConnector.class)) {
			if (conn.matches(this.getBusName(), this.getEcuName())) {
				return conn;
			}
		}
		return null;
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, final LINTPCONFIG.TPNODES tpConfigRef) {
		LINTPNODE tpNode = registerForUUID(context, tpConfigRef.addNewLINTPNODE());
		tpNode.addNewSHORTNAME().setStringValue(this.getShortName());

		// ECU Reference
		LinCommunicationConnector commConnector = findConnector();
		// The reference is written only if a connector was found and it is exportable in this
		// context.
		if (commConnector != null && commConnector.isExportable(context)) {
			LINTPNODE.CONNECTORREF connRef = tpNode.addNewCONNECTORREF();
			connRef.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.LIN_COMMUNICATION_CONNECTOR);
			setText(connRef, commConnector.getPath());
		}
		if (p2Max != null) {
			// The stored integer is divided by 1000, so a p2Max of 50 is written as 0.05.
			tpNode.addNewP2MAX().setDoubleValue(p2Max.doubleValue() / 1000.0);
		}
		if (p2Timing != null) {
			tpNode.addNewP2TIMING().setDoubleValue(p2Timing.doubleValue() / 1000.0);
		}
		AsrLinTpAddress addressRef = findAddress();
		if (addressRef != null) {
			LINTPNODE.TPADDRESSREF tpAddressRef = tpNode.addNewTPADDRESSREF();
			tpAddressRef.setDEST(TPADDRESSSUBTYPESENUM.TP_ADDRESS);
			tpAddressRef.setStringValue(addressRef.getPath());
		}
	}

}
