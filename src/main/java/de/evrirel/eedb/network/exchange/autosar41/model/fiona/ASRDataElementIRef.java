/*
 * Builds one sender/receiver-to-signal mapping entry in a system mapping for one signal transfer,
 * seen either from a processing module or from an ECU. The constructor that is called records
 * which kind of owner applies. It narrows export with bus, ECU and CPU-port filters taken from the
 * transfer, and keeps only short names and the root composition path. At export, exportInternal
 * looks up the component prototype, port prototype, variable data prototype and system signal in
 * the model by those names, and writes a reference for each one it finds; any lookup that fails
 * simply leaves its reference out. equals and hashCode identify entries by direction, owner name
 * and signal name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.signal.ASRSignal;

import java.util.Collection;
import java.util.Collections;

import org.autosar.schema.r40.PORTPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.ROOTSWCOMPOSITIONPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.SENDERRECEIVERTOSIGNALMAPPING;
import org.autosar.schema.r40.SWCOMPONENTPROTOTYPESUBTYPESENUM;
import org.autosar.schema.r40.SYSTEMMAPPING;
import org.autosar.schema.r40.SYSTEMSIGNALSUBTYPESENUM;
import org.autosar.schema.r40.VARIABLEDATAPROTOTYPEINSYSTEMINSTANCEREF;
import org.autosar.schema.r40.VARIABLEDATAPROTOTYPESUBTYPESENUM;

/**
 * Data element instance reference of a sender/receiver to signal mapping<br>
 * Source: Port prototype -> DataElement -> Signal mapping
 */
public class ASRDataElementIRef extends AbstractModelElement<SYSTEMMAPPING.DATAMAPPINGS> {

    /**
     * Set only by the ECU constructor; stays null for entries owned by a processing module.
     */
    private String ecuName;
    /**
     * Set only by the processing-module constructor; stays null for ECU-owned entries.
     */
    private String fBlockName;
    private String signalName;
    private boolean isSender;
    /**
     * Path of the root composition prototype; when it is null or empty, no CONTEXT-COMPOSITION-REF
     * is written.
     */
    private String rootSWCompositionPrototypePath;
    /**
     * Chooses whether fBlockName or ecuName is the owner name for every model lookup and for
     * equals and hashCode.
     */
    private boolean isFunctionFBlock;

    /**
     * Processing-module variant: the bus filter holds the busses carrying this transfer, the ECU
     * filter comes from the signal and module, and the CPU-port filter covers just this transfer,
     * which is also handed to the parent as the source element.
     */
    public ASRDataElementIRef(AutosarExportModel41 model, AbstractModelElement<?> parent, ProcessingModule module, SignalTransfer signalTransfer, ASRRootSWCompositionPrototype rootSwCompositionPrototype) {
        super(model, parent, FilterFactory.createBusFilter((Collection) model.getBussesBySignalTransfer(signalTransfer)), FilterFactory.createEcuFilter(model.getBussesToEcusBySignalAndFBlock(signalTransfer.getSignal(), module)), FilterFactory.createCPUPortFilter(model, module, Collections.singleton(signalTransfer)), signalTransfer);
        this.fBlockName = getShortNameFromElement(module);
        this.signalName = getShortNameFromElement(signalTransfer.getSignal());
        this.isSender = signalTransfer.isSender();
        this.rootSWCompositionPrototypePath = rootSwCompositionPrototype.getPath();
        this.isFunctionFBlock = true;
    }

