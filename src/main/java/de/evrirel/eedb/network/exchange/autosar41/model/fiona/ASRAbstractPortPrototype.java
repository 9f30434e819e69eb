/*
 * Base for port prototypes written into a composition's PORTS element. Each of the three
 * constructors builds bus, ECU and CPU-port filters for the base class, then stores the signal,
 * ECU or module, and service names. It then asks the subclass for a short name. Ports with no
 * service are registered in the model's port map, keyed by signal and ECU name. The UUID
 * discriminator is then set from the short name. At export, exportPPort or exportRPort writes the
 * port's short name and, when the model has a matching interface, a reference to it typed as
 * sender-receiver or client-server.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.services.ASRClientServerInterface;
import de.evrirel.eedb.network.exchange.autosar41.model.services.AbstractASRInterface;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPE;
import org.autosar.schema.r40.PORTINTERFACESUBTYPESENUM;
import org.autosar.schema.r40.PPORTPROTOTYPE;
import org.autosar.schema.r40.RPORTPROTOTYPE;

public abstract class ASRAbstractPortPrototype extends AbstractModelElement<COMPOSITIONSWCOMPONENTTYPE.PORTS>
{

	/**
	 * None marks a plain signal port. The other values select a service short-name group and the
	 * kind of interface looked up at export.
	 */
	enum ServiceType
	{
		None, Method, Event, FireAndForget
	}

	/**
	 * Port-name prefixes that subclasses can return from getPrefix through getSPrefix or
	 * getRPrefix.
	 */
	private static String SPREFIX = "SP_IF_";
	private static String RPREFIX = "RP_IF_";
	protected static final String METHODS = "Methods";
	protected static String RNRMETHODS = "RnRMethods";
	protected static String EVENTS = "Events";

	protected String signalName;
	protected String ecuName;
	protected String fBlockName;
	/**
	 * True only when the port was built from a processing module. It decides whether names and
	 * matches use the module name or the ECU name.
	 */
	protected final boolean isFBlock;
	protected String serviceName;
	protected ServiceType serviceType;

	public ASRAbstractPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, ProcessingModule module, Service service, ServiceType servType)
	{
		// Buses are taken for this module and signal, and the ECU filter covers every ECU the
		// configuration assigns to the module.
		super(model, parent, FilterFactory.createBusFilter((Collection) model.getBussesByFBlock(module, signal)), FilterFactory.createEcuFilter((Collection) module.getECUs(model.getCfg())),
				FilterFactory.createCPUPortFilter(model, module, signal), signal, module);
		this.signalName = getShortNameFromElement(signal);
		this.fBlockName = getShortNameFromElement(module);
		this.isFBlock = true;
		serviceName = service != null ? getShortNameFromElement(service) : null;
		serviceType = servType;
		// Virtual call during construction: subclass fields are not yet initialized, so an
		// override may rely only on the fields assigned above.
		initShortName(signal, service);
		// This constructor never assigns ecuName, so module ports are registered with a null ECU
		// name. Service ports, meaning those with a type other than None and a service name, are
		// not registered.
		if (serviceType == ServiceType.None || serviceName == null)
			model.putToPPMap(signalName, ecuName, this);

		// Must follow initShortName because the discriminator is the short name.
		setUuidDiscriminator(getShortName());
	}

	public ASRAbstractPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, ECU ecu, Service service, ServiceType servType)
	{
		super(model, parent, FilterFactory.createBusFilter(model.getBussesBySignal(signal, Collections.singleton(ecu.getId()))), FilterFactory.createEcuFilter(ecu),
				FilterFactory.createCPUPortFilter(model, Collections.singleton(ecu), signal), signal, ecu);
		this.signalName = getShortNameFromElement(signal);
		this.ecuName = getShortNameFromElement(ecu);
		this.isFBlock = false;
		serviceName = service != null ? getShortNameFromElement(service) : null;
		serviceType = servType;
		initShortName(signal, service);

		if (serviceType == ServiceType.None || serviceName == null)
			model.putToPPMap(signalName, ecuName, this);

		setUuidDiscriminator(getShortName());
	}

	public ASRAbstractPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, String ecuName, BigInteger ecuId, Set<BigInteger> ecuFilterIds,
			Service service, ServiceType servType)
	{
		// The ECU filter is built from the single id together with ecuFilterIds. The CPU-port
		// filter reads the ECU with that id from the model, while the element handed to the base
		// class is a new ECU that holds only the id.
		super(model, parent, FilterFactory.createBusFilter(model.getBussesBySignal(signal, Collections.singleton(ecuId))),
				FilterFactory.createCompInterfaceEcuFilter(Collections.singleton(ecuId), ecuFilterIds),
				FilterFactory.createCPUPortFilter(model, Collections.singleton(model.getFct().readObjectWithID(ECU.class, ecuId)), signal), getEcuByID(ecuId), signal);
		this.signalName = getShortNameFromElement(signal);
		// Stored as given instead of being taken from an element's short name. This is the name
		// used in the "_XIX_" suffix and the port-map key.
		this.ecuName = ecuName;
		this.isFBlock = false;
		serviceName = service != null ? getShortNameFromElement(service) : null;
		serviceType = servType;
		initShortName(signal, service);
		if (serviceType == ServiceType.None || serviceName == null)
			model.putToPPMap(signalName, ecuName, this);
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Creates a new ECU object whose only set field is the given id. It is not read from the
	 * model.
	 */
	private static ECU getEcuByID(BigInteger ecuID)
	{
		ECU ecu = new ECU();
		ecu.setId(ecuID);
		return ecu;
	}

	protected abstract void initShortName(Signal signal, Service service);

	protected abstract String getPrefix();

	protected String getSPrefix()
	{
		return SPREFIX;
	}

	protected String getRPrefix()
	{
		return RPREFIX;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public ServiceType getServiceType()
	{
		return serviceType;
	}

	@Override
	public boolean isRedundantContainerForServices()
	{
		return false;
	}

	@Override
	public boolean isInAutosarServiceContext(AutosarExportContext41 context)
	{
		// True only with both a service name and a service type other than None.
		return getServiceName() != null && serviceType != ServiceType.None;
	}

	private AbstractASRInterface<?> getInterfaceRef()
	{
		// Non-service ports look up a sender-receiver interface by signal with an empty service
		// name and a true flag. Event and fire-and-forget ports use a sender-receiver interface
		// and Method ports a client-server interface, both looked up by signal and service name.
		if (serviceType == ServiceType.None || serviceName == null)
			return (getModel()).findElementWithServiceSignalName(ASRSenderReceiverInterface.class, signalName, "", true);
		else if (serviceType == ServiceType.Event || serviceType == ServiceType.FireAndForget)
			return (getModel()).findElementWithServiceSignalName(ASRSenderReceiverInterface.class, signalName, serviceName, false);
		else if (serviceType == ServiceType.Method)
			return (getModel()).findElementWithServiceSignalName(ASRClientServerInterface.class, signalName, serviceName, false);

		// Reached only when serviceType is null while a service name is present.
		return null;
	}

	private PORTINTERFACESUBTYPESENUM.Enum getEnumType()
	{
		// Follows the same branches as getInterfaceRef, so the DEST type agrees with the kind of
		// interface that was found.
		if (serviceType == ServiceType.None || serviceName == null)
			return PORTINTERFACESUBTYPESENUM.SENDER_RECEIVER_INTERFACE;
		else if (serviceType == ServiceType.Event || serviceType == ServiceType.FireAndForget)
			return PORTINTERFACESUBTYPESENUM.SENDER_RECEIVER_INTERFACE;
		else if (serviceType == ServiceType.Method)
			return PORTINTERFACESUBTYPESENUM.CLIENT_SERVER_INTERFACE;

		return null;
	}

	protected void exportPPort(AutosarExportContext41 context, COMPOSITIONSWCOMPONENTTYPE.PORTS ports)
	{
		// The port is registered for UUID assignment before its children are filled in.
		PPORTPROTOTYPE pPortPrototype = registerForUUID(context, ports.addNewPPORTPROTOTYPE());
		pPortPrototype.addNewSHORTNAME().setStringValue(getShortName());

		AbstractASRInterface<?> signal = getInterfaceRef();
		// When the model has no matching interface, the port is written with only its short name.
		if (signal != null)
		{
			final PPORTPROTOTYPE.PROVIDEDINTERFACETREF tref = pPortPrototype.addNewPROVIDEDINTERFACETREF();
			tref.setStringValue(signal.getPath());
			tref.setDEST(getEnumType());
		}
	}

	protected void exportRPort(AutosarExportContext41 context, COMPOSITIONSWCOMPONENTTYPE.PORTS ports)
	{
		// Same steps as exportPPort, but writes a required port with a required-interface
		// reference.
		RPORTPROTOTYPE rPortPrototype = registerForUUID(context, ports.addNewRPORTPROTOTYPE());
		rPortPrototype.addNewSHORTNAME().setStringValue(getShortName());

		AbstractASRInterface<?> signal = getInterfaceRef();
		if (signal != null)
		{
			final RPORTPROTOTYPE.REQUIREDINTERFACETREF tref = rPortPrototype.addNewREQUIREDINTERFACETREF();
			tref.setStringValue(signal.getPath());
			tref.setDEST(getEnumType());
		}
	}
}
