/*
 * Writes a LIN communication connector for an ECU on a bus into an AUTOSAR R4.0 ECU instance. The
 * connector references its controller, typed as LIN master or slave from the ECU's isLinMaster
 * flag. It also carries the port instances added through exportPorts.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;

import org.autosar.schema.r40.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.LINCOMMUNICATIONCONNECTOR;

public class LinCommunicationConnector extends AbstractCommunicationConnector {

	/**
	 * Starts as LIN slave, and the constructor changes it to master only when the ECU reports
	 * being LIN master.
	 */
	COMMUNICATIONCONTROLLERSUBTYPESENUM.Enum type = COMMUNICATIONCONTROLLERSUBTYPESENUM.LIN_SLAVE;

	public LinCommunicationConnector(AutosarExportModel41 model, EcuInstance ecuInst, ECU ecu,
			Bus bus, AbstractCommunicationController controller) {
		super(model, ecuInst, ecu, bus, controller);

		if(ecu.isLinMaster()) {
			type = COMMUNICATIONCONTROLLERSUBTYPESENUM.LIN_MASTER;
		}
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, ECUINSTANCE.CONNECTORS connectors) {
		LINCOMMUNICATIONCONNECTOR connector = registerForUUID(context, connectors.addNewLINCOMMUNICATIONCONNECTOR());
		connector.addNewSHORTNAME().setStringValue(getShortName());

		// The reference is written only when a controller was supplied. Its DEST holds the master
		// or slave type and its value the controller's path.
		if(controller != null) {
			LINCOMMUNICATIONCONNECTOR.COMMCONTROLLERREF controllerRef = connector.addNewCOMMCONTROLLERREF();
			controllerRef.setDEST(type);
			controllerRef.setStringValue(controller.getPath());
		}
		
		// The port container is always added, then filled by exportPorts.
		LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts = connector.addNewECUCOMMPORTINSTANCES();
		exportPorts(context, ecuPorts);
	}
}
