/*
 * Imports a FIBEX event group of a service interface. initXML records the name, ID and
 * description, parses the numeric service identifier, and gathers the IDs of referenced events and
 * fields into one set. calculateElement reuses the parent service's group with the same name.
 * saveInElement sets the identifier and adds the business object of each XMLEvent of the parent
 * whose ID matches a reference.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;

import fibex4.net.asam.xml.fbx.services.EVENTGROUPTYPE;
import fibex4.net.asam.xml.fbx.services.EVENTREFDocument;
import fibex4.net.asam.xml.fbx.services.FIELDREFDocument;

import java.util.Collection;
import java.util.HashSet;

public class XMLEventGroup extends AbstractXMLElement<EVENTGROUPTYPE, EventGroup>
{

    private Integer identifier;
    /**
     * Event and field references share one set, so an ID listed twice counts once.
     */
    private Collection<String> eventRefs;

    public XMLEventGroup(ServiceImportModel model, EVENTGROUPTYPE xmlElement, XMLServiceInterface parent)
    {
        super(model, xmlElement, parent);
    }

    @Override
    protected void initXML(EVENTGROUPTYPE xmlElement)
    {
        eventRefs = new HashSet<String>();
        this.setShortName(xmlElement.getSHORTNAME());
        this.setID(xmlElement.getID());
        this.setDescription(xmlElement.getDESCArray());
        try
        {
            // A non-numeric identifier is ignored, which leaves the field null, and null is what
            // reaches setServiceIdentifier.
            this.identifier = Integer.parseInt(xmlElement.getSERVICEIDENTIFIER());
        }
        catch (NumberFormatException e)
        {
        }
        if (xmlElement.getEVENTREFS() != null)
        {
            for (EVENTREFDocument.EVENTREF event : xmlElement.getEVENTREFS().getEVENTREFArray())
            {
                eventRefs.add(event.getIDREF());
            }
        }
        if (xmlElement.getFIELDREFS() != null)
        {
            for (FIELDREFDocument.FIELDREF field : xmlElement.getFIELDREFS().getFIELDREFArray())
            {
                // Field references resolve only if the parent's XMLEvents contain an element with
                // that ID.
                eventRefs.add(field.getIDREF());
            }
        }
    }

    @Override
    protected EventGroup calculateElement()
    {
    	Service service = ((XMLServiceInterface) this.getParent()).getElement();
    	if (service != null)
	    	for (EventGroup eventGroup : service.getEventGroups())
			{
				if (eventGroup.getName().equals(this.getShortName()))
				{
					return eventGroup;
				}
			}
        return null;
    }

    @Override
    protected EventGroup getNewElement()
    {
        return new EventGroup();
    }
    
    @Override
    protected void saveInElement(EventGroup eventGroup)
    {
        super.saveInElement(eventGroup);
        eventGroup.setServiceIdentifier(identifier);
        if (getParent() != null)
        {
            Collection<XMLEvent> xmlEvents = ((XMLServiceInterface) getParent()).getXMLEvents();
            // Each reference takes the first matching XMLEvent, and unmatched references are
            // skipped. Example: with references {"e1","f1"} and events with IDs e1 and e2, only
            // e1's Event is added.
            for (String eventRef : eventRefs)
            {
                for (XMLEvent xmlEvent : xmlEvents)
                {
                    if (eventRef.equals(xmlEvent.getID()))
                    {
                        // Events already in the group are not removed before these are added.
                        eventGroup.addEvent(xmlEvent.getElement());
                        break;
                    }
                }
            }
        }
    }

}
