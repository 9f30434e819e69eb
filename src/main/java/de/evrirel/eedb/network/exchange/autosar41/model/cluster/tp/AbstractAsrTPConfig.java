/*
 * Shared base for the TP configuration elements of the AUTOSAR 4.1 export model. Subclasses build
 * their connections and addresses in initTP. They use updateTPAddress to fold every address seen
 * across connections into one TPAddressInfo per distinct address, which collects the database
 * objects that carry the address and the ECUs that filter it. getExistingMulticastTpConnection
 * lets initTP reuse a multicast connection it has already built, and hasEmptyContainers reports
 * whether anything was collected. The class answers true to isInAutosarTpContext.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;
import java.util.HashSet;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractAsrTPConfig<T extends XmlObject> extends AbstractModelElement<T> {

    /**
     * Accumulator for one TP address. The address is fixed at construction, while the object and
     * ECU sets grow as later connections reuse the same address. Both sets are HashSets, so adding
     * an element equal to one already present leaves the set unchanged.
     */
    public static class TPAddressInfo {
        private final Long tpAddress;
        private Collection<DBObject> objects = new HashSet<>();
        private Collection<ECU> filterRefs = new HashSet<>();

        /**
         * refs must be non-null because addReferences iterates it.
         */
        TPAddressInfo(Long add, DBObject obj, Collection<ECU> refs) {
            this.tpAddress = add;
            addObject(obj);
            addReferences(refs);
        }

        public void addReferences(Collection<ECU> refs) {
            for (ECU ref : refs) {
                addReference(ref);
            }
        }

        private void addReference(ECU ref) {
            filterRefs.add(ref);
        }

        public Long getTpAddress() {
            return tpAddress;
        }

        public void addObject(DBObject obj) {
            this.objects.add(obj);
        }

        public Collection<DBObject> getObjects() {
            return this.objects;
        }

        public Collection<ECU> getReferences() {
            return this.filterRefs;
        }
    }

    public AbstractAsrTPConfig(AutosarExportModel41 model, AbstractModelElement<?> parent,
            IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortfilter, Element element) {
        super(model, parent, busFilter, ecuFilter, cpuPortfilter, element);
    }

    @Override
    public boolean isInAutosarTpContext() {
        return true;
    }

    /**
     * Merges one address occurrence into tpAddressInfos. A linear search finds the entry whose
     * address equals address, and the object and ECUs are added to that entry; if none is found, a
     * new entry is appended. Example: a call with address 100 and object A creates the entry {100:
     * A}; a second call with 100 and object B adds B to that entry; a call with 200 appends a
     * second entry. relevantEcus must be non-null because it is iterated.
     */
    protected <T extends DBObject> void updateTPAddress(Collection<TPAddressInfo> tpAddressInfos, T object, Long address,
            Collection<ECU> relevantEcus) {
        // A null address or object is ignored, so every entry this method stores has a non-null
        // address and at least one object.
        if (address == null || object == null) {
            return;
        }
        TPAddressInfo existingInfo = null;
        for (TPAddressInfo info : tpAddressInfos) {
            if (ObjectUtilities.areObjectsEqual(info.getTpAddress(), address)) {
                existingInfo = info;
                // This method appends only when no match exists, so among the entries it creates
                // the first match is the only one.
                break;
            }
        }

        if (existingInfo != null) {
            existingInfo.addReferences(relevantEcus);
            existingInfo.addObject(object);
        } else {
            tpAddressInfos.add(new TPAddressInfo(address, object, relevantEcus));
        }
    }

    /**
     * Implementations fill their connection and address lists from netElement.
     */
    protected abstract <E extends ITPNetElement> void initTP(E netElement);

    /**
     * Returns a multicast connection already built that corresponds to tpConn, or null so that the
     * caller creates a new one.
     */
    protected abstract <T extends IAutosarTPConnection> T getExistingMulticastTpConnection(TPMConnection tpConn);

    public abstract boolean hasEmptyContainers();

}
