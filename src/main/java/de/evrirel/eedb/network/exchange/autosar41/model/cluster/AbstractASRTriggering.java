/*
 * Common base for triggering elements on a physical channel. It keeps the channel, which is also
 * passed up as the parent, the list of signal triggerings that subclasses fill, and a bus type
 * tag.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractASRTriggering<T extends XmlObject> extends AbstractBusMessageElement<T> {
    
    protected enum TYPE {
        CAN, 
        LIN, 
        FR,
        Ethernet
    }
    
    /**
     * Subclasses append to this list, and the getter returns this same list object rather than a
     * copy.
     */
    List<AbstractSignalTriggering<?>> signalTriggerings = new ArrayList<AbstractSignalTriggering<?>>();
    
    AbstractPhysicalChannel<?> channel;
    
    /**
     * Not set in this class, so it stays null until a subclass assigns it; the is-checks in
     * AbstractFrameTriggering compare against it.
     */
    TYPE type;
    
    public AbstractASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, String busName, String msgName, IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... idbObjects) {
        super(model, c, busName, msgName, busFilter, ecuFilter, cpuPortFilter, idbObjects);
        channel = c;
    }
    
    public final List<AbstractSignalTriggering<?>> getSignalTriggerings() {
        return signalTriggerings;
    }

    /**
     * Replaces the whole list reference, so lists obtained earlier from the getter no longer
     * reflect later changes.
     */
    public void setSignalTriggerings(List<AbstractSignalTriggering<?>> signalTriggerings) {
        this.signalTriggerings = signalTriggerings;
    }
    
    
}
