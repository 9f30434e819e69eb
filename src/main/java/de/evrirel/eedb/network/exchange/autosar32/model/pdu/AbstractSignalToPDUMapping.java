/*
 * Base for mappings that place an I-signal into a PDU at a start bit with a byte order and a
 * transfer property. Both export322 forms write the same ISIGNALTOIPDUMAPPING and omit each
 * optional field that is null. One form writes into a signal I-PDU's mapping list, the other into
 * an NM PDU's. Subclasses supply the transfer property, the signal reference path and the signal
 * triggering.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractSignalTriggering;

import java.math.BigInteger;
import java.util.HashMap;

import org.autosar.x322.BYTEORDERENUM;
import org.autosar.x322.ISIGNALSUBTYPESENUM;
import org.autosar.x322.ISIGNALTOIPDUMAPPING;
import org.autosar.x322.NMPDU;
import org.autosar.x322.SIGNALIPDU;
import org.autosar.x322.TRANSFERPROPERTYENUM;

public abstract class AbstractSignalToPDUMapping extends AbstractBusMessageElement implements IECUFilterable {

    /**
     * Shared static table from DBC signal send types to AUTOSAR transfer properties, filled once
     * by the static block. HashMap.get returns null for a send type that is not listed.
     */
    protected static final HashMap<SignalDBC.CANSigDbcSendType, TRANSFERPROPERTYENUM.Enum> TRANSFER_MAP             = new HashMap<SignalDBC.CANSigDbcSendType, TRANSFERPROPERTYENUM.Enum>();

    static {
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_WRITE, TRANSFERPROPERTYENUM.TRIGGERED_WITHOUT_REPETITION);
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION, TRANSFERPROPERTYENUM.TRIGGERED);
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE,
                TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE_WITHOUT_REPETITION);
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION,
                TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE);
        // Both IF_ACTIVE variants map to PENDING, so the repetition flag is not carried over.
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE, TRANSFERPROPERTYENUM.PENDING);
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION, TRANSFERPROPERTYENUM.PENDING);
        // ON_CHANGE_AND_IF_ACTIVE keeps only the on-change part, with or without repetition.
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE,
                TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE_WITHOUT_REPETITION);
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION,
                TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE);
        // Cyclic sending maps to PENDING, and a missing send type maps to TRIGGERED.
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_CYCLIC, TRANSFERPROPERTYENUM.PENDING);
        TRANSFER_MAP.put(SignalDBC.CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE, TRANSFERPROPERTYENUM.TRIGGERED);
    }

    /**
     * Written as STARTPOSITION; null leaves the element out.
     */
    protected Integer                                                      startPos;

    /**
     * Package-private; null omits the packing byte order.
     */
    BYTEORDERENUM.Enum                                                     byteOrder;

    public AbstractSignalToPDUMapping(AutosarExportModel32 model, AbstractModelElement parent, String busName,
            String msgName, IDBObject... idbObjects) {
        super(model, parent, busName, msgName, idbObjects);
    }

    /**
     * Exports into a signal I-PDU's mapping list. The new element goes through registerForUUID
     * before any of its fields are set.
     */
    public void export322(AutosarExportContext32 _context, SIGNALIPDU.SIGNALTOPDUMAPPINGS e) {
        ISIGNALTOIPDUMAPPING m = registerForUUID(_context, e.addNewISIGNALTOIPDUMAPPING());
        m.setSHORTNAME(getShortName());
        if (byteOrder != null) {
            m.setPACKINGBYTEORDER(byteOrder);
        }
        if (startPos != null) {
            m.setSTARTPOSITION(BigInteger.valueOf(startPos));
        }
        // getTransferProperty is called twice here, so it should return the same value each time.
        if (getTransferProperty() != null) {
            m.setTRANSFERPROPERTY(getTransferProperty());
        }
        final String signalRef = getSignalRef();
        ISIGNALTOIPDUMAPPING.SIGNALREF sigRef = m.addNewSIGNALREF();
        // The reference destination is always I_SIGNAL; only the path comes from the subclass.
        sigRef.setDEST(ISIGNALSUBTYPESENUM.I_SIGNAL);
        setText(sigRef, signalRef);
    }

    /**
     * Produces the same output as the signal I-PDU form, appended to an NM PDU's mapping list
     * instead.
     */
    public void export322(AutosarExportContext32 _context, NMPDU.ISIGNALTOIPDUMAPPINGS e) {
        ISIGNALTOIPDUMAPPING m = registerForUUID(_context, e.addNewISIGNALTOIPDUMAPPING());
        m.setSHORTNAME(getShortName());
        if (byteOrder != null) {
            m.setPACKINGBYTEORDER(byteOrder);
        }
        if (startPos != null) {
            m.setSTARTPOSITION(BigInteger.valueOf(startPos));
        }
        if (getTransferProperty() != null) {
            m.setTRANSFERPROPERTY(getTransferProperty());
        }
        String signalRef = getSignalRef();
        ISIGNALTOIPDUMAPPING.SIGNALREF sigRef = m.addNewSIGNALREF();
        sigRef.setDEST(ISIGNALSUBTYPESENUM.I_SIGNAL);
        setText(sigRef, signalRef);
    }

    protected abstract TRANSFERPROPERTYENUM.Enum getTransferProperty();

    protected abstract String getSignalRef();

    /**
     * AbstractSignalPDU accepts a null result and then leaves the mapping out of its triggering
     * list.
     */
    public abstract AbstractSignalTriggering getSignalTriggering();

}
