/*
 * Root of the model read from an architecture data file, holding ECUs, scopes, functions and one
 * ArCluster. ArchitecturedataImporter gets it from the validator and walks only its functions, so
 * getFunctions must return a non-null collection before an import runs. The other parts are
 * carried along unchanged.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

import java.util.Collection;

/**
 * Main Pojo for Architecturedata model.
 *
 */
public class Architecturedata
{
    private Collection<ArECU> ecus;

    private Collection<ArScope> scopes;

    private Collection<ArFunction> functions;

    private ArCluster clusters;

    public Collection<ArECU> getEcus()
    {
        return this.ecus;
    }

    public void setEcus(Collection<ArECU> ecus)
    {
        this.ecus = ecus;
    }

    public Collection<ArScope> getScopes()
    {
        return this.scopes;
    }

    public void setScopes(Collection<ArScope> scopes)
    {
        this.scopes = scopes;
    }

    public Collection<ArFunction> getFunctions()
    {
        return this.functions;
    }

    public void setFunctions(Collection<ArFunction> functions)
    {
        this.functions = functions;
    }

    public ArCluster getClusters()
    {
        return this.clusters;
    }

    public void setClusters(ArCluster clusters)
    {
        this.clusters = clusters;
    }

}
