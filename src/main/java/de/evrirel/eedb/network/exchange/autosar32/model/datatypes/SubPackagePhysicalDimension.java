/*
 * Gathers the distinct units for the "PhysicalDimension" package from the physical encodings of
 * every valid signal. An SI unit is taken as is, but only if it is active. A non-SI unit is
 * replaced by its physical dimension, and only if that dimension exists and is active. Duplicates
 * are merged: when a unit with the matching "PD_" short name already exists, the signal is added
 * as a reference to that Unit instead of creating a new one. export322 writes the collected units
 * that are in the ECU extract.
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

public class SubPackagePhysicalDimension extends AbstractModelElement
{
    /**
     * Each entry is unique by short name and carries the names of every signal that refers to it.
     */
    private final List<Unit> units = new ArrayList<>();
    private static final String PHYSICAL_DIMENSION = "PhysicalDimension";
    /**
     * The duplicate check expects a Unit's short name to be "PD_" followed by the element short
     * name of the unit or dimension.
     */
    private static final String PD = "PD_";

    public SubPackagePhysicalDimension(final AutosarExportModel32 _model, final AbstractModelElement _parent)
    {
        super(_model, _parent);
        setShortNameFromConstant(PHYSICAL_DIMENSION);
        setUuidDiscriminator(PHYSICAL_DIMENSION);

        for (final Signal signal : _model.getValidSignals())
        {
            // Computed once per signal and recorded as the signal reference on whichever Unit the
            // encoding maps to.
            final String signalName = getShortNameFromElement(signal);
            if (signal.getEncodingAttributes() != null)
            {
                for (final SignalEncodingPhysicalRange physValue : signal.getEncodingAttributes().getPhysicalEncodings())
                {
                    if (physValue.getUnit() == null)
                    {
                        continue;
                    }
                    // An inactive SI unit is dropped completely; because isSIUnit is true, it
                    // never falls through to the dimension branch. For example, a non-SI km/h
                    // whose dimension is active adds that dimension, not km/h itself.
                    final boolean isSIUnit = physValue.getUnit().isSiUnit();
                    if (isSIUnit && physValue.getUnit().isActive(_model.getCfg()))
                    {
                        addToUnitList(physValue.getUnit(), signalName);
                    }
                    else if (!isSIUnit && physValue.getUnit().getPhysicalDimension() != null
                            && physValue.getUnit().getPhysicalDimension().isActive(_model.getCfg()))
                    {
                        addToUnitList(physValue.getUnit().getPhysicalDimension(), signalName);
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
     * This check has a side effect. When a matching Unit already exists, the signal is added to it
     * and false is returned, so only the first signal to use a unit creates the Unit. The search
     * is a linear scan over the units collected so far.
     */
    private boolean isValidUnit(final MOSTUnit _mostUnit, final String _signalName)
    {
        for (final Unit unit : units)
        {
            if (StringUtilities.equals(unit.getShortName(), PD + getShortNameFromElement(_mostUnit)))
            {
                unit.addSignalReference(_signalName);
                return false;
            }
        }
        return true;
    }

    /**
     * Exports this {@link SubPackagePhysicalDimension} to a new
     * {@link ARPACKAGE} element.
     *
     * @param _subPackages
     *            The parent of the {@link ARPACKAGE} element
     */
    public void export322(final AutosarExportContext32 _context, final ARPACKAGE.SUBPACKAGES _subPackages)
    {
        final ARPACKAGE physicalDimensionsPackage = registerForUUID(_context, _subPackages.addNewARPACKAGE());
        // The package short name is the constant itself, not the value returned by getShortName().
        physicalDimensionsPackage.setSHORTNAME(PHYSICAL_DIMENSION);

        final ARPACKAGE.ELEMENTS physicalDimensionsElements = physicalDimensionsPackage.addNewELEMENTS();
        for (final Unit unit : units)
        {
            // Units are collected for all valid signals; the ECU extract filter is applied only
            // here.
            if (unit.isInEcuExtract(_context))
            {
                unit.export322(_context, physicalDimensionsElements);
            }
        }
    }
}
