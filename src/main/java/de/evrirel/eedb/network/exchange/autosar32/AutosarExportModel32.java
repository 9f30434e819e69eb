package de.evrirel.eedb.network.exchange.autosar32;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AutosarTopLevelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.factory.IFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.x322.AUTOSAR;

/**
 * Stores the value which have to be exported and provides {@link AutosarExportContext32} to manage context values while export and
 * import.
 **/
public class AutosarExportModel32 extends CommonAutosarModel<AbstractModelElement, AutosarExportContext32> {
	/**
	 * Separator between bus, message and element names in the keys stored per ecu.
	 */
	private static final String MAP_SEP = "$";

	private AutosarTopLevelElement topLevelElement;

	private List<Signal> validSignals;

	private Map<MessageStructure, List<Signal>> validSignalMap;

	/** Map storing message structures for an bus */
	private Map<Bus, List<MessageStructure>> validStructureMap;

	/**
	 * ecuElementMaps is used to decide which element should be add to which manifest. The integer is a hashcode of the
	 * list which makes a bit difficult to debug.
	 */
	private Map<Integer, HashMap<String, String>> ecuElementMaps = new HashMap<>();

	public AutosarExportModel32(IFactory<?> _fct, UuidData uuidData, AbstractExportFilterAUTOSAR filter) {
		super(_fct, uuidData, filter);
	}

	/**
	 * Initialize {@link AutosarTopLevelElement} if not done yet.
	 */
	@Override
	public void calculateModelIfNeccessary() {
		// Builds the top level element only once; after cleanup it is null again and would be
		// rebuilt here.
		if (topLevelElement == null) {
			this.topLevelElement = new AutosarTopLevelElement(this);
		}
	}

	/** Exports the top level element and returns all its model elements recursively. */
	public List<AbstractModelElement> export322(AutosarExportContext32 _context, AUTOSAR mainElement) {
		// The top level element must exist, so calculateModelIfNeccessary has to be called first.
		topLevelElement.export322(_context, mainElement);
		return getChildrenRecursively(topLevelElement, _context);
	}

	/**
	 * Put given element to the map for the ecu hascode. Because some elements exists for more than one ecu,value me be null.
	 * 
	 * @param ecu
	 * @param element
	 */
	public void putToEcuList(Integer ecu, String element) {
		// The inner map is used as a set of keys; values are always null, so lookups must use
		// containsKey.
		if (ecuElementMaps.get(ecu) == null) {
			ecuElementMaps.put(ecu, new HashMap<>());
		}
		ecuElementMaps.get(ecu).put(element, null);
	}

	/**
	 * Put given element to the map for the ecu hascode, once alone and once prefixed with the bus.
	 * 
	 * @param ecu
	 * @param element
	 * @param bus
	 */
	public void putToEcuList(Integer ecu, String element, String bus) {
		// Stores the plain key and the bus-qualified key, e.g. element "S" on bus "B" gives "S"
		// and "B$S".
		putToEcuList(ecu, element);
		putToEcuList(ecu, bus + MAP_SEP + element);
	}

	public void putToEcuList(Integer ecu, String signal, String message, String bus) {
		putToEcuList(ecu, signal, bus);
		// A signal yields three keys: "S", "B$S" and "B$M$S" for signal S, message M and bus B.
		putToEcuList(ecu, bus + MAP_SEP + message + MAP_SEP + signal);
	}

	/** can be null, then every element is contained */
	public boolean isEcuContains(Collection<Integer> ecuNames, String element) {
		// A null collection means no ecu restriction, so every element counts as contained; an
		// empty collection contains nothing.
		if (ecuNames == null) {
			return true;
		}
		for (Integer ecuName : ecuNames) {
			if (isEcuContains(ecuName, element)) {
				return true;
			}
		}
		return false;
	}

	public boolean isEcuContainsSystemSignal(Collection<Integer> ecuNames, String element) {
		// The "§" prefix keeps system signal keys apart from plain element keys with the same
		// short name.
		return isEcuContains(ecuNames, "§" + element);
	}

	/**
	 * SystemSignal is used by CONTRIBUTING ECUS only. So prefixing the short name with a signal should be fine.
	 */
	public void putSystemSignalToEcuList(Integer hashedEcuName, String shortNameFromElement, String busName) {
		// The bus name is not used; system signal keys are stored without a bus qualifier.
		putToEcuList(hashedEcuName, "§" + shortNameFromElement);
	}

	private boolean isEcuContains(Integer ecuName, String element) {
		return ecuElementMaps.get(ecuName) != null && ecuElementMaps.get(ecuName).containsKey(element);
	}

	public boolean isEcuContains(Collection<Integer> ecuNames, String signal, String message, String bus) {
		return isEcuContains(ecuNames, bus + MAP_SEP + message + MAP_SEP + signal);
	}

