/*
 * Holds a diff outcome made of a status, optional error text and an optional error stream. The
 * one-argument constructor derives the status from whether error text exists, and hasError reports
 * only ERROR.
 */
package de.evrirel.eedb.network.exchange.diff;

import java.io.OutputStreamWriter;

public class ExportDiffResult
{ 
    public String error;
    public Status status;
    public OutputStreamWriter errorStream;
    
    public enum Status
    {
        OK,
        INFO,
        ERROR;
    }
    
    /**
     * Leaves error null, so a result built here carries a status but no message.
     */
    protected ExportDiffResult(OutputStreamWriter errorStream, Status status)
    {
        this.errorStream = errorStream;
        this.status = status;
    }
    
    public ExportDiffResult(String error)
    {
        // A null error gives OK; any non-null text gives ERROR.
        this(error, (error == null ? Status.OK : Status.ERROR));
    }
    
    public ExportDiffResult(String error, Status status)
    {
        this.error = error;
        this.status = status;
    }
    
    public boolean hasError()
    {
        // INFO counts as no error.
        return (status == Status.ERROR);   
    }
}
