/*
 * Builds the CAN communication connector of one ECU instance for the AUTOSAR 3.2 export. The
 * constructor computes the NM address, which also sets nmEnabled. When the ECU lies in at least
 * one function cluster, it also gathers the partial-network wakeup values. Missing inputs are
 * reported through checkForNullException or addException as errors or warnings. export322 only
 * reads this state afterwards, writing it into a new CANCOMMUNICATIONCONNECTOR with channel,
 * controller and port references.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.CANCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import org.autosar.x322.CANCOMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.PHYSICALCHANNELSUBTYPESENUM;
import org.autosar.x322.PNCGATEWAYTYPEENUM;

/**
 *
 * Class representing a Autosar CAN Communication Connector.
 *
 */
public class CanCommunicationConnector extends AbstractCommunicationConnector {

	/** CAN-COMMUNICATION-CONNECTOR > PNC-WAKEUP-CAN-ID-MASK. */
	private static final String CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID_MASK = "CAN-COMMUNICATION-CONNECTOR > PNC-WAKEUP-CAN-ID-MASK";

	/** canBus.nmhMessageCount. */
	private static final String CAN_BUS_NMH_MESSAGE_COUNT = "canBus.nmhMessageCount";

	/** canbus.NMParameter. */
	private static final String CANBUS_NM_PARAMETER = "canbus.NMParameter";

	/** canBus.nmhBaseAddress. */
	private static final String CAN_BUS_NMH_BASE_ADDRESS = "canBus.nmhBaseAddress";

	/** CAN-COMMUNICATION-CONNECTOR > PNC-WAKEUP-CAN-ID. */
	private static final String CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID = "CAN-COMMUNICATION-CONNECTOR > PNC-WAKEUP-CAN-ID";

	/** canBus.calculatedNmAddress. */
	private static final String CAN_BUS_CALCULATED_NM_ADDRESS = "canBus.calculatedNmAddress";

	/** CAN-COMMUNICATION-CONNECTOR > NM-ADDRESS. */
	private static final String CAN_COMMUNICATION_CONNECTOR_NM_ADDRESS = "CAN-COMMUNICATION-CONNECTOR > NM-ADDRESS";

	/** PNC Wakeup DLC. */
	private static final BigInteger PNC_WAKEUP_DLC = BigInteger.valueOf(8);

	/** nmEnabled flag. */
	boolean nmEnabled;

	/** nmAddress. */
	private final BigInteger nmaddress;

	/** pncWakeupId. */
	private Integer pncWakeupId;

	/** pncWakeupIsExtendedId. */
	private boolean pncWakeupIsExtendedId;

	/** pncWakeupMask. */
	private Integer pncWakeupMask;

	/** pncWakeupDataMask. */
	private BigInteger pncWakeupDataMask;

	/** pncGatewayType. */
	private PNCGATEWAYTYPEENUM.Enum pncGatewayType = null;

	/**
	 * Create a new CanCommunicationConnector
	 *
	 * @param model
	 * @param ecuInst
	 * @param ecu
	 * @param bus
	 * @param controller
	 */
	public CanCommunicationConnector(final AutosarExportModel32 model, final EcuInstance ecuInst, final ECU ecu, final Bus bus,
			final CanCommunicationController controller) {
		super(model, ecuInst, ecu, bus, controller);
		// calculateNMAddress runs only for a CANBus, and it is also what sets nmEnabled. For any
		// other bus nmEnabled stays false and a null address goes to the error check.
		nmaddress = checkForNullException(AutosarValidationException.TYPE.ERROR, bus, CAN_BUS_CALCULATED_NM_ADDRESS,
				CAN_COMMUNICATION_CONNECTOR_NM_ADDRESS,
				bus instanceof CANBus ? calculateNMAddress(model.getCfg(), ecu, (CANBus) bus) : null);

		// Without a containing function cluster the wakeup fields stay null and export322 skips
		// them, though the extended-id flag is still written as false.
		if (!ecu.getContainingFunctionClusters(model.getCfg()).isEmpty()) {
			initPNC(model, bus, ecu);
		}
	}

	/**
	 * Initialize PNC stuff.
	 *
	 * @param model
	 * @param bus
	 * @param ecu
	 */
	private void initPNC(final AutosarExportModel32 model, final Bus bus, final ECU ecu) {
		pncGatewayType = calculatePNCGatewayType(bus, ecu);

		// A bus that is not a CANBus, or has no NM parameter, leaves nmParam null and takes the
		// warning branch below.
		final CANNMParameter nmParam = bus instanceof CANBus ? ((CANBus) bus).getNMParameter(model.getCfg()) : null;

		if (nmParam != null) {
			// The wakeup CAN id is taken from the NMH base address whatever the NM type, and a
			// null value is checked as an error.
			pncWakeupId = checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam, CAN_BUS_NMH_BASE_ADDRESS,
					CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID, nmParam.getDbcNmhBaseAddress());
		}

		// The extended-id flag is read only when the base address that matches the NM type is set;
		// otherwise it is forced to false and a warning is recorded.
		if (nmParam == null
				|| (nmParam.isNmTypeHigh() && nmParam.getDbcNmhBaseAddress() == null)
				|| (!nmParam.isNmTypeHigh() && nmParam.getDbcNmBaseAddress() == null)) {
			pncWakeupIsExtendedId = false;
			addException(AutosarValidationException.TYPE.WARNING, bus, CANBUS_NM_PARAMETER, CAN_COMMUNICATION_CONNECTOR_NM_ADDRESS);
		} else {
			pncWakeupIsExtendedId = nmParam.isExtended();
		}

