package de.evrirel.eedb.network.exchange.fibex.importing.most;

/**
 * Carries the parameter ID that could not be resolved; the ID is the only message argument.
 */
public class NoParameterWithIdFIBEXMOSTImportException extends FIBEXMOSTImportException
{
    private String parameterId;
    
    /**
     * Erzeugt eine neue NoParameterWithIdFIBEXMOSTImportException.
     * 
     * @param pParameterId
     *          Die zu dieser Exception passende Parameter Id.
     */
    public NoParameterWithIdFIBEXMOSTImportException( final String pParameterId ) {
        super();
        
        setParameterId( pParameterId );
    }

    @Override
    public Object[] getMessageArgs() {
        // The array order is the placeholder order of the message text; the ID may be null.
        return new Object[] {getParameterId()}; 
    }

    /**
     * Liefert die zu dieser Exception passende Parameter Id.
     * 
     * @return String
     *          Die zu dieser Exception passende Parameter Id.
     */
    private String getParameterId() {
        return parameterId;
    }

    /**
     * Setzt die zu dieser Exception passende Parameter Id.
     * 
     * @param pParameterId
     *          Die zu dieser Exception passende Parameter Id.
     */
    private void setParameterId( final String pParameterId ) {
        parameterId = pParameterId;
    }
    
    
}
