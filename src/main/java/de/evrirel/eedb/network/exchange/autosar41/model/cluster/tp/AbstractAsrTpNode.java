/*
 * Base for TP node elements identified by a bus name, an ECU name and a TP address, all set by
 * subclasses. The two matches overloads look up nodes by bus alone or by bus and ECU, and both
 * ignore case through StringUtilities.equalsIgnoreCase.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.tellevo.util.StringUtilities;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractAsrTpNode<T extends XmlObject> extends AbstractModelElement<T>
        implements IAutosarBusEcuName {

    /**
     * These fields stay null until a subclass assigns them; matches then compares null against the
     * argument.
     */
    protected String busName;
    protected String ecuName;
    protected Long address;

    public AbstractAsrTpNode(AutosarExportModel41 model, AbstractAsrTPConfig<?> parent, IBusFilter busFilter,
            IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... uuidRelevants) {
        super(model, parent, busFilter, ecuFilter, cpuPortFilter, uuidRelevants);
    }

    public String getBusName() {
        return this.busName;
    }

    public String getEcuName() {
        return this.ecuName;
    }

    public boolean matches(String bus) {
        return StringUtilities.equalsIgnoreCase(busName, bus);
    }

    /**
     * Both names must match. For example, a node on bus CAN1 of ECU A matches ("can1", "a") but
     * not ("can1", "b").
     */
    public boolean matches(String bus, String ecu) {
        return StringUtilities.equalsIgnoreCase(busName, bus) &&
                StringUtilities.equalsIgnoreCase(ecuName, ecu);
    }

    public Long getAddress() {
        return this.address;
    }

    @Override
    public boolean isInAutosarTpContext() {
        return true;
    }
}
