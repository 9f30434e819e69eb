/*
 * Builds one FIBEX ECU element for an ECU inside the shared ELEMENTS tree and returns it. The
 * export method fills in the names, description and ID, then hands the new element to nested
 * exporters in a fixed order: diagnostic addresses, then controllers, then connectors, then the
 * manufacturer extension. The controller step must run before the connector step because it
 * returns the controller ID that each connector refers to. The nested exporters sit in final
 * fields and are reached through getters, so one ECUSExporter reuses them for every ECU it
 * exports.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.TPADDRESSTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst.CONNECTORTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst.CONTROLLERTYPEExporter;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import fibex3.net.asam.xml.fbx.CONTROLLERTYPE;
import fibex3.net.asam.xml.fbx.DIAGNOSTICADDRESSES;
import fibex3.net.asam.xml.fbx.ECUTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.TPADDRESSREFDocument;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ECUSExporter {

	private final DIAGNOSTICADDRESSESExporter diagnosticAddressesExporter = new DIAGNOSTICADDRESSESExporter();
	private final CONNECTORSExporter connectorsExporter = new CONNECTORSExporter();
	private final CONTROLLERSExporter controllersExporter = new CONTROLLERSExporter();
	private final MANUFACTURERECUEXTENSIONExporter manufacturerECUExtensionExporter = new MANUFACTURERECUEXTENSIONExporter();
	
	public ECUTYPE export(FIBEX31ExportContext _context, ELEMENTS pElements, ECU pECU, Map<FlexRayChannel, SignalMatrixFlexRay> signalMatrixMap, Map<FlexRayChannel, MinimalUniqueFrameMap> frameMaps, FlexRayCluster cluster) {
		// The ECUS container is created lazily, so repeated calls for several ECUs append to one
		// shared container rather than creating a new one each time.
		if(pElements.getECUS() == null) {
			pElements.addNewECUS();
		}
		
		ECUTYPE ecuType = pElements.getECUS().addNewECU();
		String ecuName = pECU.getName();

		ecuType.setSHORTNAME(FIBEXExportHelper.convertShortName(ecuName));

		// An empty description writes no DESC element at all, rather than an empty one.
		if (pECU.getDescription().length() > 0) {
			ecuType.addNewDESC().setStringValue(pECU.getDescription());
		}

		// export long name
		if (pECU.getNameAndNumber(_context.config).length() > 0) {
			ecuType.addNewLONGNAME().setStringValue(pECU.getNameAndNumber(_context.config));
		}

		ecuType.setID(_context.getECUId(pECU));

		// Diagnostic addresses depend on the TP connections alone and can run first; the
		// controller step below must come before the connector step.
		getDiagnosticAddressesExporter().export(_context, ecuType, pECU);

		// The ID returned here is the one resolved for the channel picked by CONTROLLERSExporter,
		// and every connector written next refers to it.
		String controllerID = getControllersExporter().export(_context, ecuType, pECU, cluster);

		getConnectorsExporter().export(_context, ecuType, signalMatrixMap, frameMaps, pECU, controllerID, cluster);

		getManufacturerECUExtensionExporter().export(ecuType, pECU);

		return ecuType;
	}

	/**
	 * Collects the functional addresses of multicast TP connections where this ECU is the target
	 * side, and writes them as TP address references.
	 */
	public static class DIAGNOSTICADDRESSESExporter {

		/**
		 * Optional whitelist set through setTPAddressFilter; null means no filtering, and the same
		 * filter then applies to every later export call.
		 */
		private Set<Long> tpAddressValues;

		public void export(FIBEX31ExportContext _context, ECUTYPE xp, ECU pECU) {
			// A TreeSet removes duplicate addresses and keeps them in ascending order, so the
			// references come out sorted.
			Set<Long> addresses = new TreeSet<Long>();
			Configuration cfg = _context.config;
			Collection<? extends TPConnection> tpConnections = pECU.getTpFrConnections(cfg);
			for(TPConnection tpCon : tpConnections) {
				TPChannelInstance.Side tpSide = pECU.getTpFrSide(cfg, tpCon.getTPChannelType());
				// Only connections where the ECU is on the TRG side and that have at least one
				// multicast target add their functional address; a null address is skipped.
				if(tpSide == TPChannelInstance.Side.TRG &&
						!tpCon.getMulticastTargets(tpCon.getTPChannelType(), cfg).isEmpty()) {
					Integer val = tpCon.getFunctionalAddress(cfg);
					if (val != null) {
						addresses.add(val.longValue());
					}
				}
			}
			
			// The result keeps only addresses that are in the filter, so it is the intersection:
			// for example, found {16, 32} with filter {32} gives {32}; if every found address is
			// in the filter, nothing changes.
			if(tpAddressValues != null && !tpAddressValues.containsAll(addresses)) {
				addresses.retainAll(tpAddressValues);
			}

			// When no address is left, no DIAGNOSTICADDRESSES element is created.
			if (!addresses.isEmpty()) {
				DIAGNOSTICADDRESSES.TPADDRESSREFS xoRefs = xp.addNewDIAGNOSTICADDRESSES().addNewTPADDRESSREFS();
				for (Long val : addresses) {
					TPADDRESSREFDocument.TPADDRESSREF xoRef = xoRefs.addNewTPADDRESSREF();
					TPADDRESSTYPEExporter.fillTPAddressRef(xoRef, val, false);
				}
			}
		}
		
		public void setTPAddressFilter(Set<Long> tpAddressValues) {
			this.tpAddressValues = tpAddressValues;
		}
	}

	public static class CONNECTORSExporter {

		private final CONNECTORTYPEExporter connectorTypeExporter = new CONNECTORTYPEExporter();

		/**
		 * The CONNECTORS container is only added if the signal matrix map has at least one
		 * channel; a channel may still be skipped below, which leaves an empty container.
		 */
		public void export(FIBEX31ExportContext _context, ECUTYPE pEcuType,
				   		   Map<FlexRayChannel, SignalMatrixFlexRay> pSignalMatrixMap,
				   		   Map<FlexRayChannel, MinimalUniqueFrameMap> frameMaps,
				   		   ECU pECU, String controllerID, FlexRayCluster cluster) {
			if (!pSignalMatrixMap.keySet().isEmpty()) {
				if (pEcuType.getCONNECTORS() == null) {
					pEcuType.addNewCONNECTORS();
				}

				// The channels are sorted so that the connector order in the output is the same on
				// every run.
				List<FlexRayChannel> flexRayChannels = FIBEXExportHelper.sort(pSignalMatrixMap.keySet());
				for (FlexRayChannel flexRayChannel : flexRayChannels) {
					// skip channels the ECU is not connected to
					if(!pECU.getConnectedFlexRayChannels(_context.config).contains(flexRayChannel)) {
						continue;
					}

					// create connector type export
					SignalMatrixFlexRay signalMatrixFlexRay = pSignalMatrixMap.get(flexRayChannel);
					Collection<SignalMatrixEntry> signalMatrixEntries =  signalMatrixFlexRay.getEntries();
					if (!signalMatrixEntries.isEmpty()) {
						// The last argument marks the connector as the one for channel B; it
						// compares by reference with the cluster's channel B object.
						getConnectorTypeExporter().export(_context, pEcuType, pECU, flexRayChannel, signalMatrixEntries, frameMaps, controllerID, 
							cluster.getFlexRayChannelB() == flexRayChannel);
					}
				}
			}
		}

		public CONNECTORTYPEExporter getConnectorTypeExporter() {
			return connectorTypeExporter;
		}

	}

	public static class CONTROLLERSExporter {

		private final CONTROLLERTYPEExporter controllerTypeExporter = new CONTROLLERTYPEExporter();

		public String export(FIBEX31ExportContext _context, ECUTYPE pEcuType, ECU pECU, FlexRayCluster pCluster) {

			if (pEcuType.getCONTROLLERS() == null) {
				pEcuType.addNewCONTROLLERS();
			}

			Configuration pConfiguration = _context.config;
			FlexRayChannel channel = pCluster.getFlexRayChannelA();
			// Channel A is used unless it is null, or it has no parameter for this configuration
			// while channel B exists; in those cases channel B is taken, and it may be null when
			// both channels are null.
			if(channel == null || (channel.getParameter(pConfiguration) == null &&
					 			   pCluster.getFlexRayChannelB() != null)) {
				channel = pCluster.getFlexRayChannelB();
			}
			
			CONTROLLERTYPE controllerType = pEcuType.getCONTROLLERS().addNewCONTROLLER();
			getControllerTypeExporter().export(_context, controllerType, pECU,
											   pECU.getLokFRParameter(pConfiguration), channel, pCluster);

			// The controller ID comes from the context for the pair of ECU and chosen channel, so
			// connectors can refer to the same controller.
			return _context.getControllerId(pECU, channel);
		}

		public CONTROLLERTYPEExporter getControllerTypeExporter() {
			return controllerTypeExporter;
		}
	}

	public static class MANUFACTURERECUEXTENSIONExporter {

		public void export(ECUTYPE pEcuType, ECU pECU) {

		}

	}

	public CONNECTORSExporter getConnectorsExporter() {
		return connectorsExporter;
	}

	public CONTROLLERSExporter getControllersExporter() {
		return controllersExporter;
	}

	public DIAGNOSTICADDRESSESExporter getDiagnosticAddressesExporter() {
		return diagnosticAddressesExporter;
	}

	public MANUFACTURERECUEXTENSIONExporter getManufacturerECUExtensionExporter() {
		return manufacturerECUExtensionExporter;
	}

}