	public boolean isEcuContains(Collection<Integer> ecuNames, String element, String bus) {
		if (ecuNames == null) {
			return true;
		}
		for (Integer ecuName : ecuNames) {
			if (isEcuContains(ecuName, element, bus)) {
				return true;
			}
		}
		return false;
	}

	private boolean isEcuContains(Integer ecuName, String element, String bus) {
		// Both the plain key and the bus-qualified key must be present, matching what the
		// three-argument putToEcuList stores.
		return isEcuContains(ecuName, element) && isEcuContains(ecuName, bus + MAP_SEP + element);
	}

	/**
	 * Clears calculated data
	 */
	@Override
	public void clearModelCache() {
		super.clearModelCache();
		validSignalMap = null;
		validSignals = null;
		validStructureMap = null;
	}

	/** Call clear before removing instance from cache */
	@Override
	public void cleanup() {
		super.cleanup();
		// After cleanup the ecu maps are null, so any further putToEcuList or isEcuContains call
		// fails; the model must not be reused.
		ecuElementMaps = null;
		this.topLevelElement = null;
	}

	public boolean isValidStructureOnBus(MessageStructure messageStructure, Bus bus) {
		// Called only for its side effect of building validStructureMap, which is read on the next
		// line.
		getValidSignalsMap();
		return validStructureMap.containsKey(bus) && validStructureMap.get(bus).contains(messageStructure);
	}

	public boolean isValidMessage(Message msg) {
		MessageStructure struct = msg.getMessageStructure();
		if (struct == null) {
			return false;
		}
		for (Bus bus : msg.getBusses(getCfg())) {
			if (isValidStructureOnBus(struct, bus)) {
				return true;
			}
		}
		return false;
	}

	public boolean isValidStructureAnywhere(MessageStructure messageStructure) {
		return getValidSignalsMap().containsKey(messageStructure);
	}

	private Map<MessageStructure, List<Signal>> getValidSignalsMap() {
		// The caches are rebuilt when null and also when empty, so a configuration with no valid
		// structures recomputes on every call. Both maps are replaced together, so
		// validStructureMap is only valid after this method has run.
		if (validSignalMap == null || validSignalMap.isEmpty()) {
			Set<MessageStructure> fullyAddedMessages = new HashSet<>();
			this.validStructureMap = new HashMap<Bus, List<MessageStructure>>();
			this.validSignalMap = new HashMap<MessageStructure, List<Signal>>();
			// iterate over all ecus and add the referenced message to the
			// valid structures and their signals to the valid signal map
			Collection<ECU> ecus = getFct().readAllObjectsFromConfiguration(ECU.class);
			for (ECU ecu : ecus) {
				for (Bus bus : getSupportedBusses(ecu.getBusses(getCfg()), AutosarExportHelper.ASRType.ASR32)) {
					for (SignalTransfer trans : ecu.getAllSignalTransfers(getCfg(), bus)) {
						Message msg = null;
						MessageStructure structure = trans.getInfo().getStructure();
						// check whether the message should be included
						if (bus instanceof BusWithMessageTriggerings) {
							msg = trans.getMessage(getCfg(), bus);
						} else if (bus instanceof LINBus) {
							msg = trans.getLINFrame(getCfg(), bus);
						}
						// A structure is registered only when a message or LIN frame exists for
						// the transfer on this bus; other bus kinds leave msg null and are
						// skipped.
						if (msg != null && !structureAlreadyValidInBus(bus, structure)) {
							initMaps(structure, bus);
							// Signals of a structure are added at most once even when several
							// ecus, busses or transformations reference it; the set is shared with
							// the transformation handlers below for the same reason.
							if (fullyAddedMessages.add(msg.getMessageStructure())) {
								if (AutosarExportHelper.includeSignals(structure.getMessagesInConfiguration(getCfg()))) {
									List<Signal> list = validSignalMap.get(structure);
									list.addAll(structure.getSignals(getCfg()));
								}
							}
						}
					}
				}
				for (TransformationModule transformationModule : ecu.getTransformationModules(getCfg())) {
					for (Transformation transformation : transformationModule.getTransformations(getCfg())) {
						// source transformations
						if (!getSupportedBusses(transformation.getSourceBusses(getCfg(), ecu), AutosarExportHelper.ASRType.ASR32).isEmpty()) {
							if (transformation instanceof AusNTransformation) {
								AusNTransformation ausNTransformation = (AusNTransformation) transformation;
								for (AusNSubTransformation subTransformation : ausNTransformation.getSubTransformations(getCfg())) {
									// Only KOP sub transformations contribute on the source side;
									// the destination side below accepts every sub transformation
									// that passes the filter.
									boolean isKopType = subTransformation.getType() == SubTransformation.Type.KOP;
									if (isKopType && AutosarExportHelper.checkSourceTrafoFilter(this, ecu, transformation, subTransformation)) {
										handleSubTransformation(fullyAddedMessages, subTransformation.getSourceInfo(),
											subTransformation.getSourceSubInfo(), subTransformation.getSourceBusses(getCfg(), ecu));
									}
								}
							} else if (transformation.getSourceInfo() != null) {
								if (AutosarExportHelper.checkSourceTrafoFilter(this, ecu, transformation, null)) {
									handleTransformation(fullyAddedMessages, transformation.getSourceInfo(), transformation.getSourceBusses(getCfg(), ecu));
								}
							}
						}
						// destination transformations
						if (!getSupportedBusses(transformation.getDestinationBusses(getCfg(), ecu), AutosarExportHelper.ASRType.ASR32).isEmpty()) {
							if (transformation instanceof AusNTransformation) {
								AusNTransformation ausNTransformation = (AusNTransformation) transformation;
								for (AusNSubTransformation subTransformation : ausNTransformation.getSubTransformations(getCfg())) {
									if (AutosarExportHelper.checkDestinationTrafoFilter(this, ecu, transformation, subTransformation)) {
										handleSubTransformation(fullyAddedMessages, subTransformation.getDestinationInfo(),
											subTransformation.getDestinationSubInfo(), subTransformation.getDestinationBusses(getCfg(), ecu));
									}
								}
							} else if (transformation.getDestinationInfo() != null) {
								if (AutosarExportHelper.checkDestinationTrafoFilter(this, ecu, transformation, null)) {
									handleTransformation(fullyAddedMessages, transformation.getDestinationInfo(), transformation.getDestinationBusses(getCfg(), ecu));
								}
							}
						}
					}
				}
			}
			// Lists are sorted once after all additions, so the order seen by callers does not
			// depend on the order of ecus or transformations.
			for (Map.Entry<MessageStructure, List<Signal>> entry : validSignalMap.entrySet()) {
				entry.setValue(sort(entry.getValue()));
			}
		}
		return validSignalMap;
	}

