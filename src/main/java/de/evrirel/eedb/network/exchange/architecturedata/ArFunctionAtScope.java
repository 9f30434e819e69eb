/*
 * Links a function to one scope reference and the F-Blocks it has there. The importer resolves
 * scope through ArchitecturedataValidator.getReferencedName with "/Scopes/" and iterates
 * functionBlocks without a null check, so it needs an empty collection rather than null.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

import java.util.Collection;

/**
 * Pojo for Architecturedata FunctionAtScope.
 *
 */
public class ArFunctionAtScope
{

    private String shortName;

    private String scope;

    private Collection<ArFBlock> functionBlocks;

    public String getShortName()
    {
        return this.shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public String getScope()
    {
        return this.scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    public Collection<ArFBlock> getFunctionBlocks()
    {
        return this.functionBlocks;
    }

    public void setFunctionBlocks(Collection<ArFBlock> functionBlocks)
    {
        this.functionBlocks = functionBlocks;
    }

}
