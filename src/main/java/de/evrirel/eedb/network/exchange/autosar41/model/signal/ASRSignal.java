/*
 * Turns one CAN signal into an AUTOSAR SYSTEM-SIGNAL. The constructor takes the version and short
 * name from the signal and builds a SwDataDefProps child from the same signal. exportInternal adds
 * a SYSTEM-SIGNAL to the given package elements and registers it for a UUID. It then fills in the
 * short name, an optional description, the dynamic-length flag and the physical properties, in
 * that order.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.signal;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractSignalElement;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.SwDataDefProps;
import de.tellevo.util.StringUtilities;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.SYSTEMSIGNAL;

public class ASRSignal extends AbstractSignalElement<org.autosar.schema.r40.ARPACKAGE.ELEMENTS> {
    /**
     * Built once from the same signal in the constructor and exported later into the signal's
     * PHYSICAL-PROPS.
     */
    private final SwDataDefProps swDataDefProps;

    public ASRSignal(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal) {
        super(model, parent, signal);
        initVersion(signal);
        setShortNameFromElement(signal);
        swDataDefProps = new SwDataDefProps(model, this, signal);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS signalPackageElems) {
        org.autosar.schema.r40.SYSTEMSIGNAL systemSignal =
                registerForUUID(context, signalPackageElems.addNewSYSTEMSIGNAL());
        systemSignal.addNewSHORTNAME().setStringValue(getShortName());
        // A DESC child is created only when the description is non-empty; otherwise setDescription
        // gets null, so blank descriptions add no element.
        setDescription(StringUtilities.notEmpty(description) ? systemSignal.addNewDESC() : null);
        // Every signal gets the same DYNAMIC-LENGTH text, the string form of the inherited FALSE
        // constant.
        systemSignal.addNewDYNAMICLENGTH().setStringValue(String.valueOf(FALSE));
        swDataDefProps.export(context, systemSignal.addNewPHYSICALPROPS());
    }

}
