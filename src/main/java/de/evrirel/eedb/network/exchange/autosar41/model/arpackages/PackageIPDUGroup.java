package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.pdugroup.PDUGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * Holds one send group and one receive group per ECU and supported bus that has matching traffic.
 */
public class PackageIPDUGroup extends AbstractPackage {
	private static final String NOWUS = "nowus";
	private static final String IPDU_GROUP = "IPDUGroup";
	List<PDUGroup> ISignalIPDUGroups = new ArrayList<PDUGroup>(); //!< Storing the list of IPDUGroups

	/**
	 * Generates the group names
	 * @param ecu ECU with the group
	 * @param bus Bus with the group
	 * @param wusCluster WUS cluster with the group
	 * @param direction Direction of the group -> 1 for sending, 2 for receiving
	 * @return group name
	 */
	private String generateGroupName(ECU ecu, Bus bus, WUSFunctionCluster wusCluster, int direction) {
		// The name concatenates ECU name, bus name, direction digit and cluster name, with "nowus"
		// when the cluster is null, e.g. ECU "A", bus "B", sending gives "AB1nowus". Names are
		// joined without separators, so differing pairs can collide.
		return new StringBuilder(ecu.getName()).append(bus.getName()).append(direction).append(wusCluster == null ? NOWUS : wusCluster.getName()).toString();
	}

	/**
	 * Constructor 	
	 * @param model Provider of data
	 * @param parent Handler for an ARPACKAGE
	 */
	public PackageIPDUGroup(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(IPDU_GROUP);
		Set<String> alreadyAddedGroups = new HashSet<String>();
		for (ECU ecu : model.getAllObjects(ECU.class)) {
			// Busses are sorted and restricted to the ASR41-supported ones, so groups come out in
			// a stable order per ECU.
			for (Bus bus : model.getSupportedBusses(CommonAutosarModel.sort(ecu.getBusses(model.getCfg())), AutosarExportHelper.ASRType.ASR41)) {
				// A sending group is needed for sending transfers or for destination
				// transformations on this bus.
				if (ecu.hasSendingTransfer(model.getCfg(), bus) || ecu.hasDestinationTransformation(bus, model.getCfg())) {
					generateGroups(model, alreadyAddedGroups, ecu, bus, true);
				}
				// A receiving group is built independently, so an ECU that both sends and receives
				// on a bus gets two groups.
				if (ecu.hasReceivingTransfer(model.getCfg(), bus) || ecu.hasSourceTransformation(bus, model.getCfg())) {
					generateGroups(model, alreadyAddedGroups, ecu, bus, false);
				}
			}
		}
		setUuidDiscriminator(IPDU_GROUP);
	}

	/**
	 * Generate IPDU groups
	 * @param model Provider of data
	 * @param alreadyAddedGroups Already generate groups
	 * @param ecu ECU to generate a group for
	 * @param bus Bus to generate a group for
	 * @param send true -> generate the sending group, false -> generate the receiving group
	 */
	public void generateGroups(AutosarExportModel41 model, Set<String> alreadyAddedGroups, ECU ecu, Bus bus, boolean send) {
		// Set.add returns false for a name already seen, so a duplicate ECU, bus and direction
		// never produces a second group; direction 1 is send, 2 is receive.
		if (alreadyAddedGroups.add(generateGroupName(ecu, bus, null, send ? 1 : 2))) {
			ISignalIPDUGroups.add(new PDUGroup(model, this, bus, ecu, send));
		}
	}

	/**
	 * Writes the package into the given AUTOSAR XML file.
	 *
	 * @param context Exporter information
	 * @param packages The packages to which all ARPACKAGES are added to.
	 */
	@Override
	public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE ISignalIPDUGroupPackage = registerForUUID(context, packages.addNewARPACKAGE());
		ISignalIPDUGroupPackage.addNewSHORTNAME().setStringValue(getShortName());
		ARPACKAGE.ELEMENTS elems = ISignalIPDUGroupPackage.addNewELEMENTS();
		for (PDUGroup ISignalIPDUGroup : ISignalIPDUGroups) {
			ISignalIPDUGroup.export(context, elems);
		}
	}
}