		// The mask is set only for a non-null message count. export322 writes it as count minus
		// one, so a count of 64 gives an id mask of 63.
		if (nmParam != null && nmParam.getDbcNmhMessageCount() != null) {
			pncWakeupMask = checkForNullException(AutosarValidationException.TYPE.ERROR, nmParam, CAN_BUS_NMH_MESSAGE_COUNT,
					CAN_COMMUNICATION_CONNECTOR_PNC_WAKEUP_CAN_ID_MASK, nmParam.getDbcNmhMessageCount());
		}

		pncWakeupDataMask = calculatePNCWakeupDataMask(model, bus, ecu);
	}

	/**
	 * Calculate the pnc wakeup data mask.
	 *
	 * @param model
	 * @param bus
	 * @param ecu
	 * @return
	 */
	private BigInteger calculatePNCWakeupDataMask(final AutosarExportModel32 model, final Bus bus,
			final ECU ecu) {
		// Each cluster sets bit |orderNumber|, and the sum is shifted left by pncVectorOffset
		// bytes, since 16^(2n) equals 256^n. For example, order numbers 0 and 3 with offset 1 give
		// 1 + 8 = 9, times 256 = 2304. Order numbers n and -n map to the same bit, so two such
		// clusters add twice and carry into the next bit.
		final Set<WUSFunctionCluster> clusters = ecu.getContainingFunctionClusters(model.getCfg());
		BigInteger leadingValue = BigInteger.ZERO;

		for (final WUSFunctionCluster cluster : clusters) {
			leadingValue = leadingValue.add(BigInteger.valueOf(2).pow(Math.abs(cluster.getOrderNumber())));
		}

		final BigInteger offset = BigInteger.valueOf(16).pow(2 * model.getCfg().getPncVectorOffset());

		return leadingValue.multiply(offset);

	}

	/**
	 * Calculate the nmAddress.
	 *
	 * @param cfg
	 * @param ecu
	 * @param bus
	 * @return
	 */
	private BigInteger calculateNMAddress(final Configuration cfg, final ECU ecu, final CANBus bus) {
		final CANNMParameter nmParam = bus.getNMParameter(cfg);
		// nmEnabled reflects only whether an NM parameter exists. It is therefore true even when
		// the NM type is none and no address results.
		nmEnabled = nmParam != null;

		if (nmEnabled && !nmParam.isNmTypeNone()) {

			final Integer baseAdress = nmParam.isNmTypeHigh() ? nmParam.getDbcNmhBaseAddress() : nmParam.getDbcNmBaseAddress();
			final Integer nodeID = ecu.getSourceNodeIdentifier();

			// Both values are required. For example, base 1280 and node id 17 give address 1297,
			// and a missing one yields null.
			if (baseAdress != null & nodeID != null) {
				return BigInteger.valueOf(baseAdress + nodeID);
			}
		}
		return null;
	}

	@Override
	public void export322(final AutosarExportContext32 _context, final ECUINSTANCE.CONNECTORS connectors) {
		final CANCOMMUNICATIONCONNECTOR connector = registerForUUID(_context, connectors.addNewCANCOMMUNICATIONCONNECTOR());
		connector.setSHORTNAME(getShortName());

		if (pncGatewayType != null) {
			connector.setPNCGATEWAYTYPE(pncGatewayType);
		}

		if (pncWakeupId != null) {
			connector.setPNCWAKEUPCANID(BigInteger.valueOf(pncWakeupId));
		}

		if (pncWakeupMask != null) {
			connector.setPNCWAKEUPCANIDMASK(BigInteger.valueOf(pncWakeupMask - 1));
		}

		if (pncWakeupDataMask != null) {
			connector.setPNCWAKEUPDATAMASK(pncWakeupDataMask);
		}

		connector.setPNCWAKEUPCANIDEXTENDED(pncWakeupIsExtendedId);

		// The wakeup DLC is always the constant 8, independent of any bus data.
		connector.setPNCWAKEUPDLC(PNC_WAKEUP_DLC);

		// Only the first CAN cluster carrying this connector's bus name supplies the channel
		// reference; when there is none, the reference is omitted.
		final List<CANCluster> cluster = getModel().filterElementsWithBusname(CANCluster.class, busName);

		if (!cluster.isEmpty()) {
			final CANCOMMUNICATIONCONNECTOR.CHANNELREF channelRef = connector.addNewCHANNELREF();
			channelRef.setDEST(PHYSICALCHANNELSUBTYPESENUM.PHYSICAL_CHANNEL);
			channelRef.setStringValue(cluster.iterator().next().getChannel().getPath());
		}

		final CANCOMMUNICATIONCONNECTOR.COMMCONTROLLERREF controllerRef = connector.addNewCOMMCONTROLLERREF();
		controllerRef.setDEST(COMMUNICATIONCONTROLLERSUBTYPESENUM.CAN_COMMUNICATION_CONTROLLER);
		controllerRef.setStringValue(controller.getPath());

		final CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts = connector.addNewECUCOMMPORTINSTANCES();
		exportPorts(_context, ecuPorts);

		// NM enabled is always written, while the NM address appears only when one was calculated.
		connector.setNMENABLED(nmEnabled);

		if (nmaddress != null) {
			connector.setNMADDRESS(nmaddress);
		}
	}

}
