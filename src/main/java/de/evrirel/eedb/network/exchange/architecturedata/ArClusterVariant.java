/*
 * Holds the baudrate, physical channel names, protocol name and protocol version of one
 * architecturedata cluster variant, filled through setters only.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

import java.util.Collection;

/**
 * Pojo for an architecturedata Cluster variant.
 *
 */
public class ArClusterVariant
{

    /**
     * Kept as given text; nothing here parses or checks it.
     */
    private String baudrate;

    /**
     * Names of the physical channels of the variant.
     */
    private Collection<String> physicalChannels;

    private String protocolName;

    private String protocolVersion;

    public void setBaudrate(String baudrate)
    {
        this.baudrate = baudrate;
    }

    public void setPhysicalChannels(Collection<String> physicalChannels)
    {
        // Stores the caller's collection itself, so later changes to it show here.
        this.physicalChannels = physicalChannels;
    }

    public void setProtocolName(String protocolName)
    {
        this.protocolName = protocolName;
    }

    public void setProtocolVersion(String protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

}
