/*
 * Writes one CONSUMED-EVENT-GROUP for one event group of a service that a consumed service
 * instance subscribes to. Its short name and endpoint reference come from AbstractASREventGroup,
 * and the event group identifier is read from the event group when the object is built.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;

import org.autosar.schema.r40.APPLICATIONENDPOINTSUBTYPESENUM;
import org.autosar.schema.r40.CONSUMEDEVENTGROUP;
import org.autosar.schema.r40.CONSUMEDSERVICEINSTANCE;

public class ASRConsumedEventGroup extends AbstractASREventGroup<CONSUMEDSERVICEINSTANCE.CONSUMEDEVENTGROUPS>
{
    /**
     * Read once in the constructor; when null, no EVENT-GROUP-IDENTIFIER is written.
     */
    private final Integer eventGroupIdentifier;

    public ASRConsumedEventGroup(AutosarExportModel41 model, ASRConsumedServiceInstance parent, ProcessingModule module, Signal signal, Service service, EventGroup eventGroup)
    {
        super(model, parent, module, signal, service, eventGroup);
        this.eventGroupIdentifier = eventGroup.getServiceIdentifier();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, CONSUMEDSERVICEINSTANCE.CONSUMEDEVENTGROUPS groups)
    {
        CONSUMEDEVENTGROUP group = registerForUUID(context, groups.addNewCONSUMEDEVENTGROUP());
        group.addNewSHORTNAME().setStringValue(getShortName());
        // The endpoint reference is inherited and written only when set.
        if (appEndPointRef != null)
        {
            CONSUMEDEVENTGROUP.APPLICATIONENDPOINTREF pointRef = group.addNewAPPLICATIONENDPOINTREF();
            pointRef.setDEST(APPLICATIONENDPOINTSUBTYPESENUM.APPLICATION_ENDPOINT);
            pointRef.setStringValue(appEndPointRef.getPath());
        }
        if (eventGroupIdentifier != null)
        {
            group.addNewEVENTGROUPIDENTIFIER().setStringValue(eventGroupIdentifier.toString());
        }
        // INSTANCE-IDENTIFIER is the fixed literal "1" for every consumed event group, whatever
        // the event group or service.
        group.addNewINSTANCEIDENTIFIER().setStringValue("1");
    }
}
