/*
 * Writes units into the processing information's unit spec, creating the UNITSPEC and UNITS
 * containers when they are absent and appending one UNIT per unit through a replaceable
 * UNITExporter.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.ho;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.UNITSPECDocument;
import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.util.Collection;

/**
 * Exports UNITSPEC.
 */
public class UNITSPECExporter {
	/**
	 * Replaceable through setUnitExporter; export goes through the getter, so a replacement takes
	 * effect on the next call.
	 */
	private UNITExporter unitExporter = new UNITExporter();
	
	public UNITSPECDocument.UNITSPEC export (FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX.PROCESSINGINFORMATION pProcessingInformation, Collection<MOSTUnit> pMOSTUnits) {
		UNITSPECDocument.UNITSPEC unitSpec = null;
		
		// An empty collection leaves the processing information untouched and returns null, even
		// if a unit spec already exists.
		if (!pMOSTUnits.isEmpty()) {
			if (pProcessingInformation.getUNITSPEC() == null) {
				pProcessingInformation.addNewUNITSPEC();
			}
			
			unitSpec = pProcessingInformation.getUNITSPEC();
			
			if (unitSpec.getUNITS() == null) {
				unitSpec.addNewUNITS();
			}
			
			UNITSPECDocument.UNITSPEC.UNITS units = unitSpec.getUNITS();
			
			for (MOSTUnit mostUnit : pMOSTUnits) {
				UNITSPECDocument.UNITSPEC.UNITS.UNIT unit = units.addNewUNIT();
				getUnitExporter().export(_context, unit, mostUnit);
			}
		}
		
		return unitSpec;
	}
	
	public static class UNITExporter {
		public void export (FIBEXPLUSExportContext _context, UNITSPECDocument.UNITSPEC.UNITS.UNIT pUnit, MOSTUnit pMostUnit) {
			// The context's ID for the unit serves both as the ID and, once converted, as the
			// short name, while the unit's own name becomes the display name.
			String unitId = _context.getUnitId(pMostUnit);
			
			pUnit.setID(unitId);
			pUnit.setSHORTNAME(FIBEXExportHelper.convertShortName(unitId));
			pUnit.setDISPLAYNAME(pMostUnit.getName());
		}
	}

	public UNITExporter getUnitExporter () {
		return unitExporter;
	}
	
	public void setUnitExporter (UNITExporter pUnitExporter) {
		unitExporter = pUnitExporter;
	}
}
