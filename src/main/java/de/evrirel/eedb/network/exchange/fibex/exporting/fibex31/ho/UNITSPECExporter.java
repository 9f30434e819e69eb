/*
 * Builds the FIBEX 3.1 UNIT-SPEC section inside a processing-information element from a collection
 * of MOST units. Units flagged as SI become physical-dimension entries and the rest become unit
 * entries, each filled by a replaceable nested exporter that copies names, description and numeric
 * attributes. IDs for both kinds come from the export context's getUnitId, so a unit's reference
 * to its physical dimension resolves only when the context yields the same ID for that dimension
 * object in both calls.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.tellevo.util.StringUtilities;

import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.PHYSICALDIMENSION;
import fibex3.net.asam.xml.UNIT;
import fibex3.net.asam.xml.UNITSPECDocument;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;

import java.util.Collection;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlTokenSource;

public class UNITSPECExporter {

	/**
	 * Default exporter for single entries; export reads it through getUnitExporter, so a
	 * replacement passed to setUnitExporter takes effect on the next call.
	 */
	private UNITExporter unitExporter = new UNITExporter();

	/**
	 * Returns null and touches nothing when pMOSTUnits is empty; otherwise appends to any
	 * UNIT-SPEC already present, so calling twice with the same units adds duplicate entries.
	 */
	public UNITSPECDocument.UNITSPEC export(FIBEX31ExportContext _context, PROCESSINGINFORMATION pProcessingInformation, Collection<MOSTUnit> pMOSTUnits) {
		UNITSPECDocument.UNITSPEC unitSpec = null;
		if (!pMOSTUnits.isEmpty()) {
			// Created lazily and then read back through the getter, so an existing element is kept
			// rather than replaced.
			if (pProcessingInformation.getUNITSPEC() == null) {
				pProcessingInformation.addNewUNITSPEC();
			}
			unitSpec = pProcessingInformation.getUNITSPEC();

			UNITSPECDocument.UNITSPEC.PHYSICALDIMENSIONS physicalDimensions;
			if (unitSpec.getPHYSICALDIMENSIONS() == null) {
				physicalDimensions = unitSpec.addNewPHYSICALDIMENSIONS();
			} else {
				physicalDimensions = unitSpec.getPHYSICALDIMENSIONS();
			}
			for (MOSTUnit mostUnit : pMOSTUnits) {
				// Two passes over the same collection write SI units first as physical dimensions
				// and then the remaining units, so dimensions precede units in the output whatever
				// the input order.
				if (mostUnit.isSiUnit()) {
					PHYSICALDIMENSION physicalDimension = physicalDimensions.addNewPHYSICALDIMENSION();
					getUnitExporter().export(_context, physicalDimension, mostUnit);
				}
			}
			// The container was created unconditionally above, so it is dropped again when no unit
			// was SI; three non-SI units, for example, leave no PHYSICALDIMENSIONS element.
			if (unitSpec.getPHYSICALDIMENSIONS().sizeOfPHYSICALDIMENSIONArray() == 0) {
				unitSpec.unsetPHYSICALDIMENSIONS();
			}

			UNITSPECDocument.UNITSPEC.UNITS units;
			if (unitSpec.getUNITS() == null) {
				units = unitSpec.addNewUNITS();
			} else {
				units = unitSpec.getUNITS();
			}
			for (MOSTUnit mostUnit : pMOSTUnits) {
				if (!mostUnit.isSiUnit()) {
					UNIT unit = units.addNewUNIT();
					getUnitExporter().export(_context, unit, mostUnit);
				}
			}
		}
		return unitSpec;
	}

	/**
	 * Sets element text through a temporary cursor, used for DESC; dispose releases the cursor
	 * once the text is written.
	 */
	private static void setValue(XmlTokenSource tag, String text) {
		XmlCursor curr = tag.newCursor();
		curr.setTextValue(text);
		curr.dispose();
	}

	public static class UNITExporter {

		/**
		 * Strings are copied only when non-empty, and numbers and the dimension reference only
		 * when non-null, so an absent value produces no element rather than an empty one.
		 */
		public void export(FIBEX31ExportContext _context, UNIT unit, MOSTUnit mostUnit) {
			unit.setID(_context.getUnitId(mostUnit));
			if (StringUtilities.isNotEmpty(mostUnit.getShortName())) {
				unit.setSHORTNAME(mostUnit.getShortName());
			}
			if (StringUtilities.isNotEmpty(mostUnit.getDescription())) {
				DESCDocument.DESC desc = unit.addNewDESC();
				setValue(desc, mostUnit.getDescription());
			}
			if (StringUtilities.isNotEmpty(mostUnit.getDisplayName())) {
				unit.setDISPLAYNAME(mostUnit.getDisplayName());
			}
			if (mostUnit.getFactorSiToUnit() != null) {
				unit.setFACTORSITOUNIT(mostUnit.getFactorSiToUnit());
			}
			if (mostUnit.getOffsetSiToUnit() != null) {
				unit.setOFFSETSITOUNIT(mostUnit.getOffsetSiToUnit());
			}
			// The IDREF uses the same getUnitId call that gives the dimension its own ID in the
			// other overload, which links this unit to that PHYSICALDIMENSION entry.
			if (mostUnit.getPhysicalDimension() != null) {
				UNIT.PHYSICALDIMENSIONREF ref = unit.addNewPHYSICALDIMENSIONREF();
				ref.setIDREF(_context.getUnitId(mostUnit.getPhysicalDimension()));
			}
		}

		/**
		 * Each of the seven exponents is written only when set, so a velocity-like dimension with
		 * length 1 and time -1 yields just LENGTH-EXP and TIME-EXP.
		 */
		public void export(FIBEX31ExportContext _context, PHYSICALDIMENSION physicalDimension, MOSTUnit unit) {
			physicalDimension.setID(_context.getUnitId(unit));
			if (StringUtilities.isNotEmpty(unit.getShortName())) {
				physicalDimension.setSHORTNAME(unit.getShortName());
			}
			if (StringUtilities.isNotEmpty(unit.getDescription())) {
				DESCDocument.DESC desc = physicalDimension.addNewDESC();
				setValue(desc, unit.getDescription());
			}
			if (unit.getLengthExp() != null) {
				physicalDimension.setLENGTHEXP(unit.getLengthExp());
			}
			if (unit.getMassExp() != null) {
				physicalDimension.setMASSEXP(unit.getMassExp());
			}
			if (unit.getTimeExp() != null) {
				physicalDimension.setTIMEEXP(unit.getTimeExp());
			}
			if (unit.getCurrentExp() != null) {
				physicalDimension.setCURRENTEXP(unit.getCurrentExp());
			}
			if (unit.getTemperatureExp() != null) {
				physicalDimension.setTEMPERATUREEXP(unit.getTemperatureExp());
			}
			if (unit.getMolarAmountExp() != null) {
				physicalDimension.setMOLARAMOUNTEXP(unit.getMolarAmountExp());
			}
			if (unit.getLuminousIntensityExp() != null) {
				physicalDimension.setLUMINOUSINTENSITYEXP(unit.getLuminousIntensityExp());
			}
		}

	}

	public UNITExporter getUnitExporter() {
		return unitExporter;
	}

	public void setUnitExporter(UNITExporter pUnitExporter) {
		unitExporter = pUnitExporter;
	}
}
