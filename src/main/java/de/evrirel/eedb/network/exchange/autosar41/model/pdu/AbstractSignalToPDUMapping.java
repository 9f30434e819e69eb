/*
 * Describes, for the AUTOSAR 4 export, how a signal is placed into a PDU on a given bus and
 * message. The base constructor receives short names taken from the bus and the message, together
 * with the bus, ECU and CPU-port filters. Subclasses supply the transfer property, the signal
 * reference and the signal triggering through the abstract methods. They can share the
 * DBC-to-AUTOSAR transfer table, the start-position and byte-order fields and the key constants.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC.CANSigDbcSendType;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;

import java.util.HashMap;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.BYTEORDERENUMSIMPLE;
import org.autosar.schema.r40.TRANSFERPROPERTYENUM;
import org.autosar.schema.r40.TRANSFERPROPERTYENUMSIMPLE;

public abstract class AbstractSignalToPDUMapping<T extends XmlObject> extends AbstractBusMessageElement<T> {
    
    protected static final String I_SIGNAL_TO_I_PDU_MAPPING_START_POSITION = "I-SIGNAL-TO-I-PDU-MAPPING:START-POSITION";
    protected static final String SIGNAL_START_BYTE = "signal.startByte";
    protected static final String SIGNAL_START_BIT = "signal.startBit";
    // Maps DBC signal send types to AUTOSAR transfer properties
    protected static final HashMap<CANSigDbcSendType, TRANSFERPROPERTYENUMSIMPLE.Enum> TRANSFER_MAP = new HashMap<CANSigDbcSendType, TRANSFERPROPERTYENUMSIMPLE.Enum>();
    static {
        // Several send types share one target: both DBC_IF_ACTIVE variants and DBC_CYCLIC map to
        // PENDING. The "with repetition" variants map to the plain TRIGGERED and
        // TRIGGERED_ON_CHANGE values.
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_ON_WRITE, TRANSFERPROPERTYENUM.TRIGGERED_WITHOUT_REPETITION);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION, TRANSFERPROPERTYENUM.TRIGGERED);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_ON_CHANGE, TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE_WITHOUT_REPETITION);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION, TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_IF_ACTIVE, TRANSFERPROPERTYENUM.PENDING);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION, TRANSFERPROPERTYENUM.PENDING);
        // Combined on-change-and-if-active types map exactly like the plain on-change types, so
        // the if-active part has no effect here.
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE, TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE_WITHOUT_REPETITION);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION, TRANSFERPROPERTYENUM.TRIGGERED_ON_CHANGE);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_CYCLIC, TRANSFERPROPERTYENUM.PENDING);
        TRANSFER_MAP.put(CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE, TRANSFERPROPERTYENUM.TRIGGERED);
    }
    /**
     * Nullable and not set in this class; left for subclasses.
     */
    protected Integer startPos;
    protected BYTEORDERENUMSIMPLE.Enum byteOrder;
    
    
    public AbstractSignalToPDUMapping(AutosarExportModel41 model, AbstractModelElement<?> parent, Bus bus, Message msg,
            IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... idbObjects) {
        // The bus and message are passed both as objects and as short names, so the parent holds
        // the names before any subclass code runs.
        super(model, parent, getShortNameFromElement(bus), getShortNameFromElement(msg), busFilter, ecuFilter, cpuPortFilter, idbObjects);
    }
    
    
    /**
     * Subclasses choose the AUTOSAR transfer property; TRANSFER_MAP is available for converting a
     * DBC send type.
     */
    protected abstract TRANSFERPROPERTYENUMSIMPLE.Enum getTransferProperty();
    
    
    protected abstract String getSignalRef();
    
    
    /**
     * Returns the triggering typed to the same XML element type as this mapping.
     */
    public abstract AbstractSignalTriggering<T> getSignalTriggering();
    
}
