/*
 * Builds and queries the validity index behind an AUTOSAR 4.1 export. The constructor walks every
 * ECU read from the factory and records which message structures, signal positions and signals
 * each ECU uses on each supported bus, including those reached through gateway transformations.
 * For Ethernet it also records which CPU port carries each signal in which direction. The query
 * methods then answer export questions purely from these maps: whether a signal, structure, frame
 * or bus is valid, and which ECUs, busses or CPU ports belong to it. calculateModelIfNeccessary
 * must run before export; clearModelCache drops the maps and cleanup drops the element tree, so
 * queries belong before those calls.
 */
package de.evrirel.eedb.network.exchange.autosar41;

import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.InternalSignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.AutosarTopLevelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuSignalPort;
import de.evrirel.eedb.network.exchange.autosar41.model.fiona.ASRAbstractPortPrototype;
import de.evrirel.eedb.network.exchange.autosar41.model.pdugroup.PDUGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper.ASRType;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionServiceNameDir.Direction;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.evrirel.eedb.network.factory.IFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.autosar.schema.r40.AUTOSAR;

/**
 * Export-Model for AUTOSAR export
 *
 */
public class AutosarExportModel41 extends CommonAutosarModel<AbstractModelElement<?>, AutosarExportContext41> {

  /**
   * Separator placed between the fields of every CPU port key and port prototype key. String.split
   * treats its argument as a regular expression, and this single non-ASCII character is not a
   * regex metacharacter, so splitting on it matches it literally.
   */
  public static final String SEP = "\u00a7";

  /**
   * Maps a signal position id to a bus id to the ids of the ECUs that use that position on that
   * bus. It is filled only for structures whose messages pass AutosarExportHelper.includeSignals.
   */
  private Map<BigInteger, Map<BigInteger, Set<BigInteger>>> signalPosToBussesToEcus =
      new HashMap<>();

  /**
   * Maps a message structure id to a bus id to ECU ids. A structure id appears here as soon as one
   * ECU uses it on one bus, and that presence is exactly what isValidStructure,
   * isValidStructureOnBus and isStructureAlreadyValid test.
   */
  private Map<BigInteger, Map<BigInteger, Set<BigInteger>>> msgToBussesToEcus = new HashMap<>();
  /**
   * Maps a bus id to a message structure to the signals it carries there. The inner key is the
   * MessageStructure object itself, so lookups rely on its equals and hashCode, unlike the
   * id-keyed maps. The outer key set is what isValidBus checks.
   */
  private Map<BigInteger, Map<MessageStructure, Set<Signal>>> busToMsgToSignals = new HashMap<>();
  /**
   * Holds port prototypes grouped first by their exact runtime class, then by the key signal SEP
   * ecu built in putToPPMap.
   */
  private Map<Class<? extends ASRAbstractPortPrototype>, Map<String, ASRAbstractPortPrototype>> ppMap =
      new HashMap<>();

  /* Map(Signal,Map(Struct,Set(cPort,ECU,Module,Bus,Dir))) */
  private Map<BigInteger, Map<BigInteger, Set<String>>> signalToStructToCpuPort = new HashMap<>();

  /**
   * Holds the service signals per processing module and per direction, recorded from signal
   * transfers in computeSignalMaps and read by getFBlockForServiceSignal.
   */
  private Map<ProcessingModule, Map<Direction, Set<Signal>>> functionToDirToSignal = new HashMap<>();

  /**
   * Lazy cache for getValidSignals. It is built once from busToMsgToSignals and reset to null only
   * by clearModelCache.
   */
  private Set<Signal> signalList;

  /**
   * Maps a signal name to the ECU signal ports registered for it. It is filled from outside
   * through putToSignalToSignalPortsMap, not during construction.
   */
  private Map<String, List<EcuSignalPort>> signalToSignalPorts = new HashMap<>();

  /**
   * Root of the exported element tree. It is null until calculateModelIfNeccessary runs and null
   * again after cleanup, so export needs it built first.
   */
  private AutosarTopLevelElement topLevelElement;
  /**
   * Taken from the filter at construction. isValid uses it to reject a later filter that asks for
   * Fiona output when this model was built without it.
   */
  private final boolean createWithFiona;

  /**
   * Create model
   * 
   * @param _fct factory
   * @param uuidData uuid management
   * @param filter fixed filter for export
   */
  public AutosarExportModel41(IFactory<?> _fct, UuidData uuidData,
      AbstractExportFilterAUTOSAR filter) {
    // Java runs the field initializers right after this super call returns. That is why the maps
    // above already exist when computeSignalMaps runs, and getFct and getCfg used there answer
    // from what super received.
    super(_fct, uuidData, filter);
    this.createWithFiona = filter.exportFiona();
    // Builds every lookup map eagerly, so all query methods work directly after construction
    // without a separate build call.
    computeSignalMaps();
  }

  /**
   * Auxiliary data structure to map element names to their top level parent bus.
   */
  private static final class ElemendId {
    final String name;
    final String bus;

    protected ElemendId(String name, String bus) {
      this.name = name;
      this.bus = bus;
    }

    /**
     * Matches only when both the name and the bus equal the stored values. This is an overload
     * taking two strings, so it does not replace Object.equals in hash-based collections.
     */
    public final boolean equals(String name, String bus) {
      return ObjectUtilities.areObjectsEqual(name, this.name)
          && ObjectUtilities.areObjectsEqual(bus, this.bus);
    }

    /**
     * Compares the name alone and ignores the bus.
     */
    public final boolean isEqual(String name) {
      return ObjectUtilities.areObjectsEqual(name, this.name);
    }
  }

  /**
   * Exports the top-level element into mainElement, then returns every model element below it as
   * collected by getChildrenRecursively. topLevelElement is dereferenced without a check, so
   * calculateModelIfNeccessary must have run first.
   */
  public List<AbstractModelElement<?>> export(AutosarExportContext41 _context,
      AUTOSAR mainElement) {
    topLevelElement.export(_context, mainElement);
    return getChildrenRecursively(topLevelElement, _context);
  }

  @Override
  public void calculateModelIfNeccessary() {
    // Creates the element tree only once. Later calls keep the existing tree until cleanup sets it
    // back to null.
    if (topLevelElement == null) {
      topLevelElement = new AutosarTopLevelElement(this);
    }
  }

  @Override
  public void clearModelCache() {
    // After the superclass cache, every validity map and the signal cache become null. Any query
    // reading these maps must therefore run before this call. ppMap and the element tree stay
    // until cleanup.
    super.clearModelCache();
    signalPosToBussesToEcus = null;
    msgToBussesToEcus = null;
    busToMsgToSignals = null;
    signalToStructToCpuPort = null;
    signalList = null;
    signalToSignalPorts = null;
    functionToDirToSignal = null;
  }

  @Override
  public void cleanup() {
    // Releases the element tree and the port prototype map. A later calculateModelIfNeccessary
    // would then build a fresh top-level element.
    super.cleanup();
    topLevelElement = null;
    ppMap = null;
  }

  /**
   * Check if list contains exact one element and retrieve it. Will also return the first of several
   * elements if list is larger.
   * 
   * @param elements input list.
   * @return first element or {@code null} if list is empty.
   */
  private <T extends AbstractModelElement> T getSingleResult(List<T> elements) {
    return elements.isEmpty() ? null : elements.iterator().next();
  }

  /**
   * Finds an exportable bus contained by the model by name.
   * 
   * @param busName bus name to be searched
   * @return the bus if an exportable bus with that name exist in the model. Otherwise
   *         {@code null}.
   */
  @SuppressWarnings("rawtypes")
  public AbstractCluster<?, ?> findBus(String busName) {
    // Returns the first cluster, in the order filterElementsByClass yields them, whose matches
    // accepts the name. When two clusters match, the earlier one wins; when none matches, the
    // result is null.
    for (AbstractCluster<?, ?> element : filterElementsByClass(AbstractCluster.class)) {
      if (element.matches(busName)) {
        return element;
      }
    }
    return null;
  }

  /**
   * Map signals to signal ports for faster access.
   * 
   * @param signal signal to be mapped.
   * @param port ports to which the signal is mapped.
   */
  public void putToSignalToSignalPortsMap(String signal, EcuSignalPort port) {
    // A null signal name is ignored. Adding the same port twice for one name stores it twice,
    // because the value is a list rather than a set.
    if (signal == null) {
      return;
    }
    List<EcuSignalPort> ports = signalToSignalPorts.get(signal);
    if (ports == null) {
      ports = new ArrayList<>();
      // The key is interned only when it is first stored, so equal names share one string instance
      // as map keys.
      signalToSignalPorts.put(signal.intern(), ports);
    }
    ports.add(port);
  }

  /**
   * Retrieve the mapped ports for a signal.
   * 
   * @param signal signal name.
   * @return all ports mapped to the signal. May be empty but never {@code null}.
   */
  public Collection<EcuSignalPort> getSignalPortsFromMap(String signal) {
    // For a known name, the stored list itself is returned, so a caller's changes show up in later
    // lookups. For null or unknown names, the result is an immutable empty set.
    if (signal == null) {
      return Collections.emptySet();
    }
    List<EcuSignalPort> ports = signalToSignalPorts.get(signal);
    if (ports == null) {
      return Collections.emptySet();
    }
    return ports;
  }

  /**
   * Returns the live ECU id set for a structure on a bus, creating the nested map and the set on
   * first use so that addToMaps can add without checks.
   */
  private Set<BigInteger> getEcuSet(MessageStructure messageStructure, Bus bus) {
    Map<BigInteger, Set<BigInteger>> bussesToEcus = msgToBussesToEcus.get(messageStructure.getId());
    if (bussesToEcus == null) {
      bussesToEcus = new HashMap<>();
      msgToBussesToEcus.put(messageStructure.getId(), bussesToEcus);
    }
    Set<BigInteger> ecuSet = bussesToEcus.get(bus.getId());
    if (ecuSet == null) {
      ecuSet = new HashSet<>();
      bussesToEcus.put(bus.getId(), ecuSet);
    }
    return ecuSet;
  }

  /**
   * Uses the same lazy-creation pattern as the structure variant, but keyed by the signal position
   * id.
   */
  private Set<BigInteger> getEcuSet(SignalPosition signalPos, Bus bus) {
    Map<BigInteger, Set<BigInteger>> bussesToEcus =
        signalPosToBussesToEcus.get(signalPos.getId());
    if (bussesToEcus == null) {
      bussesToEcus = new HashMap<>();
      signalPosToBussesToEcus.put(signalPos.getId(), bussesToEcus);
    }
    Set<BigInteger> ecuSet = bussesToEcus.get(bus.getId());
    if (ecuSet == null) {
      ecuSet = new HashSet<>();
      bussesToEcus.put(bus.getId(), ecuSet);
    }
    return ecuSet;
  }

  /**
   * Creates the per-bus and per-structure signal set on first access. Callers therefore insert
   * entries into busToMsgToSignals, so read-only queries must not use it.
   */
  private Set<Signal> getSignalSet(Bus bus, MessageStructure messageStructure) {
    Map<MessageStructure, Set<Signal>> map = busToMsgToSignals.get(bus.getId());
    Set<Signal> result;
    if (map != null) {
      if (map.containsKey(messageStructure)) {
        result = map.get(messageStructure);
      } else {
        result = new HashSet<>();
        map.put(messageStructure, result);
        busToMsgToSignals.put(bus.getId(), map);
      }
    } else {
      map = new HashMap<>();
      result = new HashSet<>();
      map.put(messageStructure, result);
      busToMsgToSignals.put(bus.getId(), map);
    }
    return result;
  }

