/*
 * Registers, renders and looks up MOST units in an import context, keyed by unit id.
 */
package de.evrirel.eedb.network.exchange.xml;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;

public class XmlUnit {
	
	/**
	 * A unit already among the context's business objects is not added again.
	 */
	public static void addUnit(MOSTUnit unit, ImportContext importContext) {
		if (!importContext.getBusinessobjects().contains(unit)) {
		    String key = unit.getUnitId();
		    importContext.addUnit(key, unit);
		}
	}
	
	public static String getAttributeForUnit(MOSTUnit unit) {
		return unit.getUnitId();
	}	
	
	public static MOSTUnit getUnit(String unitID, ImportContext importContext) {
		return importContext.getUnit(unitID);
	}
	
}
