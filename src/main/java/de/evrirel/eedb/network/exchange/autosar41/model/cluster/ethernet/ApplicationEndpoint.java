/*
 * Builds the AUTOSAR application endpoint for one socket address on an Ethernet bus. Protocol,
 * priority and frame data come from the first frame instance. Validation findings are recorded as
 * exceptions and construction continues: several frame instances, a blank protocol, a missing
 * priority or a missing network endpoint. While constructing, it walks every frame instance, its
 * PDUs and their service signals in sorted order, creating provided service instances for a source
 * socket address and consumed ones otherwise. exportInternal then writes the endpoint elements, a
 * TP configuration chosen by protocol and the collected instances, each of which exports itself.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.services.ASRConsumedServiceInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.services.ASRProvidedServiceInstance;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusNamesAddress;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionServiceNameDir;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.APPLICATIONENDPOINT;
import org.autosar.schema.r40.GENERICTP;
import org.autosar.schema.r40.NETWORKENDPOINTSUBTYPESENUM;
import org.autosar.schema.r40.TPPORT;

public class ApplicationEndpoint extends AbstractModelElement<APPLICATIONENDPOINT> implements
		IAutosarBusNamesAddress {

	private static final String AE = "AE_";
	// Fehlertexte und Schlüssel
	private static final String TP_PROTOKOLL = "APPLICATION-ENDPOINT:TP-CONFIGURATION";
	private static final String TP_PROTOKOLL_MSG = "autosar.exception.applicationEndPoint.transportProtocolConfiguration";
	private static final String PRIORITY_KEY = "APPLICATION-ENDPOINT:PRIORITY";
	private static final String PRIORITY_MSG = "autosar.exception.applicationEndPoint.priority";
	private static final String NETWORK_ENDPOINT_REF = "APPLICATION-ENDPOINT:NETWORK-ENDPOINT-REF";
	private static final String NETWORK_ENDPOINT_REF_MSG = "autosar.exception.applicationEndPoint.networkendpoint";

	/**
	 * Can be null when the frame instance yields no priority; export then omits PRIORITY.
	 */
	private Integer priority;
	/**
	 * Null stands for a dynamically assigned port: the short name uses "dynamic",
	 * DYNAMICALLY-ASSIGNED is written as the opposite case and no PORTNUMBER or TP address is
	 * written.
	 */
	private final Integer servicePort;
	private final String ipAddress;

	/**
	 * Both null and a single space count as no protocol, in the short name and in the TP
	 * configuration.
	 */
	private final String frameType; // TP-Protokoll

	private final NetworkEndpoint reference;
	/**
	 * Chooses whether signals produce provided (source) or consumed service instances.
	 */
	private final boolean isSource;

	private final String busName;

	/**
	 * Both lists are filled only during construction and exported in insertion order.
	 */
	private List<ASRProvidedServiceInstance> providedInstances = new ArrayList<ASRProvidedServiceInstance>();
	private List<ASRConsumedServiceInstance> consumedInstances = new ArrayList<ASRConsumedServiceInstance>();

	public ApplicationEndpoint(AutosarExportModel41 model,
			SocketAddress socketAddress, EthernetBus ethernetBus,
			List<EthernetFrameInstance> ethFrameInstances, EthernetFrameInstance firstEthFrameInstance,
			NetworkEndpoint nepReference) {
		super(model, socketAddress, socketAddress.getBusFilter(),
				socketAddress.getEcuFilter(), socketAddress.getCPUPortFilter(), firstEthFrameInstance, ethernetBus);

		// Mehrere Frame-Instanzen für einen ApplicationEndpoint sind nicht eindeutig
		if (ethFrameInstances.size() > 1) {
			addLogicException(AutosarValidationException.TYPE.ERROR, firstEthFrameInstance.getFrame(),
					AutosarExportHelper.getEthernetFrames(ethFrameInstances),
					"autosar.exception.frame.notunique");
		}
		// Ethernet-Protokoll
		frameType = firstEthFrameInstance.getFrame().getTLFrameType();
		// Only the exact value " " is warned about; null passes silently, although both are
		// handled as no protocol later.
		if (null != frameType && " ".equals(frameType)) {
			addException(AutosarValidationException.TYPE.WARNING, firstEthFrameInstance,
					TP_PROTOKOLL_MSG, TP_PROTOKOLL);
		}

		isSource = socketAddress.isSourceSocketAddress();

		servicePort = socketAddress.getServicePort();
		ipAddress = socketAddress.getIpAddress();

		// Example: port 30490 with "UDP" gives "AE_30490_UDP". A null port with null or blank
		// protocol gives "AE_dynamic".
		setShortNameFromConstant(AE
				+ (servicePort != null ? servicePort.toString() : "dynamic")
				+ (frameType != null && !" ".equals(frameType) ? "_" + frameType : ""));

		// A missing priority is reported only at INFO level, unlike the missing network endpoint
		// below, which is an ERROR.
		priority = checkForNullException(
				AutosarValidationException.TYPE.INFO, firstEthFrameInstance.getFrame(),
				PRIORITY_MSG, PRIORITY_KEY,
				firstEthFrameInstance.getPriority(model.getCfg()));
		// Netzwerkendpoint: Pflichtfeld, fehlende Referenz ist ein Fehler
		reference = checkForNullException(AutosarValidationException.TYPE.ERROR,
				firstEthFrameInstance.getFrame(),
				NETWORK_ENDPOINT_REF_MSG, NETWORK_ENDPOINT_REF, nepReference);

		// Several endpoints can share a short name, for example every "AE_dynamic" endpoint. The
		// socket address short name is therefore supplied as UUID discriminator as well.
		setUuidDiscriminator(socketAddress.getShortName());

		// Set before generateInstances, which hands this endpoint to every new service instance,
		// so the bus name is already available then.
		busName = getShortNameFromElement(ethernetBus);
		generateInstances(ethernetBus, ethFrameInstances);

	}

	/**
	 * Each valid service signal of each PDU of each frame instance is visited once per occurrence.
	 * The sorted iteration keeps the resulting instance order stable between runs.
	 */
	private void generateInstances(final EthernetBus ethernetBus,
			final List<EthernetFrameInstance> ethFrameInstances) {
		for (EthernetFrameInstance fi : ethFrameInstances) {
			for (EthernetPDU pdu : CommonAutosarModel.sort(fi.getFrame().getPDUs(getModel().getCfg()))) {
				for (Signal signal : CommonAutosarModel.sort(getModel()
						.getValidServiceSignalByMsg(ethernetBus, pdu))) {
					if (isSource) {
						generateProvidedInstances(signal);
					} else {
						generateConsumedInstances(signal);
					}
				}
			}
		}
	}

	/**
	 * Creates one provided instance per pair of service and Tx module. Example: 2 services and 3
	 * Tx modules give 6 instances. No Tx modules give none.
	 */
	private void generateProvidedInstances(final Signal signal) {
		final Collection<ProcessingModule> txModules = CommonAutosarModel
				.sort(getModel().getFBlockForServiceSignal(signal,
						IAutosarFunctionServiceNameDir.Direction.Tx));

		for (Service service : CommonAutosarModel.sort(signal.getServices(getModel().getCfg()))) {
			for (ProcessingModule module : txModules) {
				providedInstances.add(new ASRProvidedServiceInstance(getModel(), this,
						module, signal, service));
			}
		}
	}

	/**
	 * Creates one consumed instance per pair of service and Rx module, each given the full Tx
	 * module collection as its providers. Example: 2 services and 1 Rx module give 2 instances.
	 */
	private void generateConsumedInstances(final Signal signal) {
		final Collection<ProcessingModule> txModules = CommonAutosarModel
				.sort(getModel().getFBlockForServiceSignal(signal,
						IAutosarFunctionServiceNameDir.Direction.Tx));
		final Collection<ProcessingModule> rxModules = CommonAutosarModel
				.sort(getModel().getFBlockForServiceSignal(signal,
						IAutosarFunctionServiceNameDir.Direction.Rx));

		for (Service service : CommonAutosarModel.sort(signal.getServices(getModel().getCfg()))) {
			for (ProcessingModule module : rxModules) {
				consumedInstances.add(new ASRConsumedServiceInstance(getModel(), this,
						module, signal, service, txModules));
			}
		}
	}

	// Der Aufbau der APPLICATIONENDPOINT/TP-CONFIGURATION/xxxTP/xxxTPPORT ist gleich
	private void generateTpPortContainer(TPPORT port) {
		// DYNAMICALLY-ASSIGNED, Pflicht: boolean
		// Bei DYNAMICALLY-ASSIGNED=TRUE kein PORTNUMBER Eintrag

		// true <==> dynamisch
		port.addNewDYNAMICALLYASSIGNED().setStringValue(servicePort != null ?
				String.valueOf(FALSE) :
				String.valueOf(TRUE));

		if (servicePort != null) {
			// PORTNUMBER, Pflicht: integer
			port.addNewPORTNUMBER().setStringValue(servicePort.toString());
		}
	}

	public String getBusName() {
		return busName;
	}

	public Integer getServicePort() {
		return servicePort;
	}

	public boolean isSource() {
		return isSource;
	}

	/** {@inheritDoc} */
	@Override
	public String getAddress() {
		return ipAddress;
	}

	/** {@inheritDoc} */
	@Override
	public boolean matches(final String address) {
		// Compared as plain text ignoring case, with no further normalization of the address.
		return StringUtilities.equalsIgnoreCase(this.getAddress(), address);
	}

	/** {@inheritDoc} */
	@Override
	public Collection<String> getBusses() {
		// An endpoint belongs to exactly one bus, so the collection always holds one name.
		return Collections.singleton(getBusName());
	}

	@Override
	public boolean containsBus(final String bus) {
		return getBusses().contains(bus);
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context, final APPLICATIONENDPOINT elem) {

		// All child elements are added to the registered element that is returned, not to elem
		// directly.
		APPLICATIONENDPOINT apEndPoint = registerForUUID(context, elem);

		// SHORTNAME, Pflicht: String
		apEndPoint.addNewSHORTNAME().setStringValue(getShortName());

		// NETWORKENDPOINTREF, Pflicht: 1
		if (reference != null) {
			// The reference is null only when it was missing and already reported as an error; the
			// mandatory element is then left out.
			final APPLICATIONENDPOINT.NETWORKENDPOINTREF PointRef = apEndPoint.addNewNETWORKENDPOINTREF();
			PointRef.setDEST(NETWORKENDPOINTSUBTYPESENUM.NETWORK_ENDPOINT);
			PointRef.setStringValue(reference.getPath());
		}

		// PRIORITY, Pflicht: integer
		if (priority != null) {
			apEndPoint.addNewPRIORITY().setStringValue(priority.toString());
		}

		// TPCONFIGURATION, Pflicht: 1
		final APPLICATIONENDPOINT.TPCONFIGURATION tPConfig = apEndPoint.addNewTPCONFIGURATION();

		// Ethernet-Protokoll null wird wie ein leerer Wert behandelt
		if ("UDP".equals(frameType)) { 		// UDP Config
			// The comparisons are case-sensitive, so "udp" would fall through to the generic
			// branch. UDP and TCP share the same port structure.
			TPPORT port = tPConfig.addNewUDPTP().addNewUDPTPPORT();
			generateTpPortContainer(port);

		} else if ("TCP".equals(frameType)) 	// TCP Config
		{
			TPPORT port = tPConfig.addNewTCPTP().addNewTCPTPPORT();
			generateTpPortContainer(port);

		} else if (frameType != null && !" ".equals(frameType)) 	// sonstiges Protokoll, leerer Wert ausgeschlossen
		{
			// Any other non-blank protocol text becomes the TP technology, with the service port
			// as TP address when it is fixed. A null or blank protocol leaves TPCONFIGURATION
			// empty.
			GENERICTP generic = tPConfig.addNewGENERICTP();
			if (servicePort != null) {
				generic.addNewTPADDRESS().setStringValue(servicePort.toString());
			}
			generic.addNewTPTECHNOLOGY().setStringValue(frameType);
		}

		// Containers are created only when there are instances; every instance exports itself into
		// the one shared container.
		if (!providedInstances.isEmpty()) {
			final APPLICATIONENDPOINT.PROVIDEDSERVICEINSTANCES provInstances = apEndPoint
					.addNewPROVIDEDSERVICEINSTANCES();
			for (ASRProvidedServiceInstance instance : providedInstances) {
				instance.export(context, provInstances);
			}
		}

		if (!consumedInstances.isEmpty()) {
			final APPLICATIONENDPOINT.CONSUMEDSERVICEINSTANCES conInstances = apEndPoint
					.addNewCONSUMEDSERVICEINSTANCES();
			for (ASRConsumedServiceInstance instance : consumedInstances) {
				instance.export(context, conInstances);
			}
		}
	}
}
