/*
 * Builds the AUTOSAR 4.1 ECU-INSTANCE export element for one ECU. The constructor walks the ECU's
 * busses that the model supports for ASR41, in sorted order, and skips busses with no
 * communication. For each remaining CAN, LIN, Ethernet or FlexRay bus it creates a connector, and
 * for all but some LIN busses a controller as well, collecting both in two lists. exportInternal
 * later writes the short name, optional description and IPDU group refs, then has each controller
 * and connector export itself, and finally writes the diagnostic address and the sleep and wake
 * flags. The wake-up flag is only set during construction, so its exported value depends on the
 * constructor having run over all busses.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageEcu;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdugroup.PDUGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuName;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.ISIGNALIPDUGROUPSUBTYPESENUM;

public class EcuInstance extends AbstractModelElement<ARPACKAGE.ELEMENTS> implements IAutosarEcuName {

    /**
     * Filled only in the constructor and exported in insertion order, which follows the sorted bus
     * order.
     */
    private final List<AbstractCommunicationController> busControllers = new ArrayList<AbstractCommunicationController>();

    /**
     * Kept alongside busControllers, but on LIN a connector is added even when no controller was
     * created, so the two lists can differ in length.
     */
    private final List<AbstractCommunicationConnector> busConnectors = new ArrayList<AbstractCommunicationConnector>();

    /**
     * Becomes true only if the ECU is a DBC NM or NMH send node on some exported CAN bus, and is
     * never reset; it is exported as "true" or "false".
     */
    private Boolean wakeUpOverBusSupported = false;
    /**
     * Copied from the ECU's protocol id; when it is null, no DIAGNOSTIC-ADDRESS is written.
     */
    private Integer diagAddress;
    /**
     * The raw ECU name used by getEcuName and matches, kept apart from the short name.
     */
    private String ecuName;

    public EcuInstance(AutosarExportModel41 model, PackageEcu ecuPackage, ECU ecu) {

        // The bus filter is built from the model's busses for this ECU through a raw Collection
        // cast, and the ECU and CPU-port filters come from the same ECU.
        super(model, ecuPackage, FilterFactory.createBusFilter((Collection) model.getBussesByEcu(ecu)), FilterFactory

        .createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, ecu), ecu);

        initVersion(ecu);

        this.setShortNameFromElement(ecu);

        this.ecuName = ecu.getName();
        this.diagAddress = ecu.getProtocolId();

        // Ethernet modules are sorted once here and reused for every Ethernet bus in the loop.
        Collection<EthernetModule> ethModules = CommonAutosarModel.sort(ecu.getEthernetModules(model.getCfg()));

        Collection<Bus> busses = CommonAutosarModel

        .sort(ecu.getBusses(model.getCfg()));

        // Only busses the model supports for ASR41 are visited, in sorted order, so the controller
        // and connector lists come out in a stable order.
        for (Bus bus : model.getSupportedBusses(busses, AutosarExportHelper.ASRType.ASR41)) {

            // A bus counts as silent when the ECU has no signal transfers on it and no source or
            // destination transformation there.
            boolean hasNoCommunication = ecu.getAllSignalTransfers(getModel().getCfg(), bus).isEmpty()

            && !ecu.hasDestinationTransformation(bus, getModel().getCfg())
                    && !ecu.hasSourceTransformation(bus, getModel().getCfg());

            // Because && binds tighter than ||, this reads as (LIN bus without diagnostic frames,
            // or a bus with message triggerings) and silent. A LIN bus that carries diagnostic
            // frames is kept even without signal transfers, and busses that are neither LIN nor
            // BusWithMessageTriggerings are never skipped here.
            if ((bus instanceof LINBus && hasNoDiagnoseCommunication((LINBus) bus)

            || bus instanceof BusWithMessageTriggerings) && hasNoCommunication) {

                continue;

            }

            if (bus instanceof CANBus) {

                // Either NM send-node kind on any CAN bus turns the wake-up flag on for the whole
                // ECU.
                if (ecu.isDBCNmSendNode(model.getCfg(), (CANBus) bus) || ecu.isDBCNmhSendNode(model.getCfg(), (CANBus) bus)) {

                    this.wakeUpOverBusSupported = true;

                }

                CanCommunicationController controller = new CanCommunicationController(model, this, ecu, bus);

                this.busControllers.add(controller);

                CanCommunicationConnector connector = new CanCommunicationConnector(model, this, ecu, bus, controller);

                this.busConnectors.add(connector);

            } else if (bus instanceof LINBus) {

                // A master role wins over a slave role, and a slave gets a controller only if it
                // is a valid slave on this bus; otherwise controller stays null.
                AbstractCommunicationController controller = null;

                if (ecu.isLinMaster()) {

                    controller = new LinMasterCommunicationController(model, this, ecu, (LINBus) bus);

                } else if (ecu.isLinSlave() && AutosarExportHelper.isValidSlave(model.getCfg(), ecu, (LINBus) bus)) {

                    controller = new LinSlaveCommunicationController(model, this, ecu, (LINBus) bus);

                }

                if (controller != null) {

                    this.busControllers.add(controller);

                }

                // The connector is created even when controller is null, so it must cope with
                // having no controller.
                LinCommunicationConnector connector = new LinCommunicationConnector(model, this, ecu, bus, controller);

                this.busConnectors.add(connector);

            } else if (bus instanceof EthernetBus) {

                // Gathers the ports of all the ECU's Ethernet modules that are attached to this
                // bus, leaving out switch ports; the list may be empty.
                List<Port> ports = new ArrayList<Port>();

                for (EthernetModule ethModule : ethModules) {

                    for (Port p : CommonAutosarModel

                            .sort(ethModule.getPorts())) {

                        if (p.getBusses(model.getCfg(), ecu).contains(bus) && !p.isSwitchPort()) {

                            ports.add(p);

                        }

                    }

                }

                EthernetCommunicationController ethCommunicationController = new EthernetCommunicationController(model,

                this, ecu, ports, (EthernetBus) bus);

                this.busControllers.add(ethCommunicationController);

                EthernetCommunicationConnector connector = new EthernetCommunicationConnector(model, this, ecu, (EthernetBus) bus, ethCommunicationController);

                this.busConnectors.add(connector);

            } else if (bus instanceof FlexRayChannel) {

                FlexRayCommunicationController controller = new FlexRayCommunicationController(model, this, ecu, (FlexRayChannel) bus);

                this.busControllers.add(controller);

                FlexRayCommunicationConnector connector = new FlexRayCommunicationConnector(model, this, ecu, bus, controller);

                this.busConnectors.add(connector);

            }

        }

    }

    /**
     * Returns true when the bus has no LIN diagnostic frames in the model's configuration; the
     * skip rule uses it so that diagnostic-only LIN busses still get a connector.
     */
    public boolean hasNoDiagnoseCommunication(LINBus bus) {

        return bus.getLINDiagnosticFrames(this.getModel().getCfg()).isEmpty();

    }

    /**
     * Returns the field itself, not a copy, so any change made by a caller alters what
     * exportInternal writes.
     */
    public List<AbstractCommunicationConnector> getCommunicationConnectors() {

        return this.busConnectors;

    }

    @Override
    public String getEcuName() {

        return this.ecuName;

    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elems) {

        ECUINSTANCE ecuInst = registerForUUID(context, elems.addNewECUINSTANCE());

        ecuInst.addNewSHORTNAME().setStringValue(getShortName());

        // The description is inherited, and DESC is added only when it is set.
        if (description != null) {

            setDescription(ecuInst.addNewDESC());

        }

        // The group-reference container is always added, even when no groups are found.
        ECUINSTANCE.ASSOCIATEDCOMIPDUGROUPREFS ipduGroups = ecuInst.addNewASSOCIATEDCOMIPDUGROUPREFS();

        // Groups are looked up by the short name, not by ecuName.
        List<PDUGroup> iPduGroups = getModel().getIPduGroupsByEcu(getShortName(), context);

        for (PDUGroup iPduGroup : iPduGroups) {

            ECUINSTANCE.ASSOCIATEDCOMIPDUGROUPREFS.ASSOCIATEDCOMIPDUGROUPREF group = ipduGroups.addNewASSOCIATEDCOMIPDUGROUPREF();

            // Each reference is typed as an I-SIGNAL-I-PDU-GROUP and points at the group's path.
            group.setDEST(ISIGNALIPDUGROUPSUBTYPESENUM.I_SIGNAL_I_PDU_GROUP);

            group.setStringValue(iPduGroup.getPath());

        }

        // All controllers are written before any connector, each into one shared container and in
        // list order.
        ECUINSTANCE.COMMCONTROLLERS controllers = ecuInst.addNewCOMMCONTROLLERS();

        for (AbstractCommunicationController busController : this.busControllers) {

            busController.export(context, controllers);

        }

        ECUINSTANCE.CONNECTORS connectors = ecuInst.addNewCONNECTORS();

        for (AbstractCommunicationConnector busConnector : this.busConnectors) {

            busConnector.export(context, connectors);

        }

        // The diagnostic address is written as a decimal string.
        if (this.diagAddress != null) {

            ecuInst.addNewDIAGNOSTICADDRESS().setStringValue(String.valueOf(this.diagAddress));

        }

        // Sleep mode is always exported from the inherited TRUE constant, whatever the buses hold.
        ecuInst.addNewSLEEPMODESUPPORTED().setStringValue(String.valueOf(TRUE));

        ecuInst.addNewWAKEUPOVERBUSSUPPORTED().setStringValue(String.valueOf(this.wakeUpOverBusSupported));

    }

    @Override
    public boolean matches(String ecu) {

        // Compares against ecuName, not the short name, without regard to case.
        return StringUtilities.equalsIgnoreCase(this.ecuName, ecu);

    }

}
