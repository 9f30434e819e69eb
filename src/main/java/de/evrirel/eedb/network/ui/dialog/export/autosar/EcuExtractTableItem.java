package de.evrirel.eedb.network.ui.dialog.export.autosar;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Intermediate container between model and table containing the information of which
 * ECU data shall be exported.
 *
 */
public class EcuExtractTableItem
{
    /** The configuration for which the network data shall be exported */
    Configuration cfg;
    /** The actual ecu */
    ECU ecu;
    /** The selected cpu port */
    Port cpuPort;
    /** If this cpu port should be flagged as "basis" */
    boolean basisPort;

    /** The list of possible ports */
    Collection<Port> cpuPortList = new TreeSet<Port>();

    /**
     * Creates a new item for the use with {@link EcuExtractTableItem}. Automatically initializes the CPU-PortList
     * @param cfg the configuration
     * @param ecu the ecu
     */
    public EcuExtractTableItem(Configuration cfg, ECU ecu)
    {
        this.cfg = cfg;
        this.ecu = ecu;
        this.basisPort = false;
        initCpuPortList();
        // if the ECU has only one CPU Port, select it as basis cpu port
        if (cpuPortList.isEmpty() || (cpuPortList.size() != 1)) {
            return;
        }
        cpuPort = cpuPortList.iterator().next();
        basisPort = true;
    }

    /**
     * Creates a new item for the use with {@link EcuExtractTableItem}. Automatically initializes the CPU-PortList
     * @param cfg the configuration
     * @param ecu the ecu
     */
    public EcuExtractTableItem(Configuration cfg, ECU ecu, Port cpuPort,
            boolean basisPort)
    {
        this.cfg = cfg;
        this.ecu = ecu;
        this.cpuPort = cpuPort;
        this.basisPort = basisPort;
        initCpuPortList();
    }

    private void initCpuPortList()
    {
        // Without an ECU the port list stays empty, so the port cell cannot be edited.
        if (ecu == null) {
            return;
        }
        // add all cpu ports with bus connection as cpu port
        Collection<EthernetModule> ethModules = ecu.getEthernetModules(cfg);
        for (EthernetModule ethModule : ethModules) {
            Collection<Port> p = ethModule.getPortsWithBusConnection(cfg, ecu);
            for (Port port : p) {
                // Only ports that are not switch ports count as CPU ports.
                if (port.isSwitchPort()) {
                    // a swich port is not a cpu port
                    continue;
                }
                cpuPortList.add(port);
            }
        }
    }

    public Collection<Bus> getBusses()
    {
        // Without a chosen port there are no busses, so the result is an empty list rather than
        // null.
        return (cpuPort != null) ? cpuPort.getBusses(cfg, ecu) : Collections.<Bus>emptyList();
    }

    public String[] generateCPUPortList()
    {
        Collection<String> pList = new ArrayList<String>();

        for (Port p : cpuPortList) {
            pList.add(p.getName());
        }
        return pList.toArray(new String[] {});
    }

    /**
     * @return the ecu
     */
    public ECU getEcu()
    {
        return ecu;
    }

    /**
     * @return the cpuPortList
     */
    public Collection<Port> getCPUPortList()
    {
        return cpuPortList;
    }

    /**
     * @return the cpuPort
     */
    public Port getCPUPort()
    {
        return cpuPort;
    }

    /**
     * @param portName the name of the cpu port to set
     */
    public void setCPUPort(String portName)
    {
        // If no port matches the name, the current port is kept; if several share the name, the
        // last one in sorted order wins.
        for (Port port : cpuPortList) {
            if (StringUtilities.equals(port.getName(), portName)) {
                cpuPort = port;
            }
        }
    }

    /**
     * @param b the basisCPUPort flag to set
     */
    public void setBasisCPUPort(boolean b)
    {
        basisPort = b;
    }

    /**
     * @return the basisCPUPort
     */
    public boolean isBasisCPUPort()
    {
        return basisPort;
    }
}