	/**
	 * Handles the given transformation to add the triggered messages and their signals to the valid lists/maps.
	 * 
	 * @param handledMessages The list of message structures whose signals have already been added
	 * @param info The abstract info object of the transformation
	 * @param collection The collection of busses associated with the transformation
	 */
	public void handleTransformation(Set<MessageStructure> handledMessages, AbstractInfo info, Collection<Bus> collection) {
		// get message structure to check (whether it should be included or
		// not)
		MessageStructure messageStructure = info.getStructure();
		if (!collection.isEmpty() && messageStructure != null) {
			// check the trigger conditions for every bus
			// TODO is every bus checked?
			for (Bus bus : collection) {
				if (checkTrafoTriggerings(info, bus)) {
					// test if the current structure has been visited
					// otherwise: add it into the valid structure / signal map
					if (!structureAlreadyValidInBus(bus, messageStructure)) {
						initMaps(messageStructure, bus);
					}
				}
			}
			// The signal list exists only if at least one bus passed the trigger check above;
			// otherwise the structure stays invalid and no signals are added.
			List<Signal> list = validSignalMap.get(messageStructure);
			if (list != null) {
				if (handledMessages.add(messageStructure)) {
					if (AutosarExportHelper.includeSignals(messageStructure.getMessagesInConfiguration(getCfg()))) {
						list.addAll(messageStructure.getSignals(getCfg()));
					}
				}
			}
		}
	}

	/**
	 * Handles the given transformation to add the triggered messages and their signals to the valid lists/maps.
	 * 
	 * @param handledMessages The list of message structures whose signals have already been added
	 * @param info The abstract info object of the transformation
	 * @param subInfo The abstract sub info object of the transformation
	 * @param collection The collection of busses associated with the transformation
	 */
	public void handleSubTransformation(Set<MessageStructure> handledMessages, AbstractInfo info, AbstractSubInfo subInfo,
		Collection<Bus> collection) {
		// check whether:
		// -there are any busses
		// -the info object is valid
		// -the info object references a message structure
		// -the sub info object is valid
		// -the sub info is not empty
		if (!collection.isEmpty() && info != null && info.getStructure() != null && subInfo != null && subInfo.getSignal() != null) {
			// get message structure to check (whether it should be included or
			// not)
			MessageStructure messageStructure = info.getStructure();
			// check the trigger conditions for every bus
			// TODO is every bus checked?
			for (Bus bus : collection) {
				if (checkTrafoTriggerings(info, bus)) {
					// test if the current structure has been visited
					// otherwise: add it into the valid structure / signal map
					if (!structureAlreadyValidInBus(bus, messageStructure)) {
						initMaps(messageStructure, bus);
					}
				}
			}
			// add the signals from the valid structure into the valid signal
			// list, if they have not already been added
			List<Signal> list = validSignalMap.get(messageStructure);
			// A null list means no bus accepted the triggering, so the structure is not marked as
			// handled and a later transformation can still add its signals.
			if (list != null) {
				// check if the message structure signals have not been added
				// then add all message structure signals into the signal list
				if (handledMessages.add(messageStructure)) {
					if (AutosarExportHelper.includeSignals(messageStructure.getMessagesInConfiguration(getCfg()))) {
						list.addAll(messageStructure.getSignals(getCfg()));
					}
				}
			}
		}
	}

