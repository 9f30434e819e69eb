package de.evrirel.eedb.network.exchange.architecturedata;

/**
 * Enum for different ClusterTypes.
 */
public enum ArClusterType
{
    /**
     * Names the four bus kinds that ArCluster keeps in separate collections.
     */
    CAN, LIN, FLEXRAY, ETHERNET;
}
