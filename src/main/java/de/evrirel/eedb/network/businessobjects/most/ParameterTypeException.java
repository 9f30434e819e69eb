/*
 * Exception for parameter type errors, created with or without a message.
 */
package de.evrirel.eedb.network.businessobjects.most;

public class ParameterTypeException extends MOSTSpecificationException
{

    public ParameterTypeException()
    {
    }

    public ParameterTypeException( String s )
    {
        super(s);
    }

}
