/*
 * Builds the ECU-instance export element for one ECU. The constructor walks the ECU's buses that
 * the model supports for this schema and creates one controller and one connector for each CAN,
 * LIN or FlexRay bus. It also collects I-PDU group reference paths and the TP connections this ECU
 * takes part in, and from those connections picks at most one diagnostic address. export322 later
 * writes all of this state into a new ECUINSTANCE element, and hands controllers and connectors to
 * their own export322 methods in creation order.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageEcu;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.IPDUGROUPSUBTYPESENUM;

/**
 * EcuInstance model representation
 * 
 */
public class EcuInstance extends AbstractModelElement implements IECUFilterable {

	/**
	 * Reference paths of the send and receive I-PDU groups, sorted at the end of the constructor.
	 * For example, ECU "E" on bus "B" gives "/IPDUGroup/E__B_Tx".
	 */
	private final List<String> groupPaths = new ArrayList<>();

	/**
	 * One entry per handled bus, kept in the same order as busConnectors; each connector is built
	 * with the controller created just before it.
	 */
	private final List<AbstractCommunicationController> busControllers =
			new ArrayList<>();
	private final List<AbstractCommunicationConnector> busConnectors =
			new ArrayList<>();

	/**
	 * Set as soon as any LIN bus is handled. When set, export leaves out COMCONFIGURATIONID and
	 * SLEEPMODESUPPORTED.
	 */
	private boolean hasLinBus = false;
	/**
	 * Reassigned for every CAN bus, so the result from the last CAN bus in sorted order is kept.
	 * LIN and FlexRay buses leave it unchanged.
	 */
	private boolean wakeUpOverBusSupported = false;
	/**
	 * Stays null unless a diagnostic TP channel yields an address; only then is it written on
	 * export.
	 */
	private BigInteger diagnosticAddress;

	private static final String RX = "_Rx";
	private static final String PNC = "__PNC";
	private static final String IPDU_GROUP = "/IPDUGroup/";
	private static final String TX = "_Tx";

