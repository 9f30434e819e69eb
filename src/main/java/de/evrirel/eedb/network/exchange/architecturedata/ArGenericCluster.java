/*
 * Describes one bus cluster from an architecture data file by short name, identifier and validity
 * strings, plus a collection of ArClusterVariant values. It only stores what its setters receive.
 * ArCluster holds lists of these for each bus kind, and nothing here interprets the validity text.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

import java.util.Collection;

/**
 * Pojo for ArchitectureData Cluster.
 *
 */
public class ArGenericCluster
{

    private String shortName;

    private String UUID;

    private String validity;

    private Collection<ArClusterVariant> variants;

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

    public String getValidity()
    {
        return this.validity;
    }

    public void setValidity(String validity)
    {
        this.validity = validity;
    }

    public Collection<ArClusterVariant> getVariants()
    {
        return this.variants;
    }

    public void setVariants(Collection<ArClusterVariant> variants)
    {
        this.variants = variants;
    }

}
