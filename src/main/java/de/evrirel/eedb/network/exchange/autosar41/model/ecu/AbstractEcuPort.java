/*
 * Base for ports that tie one ECU to a message on a bus, with a communication direction. The
 * constructor hands the bus, message and filters to the bus-message base, then records the
 * direction and the ECU's short name and id. Subclasses read these values to decide how the port
 * is exported.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;

import java.math.BigInteger;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;

public abstract class AbstractEcuPort<T extends XmlObject> extends AbstractBusMessageElement<T> {
    protected String ecuName;
    protected BigInteger ecuId;
    /**
     * Package-private, so code in this package reads it directly; OUT and IN are the values tested
     * here and in signal ports.
     */
    COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir;

    /*package*/
    enum Direction {
        Rx,
        Tx,
    }

    public AbstractEcuPort(final AutosarExportModel41 model,
                           final AbstractModelElement parent,
                           final ECU ecu,
                           final String busName,
                           final String msgName,
                           COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir,
                           final IBusFilter busFilter,
                           final IEcuFilter ecuFilter,
                           final ICPUPortFilter cpuPortFilter,
                           final IDBObject... idbObjects) {
        super(model, parent, busName, msgName, busFilter, ecuFilter, cpuPortFilter, idbObjects);
        this.dir = dir;
        setEcuName(getShortNameFromElement(ecu));
        ecuId = ecu.getId();
    }

    /**
     * Any direction other than OUT, including null, yields RECV.
     */
    public String getTransferFormatDirection() {
        return isDirectionSend() ? "SEND" : "RECV";
    }

    public COMMUNICATIONDIRECTIONTYPESIMPLE.Enum getDirection() {
        return dir;
    }

    public final boolean isDirectionSend() {
        return dir == COMMUNICATIONDIRECTIONTYPE.OUT;
    }

    public String getEcuName() {
        return ecuName;
    }

    protected final void setEcuName(final String pEcuName) {
        // Interned so that equal ECU names share one String instance; null stays null.
        this.ecuName = pEcuName != null ? pEcuName.intern() : null;
    }

    public BigInteger getEcuId() {
        return ecuId;
    }
}