	public boolean structureAlreadyValidInBus(Bus bus, MessageStructure messageStructure) {
		// Requires both the bus entry and the signal entry, so a structure listed on the bus
		// without a signal list is set up again by initMaps.
		if (validStructureMap.containsKey(bus) && validStructureMap.get(bus).contains(messageStructure) && validSignalMap.containsKey(messageStructure)) {
			return true;
		}
		return false;
	}

	/** Initialize map entries with valid structures and signals */
	private void initMaps(MessageStructure messageStructure, Bus bus) {
		if (!validStructureMap.containsKey(bus)) {
			validStructureMap.put(bus, new ArrayList<MessageStructure>());
		}
		if (!validStructureMap.get(bus).contains(messageStructure)) {
			validStructureMap.get(bus).add(messageStructure);
		}
		if (!validSignalMap.containsKey(messageStructure)) {
			validSignalMap.put(messageStructure, new ArrayList<Signal>());
		}
	}

	private List<Signal> getValidSignalList(MessageStructure messageStructure, Bus bus) {
		if (!validStructureMap.containsKey(bus)) {
			validStructureMap.put(bus, new ArrayList<MessageStructure>());
		}
		if (!validStructureMap.get(bus).contains(messageStructure)) {
			validStructureMap.get(bus).add(messageStructure);
		}
		if (!validSignalMap.containsKey(messageStructure)) {
			validSignalMap.put(messageStructure, new ArrayList<Signal>());
		}
		return validSignalMap.get(messageStructure);
	}

	private List<Signal> getValidSignalList(MessageStructure messageStructure, Collection<Bus> collection) {
		// TODO is every bus checked?
		for (Bus bus : collection) {
			if (!validStructureMap.containsKey(bus)) {
				validStructureMap.put(bus, new ArrayList<MessageStructure>());
			}
			if (!validStructureMap.get(bus).contains(messageStructure)) {
				validStructureMap.get(bus).add(messageStructure);
			}
		}
		if (!validSignalMap.containsKey(messageStructure)) {
			validSignalMap.put(messageStructure, new ArrayList<Signal>());
		}
		return validSignalMap.get(messageStructure);
	}

	public List<Signal> getValidSignals() {
		// Like the map cache, an empty result is treated as not computed and rebuilt on each call.
		// Duplicates across structures are removed by the set before sorting.
		if (validSignals == null || validSignals.isEmpty()) {
			HashSet<Signal> signals = new HashSet<Signal>();
			for (Map.Entry<MessageStructure, List<Signal>> entry : getValidSignalsMap().entrySet()) {
				signals.addAll(entry.getValue());
			}
			validSignals = sort(new ArrayList<Signal>(signals));
		}
		return validSignals;
	}

	public Collection<SignalPosition> filterValidSignals(Collection<? extends SignalPosition> coll) {
		List<SignalPosition> validPositions = new ArrayList<>();
		for (SignalPosition pos : coll) {
			if (isValidSignal(pos.getMessageStructure(), pos.getSignal())) {
				validPositions.add(pos);
			}
		}
		return sort(validPositions);
	}

	public boolean isValidSignal(MessageStructure struct, Signal signal) {
		if (struct == null) {
			return false;
		}
		List<Signal> list = getValidSignalsMap().get(struct);
		// Structures never registered have no list and therefore no valid signals.
		return list != null ? list.contains(signal) : false;
	}

	/**
	 * Fetch list of supported busses for export.
	 */
	@Override
	public Collection<Bus> getSupportedBusses() {
		return sort(getSupportedBusses(getAllObjects(Bus.class), AutosarExportHelper.ASRType.ASR32));
	}

	/**
	 * Do some bus specific checks if given bus is a supported {@link Bus} for export.
	 */
	@Override
	protected <T> boolean isSupportedBus(T bus) {
		// A FlexRay channel is exported only if it belongs to at least one cluster in the
		// configuration; all other bus types pass.
		if (bus instanceof FlexRayChannel) {
			return !((FlexRayChannel) bus).getClustersInConfiguration(getCfg()).isEmpty();
		}
		return true;
	}
}
