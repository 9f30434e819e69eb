/*
 * Creates the "Semantics" package of compu methods. The constructor builds a SignalCompuMethod for
 * every valid signal that is not opaque and has a physical encoding, a logical encoding (error
 * values included) or an init value. export322 writes these methods into one ARPACKAGE, skipping
 * any method that is not in the ECU extract of the export context.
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

/**
 * Class to create the package Semantics
 */
public class SubPackageSemantics extends AbstractModelElement
{
    /**
     * One compu method per accepted signal, kept in the order of the model's valid signals.
     */
    private final List<SignalCompuMethod> compuMethods = new ArrayList<>();
    private static final String SEMANTICS = "Semantics";

    /**
     * Constructor of {@link SubPackageSemantics}
     */
    public SubPackageSemantics(final AutosarExportModel32 _model, final AbstractModelElement _parent)
    {
        super(_model, _parent);
        setShortNameFromConstant(SEMANTICS);
        setUuidDiscriminator(SEMANTICS);
        for (final Signal signal : _model.getValidSignals())
        {
            // The opaque check comes first, so isValidSignal is only evaluated for non-opaque
            // signals.
            if (!AutosarExportHelper.isOpaqueSignal(signal) && isValidSignal(signal, _model.getCfg()))
            {
                compuMethods.add(new SignalCompuMethod(_model, this, signal));
            }
        }
    }

    /**
     * Exports this {@link SubPackageSemantics} to a new {@link ARPACKAGE}
     * element.
     *
     * @param _subPackages
     *            The parent of the {@link ARPACKAGE} element
     */
    public void export322(final AutosarExportContext32 _context, final ARPACKAGE.SUBPACKAGES _subPackages)
    {
        final ARPACKAGE semanticsSubpackage = registerForUUID(_context, _subPackages.addNewARPACKAGE());
        semanticsSubpackage.setSHORTNAME(getShortName());

        final ARPACKAGE.ELEMENTS elements = semanticsSubpackage.addNewELEMENTS();
        for (final SignalCompuMethod compuMethod : compuMethods)
        {
            if (compuMethod.isInEcuExtract(_context))
            {
                compuMethod.export322(_context, elements);
            }
        }
    }

    /**
     * Returns false only when all three are missing. Unlike SubPackageConstraints, the encodings
     * are read directly from the Signal rather than through getEncodingAttributes(). For example,
     * a signal with no encodings but an init value is kept and gets a single "Init" scale.
     */
    private boolean isValidSignal(final Signal _signal, final Configuration _cfg)
    {
        if (_signal.getPhysicalEncodings().isEmpty() && _signal.getLogicalEncodingsWithErrorValue().isEmpty()
                && _signal.getInitValue(_cfg) == null)
        {
            return false;
        }

        return true;
    }
}
