/*
 * Base for TP address elements that carry one numeric TP address and the name of the net element
 * it belongs to. Subclasses set netElementName in their constructor. The matches methods let
 * callers look up an address by that name alone or by name and address together. The related
 * database objects reach the superclass as an array in list order.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTpAddressNetElement;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractAsrTpAddress<T extends XmlObject> extends AbstractModelElement<T>
        implements IAutosarTpAddressNetElement {
    protected static final String TA = "TA_";
    protected final Long address;
    /**
     * Assigned by subclasses and null until then; both matches methods compare against it.
     */
    protected String netElementName;

    public AbstractAsrTpAddress(AutosarExportModel41 model, AbstractAsrTPConfig<?> parent, IBusFilter busFilter,
            IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, Long address, List<IDBObject> uuids) {
        super(model, parent, busFilter, ecuFilter, cpuPortFilter, uuids.toArray(new IDBObject[0]));
        this.address = address;
    }

    @Override
    public Long getTPAddress() {
        return address;
    }

    @Override
    public boolean isInAutosarTpContext() {
        return true;
    }

    @Override
    public String getNetElementName() {
        return netElementName;
    }

    /**
     * Uses ObjectUtilities.areObjectsEqual for the name, whereas the two-argument overload uses
     * StringUtilities.equalsIgnoreCase.
     */
    @Override
    public boolean matches(String netElement) {
        return ObjectUtilities.areObjectsEqual(netElement, netElementName);
    }

    /**
     * Both the name, ignoring case, and the address must match. For example, name ETH1 with
     * address 4096 does not match the same name with address 4097.
     */
    @Override
    public boolean matches(String netElement, Long add) {
        return StringUtilities.equalsIgnoreCase(netElement, netElementName)
                && ObjectUtilities.areObjectsEqual(add, address);
    }

}
