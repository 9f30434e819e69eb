/*
 * Wraps another throwable in an unchecked exception and passes the message, localized message,
 * string form and all stack-trace printing on to that wrapped throwable. Because fillInStackTrace
 * only returns this, the wrapper records no trace of its own, so callers see only the origin
 * throwable's trace. isInVAJava reports whether the class named in debugSupportClass can be
 * loaded.
 */
package de.evrirel.eedb.network.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A generic exception class indicating that a routine contains a programming
 * error.
 * 
 */
public class DevelopmentError extends RuntimeException {
    protected Throwable originThrowable;
    
    /**
     * The message, string form and stack traces all come from this throwable, so every one of
     * those calls expects it to be non-null.
     */
    public DevelopmentError(Throwable originThrowable){
        super();
        this.originThrowable = originThrowable;
    }
    
    protected Class debugSupportClass() throws ClassNotFoundException {
        return Class.forName("com.ibm.uvm.tools.DebugSupport"); //$NON-NLS-1$
    }
    
    public static void exampleDebugger(){
    }
    
    public static void exampleNoDebugger() {
        try {
            exampleDebugger();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The stack trace is not computed for this exception; the stack trace
     * of the origin throwable is printed instead.
     * 
     */
    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
    
    @Override
    public String getLocalizedMessage() {
        return getOriginThrowable().getLocalizedMessage();
    }
    
    @Override
    public String getMessage() {
        return getOriginThrowable().getMessage();
    }
    
    public Throwable getOriginThrowable() {
        return originThrowable;
    }
    
    /**
     * Returns true only if debugSupportClass loads its class; any Exception, such as
     * ClassNotFoundException, yields false.
     */
    protected boolean isInVAJava() {
        try {
            debugSupportClass();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    @Override
    public void printStackTrace() {
        getOriginThrowable().printStackTrace();
    }
    
    @Override
    public void printStackTrace(PrintStream s) {
        getOriginThrowable().printStackTrace(s);
    }
    
    @Override
    public void printStackTrace(PrintWriter s) {
        getOriginThrowable().printStackTrace(s);
    }
    
    @Override
    public String toString() {
        return getOriginThrowable().toString();
    }
}
