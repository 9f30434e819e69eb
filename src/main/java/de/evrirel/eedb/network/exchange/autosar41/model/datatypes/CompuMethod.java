/*
 * Builds the COMPU-METHOD for a signal. The constructor turns the signal's sorted physical
 * encodings into PhysicalCompuScale children and its sorted logical encodings, including the error
 * value, into LogicalCompuScale children. It also keeps the first unit found and takes the
 * category from AutosarExportHelper. exportInternal writes every physical scale and then every
 * logical scale into one COMPU-INTERNAL-TO-PHYS, followed by the unit reference and the category.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.datatypes;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractSignalElement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.COMPU;
import org.autosar.schema.r40.COMPUMETHOD;
import org.autosar.schema.r40.UNITSUBTYPESENUM;

public class CompuMethod extends AbstractSignalElement<ARPACKAGE.ELEMENTS> {

    /**
     * toString gives the text written as CATEGORY; NONE gives an empty string, which
     * exportInternal treats as writing no CATEGORY.
     */
    public enum CATEGORY {
        SCALE_LINEAR("SCALE_LINEAR"),
        TEXTTABLE("TEXTTABLE"),
        SCALE_LINEAR_AND_TEXTTABLE("SCALE_LINEAR_AND_TEXTTABLE"),
        NONE("");

        private String displayString;

        private CATEGORY(String displayString) {
            this.displayString = displayString;
        }

        @Override
        public String toString() {
            return displayString;
        }
    }



    private static final String CM = "CM_";

    private final List<LogicalCompuScale> logCompuScales = new ArrayList<>();
    private final List<PhysicalCompuScale> phyCompuScales = new ArrayList<>();
    /**
     * Short name of the unit of the first physical encoding, in sorted order, that has one; later
     * units are ignored, and it stays null if no encoding has a unit.
     */
    private String unit;
    private String category;

    public CompuMethod(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal) {
        super(model, parent, signal);
        // The short name is CM_ joined to a name derived from the signal.
        setShortNameFromElement(CM, (String) null, signal);
        this.description = signal.getDescription();

        // Without encoding attributes, both scale lists stay empty and unit stays null, so an
        // empty COMPU-SCALES is written.
        if (signal.getEncodingAttributes() != null) {
            for (SignalEncodingLogicalValue logValue : CommonAutosarModel.sort(
                    signal.getEncodingAttributes().getLogicalEncodingsWithErrorValue())) {
                logCompuScales.add(new LogicalCompuScale(model, this, logValue));
            }

            for (SignalEncodingPhysicalRange physValue : CommonAutosarModel.sort(
                    signal.getEncodingAttributes().getPhysicalEncodings())) {
                phyCompuScales.add(new PhysicalCompuScale(model, this, physValue));
                // The null check on unit keeps the first unit found.
                if ((physValue.getUnit() != null) && (unit == null)) {
                    unit = getShortNameFromElement(physValue.getUnit());
                }
            }
        }
        category = AutosarExportHelper.getCompuMethodCategory(signal).toString();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        COMPUMETHOD element = registerForUUID(context, elements.addNewCOMPUMETHOD());
        element.addNewSHORTNAME().setStringValue(getShortName());
        COMPU compuInternal = element.addNewCOMPUINTERNALTOPHYS();
        COMPU.COMPUSCALES cScales = compuInternal.addNewCOMPUSCALES();
        for (PhysicalCompuScale compuScale : phyCompuScales) {
            compuScale.export(context, cScales.addNewCOMPUSCALE());
        }
        for (LogicalCompuScale compuScale : logCompuScales) {
            compuScale.export(context, cScales.addNewCOMPUSCALE());
        }
        // The Unit is found by the short name that Unit.calcShortName builds from the stored name,
        // so a Unit with that short name has to be in the model.
        if (!((unit == null) || unit.isEmpty())) {
            Unit unitObj = getModel().findElementWithShortname(Unit.class,
                    Unit.calcShortName(unit));
            COMPUMETHOD.UNITREF unitRef = element.addNewUNITREF();
            unitRef.setStringValue(unitObj.getPath());
            unitRef.setDEST(UNITSUBTYPESENUM.UNIT);
        }
        // An empty category, as from NONE, leaves out the CATEGORY element.
        if (!category.isEmpty()) {
            element.addNewCATEGORY().setStringValue(category);
        }

    }
}
