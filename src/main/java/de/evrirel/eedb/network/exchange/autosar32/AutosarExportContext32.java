package de.evrirel.eedb.network.exchange.autosar32;

import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarContext;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR32;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the ECU filter for an AUTOSAR 3.2 export. For a full export ecuNames stays null, so the
 * getters return null, and getEcuNames and containsOne throw.
 */
public class AutosarExportContext32 extends CommonAutosarContext {

	/** if the export is filtered, the filtered names are stored here */
	private HashSet<String> ecuNames;
	/**
	 * Holds hashCode values of the filtered names. Different names can share a hash, so membership
	 * here is not proof of a name match.
	 */
	private HashSet<Integer> ecuHashedNames;

	public AutosarExportContext32(ExportFilterAUTOSAR32 filter, UuidData uuidData) {
		super(uuidData);

		// Only a reduced export builds the name sets. Duplicate names in the filter collapse here.
		if (!filter.isFullSD()) {
			ecuNames = new HashSet<>(filter.getEcuNames());
			this.ecuHashedNames = new HashSet<>();
			for (String name : ecuNames) {
				ecuHashedNames.add(name.hashCode());
			}
		}
	}

	/**
	 * Checks if the export is filtered.
	 * 
	 * @return <code>true</code> if the export is reduced, <code>false</code> if not.
	 */
	@Override
	public boolean isFiltered() {
		// A reduced export whose name list is empty still counts as unfiltered.
		return ecuNames != null && !ecuNames.isEmpty();
	}

	/**
	 * @return the ecuNames
	 */
	public List<String> getEcuNames() {
		// This returns a sorted copy, for example {"B","A"} becomes [A, B]; callers may modify it
		// without touching the set.
		ArrayList<String> list = new ArrayList<String>(ecuNames);
		Collections.sort(list);

		return list;
	}

	/**
	 * @return the ecuNames
	 */
	public Set<String> getEcuNamesUnsorted() {
		// This is the live set itself, not a copy.
		return ecuNames;
	}

	/**
	 * @return the ecuHashedNamesUnsorted
	 */
	public Set<Integer> getEcuHashedNamesUnsorted() {
		return ecuHashedNames;
	}

	/**
	 * Checks if one of the given names is contained in the filtered ecus.
	 * 
	 * @param testNames
	 *            the names to check
	 * @return <code>true</code> if one of the names is contained in the filtered set, <code>false</code> if not
	 */
	public boolean containsOne(Set<String> testNames) {
		// An empty testNames returns false.
		for (String name : testNames) {
			if (ecuNames.contains(name)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public List<String> addUUIDs() {
		List<String> list = super.addUUIDs();

		// Sources are cleared after the base class has used them, so a second call finds nothing
		// to register.
		getIdentifiableSources().clear();

		return list;
	}
}
