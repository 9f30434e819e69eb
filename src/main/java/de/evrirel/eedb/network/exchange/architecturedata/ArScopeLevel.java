package de.evrirel.eedb.network.exchange.architecturedata;

/**
 * Pojo for one level of an architecturedata Scope: the level name (e.g. "Level2") and the name of
 * the scope on that level.
 *
 */
public class ArScopeLevel
{

    /**
     * Both values are stored as given and may stay null; neither is checked against the other.
     */
    private String level;

    private String scopeName;

    public String getLevel()
    {
        return this.level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public String getScopeName()
    {
        return this.scopeName;
    }

    public void setScopeName(String scopeName)
    {
        this.scopeName = scopeName;
    }

}
