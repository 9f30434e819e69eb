package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRSenderReceiverInterface;
import de.evrirel.eedb.network.exchange.autosar41.model.services.ASRClientServerInterface;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * This class represents the package "Interfaces" in the ARPackage "FIONA".
 *
 */
public class PackageInterface extends AbstractPackage {
	private static final String INTERFACES = "Interfaces"; //!< Name of the package
	private List<ASRSenderReceiverInterface> senderReceivers = new ArrayList<ASRSenderReceiverInterface>(); //!< Storing the sender receivers

	private List<ASRClientServerInterface> clientServerInterfaces = new ArrayList<ASRClientServerInterface>(); //!< Storing the client server interfaces

	/**
	 * Constructor 
	 * @param model Provider of data
	 * @param parent Handler for an ARPACKAGE
	 */
	public PackageInterface(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(INTERFACES);

		// Fill up the interfaces from the model
		// Also remember the Signals attached to services
		Set<Signal> serviceSignals = new HashSet<Signal>();
		// Service interfaces must be built first because they fill serviceSignals, which the
		// sender-receiver pass reads to flag signals used by services.
		initServiceInterfaces(serviceSignals);
		initSRInterface(serviceSignals);

		setUuidDiscriminator(INTERFACES);
		// The set is only needed during construction.
		serviceSignals.clear();
	}

	/**
	 * Initialize the service interface
	 * @param serviceSignals Stores the service signals
	 */
	private void initServiceInterfaces(Set<Signal> serviceSignals) {
		for (Signal signal : CommonAutosarModel.sort(getModel().getValidSignals())) {
			for (Service service : CommonAutosarModel.sort(signal.getServices(getModel().getCfg()))) {
				// Check which kind of service
				if (AutosarExportHelper.isServiceTypeMethodRelevant(getModel().getCfg(), service)) {
					serviceSignals.add(signal);
					clientServerInterfaces.add(new ASRClientServerInterface(getModel(), this, signal, service));
				}
				if (AutosarExportHelper.isServiceTypeFireForgetMethodRelevant(getModel().getCfg(), service)) {
					serviceSignals.add(signal);
					// The last argument marks fire-and-forget methods as false and events as true.
					senderReceivers.add(new ASRSenderReceiverInterface(getModel(), this, signal, service, false));
				}
				if (AutosarExportHelper.isServiceTypeEventRelevant(getModel().getCfg(), service)) {
					serviceSignals.add(signal);
					senderReceivers.add(new ASRSenderReceiverInterface(getModel(), this, signal, service, true));
				}
			}
		}
	}

	/**
	 * Initialize the senderReceivers
	 * @param serviceSignals Holds the service signals
	 */
	private void initSRInterface(Set<Signal> serviceSignals) {
		HashMap<Signal, HashSet<ECU>> signalWithModuleFilter = new HashMap<Signal, HashSet<ECU>>();
		for (SignalTransfer signalTransfer : CommonAutosarModel.sort(AutosarExportHelper.getAllValidSignalTransfers(getModel(), true))) {
			// The ECUs of every transfer owner are merged per signal, so a signal transferred by
			// several processing modules gets one interface covering all their ECUs.
			if (signalWithModuleFilter.get(signalTransfer.getSignal()) == null) {
				// Each transfer owner is cast to ProcessingModule; another owner type throws a
				// ClassCastException.
				signalWithModuleFilter.put(signalTransfer.getSignal(), new HashSet<ECU>(((ProcessingModule) signalTransfer.getOwner()).getECUs(getModel().getCfg())));
			} else {
				signalWithModuleFilter.get(signalTransfer.getSignal()).addAll(((ProcessingModule) signalTransfer.getOwner()).getECUs(getModel().getCfg()));
			}
		}

		// Signals are sorted because HashMap key order is not stable.
		for (Signal signal : CommonAutosarModel.sort(signalWithModuleFilter.keySet())) {
			senderReceivers.add(new ASRSenderReceiverInterface(getModel(), this, signal, signalWithModuleFilter.get(signal), serviceSignals.contains(signal)));
		}
	}

	/**
	 * Exports the interfaces package
	 * @param context Exporter information
	 * @param packages The packages to which all ARPACKAGES are added to.
	 */
	@Override
	protected void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE interfacePackage = registerForUUID(context, packages.addNewARPACKAGE());
		interfacePackage.addNewSHORTNAME().setStringValue(getShortName());

		ARPACKAGE.ELEMENTS elems = interfacePackage.addNewELEMENTS();
		// Sender-receiver interfaces are exported before client-server interfaces.
		for (ASRSenderReceiverInterface s : senderReceivers) {
			s.export(context, elems);
		}
		for (ASRClientServerInterface clientServer : clientServerInterfaces) {
			clientServer.export(context, elems);
		}
	}
}