	/**
	 * Constructor
	 * 
	 * @param _model {@link AutosarExportModel32}
	 * @param _ecuPackage {@link PackageEcu}
	 * @param _ecu {@link ECU}
	 */
	public EcuInstance(final AutosarExportModel32 _model,
			final PackageEcu _ecuPackage, final ECU _ecu) {

		super(_model, _ecuPackage, _ecu);
		initVersion(_ecu);
		setShortNameFromElement(_ecu);

		Set<TPConnection> validTPConnections = new HashSet<>();

		List<Bus> busses =
				CommonAutosarModel.sort(_ecu.getBusses(_model.getCfg()));
		// Buses are sorted first, so controllers, connectors and group paths come out in a stable
		// order for the same input.
		for (Bus bus : _model.getSupportedBusses(busses,
				AutosarExportHelper.ASRType.ASR32)) {

			if (bus instanceof CANBus) {
				// Identify TP-Connections which are part of the Ecu
				for (TPCANMConnection tpConn : CommonAutosarModel.sortName(
						_model.getAsrTpModel((CANBus) bus).getConnections())) {
					if (!AutosarExportHelper.isInvalidTPConnection(getModel()
							.getCfg(), tpConn, false)) {
						// The ECU takes part if it is the source, the channel's target ECU for a
						// multicast connection, or the connection's target ECU for a unicast one.
						if (_ecu.equals(tpConn.getSrcECU())
								|| (tpConn.isMulticast() && _ecu.equals(tpConn
										.getChannel().getTrgEcu()))
								|| (!tpConn.isMulticast() && _ecu.equals(tpConn
										.getTrgECU()))) {
							// Stores the underlying TPConnection rather than the CAN wrapper,
							// because the diagnostic search below compares node instances'
							// connections against this set.
							validTPConnections.add(tpConn.getConnection());
						}
					}
				}

				// This is the only place the flag is assigned; it is true when the ECU sends DBC
				// network-management or NMH frames on this CAN bus.
				wakeUpOverBusSupported =
						_ecu.isDBCNmSendNode(_model.getCfg(),
								(CANBus) bus)
												|| _ecu.isDBCNmhSendNode(
														_model.getCfg(),
														(CANBus) bus);

				CanCommunicationController controller =
						new CanCommunicationController(_model, this, _ecu, bus);

				busControllers.add(controller);

				CanCommunicationConnector connector =
						new CanCommunicationConnector(_model, this, _ecu, bus,
								controller);

				busConnectors.add(connector);

			} else if (bus instanceof LINBus) {
				hasLinBus = true;

				AbstractCommunicationController controller = null;

				// Whether the ECU is LIN master decides the controller type; the connector is the
				// same in both cases.
				if (_ecu.isLinMaster()) {
					controller =
							new LinMasterCommunicationController(_model, this,
									_ecu, (LINBus) bus);
				} else {
					controller =
							new LinSlaveCommunicationController(_model, this,
									_ecu, (LINBus) bus);
				}

				busControllers.add(controller);

				LinCommunicationConnector connector =
						new LinCommunicationConnector(_model, this, _ecu, bus,
								controller);

				busConnectors.add(connector);

			} else if (bus instanceof FlexRayChannel) {
				// Identify TP-Connections which are part of the Ecu
				for (TPFRMConnection tpConn : CommonAutosarModel.sortName(
						_model.getAsrTpModel((FlexRayChannel) bus)
								.getConnections())) {
					if (!AutosarExportHelper.isInvalidTPConnection(tpConn)) {
						if (_ecu.equals(tpConn.getSrcECU())
								|| (tpConn.isMulticast() && _ecu.equals(tpConn
										.getChannel().getTrgEcu()))
								|| (!tpConn.isMulticast() && _ecu.equals(tpConn
										.getTrgECU()))) {
							validTPConnections.add(tpConn.getConnection());
						}
					}
				}

				FlexRayCommunicationController controller =
						new FlexRayCommunicationController(_model, this, _ecu,
								(FlexRayChannel) bus);

				busControllers.add(controller);

				FlexRayCommunicationConnector connector =
						new FlexRayCommunicationConnector(_model, this, _ecu,
								bus, controller);

				busConnectors.add(connector);
			}

			// A Tx group is added when the ECU sends on this bus or has a destination
			// transformation. An extra Tx group is added per containing function cluster, with the
			// order number in hex; order number 26 gives the suffix "__PNC1a_Tx".
			if (_ecu.hasSendingTransfer(_model.getCfg(), bus)
					|| _ecu.hasDestinationTransformation(bus, _model.getCfg())) {

				groupPaths.add(IPDU_GROUP + getShortNameFromElement(_ecu) + "__"
						+ getShortNameFromElement(bus) + TX);

				for (WUSFunctionCluster wusCluster : _ecu
						.getContainingFunctionClusters(_model.getCfg())) {
					groupPaths.add(IPDU_GROUP + getShortNameFromElement(_ecu)
							+ "__" + getShortNameFromElement(bus) + PNC
							+ Integer.toHexString(wusCluster.getOrderNumber())
							+ TX);
				}
			}

			// Mirrors the Tx block for receiving: a plain Rx group, plus one PNC Rx group per
			// containing function cluster.
			if (_ecu.hasReceivingTransfer(_model.getCfg(), bus)
					|| _ecu.hasSourceTransformation(bus,
							_model.getCfg())) {

				groupPaths.add(IPDU_GROUP + getShortNameFromElement(_ecu) + "__"
						+ getShortNameFromElement(bus) + RX);

				for (WUSFunctionCluster wusCluster : _ecu
						.getContainingFunctionClusters(_model.getCfg())) {
					groupPaths.add(IPDU_GROUP + getShortNameFromElement(_ecu)
							+ "__" + getShortNameFromElement(bus) + PNC
							+ Integer.toHexString(wusCluster.getOrderNumber())
							+ RX);
				}
			}
		}

		// Channels and node instances are sorted, so the first match in that order becomes the
		// diagnostic address and the labelled break ends the whole search.
		if (!validTPConnections.isEmpty()) {
			// Search for Diagnostic Address only if we use TP connection on
			// the Ecu; the first address found wins
			channelLoop:
			for (TPChannelInstance channelInstance : CommonAutosarModel
					.sort(_ecu.getTpCanChannelInstances(_model.getCfg()))) {
				if (AutosarExportHelper.isTPDiagnose(channelInstance
						.getTPChannelType())) {
					List<TPNodeInstance> nodeInstances =
							CommonAutosarModel.sort(_ecu
									.getTPNodeInstancesWithChannelType(
											channelInstance.getTPChannelType(),
											_model.getCfg()));

					for (TPNodeInstance nodeInstance : nodeInstances) {
						// Prefer multicast address as diagnostic address
						Integer multicastAddress =
								getMulticastAddress(validTPConnections,
										nodeInstance, _model.getCfg());
						// On a target (non-source) channel, a multicast address wins. The else-if
						// is exactly the negation of this test, so every other case tries the
						// physical address. That address is used only if the node's connection is
						// one of this ECU's valid connections; otherwise the search moves on to
						// the next node.
						if (!channelInstance.getIsSource(_model.getCfg())
								&& multicastAddress != null) {

							diagnosticAddress =
									BigInteger.valueOf(multicastAddress);
							break channelLoop;
						} else if (channelInstance.getIsSource(_model.getCfg())
								|| multicastAddress == null) {
							Integer physicalAddress =
									nodeInstance.getPhysicalAddress(_model
											.getCfg());
							if (validTPConnections.contains(nodeInstance
									.getTPConnection())
									&& physicalAddress != null) {
								diagnosticAddress =
										BigInteger.valueOf(physicalAddress);
								break channelLoop;
							}
						}
					}
				}
			}
		}

		// Sorting happens after all buses are processed, so Tx, Rx and PNC paths end up in lexical
		// order rather than in bus order.
		Collections.sort(groupPaths);
	}

