/*
 * Collects one DataConstraintRule for each valid signal that is an integer signal and has at least
 * one logical or physical encoding, or an init value. The rules are created once in the
 * constructor. export322 writes them into a "Constraints" ARPACKAGE, keeping only those that are
 * in the ECU extract of the given export context.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;

public class SubPackageConstraints extends AbstractModelElement
{
    /**
     * Holds one rule per qualifying signal, in the order of the model's valid signals.
     */
    private final List<DataConstraintRule> dataConstraintRules = new ArrayList<>();
    private static final String CONSTRAINTS = "Constraints";

    public SubPackageConstraints(final AutosarExportModel32 _model, final AbstractModelElement _parent)
    {
        super(_model, _parent);
        setShortNameFromConstant(CONSTRAINTS);
        setUuidDiscriminator(CONSTRAINTS);
        for (final Signal signal : _model.getValidSignals())
        {
            // The integer check runs first; the encoding check is only evaluated for integer
            // signals.
            if (AutosarExportHelper.isIntegerSignal(signal))
            {
                if (hasEncodings(signal, _model.getCfg()))
                {
                    dataConstraintRules.add(new DataConstraintRule(_model, this, signal));
                }
            }

        }
    }

    /**
     * Returns false only when there are no logical encodings, no physical encodings and no init
     * value. Missing encoding attributes count as having no logical and no physical encodings.
     */
    private boolean hasEncodings(final Signal _signal, final Configuration _cfg)
    {
        // Because && binds tighter than ||, this reads as (no attributes OR (no logical AND no
        // physical)) AND no init value. For example, attributes with no logical encodings, one
        // physical range and a null init value give false here, so the method returns true.
        if ((_signal.getEncodingAttributes() == null
                || _signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue().isEmpty()
                && _signal.getEncodingAttributes().getPhysicalEncodings().isEmpty()) && _signal.getInitValue(_cfg) == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Exports this {@link SubPackageConstraints} to a new {@link ARPACKAGE}
     * element.
     *
     * @param _subPackages
     *            The parent of the {@link ARPACKAGE} element
     */
    public void export322(final AutosarExportContext32 _context, final ARPACKAGE.SUBPACKAGES _subPackages)
    {
        final ARPACKAGE dataConstraintSubpackage = registerForUUID(_context, _subPackages.addNewARPACKAGE());
        dataConstraintSubpackage.setSHORTNAME(getShortName());

        final ARPACKAGE.ELEMENTS elements = dataConstraintSubpackage.addNewELEMENTS();
        for (final DataConstraintRule dataConstraint : dataConstraintRules)
        {
            // Rules are built for every qualifying signal, but the ECU extract filter is applied
            // only at export time.
            if (dataConstraint.isInEcuExtract(_context))
            {
                dataConstraint.export322(_context, elements);
            }
        }
    }
}
