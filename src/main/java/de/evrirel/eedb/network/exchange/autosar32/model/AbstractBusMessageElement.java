/*
 * Base for export elements tied to one bus and one message. Each element is identified by a bus
 * name and message name pair, which callers compare case-insensitively through the two matches
 * methods. The constructor stores both names interned. Subclasses can derive a single byte order
 * for a message from the byte orders of its signals.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageName;
import de.tellevo.util.StringUtilities;

import org.autosar.x322.BYTEORDERENUM;

public class AbstractBusMessageElement extends AbstractModelElement implements IAutosarBusMessageName {

    public String msgName;
    public String busName;

    public AbstractBusMessageElement(AutosarExportModel32 _model, AbstractModelElement parent, String bus, String msg, IDBObject... uuidRelevants) {
        super(_model, parent, uuidRelevants);
        setBusName(bus);
        setMsgName(msg);

    }

    @Override
    public boolean matches(String bus, String msg) {
        return StringUtilities.equalsIgnoreCase(msgName, msg) && StringUtilities.equalsIgnoreCase(busName, bus);
    }

    /**
     * Signals that are neither Intel nor Motorola are ignored. The result is
     * MOST_SIGNIFICANT_BYTE_FIRST only when at least one remaining signal is Motorola and none is
     * Intel. All-Intel, mixed, or no such signals give MOST_SIGNIFICANT_BYTE_LAST. Example:
     * Motorola and Motorola give FIRST, while Intel and Motorola give LAST.
     */
    protected BYTEORDERENUM.Enum getByteOrder(Message msg) {
        boolean isIntel = false;
        boolean isMotorola = false;
        for (Signal s : msg.getSignals(getModel().getCfg())) {
            if (s.isWordTypeIntel()) {
                isIntel = true;
            } else if (s.isWordTypeMotorola()) {
                isMotorola = true;
            }
        }
        // True when exactly one of the two flags is set, meaning the message's signals share one
        // byte order.
        if (isIntel && !isMotorola || !isIntel && isMotorola) {
            return isIntel ? BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST : BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_FIRST;
        }
        return BYTEORDERENUM.MOST_SIGNIFICANT_BYTE_LAST;
    }

    @Override
    public String getBusName() {
        return busName;
    }

    @Override
    public String getMsgName() {
        return msgName;
    }

    @Override
    public boolean matches(String busName) {
        return StringUtilities.equalsIgnoreCase(this.busName, busName);
    }

    /**
     * Interning lets equal names share one String instance across elements; a null name stays
     * null.
     */
    protected final void setMsgName(String msgName) {
        this.msgName = msgName != null ? msgName.intern() : null;
    }

    protected final void setBusName(String busName) {
        this.busName = busName != null ? busName.intern() : null;
    }
}
