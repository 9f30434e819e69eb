/*
 * Carries one ECU entry read from an architecture data file: a short name, an identifier string, a
 * validity string, two address strings and an ArDescription. All values are stored and returned
 * exactly as given, with no parsing or checks, and stay null until set. Architecturedata collects
 * these in its ecus collection, while the importer finds database ECUs through the reference
 * string held in ArFBlock.
 */
package de.evrirel.eedb.network.exchange.architecturedata;

/**
 * Pojo for Architecturedata ECU.
 *
 */
public class ArECU
{

    private String shortName;

    private String UUID;

    private String validity;

    private String nodeAddress;

    private ArDescription description;

    private String diagnosticAddress;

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

    public String getNodeAddress()
    {
        return this.nodeAddress;
    }

    public void setNodeAddress(String nodeAddress)
    {
        this.nodeAddress = nodeAddress;
    }

    public ArDescription getDescription()
    {
        return this.description;
    }

    public void setDescription(ArDescription description)
    {
        this.description = description;
    }

    public String getDiagnosticAddress()
    {
        return this.diagnosticAddress;
    }

    public void setDiagnosticAddress(String diagnosticAddress)
    {
        this.diagnosticAddress = diagnosticAddress;
    }

}
