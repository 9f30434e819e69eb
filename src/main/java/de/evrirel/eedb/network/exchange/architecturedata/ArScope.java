/*
 * Holds one scope entry from an architecture data file: short name, identifier, a level1 string,
 * validity and the ArScopeLevel values. Unlike the other collections in this model, levels is a
 * List, so its order is kept as set. Values are stored and returned unchanged, and each field is
 * null until its setter runs.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

import java.util.List;

/**
 * Pojo for architecturedata Scope.
 *
 */
public class ArScope
{

    private String shortName;

    private String UUID;

    private String level1;

    private String validity;

    private List<ArScopeLevel> levels;

    public String getShortName()
    {
        return this.shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public String getUUID()
    {
        return this.UUID;
    }

    public void setUUID(String uUID)
    {
        this.UUID = uUID;
    }

    public String getLevel1()
    {
        return this.level1;
    }

    public void setLevel1(String level1)
    {
        this.level1 = level1;
    }

    public String getValidity()
    {
        return this.validity;
    }

    public void setValidity(String validity)
    {
        this.validity = validity;
    }

    public List<ArScopeLevel> getLevels()
    {
        return this.levels;
    }

    public void setLevels(List<ArScopeLevel> levels)
    {
        this.levels = levels;
    }

}
