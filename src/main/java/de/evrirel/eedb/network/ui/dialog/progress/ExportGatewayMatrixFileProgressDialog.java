/*
 * Finds every ECU with a module instance whose element type is TransformationModule and stores
 * them in gateways. It also stores, in activeGateways, the subset that is active and a gateway in
 * the factory's current configuration. perform sets both public lists, and callers read them after
 * the run. The returned list is never filled.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExportGatewayMatrixFileProgressDialog extends NewProgressDialog {
	public List<ECU> activeGateways;
	public List<ECU> gateways;
	Factory factory;

	public ExportGatewayMatrixFileProgressDialog(final Factory pFactory) {
        super(GUIResources.getString("MainController.exportGatewayMatrixWithDialog.exportGatewayMatrix"), GUIResources.getString("MainController.exportGatewayMatrixWithDialog.GatewayMatrixIsBeingExported"));
		factory = pFactory;
	}

	@Override
    protected List<LocalizedException> perform() throws Exception {
        final List<LocalizedException> exceptionList = new ArrayList<LocalizedException>();
		// The query joins module instances to elements on the module id and returns distinct ECU
		// ids, so an ECU with several such modules appears only once.
		final Collection<BigInteger> ids = factory.readAllQuery("select distinct(ECU_ID) from "
				+ factory.wrapTable("MODINST")
				+ " M, " + factory.wrapTable("ELEMENT")
				+ " E where M.MOD_ID = E.ID AND E.ELEMENT_TYPE = 'TransformationModule'", BigInteger.class);

		gateways = new ArrayList<ECU>(factory.readAllObjectsWithIDs(ECU.class, ids));
		activeGateways = getAllGateways(factory, gateways);
        return exceptionList;
	}

	/**
	 * Keeps the input order. Both checks use the factory's current configuration, and an ECU that
	 * fails either check is dropped.
	 */
	public static List<ECU> getAllGateways(final Factory factory, final Collection<ECU> ecus) {
		final List<ECU> gateways = new ArrayList<ECU>();
		for (final ECU ecu : ecus) {
			if (ecu.isActive(factory.getConfiguration()) && ecu.isGateway(factory.getConfiguration())) {
        		gateways.add(ecu);
        	}
        }
		return gateways;
	}
}
