/*
 * Adds to the TP connection base the names of the data and flow-control PDUs and a diagnose flag,
 * all of which subclasses fill in. resolveDiagnosticPDU uses the flag to choose which PDU class to
 * search for in the export model. It passes the connection's own bus, channel type, addresses,
 * multicast flag and direction as the search key.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractDiagnosticPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.UserDefinedIPDU;

import org.apache.xmlbeans.XmlObject;

public abstract class AbstractAsrTpConnection<T extends XmlObject> extends AbstractTpConnectionElement<T> {

    /**
     * Set by subclasses; null until assigned, as is flowControlPduName.
     */
    protected String dataPduName;

    protected String flowControlPduName;

    /**
     * Selects the PDU type that resolveDiagnosticPDU looks up: true searches DcmPDU and false
     * searches UserDefinedIPDU. It defaults to false.
     */
    protected boolean isDiagnose;

    public AbstractAsrTpConnection(AutosarExportModel41 model, AbstractModelElement<?> parent, IBusFilter busFilter,
            IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter) {
        super(model, parent, busFilter, ecuFilter, cpuPortFilter);
    }

    public AbstractAsrTpConnection(AutosarExportModel41 model, AbstractModelElement<?> parent, IBusFilter busFilter,
            IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject... uuidRelevants) {
        super(model, parent, busFilter, ecuFilter, cpuPortFilter, uuidRelevants);
    }

    public String getDataPduName() {
        return this.dataPduName;
    }

    public String getFlowControlPduName() {
        return this.flowControlPduName;
    }

    /**
     * The search key is the same six values that AbstractTpConnectionElement.matches compares,
     * read through the getters, so those fields must be assigned before this is called. The
     * model's result is returned unchanged, including when nothing matches.
     */
    protected AbstractDiagnosticPDU<?> resolveDiagnosticPDU() {
        return (getModel())
                .findElementWithTPConnectionParameters(
                        isDiagnose ? DcmPDU.class : UserDefinedIPDU.class,
                        getBusName(),
                        getTPChannelType(),
                        getSrcAddress(),
                        getTrgAddress(),
                        isMulticast(),
                        isFlowControlDirection());
    }
}
