/*
 * Models one IPDU group for a single ECU, bus and direction, and writes it as an AUTOSAR 3.2
 * IPDUGROUP element. The constructor fixes the ECU and bus short names and a short name ending in
 * "_Tx" or "_Rx", which also becomes the UUID discriminator. export322 sets the direction and the
 * bus-specific communication mode, then references every SignalIPDU of the model on the same bus
 * whose sending or receiving ECU list holds this ECU. PDUs outside the ECU extract are skipped.
 * isNativelyInEcuExtract ties the group's own presence to its ECU name.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdugroup;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageIPDUGroup;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.SignalIPDU;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.x322.IPDUGROUP;
import org.autosar.x322.SIGNALIPDUSUBTYPESENUM;

/**
 * Implementation of PDU Group for AutosarExportModel.
 * 
 * 
 */
public class PDUGroup extends AbstractModelElement implements IECUFilterable
{

    private static final String LIN_RECEIVE_ALL = "LIN_Receive_all";
    private static final String LIN_TRANSMIT_ALL = "LIN_Transmit_all";
    private static final String FLEX_RAY_TRANSMIT_ALL = "FlexRay_Transmit_all";
    private static final String FLEX_RAY_RECEIVE_ALL = "FlexRay_Receive_all";
    private static final String RX = "_Rx";
    private static final String TX = "_Tx";
    /**
     * Short names compared by exact string equality in getPDUs against each SignalIPDU's bus name
     * and ECU lists; sending also selects which ECU list is checked.
     */
    String ecuName;
    String busName;
    boolean sending;
    private final boolean isLin;
    private final boolean isFR;

    public PDUGroup(AutosarExportModel32 model, PackageIPDUGroup parent, Bus bus, ECU ecu, boolean sending)
    {
        super(model, parent, ecu, bus);
        this.sending = sending;
        this.ecuName = getShortNameFromElement(ecu);
        this.busName = getShortNameFromElement(bus);
        // The direction suffix keeps the Tx and Rx groups of one ECU and bus apart.
        setShortNameFromElement(null, (sending ? TX : RX), ecu, bus);
        // Must run after the short name is set, because the discriminator is read from it.
        setUuidDiscriminator(getShortName());
        // The bus type is captured once here; only LIN and FlexRay buses get a communication mode
        // in setCommunicationMode.
        this.isLin = bus instanceof LINBus;
        this.isFR = bus instanceof FlexRayChannel;
    }

    /**
     * Exports this PDU group into the AUTOSAR 3.2 IPDUGroup element.
     * 
     */
    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS pduGroupsElement)
    {
        IPDUGROUP pduGroupPackage = pduGroupsElement.addNewIPDUGROUP();
        registerForUUID(_context, pduGroupPackage);
        pduGroupPackage.setSHORTNAME(getShortName());
        pduGroupPackage.setCOMMUNICATIONDIRECTION(sending ? COMMUNICATIONDIRECTIONTYPE.OUT : COMMUNICATIONDIRECTIONTYPE.IN);
        setCommunicationMode(pduGroupPackage);

        List<AbstractPDU> pdus = getPDUs();
        // The IPDUREFS container is added when any candidate exists, even if every candidate is
        // later skipped as outside the extract, leaving it empty.
        if (!pdus.isEmpty())
        {
            IPDUGROUP.IPDUREFS pduRefs = pduGroupPackage.addNewIPDUREFS();
            for (AbstractPDU pdu : pdus)
            {
                if (!pdu.isInEcuExtract(_context))
                {
                    continue;
                }

                IPDUGROUP.IPDUREFS.IPDUREF pduRef = pduRefs.addNewIPDUREF();
                // Always SIGNAL_I_PDU, since getPDUs only collects SignalIPDU elements.
                pduRef.setDEST(SIGNALIPDUSUBTYPESENUM.SIGNAL_I_PDU);
                setText(pduRef, pdu.getPath());
            }
        }
    }

    /**
     * LIN and FlexRay groups get a fixed "transmit all" or "receive all" mode; for any other bus
     * type no mode is written. PDUGroupPNC overrides this with a PNC mode.
     */
    protected void setCommunicationMode(IPDUGROUP pduGroupPackage)
    {
        if (isLin)
        {
            pduGroupPackage.setCOMMUNICATIONMODE(sending ? LIN_TRANSMIT_ALL : LIN_RECEIVE_ALL);
        } else if (isFR)
        {
            pduGroupPackage.setCOMMUNICATIONMODE(sending ? FLEX_RAY_TRANSMIT_ALL : FLEX_RAY_RECEIVE_ALL);
        }
    }

    /**
     * Returns the PDU's used in this pdu group.
     * 
     * @return the {@link List} of {@link AbstractPDU}'s.
     */
    private List<AbstractPDU> getPDUs()
    {
        List<AbstractPDU> pdus = new ArrayList<AbstractPDU>();
        // Scans all SignalIPDU elements of the model on each call, keeping those on this bus where
        // this ECU sends (Tx group) or receives (Rx group).
        for (AbstractPDU pdu : getModel().filterElementsByClass(SignalIPDU.class))
        {
            if (pdu.busName.equals(busName))
            {
                if ((sending ? pdu.getSendingECUs() : pdu.getReceivingECUs()).contains(ecuName))
                {
                    pdus.add(pdu);
                }
            }
        }
        return pdus;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
    {
        // True only when this group's single ECU is among the context's ECU names.
        return _context.getEcuNamesUnsorted().contains(ecuName);
    }

}
