/*
 * Error-level export exception that carries a function as well as a parameter. Rather than
 * building its own message text, it supplies the message arguments through the getMsgArgs hook,
 * with the function first and the parameter second. The function is fixed at construction through
 * the private setter and can only be read afterwards.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.errorhandling.LocalizedException;

import java.util.ArrayList;
import java.util.Collection;

public class RecordFunctionAccessByCompWithRecordParamWithLessThanTwoFieldsFIBEXMOSTExportException extends
        FIBEXMOSTParameterException {

    /**
     * The field is not final because it is assigned through setFunction, but only the constructor
     * calls that setter.
     */
    private AbstractFunction function;

    public RecordFunctionAccessByCompWithRecordParamWithLessThanTwoFieldsFIBEXMOSTExportException(
                                                                                                  final AbstractFunction pFunction,
                                                                                                  final AbstractParameter pParameter) {
        super(LocalizedException.TYPE.Error, pParameter);
        setFunction(pFunction);
    }

    public AbstractFunction getFunction() {
        return this.function;
    }

    private void setFunction(final AbstractFunction pFunction) {
        this.function = pFunction;
    }

    @Override
    protected Collection<Object> getMsgArgs() {
        // A new list is built on each call, so changes a caller makes to it don't reach this
        // exception.
        final Collection<Object> msgArgs = new ArrayList<Object>();
        // ArrayList keeps insertion order, so the function always comes before the parameter; the
        // objects themselves are added, not their names.
        msgArgs.add(this.function);
        msgArgs.add(this.getParameter());
        return msgArgs;
    }

}
