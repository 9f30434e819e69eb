/*
 * Builds one AUTOSAR 3.2.2 compu method for a single signal. The constructor turns each sorted
 * logical encoding (error values included) into a LogicalCompuScale and each sorted physical
 * encoding into a PhysicalCompuScale, and keeps the first physical unit it finds. If the signal
 * has an init value that no logical encoding matches, it adds one extra "Init" scale. export322
 * writes all of this as a COMPUMETHOD: logical scales first, then physical scales, then an
 * optional unit reference.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractSignalElement;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.COMPU;
import org.autosar.x322.COMPUMETHOD;
import org.autosar.x322.UNITSUBTYPESENUM;

public class SignalCompuMethod extends AbstractSignalElement
{
    /**
     * Filled only by the constructor; the list order is the order in which the scales are
     * exported.
     */
    private final List<LogicalCompuScale> logCompuScales = new ArrayList<>();
    private final List<PhysicalCompuScale> phyCompuScales = new ArrayList<>();
    /**
     * Short name of the first physical encoding that carries a unit; stays null when no encoding
     * has one.
     */
    private String unit;
    private static final String DATA_TYPE_UNIT = "/DataType/Unit/";
    private static final String CM = "CM_";
    private static final String INIT_STRING = "Init";
    private static final String UNIT_STRING = "Unit_";

    public SignalCompuMethod(final AutosarExportModel32 _model, final AbstractModelElement _parent, final Signal _signal)
    {
        super(_model, _parent, _signal);
        // The short name is the signal's element short name with a "CM_" prefix.
        setShortNameFromElement(CM, (String) null, _signal);
        description = _signal.getDescription();
        boolean hasInitValueInEncodingAttributes = false;
        if (_signal.getEncodingAttributes() != null)
        {
            for (final SignalEncodingLogicalValue logValue : CommonAutosarModel.sort(_signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue()))
            {
                // The init value is compared by equals against every logical value. Any match
                // means the separate "Init" scale below is not needed.
                if (_signal.getInitValue(_model.getCfg()) != null && _signal.getInitValue(_model.getCfg()).equals(logValue.getValue()))
                {
                    hasInitValueInEncodingAttributes = true;
                }
                // Every logical value gets its own scale, whether or not it matches the init
                // value.
                logCompuScales.add(new LogicalCompuScale(_model, this, logValue));
            }
            for (final SignalEncodingPhysicalRange physValue : CommonAutosarModel.sort(_signal.getEncodingAttributes().getPhysicalEncodings()))
            {
                phyCompuScales.add(new PhysicalCompuScale(_model, this, physValue));
                // Only the first unit in sorted order is kept. For example, ranges sorted with
                // units null, km/h, m/s give a unit taken from km/h.
                if (physValue.getUnit() != null && unit == null)
                {
                    unit = getShortNameFromElement(physValue.getUnit());
                }
            }
        }
        // This branch also runs when there are no encoding attributes at all. In that case a
        // non-null init value still produces the "Init" scale.
        if (!hasInitValueInEncodingAttributes)
        {
            if (_signal.getInitValue(_model.getCfg()) != null)
            {
                logCompuScales.add(new LogicalCompuScale(_model, this, INIT_STRING, _signal));
            }
        }
    }

    /**
     * Exports this {@link SignalCompuMethod} to a new {@link COMPUMETHOD} element.
     *
     * @param _compuMethods
     *            The parent of the {@link COMPUMETHOD} element
     */
    public void export322(final AutosarExportContext32 _context, final ARPACKAGE.ELEMENTS _compuMethods)
    {
        final COMPUMETHOD element = registerForUUID(_context, _compuMethods.addNewCOMPUMETHOD());
        element.setSHORTNAME(getShortName());
        final COMPU compuInternal = element.addNewCOMPUINTERNALTOPHYS();
        final COMPU.COMPUSCALES compuScales = compuInternal.addNewCOMPUSCALES();
        // All logical scales are written before any physical scale, in the order the constructor
        // collected them.
        for (final LogicalCompuScale compuScale : logCompuScales)
        {
            compuScale.export322(compuScales.addNewCOMPUSCALE());
        }
        for (final PhysicalCompuScale compuScale : phyCompuScales)
        {
            compuScale.export322(compuScales.addNewCOMPUSCALE());
        }
        // A null or empty unit writes no UNIT-REF.
        if (unit != null && !unit.isEmpty())
        {
            final COMPUMETHOD.UNITREF unitRef = element.addNewUNITREF();

            // The path uses the same "Unit_" prefix as SubPackageUnit. For example, unit "kmh"
            // gives "/DataType/Unit/Unit_kmh".
            final StringBuilder ref = new StringBuilder(DATA_TYPE_UNIT);
            ref.append(UNIT_STRING).append(unit);
            unitRef.setStringValue(ref.toString());
            unitRef.setDEST(UNITSUBTYPESENUM.UNIT);
        }
    }
}
