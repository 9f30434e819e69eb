/*
 * Models one ECU's CAN transport-protocol node on a bus and writes it as a CAN-TP-NODE in the
 * AUTOSAR export. The constructor fixes the bus, ECU and address and copies the optional node
 * parameters. Export later resolves two references by searching the model: the communication
 * connector matching the same bus and ECU names, and the AsrTPCANAddress whose short name is TA_
 * plus this node's address. AsrTPCANChannel in turn refers to nodes through their paths.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.AbstractCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.x322.CANTPNODE;
import org.autosar.x322.COMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.x322.PHYSICALCHANNEL;
import org.autosar.x322.TPADDRESSSUBTYPESENUM;

public class AsrTPCANNode extends AbstractModelElement implements IAutosarBusName, IECUFilterable
{
    private final String      busName;
    private final String      ecuName;
    private final Long        address;
    /**
     * Left null when no node parameters are given, and export then omits RX-WFT-MAX and
     * TIMEOUT-AR.
     */
    private Integer           rxWtfMax;
    private Integer           timeoutAr;
    /**
     * Holds the short names of relevantEcus. The node joins a filtered ECU extract when any of
     * them is selected.
     */
    private final Set<String> useEcuNames = new HashSet<String>();
    private final boolean     isSourceSide;

    public AsrTPCANNode(AutosarExportModel32 model, AbstractPhysicalChannel parent, Bus bus, TPConnection tpConn,
        ECU ecu, TPNodeInstance instance, List<ECU> relevantEcus, Long address, TPCANNodeParameter nodeParameter,
        boolean isSrcSide)
    {
        super(model, parent, instance, bus);

        this.busName = getShortNameFromElement(bus);
        this.ecuName = getShortNameFromElement(ecu);

        this.isSourceSide = isSrcSide;

        for (ECU e : relevantEcus)
        {
            useEcuNames.add(getShortNameFromElement(e));
        }

        this.address = address;
        // The address is passed as the __ suffix, alongside the TPN_ prefix, the ECU and the bus.
        // For example, address 5 gives the suffix __5.
        setShortNameFromElement("TPN_", "__" + this.address, ecu, bus);

        if (nodeParameter != null)
        {
            rxWtfMax = nodeParameter.getRxWtfMax();
            timeoutAr = nodeParameter.getTimeoutAR();
        }
    }

    /**
     * Linear search over all communication connectors in the model that returns the first one
     * matching this bus and ECU name, or null when none match.
     */
    private AbstractCommunicationConnector findConnector()
    {
        for (AbstractCommunicationConnector conn : (getModel())
            .filterElementsByClass(AbstractCommunicationConnector.class))
        {
            if (conn.matches(getBusName(), getEcuName())) return conn;
        }

        return null;
    }

    @Override
    public String getBusName()
    {
        return busName;
    }

    public String getEcuName()
    {
        return ecuName;
    }

    public Long getAddress()
    {
        return address;
    }

    public boolean isSourceSide()
    {
        return isSourceSide;
    }

    @Override
    public boolean matches(String bus)
    {
        return ObjectUtilities.areObjectsEqual(getBusName(), bus);
    }

    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
    {
        // Unlike the address and channel checks, this reads getEcuNamesUnsorted. An empty
        // useEcuNames set keeps the node out of a filtered extract.
        if (!_context.isFiltered()) return true;

        for (String referencedEcuName : useEcuNames)
        {
            if (_context.getEcuNamesUnsorted().contains(referencedEcuName)) return true;
        }

        return false;
    }

    public Set<String> getUseEcuNames()
    {
        return useEcuNames;
    }

    public void export(AutosarExportContext32 _context, PHYSICALCHANNEL.TPNODES tpNODES)
    {
        CANTPNODE tpNode = registerForUUID(_context, tpNODES.addNewCANTPNODE());

        tpNode.setSHORTNAME(getShortName());

        // The connector is used without a null check, so one matching this bus and ECU must exist.
        // Its reference is written only if the connector itself is exportable in this context.
        AbstractCommunicationConnector commConnector = findConnector();

        if (commConnector.isExportable(_context))
        {
            CANTPNODE.CONNECTORREFS.CONNECTORREF connRef = tpNode.addNewCONNECTORREFS().addNewCONNECTORREF();
            connRef.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.CAN_COMMUNICATION_CONNECTOR);

            setText(connRef, commConnector.getPath());
        }

        if (rxWtfMax != null) tpNode.setRXWFTMAX(BigInteger.valueOf(rxWtfMax));
        // Same scaling as the channel timeouts, so a value of 1500 is written as 1.5.
        if (timeoutAr != null) tpNode.setTIMEOUTAR(((double) timeoutAr) / 1000);

        // Rebuilds the address short name: node address 5 on this bus finds TA_5. That
        // AsrTPCANAddress must exist because its path is used directly.
        AsrTPCANAddress tpAddress = getModel().findElementWithShortAndBusname(
            AsrTPCANAddress.class, "TA_" + getAddress(), getBusName());

        CANTPNODE.TPADDRESSREF tpAddressRef = tpNode.addNewTPADDRESSREF();
        tpAddressRef.setDEST(TPADDRESSSUBTYPESENUM.TP_ADDRESS);

        setText(tpAddressRef, tpAddress.getPath());

    }
}