  /**
   * Gathers, without creating entries, the CPU port keys stored under this structure for any
   * signal. For example, keys under signal A and signal B for structure 5 are merged into one set.
   * A null id gives an empty set.
   */
  private Set<String> getCpuPortBusSet(BigInteger structId) {
    Set<String> cpuPortBusSet = new HashSet<>();

    if (structId != null) {
      for (BigInteger signalId : signalToStructToCpuPort.keySet()) {
        Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signalId);
        if (structToCpuPort != null && structToCpuPort.containsKey(structId)
            && !structToCpuPort.get(structId).isEmpty()) {
          cpuPortBusSet.addAll(structToCpuPort.get(structId));
        }
      }
    }
    return cpuPortBusSet;
  }

  /**
   * Returns the live key set for one signal and structure pair, creating empty entries when they
   * are missing so that addToMaps can insert into it. Null arguments give null, which callers must
   * handle.
   */
  private Set<String> getCpuPortBusSet(Signal signal, MessageStructure struct) {
    if (signal == null || struct == null) {
      return null;
    }
    Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signal.getId());
    if (structToCpuPort == null) {
      structToCpuPort = new HashMap<>();
      signalToStructToCpuPort.put(signal.getId(), structToCpuPort);
    }
    Set<String> CpuPortBusSet = structToCpuPort.get(struct.getId());
    if (CpuPortBusSet == null) {
      CpuPortBusSet = new HashSet<>();
      structToCpuPort.put(struct.getId(), CpuPortBusSet);
    }
    return CpuPortBusSet;
  }

  /**
   * Records the ECU for the structure on the bus. The set ignores duplicates, so repeated calls
   * for the same triple change nothing.
   */
  private void addToMaps(MessageStructure messageStructure, Bus bus, ECU ecu) {
    getEcuSet(messageStructure, bus).add(ecu.getId());
  }

  private void addToMaps(SignalPosition signalPos, Bus bus, ECU ecu) {
    getEcuSet(signalPos, bus).add(ecu.getId());
  }

  /**
   * 
   * @param ecu
   * @param module
   * @param bus
   * @param cpuPort
   * @param struct
   * @param signal
   * @param direction expect: “SEND” or “RECV”
   */
  private void addToMaps(ECU ecu, Module module, Bus bus, Port cpuPort, MessageStructure struct,
      Signal signal, String direction) {
    // Incomplete input is skipped silently. struct is not checked here, so callers must pass a
    // non-null structure.
    if (ecu == null || module == null || bus == null || cpuPort == null
        || direction == null) {
      return;
    }
    // Builds the key cpuPort SEP ecu SEP module SEP bus SEP direction from the ids. For example,
    // port 7, ECU 3, module 12, bus 40 and SEND give "7 SEP 3 SEP 12 SEP 40 SEP SEND", which the
    // field accessors below split back into exactly five fields.
    String key = cpuPort.getId() + SEP + ecu.getId() + SEP + module.getId() + SEP + bus.getId() + SEP + direction;
    // The key is stored under the signal of each signal position in the structure. Every signal
    // carried by the structure therefore gets this CPU port entry.
    for (SignalPosition signalPos : struct.getSignalPositions(getCfg())) {
      Set<String> CpuPortBusSet = getCpuPortBusSet(signalPos.getSignal(), struct);
      if (CpuPortBusSet != null) {
        CpuPortBusSet.add(key);
      }
    }
  }

  /**
   * For each ECU, this first fills the Ethernet CPU port map, then indexes the direct signal
   * transfers on supported busses, then indexes the gateway transformations in the ECU's
   * transformation modules. All three write into the same shared maps.
   */
  private void computeSignalMaps() {
    final Collection<ECU> ecus = getFct().readAllObjectsFromConfiguration(ECU.class);
    for (ECU ecu : ecus) {
      // Used to verify FBlock-Bus Signal mapping
      initCPUPortMap(ecu);
      // Only busses supported for ASR41 are indexed, so transfers on other busses never make a
      // structure or signal valid.
      for (Bus bus : getSupportedBusses(ecu.getBusses(getCfg()), ASRType.ASR41)) {
        for (SignalTransfer trans : ecu.getAllSignalTransfers(getCfg(), bus)) {
          Message msg = null;
          MessageStructure structure = trans.getInfo().getStructure();
          // Busses with message triggerings look up the message, and LIN busses look up the LIN
          // frame. On any other bus kind msg stays null and the transfer is skipped below.
          if (bus instanceof BusWithMessageTriggerings) {
            msg = trans.getMessage(getCfg(), bus);
          } else if (bus instanceof LINBus) {
            msg = trans.getLINFrame(getCfg(), bus);
          }

          if (msg == null) {
            // message is null, maybe we can ignore this hard failure - normally that's an important
            // error
            continue;
          }
          // Runs before the duplicate check, so every qualifying service-signal transfer is
          // recorded for its processing module even when its structure was already indexed for
          // this ECU and bus.
          initFunctionSignalMap(trans, msg);
          // Skips structures already recorded for this ECU and bus. A structure shared by several
          // transfers is therefore expanded into signal positions only once per ECU and bus.
          if (isStructureAlreadyValid(ecu, bus, structure)) {
            continue;
          }
          addToMaps(structure, bus, ecu);

          // Signals are indexed only when includeSignals accepts the structure's messages.
          // Otherwise the structure counts as valid on the bus while none of its signals do.
          if (AutosarExportHelper
              .includeSignals(structure.getMessagesInConfiguration(getCfg()))) {
            Set<Signal> signals = getSignalSet(bus, structure);
            for (SignalPosition signalPos : structure.getSignalPositions(getCfg())) {
              addToMaps(signalPos, bus, ecu);
              signals.add(signalPos.getSignal());
            }
          }
        }
      }
      // Gateway transformations add the structures that the ECU forwards, written into the same
      // maps as direct transfers.
      for (TransformationModule transformationModule : ecu.getTransformationModules(getCfg())) {
        for (Transformation transformation : transformationModule.getTransformations(getCfg())) {
          // Filter Source Bus
          if (!getSupportedBusses(transformation.getSourceBusses(getCfg(), ecu), ASRType.ASR41)
              .isEmpty()) {
            if (transformation instanceof AusNTransformation) {
              AusNTransformation ausNTransformation = (AusNTransformation) transformation;
              for (AusNSubTransformation subTransformation : ausNTransformation
                  .getSubTransformations(getCfg())) {
                // For an AusNTransformation, only sub-transformations of type KOP that also pass
                // the source filter are indexed. The destination side below does not check the
                // type.
                boolean isKopType = subTransformation.getType() == SubTransformation.Type.KOP;
                if (isKopType && AutosarExportHelper.checkSourceTrafoFilter(this, ecu,
                    transformation, subTransformation)) {
                  handleSubTransformation(subTransformation.getSourceInfo(),
                      subTransformation.getSourceSubInfo(),
                      subTransformation.getSourceBusses(getCfg(), ecu), ecu);
                }
              }
            } else if (transformation.getSourceInfo() != null && AutosarExportHelper
                .checkSourceTrafoFilter(this, ecu, transformation, null)) {
              handleTransformation(transformation.getSourceInfo(),
                  transformation.getSourceBusses(getCfg(), ecu), ecu);
            }
          }

          // filter Destination Bus
          if (!getSupportedBusses(transformation.getDestinationBusses(getCfg(), ecu),
              ASRType.ASR41).isEmpty()) {
            if (transformation instanceof AusNTransformation) {
              AusNTransformation ausNTransformation = (AusNTransformation) transformation;
              for (AusNSubTransformation subTransformation : ausNTransformation
                  .getSubTransformations(getCfg())) {
                if (AutosarExportHelper.checkDestinationTrafoFilter(this, ecu, transformation,
                    subTransformation)) {
                  handleSubTransformation(subTransformation.getDestinationInfo(),
                      subTransformation.getDestinationSubInfo(),
                      subTransformation.getDestinationBusses(getCfg(), ecu), ecu);
                }
              }
            } else if (transformation.getDestinationInfo() != null
                && AutosarExportHelper.checkDestinationTrafoFilter(this, ecu, transformation, null)) {
              handleTransformation(transformation.getDestinationInfo(),
                  transformation.getDestinationBusses(getCfg(), ecu), ecu);
            }
          }
        }
      }

    }
  }

  /**
   * Records a signal under its processing module and direction. It skips transfers without a
   * signal or module, modules marked as deleted, non-service signals and TCP client PDUs.
   */
  private void initFunctionSignalMap(SignalTransfer trans, Message msg) {
    final ProcessingModule module = trans.getProcessingModule();
    final Signal signal = trans.getSignal();
    final String dir = trans.getDirection();
    if (signal == null || module == null || module.isMarkedAsDeleted()
        || !signal.isServiceSignal(getCfg()) || isTCPClient(msg)) {
      return;
    }

    // Any direction other than "SEND" counts as Rx. dir must not be null, since equals is called
    // on it.
    Direction direction = dir.equals("SEND") ? Direction.Tx : Direction.Rx;
    Map<Direction, Set<Signal>> dirToSignal = functionToDirToSignal.get(module);
    if (dirToSignal == null) {
      dirToSignal = new HashMap<>();
      functionToDirToSignal.put(module, dirToSignal);
    }
    Set<Signal> signalSet = dirToSignal.get(direction);
    if (signalSet == null) {
      signalSet = new HashSet<>();
      dirToSignal.put(direction, signalSet);
    }
    // This lookup returns the same set as signalSet, which was created just above when it was
    // missing.
    dirToSignal.get(direction).add(signal);
  }

  /**
   * Non-Ethernet messages are never treated as TCP client traffic.
   */
  private boolean isTCPClient(Message msg) {
    if (!(msg instanceof EthernetPDU)) {
      return false;
    }
    final EthernetPDU pdu = (EthernetPDU) msg;

    for (EthernetFrame frame : pdu.getFrames(getCfg(), EthernetFrame.class)) {
      final boolean isTCPClient =
          frame.isTCPFrameType() && frame.getName().contains("TCPClient_");
      if (isTCPClient) {
        return true;
      }
    }

    return false;
  }

  /**
   * Walks the ECU's Ethernet module ports and their back connections to module instances. It
   * records a CPU port key for each signal that a connected processing module or transformation
   * module sends or receives over an Ethernet bus carrying its structure.
   */
  private void initCPUPortMap(ECU ecu) {
    for (EthernetModule ethModule : ecu.getEthernetModules(getCfg())) {
      for (Port ethModulePort : ethModule.getPorts()) {
        for (NewConnection conn : ethModulePort.getBackECUPortConnections()) {
          // Only connections over an Ethernet bus carry CPU port information.
          if (!(conn.getBus() instanceof EthernetBus)) {
            continue;
          }

          ModuleInstance inst = conn.getModuleInstance();
          Port p = conn.getPort();
          EthernetBus ethBus = (EthernetBus) conn.getBus();
          // isContainedConnection confirms that this connection is among the instance's
          // connections for port p that belong to this ECU. Connections of other ECUs using the
          // same port are ignored.
          if (inst != null && p != null && isContainedConnection(ecu,
              conn.getModuleInstance().getConnections(getCfg(), p), conn)) {
            // Processing modules contribute their signal transfers, while transformation modules
            // contribute their source transformations, destination transformations and source
            // sub-transformations.
            if (inst.getModule() instanceof ProcessingModule) {
              for (AbstractTransfer transfer : p.getTransfers()) {
                MessageStructure struct = transfer.getStructure();

                // Skips internal or inactive transfers, transfers without a structure or signal
                // position, and structures without any Ethernet triggering.
                if (transfer.isInternal() || struct == null
                    || transfer.getSignalPosition() == null
                    || struct.getEthernetTriggerings(getCfg()).isEmpty()
                    || !transfer.isActive(getCfg())) {
                  continue;
                }
                // Keeps only structures that share at least one Ethernet triggering with this bus.
                if (CollectionsOps.intersect(ethBus.getMessageTriggerings(getCfg()),
                    struct.getEthernetTriggerings(getCfg())).isEmpty()) {
                  // do not export because messageStructures structure are not available on this
                  // the ethernetbus
                  continue;
                }

                // The key records ethModulePort, the ECU's own Ethernet module port, not p. The
                // direction comes from the transfer itself.
                addToMaps(ecu, inst.getModule(), conn.getBus(), ethModulePort,
                    transfer.getStructure(), transfer.getSignalPosition().getSignal(),
                    transfer.getDirection());
              }
            } else if (inst.getModule() instanceof TransformationModule) {
              // Source transformations are stored as received ("RECV"). This branch also requires
              // the source structure itself to be active.
              for (Transformation trafo : p.getSrcTransformations()) {
                MessageStructure sourceStructure = trafo.getSourceStructure();

                if (sourceStructure == null
                    || sourceStructure.getEthernetTriggerings(getCfg()).isEmpty()
                    || !sourceStructure.isActive(getCfg()) || !trafo.isActive(getCfg())) {
                  continue;
                }

                if (CollectionsOps.intersect(ethBus.getMessageTriggerings(getCfg()),
                    sourceStructure.getEthernetTriggerings(getCfg())).isEmpty()) {
                  // do not export because messageStructures structure are not available on this
                  // the ethernetbus
                  continue;
                }

                initCPUPortMap(ecu, inst.getModule(), conn.getBus(), ethModulePort, trafo, "RECV");
              }
              // Destination transformations are stored as sent ("SEND"). Here only the
              // transformation's own activity is checked, not the structure's.
              for (Transformation trafo : p.getDestTransformations()) {
                MessageStructure destinationStructure = trafo.getDestinationStructure();

                if (destinationStructure == null
                    || destinationStructure.getEthernetTriggerings(getCfg()).isEmpty()
                    || !trafo.isActive(getCfg())) {
                  continue;
                }
                if (CollectionsOps.intersect(ethBus.getMessageTriggerings(getCfg()),
                    destinationStructure.getEthernetTriggerings(getCfg())).isEmpty()) {
                  // do not export because messageStructures structure are not available on this
                  // the ethernetbus
                  continue;
                }

                initCPUPortMap(ecu, inst.getModule(), conn.getBus(), ethModulePort, trafo, "SEND");
              }
              for (SubTransformation subTrafo : p.getSrcSubTransformations()) {
                // handle only source signal. Dest signal is contained in some other transformation
                MessageStructure sourceStructure = subTrafo.getSourceStructure();

                // Beyond the checks used for transformations, this also requires a source signal
                // position with a signal.
                if (sourceStructure == null || subTrafo.getSourceSignalPosition() == null
                    || subTrafo.getSourceSignalPosition().getSignal() == null
                    || sourceStructure.getEthernetTriggerings(getCfg()).isEmpty()
                    || !subTrafo.isActive(getCfg())) {
                  continue;
                }

                if (CollectionsOps.intersect(ethBus.getMessageTriggerings(getCfg()),
                    sourceStructure.getEthernetTriggerings(getCfg())).isEmpty()) {
                  // do not export because messageStructures structure are not available on this
                  // the ethernetbus
                  continue;
                }

                addToMaps(ecu, inst.getModule(), conn.getBus(), ethModulePort, sourceStructure,
                    subTrafo.getSourceSignalPosition().getSignal(), "RECV");
              }
            }
          }
        }
      }
    }
  }

  /**
   * "RECV" selects the source structure and source signal positions. Any other direction selects
   * the destination side.
   */
  private void initCPUPortMap(ECU ecu, Module module, Bus bus, Port cpuPort, Transformation trafo,
      String direction) {
    MessageStructure struct =
        direction == "RECV" ? trafo.getSourceStructure() : trafo.getDestinationStructure();
    if (struct == null) {
      return;
    }
    // A Zu1Transformation calls addToMaps once per signal of the structure. Other kinds call it
    // once per sub-transformation that has a position and signal on the chosen side, so a
    // transformation without such sub-transformations adds nothing.
    if (trafo instanceof Zu1Transformation) {
      for (Signal signal : struct.getSignals(getCfg())) {
        addToMaps(ecu, module, bus, cpuPort, struct, signal, direction);
      }
    } else {
      for (SubTransformation subTrafo : trafo.getSubTransformations(getCfg())) {
        SignalPosition pos = direction == "RECV" ? subTrafo.getSourceSignalPosition()
            : subTrafo.getDestinationSignalPosition();
        if (pos != null && pos.getSignal() != null) {
          addToMaps(ecu, module, bus, cpuPort, struct, pos.getSignal(), direction);
        }
      }
    }
  }

  /**
   * Returns true only when the given connection is equal to one of the connections whose ECU
   * isSame as the given ECU.
   */
  private boolean isContainedConnection(ECU ecu, InheritedValue<Collection<NewConnection>> col,
      NewConnection connection) {
    for (NewConnection conn : col.getValue()) {
      if (ecu.isSame(conn.getECU())) {
        if (ObjectUtilities.areObjectsEqual(connection, conn)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Records the info's structure for the ECU on every bus that passes checkTrafoTriggerings, plus
   * its signal positions and signals when includeSignals accepts it. A null structure adds
   * nothing.
   */
  public void handleTransformation(AbstractInfo info, Collection<Bus> busses, ECU ecu) {
    MessageStructure messageStructure = info.getStructure();
    if (messageStructure != null) {
      for (Bus bus : busses) {
        if (!checkTrafoTriggerings(info, bus)) {
          continue;
        }
        addToMaps(messageStructure, bus, ecu);
        if (AutosarExportHelper
            .includeSignals(messageStructure.getMessagesInConfiguration(getCfg()))) {
          Set<Signal> signals = getSignalSet(bus, messageStructure);
          for (SignalPosition signalPos : messageStructure.getSignalPositions(getCfg())) {
            addToMaps(signalPos, bus, ecu);
            signals.add(signalPos.getSignal());
          }
        }
      }
    }
  }

  /**
   * Indexes the same way as handleTransformation, but only when both the info and the sub info
   * with its signal are present. Even then, every signal position of the structure is indexed, not
   * only the sub info's signal.
   */
  public void handleSubTransformation(AbstractInfo info, AbstractSubInfo subInfo,
      Collection<Bus> busses, ECU ecu) {
    if (info == null || info.getStructure() == null || subInfo == null
        || subInfo.getSignal() == null) {
      return;
    }
    MessageStructure messageStructure = info.getStructure();
    for (Bus bus : busses) {
      if (!checkTrafoTriggerings(info, bus)) {
        continue;
      }
      addToMaps(messageStructure, bus, ecu);
      if (AutosarExportHelper
          .includeSignals(messageStructure.getMessagesInConfiguration(getCfg()))) {
        Set<Signal> signals = getSignalSet(bus, messageStructure);
        for (SignalPosition signalPos : messageStructure.getSignalPositions(getCfg())) {
          addToMaps(signalPos, bus, ecu);
          signals.add(signalPos.getSignal());
        }
      }
    }
  }

  /**
   * True when this exact ECU is already recorded for the structure on the bus. computeSignalMaps
   * relies on this to avoid re-indexing.
   */
  public boolean isStructureAlreadyValid(ECU ecu, Bus bus, MessageStructure messageStructure) {
    if (msgToBussesToEcus.containsKey(messageStructure.getId())
        && msgToBussesToEcus.get(messageStructure.getId()).containsKey(bus.getId())
        && msgToBussesToEcus.get(messageStructure.getId()).get(bus.getId()).contains(ecu.getId())) {
      return true;
    }
    return false;
  }

  /**
   * 
   * @param module
   * @param direction expect: “SEND” or “RECV”
   * @return
   */
  public Set<BigInteger> getValidEthernetSignalsByModule(Module module, String direction) {
    // Returns the ids of signals having at least one well-formed CPU port key for this module. A
    // null direction accepts any direction; otherwise the key's direction field must equal it.
    Set<BigInteger> signals = new HashSet<>();

    for (BigInteger signalId : signalToStructToCpuPort.keySet()) {
      Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signalId);
      for (BigInteger structId : structToCpuPort.keySet()) {
        for (String cpuPortEntry : structToCpuPort.get(structId)) {
          String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
          String entryModule = getModuleId(fields);
          String entryDirection = getDirection(fields);

          // With direction "SEND", an entry "7 SEP 3 SEP 12 SEP 40 SEP SEND" for module 12 adds
          // its signal. With direction "RECV" it does not.
          if (entryModule != null && (direction == null || entryDirection != null)) {
            try {
              // Ids were written into the key as decimal text by string concatenation and are
              // parsed back here. An entry that fails to parse is printed and skipped.
              BigInteger modId = new BigInteger(entryModule);

              if (modId.equals(module.getId()) && (direction == null
                  || StringUtilities.equals(entryDirection, direction))) {
                signals.add(signalId);
              }
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
    return signals;
  }

  /**
   * Builds a map from ECU id to bus ids using every well-formed key of the signal that names the
   * given module. Null arguments or an unknown signal give an empty map.
   */
  public Map<BigInteger, Set<BigInteger>> getValidEthernetECUsBySignalModule(Signal signal,
      Module module) {
    Map<BigInteger, Set<BigInteger>> ecuToBus = new HashMap<>();

    if (signal == null || module == null) {
      return ecuToBus;
    }

    if (!signalToStructToCpuPort.containsKey(signal.getId())) {
      return ecuToBus;
    }

    Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signal.getId());

    for (BigInteger structId : structToCpuPort.keySet()) {
      for (String cpuPortEntry : structToCpuPort.get(structId)) {
        String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
        String entryModule = getModuleId(fields);
        String entryEcu = getEcuId(fields);
        String entryBus = getBusId(fields);

        if (entryModule == null || entryEcu == null || entryBus == null) {
          continue;
        }

        try {
          BigInteger modId = new BigInteger(entryModule);
          BigInteger ecuId = new BigInteger(entryEcu);
          BigInteger busId = new BigInteger(entryBus);

          if (modId.equals(module.getId())) {
            if (!ecuToBus.containsKey(ecuId)) {
              ecuToBus.put(ecuId, new HashSet<>());
            }
            ecuToBus.get(ecuId).add(busId);
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }

    return ecuToBus;
  }

  /**
   * Collects the union of all signals in busToMsgToSignals into a TreeSet, so the signals are kept
   * in their natural order. The result is cached and returned as the same set until
   * clearModelCache.
   */
  public Set<Signal> getValidSignals() {
    if (signalList == null) {
      signalList = new TreeSet<>();
      for (Entry<BigInteger, Map<MessageStructure, Set<Signal>>> e : busToMsgToSignals.entrySet()) {
        if (e.getValue() != null) {
          for (Entry<MessageStructure, Set<Signal>> entry : e.getValue().entrySet()) {
            signalList.addAll(entry.getValue());
          }
        }
      }
    }
    return signalList;
  }

  /**
   * Keeps positions whose signal is valid for their structure on any bus. The TreeSet orders
   * positions naturally and drops equal ones.
   */
  public Set<SignalPosition> filterValidSignals(Collection<? extends SignalPosition> coll) {
    Set<SignalPosition> validPositions = new TreeSet<>();
    for (SignalPosition pos : coll) {
      if (isValidSignal(pos.getMessageStructure(), pos.getSignal())) {
        validPositions.add(pos);
      }
    }
    return validPositions;
  }

  /**
   * Same filtering as above, but the signal must be valid for its structure on the given bus.
   */
  public Set<SignalPosition> filterValidSignals(Bus bus,
      Collection<? extends SignalPosition> coll) {
    Set<SignalPosition> validPositions = new TreeSet<>();
    for (SignalPosition pos : coll) {
      if (isValidSignal(bus, pos.getMessageStructure(), pos.getSignal())) {
        validPositions.add(pos);
      }
    }
    return validPositions;
  }

  /**
   * Partitions that are empty in the input are dropped. A non-empty partition is kept even when
   * all its positions are invalid, leaving an empty partition; for example, {1: [a], 2: []} with a
   * invalid gives {1: []}.
   */
  public PartitionMap<Integer, SignalPosition> filterValidSignals(Bus bus,
      PartitionMap<Integer, SignalPosition> map) {
    PartitionMap<Integer, SignalPosition> validGroupsMap = new PartitionMap<>();
    for (Integer key : map.keySet()) {
      if (map.getPartition(key).isEmpty()) {
        continue;
      }
      validGroupsMap.putAllPartitionElement(key, new HashSet<>());
      for (SignalPosition pos : map.getPartition(key)) {
        if (isValidSignal(bus, pos.getMessageStructure(), pos.getSignal())) {
          validGroupsMap.getPartition(key).add(pos);
        }
      }
    }
    return validGroupsMap;
  }

  /**
   * Scans every bus for a signal set under this structure that contains the signal. Null arguments
   * give false.
   */
  public boolean isValidSignal(MessageStructure struct, Signal signal) {
    if (signal == null || struct == null) {
      return false;
    }
    Set<Signal> list;
    for (Entry<BigInteger, Map<MessageStructure, Set<Signal>>> e : busToMsgToSignals.entrySet()) {
      if (e.getValue() != null) {
        list = e.getValue().get(struct);
        if (list != null && list.contains(signal)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Looks only at the given bus; a null bus or structure, an unknown bus or an unknown structure
   * give false.
   */
  public boolean isValidSignal(Bus bus, MessageStructure struct, Signal signal) {
    if (bus == null || struct == null) {
      return false;
    }
    Map<MessageStructure, Set<Signal>> map = busToMsgToSignals.get(bus.getId());
    if (map == null) {
      return false;
    }
    Set<Signal> list = map.get(struct);
    return list != null && list.contains(signal);
  }

  /**
   * Returns the busses from coll on which the message's structure is recorded.
   */
  public Set<Bus> getValidBussesForMessage(Message msg, Collection<Bus> coll) {
    Set<Bus> busses = new HashSet<>();
    for (Bus bus : coll) {
      if (isMsgValidOnThisBus(bus, msg)) {
        busses.add(bus);
      }
    }
    return busses;
  }

  /**
   * True when the message's structure is recorded on this bus. The message must have a structure,
   * because getBussesToEcusByMsg dereferences it; an unrecorded structure yields false.
   */
  public boolean isMsgValidOnThisBus(Bus bus, Message msg) {
    if (bus != null && msg != null) {
      Map<BigInteger, Set<BigInteger>> map = getBussesToEcusByMsg(msg);

      if (map == null) {
        return false;
      }

      for (BigInteger busId : map.keySet()) {
        if (ObjectUtilities.areObjectsEqual(busId, bus.getId())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Tests every supported ASR41 bus and keeps those on which any stored signal isSame as the given
   * one.
   */
  public Set<Bus> getValidBussesForSignal(Signal signal) {
    Set<Bus> busses = new HashSet<>();
    if (signal != null) {
      for (Bus bus : getSupportedBusses()) {
        if (isSignalValidOnThisBus(bus, signal)) {
          busses.add(bus);
        }
      }
    }
    return busses;
  }

  /**
   * Returns the ids of all signals recorded on the bus, across all structures. A null or unknown
   * bus gives an empty set.
   */
  public Set<BigInteger> getValidSignalsOnBus(Bus bus) {
    Set<BigInteger> res = new HashSet<>();
    if (bus != null) {
      Map<MessageStructure, Set<Signal>> map = busToMsgToSignals.get(bus.getId());
      if (map != null) {
        for (Entry<MessageStructure, Set<Signal>> e : map.entrySet()) {
          for (Signal s : e.getValue()) {
            res.add(s.getId());
          }
        }
      }
    }
    return res;
  }

  /**
   * Returns service signals from structures on this bus for which this ECU is recorded on the same
   * bus. The containsKey checks keep getEcusByMsg from reaching a missing entry.
   */
  public Collection<Signal> getValidServiceSignalsByEcu(ECU ecu, EthernetBus bus) {
    Collection<Signal> res = new HashSet<>();
    if (ecu != null && bus != null) {
      Map<MessageStructure, Set<Signal>> map = busToMsgToSignals.get(bus.getId());

      if (map != null) {
        for (Entry<MessageStructure, Set<Signal>> e : map.entrySet()) {
          if (msgToBussesToEcus.containsKey(e.getKey().getId())
              && msgToBussesToEcus.get(e.getKey().getId()).containsKey(bus.getId())
              && getEcusByMsg(e.getKey(), bus).contains(ecu.getId())) {
            for (Signal signal : e.getValue()) {
              if (signal.isServiceSignal(getCfg())) {
                res.add(signal);
              }
            }
          }
        }
      }
    }
    return res;
  }

  /**
   * Keeps the given signals that are both in getValidSignals and service signals.
   */
  public Collection<Signal> getValidServiceSignals(Collection<Signal> signals) {
    Collection<Signal> res = new HashSet<>();
    Collection<Signal> validSignals = getValidSignals();
    for (Signal signal : signals) {
      if (validSignals.contains(signal) && signal.isServiceSignal(getCfg())) {
        res.add(signal);
      }
    }
    return res;
  }

  /**
   * @param signal
   * @param dir has to be Direction::Tx or Direction::Rx
   * @return functionBlocks which are referenced by communication matrix for given signal and
   *         direction
   */
  public Collection<ProcessingModule> getFBlockForServiceSignal(Signal signal, Direction dir) {
    // Returns every processing module whose signal set for dir contains the signal.
    // getDirToSignalSet creates an empty set for a missing direction, so such modules simply fail
    // the check.
    Set<ProcessingModule> res = new HashSet<>();

    for (Entry<ProcessingModule, Map<Direction, Set<Signal>>> entry : functionToDirToSignal
        .entrySet()) {
      final Set<Signal> signals = getDirToSignalSet(entry.getKey(), dir);
      if (signals != null && signals.contains(signal)) {
        res.add(entry.getKey());
      }
    }

    return res;
  }

  /**
   * Returns the live set for a module and direction, creating empty entries when missing. Only a
   * null module gives null.
   */
  private Set<Signal> getDirToSignalSet(ProcessingModule module, Direction dir) {
    if (module == null) {
      return null;
    }
    Map<Direction, Set<Signal>> dirToSignalSet = functionToDirToSignal.get(module);
    if (dirToSignalSet == null) {
      dirToSignalSet = new HashMap<>();
      functionToDirToSignal.put(module, dirToSignalSet);
    }
    Set<Signal> signalSet = dirToSignalSet.get(dir);
    if (signalSet == null) {
      signalSet = new HashSet<>();
      dirToSignalSet.put(dir, signalSet);
    }
    return signalSet;
  }

  /**
   * @param bus
   * @return valid service signals on the given bus
   */
  public Collection<Signal> getValidServiceSignalsByBus(EthernetBus bus) {
    // Returns the service signals among all signals recorded on the Ethernet bus.
    Collection<Signal> signals = new HashSet<>();
    if (bus != null) {
      Map<MessageStructure, Set<Signal>> map = busToMsgToSignals.get(bus.getId());

      if (map != null) {
        for (Entry<MessageStructure, Set<Signal>> e : map.entrySet()) {
          for (Signal signal : e.getValue()) {
            if (signal.isServiceSignal(getCfg())) {
              signals.add(signal);
            }
          }
        }
      }
    }
    return signals;
  }

  /**
   * @param bus
   * @return valid service signals of the given structure on the given bus
   */
  public Collection<Signal> getValidServiceSignalByStruct(EthernetBus bus, MessageStructure struct) {
    // Returns the service signals of one structure on one Ethernet bus. When the bus or structure
    // is unknown, iterating the empty set gives an empty result.
    Set<Signal> signals = new HashSet<>();
    if (bus != null && struct != null) {
      Map<MessageStructure, Set<Signal>> map = busToMsgToSignals.get(bus.getId());
      Set<Signal> structSignals = map != null ? map.get(struct) : null;
      for (Signal signal : structSignals != null ? structSignals : Collections.<Signal>emptySet()) {
        if (signal.isServiceSignal(getCfg())) {
          signals.add(signal);
        }
      }
    }
    return signals;
  }

  public Collection<Signal> getValidServiceSignalByMsg(Set<Bus> busses, Message msg) {
    Set<Signal> signals = new HashSet<>();
    // Only Ethernet PDUs yield signals, and non-Ethernet busses in the set are skipped. Any other
    // message type gives an immutable empty set.
    if (msg instanceof EthernetPDU) {
      for (Bus bus : busses) {
        if (!(bus instanceof EthernetBus)) {
          continue;
        }
        signals.addAll(getValidServiceSignalByStruct((EthernetBus) bus, msg.getMessageStructure()));
      }
      return signals;
    }
    return Collections.emptySet();
  }

  /**
   * Delegates for the message's structure on the single Ethernet bus. A null bus or message gives
   * an immutable empty set.
   */
  public Collection<Signal> getValidServiceSignalByMsg(EthernetBus bus, Message msg) {
    if (bus != null && msg != null) {
      return getValidServiceSignalByStruct(bus, msg.getMessageStructure());
    }
    return Collections.emptySet();
  }

  /**
   * Compares with isSame rather than a set lookup, so a signal counts as valid when an equivalent
   * signal object is stored for any structure on the bus.
   */
  public boolean isSignalValidOnThisBus(Bus bus, Signal signal) {
    if (bus != null && signal != null) {
      if (busToMsgToSignals.get(bus.getId()) == null) {
        return false;
      }
      Map<MessageStructure, Set<Signal>> map = busToMsgToSignals.get(bus.getId());
      for (Entry<MessageStructure, Set<Signal>> entry : map.entrySet()) {
        for (Signal s : entry.getValue()) {
          if (s.isSame(signal)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * The bus must be non-null, since its id is read once the structure is known.
   */
  public boolean isValidStructureOnBus(MessageStructure messageStructure, Bus bus) {
    if (messageStructure == null) {
      return false;
    }
    Map<BigInteger, Set<BigInteger>> busses = msgToBussesToEcus.get(messageStructure.getId());
    return busses != null && busses.containsKey(bus.getId());
  }

  /**
   * A function is valid as soon as one of its FBlocks is valid.
   */
  public boolean isValidFunction(Function function) {
    for (ProcessingModule fBlock : function.getFBlocks(getCfg())) {
      if (isValidFBlock(fBlock)) {
        return true;
      }
    }
    return false;
  }

  /**
   * An FBlock is valid as soon as one of its signal transfers is valid.
   */
  public boolean isValidFBlock(ProcessingModule fBlock) {
    for (SignalTransfer transfer : fBlock.getSignalTransfers(getCfg())) {
      if (isValidSignalTransfer(transfer)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A transfer is valid when its signal is valid for its structure on at least one of its busses.
   */
  public boolean isValidSignalTransfer(SignalTransfer signalTransfer) {
    for (Bus bus : signalTransfer.getBusses(getCfg())) {
      if (isValidSignal(bus, signalTransfer.getStructure(), signalTransfer.getSignal())) {
        return true;
      }
    }
    return false;
  }

  /**
   * An ECU qualifies through any valid processing module or, failing that, through at least one
   * internal signal transfer that has both a sender and a receiver.
   */
  public boolean isValidECUIncludeInternSignal(ECU ecu) {
    // is any FBlock of ecu valid
    for (Module module : ecu.getModules()) {
      if (module instanceof ProcessingModule) {
        if (isValidFBlock((ProcessingModule) module)) {
          return true;
        }
      }
    }
    // does the ecu contain at least one valid internal signal transfer
    if (!getValidInternalSignalTransfers(ecu).isEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * Gathers the internal transfers of all processing modules of the ECU. It then keeps each
   * transfer whose signal has both a sending and a receiving internal transfer within that same
   * collection.
   */
  public Collection<InternalSignalTransfer> getValidInternalSignalTransfers(ECU ecu) {
    Collection<InternalSignalTransfer> validInternalSignalTransfers = new HashSet<>();
    Collection<InternalSignalTransfer> allInternalSignalTransfers = new HashSet<>();
    Collection<Signal> validInternalSignals = new HashSet<>();
    for (Module module : ecu.getModules(getCfg())) {
      if (module instanceof ProcessingModule) {
        allInternalSignalTransfers.addAll(((ProcessingModule) module).getInternalTransfers());
      }
    }
    for (InternalSignalTransfer internalSignalTransfer : allInternalSignalTransfers) {
      // Positive results are remembered per signal in validInternalSignals, so later transfers of
      // the same signal skip the rescan. Negative results are recomputed for each transfer.
      if (validInternalSignals.contains(internalSignalTransfer.getSignal())
          || isValidInternalSignal(allInternalSignalTransfers,
              internalSignalTransfer.getSignal())) {
        validInternalSignalTransfers.add(internalSignalTransfer);
        validInternalSignals.add(internalSignalTransfer.getSignal());
      }
    }
    return validInternalSignalTransfers;

  }

  /**
   * Transfers (S, "send") and (S, "RECV") make S valid, while two (S, "SEND") transfers do not.
   * Any direction other than "SEND", compared without case, counts as a receiver.
   */
  private static boolean isValidInternalSignal(
      Collection<InternalSignalTransfer> internalSignalTransfers, Signal signal) {
    boolean senderFound = false;
    boolean receiverFound = false;
    for (InternalSignalTransfer internalSignalTransfer : internalSignalTransfers) {
      if (internalSignalTransfer.getSignal().equals(signal)) {
        if (internalSignalTransfer.getDirection().equalsIgnoreCase("SEND")) {
          senderFound = true;
        } else {
          receiverFound = true;
        }
      }
    }
    return senderFound && receiverFound;
  }

  /**
   * Merges the per-bus results into one set, so a structure valid on several busses appears once.
   */
  public Set<MessageStructure> getValidPduStructures(Collection<Bus> busses,
      Collection<EthernetFrameInstance> ethernetFrameInstances) {
    Set<MessageStructure> validStructures = new HashSet<>();
    for (Bus bus : busses) {
      validStructures.addAll(getValidPduStructures(bus, ethernetFrameInstances));
    }
    return validStructures;
  }

  /**
   * Frame instances are sorted first, so the list follows that order. A structure from several
   * frames appears once per frame.
   */
  public List<MessageStructure> getValidPduStructures(Bus bus,
      Collection<EthernetFrameInstance> ethernetFrameInstances) {
    List<MessageStructure> validStructures = new ArrayList<>();
    for (EthernetFrameInstance i : sort(ethernetFrameInstances)) {
      validStructures.addAll(getValidPduStructures(bus, i.getFrame()));
    }
    return validStructures;
  }

  /**
   * Maps each valid PDU of the frame to its structure, in sorted PDU order.
   */
  public List<MessageStructure> getValidPduStructures(Bus bus, EthernetFrame frame) {
    List<MessageStructure> validStructures = new ArrayList<>();
    for (EthernetPDU ethPdu : getValidPdus(bus, frame)) {
      validStructures.add(ethPdu.getMessageStructure());
    }
    return validStructures;
  }

  /**
   * Keeps active LIN frames, in sorted order, whose structure is recorded on the bus.
   */
  public List<LINFrame> getValidLinFrames(Bus bus, LINComposedFrame compframe) {
    List<LINFrame> validFrames = new ArrayList<>();
    for (LINFrame frame : sort(compframe.getFrames())) {
      if (frame.isActive(getCfg()) && isValidStructureOnBus(frame.getMessageStructure(), bus)) {
        validFrames.add(frame);
      }
    }
    return validFrames;
  }

  /**
   * Keeps the frame's PDUs, in sorted order, whose structure is recorded on the bus.
   */
  public List<EthernetPDU> getValidPdus(Bus bus, EthernetFrame frame) {
    List<EthernetPDU> validPdus = new ArrayList<>();
    for (EthernetPDU ethPdu : sort(frame.getPDUs(getCfg()))) {
      if (isValidStructureOnBus(ethPdu.getMessageStructure(), bus)) {
        validPdus.add(ethPdu);
      }
    }
    return validPdus;
  }

  /**
   * A bus is valid only when getSignalSet created an entry for it. That happens only when some
   * structure on it passed includeSignals, so a bus whose structures carry no included signals is
   * not valid.
   */
  public boolean isValidBus(Bus bus) {
    BigInteger busId = bus.getId();
    for (BigInteger id : busToMsgToSignals.keySet()) {
      if (ObjectUtilities.areObjectsEqual(id, busId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A frame is valid on the bus as soon as one PDU with a non-null structure is recorded there.
   */
  public boolean isValidFrame(Bus bus, EthernetFrame frame) {
    for (EthernetPDU ethPdu : sort(frame.getPDUs(getCfg()))) {
      MessageStructure messageStructure = ethPdu.getMessageStructure();
      if (messageStructure != null) {
        if (isValidStructureOnBus(messageStructure, bus)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the CPU ports of those unit signals that are in getValidSignals, for any structure,
   * bus and direction.
   */
  public Set<BigInteger> getCpuPortByUnit(MOSTUnit unit) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    Collection<Signal> validSignals = getValidSignals();
    for (Signal signal : unit.getSignals()) {
      if (validSignals.contains(signal)) {
        cpuPorts.addAll(getCpuPortsBySignal(signal));
      }
    }
    return cpuPorts;
  }

  /**
   * 
   * @param pos
   * @param bus
   * @param direction expect: “SEND” or “RECV”
   * @return
   */
  public Set<BigInteger> getCpuPortsBySignalPosition(SignalPosition pos, EthernetBus bus,
      String direction) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    // The direction must equal "SEND" or "RECV". Other strings return an empty set.
    if (pos == null || bus == null || pos.getSignal() == null
        || pos.getMessageStructure() == null || !"SEND".equals(direction)
        && !"RECV".equals(direction)) {
      return cpuPorts;
    }

    // For each key stored under the signal and structure, the CPU port is kept when both the bus
    // id and the direction match. For example, "7 SEP 3 SEP 12 SEP 40 SEP RECV" with bus 40 and
    // "RECV" yields 7, and with "SEND" yields nothing.
    for (String cpuPortEntry : getCpuPortBusSet(pos.getSignal(), pos.getMessageStructure())) {
      String cpuPort = getCpuPortIdForBusDirectionMatch(cpuPortEntry, bus, direction);

      if (cpuPort != null) {
        try {
          BigInteger cpuPortId = new BigInteger(cpuPort);
          cpuPorts.add(cpuPortId);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }

    return cpuPorts;
  }

  /**
   * Like the direction variant, but any direction is accepted as long as the bus id matches.
   */
  public Set<BigInteger> getCpuPortsBySignalPosition(SignalPosition pos, EthernetBus bus) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    if (pos == null || bus == null || pos.getSignal() == null || pos.getMessageStructure() == null) {
      return cpuPorts;
    }

    for (String cpuPortEntry : getCpuPortBusSet(pos.getSignal(), pos.getMessageStructure())) {
      String cpuPort = getCpuPortIdForBusMatch(cpuPortEntry, bus);

      if (cpuPort != null) {
        try {
          BigInteger cpuPortId = new BigInteger(cpuPort);
          cpuPorts.add(cpuPortId);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }

    return cpuPorts;
  }

  /**
   * Returns the CPU ports of all keys under the message's structure, for any signal, bus and
   * direction. The TreeSet returns them in ascending id order.
   */
  public Set<BigInteger> getCpuPortsByMsg(Message msg) {
    Set<BigInteger> cpuPorts = new TreeSet<>();
    if (msg == null || msg.getMessageStructure() == null) {
      return cpuPorts;
    }
    for (String cpuPortEntry : getCpuPortBusSet(msg.getMessageStructure().getId())) {
      String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
      String cpuPort = getCpuPortId(fields);

      if (cpuPort != null) {
        try {
          BigInteger cpuPortId = new BigInteger(cpuPort);
          cpuPorts.add(cpuPortId);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
    return cpuPorts;
  }

  /**
   * Returns the CPU ports of all well-formed keys of the signal across all its structures. An
   * unknown or null signal gives an empty set.
   */
  public Set<BigInteger> getCpuPortsBySignal(Signal signal) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    if (signal == null || signalToStructToCpuPort.get(signal.getId()) == null) {
      return cpuPorts;
    }

    Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signal.getId());

    for (Entry<BigInteger, Set<String>> e : structToCpuPort.entrySet()) {
      if (e.getValue() == null) {
        continue;
      }
      for (String cpuPortEntry : e.getValue()) {
        String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
        String cpuPort = getCpuPortId(fields);

        if (cpuPort != null) {
          try {
            BigInteger cpuPortId = new BigInteger(cpuPort);
            cpuPorts.add(cpuPortId);
          } catch (NumberFormatException ex) {
            ex.printStackTrace();
          }
        }
      }
    }
    return cpuPorts;
  }

  /**
   * 
   * @param signal
   * @param direction expect: “SEND” or “RECV”
   * @return
   */
  public Set<BigInteger> getCpuPortsByEcuSignal(BigInteger ecuIdentifier, ProcessingModule module,
      MessageStructure struct, Signal signal, String direction) {
    // Returns CPU ports of keys under this signal and structure that name the module and the
    // direction. A null ecuIdentifier accepts any ECU, while a null module accepts none.
    Set<BigInteger> cpuPorts = new HashSet<>();
    if (signal == null || !signalToStructToCpuPort.containsKey(signal.getId())) {
      return cpuPorts;
    }
    Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signal.getId());

    if (struct == null || !structToCpuPort.containsKey(struct.getId())) {
      return cpuPorts;
    }

    for (String cpuPortEntry : structToCpuPort.get(struct.getId())) {
      String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
      String entryEcu = getEcuId(fields);
      String entryMod = getModuleId(fields);
      String entryDir = getDirection(fields);
      String cpuPort = getCpuPortId(fields);

      if (cpuPort == null || entryEcu == null || entryMod == null || entryDir == null) {
        continue;
      }

      try {
        BigInteger cpuPortId = new BigInteger(cpuPort);
        BigInteger ecuId = new BigInteger(entryEcu);
        BigInteger modId = new BigInteger(entryMod);

        if ((ecuIdentifier == null || ecuId.equals(ecuIdentifier)) && module != null
            && modId.equals(module.getId()) && StringUtilities.equals(entryDir, direction)) {
          cpuPorts.add(cpuPortId);

        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return cpuPorts;
  }

  /**
   * signal must be non-null, since its id is read directly. A null module is passed on as a null
   * id, which matches any module.
   */
  public Set<BigInteger> getCpuPortsByEcuIdModuleSignal(BigInteger ecuIdentifier, Module module,
      Signal signal) {
    return getCpuPortsByEcuIdModuleSignal(ecuIdentifier, module == null ? null : module.getId(),
        signal.getId());
  }

  /**
   * Null ecuIdentifier or moduleId act as wildcards. For example, (null, 12, s) collects the ports
   * of every key of s naming module 12, whatever its ECU.
   */
  public Set<BigInteger> getCpuPortsByEcuIdModuleSignal(BigInteger ecuIdentifier,
      BigInteger moduleId, BigInteger signalId) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    if (signalToStructToCpuPort.get(signalId) == null) {
      return cpuPorts;
    }
    Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signalId);

    for (Entry<BigInteger, Set<String>> e : structToCpuPort.entrySet()) {
      for (String cpuPortEntry : e.getValue()) {
        String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
        String entryEcu = getEcuId(fields);
        String cpuPort = getCpuPortId(fields);
        String entryMod = getModuleId(fields);

        if (cpuPort != null && entryEcu != null && entryMod != null) {
          try {
            BigInteger cpuPortId = new BigInteger(cpuPort);
            BigInteger ecuId = new BigInteger(entryEcu);
            BigInteger modId = new BigInteger(entryMod);

            if ((ecuIdentifier == null || ecuId.equals(ecuIdentifier))
                && (moduleId == null || modId.equals(moduleId))) {
              cpuPorts.add(cpuPortId);
            }
          } catch (NumberFormatException ex) {
            ex.printStackTrace();
          }
        }
      }
    }
    return cpuPorts;
  }

  /**
   * Scans every key of every signal and keeps the ports naming this module. module must be
   * non-null.
   */
  public Set<BigInteger> getCpuPortsByModule(Module module) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    for (Entry<BigInteger, Map<BigInteger, Set<String>>> e : signalToStructToCpuPort.entrySet()) {
      Map<BigInteger, Set<String>> structToCpuPort = e.getValue();

      for (Entry<BigInteger, Set<String>> entry : structToCpuPort.entrySet()) {
        for (String cpuPortEntry : entry.getValue()) {
          String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
          String cpuPort = getCpuPortId(fields);
          String entryModule = getModuleId(fields);

          if (cpuPort != null && entryModule != null) {
            try {
              BigInteger cpuPortId = new BigInteger(cpuPort);
              BigInteger modId = new BigInteger(entryModule);

              if (modId.equals(module.getId())) {
                cpuPorts.add(cpuPortId);
              }
            } catch (NumberFormatException ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }

    return cpuPorts;
  }

  /**
   * Keeps ports from keys that name both this ECU and this module, for any signal, structure, bus
   * or direction.
   */
  public Set<BigInteger> getCpuPortsByEcuModule(ECU ecu, Module module) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    for (BigInteger signalId : signalToStructToCpuPort.keySet()) {
      Map<BigInteger, Set<String>> structToCpuPort = signalToStructToCpuPort.get(signalId);
      for (BigInteger structId : structToCpuPort.keySet()) {
        for (String cpuPortEntry : structToCpuPort.get(structId)) {
          String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
          String entryEcu = getEcuId(fields);
          String cpuPort = getCpuPortId(fields);
          String entryModule = getModuleId(fields);

          if (cpuPort == null || entryEcu == null || entryModule == null) {
            continue;
          }

          try {
            BigInteger cpuPortId = new BigInteger(cpuPort);
            BigInteger ecuId = new BigInteger(entryEcu);
            BigInteger modId = new BigInteger(entryModule);

            if (ecuId.equals(ecu.getId()) && modId.equals(module.getId())) {
              cpuPorts.add(cpuPortId);
            }
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return cpuPorts;
  }

  /**
   * Unions the CPU ports of every Ethernet bus in the cluster, each found through the ECUs on that
   * bus.
   */
  public Set<BigInteger> getCpuPortsByEthCluster(EthernetCluster cluster) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    for (EthernetBus bus : cluster.getBusses(getCfg())) {
      cpuPorts.addAll(getCpuPortsByEthBus(bus));
    }
    return cpuPorts;
  }

  /**
   * Unions the per-ECU CPU ports for every ECU attached to the bus.
   */
  public Set<BigInteger> getCpuPortsByEthBus(EthernetBus bus) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    for (ECU ecu : bus.getECUs(getCfg())) {
      cpuPorts.addAll(getCpuPortsByEcu(ecu, bus));
    }
    return cpuPorts;
  }

  /**
   * Only signals recorded on this bus in busToMsgToSignals are considered. Each of their keys must
   * then name both this ECU and this bus.
   */
  public Set<BigInteger> getCpuPortsByEcu(ECU ecu, EthernetBus bus) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    Set<BigInteger> busSignals = getValidSignalsOnBus(bus);

    for (Entry<BigInteger, Map<BigInteger, Set<String>>> e : signalToStructToCpuPort.entrySet()) {
      if (!busSignals.contains(e.getKey())) {
        continue;
      }
      Map<BigInteger, Set<String>> structToCpuPort = e.getValue();

      for (Entry<BigInteger, Set<String>> entry : structToCpuPort.entrySet()) {
        for (String cpuPortEntry : entry.getValue()) {
          String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];
          String entryEcu = getEcuId(fields);
          String cpuPort = getCpuPortId(fields);
          String entryBus = getBusId(fields);

          if (cpuPort != null && entryEcu != null && entryBus != null) {
            try {
              BigInteger cpuPortId = new BigInteger(cpuPort);
              BigInteger ecuId = new BigInteger(entryEcu);
              BigInteger busId = new BigInteger(entryBus);

              if (ecuId.equals(ecu.getId()) && busId.equals(bus.getId())) {
                cpuPorts.add(cpuPortId);
              }
            } catch (NumberFormatException ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }

    return cpuPorts;
  }

  public Set<BigInteger> getCpuPortsByMessageStructure(MessageStructure struct, EthernetBus bus,
      String direction) {
    Set<BigInteger> cpuPorts = new HashSet<>();
    // This uses the same direction check as getCpuPortsBySignalPosition.
    if (struct == null || bus == null || !"SEND".equals(direction)
        && !"RECV".equals(direction)) {
      return cpuPorts;
    }

    // Keeps a key's CPU port when its bus field equals this bus's id and its direction equals the
    // requested one, for any signal of the structure.
    for (String cpuPortEntry : getCpuPortBusSet(struct.getId())) {
      String cpuPort = getCpuPortIdForBusDirectionMatch(cpuPortEntry, bus, direction);

      if (cpuPort != null) {
        try {
          BigInteger cpuPortId = new BigInteger(cpuPort);
          cpuPorts.add(cpuPortId);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }

    return cpuPorts;
  }

  /**
   * Non-Ethernet busses are skipped. The TreeSet merges the results in ascending id order.
   */
  public Set<BigInteger> getCpuPortsByMessageStructures(Set<BigInteger> structIds,
      Collection<Bus> busses) {
    Set<BigInteger> cpuPorts = new TreeSet<>();

    for (Bus bus : busses) {
      if (!(bus instanceof EthernetBus)) {
        continue;
      }
      cpuPorts.addAll(getCpuPortsByMessageStructures(structIds, (EthernetBus) bus));
    }
    return cpuPorts;
  }

  public Set<BigInteger> getCpuPortsByMessageStructures(Set<BigInteger> structIds,
      EthernetBus bus) {
    Set<BigInteger> cpuPorts = new TreeSet<>();

    for (BigInteger structId : structIds) {
      cpuPorts.addAll(getCpuPortsByMessageStructure(structId, bus));
    }
    return cpuPorts;
  }

  /**
   * Accepts any direction. Null arguments give an empty set.
   */
  public Set<BigInteger> getCpuPortsByMessageStructure(BigInteger structId, EthernetBus bus) {
    Set<BigInteger> cpuPorts = new TreeSet<>();

    if (structId == null || bus == null) {
      return cpuPorts;
    }

    for (String cpuPortEntry : getCpuPortBusSet(structId)) {
      String cpuPort = getCpuPortIdForBusMatch(cpuPortEntry, bus);

      if (cpuPort != null) {
        try {
          BigInteger cpuPortId = new BigInteger(cpuPort);
          cpuPorts.add(cpuPortId);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
    return cpuPorts;
  }

  /**
   * Returns the port field when the key's bus field equals the bus id text and its direction field
   * equals direction. Otherwise, including for malformed keys, it returns null.
   */
  private String getCpuPortIdForBusDirectionMatch(String cpuPortEntry, EthernetBus bus,
      String direction) {
    String cpuPort = null;
    String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];

    if (bus != null && StringUtilities.equals(getBusId(fields), bus.getId().toString())
        && StringUtilities.equals(getDirection(fields), direction)) {
      cpuPort = getCpuPortId(fields);
    }
    return cpuPort;
  }

  /**
   * Returns the port field when only the bus field equals the bus id text.
   */
  private String getCpuPortIdForBusMatch(String cpuPortEntry, EthernetBus bus) {
    String cpuPort = null;
    String[] fields = cpuPortEntry != null ? cpuPortEntry.split(SEP) : new String[0];

    if (bus != null && StringUtilities.equals(getBusId(fields), bus.getId().toString())) {
      cpuPort = getCpuPortId(fields);
    }
    return cpuPort;
  }

  /**
   * A well-formed key splits into exactly five fields: port, ECU, module, bus and direction at
   * indices 0 to 4. Any other field count makes every accessor return null, so callers skip such
   * entries.
   */
  private String getDirection(String[] fields) {
    if ((fields.length - 1) == 4) {
      return fields[4];
    }
    return null;
  }

  private String getBusId(String[] fields) {
    if ((fields.length - 1) == 4) {
      return fields[3];
    }
    return null;
  }

  private String getCpuPortId(String[] fields) {
    if ((fields.length - 1) == 4) {
      return fields[0];
    }
    return null;
  }

  private String getEcuId(String[] fields) {
    if ((fields.length - 1) == 4) {
      return fields[1];
    }
    return null;
  }

  private String getModuleId(String[] fields) {
    if ((fields.length - 1) == 4) {
      return fields[2];
    }
    return null;
  }

  /**
   * True when the structure is recorded on any bus. The structure must be non-null.
   */
  public boolean isValidStructure(MessageStructure messageStructure) {
    return msgToBussesToEcus.containsKey(messageStructure.getId());
  }

  /**
   * A null unit set gives an empty set. Bus ids from all units are merged in ascending order.
   */
  public Set<BigInteger> getBussesByUnits(Set<MOSTUnit> units) {
    Set<BigInteger> busses = new TreeSet<>();
    if (units != null) {
      for (MOSTUnit unit : units) {
        busses.addAll(getBussesByUnit(unit));
      }
    }
    return busses;
  }

  /**
   * Merges each unit's bus to ECU map. An ECU set for the same bus grows by union.
   */
  public Map<BigInteger, Set<BigInteger>> getEcusByUnits(Set<MOSTUnit> units) {
    Map<BigInteger, Set<BigInteger>> bussesToEcus = new HashMap<>();
    if (units != null) {
      for (MOSTUnit unit : units) {
        for (Entry<BigInteger, Set<BigInteger>> entry : getEcusByUnit(unit).entrySet()) {
          if (!bussesToEcus.containsKey(entry.getKey())) {
            bussesToEcus.put(entry.getKey(), new HashSet<>());
          }
          bussesToEcus.get(entry.getKey()).addAll(entry.getValue());
        }
      }
    }
    return bussesToEcus;
  }

  /**
   * Collects the bus ids of every recorded signal position of those unit signals that are in
   * getValidSignals.
   */
  public Set<BigInteger> getBussesByUnit(MOSTUnit unit) {
    Set<BigInteger> busses = new TreeSet<>();
    Collection<Signal> validSignals = getValidSignals();
    for (Signal signal : unit.getSignals()) {
      if (validSignals.contains(signal)) {
        for (SignalPosition sigPos : signal.getSignalPositions(getCfg())) {
          if (signalPosToBussesToEcus.get(sigPos.getId()) != null) {
            busses.addAll(signalPosToBussesToEcus.get(sigPos.getId()).keySet());
          }
        }
      }
    }
    return busses;
  }

  /**
   * Like getBussesByUnit, but merges the ECU ids per bus as well.
   */
  public Map<BigInteger, Set<BigInteger>> getEcusByUnit(MOSTUnit unit) {
    Map<BigInteger, Set<BigInteger>> bussesToEcus = new HashMap<>();
    Collection<Signal> validSignals = getValidSignals();
    for (Signal signal : unit.getSignals()) {
      if (validSignals.contains(signal)) {
        for (SignalPosition sigPos : signal.getSignalPositions(getCfg())) {
          if (signalPosToBussesToEcus.get(sigPos.getId()) != null) {
            for (Entry<BigInteger, Set<BigInteger>> entry : signalPosToBussesToEcus
                .get(sigPos.getId()).entrySet()) {
              if (!bussesToEcus.containsKey(entry.getKey())) {
                bussesToEcus.put(entry.getKey(), new HashSet<>());
              }
              bussesToEcus.get(entry.getKey()).addAll(entry.getValue());
            }
          }
        }
      }
    }
    return bussesToEcus;
  }

  /**
   * Keeps the element's TP busses that isValidBus accepts.
   */
  public Set<Bus> getBussesByNetElement(ITPNetElement netElem) {
    Set<Bus> res = new HashSet<>();
    for (Bus bus : netElem.getTpBusses(getCfg())) {
      if (isValidBus(bus)) {
        res.add(bus);
      }
    }
    return res;
  }

  /**
   * Returns the stored key set itself, not a copy. The message's structure must be recorded, since
   * the lookup result is dereferenced.
   */
  public Set<BigInteger> getBussesByMsg(Message msg) {
    return msgToBussesToEcus.get(msg.getMessageStructure().getId()).keySet();
  }

  /**
   * Collects each node's own ECU, when present, plus the ECUs in its connection references. The
   * validity maps are not consulted.
   */
  public Collection<ECU> getEcusByTPModel(TPModel model) {
    Set<ECU> ecus = new HashSet<>();
    for (TPMNode tpNode : model.getNodes()) {
      if (tpNode.getEcu() != null) {
        ecus.add(tpNode.getEcu());
      }
      for (ECU ecu : tpNode.getConnectionRefs()) {
        ecus.add(ecu);
      }
    }
    return ecus;
  }

  /**
   * The structure must be recorded in msgToBussesToEcus. The result is the stored set, or null
   * when the structure is not recorded on this bus.
   */
  public Set<BigInteger> getEcusByMsg(Message msg, Bus bus) {
    return msgToBussesToEcus.get(msg.getMessageStructure().getId()).get(bus.getId());
  }

  /**
   * Has the same precondition and result as the message variant, but takes the structure directly.
   */
  public Set<BigInteger> getEcusByMsg(MessageStructure struct, Bus bus) {
    return msgToBussesToEcus.get(struct.getId()).get(bus.getId());
  }

  public Set<BigInteger> getPassiveEcusBySecureMsg(Message msg, Bus bus) {
    return getEcusBySecureMsg(msg, bus, false);
  }

  public Set<BigInteger> getActiveEcusBySecureMsg(Message msg, Bus bus) {
    return getEcusBySecureMsg(msg, bus, true);
  }

  /**
   * Among the bus's ECUs that are recorded for the message, this keeps those whose active-secure
   * status equals isActive. True selects active ECUs and false the remaining passive ones.
   */
  public Set<BigInteger> getEcusBySecureMsg(Message msg, Bus bus, boolean isActive) {
    Set<BigInteger> validEcuIds = getEcusByMsg(msg, bus);
    Set<BigInteger> ecuIds = new HashSet<>();
    if (validEcuIds == null || validEcuIds.isEmpty()) {
      return ecuIds;
    }

    for (ECU ecu : bus.getECUs(getCfg())) {
      if (!validEcuIds.contains(ecu.getId())) {
        continue;
      }

      boolean condition = isActive == AutosarExportHelper
          .isActiveSecureMessage(this, Collections.singleton(bus), msg, ecu, null);

      if (condition) {
        ecuIds.add(ecu.getId());
      }
    }
    return ecuIds;
  }

  /**
   * 
   * @param msg
   * @return Map(bus.id, Set(ecu.id))
   */
  public Map<BigInteger, Set<BigInteger>> getEcusBySecureMsg(Message msg) {
    // Returns a map from bus id to the ECUs on that bus for which the message is an active secure
    // message, considering only ECUs recorded for the message there.
    Map<BigInteger, Set<BigInteger>> ecuIds = new HashMap<>();

    for (Bus bus : msg.getBusses(getCfg())) {
      Set<BigInteger> validEcuIds = getEcusByMsg(msg, bus);

      if (validEcuIds == null || validEcuIds.isEmpty()) {
        continue;
      }
      // The bus entry is created before the ECUs are checked. A bus with recorded ECUs but none
      // active therefore maps to an empty set.
      ecuIds.put(bus.getId(), new HashSet<>());

      for (ECU ecu : bus.getECUs(getCfg())) {
        if (!validEcuIds.contains(ecu.getId())) {
          continue;
        }
        if (AutosarExportHelper.isActiveSecureMessage(this, Collections.singleton(bus), msg, ecu,
            null)) {
          ecuIds.get(bus.getId()).add(ecu.getId());
        }
      }
    }
    return ecuIds;
  }

  /**
   * Checks only the active-secure status of this one ECU, without consulting the recorded ECUs.
   * The result holds its id or nothing.
   */
  public Set<BigInteger> getEcusBySecureMsg(Message msg, Bus bus, ECU ecu) {
    Set<BigInteger> ecuIds = new HashSet<>();

    if (AutosarExportHelper.isActiveSecureMessage(this, Collections.singleton(bus), msg, ecu,
        null)) {
      ecuIds.add(ecu.getId());
    }

    return ecuIds;
  }

  /**
   * Unions the ECUs recorded on the bus for each given structure id. Ids that were never recorded
   * are skipped.
   */
  public Set<BigInteger> getEcusByMessageStructures(Set<BigInteger> messageStructureIds,
      Bus bus) {
    Set<BigInteger> ecuSet = new HashSet<>();
    for (BigInteger id : messageStructureIds) {
      if (msgToBussesToEcus.containsKey(id) && msgToBussesToEcus.get(id).get(bus.getId()) != null) {
        // A structure that is registered but not on this bus is skipped.
        ecuSet.addAll(msgToBussesToEcus.get(id).get(bus.getId()));
      }
    }
    return ecuSet;
  }

  /**
   * Messages without a structure, or whose structure is not recorded on the bus, contribute
   * nothing.
   */
  public Set<BigInteger> getEcusByMsgs(Collection<? extends Message> messages, Bus bus) {
    Set<BigInteger> messagestoSet = new HashSet<>();
    for (Message msg : messages) {
      BigInteger id = msg.getMessageStructure() != null ? msg.getMessageStructure().getId() : null;
      if (id != null && msgToBussesToEcus.get(id) != null
          && msgToBussesToEcus.get(id).get(bus.getId()) != null) {
        messagestoSet.addAll(msgToBussesToEcus.get(id).get(bus.getId()));
      }
    }
    return messagestoSet;
  }

  /**
   * Each frame instance uses its owner as the bus and adds the ECUs of the frame's valid PDUs
   * there.
   */
  public Set<BigInteger> getEcusByEthernetFrameInstances(
      Collection<EthernetFrameInstance> ethFrameInstances) {
    Set<BigInteger> messagestoSet = new HashSet<>();
    for (EthernetFrameInstance i : ethFrameInstances) {
      Bus bus = i.getOwner();
      messagestoSet.addAll(getEcusByMsgs(getValidPdus(bus, i.getFrame()), bus));
    }
    return messagestoSet;
  }

  /**
   * Returns the stored map, or null when the structure was never recorded. The message must have a
   * structure.
   */
  public Map<BigInteger, Set<BigInteger>> getBussesToEcusByMsg(Message msg) {
    return msgToBussesToEcus.get(msg.getMessageStructure().getId());
  }

  /**
   * Copies the FBlock's ECUs into a new set, so callers may change the result.
   */
  public Set<ECU> getEcusByFBlock(ProcessingModule fBlock) {
    Set<ECU> ecus = new HashSet<>();

    ecus.addAll(fBlock.getECUs(getCfg()));
    return ecus;
  }

  /**
   * FBlocks marked as deleted are left out.
   */
  public Set<ECU> getEcusByFunction(Function function) {
    Set<ECU> ecus = new HashSet<>();

    for (ProcessingModule module : function.getFBlocks(getCfg())) {
      if (!module.isMarkedAsDeleted()) {
        ecus.addAll(getEcusByFBlock(module));
      }
    }
    return ecus;
  }

  /**
   * FBlocks marked as deleted are left out. Each remaining one contributes the busses on which its
   * transfers are valid.
   */
  public Set<Bus> getBussesByFunction(Function function) {
    Set<Bus> busses = new HashSet<>();

    for (ProcessingModule module : function.getFBlocks(getCfg())) {
      if (!module.isMarkedAsDeleted()) {
        busses.addAll(getBussesByFBlock(module));
      }
    }
    return busses;
  }

  /**
   * Only the FBlock's transfers of this signal are considered.
   */
  public Set<Bus> getBussesByFBlock(ProcessingModule fBlock, Signal signal) {
    HashSet<Bus> busses = new HashSet<>();
    for (SignalTransfer signalTransfer : fBlock.findTransfers(signal)) {
      busses.addAll(getBussesBySignalTransfer(signalTransfer));
    }
    return busses;
  }

  public Set<Bus> getBussesByEcu(ECU ecu) {
    HashSet<Bus> busses = new HashSet<>();
    for (Bus bus : ecu.getBusses(getCfg())) {
      if (isValidBus(bus)) {
        busses.add(bus);
      }
    }
    return busses;
  }

  /**
   * Transfers without a port are skipped. A null ECU takes all busses of the port; otherwise only
   * the port's busses for that ECU are used.
   */
  public Set<Bus> getBussesByEcuSignals(ECU ecu, Collection<SignalTransfer> transfers) {
    HashSet<Bus> busses = new HashSet<>();

    for (SignalTransfer signalTransfer : transfers) {
      if (signalTransfer.getPort() == null) {
        continue;
      }

      for (Bus bus : ecu != null ? signalTransfer.getPort().getBusses(getCfg(), ecu)
          : signalTransfer.getPort().getBusses(getCfg())) {
        if (isValidSignal(bus, signalTransfer.getStructure(), signalTransfer.getSignal())) {
          busses.add(bus);
        }
      }
    }
    return busses;
  }

  /**
   * Collects the busses, seen from this ECU, on which any FBlock's transfer of the signal is
   * valid.
   */
  public Set<Bus> getBussesByEcuFBlockSignal(ECU ecu, Collection<ProcessingModule> fBlocks,
      Signal signal) {
    HashSet<Bus> busses = new HashSet<>();
    for (ProcessingModule fBlock : fBlocks) {
      for (SignalTransfer transfer : fBlock.findTransfers(signal)) {
        if (transfer.getPort() != null) {
          for (Bus bus : transfer.getPort().getBusses(getCfg(), ecu)) {
            if (isValidSignal(bus, transfer.getStructure(), transfer.getSignal())) {
              busses.add(bus);
            }
          }
        }
      }
    }
    return busses;
  }

  public Set<Bus> getBussesByEcuFBlock(ECU ecu, ProcessingModule fBlock) {
    HashSet<Bus> busses = new HashSet<>();

    busses.addAll(getBussesByEcuSignals(ecu, fBlock.getSignalTransfers(getCfg())));
    return busses;
  }

  /**
   * Unions the valid busses of all the FBlock's signal transfers.
   */
  public Set<Bus> getBussesByFBlock(ProcessingModule fBlock) {
    HashSet<Bus> busses = new HashSet<>();

    for (SignalTransfer signalTransfer : fBlock.getSignalTransfers(getCfg())) {
      busses.addAll(getBussesBySignalTransfer(signalTransfer));
    }

    return busses;
  }

  /**
   * Keeps the transfer's busses on which its signal is valid for its structure.
   */
  public Set<Bus> getBussesBySignalTransfer(SignalTransfer signalTransfer) {
    HashSet<Bus> busses = new HashSet<>();

    for (Bus bus : signalTransfer.getBusses(getCfg())) {
      if (isValidSignal(bus, signalTransfer.getStructure(), signalTransfer.getSignal())) {
        busses.add(bus);
      }
    }

    return busses;
  }

  /**
   * The position must be recorded, since the lookup result is dereferenced. The stored key set
   * itself is returned.
   */
  public Set<BigInteger> getBussesBySignalPosition(SignalPosition signal) {
    return signalPosToBussesToEcus.get(signal.getId()).keySet();
  }

  /**
   * The position must be recorded. The result is null when it has no entry for this bus.
   */
  public Set<BigInteger> getEcusBySignalPosition(SignalPosition signal, Bus bus) {
    return signalPosToBussesToEcus.get(signal.getId()).get(bus.getId());
  }

  /**
   * Positions that were never recorded are skipped before getBussesBySignalPosition is called,
   * which keeps its precondition.
   */
  public Set<BigInteger> getEcusBySignals(Collection<Signal> signals) {
    Set<BigInteger> ecus = new HashSet<>();
    for (Signal signal : signals) {
      for (SignalPosition pos : signal.getSignalPositions(getCfg())) {
        if (!signalPosToBussesToEcus.containsKey(pos.getId())) {
          continue;
        }

        for (BigInteger busId : getBussesBySignalPosition(pos)) {
          ecus.addAll(signalPosToBussesToEcus.get(pos.getId()).get(busId));
        }
      }
    }
    return ecus;
  }

  /**
   * Keeps the exportable PDU groups whose ECU name equals ecuName, in the order
   * filterElementsByClass yields them.
   */
  public List<PDUGroup> getIPduGroupsByEcu(String ecuName, AutosarExportContext41 ctx) {
    List<PDUGroup> result = new ArrayList<>();
    for (PDUGroup pduGroup : filterElementsByClass(PDUGroup.class)) {
      if (StringUtilities.equals(pduGroup.getEcuName(), ecuName)) {
        if (pduGroup.isExportable(ctx)) {

          result.add(pduGroup);
        }
      }
    }
    return result;
  }

  /**
   * Merges the bus ids of all signals in ascending order.
   */
  public Set<BigInteger> getBussesBySignals(Collection<Signal> signals) {
    Set<BigInteger> signalstoSet = new TreeSet<>();
    for (Signal signal : signals) {
      signalstoSet.addAll(getBussesBySignal(signal));
    }
    return signalstoSet;
  }

  public Set<BigInteger> getBussesBySignal(Signal signal) {
    Set<BigInteger> signalstoSet = new TreeSet<>();
    for (SignalPosition sigPos : signal.getSignalPositions(getCfg())) {
      if (signalPosToBussesToEcus.get(sigPos.getId()) != null) {
        signalstoSet.addAll(signalPosToBussesToEcus.get(sigPos.getId()).keySet());
      }
    }
    return signalstoSet;
  }

  /**
   * A null ecus set accepts every recorded bus of the signal. Otherwise a bus is kept when at
   * least one of the given ECU ids is recorded on it; for example, ecus {3} and bus 40 recording
   * {3, 5} keep 40.
   */
  public Set<BigInteger> getBussesBySignal(Signal signal, Set<BigInteger> ecus) {
    Set<BigInteger> busIds = new TreeSet<>();
    for (SignalPosition sigPos : signal.getSignalPositions(getCfg())) {
      if (signalPosToBussesToEcus.containsKey(sigPos.getId())) {

        if (ecus == null) {
          busIds.addAll(signalPosToBussesToEcus.get(sigPos.getId()).keySet());
        } else {
          for (Entry<BigInteger, Set<BigInteger>> entry : signalPosToBussesToEcus
              .get(sigPos.getId()).entrySet()) {
            if (!CollectionsOps.intersect(ecus, entry.getValue()).isEmpty()) {
              busIds.add(entry.getKey());
            }
          }
        }
      }
    }
    return busIds;
  }

  public Map<BigInteger, Set<BigInteger>> getBussesToEcusBySignal(Signal signal) {
    return getBussesToEcusBySignalAndEcus(signal, null);
  }

  /**
   * 
   * @param signal
   * @param fBlock
   * @return
   */
  public Map<BigInteger, Set<BigInteger>> getBussesToEcusBySignalAndFBlock(Signal signal,
      ProcessingModule fBlock) {
    return getBussesToEcusBySignalAndEcus(signal, getEcusByFBlock(fBlock));
  }

  /**
   * 
   * @param signal
   * @param ecus
   * @return Map(busId, Set(ecuId))
   */
  public Map<BigInteger, Set<BigInteger>> getBussesToEcusBySignalAndEcus(Signal signal,
      Set<ECU> ecus) {
    // Merges the position maps of all the signal's positions into bus id to ECU ids. A null ecus
    // set keeps every ECU; otherwise only ECUs whose id matches one in ecus are kept.
    Map<BigInteger, Set<BigInteger>> signalsToSet = new HashMap<>();
    for (SignalPosition sigPos : signal.getSignalPositions(getCfg())) {
      if (signalPosToBussesToEcus.containsKey(sigPos.getId())) {
        for (Entry<BigInteger, Set<BigInteger>> entry : signalPosToBussesToEcus.get(sigPos.getId())
            .entrySet()) {
          for (BigInteger ecuID : entry.getValue()) {

            if (ecus == null) {
              if (!signalsToSet.containsKey(entry.getKey())) {
                signalsToSet.put(entry.getKey(), new HashSet<>());
              }
              signalsToSet.get(entry.getKey()).add(ecuID);
            } else {
              for (ECU ecu : ecus) {
                if (ecu.getId().equals(ecuID)) {
                  if (!signalsToSet.containsKey(entry.getKey())) {
                    signalsToSet.put(entry.getKey(), new HashSet<>());
                  }
                  signalsToSet.get(entry.getKey()).add(ecuID);
                }
              }
            }
          }
        }
      }
    }
    return signalsToSet;
  }

  /**
   * Unions the ECUs recorded on this bus for each position. Positions that are unknown, or not
   * recorded on the bus, add nothing.
   */
  public Set<BigInteger> getEcusBySignalPositions(Collection<SignalPosition> sigPoss, Bus bus) {
    Set<BigInteger> ecus = new HashSet<>();
    for (SignalPosition sigPos : sigPoss) {
      if (signalPosToBussesToEcus.containsKey(sigPos.getId())) {
        if (signalPosToBussesToEcus.get(sigPos.getId()).containsKey(bus.getId())) {
          ecus.addAll(signalPosToBussesToEcus.get(sigPos.getId()).get(bus.getId()));
        }
      }
    }
    return ecus;
  }

  /**
   * Sorts a copy and leaves the input list unchanged. The comparator passes o2 before o1 to
   * StringUtilities.compare on the numbers' string forms, which reverses that comparison's order.
   */
  public static <E extends INumberElement> List<E> asReverseOrderList(List<E> elements) {
    List<E> sortedList = new ArrayList<>();
    sortedList.addAll(elements);
    Collections.sort(sortedList, new Comparator<E>() {

      @Override
      public int compare(E o1, E o2) {
        return StringUtilities.compare(o2.getNumber().toString(), o1.getNumber().toString());
      }
    });

    return sortedList;
  }

  @Override
  public Collection<Bus> getSupportedBusses() {
    // Returns all ASR41-supported busses in the order produced by sort.
    return sort(getSupportedBusses(getAllObjects(Bus.class), ASRType.ASR41));
  }

  @Override
  protected <T> boolean isSupportedBus(T bus) {
    // Because && binds tighter than ||, every bus that is neither Ethernet nor FlexRay is
    // supported. An Ethernet bus needs a non-empty cluster, and a FlexRay channel needs clusters
    // in the configuration.
    return (!(bus instanceof EthernetBus) && !(bus instanceof FlexRayChannel))
        || (bus instanceof EthernetBus)
            && !((EthernetBus) bus).getCluster(getCfg()).isEmpty()
        || (bus instanceof FlexRayChannel) && !(((FlexRayChannel) bus)
            .getClustersInConfiguration(getCfg()).isEmpty());
  }

  @Override
  public boolean isSecure(MessageStructure str) {
    // A structure counts as secure under either profile test.
    return isSecureP2(str) || isSecureP4(str);
  }

  public boolean isSecureP4(MessageStructure str) {
    return str != null && str.isE2EProfile4(getCfg());
  }

  /**
   * E2E profile 4 structures use their 32-bit CRC signal. All others fall back to the superclass
   * lookup.
   */
  @Override
  public SignalPosition getCRCSignal(Configuration cfg, MessageStructure struct) {
    if (struct == null) {
      return null;
    }
    if (isSecureP4(struct)) {
      return struct.findCRC32(cfg);
    }
    return super.getCRCSignal(cfg, struct);
  }

  /**
   * E2E profile 4 structures use their 16-bit message counter. All others fall back to the
   * superclass lookup.
   */
  @Override
  public SignalPosition getBZSignal(Configuration cfg, MessageStructure struct) {
    if (struct == null) {
      return null;
    }
    if (isSecureP4(struct)) {
      return struct.findMessageCounter16(cfg);
    }
    return super.getBZSignal(cfg, struct);
  }

  /**
   * The bucket is chosen by pp.getClass(), so a lookup must name the exact runtime class; a
   * superclass finds nothing. A second prototype with the same signal and ECU replaces the first.
   */
  public void putToPPMap(String signal, String ecu, ASRAbstractPortPrototype pp) {
    String key = signal + SEP + ecu;
    Map<String, ASRAbstractPortPrototype> map = ppMap.get(pp.getClass());
    if (map == null) {
      map = new HashMap<>();
      ppMap.put(pp.getClass(), map);
    }
    map.put(key.intern(), pp);
  }

  /**
   * Builds the same signal SEP ecu key as putToPPMap. An unknown class or key gives null.
   */
  public ASRAbstractPortPrototype getPPFromMap(Class<? extends ASRAbstractPortPrototype> cls,
      String signal, String ecu) {
    String key = signal + SEP + ecu;
    Map<String, ASRAbstractPortPrototype> map = ppMap.get(cls);
    return map != null ? map.get(key) : null;
  }

  public ASRAbstractPortPrototype findElementWithEcuAndSignalname(
      Class<? extends ASRAbstractPortPrototype> cls, String ecuName,
      String signalName) {
    // Reorders the arguments to signal, then ECU, to match the key built by putToPPMap.
    return getPPFromMap(cls, signalName, ecuName);
  }

  /**
   * @return the createWithFiona
   */
  public boolean createWithFiona() {
    return createWithFiona;
  }

  @Override
  public boolean isValid(AbstractExportFilter filter) {
    // The filter must be an ExportFilterAUTOSAR41 for this cast. A filter asking for Fiona output
    // is rejected when the model was built without it; otherwise the superclass decides.
    if (((ExportFilterAUTOSAR41) filter).exportFiona() && !createWithFiona) {
      return false;
    }
    return super.isValid(filter);
  }
}
