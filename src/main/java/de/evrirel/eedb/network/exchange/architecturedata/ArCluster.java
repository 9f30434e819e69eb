/*
 * Holds the cluster part of the architecture data as four separate collections of
 * ArGenericCluster, one for each bus kind named by the constants of ArClusterType. Each getter
 * returns the very collection its setter stored, so callers share it and can change it, and every
 * field stays null until its setter runs. Architecturedata keeps one instance of this class in its
 * clusters field.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

import java.util.Collection;

/**
 * Pojo for Architecturedata Clusters.
 *
 */
public class ArCluster
{

    private Collection<ArGenericCluster> canClusters;

    private Collection<ArGenericCluster> linClusters;

    private Collection<ArGenericCluster> flexrayClusters;

    private Collection<ArGenericCluster> ethernetClusters;

    public Collection<ArGenericCluster> getCanClusters()
    {
        return this.canClusters;
    }

    public void setCanClusters(Collection<ArGenericCluster> canClusters)
    {
        this.canClusters = canClusters;
    }

    public Collection<ArGenericCluster> getLinClusters()
    {
        return this.linClusters;
    }

    public void setLinClusters(Collection<ArGenericCluster> linClusters)
    {
        this.linClusters = linClusters;
    }

    public Collection<ArGenericCluster> getFlexrayClusters()
    {
        return this.flexrayClusters;
    }

    public void setFlexrayClusters(Collection<ArGenericCluster> flexrayClusters)
    {
        this.flexrayClusters = flexrayClusters;
    }

    public Collection<ArGenericCluster> getEthernetClusters()
    {
        return this.ethernetClusters;
    }

    public void setEthernetClusters(
        Collection<ArGenericCluster> ethernetClusters)
    {
        this.ethernetClusters = ethernetClusters;
    }

}
