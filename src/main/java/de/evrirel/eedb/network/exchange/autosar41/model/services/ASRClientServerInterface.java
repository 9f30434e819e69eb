/*
 * Builds the client/server interface of a service, named from the service with a Methods part. All
 * content is gathered in the constructor. There is one operation per request-type remote procedure
 * call, carrying that call's application errors, and one operation per property that is a field
 * getter or setter. Every error object is also kept in a flat list. exportInternal writes the
 * interface with IS-SERVICE false, then the operations, then the possible errors. Each container
 * is added only when its list is not empty.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumElement;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageInterface;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.CLIENTSERVERINTERFACE;

public class ASRClientServerInterface extends AbstractASRInterface<ARPACKAGE.ELEMENTS>
{
	private static final String METHODS = "Methods";
    /**
     * Both lists are filled only during construction, and export writes them in insertion order.
     */
    List<ASRClientServerOperation> operations = new ArrayList<ASRClientServerOperation>();
    List<ASRApplicationError> appErrors = new ArrayList<ASRApplicationError>();

    public ASRClientServerInterface(AutosarExportModel41 model, PackageInterface parent, Signal signal, Service service)
    {
        super(model, parent, signal, service);
        setShortNameFromElement((String) null, service, METHODS);
        initAttributes(signal, service);
    }

    private void initAttributes(Signal signal, Service service)
    {
        // Only REQUEST-type calls become operations, taken in the order that
        // CommonAutosarModel.sort gives.
        for (RemoteProcedureCall method : CommonAutosarModel.sort(service.getRemoteProcedureCalls(getModel().getCfg(), RemoteProcedureCall.MethodType.REQUEST)))
        {
            // Each error object goes both to its operation, which later writes a reference to its
            // path, and to appErrors, which writes the error element itself. That way the
            // reference and the element are the same object.
            List<ASRApplicationError> auxErrors = new ArrayList<ASRApplicationError>();
            for (EnumElement error : method.getPossibleErrors())
            {
                ASRApplicationError e = new ASRApplicationError(getModel(), this, signal, service, method, method.getReturnCode(), error);
                auxErrors.add(e);
                appErrors.add(e);
            }
            operations.add(new ASRClientServerOperation(getModel(), this, signal, service, method, auxErrors));
        }

        for (Property property : CommonAutosarModel.sort(service.getProperties(getModel().getCfg())))
        {
            // A property that is neither a field getter nor a field setter produces no operation.
            if (property.isFieldGetMethod() || property.isFieldSetMethod())
            {
                // Property operations never carry application errors.
                operations.add(new ASRClientServerOperation(getModel(), this, signal, service, property, Collections.<ASRApplicationError> emptyList()));
            }
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elems)
    {
        CLIENTSERVERINTERFACE clientServer = registerForUUID(context, elems.addNewCLIENTSERVERINTERFACE());
        clientServer.addNewSHORTNAME().setStringValue(getShortName());
        // IS-SERVICE is written as the string form of the inherited FALSE constant.
        clientServer.addNewISSERVICE().setStringValue(String.valueOf(FALSE));

        if (!operations.isEmpty())
        {
            CLIENTSERVERINTERFACE.OPERATIONS ops = clientServer.addNewOPERATIONS();
            for (ASRClientServerOperation op : operations)
            {
                op.export(context, ops);
            }
        }

        // Errors are written in the order their methods were visited and, within a method, in the
        // order of getPossibleErrors.
        if (!appErrors.isEmpty())
        {
            CLIENTSERVERINTERFACE.POSSIBLEERRORS possibleErrors = clientServer.addNewPOSSIBLEERRORS();
            for (ASRApplicationError appError : appErrors)
            {
                appError.export(context, possibleErrors);
            }
        }
    }
}
