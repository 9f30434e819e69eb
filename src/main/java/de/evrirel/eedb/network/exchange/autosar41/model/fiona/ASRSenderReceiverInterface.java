/*
 * Exports a sender/receiver interface into an AR package's elements. The signal constructor names
 * it IF_ plus the signal, creates one variable data prototype for that signal, registers itself
 * through registerSigName and stores the service-redundant flag. The service constructor names it
 * from the service with the suffix Events or RnRMethods and adds no data prototypes. Export writes
 * the short name and IS-SERVICE, then a DATA-ELEMENTS block only when there are data prototypes,
 * with each prototype writing itself into that block.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageInterface;
import de.evrirel.eedb.network.exchange.autosar41.model.services.AbstractASRInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.SENDERRECEIVERINTERFACE;

/**
 * SIGNAL
 */
public class ASRSenderReceiverInterface extends AbstractASRInterface<ARPACKAGE.ELEMENTS> {

    private static String PREFIX = "IF_";
    private static String RNRMETHODS = "RnRMethods";
    private static String EVENTS = "Events";

    /**
     * Holds exactly one entry after the signal constructor and stays empty after the service
     * constructor.
     */
    private List<ASRVariableDataPrototype> variableDataPrototypes = new ArrayList<>();
    /**
     * Only the signal constructor sets this; it stays false when the interface is built from a
     * service.
     */
    private boolean isServiceRedundant = false;

    public ASRSenderReceiverInterface(AutosarExportModel41 model, PackageInterface parent, Signal signal, Collection<ECU> relevantECUs, boolean isServiceRedundant) {
        super(model, parent, signal, relevantECUs);
        setShortNameFromElement(PREFIX, signal, "");
        variableDataPrototypes.add(new ASRVariableDataPrototype(model, this, signal));
        model.registerSigName(this);
        this.isServiceRedundant = isServiceRedundant;

    }

    public ASRSenderReceiverInterface(AutosarExportModel41 model, PackageInterface parent, Signal signal, Service service, boolean isEvent) {
        super(model, parent, signal, service);
        // No prefix is used here: the name comes from the service, with Events for event
        // interfaces and RnRMethods otherwise.
        setShortNameFromElement((String) null, service, isEvent ? EVENTS : RNRMETHODS);
        initVariableDataPrototype(service, isEvent);
    }

    // no data prototypes are created for service elements yet
    private void initVariableDataPrototype(Service service, boolean isEvent) {
        if (isEvent) {
            for (Event event : service.getEvents(getModel().getCfg())) {
            }
            for (Property property : service.getProperties(getModel().getCfg(), Property.FieldType.NOTIFIER)) {
            }
        } else {
            for (RemoteProcedureCall method : service.getRemoteProcedureCalls(getModel().getCfg(), RemoteProcedureCall.MethodType.FIREANDFORGET)) {
            }
        }
    }

    @Override
    public boolean isRedundantContainerForServices() {
        return false;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elems) {

        // The element is registered for a UUID as soon as it is added, before any of its content
        // is filled in.
        SENDERRECEIVERINTERFACE senderReceiver = registerForUUID(context, elems.addNewSENDERRECEIVERINTERFACE());
        senderReceiver.addNewSHORTNAME().setStringValue(this.getShortName());
        senderReceiver.addNewISSERVICE().setStringValue(String.valueOf(FALSE));

        // Skipping the block when the list is empty means service-based interfaces get no
        // DATA-ELEMENTS element at all.
        if (variableDataPrototypes.isEmpty() == false) {
            SENDERRECEIVERINTERFACE.DATAELEMENTS dataElements = senderReceiver.addNewDATAELEMENTS();
            for (ASRVariableDataPrototype variableDataPrototype : variableDataPrototypes) {
                variableDataPrototype.export(context, dataElements);
            }
        }
    }

}
