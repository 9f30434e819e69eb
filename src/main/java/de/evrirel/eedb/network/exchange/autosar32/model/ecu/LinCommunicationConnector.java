/*
 * Exports one ECU's LIN connection as an AUTOSAR 3.2.2 communication connector. The constructor
 * fixes the controller reference kind from the controller's master flag. export322 then adds the
 * connector to the given container, links it to the physical channel of a LIN cluster with the
 * same bus name when one exists, references the controller by path and lets the base class write
 * the port instances.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.LINCluster;

import java.util.List;

import org.autosar.x322.COMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.PHYSICALCHANNELSUBTYPESENUM;

public class LinCommunicationConnector extends AbstractCommunicationConnector {

    /**
     * Starts as slave and is switched to master only in the constructor; export322 then uses it as
     * the DEST kind of the controller reference.
     */
    COMMUNICATIONCONTROLLERSUBTYPESENUM.Enum type = COMMUNICATIONCONTROLLERSUBTYPESENUM.LIN_SLAVE;

    public LinCommunicationConnector(AutosarExportModel32 model, EcuInstance ecuInst, ECU ecu, Bus bus, AbstractCommunicationController ctrl) {
        super(model, ecuInst, ecu, bus, ctrl);
        if (ctrl.isLinMaster()) {
            type = COMMUNICATIONCONTROLLERSUBTYPESENUM.LIN_MASTER;
        }
    }

    @Override
    public void export322(AutosarExportContext32 _context, ECUINSTANCE.CONNECTORS connectors) {
        COMMUNICATIONCONNECTOR autComCon = registerForUUID(_context, connectors.addNewCOMMUNICATIONCONNECTOR());
        autComCon.setSHORTNAME(getShortName());
        List<LINCluster> cluster = getModel().filterElementsWithBusname(LINCluster.class, busName);
        // With no cluster on this bus the channel reference is left out; with several, only the
        // first in list order is used.
        if (!cluster.isEmpty()) {
            COMMUNICATIONCONNECTOR.CHANNELREF channelRef = autComCon.addNewCHANNELREF();
            channelRef.setDEST(PHYSICALCHANNELSUBTYPESENUM.PHYSICAL_CHANNEL);
            channelRef.setStringValue(cluster.iterator().next().getChannel().getPath());
        }

        COMMUNICATIONCONNECTOR.COMMCONTROLLERREF controllerRef = autComCon.addNewCOMMCONTROLLERREF();
        controllerRef.setDEST(type);
        controllerRef.setStringValue(controller.getPath());

        COMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts = autComCon.addNewECUCOMMPORTINSTANCES();
        exportPorts(_context, ecuPorts);
    }
}
