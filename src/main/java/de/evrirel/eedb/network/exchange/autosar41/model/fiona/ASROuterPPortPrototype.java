/*
 * Outer provider port of a composition for one signal of one ECU, optionally tied to a service and
 * service type. All data is held by the shared outer-port base. This class only selects the
 * provider side, both by writing through exportPPort into the composition's ports and by taking
 * its name prefix from getSPrefix.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuAndSignalName;

import java.math.BigInteger;
import java.util.Set;

import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPE;

public class ASROuterPPortPrototype extends ASRAbstractOuterPortPrototype implements IAutosarEcuAndSignalName {

    public ASROuterPPortPrototype(final AutosarExportModel41 model, final AbstractModelElement<?> parent, final Signal signal, String ecuName, BigInteger ecuId, Set<BigInteger> ecuFilterIds,
            Service service, ASRAbstractPortPrototype.ServiceType serviceType) {
        super(model, parent, signal, ecuName, ecuId, ecuFilterIds, service, serviceType);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 con, COMPOSITIONSWCOMPONENTTYPE.PORTS ps) {
        // The P-port entry is written here; ASROuterRPortPrototype differs from this class only in
        // this call and in its prefix.
        exportPPort(con, ps);
    }

    @Override
    protected String getPrefix() {
        return getSPrefix();
    }

}
