/*
 * Models the FlexRay connector of one ECU on one channel, and is created by EcuInstance together
 * with its FlexRayCommunicationController. The constructor caches the PNC gateway type and the
 * controller's wakeup-channel flag. export322 writes these into a new
 * FLEXRAYCOMMUNICATIONCONNECTOR element, then adds references to the physical channel and the
 * controller, and finally the port instances through exportPorts.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractCluster;

import java.util.List;

import org.autosar.x322.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.x322.PHYSICALCHANNELSUBTYPESENUM;
import org.autosar.x322.PNCGATEWAYTYPEENUM;

/**
 * FlexRay communication connector model representation
 * 
 */
public class FlexRayCommunicationConnector
		extends
		AbstractCommunicationConnector {

	private final PNCGATEWAYTYPEENUM.Enum	pncGatewayType;

	private final boolean					wakeupChannel;

	/**
	 * Constructor
	 * 
	 * @param _model
	 *        {@link AutosarExportModel32}
	 * @param _ecuInst
	 *        {@link EcuInstance}
	 * @param _ecu
	 *        {@link ECU}
	 * @param _bus
	 *        {@link Bus}
	 * @param _controller
	 *        {@link FlexRayCommunicationController}
	 */
	public FlexRayCommunicationConnector(final AutosarExportModel32 _model,
			final EcuInstance _ecuInst, final ECU _ecu, final Bus _bus,
			final FlexRayCommunicationController _controller) {

		super(_model, _ecuInst, _ecu, _bus, _controller);

		// The gateway type is computed only when the ECU belongs to at least one function cluster.
		// Otherwise it stays null and export leaves PNCGATEWAYTYPE out.
		if (!_ecu.getContainingFunctionClusters(_model.getCfg()).isEmpty()) {
			this.pncGatewayType = calculatePNCGatewayType(_bus, _ecu);
		} else {
			this.pncGatewayType = null;
		}

		// Copied from the controller, so the connector always reports the same wakeup setting as
		// the controller it is paired with.
		this.wakeupChannel = _controller.wakeupChannel;
	}

	@Override
	public void export322(final AutosarExportContext32 _context,
			final ECUINSTANCE.CONNECTORS _connectors) {

		FLEXRAYCOMMUNICATIONCONNECTOR connector = registerForUUID(_context,
				_connectors.addNewFLEXRAYCOMMUNICATIONCONNECTOR());
		connector.setSHORTNAME(getShortName());

		if (pncGatewayType != null) {
			connector.setPNCGATEWAYTYPE(pncGatewayType);
		}

		connector.setWAKEUPCHANNEL(wakeupChannel);

		// Clusters are matched by bus name, and only the first match supplies the channel path. If
		// no cluster matches, no CHANNELREF is written.
		List<AbstractCluster> cluster = (getModel())
				.filterElementsWithBusname(AbstractCluster.class, busName);
		if (!cluster.isEmpty()) {
			FLEXRAYCOMMUNICATIONCONNECTOR.CHANNELREF channelRef = connector.addNewCHANNELREF();
			channelRef.setDEST(PHYSICALCHANNELSUBTYPESENUM.FLEXRAY_PHYSICAL_CHANNEL);
			channelRef.setStringValue(cluster.get(0).getChannel().getPath());
		}

		FLEXRAYCOMMUNICATIONCONNECTOR.COMMCONTROLLERREF controllerRef = connector.addNewCOMMCONTROLLERREF();
		controllerRef.setDEST(COMMUNICATIONCONTROLLERSUBTYPESENUM.FLEXRAY_COMMUNICATION_CONTROLLER);
		// References the controller passed to the constructor, by its path.
		controllerRef.setStringValue(controller.getPath());

		FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts = connector.addNewECUCOMMPORTINSTANCES();
		// Ports are exported last, into the ECU-port container just added to this connector.
		exportPorts(_context, ecuPorts);
	}
}