	/**
	 * Get Multicast address of tp connection
	 * 
	 * @param validTPConnections {@link TPConnection}
	 * @param nodeInstance {@link TPNodeInstance}
	 * @param _cfg {@link Configuration}
	 * @return Integer
	 */
	private Integer getMulticastAddress(
			final Set<TPConnection> validTPConnections,
			final TPNodeInstance nodeInstance,
			final Configuration _cfg) {
		// Returns the connection's functional address only when the connection is among this ECU's
		// valid ones and has multicast targets for its own channel type; otherwise it returns
		// null.
		TPConnection tpCanConnection = nodeInstance.getTpCanConnection(_cfg);
		Integer functionalAddress =
				tpCanConnection.getFunctionalAddress(_cfg);

		// If Node-Instance belongs to a Multicast Connection
		return validTPConnections.contains(tpCanConnection)
				&& !tpCanConnection.getMulticastTargets(
						tpCanConnection.getTPChannelType(), _cfg).isEmpty() ? functionalAddress
						: null;
	}

	public void export322(final AutosarExportContext32 _context,
			final ARPACKAGE.ELEMENTS ecus) {

		ECUINSTANCE ecuInst =
				registerForUUID(_context, ecus.addNewECUINSTANCE());

		ecuInst.setSHORTNAME(getShortName());
		setDescription(ecuInst.addNewDESC());

		ECUINSTANCE.ASSOCIATEDIPDUGROUPREFS ipduGroups =
				ecuInst.addNewASSOCIATEDIPDUGROUPREFS();

		for (String sendPath : groupPaths) {
			ECUINSTANCE.ASSOCIATEDIPDUGROUPREFS.ASSOCIATEDIPDUGROUPREF group =
					ipduGroups.addNewASSOCIATEDIPDUGROUPREF();
			group.setDEST(IPDUGROUPSUBTYPESENUM.I_PDU_GROUP);
			group.setStringValue(sendPath);
		}

		// COMCONFIGURATIONID is only written to zero when the ECU has no LIN bus at all.
		if (!hasLinBus) {
			// Without LIN, always set to 0 for CAN and FlexRay
			ecuInst.setCOMCONFIGURATIONID(BigInteger.ZERO);
		}

		// Controllers are exported before connectors, each in construction order.
		ECUINSTANCE.COMMCONTROLLERS controllers = ecuInst.addNewCOMMCONTROLLERS();
		for (AbstractCommunicationController busController : busControllers) {
			busController.export322(_context, controllers);
		}

		ECUINSTANCE.CONNECTORS connectors = ecuInst.addNewCONNECTORS();
		for (AbstractCommunicationConnector busConnector : busConnectors) {
			busConnector.export322(_context, connectors);
		}

		if (diagnosticAddress != null) {
			ecuInst.setDIAGNOSTICADDRESS(diagnosticAddress);
		}

		// PDURCONFIGURATIONID is written as zero in every case.
		ecuInst.setPDURCONFIGURATIONID(BigInteger.ZERO);

		// SLEEPMODESUPPORTED is set only for ECUs without LIN; otherwise the element is not
		// written.
		if (!hasLinBus) {
			ecuInst.setSLEEPMODESUPPORTED(true);
		}

		ecuInst.setWAKEUPOVERBUSSUPPORTED(wakeUpOverBusSupported);
	}

	@Override
	public boolean isNativelyInEcuExtract(final AutosarExportContext32 _context) {
		// Matches on the short name set in the constructor, so the result depends on the context's
		// ECU name list using the same naming.
		return _context.getEcuNamesUnsorted().contains(getShortName());
	}
}
