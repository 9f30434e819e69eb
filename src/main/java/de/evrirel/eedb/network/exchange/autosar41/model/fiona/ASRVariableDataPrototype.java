/*
 * Models one signal as a variable data prototype, that is a data element, inside a sender-receiver
 * interface. The constructor derives the short name from the signal with a DE_ prefix. It then
 * registers the object with the model as a signal-name holder, so the model can look it up by the
 * signal's own short name. Export writes only the short name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarSignalName;

import org.autosar.schema.r40.IDENTIFIER;
import org.autosar.schema.r40.SENDERRECEIVERINTERFACE;
import org.autosar.schema.r40.VARIABLEDATAPROTOTYPE;

public class ASRVariableDataPrototype extends AbstractModelElement<SENDERRECEIVERINTERFACE.DATAELEMENTS> implements IAutosarSignalName
{
    private static String DE       = "DE_";
    private          String signalName;

    public ASRVariableDataPrototype(final AutosarExportModel41 model, final AbstractModelElement<?> parent, final Signal signal)
    {
        // No bus, ECU or CPU-port filtering applies to data elements.
        super(model, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter(), signal);
        setShortNameFromElement(DE, signal, "");

        // signalName holds the signal's own short name, kept apart from the exported short name
        // that is built with the DE prefix.
        this.signalName = getShortNameFromElement(signal);
        // Registration comes after signalName is set, so getSignalName already returns a value by
        // the time the model sees this object.
        model.registerSigName(this);
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final SENDERRECEIVERINTERFACE.DATAELEMENTS dataElements)
    {
        final VARIABLEDATAPROTOTYPE variabledataprototype = registerForUUID(context, dataElements.addNewVARIABLEDATAPROTOTYPE());
        final IDENTIFIER shortName = variabledataprototype.addNewSHORTNAME();
        shortName.setStringValue(getShortName());
    }

    @Override
    public String getSignalName()
    {
        return this.signalName;
    }
}
