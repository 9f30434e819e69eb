/*
 * Error-level export exception tied to one function, which it hands over as the only message
 * argument through getMsgArgs of its function-exception base.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.util.ArrayList;
import java.util.Collection;

public class RecordFunctionAccessByCompWithoutPosParameterFIBEXMOSTExportException extends FIBEXMOSTFunctionException {

    public RecordFunctionAccessByCompWithoutPosParameterFIBEXMOSTExportException(final AbstractFunction pFunction) {
        super(LocalizedException.TYPE.Error, pFunction);
    }

    @Override
    protected Collection<Object> getMsgArgs() {
        // A fresh single-element list is built on each call, so callers can't change the
        // exception's state through it.
        final Collection<Object> msgArgs = new ArrayList<Object>();
        msgArgs.add(this.getFunction());
        return msgArgs;
    }

}
