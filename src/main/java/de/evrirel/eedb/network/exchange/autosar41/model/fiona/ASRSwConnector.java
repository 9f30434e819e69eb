/*
 * Models a connector that carries one signal from a providing side to a receiving side, exported
 * into a composition's CONNECTORS element. Both constructors reduce their input to a provider
 * tuple (p_) and a receiver tuple (r_), then build the short name from them. At export, the
 * context's ECU filter decides the connector kind. If exactly one side's ECU is exported, it
 * writes a delegation connector from an inner port to the composition's outer port; otherwise it
 * writes an assembly connector between two inner ports. Every reference is resolved by looking up
 * component and port prototypes in the model by name at export time, and the connector is silently
 * skipped if any lookup fails.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.SwConnectorWrapper;
import de.evrirel.eedb.network.exchange.autosarcommons.UUIDWrapper;
import de.tellevo.collection.CollectionsOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.autosar.schema.r40.ABSTRACTPROVIDEDPORTPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.ABSTRACTREQUIREDPORTPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.ASSEMBLYSWCONNECTOR;
import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPE;
import org.autosar.schema.r40.DELEGATIONSWCONNECTOR;
import org.autosar.schema.r40.PORTPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.PPORTINCOMPOSITIONINSTANCEREF;
import org.autosar.schema.r40.RPORTINCOMPOSITIONINSTANCEREF;
import org.autosar.schema.r40.SWCOMPONENTPROTOTYPESUBTYPESENUM;

@SuppressWarnings("all")
public class ASRSwConnector extends AbstractModelElement<COMPOSITIONSWCOMPONENTTYPE.CONNECTORS> {

	private final String p_ecuName;
	private final BigInteger p_ecuId;
	private final String p_signalName;
	private final String p_fBlockName;
	/**
	 * True means this side is addressed through its processing module; false means it is addressed
	 * through its ECU, using the GRUNDUMFANG-prefixed names.
	 */
	private final Boolean p_hasFunction;
	private final String r_ecuName;
	private final BigInteger r_ecuId;
	private final String r_signalName;
	private final String r_fBlockName;
	private final Boolean r_hasFunction;

	/**
	 * Prefixes that keep assembly and delegation short names apart when both are built from the
	 * same connector short name.
	 */
	private static final String ACON = "ACon";
	private static final String DCON = "DCon";

	/**
	 * source becomes the provider side and dest the receiver side. The helper calls inside super
	 * are static because no instance exists yet while the arguments are evaluated.
	 */
	public ASRSwConnector(AutosarExportModel41 model,
						  AbstractModelElement<?> parent,
						  SwConnectorWrapper source,
						  SwConnectorWrapper dest) {
		super(model, parent,
			  FilterFactory.createBusFilter(model, source, dest),
			  FilterFactory.createEcuFilter(getEcuIds(source, dest)),
			  FilterFactory.createCPUPortFilter(model, source, dest),
			  getUUIDRelevants(model, source, dest));
		this.p_ecuName = source.getEcuName();
		this.p_ecuId = source.getEcuId();
		this.p_signalName = source.getSignalName();
		this.p_fBlockName = source.getModuleName();
		this.p_hasFunction = source.hasFunctions();

		this.r_ecuName = dest.getEcuName();
		this.r_ecuId = dest.getEcuId();
		this.r_signalName = dest.getSignalName();
		this.r_fBlockName = dest.getModuleName();
		this.r_hasFunction = dest.hasFunctions();
		// Must run last, because it reads every p_ and r_ field set above.
		this.initShortName();
	}

	/**
	 * Builds a connector inside one ECU, where a single signal passes from module src to module
	 * dest.
	 */
	@SuppressWarnings("unused")
	public ASRSwConnector(AutosarExportModel41 model,
						  AbstractModelElement<?> parent,
						  ECU ecu,
						  Signal signal,
						  ProcessingModule src,
						  ProcessingModule dest) {
		super(model, parent,
			  FilterFactory.createBusFilter((Collection) model.getBussesByEcuFBlockSignal(ecu, getModules(src, dest), signal)),
			  FilterFactory.createEcuFilter(ecu),
			  FilterFactory.createCPUPortFilter(model, ecu, src, dest, signal),
			  ecu, src, dest, signal);

		this.p_ecuName = getShortNameFromElement(ecu);
		// Both sides share ECU and signal, so the short name never gets a second signal suffix.
		// Also, exportInternal always chooses an assembly connector here, because both ECU-filter
		// checks need the two ids to differ.
		this.r_ecuName = this.p_ecuName;
		this.p_ecuId = ecu.getId();
		this.r_ecuId = this.p_ecuId;
		this.p_signalName = getShortNameFromElement(signal);
		this.r_signalName = this.p_signalName;
		this.p_fBlockName = getShortNameFromElement(src);
		this.r_fBlockName = getShortNameFromElement(dest);
		// A module counts as having functions when its function list is non-empty, which makes
		// this side addressed by module rather than by ECU.
		this.r_hasFunction = !dest.getFunctions().isEmpty();
		this.p_hasFunction = !src.getFunctions().isEmpty();
		this.initShortName();
	}

	/**
	 * Collects the two modules into a list for the bus lookup made while the arguments to super
	 * are still being evaluated.
	 */
	private static Collection<ProcessingModule> getModules(ProcessingModule src, ProcessingModule dest) {
		Collection<ProcessingModule> modules = new ArrayList<>();
		modules.add(src);
		modules.add(dest);
		return modules;
	}

	/**
	 * Collects the wrapped ids passed to the superclass as this connector's identifying objects,
	 * in a fixed order. First comes the provider signal, then the receiver signal only when its
	 * name differs, then the provider's module or ECU id, and finally the receiver's module or ECU
	 * id.
	 */
	private static Collection<IDBObject> getUUIDRelevants(AutosarExportModel41 model,
														  SwConnectorWrapper source,
														  SwConnectorWrapper dest) {
		Collection<IDBObject> uuIdRelevants = new ArrayList<>();

		// provider
		uuIdRelevants.add(UUIDWrapper.wrap(source.getSignalId()));
		if (!dest.getSignalName().equals(source.getSignalName())) {
			uuIdRelevants.add(UUIDWrapper.wrap(dest.getSignalId()));
		}

		// Uses the same module-or-ECU choice as initShortName and the path lookups.
		if (source.hasFunctions()) {
			uuIdRelevants.add(UUIDWrapper.wrap(source.getModuleId()));
			uuIdRelevants.add(UUIDWrapper.wrap(source.getModuleId()));
		} else {
			uuIdRelevants.add(UUIDWrapper.wrap(source.getEcuId()));
			uuIdRelevants.add(UUIDWrapper.wrap(source.getEcuId()));
		}

		// receiver
		if (dest.hasFunctions()) {
			uuIdRelevants.add(UUIDWrapper.wrap(dest.getModuleId()));
		} else {
			uuIdRelevants.add(UUIDWrapper.wrap(dest.getEcuId()));
		}
		return uuIdRelevants;
	}

	/**
	 * Builds the short name from the sender, the receiver and the signal. Example: the provider
	 * has no functions on ECU "E1", the receiver has module "M2", and both signals are "S". The
	 * result is "_XIX_" + GRUNDUMFANG + "E1_XIX_M2_XIX_S". If the receiver signal were "T", "_T"
	 * would be appended.
	 */
	private void initShortName() {
		final StringBuilder sb = new StringBuilder();
		// A null flag falls through to the module name, just like true.
		String sender = this.p_hasFunction != null && !this.p_hasFunction ? ASRCompositionSwComponentType.GRUNDUMFANG + this.p_ecuName : this.p_fBlockName;
		String receiver = this.r_hasFunction != null && !this.r_hasFunction ? ASRCompositionSwComponentType.GRUNDUMFANG + this.r_ecuName : this.r_fBlockName;
		sb.append("_XIX_").append(sender).append("_XIX_").append(receiver).append("_XIX_").append(this.p_signalName);
		if (!this.p_signalName.equals(this.r_signalName)) {
			sb.append("_" + this.r_signalName);
		}
		this.setShortname(sb.toString());
	}

	/**
	 * A set drops null ids and merges the two sides when they sit on the same ECU, so the ECU
	 * filter gets one or two distinct ids.
	 */
	private static Set<BigInteger> getEcuIds(SwConnectorWrapper source, SwConnectorWrapper dest) {
		Set<BigInteger> ecuIds = new HashSet<BigInteger>();
		CollectionsOps.addIfNotNull(ecuIds, source.getEcuId());
		CollectionsOps.addIfNotNull(ecuIds, dest.getEcuId());
		return ecuIds;
	}

	/**
	 * Example with exported ECUs {5}. If p=5 and r=7, only the provider is inside, so a sender
	 * delegation is written. If p=7 and r=5, a receiver delegation is written. If both or neither
	 * are inside, or no ECU filter is active, an assembly connector is written.
	 */
	@Override
	protected void exportInternal(AutosarExportContext41 context,
								  COMPOSITIONSWCOMPONENTTYPE.CONNECTORS connectors) {
		if (context.isEcuFiltered() &&
			context.getEcuIdsUnsorted().contains(p_ecuId) &&
			!context.getEcuIdsUnsorted().contains(r_ecuId)) {
			exportDelegationConnector(context, connectors, true);
		} else if (context.isEcuFiltered() &&
				   context.getEcuIdsUnsorted().contains(r_ecuId) &&
				   !context.getEcuIdsUnsorted().contains(p_ecuId)) {
			exportDelegationConnector(context, connectors, false);
		} else {
			exportAssemblyConnector(context, connectors);
		}
	}

	/**
	 * All four paths must resolve before anything is written, so a failed lookup leaves no
	 * half-filled connector element.
	 */
	private void exportAssemblyConnector(AutosarExportContext41 context, COMPOSITIONSWCOMPONENTTYPE.CONNECTORS connector) {
		String providerCompositionSWComponentType = this.getProviderSWComponentPrototypePath();
		String receiverCompositionSWComponentType = this.getReceiverSWComponentPrototypePath();
		String providerPortPrototype = this.getProviderPortPrototypePath();
		String receiverPortPrototype = this.getReceiverPortPrototypePath();

		if (providerCompositionSWComponentType == null
			|| receiverCompositionSWComponentType == null
			|| providerPortPrototype == null
			|| receiverPortPrototype == null) {
			return;
		}

		// The element is created and registered only after the null checks, so a skipped connector
		// consumes no UUID registration.
		ASSEMBLYSWCONNECTOR aConnector = registerForUUID(context, connector.addNewASSEMBLYSWCONNECTOR());
		// Combining the prefix with the short name may yield characters that are not allowed, so
		// the result goes through getValidIdentifier.
		aConnector.addNewSHORTNAME().setStringValue(getValidIdentifier(ACON + this.getShortName()));

		// Provider
		PPORTINCOMPOSITIONINSTANCEREF providerIRef = aConnector.addNewPROVIDERIREF();
		PPORTINCOMPOSITIONINSTANCEREF.CONTEXTCOMPONENTREF providerContextComponentRef =
			providerIRef.addNewCONTEXTCOMPONENTREF();

		// The context reference names the component prototype that owns the port; the target
		// reference names the port itself.
		providerContextComponentRef.setDEST(SWCOMPONENTPROTOTYPESUBTYPESENUM.SW_COMPONENT_PROTOTYPE);
		providerContextComponentRef.setStringValue(providerCompositionSWComponentType);

		PPORTINCOMPOSITIONINSTANCEREF.TARGETPPORTREF targetPPortRef = providerIRef.addNewTARGETPPORTREF();
		targetPPortRef.setDEST(ABSTRACTPROVIDEDPORTPROTOTYPESUBTYPESENUM.P_PORT_PROTOTYPE);
		targetPPortRef.setStringValue(providerPortPrototype);

		// Receiver
		RPORTINCOMPOSITIONINSTANCEREF requesterIRef = aConnector.addNewREQUESTERIREF();
		RPORTINCOMPOSITIONINSTANCEREF.CONTEXTCOMPONENTREF requesterContextComponentRef =
			requesterIRef.addNewCONTEXTCOMPONENTREF();

		requesterContextComponentRef.setDEST(SWCOMPONENTPROTOTYPESUBTYPESENUM.SW_COMPONENT_PROTOTYPE);
		requesterContextComponentRef.setStringValue(receiverCompositionSWComponentType);

		RPORTINCOMPOSITIONINSTANCEREF.TARGETRPORTREF targetRPortRef = requesterIRef.addNewTARGETRPORTREF();
		targetRPortRef.setDEST(ABSTRACTREQUIREDPORTPROTOTYPESUBTYPESENUM.R_PORT_PROTOTYPE);
		targetRPortRef.setStringValue(receiverPortPrototype);
	}

	/**
	 * isSender true means the provider sits inside the exported ECUs. Its inner P port is then
	 * delegated to an outer P port; otherwise the receiver's inner R port is delegated to an outer
	 * R port.
	 */
	private void exportDelegationConnector(AutosarExportContext41 context,
										   COMPOSITIONSWCOMPONENTTYPE.CONNECTORS connector,
										   boolean isSender) {
		String outerPort;
		String portPrototype;
		String swComponentPrototype;
		if (isSender) {
			outerPort = this.getProviderOuterPortPrototypePath();
			portPrototype = this.getProviderPortPrototypePath();
			swComponentPrototype = this.getProviderSWComponentPrototypePath();
		} else {
			outerPort = this.getReceiverOuterPortPrototypePath();
			portPrototype = this.getReceiverPortPrototypePath();
			swComponentPrototype = this.getReceiverSWComponentPrototypePath();
		}
		// As with assembly connectors, any unresolved path skips the connector entirely.
		if (outerPort == null || portPrototype == null || swComponentPrototype == null) {
			return;
		}

		DELEGATIONSWCONNECTOR delegationSwConnector = registerForUUID(context, connector.addNewDELEGATIONSWCONNECTOR());
		delegationSwConnector.addNewSHORTNAME().setStringValue(getValidIdentifier(DCON + this.getShortName()));

		DELEGATIONSWCONNECTOR.INNERPORTIREF innerPortIRef = delegationSwConnector.addNewINNERPORTIREF();
		DELEGATIONSWCONNECTOR.OUTERPORTREF outerPortRef = delegationSwConnector.addNewOUTERPORTREF();

		if (isSender) {
			PPORTINCOMPOSITIONINSTANCEREF pPortInCompositionInstanceRef =
				innerPortIRef.addNewPPORTINCOMPOSITIONINSTANCEREF();
			PPORTINCOMPOSITIONINSTANCEREF.CONTEXTCOMPONENTREF contextComponentRef =
				pPortInCompositionInstanceRef.addNewCONTEXTCOMPONENTREF();

			contextComponentRef.setStringValue(swComponentPrototype);
			contextComponentRef.setDEST(SWCOMPONENTPROTOTYPESUBTYPESENUM.SW_COMPONENT_PROTOTYPE);

			PPORTINCOMPOSITIONINSTANCEREF.TARGETPPORTREF targetPPortRef = pPortInCompositionInstanceRef.addNewTARGETPPORTREF();
			targetPPortRef.setStringValue(portPrototype);
			targetPPortRef.setDEST(ABSTRACTPROVIDEDPORTPROTOTYPESUBTYPESENUM.P_PORT_PROTOTYPE);

			outerPortRef.setStringValue(outerPort);
			outerPortRef.setDEST(PORTPROTOTYPESUBTYPESENUM.P_PORT_PROTOTYPE);
		} else {
			RPORTINCOMPOSITIONINSTANCEREF rPortInCompositionInstanceRef =
				innerPortIRef.addNewRPORTINCOMPOSITIONINSTANCEREF();
			RPORTINCOMPOSITIONINSTANCEREF.CONTEXTCOMPONENTREF contextComponentRef =
				rPortInCompositionInstanceRef.addNewCONTEXTCOMPONENTREF();

			contextComponentRef.setStringValue(swComponentPrototype);
			contextComponentRef.setDEST(SWCOMPONENTPROTOTYPESUBTYPESENUM.SW_COMPONENT_PROTOTYPE);

			RPORTINCOMPOSITIONINSTANCEREF.TARGETRPORTREF targetRPortRef = rPortInCompositionInstanceRef.addNewTARGETRPORTREF();
			targetRPortRef.setStringValue(portPrototype);
			targetRPortRef.setDEST(ABSTRACTREQUIREDPORTPROTOTYPESUBTYPESENUM.R_PORT_PROTOTYPE);

			outerPortRef.setStringValue(outerPort);
			outerPortRef.setDEST(PORTPROTOTYPESUBTYPESENUM.R_PORT_PROTOTYPE);
		}
	}

	private String getReceiverSWComponentPrototypePath() {
		return getSWComponentPrototypePath(this.r_fBlockName, this.r_ecuName, this.r_hasFunction);
	}

	private String getProviderSWComponentPrototypePath() {
		return getSWComponentPrototypePath(this.p_fBlockName, this.p_ecuName, this.p_hasFunction);
	}

	private String getReceiverPortPrototypePath() {
		return getInnerPortRefPath(ASRRPortPrototype.class, this.r_signalName, this.r_fBlockName,
								   this.r_ecuName, this.r_hasFunction);
	}

	private String getProviderPortPrototypePath() {
		return getInnerPortRefPath(ASRPPortPrototype.class, this.p_signalName, this.p_fBlockName,
								   this.p_ecuName, this.p_hasFunction);
	}

	private String getReceiverOuterPortPrototypePath() {
		return this.getOuterPortRefPath(ASROuterRPortPrototype.class, this.r_signalName, this.r_ecuName);
	}

	private String getProviderOuterPortPrototypePath() {
		return this.getOuterPortRefPath(ASROuterPPortPrototype.class, this.p_signalName, this.p_ecuName);
	}

	/**
	 * Outer ports are found by ECU name and signal name only; the module name plays no part.
	 */
	private String getOuterPortRefPath(Class<? extends ASRAbstractOuterPortPrototype> clazz,
									   String signalName,
									   String ecuName) {
		ASRAbstractPortPrototype portPrototype = this.getModel()
													 .findElementWithEcuAndSignalname(clazz, ecuName, signalName);
		return portPrototype != null ? portPrototype.getPath() : null;
	}

	private String getInnerPortRefPath(Class<? extends ASRAbstractInnerPortPrototype> clazz,
									   String signalName,
									   String fBlockName,
									   String ecuName,
									   Boolean hasFunction) {
		// With functions, several ports may share the module and signal. The first one without a
		// service name, or with service type None, is chosen, and null is returned if all of them
		// carry a service.
		if (hasFunction) {
			// Filter services not equal none

			ASRAbstractInnerPortPrototype portPrototype = null;
			for (ASRAbstractInnerPortPrototype pPort : this.getModel().findElementsWithProcessingModuleAndSignalName(clazz, fBlockName, signalName)) {
				if (pPort.getServiceName() == null || pPort.getServiceType() == ASRAbstractPortPrototype.ServiceType.None) {
					portPrototype = pPort;
					break;
				}
			}
			return portPrototype != null ? portPrototype.getPath() : null;
		} else {
			ASRAbstractPortPrototype portPrototype =
				this.getModel().findElementWithEcuAndSignalname(clazz, ecuName, signalName);
			return portPrototype != null ? portPrototype.getPath() : null;
		}
	}

	/**
	 * Module-based sides resolve to the prototype built from that processing module, and ECU-based
	 * sides to the prototype built from that ECU, matching the two ASRSwComponentPrototype
	 * constructors. It returns null if none is found.
	 */
	private String getSWComponentPrototypePath(String fBlockName,
											   String ecuName,
											   Boolean hasFunction) {
		if (hasFunction) {
			ASRSwComponentPrototype contextComponent =
				getModel().findElementWithProcessingModuleName(ASRSwComponentPrototype.class, fBlockName);
			if (contextComponent != null) {
				return contextComponent.getPath();
			}
		} else {
			ASRSwComponentPrototype contextComponent = getModel().findElementWithEcuname(ASRSwComponentPrototype.class, ecuName);
			if (contextComponent != null) {
				return contextComponent.getPath();
			}
		}
		return null;
	}
}
