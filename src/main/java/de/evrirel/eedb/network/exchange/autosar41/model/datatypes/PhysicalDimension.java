/*
 * Builds the AUTOSAR PHYSICAL-DIMENSION element for a MOSTUnit. The constructor limits export to
 * the busses and ECUs that use units referring to this unit's physical dimension, and names the
 * element with the "PD_" prefix. exportInternal writes the short name, then one exponent element
 * for each base quantity whose exponent field from AbstractUnit is set.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.PHYSICALDIMENSION;

/**
 * Class for Physical Dimension Objects in AUTOSAR.
 * 
 *
 */
public class PhysicalDimension extends AbstractUnit {

	/**
	 * Constructor for Physical Dimension Object.
	 * 
	 * @param exportModel
	 *            the model.
	 * @param parent
	 *            the parent AbstractModelElement.
	 * @param unit
	 *            MOSTUnit object.
	 */
	public PhysicalDimension(final AutosarExportModel41 exportModel, final AbstractModelElement parent,
			final MOSTUnit unit) {
		// The bus and ECU filters are derived from the units that point back to this unit's
		// physical dimension, whereas Unit builds its filters from the unit itself.
		super(exportModel, parent,
				FilterFactory.createBusFilter(exportModel.getBussesByUnits(unit.getBackPhysicalDimension())),
				FilterFactory.createEcuFilter(exportModel.getEcusByUnits(unit.getBackPhysicalDimension())), unit);
		setShortNameFromElement("PD_", (String) null, unit);
	}

	/**
	 * @param context
	 *            the current AutosarExportContext41 with all previous UUIDs.
	 * @param packageElements
	 *            the ELEMENTS object pulled out of the Physical Dimension Objects
	 *            ARPackage.
	 */
	@Override
	protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS packageElements) {
		// registerForUUID receives the new element together with the context and returns it, so
		// the short name and exponents are added to that registered element.
		PHYSICALDIMENSION physical = registerForUUID(context, packageElements.addNewPHYSICALDIMENSION());
		physical.addNewSHORTNAME().setStringValue(getShortName());
		// A null exponent leaves its element out rather than writing 0, and intValue writes each
		// set exponent as a whole number. For an acceleration, length 1 and time -2 give
		// LENGTH-EXP 1 and TIME-EXP -2.
		if (expLength != null) {
			physical.addNewLENGTHEXP().setStringValue(String.valueOf(expLength.intValue()));
		}
		if (expMass != null) {
			physical.addNewMASSEXP().setStringValue(String.valueOf(expMass.intValue()));
		}
		if (expTime != null) {
			physical.addNewTIMEEXP().setStringValue(String.valueOf(expTime.intValue()));
		}
		if (expCurrent != null) {
			physical.addNewCURRENTEXP().setStringValue(String.valueOf(expCurrent.intValue()));
		}
		if (expTemperature != null) {
			physical.addNewTEMPERATUREEXP().setStringValue(String.valueOf(expTemperature.intValue()));
		}
		if (expMolarAmount != null) {
			physical.addNewMOLARAMOUNTEXP().setStringValue(String.valueOf(expMolarAmount.intValue()));
		}
		if (expLuminIntensity != null) {
			physical.addNewLUMINOUSINTENSITYEXP().setStringValue(String.valueOf(expLuminIntensity.intValue()));
		}
	}

}
