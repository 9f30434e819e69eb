package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.Collection;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.DCMIPDU;
import org.autosar.x322.PDUSUBTYPESENUM;

/**
 * Models an AUTOSAR Dcm I-PDU.
 * 
 */
public class DcmPDU extends AbstractDiagnosticPDU implements IAutosarTPConnection {

    private boolean isFlowControlDirection;
    private boolean isMulticast;
    private Long srcAddress;
    private Long trgAddress;
    private String tpChannelType;
    private static final String Prefix = "DCM_";
    private final BigInteger unusedbitpattern;

    /**
     * Constructor.
     * 
     * @param model
     *            Model
     * @param p
     *            Package
     * @param bus
     *            Bus
     * @param msgName
     *            Message Name
     * @param suffix
     *            suffix for the naming of the element
     * @param length
     *            Component for length attribute
     */
    public DcmPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, String msgName, String suffix, Integer length) {

        super(model, p, bus, msgName);
        // msgName um _BUSKURZ erweitern
        setShortNameFromConstant(Prefix + msgName + suffix + "__" + getShortNameFromElement(bus));
        setType(PDUSUBTYPESENUM.DCM_I_PDU);

        // An empty suffix (LIN diagnostic frame) gets the fill byte 0xFF; any other suffix (FlexRay
        // TP request or response) gets zero, like the TP-connection PDUs.
        unusedbitpattern = suffix.equals("") ? BigInteger.valueOf(0xFF) : BigInteger.valueOf(0x00);

        setLength(length);
        setUuidDiscriminator(getShortName());
    }

    /**
     * Creates a DcmPDU from a TPConnection.
     */
    public DcmPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, TPCANMConnection tpConn, Collection<ECU> ecus,
            Message msg, boolean isFlowControlDir, Integer length) {
        super(model, p, bus, msg, AutosarExportHelper.getUUIDsForTpElem(bus, tpConn.getConnection(), msg, ecus)
                .toArray(new IDBObject[0]));

        this.isFlowControlDirection = isFlowControlDir;
        this.isMulticast = tpConn.isMulticast();
        this.tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());

        // In the flow-control direction the roles swap: the PDU is sent from the connection's
        // target address back to its source address.
        srcAddress = isFlowControlDirection ? tpConn.getTA() : tpConn.getSA();
        // A multicast (functional) connection has no single target, so the target address stays
        // null and matches() compares it as null.
        trgAddress = isMulticast ? null : Long.valueOf(isFlowControlDirection ? tpConn.getSA() : tpConn.getTA());

        setShortNameFromElement(Prefix, bus, tpConn.getTPChannelType(), srcAddress, trgAddress, isMulticast ? "Functional"
                : "Physical");
        setType(PDUSUBTYPESENUM.DCM_I_PDU);

        // TP-connection PDUs are always exported with an unused bit pattern of zero, like the
        // FlexRay TP PDUs of the suffix-based constructor.
        unusedbitpattern = BigInteger.valueOf(0x000000);
        setLength(length);

        // msgName is set only after the short name is built, so the short name comes from the bus,
        // channel type and addresses rather than from the message name.
        this.msgName = (getConnectionPduName(bus, tpConn, srcAddress, trgAddress));
    }

    /**
     * 
     * @return true if connection is multicast
     */
    @Override
    public boolean isMulticast() {
        return isMulticast;
    }

    /**
     * 
     * @return true if connection is of type flowControlDirection
     */
    @Override
    public boolean isFlowControlDirection() {
        return isFlowControlDirection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getSrcAddress() {
        return srcAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getTrgAddress() {
        return trgAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTPChannelType() {
        return tpChannelType;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean matches(String bus, String tpChType, Long srcAdd, Long trgAdd, boolean isMC, boolean isFlowControlDir) {
        // Bus name and channel type are compared ignoring case; addresses are compared by value,
        // so a null target only matches a null argument, as for multicast connections.
        return StringUtilities.equalsIgnoreCase(this.getBusName(), bus)
                && StringUtilities.equalsIgnoreCase(this.getTPChannelType(), tpChType)
                && ObjectUtilities.areObjectsEqual(this.getSrcAddress(), srcAdd)
                && ObjectUtilities.areObjectsEqual(this.getTrgAddress(), trgAdd)
                && this.isFlowControlDirection() == isFlowControlDir && this.isMulticast() == isMC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
        DCMIPDU e = registerForUUID(_context, elements.addNewDCMIPDU());

        e.setSHORTNAME(getShortName());

        // Always true for the two constructors shown, since both assign the final field.
        if (unusedbitpattern != null) {
            e.setUNUSEDBITPATTERN(unusedbitpattern);
        }

        if (getLength() != null) {
            e.setLENGTH(new BigInteger(getLength().toString()));
        }
    }
}
