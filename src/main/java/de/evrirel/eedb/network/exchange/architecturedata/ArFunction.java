/*
 * Carries one function entry read from an architecture data file, with the scopes it appears in
 * and, through them, its F-Blocks. The importer looks up database functions by functionListId, so
 * that string must hold a decimal integer: Integer.valueOf parses it and throws
 * NumberFormatException otherwise. The description and the scope collection must be set before an
 * import, because both are dereferenced without null checks.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

import java.util.Collection;

/**
 * Pojo for Architecturedata Function.
 *
 */
public class ArFunction
{

    private String functionListId;

    private String shortName;

    private String validity;

    private ArDescription description;

    private Collection<ArFunctionAtScope> functionAtScopes;

    public String getFunctionListId()
    {
        return this.functionListId;
    }

    public void setFunctionListId(String functionListId)
    {
        this.functionListId = functionListId;
    }

    public String getShortName()
    {
        return this.shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public String getValidity()
    {
        return this.validity;
    }

    public void setValidity(String validity)
    {
        this.validity = validity;
    }

    public ArDescription getDescription()
    {
        return this.description;
    }

    public void setDescription(ArDescription description)
    {
        this.description = description;
    }

    public Collection<ArFunctionAtScope> getFunctionAtScopes()
    {
        return this.functionAtScopes;
    }

    public void setFunctionAtScopes(Collection<ArFunctionAtScope> functionAtScopes)
    {
        this.functionAtScopes = functionAtScopes;
    }

}
