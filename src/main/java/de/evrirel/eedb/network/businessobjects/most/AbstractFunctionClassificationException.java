package de.evrirel.eedb.network.businessobjects.most;

/**
 * <ul>
 * <li><b>namespace</b>=<code>http://www.mostcooperation.com/specs/EngineeringDatabase</code></li>
 * <li><b>javaclass</b>=<code>de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassificationException</code></li>
 * </ul>
 * 
 * There is something wrong with a specification of a AbstractFunctionClassification.
 * 
 * 
 */
public class AbstractFunctionClassificationException extends MOSTSpecificationException {

    public AbstractFunctionClassificationException(String pMessage) {
        // The message is passed on unchanged to MOSTSpecificationException.
        super(pMessage);
    }

    /**
     * Constructs an AbstractFunctionClassificationException without a message.
     * 
     */
    public AbstractFunctionClassificationException() {
        // Builds the exception with no message.
        super();
    }
}
