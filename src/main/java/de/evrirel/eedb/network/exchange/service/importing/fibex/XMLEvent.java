/*
 * Imports a FIBEX service method as an Event of its parent service interface. initXML parses the
 * method identifier, reliability, serialization attributes and the input parameter's name, type
 * reference, mandatory flag, byte order and data ID into fields. Parse problems are recorded
 * through addException rather than thrown. calculateElement reuses the parent service's event with
 * the same name. saveInElement resolves the data type reference through the model and copies the
 * captured fields onto the event. setIdentifier can replace the parsed identifier before saving.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.errorhandling.LocalizedExceptionWrapper;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;
import de.evrirel.eedb.network.exchange.service.importing.identifier.AbstractIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.EventNoFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.WrongKindOfIdentifierException;

import fibex4.net.asam.xml.fbx.SERIALIZATIONATTRIBUTESTYPE;
import fibex4.net.asam.xml.fbx.UTILIZATIONTYPE;
import fibex4.net.asam.xml.fbx.services.METHODTYPE;
import fibex4.net.asam.xml.fbx.services.PARAMETERTYPE;

public class XMLEvent extends AbstractXMLElement<METHODTYPE, Event>
{

    private EventNoFieldIdentifier methodIdentifier;
    private boolean reliable;
    private String paramName;
    private String dataTypeRef;
    private boolean highLowByteorder;
    /**
     * lengthFieldSize, arrayLengthFieldSize and dataId are Integer so they stay null when their
     * source is absent, and they reach the event as null.
     */
    private Integer lengthFieldSize;
    private boolean passOnToSubElements;
    private Integer arrayLengthFieldSize;
    private boolean mandatory;
    private boolean serializationAttributes;
    private Integer dataId;

    public XMLEvent(ServiceImportModel model, METHODTYPE xmlElement, XMLServiceInterface parent)
    {
        super(model, xmlElement, parent);
    }

    @Override
    protected void initXML(METHODTYPE xmlElement)
    {
        this.setShortName(xmlElement.getSHORTNAME());
        this.setID(xmlElement.getID());
        this.setDescription(xmlElement.getDESCArray());

        String methodIdentifierString = xmlElement.getMETHODIDENTIFIER();

        try
        {
            // A non-numeric identifier raises NumberFormatException, which is recorded below.
            // methodIdentifier then stays null, and saveInElement leaves the event's identifier
            // unchanged.
            int id = Integer.parseInt(methodIdentifierString);

            this.methodIdentifier = new EventNoFieldIdentifier(id);
            try
            {
                // The instantiated identifier is discarded. The cast only checks that the id's
                // identifier kind is an event-without-field identifier.
                @SuppressWarnings("unused")
                EventNoFieldIdentifier aux = (EventNoFieldIdentifier) AbstractIdentifier.instantiateRightIdentifier(id);
            }
            catch (ClassCastException e)
            {
                // On a kind mismatch the error is recorded, but the EventNoFieldIdentifier
                // assigned above is kept.
                addException(new WrongKindOfIdentifierException(EventNoFieldIdentifier.class, -1, AbstractIdentifier.instantiateRightIdentifier(id).getClass(), this, id));
            }
        }
        catch (NumberFormatException e)
        {
            addException(new LocalizedExceptionWrapper(e));
        }

        this.reliable = xmlElement.getRELIABLE();

        SERIALIZATIONATTRIBUTESTYPE serialization = xmlElement.getSERIALIZATIONATTRIBUTES();

        // Records whether serialization attributes exist so the event can tell whether the size
        // values apply.
        this.serializationAttributes = serialization != null;
        if (serialization != null)
        {
            // The sizes are narrowed to int by a cast.
            this.lengthFieldSize = (int) serialization.getLENGTHFIELDSIZE();
            this.passOnToSubElements = serialization.getPASSONTOSUBELEMENTS();
            this.arrayLengthFieldSize = (int) serialization.getARRAYLENGTHFIELDSIZE();
        }

        if (xmlElement.getINPUTPARAMETERS() != null)
        {
            // Each parameter overwrites the same fields, so with several input parameters the last
            // one's values remain. The exception is a later parameter without DATATYPEREF,
            // UTILIZATION or DATA-ID, which keeps the earlier value for that item.
            for (PARAMETERTYPE paramType : xmlElement.getINPUTPARAMETERS().getINPUTPARAMETERArray())
            {
                this.paramName = paramType.getSHORTNAME();
                this.mandatory = paramType.getMANDATORY();
                if (paramType.getDATATYPEREF() != null)
                {
                    this.dataTypeRef = paramType.getDATATYPEREF().getIDREF();
                }
                UTILIZATIONTYPE utilization = paramType.getUTILIZATION();
                if (utilization != null)
                {
                    this.highLowByteorder = utilization.getISHIGHLOWBYTEORDER();
                }

                if (paramType.isSetDATAID())
                {
                    this.dataId = (int) paramType.getDATAID();
                }
            }
        }

    }

    @Override
    protected Event calculateElement()
    {
    	// The parent must be an XMLServiceInterface. No match is possible while its service has no
    	// business object, and the method returns null.
    	Service service = ((XMLServiceInterface) this.getParent()).getElement();
    	if (service != null)
    	{
    		for (Event event : service.getEvents())
    		{
    			if (event.getName().equals(getShortName()))
    			{
    				return event;
    			}
    		}
    	}
        return null;
    }

    @Override
    protected Event getNewElement()
    {
        return new Event();
    }

    @Override
    protected void saveInElement(Event event)
    {
        super.saveInElement(event);
        // If no data type is found for the reference, the event's data type is left as it was.
        XMLDataType<?, ?> xmlDataType = getModel().findXMLElementByID(XMLDataType.class, this.dataTypeRef);
        if (xmlDataType != null)
            event.setDataType((AbstractDataType) xmlDataType.getElement());

        if (methodIdentifier != null)
        {
            // The identifier is stored on the event as the decimal string of its XML form.
            event.setMethodIdentifier(String.valueOf(methodIdentifier.identifierForXml()));
        }

        event.setReliable(reliable);
        event.setParamName(paramName);
        event.setHighLowByteorder(highLowByteorder);
        event.setLengthFieldSize(lengthFieldSize);
        event.setPassOnToSubElements(passOnToSubElements);
        // The inherit flag mirrors pass-on-to-sub-elements.
        event.setInherit(passOnToSubElements);
        event.setArrayLengthFieldSize(arrayLengthFieldSize);
        event.setMandatory(mandatory);
        event.setUseSerializationAttributes(serializationAttributes);
        event.setDataId(dataId);

    }

    public void setIdentifier(EventNoFieldIdentifier identifier)
    {
        this.methodIdentifier = identifier;
    }

}