    /**
     * ECU variant: the bus, ECU and CPU-port filters are all computed for this one ECU and this
     * one transfer, each wrapped in a singleton collection.
     */
    public ASRDataElementIRef(AutosarExportModel41 model, AbstractModelElement<?> parent, ECU ecu, SignalTransfer signalTransfer, ASRRootSWCompositionPrototype rootSwCompositionPrototype) {
        super(model, parent, FilterFactory.createBusFilter((Collection) model.getBussesByEcuSignals(ecu, Collections.singleton(signalTransfer))), FilterFactory.createEcuFilter(model.getBussesToEcusBySignalAndEcus(signalTransfer.getSignal(), Collections.singleton(ecu))), FilterFactory.createCPUPortFilter(model, ecu, (Collection) Collections.singleton(signalTransfer)), signalTransfer);
        this.ecuName = getShortNameFromElement(ecu);
        this.signalName = getShortNameFromElement(signalTransfer.getSignal());
        this.isSender = signalTransfer.isSender();
        this.rootSWCompositionPrototypePath = rootSwCompositionPrototype.getPath();
        this.isFunctionFBlock = false;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, SYSTEMMAPPING.DATAMAPPINGS dataMappings) {
        // Each call adds a fresh mapping and instance ref, so exporting the same element twice
        // gives two mapping entries.
        SENDERRECEIVERTOSIGNALMAPPING senderReceiverToSignalMapping = dataMappings.addNewSENDERRECEIVERTOSIGNALMAPPING();
        VARIABLEDATAPROTOTYPEINSYSTEMINSTANCEREF dataElementIRef = senderReceiverToSignalMapping.addNewDATAELEMENTIREF();
        // The component context is the prototype owned by the module or ECU; if the model has
        // none, the reference is omitted.
        String swComponentPrototypePath = getSwComponentPrototypeRef();
        if (swComponentPrototypePath != null) {
            VARIABLEDATAPROTOTYPEINSYSTEMINSTANCEREF.CONTEXTCOMPONENTREF contextComponentRef = dataElementIRef.addNewCONTEXTCOMPONENTREF();
            contextComponentRef.setDEST(SWCOMPONENTPROTOTYPESUBTYPESENUM.SW_COMPONENT_PROTOTYPE);
            contextComponentRef.setStringValue(swComponentPrototypePath);
        }
        if (this.rootSWCompositionPrototypePath != null && rootSWCompositionPrototypePath.equals("") == false) {
            VARIABLEDATAPROTOTYPEINSYSTEMINSTANCEREF.CONTEXTCOMPOSITIONREF contextCompositionRef = dataElementIRef.addNewCONTEXTCOMPOSITIONREF();
            contextCompositionRef.setDEST(ROOTSWCOMPOSITIONPROTOTYPESUBTYPESENUM.ROOT_SW_COMPOSITION_PROTOTYPE);
            contextCompositionRef.setStringValue(rootSWCompositionPrototypePath);
        }

        String portPrototypeRef = getPortReference();
        if (portPrototypeRef != null) {
            VARIABLEDATAPROTOTYPEINSYSTEMINSTANCEREF.CONTEXTPORTREF contextPortRef = dataElementIRef.addNewCONTEXTPORTREF();
            // The destination type follows the direction, P_PORT_PROTOTYPE for a sender and
            // R_PORT_PROTOTYPE for a receiver, so it matches the port class that getPortReference
            // searched.
            contextPortRef.setDEST(isSender ? PORTPROTOTYPESUBTYPESENUM.P_PORT_PROTOTYPE : PORTPROTOTYPESUBTYPESENUM.R_PORT_PROTOTYPE);
            contextPortRef.setStringValue(portPrototypeRef);
        }

        // The target data prototype and the system signal are found by signal name alone, so every
        // mapping of the same signal points to the same two elements.
        ASRVariableDataPrototype variableDataPrototype = getModel().findElementWithSignalName(ASRVariableDataPrototype.class, signalName);
        if (variableDataPrototype != null) {
            VARIABLEDATAPROTOTYPEINSYSTEMINSTANCEREF.TARGETDATAPROTOTYPEREF targetDataPrototypeRef = dataElementIRef.addNewTARGETDATAPROTOTYPEREF();
            targetDataPrototypeRef.setDEST(VARIABLEDATAPROTOTYPESUBTYPESENUM.VARIABLE_DATA_PROTOTYPE);
            targetDataPrototypeRef.setStringValue(variableDataPrototype.getPath());
        }

        ASRSignal signal = getModel().findElementWithSignalName(ASRSignal.class, signalName);
        if (signal != null) {
            SENDERRECEIVERTOSIGNALMAPPING.SYSTEMSIGNALREF systemSignalRef = senderReceiverToSignalMapping.addNewSYSTEMSIGNALREF();
            systemSignalRef.setDEST(SYSTEMSIGNALSUBTYPESENUM.SYSTEM_SIGNAL);
            systemSignalRef.setStringValue(signal.getPath());
        }
    }

