/*
 * Models the DIAGNOSTIC-SERVICE-TABLE of one ECU, which points to that ECU's instance and to the
 * DiagnosticConnection elements passed in. The constructor copies and sorts the given connections,
 * so the exported references come out in a fixed order. exportInternal writes the table and an
 * ECU-INSTANCE-REF when the model holds an EcuInstance with the same ECU name. It then writes one
 * conditional connection reference per stored connection.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageDiagnosticServices;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuName;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.DIAGNOSTICCONNECTIONSUBTYPESENUM;
import org.autosar.schema.r40.ECUINSTANCESUBTYPESENUM;

public class DiagnosticServiceTable extends AbstractModelElement<ARPACKAGE.ELEMENTS> implements IAutosarEcuName {

    private static final String DST = "DST_";

    private final String ecuName;
    /**
     * This is a private copy of the constructor's collection, sorted once by the elements' natural
     * ordering, so later changes to the caller's collection do not affect export.
     */
    private final List<DiagnosticConnection> diagConnRefs = new ArrayList<>();

    public DiagnosticServiceTable(AutosarExportModel41 model, PackageDiagnosticServices parent, ECU ecu, Set<Bus> allTpBusses, Collection<DiagnosticConnection> refs) {
        super(model, parent, FilterFactory.createBusFilter((Collection) allTpBusses), FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, ecu, allTpBusses), ecu);
        // No extra text part is passed, so the short name comes only from the DST_ prefix and the
        // ECU.
        setShortNameFromElement(DST, (String) null, ecu);

        this.ecuName = getShortNameFromElement(ecu);

        this.diagConnRefs.addAll(refs);
        Collections.sort(this.diagConnRefs);
    }

    @Override
    public String getEcuName() {
        return this.ecuName;
    }

    @Override
    public boolean matches(String ecu) {
        // The comparison ignores case, so "ecu1" matches a stored "ECU1".
        return StringUtilities.equalsIgnoreCase(this.ecuName, ecu);
    }

    /**
     * Returns true when an empty collection was given; export then leaves out the
     * DIAGNOSTIC-CONNECTIONS container entirely instead of writing it empty.
     */
    public boolean hasEmptyContainers() {
        return diagConnRefs.isEmpty();
    }

    @Override
    public boolean isInAutosarDoIpContext() {
        return true;
    }

    @Override
    public boolean isInAutosarTpContext() {
        return true;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
        var table = registerForUUID(context, elements.addNewDIAGNOSTICSERVICETABLE());
        table.addNewSHORTNAME().setStringValue(getShortName());

        // Looks up the ECU instance by this table's ECU name; when there is none, ECU-INSTANCE-REF
        // is simply omitted.
        EcuInstance ref = getModel().findElementWithEcuname(EcuInstance.class, getEcuName());
        if (ref != null) {
            var ecuInstanceRef = table.addNewECUINSTANCEREF();
            ecuInstanceRef.setDEST(ECUINSTANCESUBTYPESENUM.ECU_INSTANCE);
            setText(ecuInstanceRef, ref.getPath());
        }

        if (!hasEmptyContainers()) {

            var connections = table.addNewDIAGNOSTICCONNECTIONS();

            for (var diagConn : diagConnRefs) {
                // Each reference gets its own conditional wrapper element.
                var connRef = connections.addNewDIAGNOSTICCONNECTIONREFCONDITIONAL()
                        .addNewDIAGNOSTICCONNECTIONREF();
                connRef.setDEST(DIAGNOSTICCONNECTIONSUBTYPESENUM.DIAGNOSTIC_CONNECTION);
                setText(connRef, diagConn.getPath());
            }
        }
    }
}
