/*
 * Holds the restrictions and options for one AUTOSAR export run, copied from an
 * ExportFilterAUTOSAR41 when it is built. These are ECU ids and names, bus ids, an optional CPU
 * port with the bus-connected ports of its ECU, and the schema, function and TP flags. Model
 * elements ask isBusFiltered, isEcuFiltered and isCPUPortFiltered to decide which filter checks
 * apply, and isFiltered is true when any of them is. cleanup clears the name and id collections
 * and the CPU port id after the superclass cleanup, so their getters return null from then on.
 */
package de.evrirel.eedb.network.exchange.autosar41;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarContext;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.tellevo.collection.CollectionsOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutosarExportContext41 extends CommonAutosarContext {

	/**
	 * Stays null when the filter selects the full SD; isEcuFiltered then reports no ECU filtering,
	 * but getEcuNames and containsOne need it to be set.
	 */
	private HashSet<String> ecuNames;
	private String cpuPortName;
	private HashSet<BigInteger> ecuIds;
	private HashSet<BigInteger> busIds;
	private BigInteger cpuPortId;
	/**
	 * Created empty, so its getter never returns null, and cleanup leaves it untouched; it is
	 * filled only when a CPU port and exactly one ECU are selected.
	 */
	private Set<BigInteger> switchPortIds = new HashSet<>();

	private boolean isSchema43 = false;
	private boolean exportFunctions;
	private boolean exportTP;

	public AutosarExportContext41(ExportFilterAUTOSAR41 filter, UuidData uuidData) {
		super(uuidData);
		if (filter.isFullSD() == false) {
			ecuIds = new HashSet<>(filter.getEcuIds());
			ecuNames = new HashSet<>(filter.getEcuNames());

			// CPU port filtering needs exactly one selected ECU; with none or several, cpuPortId
			// stays null and isCPUPortFiltered is false even if a CPU port was chosen.
			if ((filter.getCpuPort() != null) && (filter.getEcus() != null) && (filter.getEcus().size() == 1)) {
				cpuPortId = (filter.getCpuPort() != null) ? filter.getCpuPort().getId() : null;
				cpuPortName = filter.getCpuPort().getName();
				ECU ecu = filter.getEcus().iterator().next();
				// Collects the ids of every port with a bus connection on every Ethernet module of
				// that single ECU, using the filter's configuration.
				for (EthernetModule em : ecu.getEthernetModules(filter.getCfg())) {
					for (Port port : em.getPortsWithBusConnection(ecu, filter.getCfg(), false)) {
						switchPortIds.add(port.getId());
					}
				}
			}
		}

		// Bus ids are taken in both modes, so bus filtering also works when the full SD is
		// exported.
		busIds = new HashSet<>(CollectionsOps.collectIDs(filter.getBusses()));
		isSchema43 = filter.isUseSchema43();
		exportFunctions = filter.exportFiona();
		exportTP = filter.isExportingTP();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		ecuNames = null;
		ecuIds = null;
		busIds = null;
		cpuPortId = null;
	}

	public boolean isEcuFiltered() {
		return CollectionsOps.notEmpty(ecuNames);
	}

	public boolean isBusFiltered() {
		return CollectionsOps.notEmpty(busIds);
	}

	public boolean isCPUPortFiltered() {
		return (cpuPortId != null);
	}

	/**
	 * Returns a new sorted copy, so callers may change it freely; for example the names {"B", "A"}
	 * come back as ["A", "B"].
	 */
	public List<String> getEcuNames() {
		final ArrayList<String> list = new ArrayList<String>(ecuNames);
		Collections.sort(list);
		return list;
	}

	/**
	 * Returns the stored set itself, not a copy, so changes made through it affect later filter
	 * checks.
	 */
	public Set<String> getEcuNamesUnsorted() {
		return ecuNames;
	}

	public Set<BigInteger> getEcuIdsUnsorted() {
		return ecuIds;
	}

	public Set<BigInteger> getBusIdsUnsorted() {
		return busIds;
	}

	public BigInteger getCPUPortId() {
		return cpuPortId;
	}

	public String getCPUPortName() {
		return cpuPortName;
	}

	public Set<BigInteger> getSwitchPortIdsUnsorted() {
		return switchPortIds;
	}

	/**
	 * True as soon as one given name is among the selected ECU names; an empty argument gives
	 * false, and the comparison is exact and case-sensitive.
	 */
	public boolean containsOne(Set<String> ecuNames) {
		for (String ecu : ecuNames) {
			if (this.ecuNames.contains(ecu)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isFiltered() {
		return (isBusFiltered() || isEcuFiltered() || isCPUPortFiltered());
	}

	public final boolean isSchema43() {
		return isSchema43;
	}

	public final boolean exportFiona() {
		return exportFunctions;
	}

	public final boolean exportTP() {
		return exportTP;
	}
}