    /**
     * Senders are resolved against P ports and receivers against R ports. For module owners it
     * scans every port of that module and signal and takes the first one that has no service name
     * or has service type None, which skips service ports. For ECU owners it takes whatever single
     * port the model returns for the ECU and signal name. Returns that port's path, or null.
     */
    private String getPortReference() {
        ASRAbstractPortPrototype portPrototype = null;
        if (isSender) {
            if (isFunctionFBlock) {
                for (ASRPPortPrototype pPort : getModel().findElementsWithProcessingModuleAndSignalName(ASRPPortPrototype.class, fBlockName, signalName)) {
                    if (pPort.getServiceName() == null || pPort.getServiceType() == ASRAbstractPortPrototype.ServiceType.None) { // its a signal, serial communication
                        portPrototype = pPort;
                        break;
                    }
                }

            } else {
                portPrototype = getModel().findElementWithEcuAndSignalname(ASRPPortPrototype.class, ecuName, signalName);
            }
        } else {
            if (isFunctionFBlock) {
                for (ASRRPortPrototype pPort : getModel().findElementsWithProcessingModuleAndSignalName(ASRRPortPrototype.class, fBlockName, signalName)) {
                    if (pPort.getServiceName() == null || pPort.getServiceType() == ASRAbstractPortPrototype.ServiceType.None) { // its a signal, serial communication
                        portPrototype = pPort;
                        break;
                    }
                }
            } else {
                portPrototype = getModel().findElementWithEcuAndSignalname(ASRRPortPrototype.class, ecuName, signalName);
            }
        }

        return portPrototype != null ? portPrototype.getPath() : null;
    }

    /**
     * Looks the prototype up by module name or by ECU name, depending on the owner kind, and
     * returns its path or null.
     */
    private String getSwComponentPrototypeRef() {
        ASRSwComponentPrototype prototype = null;
        if (isFunctionFBlock) {
            prototype = getModel().findElementWithProcessingModuleName(ASRSwComponentPrototype.class, fBlockName);
        } else {
            prototype = getModel().findElementWithEcuname(ASRSwComponentPrototype.class, ecuName);
        }
        if (prototype != null) {
            return prototype.getPath();
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Entries are equal when direction, owner name and signal name all match, so a module and
        // an ECU with the same short name compare equal. Any other object falls back to
        // super.equals.
        if (obj != null && obj instanceof ASRDataElementIRef) {
            ASRDataElementIRef other = (ASRDataElementIRef) obj;
            return other.isSender() == this.isSender() && other.getSwComponentPrototypeObjectName().equals(this.getSwComponentPrototypeObjectName()) && other.getSignalName().equals(this.getSignalName());

        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        String ownerName = getSwComponentPrototypeObjectName();
        // Combines the same three values as equals, in the same order. A sender starts at 1, then
        // 31*1 plus the owner hash, then that times 31 plus the signal hash. A null name adds 0.
        int result = isSender ? 1 : 0;
        result = 31 * result + (ownerName != null ? ownerName.hashCode() : 0);
        result = 31 * result + (signalName != null ? signalName.hashCode() : 0);
        return result;
    }

    /**
     * Returns fBlockName for module-owned entries and ecuName for ECU-owned ones.
     */
    public String getSwComponentPrototypeObjectName() {
        if (isFunctionFBlock) {
            return fBlockName;
        } else {
            return ecuName;
        }
    }

    public boolean isSender() {
        return isSender;
    }

    public String getSignalName() {
        return signalName;
    }

}
