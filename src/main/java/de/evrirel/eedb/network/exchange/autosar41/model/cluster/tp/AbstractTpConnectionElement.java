/*
 * Holds the six values that identify a TP connection: bus name, channel type, source and target
 * address, multicast flag and flow-control direction. Subclasses write the public fields directly,
 * and the getters expose them through IAutosarTPConnection. matches compares all six at once so
 * that a config can find a connection it has already built.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractTpConnectionElement<T extends XmlObject> extends AbstractModelElement<T>
        implements IAutosarTPConnection {

    /**
     * Public and mutable with no validation here, so matches and the getters see whatever value
     * was assigned last.
     */
    public String busName;
    public String channelType;
    public Long srcAddress;
    public Long trgAddress;
    public boolean isMulticast;
    public boolean isFlowControlDirection;

    public AbstractTpConnectionElement(AutosarExportModel41 model, AbstractModelElement<?> parent,
            IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... uuidRelevants) {
        super(model, parent, busFilter, ecuFilter, cpuPortFilter, uuidRelevants);
    }

    @Override
    public boolean isInAutosarTpContext() {
        return true;
    }

    @Override
    public String getBusName() {
        return busName;
    }

    @Override
    public String getTPChannelType() {
        return channelType;
    }

    @Override
    public Long getSrcAddress() {
        return srcAddress;
    }

    @Override
    public Long getTrgAddress() {
        return trgAddress;
    }

    @Override
    public boolean isMulticast() {
        return isMulticast;
    }

    @Override
    public boolean isFlowControlDirection() {
        return isFlowControlDirection;
    }

    /**
     * Strings are compared ignoring case, addresses through ObjectUtilities.areObjectsEqual and
     * flags with ==; all six must agree. Example: a connection with bus ETH, channel type DOIP,
     * source 3584, target null, multicast true and flow control false matches ("eth", "doip",
     * 3584L, null, true, false), but not the same call with flow control true.
     */
    @Override
    public boolean matches(String bus, String tpChType, Long srcAdd, Long trgAdd, boolean isMC,
            boolean isFlowControlDir) {
        return StringUtilities.equalsIgnoreCase(getBusName(), bus)
                && StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType)
                && ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd)
                && ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd)
                && isFlowControlDirection() == isFlowControlDir && isMulticast() == isMC;
    }

}
