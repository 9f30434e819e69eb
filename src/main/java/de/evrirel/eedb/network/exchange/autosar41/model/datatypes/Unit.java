package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.tellevo.util.StringUtilities;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.PHYSICALDIMENSIONSUBTYPESENUM;
import org.autosar.schema.r40.SINGLELANGUAGEUNITNAMES;
import org.autosar.schema.r40.UNIT;

/**
 * Class for Unit Objects in ISARA.
 * 
 *
 */
public class Unit extends AbstractUnit {

	/**
	 * Short-name prefix. It is shared with calcShortName, so references built elsewhere match the
	 * exported name.
	 */
	private static final String Unit = "Unit_";

	/**
	 * Constructor for Unit Objects.
	 * 
	 * @param exportModel
	 *            the model.
	 * @param parent
	 *            the parent AbstractModelElement Object.
	 * @param unit
	 *            MOSTunit Object.
	 */
	public Unit(final AutosarExportModel41 exportModel, final AbstractModelElement parent,
			final MOSTUnit unit) {
		// The filters use only the buses and ECUs that use this exact unit, unlike
		// PhysicalDimension, which collects across the whole dimension.
		super(exportModel, parent,
				FilterFactory.createBusFilter(exportModel.getBussesByUnit(unit)),
				FilterFactory.createEcuFilter(exportModel.getEcusByUnit(unit)), unit);
		// names
		setShortNameFromElement(Unit, (String) null, unit);
	}

	/**
	 * Exports Unit Object
	 * @param context the current Context for UUIDs.
	 * @param packageElements the Packages Elements Object.
	 */
	@Override
	protected void exportInternal(final AutosarExportContext41 context, final ARPACKAGE.ELEMENTS packageElements) {

		final UNIT unit = registerForUUID(context, packageElements.addNewUNIT());
		unit.addNewSHORTNAME().setStringValue(getShortName());

		// displayname
		if (!StringUtilities.isEmpty(displayName)) {
			SINGLELANGUAGEUNITNAMES display = unit.addNewDISPLAYNAME();
			setText(display, displayName);
		}

		// factor
		if (siToUnitFactor != null) {
			unit.addNewFACTORSITOUNIT().setStringValue(String.valueOf(siToUnitFactor));
		}

		// OFFSET
		if (siToUnitOffset != null) {
			unit.addNewOFFSETSITOUNIT().setStringValue(String.valueOf(siToUnitOffset));
		}

		// The referenced dimension is looked up by short name as an AbstractUnit and must already
		// be in the model.
		if (physicalDimensionRef != null) {
			AbstractUnit physicalDimension = getModel().getElementByClassAndShortName(AbstractUnit.class, physicalDimensionRef);
			UNIT.PHYSICALDIMENSIONREF physicalDimensionPathRef = unit.addNewPHYSICALDIMENSIONREF();
			physicalDimensionPathRef.setDEST(PHYSICALDIMENSIONSUBTYPESENUM.PHYSICAL_DIMENSION);
			setText(physicalDimensionPathRef, physicalDimension.getPath());
		}
	}

	/**
	 * Adds prefix Unit_ to a string
	 * 
	 * @param unit value
	 * @return concatenated String
	 */
	 public static String calcShortName(String unit) {
		return Unit + unit;
	}

}
