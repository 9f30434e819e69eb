package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.businessobjects.most.OptypeException;

/**
 * Eine UnknownOptypeFIBEXMOSTImportException dient als Wrapper Exception für die OptypeException.
 * 
 */
public class UnknownOptypeFIBEXMOSTImportException extends FIBEXMOSTImportException {

    private OptypeException optypeException;
    
    /**
     * Erzeugt eine neue UnknownOptypeFIBEXMOSTImportException.
     * 
     * @param pOptypeException OptypeException
     *           die zur dieser Exception passende OptypeException.
     */
    public UnknownOptypeFIBEXMOSTImportException( final OptypeException pOptypeException) {
        super();
        // The wrapped exception is only stored, not registered as the cause.
        setOptypeException( pOptypeException );
    }

    /**
     * Liefert eine OptypeException die zur dieser Exception passende OptypeException.
     * 
     * @return OptypeException die zur dieser Exception passende OptypeException.
     */
    public OptypeException getOptypeException() {
        return optypeException;
    }

    /**
     * Setzt eine OptypeException die zur dieser Exception passende OptypeException.
     * @param pOptypeException OptypeException
     *          die zur dieser Exception passende OptypeException.
     */
    public void setOptypeException( final OptypeException pOptypeException ) {
        optypeException = pOptypeException;
    }
    
    @Override
    public String getLocalizedMessage() {
        // The message comes entirely from the wrapped OptypeException; if none was given this
        // throws NullPointerException.
        return getOptypeException().getLocalizedMessage();
    }

}
