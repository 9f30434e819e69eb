/*
 * Collects the physical dimensions needed by the valid signals' physical encodings. For a non-SI
 * unit it takes the unit's physical dimension, for an SI unit the unit itself, in each case only
 * if that element is active in the configuration. A candidate is dropped if an already collected
 * dimension has the short name "PD_" followed by the candidate's short name. Export writes the
 * survivors, in first-seen order, into one ARPACKAGE.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.PhysicalDimension;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackagePhysicalDimension extends AbstractPackage {

	private static final String PHYSICAL_DIMENSION = "PhysicalDimension";
	/**
	 * Holds dimensions in the order they were first met, which is also the export order.
	 */
	private final List<PhysicalDimension> pDimensions = new ArrayList<PhysicalDimension>();
	/**
	 * Prefix added to a unit's short name before comparing it with the short names of collected
	 * dimensions.
	 */
	private static final String PD = "PD_";

	public PackagePhysicalDimension(AutosarExportModel41 model, AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(PHYSICAL_DIMENSION);
		setUuidDiscriminator(PHYSICAL_DIMENSION);
		for (Signal signal : model.getValidSignals()) {
			// Signals without encoding attributes, and ranges without a unit, contribute nothing.
			if (signal.getEncodingAttributes() != null) {
				for (SignalEncodingPhysicalRange physValue : signal.getEncodingAttributes().getPhysicalEncodings()) {
					if (physValue.getUnit() == null) {
						continue;
					}

					boolean isSIUnit = physValue.getUnit().isSiUnit();
					// For a non-SI unit the referenced physical dimension is used; if that
					// dimension is missing or inactive, the range adds nothing.
					if (!isSIUnit) {
						// add physical dimension value
						if (physValue.getUnit().getPhysicalDimension() != null
								&& physValue.getUnit().getPhysicalDimension().isActive(model.getCfg())) {
							addToUnitList(physValue.getUnit().getPhysicalDimension());
						}
					} else {
						// add unit value
						if (physValue.getUnit().isActive(model.getCfg())) {
							addToUnitList(physValue.getUnit());
						}
					}
				}
			}
		}
	}

	private void addToUnitList(MOSTUnit mostUnit) {
		if (isValidUnit(mostUnit)) {
			pDimensions.add(new PhysicalDimension(getModel(), this, mostUnit));
		}
	}

	/**
	 * Linear scan of the collected list: a unit whose "PD_" name is already present is rejected.
	 * For example, two signals using the same unit add it only once, and the second call costs a
	 * comparison against every collected entry.
	 */
	private boolean isValidUnit(MOSTUnit mostUnit) {
		for (PhysicalDimension p : pDimensions) {
			if (StringUtilities.equals(p.getShortName(), PD + getShortNameFromElement(mostUnit))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void exportInternal(AutosarExportContext41 context, AUTOSAR.ARPACKAGES packages) {
		ARPACKAGE physicalDimensionsPackage = registerForUUID(context, packages.addNewARPACKAGE());
		physicalDimensionsPackage.addNewSHORTNAME().setStringValue(getShortName());
		ARPACKAGE.ELEMENTS physicalDimensionsElements = physicalDimensionsPackage.addNewELEMENTS();

		for (PhysicalDimension p : pDimensions) {
			p.export(context, physicalDimensionsElements);
		}

	}

}
