/*
 * Orders module instances by the name of their module using SimpleStringComparator, and places
 * null instances before any non-null one.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.tellevo.util.SimpleStringComparator;

import java.util.Comparator;

public class KMatrixModuleComparator implements Comparator<ModuleInstance> {

	Comparator<String> rootComparator = new SimpleStringComparator();
	private ECU ecu;

	public KMatrixModuleComparator(ECU ecu) {
		this.ecu = ecu;
	}

	@Override
	public int compare(ModuleInstance o1, ModuleInstance o2) {
		if (o1 == null && o2 == null)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		// getEcuModuleName reads only the module's name, so two instances of one module compare as
		// 0.
		return rootComparator.compare(getEcuModuleName(ecu, o1), getEcuModuleName(ecu, o2));
	}

	private static String getName(INameable element) {
		return element.getName();
	}

	public static String getEcuModuleName(ECU ecu, ModuleInstance o1) {
		return getName(o1.getModule());
	}
}
