/*
 * Builds the CouplingElements ARPACKAGE from ECUs that have Ethernet switch ports. For each ECU
 * with at least one bus supported for ASR41, getSwitchPorts gathers the bus-connected ports of its
 * sorted Ethernet modules. If that list is non-empty, a CouplingElement is created from the ports
 * and the buses those ports reach. exportInternal exports the elements in creation order.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CouplingElement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageCouplingElements extends AbstractPackage {

	private static final String CElements = "CouplingElements";

	private final List<CouplingElement> couplingElements = new ArrayList<CouplingElement>();

	public PackageCouplingElements(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(CElements);
		// ECUs are not sorted here, so element order follows getAllObjects(ECU.class). An ECU
		// whose buses are all unsupported for ASR41 is skipped before its ports are read.
		for (final ECU ecu : model.getAllObjects(ECU.class)) {
			if (!model.getSupportedBusses(ecu.getBusses(model.getCfg()), AutosarExportHelper.ASRType.ASR41).isEmpty()) {
				final List<Port> switchPorts = getSwitchPorts(ecu);
				// Sorting uses the natural ordering of Port. Because it runs before getAllBusses,
				// the bus list follows the sorted port order as well.
				Collections.sort(switchPorts);
				if (!switchPorts.isEmpty()) {
					couplingElements.add(new CouplingElement(model, this, ecu, switchPorts, getAllBusses(switchPorts, ecu)));
				}

			}
		}

		setUuidDiscriminator(CElements);
	}

	private List<Bus> getAllBusses(final List<Port> switchPorts, final ECU ecu) {
		// Buses are appended port by port without removing duplicates. For example, ports P1
		// reaching [B1] and P2 reaching [B1, B2] yield [B1, B1, B2].
		final List<Bus> busses = new ArrayList<Bus>();
		for (final Port p : switchPorts) {
			busses.addAll(p.getBusses(getModel().getCfg(), ecu));
		}

		return busses;
	}

	private List<Port> getSwitchPorts(final ECU ecu) {
		final List<Port> switchPorts = new ArrayList<Port>();
		for (final EthernetModule ethModule : CommonAutosarModel.sort(ecu.getEthernetModules(getModel().getCfg()))) {
			// Ports are taken module by module in sorted module order, using the ECU and
			// configuration of the model.
			switchPorts.addAll(ethModule.getPortsWithBusConnection(ecu, getModel().getCfg(), false));
		}
		return switchPorts;
	}

	@Override
	public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
		final ARPACKAGE couplingPackage = registerForUUID(context, packages.addNewARPACKAGE());
		couplingPackage.addNewSHORTNAME().setStringValue(getShortName());
		final ARPACKAGE.ELEMENTS elements = couplingPackage.addNewELEMENTS();
		for (final CouplingElement e : couplingElements) {
			e.export(context, elements);
		}
	}
}
