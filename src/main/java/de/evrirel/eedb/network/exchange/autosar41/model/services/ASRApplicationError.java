/*
 * Defines one possible application error of a client/server interface and writes it as an
 * APPLICATION-ERROR inside the interface's POSSIBLE-ERRORS. ASRClientServerInterface creates one
 * for each possible error of each request method. It takes its filters from that parent, its short
 * name from the error's application error name, and its code from the error.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumElement;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;

import java.math.BigInteger;

import org.autosar.schema.r40.APPLICATIONERROR;
import org.autosar.schema.r40.CLIENTSERVERINTERFACE;

public class ASRApplicationError extends AbstractModelElement<CLIENTSERVERINTERFACE.POSSIBLEERRORS>
{
    /**
     * May be null, and then no ERROR-CODE is written.
     */
    private BigInteger errorCode;

    public ASRApplicationError(AutosarExportModel41 model, ASRClientServerInterface parent, Signal signal, Service service, RemoteProcedureCall method, AbstractDataType returnCode, EnumElement error)
    {
        // Reuses the parent interface's bus, ECU and CPU port filters, so the error is filtered
        // exactly like the interface that holds it.
        super(model, parent, parent.getBusFilter(), parent.getEcuFilter(), parent.getCPUPortFilter(), error, returnCode, method, service, signal);
        setShortNameFromConstant(error.getApplicationErrorName());
        this.errorCode = error.getErrorCode();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, CLIENTSERVERINTERFACE.POSSIBLEERRORS possibleErrors)
    {
        APPLICATIONERROR appError = registerForUUID(context, possibleErrors.addNewAPPLICATIONERROR());
        appError.addNewSHORTNAME().setStringValue(getShortName());
        if (errorCode != null)
        {
            // BigInteger.toString writes the code in decimal, for example 42 becomes "42".
            appError.addNewERRORCODE().setStringValue(errorCode.toString());
        }
    }
}
