/*
 * Builds one AUTOSAR I-SIGNAL-I-PDU-GROUP for a single ECU on a single bus in one direction,
 * either sending or receiving. The constructor derives the short name from the ECU and the bus
 * plus a _Tx or _Rx suffix, and reuses it as the UUID discriminator. It also keeps the ECU and bus
 * short names as lookup keys. At export, getPDUs asks the model for the candidate signal PDUs and
 * the ECU PDU ports that share this ECU, bus and direction. It keeps a PDU only when a port
 * matches it by bus and message name, multiplex group and active-secure kind. exportInternal then
 * writes one reference for each kept PDU that reports itself exportable.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdugroup;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageIPDUGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuIPDUPort;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuMultiplexedIPDUPort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.ActiveSecureSignalIPDU;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.ISIGNALIPDUGROUP;
import org.autosar.schema.r40.ISIGNALIPDUREFCONDITIONAL;
import org.autosar.schema.r40.ISIGNALIPDUSUBTYPESENUM;

public class PDUGroup extends AbstractModelElement<ARPACKAGE.ELEMENTS>
{
    /**
     * The direction suffix for the short name, chosen by sending, so that the Tx and Rx groups of
     * the same ECU and bus get different names.
     */
    private static final String RX = "_Rx";
    private static final String TX = "_Tx";

    /**
     * Communication mode written for each direction; the code writes these same values for every
     * bus type, because it never branches on the bus.
     */
    private static final String CAN_RECEIVE_ALL = "CAN_Receive_All";
    private static final String CAN_TRANSMIT_ALL = "CAN_Transmit_All";

    /**
     * Short names of the ECU and the bus, used as keys for both model lookups in getPDUs.
     */
    private final String ecuName;
    private final String busName;
    private final boolean sending;
    private final boolean isCanOrFRBus;

    public PDUGroup(AutosarExportModel41 model, PackageIPDUGroup parent, Bus bus, ECU ecu, boolean sending)
    {
        // All three filters are built from the one bus and ECU; the CPU port filter is limited to
        // a singleton set that holds only this bus.
        super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, ecu, Collections.singleton(bus)), ecu, bus);
        this.sending = sending;
        this.ecuName = getShortNameFromElement(ecu);
        this.busName = getShortNameFromElement(bus);
        setShortNameFromElement((String) null, sending ? TX : RX, ecu, bus);
        this.isCanOrFRBus = (bus instanceof CANBus) || (bus instanceof FlexRayChannel);
        // The discriminator is read from the finished short name, so this call must come after
        // setShortNameFromElement.
        setUuidDiscriminator(getShortName());
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS pduGroupsElement)
    {
        ISIGNALIPDUGROUP pduGroupPackage = pduGroupsElement.addNewISIGNALIPDUGROUP();
        registerForUUID(context, pduGroupPackage);
        pduGroupPackage.addNewSHORTNAME().setStringValue(getShortName());
        // OUT when sending, IN when receiving.
        pduGroupPackage.addNewCOMMUNICATIONDIRECTION().set(sending ? COMMUNICATIONDIRECTIONTYPE.OUT : COMMUNICATIONDIRECTIONTYPE.IN);
        pduGroupPackage.addNewCOMMUNICATIONMODE().setStringValue(sending ? CAN_TRANSMIT_ALL : CAN_RECEIVE_ALL);

        // The PDU list is recomputed on every export rather than stored.
        List<AbstractPDU<ARPACKAGE.ELEMENTS>> pdus = getPDUs();
        // The container is created whenever candidates exist, even if none of them turns out to be
        // exportable, in which case it holds no references.
        if (!pdus.isEmpty())
        {
            ISIGNALIPDUGROUP.ISIGNALIPDUS signalPdus = pduGroupPackage.addNewISIGNALIPDUS();
            for (AbstractPDU<ARPACKAGE.ELEMENTS> pdu : pdus)
            {
                if (pdu.isExportable(context))
                {
                    ISIGNALIPDUREFCONDITIONAL pduRefCond = signalPdus.addNewISIGNALIPDUREFCONDITIONAL();
                    ISIGNALIPDUREFCONDITIONAL.ISIGNALIPDUREF pduRef = pduRefCond.addNewISIGNALIPDUREF();
                    // Every reference declares its target as I-SIGNAL-I-PDU, whatever AbstractPDU
                    // subclass it points to.
                    pduRef.setDEST(ISIGNALIPDUSUBTYPESENUM.I_SIGNAL_I_PDU);
                    setText(pduRef, pdu.getPath());
                }
            }
        }
    }

    /**
     * Walks the candidate PDUs in the order the model returns them and tests each one against the
     * ports until one port accepts it. The break after each add means a PDU is listed at most
     * once, even when several ports match it.
     */
    private List<AbstractPDU<ARPACKAGE.ELEMENTS>> getPDUs()
    {
        List<AbstractPDU<ARPACKAGE.ELEMENTS>> pdus = new ArrayList<AbstractPDU<ARPACKAGE.ELEMENTS>>();
        List<EcuIPDUPort<?>> ipduPortRefs = getModel().findPduPortsWithBusEcuName(ecuName, busName, sending);
        
        for (AbstractPDU<ARPACKAGE.ELEMENTS> pdu : getModel().filterSignalIPduForPduGroup(ecuName, busName, sending))
        {
            for (EcuIPDUPort<?> pduPort : ipduPortRefs)
            {
                // active secure PDUs only match active secure ports and vice versa
                if (pduPort.matches(pdu.busName, pdu.msgName) && isMuxCondition(pdu, pduPort))
                {
                    // For example, an ActiveSecureSignalIPDU whose matching ports are one plain
                    // port and then one secure port skips the plain port and is added at the
                    // secure one. A plain PDU with only secure matching ports is never added.
                    if (pdu instanceof ActiveSecureSignalIPDU)
                    {
                        if (pduPort.isActiveSecure())
                        {
                            pdus.add(pdu);
                            break;
                        }
                    }
                    else if (!pduPort.isActiveSecure())
                    {
                        pdus.add(pdu);
                        break;
                    }
                }
            }
        }

        return pdus;
    }

    /**
     * Ports that are not multiplexed accept any PDU. A multiplexed port accepts a PDU only when
     * its mux group equals the PDU's mux group under ObjectUtilities.areObjectsEqual.
     */
    private boolean isMuxCondition(AbstractPDU<ARPACKAGE.ELEMENTS> pdu, EcuIPDUPort<?> pduPort)
    {
        if (!(pduPort instanceof EcuMultiplexedIPDUPort))
        {
            return true;
        }
        return ObjectUtilities.areObjectsEqual(pdu.getMuxGroup(), ((EcuMultiplexedIPDUPort) pduPort).getMuxGroup());
    }

    public String getEcuName()
    {
        return ecuName;
    }

    public boolean isSending()
    {
        return sending;
    }

    public boolean isCanOrFRBus()
    {
        return isCanOrFRBus;
    }
}
