package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.ECUTYPE;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CONNECTORSExporter {

	/**
	 * Exporter für den CONNECTOR innerhalb eines Kanaleintrags.
	 */
	private CONNECTORTYPEExporter connectorTypeExporter = new CONNECTORTYPEExporter();

	/**
	 * Exportiert nur Channel-Connectoren, bei denen mindestens ein Eintrag in der
	 * Signalmatrix vorliegt und die mit dem Steuergerät verbunden sind.
	 */
	public void export(final FIBEXPLUSExportContext _context, final ECUTYPE pEcuType,
			final Map<FlexRayChannel, SignalMatrixFlexRay> pSignalMatrixMap, final ECU pECU) {

		// With an empty map, not even the CONNECTORS container is created.
		if (!pSignalMatrixMap.keySet().isEmpty()) {
			// First create the container.
			if (pEcuType.getCONNECTORS() == null) {
				pEcuType.addNewCONNECTORS();
			}

			// Then add each single channel element as entry.
			final List<FlexRayChannel> flexRayChannels = FIBEXExportHelper.sort(pSignalMatrixMap.keySet());
			for (final FlexRayChannel flexRayChannel : flexRayChannels) {
				// Skip channels not connected to the ECU.
				if (!pECU.getConnectedFlexRayChannels(_context.config).contains(flexRayChannel)) {
					continue;
				}
				// The key comes from the map itself, so the lookup finds an entry. If the entry's
				// value is null, getEntries throws.
				final SignalMatrixFlexRay signalMatrixFlexRay = pSignalMatrixMap.get(flexRayChannel);
				final Collection<SignalMatrixEntry> signalMatrixEntries = signalMatrixFlexRay.getEntries();
				// Only channels with receiving or sending signals will be exported.
				if (!signalMatrixEntries.isEmpty()) {
					this.getConnectorTypeExporter().export(_context, pEcuType, pECU, flexRayChannel,
							signalMatrixEntries);
				}
			}
		}
	}

	/**
	 * <p>
	 * Return the instance of the connector export helper.
	 * </p>
	 *
	 * @return Exporter for connector.
	 */
	public CONNECTORTYPEExporter getConnectorTypeExporter() {
		return this.connectorTypeExporter;
	}

	/**
	 * <p>
	 * Set the instance of connector export helper.
	 * </p>
	 *
	 * @param pConnectorTypeExporter the new connector export instance.
	 */
	public void setConnectorTypeExporter(final CONNECTORTYPEExporter pConnectorTypeExporter) {
		this.connectorTypeExporter = pConnectorTypeExporter;
	}
}
