/*
 * Inner receiver port prototype for a signal, owned either by a processing module or by an ECU;
 * each constructor passes its owner to the shared inner-port base. Export goes through exportRPort
 * and naming uses getRPrefix. ASRDataElementIRef looks up this type for receivers, and for module
 * owners it takes the first one without a service name or with service type None.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPE;

public class ASRRPortPrototype extends ASRAbstractInnerPortPrototype {

    /**
     * Module-owned port; lookups by processing module and signal name find ports built this way.
     */
    public ASRRPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, ProcessingModule processingModule, Service service, ASRAbstractPortPrototype.ServiceType serviceType) {
        super(model, parent, signal, processingModule, service, serviceType);
    }

    /**
     * ECU-owned port; lookups by ECU and signal name find ports built this way.
     */
    public ASRRPortPrototype(AutosarExportModel41 model, AbstractModelElement<?> parent, Signal signal, ECU ecu, Service service, ASRAbstractPortPrototype.ServiceType serviceType) {
        super(model, parent, signal, ecu, service, serviceType);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, COMPOSITIONSWCOMPONENTTYPE.PORTS ports) {
        exportRPort(context, ports);
    }

    @Override
    protected String getPrefix() {
        return getRPrefix();
    }

}
