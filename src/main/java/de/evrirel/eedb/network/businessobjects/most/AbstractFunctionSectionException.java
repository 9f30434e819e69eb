package de.evrirel.eedb.network.businessobjects.most;

/**
 * <ul>
 * <li><b>namespace</b>=<code>http://www.mostcooperation.com/specs/EngineeringDatabase</code></li>
 * <li><b>javaclass</b>=<code>de.evrirel.eedb.network.businessobjects.most.AbstractFunctionSectionException</code></li>
 * </ul>
 * 
 * There is something wrong with a specification of a AbstractFunctionSection.
 * 
 * 
 */
public class AbstractFunctionSectionException extends MOSTSpecificationException {

    public AbstractFunctionSectionException(String pMessage) {
        // The message is passed on unchanged to MOSTSpecificationException.
        super(pMessage);
    }

    /**
     * Constructs an AbstractFunctionSectionException without a message.
     * 
     */
    public AbstractFunctionSectionException() {
        // Builds the exception with no message.
        super();
    }
}
