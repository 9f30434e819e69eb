/*
 * Carries one F-Block entry read from an architecture data file as plain strings, a description
 * and an exclusion flag. The importer turns these into database links: it finds or creates a
 * ProcessingModule by short name, then wires it to configurations and an ECU.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

/**
 * Pojo for Architecturedata FBlock.
 *
 */
public class ArFBlock
{

    private String shortName;

    /**
     * The importer compares this case-insensitively with "inactive". A match marks the module
     * deleted, or skips creating one when none exists, and a null value throws.
     */
    private String validity;

    private ArDescription description;

    /**
     * When true, the importer deselects the module in the referenced scope's configuration but
     * still selects it in the level-1 one.
     */
    private boolean exclusion;

    private String ecu;

    private String functionAtEcu;

    private String referencedScope;

    private String level1Scope;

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

    public boolean isExclusion()
    {
        return this.exclusion;
    }

    public void setExclusion(boolean exclusion)
    {
        this.exclusion = exclusion;
    }

    public String getEcu()
    {
        return this.ecu;
    }

    public void setEcu(String ecu)
    {
        this.ecu = ecu;
    }

    public String getFunctionAtEcu()
    {
        return this.functionAtEcu;
    }

    public void setFunctionAtEcu(String functionAtEcu)
    {
        this.functionAtEcu = functionAtEcu;
    }

    public String getReferencedScope()
    {
        return this.referencedScope;
    }

    public void setReferencedScope(String referencedScope)
    {
        this.referencedScope = referencedScope;
    }

    public String getLevel1Scope()
    {
        return this.level1Scope;
    }

    public void setLevel1Scope(String level1Scope)
    {
        this.level1Scope = level1Scope;
    }

}
