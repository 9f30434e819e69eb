/*
 * Builds the Ethernet communication controller of an ECU instance on one bus. The constructor
 * wraps every given port in a CouplingPort and decides once whether the controller is wakeable.
 * exportInternal writes the controller with its optional description and the wakeup flag, then
 * hands each exportable coupling port to its own export.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONTROLLER;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONTROLLERCONDITIONAL;

public class EthernetCommunicationController extends AbstractCommunicationController {

    /**
     * True when at least one port on this bus has a wakeable parameter; it is fixed after
     * construction.
     */
    private boolean wakeable;
    private final List<CouplingPort> cpuPorts = new ArrayList<CouplingPort>();

    public EthernetCommunicationController(final AutosarExportModel41 model, final EcuInstance ecuInst, final ECU ecu, final List<Port> ports,
            final EthernetBus bus) {
        super(model, ecuInst, ecu, bus);
        // One CouplingPort per given port, in list order and without filtering by bus. Whether a
        // port is written is decided only at export time.
        for (Port port : ports) {
            this.cpuPorts.add(new CouplingPort(model, this, ecu, bus, port));
        }

        this.wakeable = false;
        // A switch port is judged by its switch port parameter and any other port by its ECU port
        // parameter. A missing parameter counts as not wakeable, and the first wakeable port on
        // this bus ends the search.
        for (Port port : ports) {
            if (port.getBusses(getModel().getCfg(), ecu).contains(bus) && ((port.isSwitchPort() && port.getSwitchPortParameter(model.getCfg()) != null
                    && port.getSwitchPortParameter(model.getCfg()).isWakeable()) || (!port.isSwitchPort() && port.getECUPortParameter(model.getCfg()) != null
                    && port.getECUPortParameter(model.getCfg()).isWakeable()))) {
                this.wakeable = true;
                break;
            }
        }
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final ECUINSTANCE.COMMCONTROLLERS controllers) {
        ETHERNETCOMMUNICATIONCONTROLLER controller = registerForUUID(context, controllers.addNewETHERNETCOMMUNICATIONCONTROLLER());
        controller.addNewSHORTNAME().setStringValue(getShortName());
        // DESC is written only when a description is set.
        if (this.description != null) {
            setDescription(controller.addNewDESC());
        }
        ETHERNETCOMMUNICATIONCONTROLLERCONDITIONAL conditionalController = controller.addNewETHERNETCOMMUNICATIONCONTROLLERVARIANTS()
                .addNewETHERNETCOMMUNICATIONCONTROLLERCONDITIONAL();
        // Written as the text "true" or "false".
        conditionalController.addNewWAKEUPBYCONTROLLERSUPPORTED().setStringValue(String.valueOf(this.wakeable));
        ETHERNETCOMMUNICATIONCONTROLLERCONDITIONAL.COUPLINGPORTS ports = conditionalController.addNewCOUPLINGPORTS();
        for (CouplingPort port : this.cpuPorts) {
            // Ports that are not exportable in this context are skipped but stay in the list.
            if (port.isExportable(context)) {
                port.export(context, ports.addNewCOUPLINGPORT());
            }
        }
    }

}
