/*
 * Turns one MOST unit into one AUTOSAR 3.2 element, either a physical dimension or a unit. The
 * constructor and export322 use the same test to choose: an SI unit whose parent is a
 * SubPackagePhysicalDimension becomes a dimension, and anything else becomes a unit. The
 * constructor checks each needed value from the source unit with checkForNullException and stores
 * it in a field. export322 later writes only the fields that are not null into a new entry in the
 * package's ELEMENTS list. The signal names gathered here decide whether the element counts as
 * part of an ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.PHYSICALDIMENSION;
import org.autosar.x322.PHYSICALDIMENSIONSUBTYPESENUM;
import org.autosar.x322.SLDATA3;
import org.autosar.x322.UNIT;

public class Unit extends AbstractModelElement implements IECUFilterable {
	/**
	 * Label pairs for the factor and offset checks: the "unit." strings and the "UNIT > " strings
	 * are passed as the two label arguments of checkForNullException.
	 */
	private static final String	UNIT_OFFSET_SI_TO_UNIT2	= "UNIT > OFFSET-SI-TO-UNIT";
	private static final String UNIT_FACTOR_SI_TO_UNIT2 = "UNIT > FACTOR-SI-TO-UNIT";
	private static final String UNIT_OFFSET_SI_TO_UNIT = "unit.offsetSiToUnit";
	private static final String UNIT_FACTOR_SI_TO_UNIT = "unit.factorSiToUnit";
	/**
	 * Holds "PD_" plus the dimension's short name and is set only for non-SI units whose dimension
	 * is active in the configuration. When it stays null, no dimension reference is exported.
	 */
	String physicalDimensionRef;
	String displayName;
	/**
	 * Set only in the non-SI unit branch; left null for SI units.
	 */
	private Double siToUnitFactor;
	private Double siToUnitOffset;
	/**
	 * The seven exponents are filled only when this instance becomes a physical dimension.
	 */
	private Double expLength;
	private Double expMass;
	private Double expTime;
	private Double expCurrent;
	private Double expTemperature;
	private Double expMolarAmount;
	private Double expLuminIntensity;
	private final boolean                    siUnit;

	/**
	 * Every signal that uses this unit; the set keeps a repeated name only once.
	 */
	private final Set<String>                signalNames = new HashSet<>();

	/**
	 * Short-name prefixes: "PD_" for physical dimensions and "Unit_" for units.
	 */
	private static final String PD   = "PD_";
	private static final String Unit = "Unit_";

	public Unit(AutosarExportModel32 model, final AbstractModelElement parent, final MOSTUnit unit, final String signalName) {
		super(model, parent, unit);
		initVersion(unit);
		siUnit = unit.isSiUnit();
		// The same condition is tested again in export322, so the fields filled here match the
		// element type written later.
		if (siUnit && parent instanceof SubPackagePhysicalDimension) {
			setShortNameFromElement(PD, "", unit);
			expLength = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.lengthExp", "PHYSICAL-DIMENSION > LENGTH-EXP", unit.getLengthExp());
			expMass = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.massExp", "PHYSICAL-DIMENSION > MASS-EXP", unit.getMassExp());
			expTime = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.timeExp", "PHYSICAL-DIMENSION > TIME-EXP", unit.getTimeExp());
			expCurrent = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.currentExp", "PHYSICAL-DIMENSION > CURRENT-EXP", unit.getCurrentExp());
			expTemperature = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.temperatureExp", "PHYSICAL-DIMENSION > TEMPERATURE-EXP", unit.getTemperatureExp());
			expMolarAmount = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.molarAmountExp", "PHYSICAL-DIMENSION > MOLAR-AMOUNT-EXP", unit.getMolarAmountExp());
			expLuminIntensity = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.luminousIntensityExp", "PHYSICAL-DIMENSION > LUMINOUS-INTENSITY-EXP", unit.getLuminousIntensityExp());
		} else {
			// An SI unit under any other parent gets the "Unit_" prefix but no factor, offset,
			// display name or dimension reference.
			setShortNameFromElement(Unit, "", unit);
			if (!siUnit) {
				siToUnitFactor = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, UNIT_FACTOR_SI_TO_UNIT, UNIT_FACTOR_SI_TO_UNIT2, unit.getFactorSiToUnit());
				siToUnitOffset = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, UNIT_OFFSET_SI_TO_UNIT, UNIT_OFFSET_SI_TO_UNIT2, unit.getOffsetSiToUnit());
				displayName = checkForNullException(AutosarValidationException.TYPE.ERROR, unit, "unit.displayName", "UNIT > DISPLAY-NAME", unit.getDisplayName());
				// The dimension is stored as a short name here and only turned into a path at
				// export time.
				if (unit.getPhysicalDimension() != null && unit.getPhysicalDimension().isActive(model.getCfg())) {
					physicalDimensionRef = PD + getShortNameFromElement(unit.getPhysicalDimension());
				}
			}
		}
		// The signal that caused this unit to be created; later users are added through
		// addSignalReference.
		addSignalReference(signalName);
	}

	public void export322(AutosarExportContext32 _context, final ARPACKAGE.ELEMENTS elements) {
		if (siUnit && parent instanceof SubPackagePhysicalDimension) {
			exportPhysicalDimension322(_context, elements);
		} else {
			exportUnit322(_context, elements);
		}
	}

	private void exportUnit322(AutosarExportContext32 _context, final ARPACKAGE.ELEMENTS elements) {
		// registerForUUID returns the element it is given, so the new UNIT can be filled directly.
		final UNIT element = registerForUUID(_context, elements.addNewUNIT());
		element.setSHORTNAME(getShortName());

		// An empty display name writes no DISPLAY-NAME element at all.
		if (!StringUtilities.isEmpty(displayName)) {
			final SLDATA3 display = element.addNewDISPLAYNAME();
			setText(display, displayName);
		}
		if (siToUnitFactor != null) {
			element.setFACTORSITOUNIT(siToUnitFactor);
		}
		if (siToUnitOffset != null) {
			element.setOFFSETSITOUNIT(siToUnitOffset);
		}
		if (physicalDimensionRef != null) {
			// Physical dimensions are Unit instances with a "PD_" short name, so the reference is
			// looked up among Unit elements. That element's path becomes the reference text, and
			// DEST marks the target as a physical dimension.
			final Unit unit = getModel().getElementByClassAndShortName(Unit.class, physicalDimensionRef);
			final UNIT.PHYSICALDIMENSIONREF physRef = element.addNewPHYSICALDIMENSIONREF();
			physRef.setDEST(PHYSICALDIMENSIONSUBTYPESENUM.PHYSICAL_DIMENSION);
			setText(physRef, unit.getPath());
		}
	}

	private void exportPhysicalDimension322(AutosarExportContext32 _context, final ARPACKAGE.ELEMENTS elements) {
		final PHYSICALDIMENSION element = registerForUUID(_context, elements.addNewPHYSICALDIMENSION());
		element.setSHORTNAME(getShortName());
		// Exponents are cut to int by intValue, so 1.7 is written as 1 and -2.0 as -2.
		if (expLength != null) {
			element.setLENGTHEXP(BigInteger.valueOf(expLength.intValue()));
		}
		if (expMass != null) {
			element.setMASSEXP(BigInteger.valueOf(expMass.intValue()));
		}
		if (expMass != null) {
			element.setMASSEXP(BigInteger.valueOf(expMass.intValue()));
		}
		if (expTime != null) {
			element.setTIMEEXP(BigInteger.valueOf(expTime.intValue()));
		}
		if (expCurrent != null) {
			element.setCURRENTEXP(BigInteger.valueOf(expCurrent.intValue()));
		}
		if (expTemperature != null) {
			element.setTEMPERATUREEXP(BigInteger.valueOf(expTemperature.intValue()));
		}
		if (expMolarAmount != null) {
			element.setMOLARAMOUNTEXP(BigInteger.valueOf(expMolarAmount.intValue()));
		}
		if (expLuminIntensity != null) {
			element.setLUMINOUSINTENSITYEXP(BigInteger.valueOf(expLuminIntensity.intValue()));
		}
	}

	@Override
	public int hashCode() {
		// Only the display name feeds the hash, which matches equals. With a null name the result
		// is 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + (displayName == null ? 0 : displayName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Unit other = (Unit) obj;
		// Only the display name is compared. Two instances of the same class that both have a null
		// display name are equal, and every physical-dimension element has a null display name.
		if (displayName == null) {
			if (other.displayName != null) {
				return false;
			}
		} else if (!displayName.equals(other.displayName)) {
			return false;
		}
		return true;
	}

	public void addSignalReference(final String signalName) {
		this.signalNames.add(signalName);
	}

	@Override
	public boolean isNativelyInEcuExtract(final AutosarExportContext32 _context) {
		// Returns true as soon as any collected signal is found in the context's ECUs, either as a
		// system signal or through isEcuContains. An empty set gives false.
		for (final String signalName : this.signalNames) {
			if (getModel().isEcuContainsSystemSignal(_context.getEcuHashedNamesUnsorted(), signalName)
					|| getModel().isEcuContains(_context.getEcuHashedNamesUnsorted(), signalName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isSiUnit() {
		return this.siUnit;
	}
}
