/*
 * Gathers the distinct active units used by the physical encodings of all valid signals for the
 * "Unit" package. Each unit is created once. Later signals using a unit with the same
 * "Unit_"-prefixed short name are added as references to the existing Unit. export322 writes the
 * units that are in the ECU extract. The "Unit_" prefix matches the unit reference path that
 * SignalCompuMethod builds.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;

/**
 * The Class SubPackageUnit.
 */
public class SubPackageUnit extends AbstractModelElement
{
    /**
     * Each entry is unique by short name and lists the signals that refer to it.
     */
    private final List<Unit> units = new ArrayList<>();
    private static final String UNIT = "Unit";
    /**
     * The duplicate check expects a Unit's short name to be "Unit_" followed by the unit's element
     * short name.
     */
    private static final String PREFIX = "Unit_";

    /**
     * Constructor of SubPackageUnit.
     */
    public SubPackageUnit(final AutosarExportModel32 _model, final AbstractModelElement _parent)
    {
        super(_model, _parent);
        setShortNameFromConstant(UNIT);
        setUuidDiscriminator(UNIT);

        for (final Signal signal : _model.getValidSignals())
        {
            final String signalName = getShortNameFromElement(signal);
            if (signal.getEncodingAttributes() != null)
            {
                for (final SignalEncodingPhysicalRange physValue : signal.getEncodingAttributes().getPhysicalEncodings())
                {
                    // An inactive unit is skipped. There is no SI or physical-dimension handling
                    // here, unlike SubPackagePhysicalDimension.
                    if (physValue.getUnit() != null && physValue.getUnit().isActive(_model.getCfg()))
                    {
                        addToUnitList(physValue.getUnit(), signalName);
                    }
                }
            }
        }
    }

    private void addToUnitList(final MOSTUnit _mostUnit, final String _signalName)
    {
        if (_mostUnit != null && isValidUnit(_mostUnit, _signalName))
        {
            units.add(new Unit(getModel(), this, _mostUnit, _signalName));
        }
    }

    /**
     * When a Unit with the matching short name already exists, the signal is added to it and false
     * is returned, so no second Unit is created. A linear scan is run for each encoding.
     */
    private boolean isValidUnit(final MOSTUnit _mostUnit, final String _signalName)
    {
        for (final Unit unit : units)
        {
            if (StringUtilities.equals(unit.getShortName(), PREFIX + getShortNameFromElement(_mostUnit)))
            {
                unit.addSignalReference(_signalName);
                return false;
            }
        }
        return true;
    }

    /**
     * Exports this {@link SubPackageUnit} to a new {@link ARPACKAGE} element.
     *
     * @param _subPackages
     *            The parent of the {@link ARPACKAGE} element
     */
    public void export322(final AutosarExportContext32 _context, final ARPACKAGE.SUBPACKAGES _subPackages)
    {
        final ARPACKAGE unitPackage = registerForUUID(_context, _subPackages.addNewARPACKAGE());
        // The package short name is the constant itself, not the value returned by getShortName().
        unitPackage.setSHORTNAME(UNIT);

        final ARPACKAGE.ELEMENTS unitElements = unitPackage.addNewELEMENTS();
        for (final Unit unit : units)
        {
            if (unit.isInEcuExtract(_context))
            {
                unit.export322(_context, unitElements);
            }
        }
    }
}
