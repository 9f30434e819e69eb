package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.businessobjects.can.InheritableLinDiagnosticClass.LinDiagnosticClass;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.HashSet;

/**
 * Datencontainer der jeweils eine untergeordnete Zeile enthält in den Anzeigen der Adressinform. Komponenten
 */
public class EcuAdressTableItem
{
    ECU                      ecu;
    Bus                      bus;
    EcuAdressConfigInfo      info;
    Collection<Configuration> configurations;
    private final TPNodeInstance tpNodeInstance;

    /**
     * Konstruktor
     *
     * @param ecu ECU/SG
     * @param bus Bus
     * @param info Konfigurationsinformation
     * @param tpNodeInstance TP-Knoteninstanz
     * @param configs Konfigurationen
     */
    public EcuAdressTableItem(ECU ecu, Bus bus, EcuAdressConfigInfo info, TPNodeInstance tpNodeInstance, Collection<Configuration> configs)
    {
        this.ecu = ecu;
        this.bus = bus;
        this.info = info;
        this.tpNodeInstance = tpNodeInstance;
        this.configurations = configs;
    }

    /**
     * @return {@link #ecu}
     */
    public ECU getEcu()
    {
        return ecu;
    }

    /**
     * @return {@link #bus}
     */
    public Bus getBus()
    {
        return bus;
    }

    /**
     * Prüft ob es sich bei dem mit den {@link EcuAdressTableItem} verbundenem {@link Bus} um einen {@link CANBus} handelt
     * @return true falls es sich um einen can bus handelt, andernfalls false.
     */
    public boolean isCanBus()
    {
        return bus instanceof CANBus;
    }

    public boolean isFlexRayChannel()
    {
        return bus instanceof FlexRayChannel;
    }
    
    public boolean isEthernet()
    {
        return bus instanceof EthernetBus;
    }

    /**
     * Ermittelt die Diagnoseklasse über alle Konfigurationen hinweg
     *
     * @return Diagnoseklasse
     */
    public String getDiagnosticClass()
    {
        Collection<LinDiagnosticClass> linDCs = new HashSet<LinDiagnosticClass>();

        // A HashSet is used so that a class shared by several configurations is listed only once.
        // The order of the comma-separated output is not defined.
        for (Configuration cfg : configurations)
        {
            LinDiagnosticClass diagClass = ecu.getDiagnosticClass(cfg);
            if (diagClass != null)
            {
                linDCs.add(diagClass);
            }
        }

        return CollectionsOps.commaSeparatedList(linDCs);
    }

    /**
     * @return sourcenodeidentifier
     */
    public String getSSN()
    {
        // The first configuration that has a diagnostic class other than THREE or FOUR decides;
        // getNA is the exact complement. Either method returns null when no configuration
        // qualifies.
        for (Configuration cfg : configurations)
        {
            LinDiagnosticClass diagClass = ecu.getDiagnosticClass(cfg);
            if (diagClass != null)
            {
                if (diagClass != LinDiagnosticClass.THREE && diagClass != LinDiagnosticClass.FOUR)
                {
                    return getEcu().getSourceNodeIdentifierAsHexString();
                }
            }
        }
        return null;
    }

    /**
     * @return sourcenodeadressIdentifier
     */
    public String getNA()
    {
        for (Configuration cfg : configurations)
        {
            LinDiagnosticClass diagClass = ecu.getDiagnosticClass(cfg);
            if (diagClass != null)
            {
                if (diagClass == LinDiagnosticClass.THREE || diagClass == LinDiagnosticClass.FOUR)
                {
                    // The same source node identifier is returned as for getSSN; only the
                    // diagnostic class decides which column shows it.
                    return getEcu().getSourceNodeIdentifierAsHexString();
                }
            }
        }
        return null;
    }

    /**
     * @return Nachricht
     */
    public Message getMsg()
    {
        return info == null ? null : info.msg;
    }

    /**
     * @return TP-Verbindungsname
     */
    public String getConnectionName()
    {
        return getTpConnection() != null ? getTpConnection().getName() : null;
    }

    /**
     * @return Konfigurationsabhängige Informationen
     */
    public String getConfigInfo(Configuration cfg)
    {
        return info != null ? info.configMap.get(cfg) : null;
    }

    /**
     * @return TP-Verbindung
     */
    private TPConnection getTpConnection()
    {
        return tpNodeInstance != null ? tpNodeInstance.getTPConnection() : null;
    }

    /**
     * @return TP-Channelname
     */
    public String getChannelName()
    {
        // This returns null when there is no TP connection or when the connection has no channel
        // type.
        return getTpConnection() != null && getTpConnection().getTPChannelType() != null ? getTpConnection().getTPChannelType().getName() : null;
    }

    /**
     * @return physikalische Adresse
     */
    public String getAddress()
    {
        if (tpNodeInstance == null)
        {
            return null;
        }

        HashSet<String> adresses = new HashSet<>();
        // The physical addresses of all configurations are collected without duplicates.
        // Configurations with no address are left out.
        for (Configuration cfg : this.configurations)
        {
            if (tpNodeInstance.getPhysicalAddress(cfg) != null)
            {
                adresses.add(StringUtilities.toHexString(tpNodeInstance.getPhysicalAddress(cfg)));
            }
        }

        return CollectionsOps.commaSeparatedList(adresses);
    }

    /**
     * @return true wenn {@link #info} oder dessen configMap <code>null</code> oder leer sind, ansonsten false.
     */
    public boolean hasEmptyConfigs()
    {
        // This is true when there is no config info or no configuration entry, meaning none of the
        // configuration columns would show a value.
        return info == null || info.configMap == null || info.configMap.isEmpty();
    }
}
