/*
 * Represents one NM ECU and writes it as an NMECU entry that points to its ECU instance and sets
 * fixed feature flags; bus synchronization comes from whether the ECU is a gateway. Through
 * IAutosarEcuName it also serves as a lookup target by ECU short name, and AsrCanNmNode looks it
 * up that way to build its NM ECU reference.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.nm;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuName;
import de.tellevo.util.StringUtilities;

import java.util.Collection;

import org.autosar.schema.r40.ECUINSTANCESUBTYPESENUM;
import org.autosar.schema.r40.NMCONFIG;
import org.autosar.schema.r40.NMECU;

public class AsrNmEcu extends AbstractModelElement<NMCONFIG.NMIFECUS> implements IAutosarEcuName {
    private static final String NM_ECU = "NmEcu_";
    private final EcuInstance ecuInstance;
    private final String ecuName;
    private boolean isGateway;

    /**
     * busses is used only for the bus filter; the gateway status is read once here, under the
     * model's configuration, and reused at export.
     */
    public AsrNmEcu(AutosarExportModel41 model, AsrNmConfig c, ECU ecu, EcuInstance ecuInstance, Collection<Bus> busses) {
        super(model, c, FilterFactory.createBusFilter(busses), FilterFactory.createEcuFilter(ecu),
                FilterFactory.noFilter(), ecu);
        setShortNameFromElement(NM_ECU, null, ecu);
        this.ecuInstance = ecuInstance;
        ecuName = getShortNameFromElement(ecu);
        isGateway = ecu.isGateway(model.getCfg());
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, NMCONFIG.NMIFECUS ecus) {
        NMECU nmEcu = registerForUUID(context, ecus.addNewNMECU());
        nmEcu.addNewSHORTNAME().setStringValue(getShortName());

        NMECU.ECUINSTANCEREF ecuInstanceRef = nmEcu.addNewECUINSTANCEREF();
        ecuInstanceRef.setDEST(ECUINSTANCESUBTYPESENUM.ECU_INSTANCE);
        ecuInstanceRef.setStringValue(ecuInstance.getPath());
        // Node detection, node id and com control are always off and user data is always on; only
        // bus synchronization varies per ECU.
        nmEcu.addNewNMNODEDETECTIONENABLED().setStringValue(String.valueOf(FALSE));
        nmEcu.addNewNMNODEIDENABLED().setStringValue(String.valueOf(FALSE));
        nmEcu.addNewNMUSERDATAENABLED().setStringValue(String.valueOf(TRUE));
        // bus synchronization is enabled only for gateway ECUs
        nmEcu.addNewNMBUSSYNCHRONIZATIONENABLED().setStringValue(String.valueOf(isGateway));
        nmEcu.addNewNMCOMCONTROLENABLED().setStringValue(String.valueOf(FALSE));
    }

    @Override
    public String getEcuName() {
        return ecuName;
    }

    @Override
    public boolean matches(String ecu) {
        // Compares the given name with this ECU's short name ignoring case, so "ecu_a" matches
        // "ECU_A".
        return StringUtilities.equalsIgnoreCase(ecuName, ecu);
    }
}
