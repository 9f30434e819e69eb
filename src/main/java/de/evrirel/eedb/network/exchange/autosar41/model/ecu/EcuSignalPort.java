/*
 * A signal port for one signal position of a message on a bus, seen from one ECU. The main
 * constructor records the bus and signal ids and the signal name, sets up the transformation
 * attributes and registers a bus-message-signal name unless the signal is the mux position of a
 * multiplexed structure. It then sets the short name and adds the port to the model's
 * signal-to-ports map under its signal name. The SignalTransfer constructor also records the
 * owning processing module and computes the timeout. The processing-module, alternative-name and
 * transformation-id sets are filled through add methods and returned as live sets.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;
import de.tellevo.util.CompareTo;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;

public class EcuSignalPort extends AbstractSignalPort implements IAutosarBusMessageSignalName {

    private final static String TX = "_Tx";
    private final static String RX = "_Rx";
    private final static String SP = "SP_";

    /**
     * Public and written during construction; EcuMultiplexedSignalPort assigns it again.
     */
    public String signalName;
    public BigInteger signalId;

    /**
     * Stays null for the mux position of a multiplexed structure, unless setBusMsgSigName fills
     * it.
     */
    private String busMsgSigName;

    public BigInteger busId;

    public boolean isEthernetRelevant;

    /**
     * Info about a processing module; equals and hashCode are based on id, name and function flag.
     */
    public static class ProcessingModuleInfo {
        public BigInteger moduleId;
        public String moduleName;
        public boolean hasFunctions;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ProcessingModuleInfo) {
                ProcessingModuleInfo pmi = (ProcessingModuleInfo) obj;
                // Two infos are equal when CompareTo finds id, name and function flag all equal,
                // and hashCode hashes the same three fields, as HashSet needs.
                return CompareTo.lexCompareTo(moduleId, pmi.moduleId, moduleName, pmi.moduleName, hasFunctions, pmi.hasFunctions) == 0;
            } else {
                // Falls back to Object identity, which is false for any object of another type.
                return super.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(moduleId, moduleName, hasFunctions);
        }
    }

    /**
     * Adding the same module twice, with the same id, name and flag, keeps one entry.
     */
    protected Set<ProcessingModuleInfo> processingModuleInfos = new HashSet<EcuSignalPort.ProcessingModuleInfo>();
    protected Set<String> alternativeSignalNames = new HashSet<String>();

    protected Set<BigInteger> trafoIds = new HashSet<BigInteger>();

    public EcuSignalPort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus,
            ECU ecu, Message msg, SignalTransfer sigTrans, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, KMatrixSymbol s) {
      // Delegates with no transformation or subtransformation.
      this(model, connector, bus, ecu, msg, sigTrans.getSignalPosition(), dir, s, null, null);
      if (sigTrans.getOwningModule() instanceof ProcessingModule) {
          addProcessingModuleName((ProcessingModule) sigTrans.getOwningModule());
      }
      // Computed last, once the port is fully built.
      this.computeTimeout(model, bus, ecu, msg, sigTrans);
    }

    public EcuSignalPort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus,
            ECU ecu, Message msg, SignalPosition sigPos, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, KMatrixSymbol s, Transformation trafo, SubTransformation subtrafo) {
        super(model, connector, ecu, getShortNameFromElement(bus), getShortNameFromElement(msg), dir,

        s, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, bus, sigPos, dir), ecu, bus, msg, sigPos);
        this.busId = bus.getId();
        this.isEthernetRelevant = bus.isEthernetBus();
        // signalName has to be set before initTrafoAttributesInPort receives it.
        this.signalName = getShortNameFromElement(sigPos.getSignal());
        AutosarExportHelper.initTrafoAttributesInPort(this.signalName, trafo, subtrafo, this);
        this.signalId = sigPos.getSignal().getId();
        boolean isMux = AutosarExportHelper.isMuxStructure(model, msg.getMessageStructure());
        // Registration is skipped only when the structure is multiplexed and this is its mux
        // position; EcuMultiplexedSignalPort registers such positions with a group.
        if (!isMux || !AutosarExportHelper.isMuxPosition(model, sigPos)) {
            busMsgSigName = model.registerBusMsgSigName(this);
        }
        String dirPart = dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX;
        // In a multiplexed message the suffix is "_", then the position's mux extension, then _Rx
        // or _Tx; otherwise it is just _Rx or _Tx.
        if (isMux) {
            setShortNameFromElement(SP, "_" + AutosarExportHelper.getMUXExtension(sigPos) + dirPart, sigPos.getSignal(), msg);
        } else {
            setShortNameFromElement(SP, dirPart, sigPos.getSignal(), msg);
        }
        setUuidDiscriminator(getShortName());
        // Registered under the final signal name, after the short name is set.
        model.putToSignalToSignalPortsMap(signalName, this);
    }

    @Override
    public String getSignalName() {
        return signalName;
    }

    @Override
    public String getBusMsgSigName() {
        return busMsgSigName;
    }

    public void setBusMsgSigName(String s) {
        this.busMsgSigName = s;
    }

    public Set<ProcessingModuleInfo> getProcessingModuleInfos() {
        return processingModuleInfos;
    }

    public void addProcessingModuleName(ProcessingModule module) {
        ProcessingModuleInfo info = new ProcessingModuleInfo();
        info.moduleId = module.getId();
        info.moduleName = getShortNameFromElement(module);
        // True when the module has at least one function.
        info.hasFunctions = !module.getFunctions().isEmpty();
        processingModuleInfos.add(info);
    }

    public void addAlternativeName(String altSigName) {
        alternativeSignalNames.add(altSigName);
    }

    public Collection<String> getAlternativeNames() {
        // Returns the live set, so changes made by a caller affect the port.
        return alternativeSignalNames;
    }

    public void addTrafoId(BigInteger id) {
        trafoIds.add(id);
    }

    public Collection<BigInteger> getTrafoIds() {
        return trafoIds;
    }
}
