/*
 * Builds the Unit package. The constructor visits each valid signal that has encoding attributes,
 * and every physical encoding range with a non-null unit that is active in the configuration
 * offers that unit. Each unit is kept once, with duplicates found by short name. The export writes
 * one element per kept unit under a single package.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.Unit;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * Unit package.
 */
public class PackageUnit extends AbstractPackage {
    /**
     * Name of the package.
     */
    private static final String UNIT = "Unit"; //$NON-NLS-1$
    /**
     * Prefix for Unit.
     */
    private static final String PREFIX = "Unit_"; //$NON-NLS-1$

    /**
     * Units.
     */
    private final List<Unit> units = new ArrayList<>();

    /**
     * Creates a new instance.
     * @param model the model to export
     * @param parent the parent element
     */
    public PackageUnit(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
        super(model, parent);
        setShortNameFromConstant(UNIT);
        setUuidDiscriminator(UNIT);
        // Signals are not sorted here, so units keep the order in which getValidSignals returns
        // the signals, and the first signal referencing a unit fixes its position.
        for (Signal signal : model.getValidSignals()) {
            if (signal.getEncodingAttributes() != null) {
                for (final SignalEncodingPhysicalRange physValue : signal.getEncodingAttributes()
                        .getPhysicalEncodings()) {
                    if (physValue.getUnit() != null && physValue.getUnit().isActive(model.getCfg())) {
                        addToUnitList(physValue.getUnit());
                    }
                }
            }
        }
    }

    /**
     * Adds a unit to the unit list.
     * @param pUnit the unit to check
     */
    private void addToUnitList(final MOSTUnit pUnit) {
        if (isValidUnit(pUnit)) {
            units.add(new Unit(getModel(), this, pUnit));
        }
    }

    /**
     * Is the unit valid.
     * @param pUnit the unit to check
     * @return result
     */
    private boolean isValidUnit(final MOSTUnit pUnit) {
        for (Unit u : units) {
            // A unit counts as a duplicate when a Unit already in the list has the short name
            // "Unit_" followed by this unit's element short name; for example, if two signals both
            // reference a unit named V, the first adds it and the second finds Unit_V and is
            // skipped. The scan is linear, once per offered unit.
            if (StringUtilities.equals(u.getShortName(), PREFIX + getShortNameFromElement(pUnit))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
        // The package and its ELEMENTS container are written even when no unit was collected.
        final ARPACKAGE unitPkg = registerForUUID(context, packages.addNewARPACKAGE());
        unitPkg.addNewSHORTNAME().setStringValue(getShortName());
        final ARPACKAGE.ELEMENTS unitElements = unitPkg.addNewELEMENTS();
        for (Unit u : units) {
            u.export(context, unitElements);
        }
    }
}
