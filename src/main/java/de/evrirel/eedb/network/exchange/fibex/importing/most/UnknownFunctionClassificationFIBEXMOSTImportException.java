package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassificationException;

/**
 * Eine UnknownFunctionClassificationFIBEXMOSTImportException dient als Wrapper Exception für die 
 * AbstractFunctionClassificationException.
 * 
 *
 */
public class UnknownFunctionClassificationFIBEXMOSTImportException extends FIBEXMOSTImportException {

    private AbstractFunctionClassificationException abstractFunctionClassificationException;
    
    /**
     * Erzeugt eine neue UnknownFunctionClassificationFIBEXMOSTImportException.
     * 
     * @param pAbstractFunctionClassificationException AbstractFunctionClassificationException
     *           die zur dieser Exception passende AbstractFunctionClassificationException.
     */
    public UnknownFunctionClassificationFIBEXMOSTImportException( final AbstractFunctionClassificationException pAbstractFunctionClassificationException) {
        super();
        // The wrapped exception is only stored; it is not passed to super as the cause.
        setAbstractFunctionClassificationException( pAbstractFunctionClassificationException );
    }

    /**
     * Liefert eine AbstractFunctionClassificationException die zur dieser Exception passende AbstractFunctionClassificationException.
     * 
     * @return AbstractFunctionClassificationException die zur dieser Exception passende AbstractFunctionClassificationException.
     */
    public AbstractFunctionClassificationException getAbstractFunctionClassificationException() {
        return abstractFunctionClassificationException;
    }

    /**
     * Setzt eine AbstractFunctionClassificationException die zur dieser Exception passende AbstractFunctionClassificationException.
     * @param pAbstractFunctionClassificationException AbstractFunctionClassificationException
     *          die zur dieser Exception passende AbstractFunctionClassificationException.
     */
    public void setAbstractFunctionClassificationException( final AbstractFunctionClassificationException pAbstractFunctionClassificationException ) {
        abstractFunctionClassificationException = pAbstractFunctionClassificationException;
    }
    
    @Override
    public String getLocalizedMessage() {
        // The message comes entirely from the wrapped exception; a null wrapped exception gives a
        // NullPointerException here.
        return getAbstractFunctionClassificationException().getLocalizedMessage();
    }

}
