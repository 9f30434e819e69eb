/*
 * Models an AUTOSAR N-PDU with an optional description, length and unused bit pattern. One
 * constructor builds it from a Message, taking the length from the message. There, a CAN bus gets
 * unused bit pattern zero, a FlexRay channel gets the name msgName__busName, and any other bus
 * gets neither. The other constructor takes an explicit name and length and always uses fill
 * pattern 0xFF. export322 writes each optional value only when it is set.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;

import java.math.BigInteger;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.PDUSUBTYPESENUM;

public class NPDU extends AbstractDiagnosticPDU {

    private BigInteger unusedbitpattern;

    /**
     * @param model
     *            Model
     * @param p
     *            Package
     * @param bus
     *            Bus
     * @param msgName
     *            Message name
     * @param msgDesc
     *            Message description
     * @param msg
     *            Message
     */
    public NPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, String msgName, String msgDesc, Message msg) {
        super(model, p, bus, msg);
        initLength(msg);
        // For buses that are neither CAN nor FlexRay, unusedbitpattern stays null and export322
        // leaves the attribute out.
        if (bus instanceof CANBus) {
            unusedbitpattern = BigInteger.ZERO;
        } else if (bus instanceof FlexRayChannel) {
            // The FlexRay short name replaces the one the superclass derived, using the busName
            // field it set.
            setShortNameFromConstant(new StringBuilder(msgName).append("__").append(busName).toString());
        }
        setType(PDUSUBTYPESENUM.N_PDU);
        description = msgDesc;
    }

    /**
     * @param model
     *            Model
     * @param p
     *            Package
     * @param bus
     *            Bus
     * @param msgName
     *            Message name
     * @param msgDesc
     *            Message description
     * @param length
     *            Length
     */
    public NPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, String msgName, String msgDesc, Integer length) {
        super(model, p, bus, msgName);
        setLength(length);
        // Unlike the message-based constructor, this pattern is set regardless of the bus type.
        unusedbitpattern = BigInteger.valueOf(0xFF);
        setType(PDUSUBTYPESENUM.N_PDU);
        description = msgDesc;
    }

    /**
     * Creates the XML element.
     * 
     * {@inheritDoc}
     */
    @Override
    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
        org.autosar.x322.NPDU e = registerForUUID(_context, elements.addNewNPDU());
        // The description element is added only when a description was passed in.
        if (description != null) {
            setDescription(e.addNewDESC());
        }
        e.setSHORTNAME(getShortName());
        if (getLength() != null) {
            e.setLENGTH(new BigInteger(getLength().toString()));
        }
        if (unusedbitpattern != null) {
            e.setUNUSEDBITPATTERN(unusedbitpattern);
        }
    }
}
