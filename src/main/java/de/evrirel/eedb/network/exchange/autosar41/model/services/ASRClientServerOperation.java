/*
 * Models one operation of a client/server interface, built from either a remote procedure call or
 * a property getter or setter. It stores the short names of the signal, the service and the source
 * object. The signal and service names serve IAutosarServiceSignalName lookups through matches.
 * For a remote procedure call it keeps the application errors handed over by the parent interface.
 * Export writes the operation and, when there are errors, one POSSIBLE-ERROR-REF for each error
 * that points to that error's path.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.AbstractServiceIdentifierTyped;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarServiceSignalName;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.APPLICATIONERRORSUBTYPESENUM;
import org.autosar.schema.r40.CLIENTSERVERINTERFACE;
import org.autosar.schema.r40.CLIENTSERVEROPERATION;

public class ASRClientServerOperation extends AbstractModelElement<CLIENTSERVERINTERFACE.OPERATIONS> implements IAutosarServiceSignalName
{
    private static final String GET = "get";
    private static final String SET = "set";
    private final String signalName;
    private final String serviceName;
    private final String ServiceTypedName;
    private final boolean isRequestMethod;
    /**
     * Stays empty for property-based operations.
     */
    private List<ASRApplicationError> appErrors = new ArrayList<ASRApplicationError>();

    public ASRClientServerOperation(AutosarExportModel41 model, ASRClientServerInterface parent, Signal signal, Service service, AbstractServiceIdentifierTyped object, List<ASRApplicationError> methodErrors)
    {
        super(model, parent, parent.getBusFilter(), parent.getEcuFilter(), parent.getCPUPortFilter(), object, service, signal);
        this.signalName = getShortNameFromElement(signal);
        this.serviceName = getShortNameFromElement(service);
        this.ServiceTypedName = getShortNameFromElement(object);
        // Any object that is not a RemoteProcedureCall is treated as a Property, so it must be one
        // or the cast in initShortName fails.
        this.isRequestMethod = object instanceof RemoteProcedureCall;
        if (isRequestMethod)
        {
            // The given errors are copied into this object's own list, and only for remote
            // procedure calls; for properties any passed errors are ignored.
            appErrors.addAll(methodErrors);
        }
        initShortName(object);
    }

    private void initShortName(AbstractServiceIdentifierTyped object)
    {
        if (isRequestMethod)
        {
            setShortNameFromElement(object);
        }
        else
        {
            // Property operations are named from a get or set prefix plus the property. A property
            // that is both a getter and a setter gets get, because isFieldGetMethod is tested
            // first.
            setShortNameFromElement(((Property) object).isFieldGetMethod() ? GET : SET, object, (String) null);
        }
    }

    @Override
    public String getSignalName()
    {
        return signalName;
    }

    @Override
    public String getServiceName()
    {
        return serviceName;
    }

    @Override
    public boolean matches(String signal, String service)
    {
        // Both names must match ignoring case, so signal "speed" with service "NAV" matches stored
        // names "Speed" and "Nav".
        return StringUtilities.equalsIgnoreCase(signalName, signal) && StringUtilities.equalsIgnoreCase(serviceName, service);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, CLIENTSERVERINTERFACE.OPERATIONS operations)
    {
        CLIENTSERVEROPERATION operation = registerForUUID(context, operations.addNewCLIENTSERVEROPERATION());
        operation.addNewSHORTNAME().setStringValue(getShortName());
        // The refs container is written only for a remote procedure call that has at least one
        // error.
        if (isRequestMethod && !appErrors.isEmpty())
        {
            CLIENTSERVEROPERATION.POSSIBLEERRORREFS refs = operation.addNewPOSSIBLEERRORREFS();
            for (ASRApplicationError appError : appErrors)
            {
                CLIENTSERVEROPERATION.POSSIBLEERRORREFS.POSSIBLEERRORREF errorRef = refs.addNewPOSSIBLEERRORREF();
                errorRef.setDEST(APPLICATIONERRORSUBTYPESENUM.APPLICATION_ERROR);
                // The reference target is the error element's path inside the interface's
                // POSSIBLE-ERRORS.
                setText(errorRef, appError.getPath());
            }
        }
    }
}
