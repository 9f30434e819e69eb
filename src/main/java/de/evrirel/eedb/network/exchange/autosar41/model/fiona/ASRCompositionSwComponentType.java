/*
 * Builds and exports an AUTOSAR composition software component in one of three variants, chosen by
 * the constructor: one per processing module (typ1), one per ECU's base scope (typ1 with isBasis),
 * and one per configuration (typ2) that aggregates the others. The typ1 constructors turn each
 * module's or ECU's signal transfers into provide (P) and require (R) port prototypes, plus extra
 * service ports for relevant TCP server communication. The typ2 constructor builds one component
 * prototype per module and per ECU, connectors between signal sources and destinations, and outer
 * ports deduplicated by short name. exportInternal later writes the ports, admin data, components
 * and connectors to the ARPACKAGE elements according to the variant flags, and matches picks the
 * module, ECU or configuration name by the same flags.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.fiona;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.can.InternalSignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalSubInfo;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.SwConnectorWrapper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarConfigName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarEcuName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarProcessingModuleName;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPE;
import org.autosar.schema.r40.REFERRABLESUBTYPESENUM;

public class ASRCompositionSwComponentType extends AbstractModelElement<ARPACKAGE.ELEMENTS>
      implements IAutosarProcessingModuleName, IAutosarEcuName, IAutosarConfigName {
   /**
    * Short-name prefix for the typ2 configuration composition.
    */
   public static String GELTUNGSBEREICH = "Geltungsbereich_";
   /**
    * Short-name prefix for the typ1 base-scope composition of an ECU.
    */
   public static String GRUNDUMFANG = "Grundumfang_XIX_";

   /**
    * Together with isBasis this selects the variant: typ1 and not basis means a module
    * composition, typ1 and basis means an ECU base composition, and not typ1 means the
    * configuration composition.
    */
   private boolean isTyp1;
   private boolean isBasis;

   /**
    * Set only by the module constructor, so it stays null for the ECU and configuration variants.
    */
   private String fBlockName;
   /**
    * Short name of the module's first function, or "" if it has none; exportInternal uses it to
    * look up the function tag and ID.
    */
   private String functionName;
   /**
    * Set only by the ECU constructor.
    */
   private String ecuName;
   /**
    * Assigned by the module and configuration constructors; the ECU constructor leaves it null.
    */
   private String configName;

   /**
    * Filled only by the typ2 constructor, one entry per module and per ECU, in the iteration order
    * of the input maps; it is never sorted.
    */
   private Collection<ASRSwComponentPrototype> swComponentPrototypes = new ArrayList<>();
   private List<ASRSwConnector> swConnectors = new ArrayList<>();
   private List<ASRAbstractPortPrototype> pPortPrototypes = new ArrayList<>();
   private List<ASRAbstractPortPrototype> rPortPrototypes = new ArrayList<>();

   /**
    * typ1 Composition SW Komponente für Fblock
    */
   public ASRCompositionSwComponentType(AutosarExportModel41 model, AbstractModelElement<?> parent,
         ProcessingModule module, Collection<SignalTransfer> transfers) {
      // The bus filter is computed with a null ECU, so it depends only on the transfers. The ECU
      // filter covers every ECU that the model links to this module.
      super(model, parent, FilterFactory.createBusFilter(model.getBussesByEcuSignals(null, transfers)),
            FilterFactory.createEcuFilter(model.getEcusByFBlock(module)), FilterFactory.createCPUPortFilter(model, module, transfers), module);
      fBlockName = getShortNameFromElement(module);
      // Only the first function returned by the module's iterator is used.
      functionName = !module.getFunctions().isEmpty() ? getShortNameFromElement((INameable) module.getFunctions().iterator().next()) : "";
      configName = getShortNameFromElement(model.getCfg());
      setShortNameFromElement(module);
      // Ports are created after the short name is set.
      initPortPrototype(transfers, module);
      isTyp1 = true;
      isBasis = false;
   }

   /**
    * typ1 Composition SW Komponente für den Grundumfang eines Steuergeräts
    */
   public ASRCompositionSwComponentType(AutosarExportModel41 model, AbstractModelElement<?> parent, ECU ecu,
         Collection<SignalTransfer> transfers) {
      // Unlike the module variant, the bus filter here is restricted to this ECU's signals.
      super(model, parent, FilterFactory.createBusFilter(model.getBussesByEcuSignals(ecu, transfers)),
            FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, ecu, transfers), ecu);
      ecuName = getShortNameFromElement(ecu);
      // The short name is GRUNDUMFANG followed by the ECU's name, so base compositions do not
      // clash with module compositions.
      setShortNameFromElement(GRUNDUMFANG, ecu, null);
      initPortPrototype(transfers, ecu);
      isTyp1 = true;
      isBasis = true;
   }

   /**
    * Creates one plain P port per distinct sent signal and one plain R port per distinct received
    * signal; duplicates within a direction are skipped through the two sets. A signal that is both
    * sent and received gets one port of each kind. Directions are compared case-insensitively, and
    * transfers with any other direction are ignored. Service ports are added from the same
    * transfer; for a module they are added before the plain port, for an ECU after it. Owners that
    * are neither a module nor an ECU produce no port but still mark the signal as handled.
    */
   private void initPortPrototype(Collection<SignalTransfer> signalTransfers, DBObject dbObject) {
      Collection<Signal> addedPPortSignals = new HashSet<>();
      Collection<Signal> addedRPortSignals = new HashSet<>();
      for (SignalTransfer transfer : signalTransfers) {
         if (transfer.getDirection().equalsIgnoreCase("SEND") && !addedPPortSignals.contains(transfer.getSignal())) {
            if (dbObject instanceof ProcessingModule) {
               initServicesPrototype(dbObject, transfer);
               pPortPrototypes.add(new ASRPPortPrototype(getModel(), this, transfer.getSignal(), (ProcessingModule) dbObject, null, ASRAbstractPortPrototype.ServiceType.None));
            } else if (dbObject instanceof ECU) {
               pPortPrototypes.add(new ASRPPortPrototype(getModel(), this, transfer.getSignal(), (ECU) dbObject, null, ASRAbstractPortPrototype.ServiceType.None));
               initServicesPrototype(dbObject, transfer);
            }
            addedPPortSignals.add(transfer.getSignal());
         } else if (transfer.getDirection().equalsIgnoreCase("RECV") && !addedRPortSignals.contains(transfer.getSignal())) {
            if (dbObject instanceof ProcessingModule) {
               initServicesPrototype(dbObject, transfer);
               rPortPrototypes.add(new ASRRPortPrototype(getModel(), this, transfer.getSignal(), (ProcessingModule) dbObject, null, ASRAbstractPortPrototype.ServiceType.None));
            } else if (dbObject instanceof ECU) {
               rPortPrototypes.add(new ASRRPortPrototype(getModel(), this, transfer.getSignal(), (ECU) dbObject, null, ASRAbstractPortPrototype.ServiceType.None));
               initServicesPrototype(dbObject, transfer);
            }
            addedRPortSignals.add(transfer.getSignal());
         }
      }
      // Sorting makes the export order independent of the order in which ports were added.
      Collections.sort(swConnectors);
      Collections.sort(pPortPrototypes);
      Collections.sort(rPortPrototypes);
   }

   /**
    * Only transfers the helper classifies as relevant TCP server communication produce service
    * ports. The checks are independent ifs, not else-ifs, so one service can yield up to three
    * ports (FireAndForget, Event and Method). The direction comes from transfer.isSender(), not
    * the direction string. The result is true if any service qualified.
    */
   private boolean initServicesPrototype(DBObject dbObject, SignalTransfer transfer) {
      boolean isService = false;
      Signal signal = transfer.getSignal();
      boolean isTx = transfer.isSender();

      if (AutosarExportHelper.isRelevantTCPServerCommunication(getModel(), transfer)) {
         for (Service service : signal.getServices(getModel().getCfg())) {
            ASRAbstractPortPrototype.ServiceType serviceType = ASRAbstractPortPrototype.ServiceType.None;
            if (AutosarExportHelper.isServiceTypeFireForgetMethodRelevant(getModel().getCfg(), service)) {
               isService = true;
               serviceType = ASRAbstractPortPrototype.ServiceType.FireAndForget;
               initServicesPrototype(dbObject, signal, isTx, service, serviceType);
            }
            if (AutosarExportHelper.isServiceTypeEventRelevant(getModel().getCfg(), service)) {
               isService = true;
               serviceType = ASRAbstractPortPrototype.ServiceType.Event;
               initServicesPrototype(dbObject, signal, isTx, service, serviceType);
            }
            if (AutosarExportHelper.isServiceTypeMethodRelevant(getModel().getCfg(), service)) {
               isService = true;
               serviceType = ASRAbstractPortPrototype.ServiceType.Method;
               initServicesPrototype(dbObject, signal, isTx, service, serviceType);
            }
         }
      }
      return isService;
   }

   /**
    * Builds a single service port of the given kind for a module or an ECU; other owner types
    * yield null and nothing is added. These ports are not deduplicated, so each qualifying
    * transfer adds its own.
    */
   private void initServicesPrototype(DBObject dbObject, Signal signal, boolean isTx, Service service, ASRAbstractPortPrototype.ServiceType serviceType) {
      if (serviceType != ASRAbstractPortPrototype.ServiceType.None) {
         if (isTx) {
            ASRPPortPrototype pPort = dbObject instanceof ProcessingModule
                  ? new ASRPPortPrototype(getModel(), this, signal, (ProcessingModule) dbObject, service, serviceType)
                  : dbObject instanceof ECU ? new ASRPPortPrototype(getModel(), this, signal, (ECU) dbObject, service, serviceType) : null;
            if (pPort != null)
               pPortPrototypes.add(pPort);
         } else {
            ASRRPortPrototype rPort = dbObject instanceof ProcessingModule
                  ? new ASRRPortPrototype(getModel(), this, signal, (ProcessingModule) dbObject, service, serviceType)
                  : dbObject instanceof ECU ? new ASRRPortPrototype(getModel(), this, signal, (ECU) dbObject, service, serviceType) : null;
            if (rPort != null)
               rPortPrototypes.add(rPort);
         }
      }
   }

   /**
    * Typ2 Composition SW Komponente
    */
   public ASRCompositionSwComponentType(AutosarExportModel41 model, AbstractModelElement<?> parent,
         Configuration cfg, HashMap<ProcessingModule, Collection<SignalTransfer>> fBlocks, HashMap<ECU, Collection<SignalTransfer>> basisFBlocks) {
      // With no filters set, the configuration composition covers everything passed in through the
      // two maps.
      super(model, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter(), cfg);
      // The short name is GELTUNGSBEREICH followed by the configuration's name.
      setShortNameFromElement(GELTUNGSBEREICH, cfg, "");

      initPrototypeList(cfg, fBlocks, basisFBlocks);
      // The configuration name is only read by getConfigName and matches, so setting it after the
      // lists are built is harmless.
      configName = getShortNameFromElement(cfg);
      isTyp1 = false;
      isBasis = false;
   }

   /**
    * Internal transfers become module-to-module connectors. Every other signal is handled once
    * across both maps, because handledSignalsNoInternal is shared: a signal already processed for
    * a module is skipped when it appears again under an ECU. The three existing* sets carry short
    * names across all signals, so a connector or port with the same short name is added only once
    * for the whole composition.
    */
   private void initPrototypeList(Configuration cfg, HashMap<ProcessingModule, Collection<SignalTransfer>> fBlocks, HashMap<ECU, Collection<SignalTransfer>> basisFBlocks) {
      Collection<Signal> handledSignalsNoInternal = new HashSet<>();

      Set<String> existingConnectors = new HashSet<>();
      Set<String> existingPPorts = new HashSet<>();
      Set<String> existingRPorts = new HashSet<>();

      for (Map.Entry<ProcessingModule, Collection<SignalTransfer>> e : fBlocks.entrySet()) {
         swComponentPrototypes.add(new ASRSwComponentPrototype(getModel(), this, e.getKey()));

         for (SignalTransfer signalTransfer : e.getValue()) {
            if (signalTransfer instanceof InternalSignalTransfer) {
               initInternalConnectorFromFBlock((InternalSignalTransfer) signalTransfer, e.getKey());
            } else if (!handledSignalsNoInternal.contains(signalTransfer.getSignal())) {
               initConnectors(signalTransfer, existingConnectors, existingPPorts, existingRPorts);
               handledSignalsNoInternal.add(signalTransfer.getSignal());
            }
         }
      }

      for (Map.Entry<ECU, Collection<SignalTransfer>> e : basisFBlocks.entrySet()) {
         swComponentPrototypes.add(new ASRSwComponentPrototype(getModel(), this, e.getKey()));

         for (SignalTransfer signalTransfer : e.getValue()) {
            if (signalTransfer instanceof InternalSignalTransfer) {
               initInternalConnectorFromEcu((InternalSignalTransfer) signalTransfer, e.getKey());
            } else if (!handledSignalsNoInternal.contains(signalTransfer.getSignal())) {
               initConnectors(signalTransfer, existingConnectors, existingPPorts, existingRPorts);
               handledSignalsNoInternal.add(signalTransfer.getSignal());
            }
         }
      }

      // HashMap iteration order is unspecified, so the three lists are sorted to give a stable
      // export; swComponentPrototypes is not sorted.
      Collections.sort(swConnectors);
      Collections.sort(pPortPrototypes);
      Collections.sort(rPortPrototypes);
   }

   /**
    * The helper maps each source side of the signal to its destination sides. Sources whose signal
    * name equals this signal become outer P ports, and matching destinations become outer R ports.
    * Each port carries the ECU ids at the other end. For example, a source on ECU 1 with
    * destinations on ECUs 2 and 3 gives sourceEcuToDests {1:{2,3}} and destEcuToSources {2:{1},
    * 3:{1}}. The P port for ECU 1 then lists {2,3}, and each R port lists {1}.
    */
   private void initConnectors(SignalTransfer transfer, Set<String> existingConnectors, Set<String> existingPPorts, Set<String> existingRPorts) {
      Signal signal = transfer.getSignal();
      Map<SwConnectorWrapper, Set<SwConnectorWrapper>> map = AutosarExportHelper.getCombinationsSourceDestSide(getModel(), signal);
      // A signal with no source sides produces no connectors and no ports.
      if (map.keySet().isEmpty()) {
         return;
      }
      {
         CollectionsOps.asSortedList(map.keySet());
      }
      List<SwConnectorWrapper> signalSources = new ArrayList<>();
      List<SwConnectorWrapper> signalDestinations = new ArrayList<>();
      Map<BigInteger, Set<BigInteger>> sourceEcuToDests = new HashMap<BigInteger, Set<BigInteger>>(); //ProvidePort
      Map<BigInteger, Set<BigInteger>> destEcuToSources = new HashMap<BigInteger, Set<BigInteger>>(); // RequirePort

      for (Map.Entry<SwConnectorWrapper, Set<SwConnectorWrapper>> e : map.entrySet()) {
         SwConnectorWrapper source = e.getKey();
         // The source is recorded before the empty-destination check, so a source with no
         // destinations still gets a P port, but with a null set of destination ECUs.
         if (source.getSignalName().equals(signal.getName())) {
            signalSources.add(source);
         }
         if (e.getValue() == null || e.getValue().isEmpty()) {
            continue;
         }
         for (SwConnectorWrapper dest : e.getValue()) {
            addNewValToMap(source.getEcuId(), dest.getEcuId(), sourceEcuToDests);
            addNewValToMap(dest.getEcuId(), source.getEcuId(), destEcuToSources);
            // One connector per source/destination pair; pairs whose connector short name already
            // exists are dropped.
            ASRSwConnector newConnector = new ASRSwConnector(getModel(), this, source, dest);
            optionalAdd(newConnector, swConnectors, existingConnectors);
            // A destination reached from several sources is listed once per source, but
            // optionalAdd keeps only the first R port with a given short name.
            if (dest.getSignalName().equals(signal.getName())) {
               signalDestinations.add(dest);
            }
         }
      }
      for (SwConnectorWrapper src : signalSources) {
         // Service ports are added before the plain port and share the same short-name set, so if
         // a name collides the port added first wins.
         initServicesPrototype(src, sourceEcuToDests, transfer, true, existingPPorts);
         ASROuterPPortPrototype newPPortPrototype = new ASROuterPPortPrototype(getModel(), this, signal, src.getEcuName(), src.getEcuId(), sourceEcuToDests.get(src.getEcuId()), null, ASRAbstractPortPrototype.ServiceType.None);
         optionalAdd(newPPortPrototype, pPortPrototypes, existingPPorts);
      }
      for (SwConnectorWrapper dest : signalDestinations) {
         initServicesPrototype(dest, destEcuToSources, transfer, false, existingRPorts);
         ASROuterRPortPrototype newRPortPrototype = new ASROuterRPortPrototype(getModel(), this, signal, dest.getEcuName(), dest.getEcuId(), destEcuToSources.get(dest.getEcuId()), null, ASRAbstractPortPrototype.ServiceType.None);
         optionalAdd(newRPortPrototype, rPortPrototypes, existingRPorts);
      }
   }

   /**
    * Mirrors the per-transfer service check above for outer ports. Relevance is judged on the
    * transfer, and the ports are built for the given source or destination side; each qualifying
    * service can add up to three ports.
    */
   private boolean initServicesPrototype(SwConnectorWrapper side, Map<BigInteger, Set<BigInteger>> map, SignalTransfer transfer, boolean isTx, Set<String> existingPorts) {
      boolean isService = false;
      Signal signal = transfer.getSignal();

      if (AutosarExportHelper.isRelevantTCPServerCommunication(getModel(), transfer)) {
         for (Service service : signal.getServices(getModel().getCfg())) {
            ASRAbstractPortPrototype.ServiceType serviceType = ASRAbstractPortPrototype.ServiceType.None;
            if (AutosarExportHelper.isServiceTypeFireForgetMethodRelevant(getModel().getCfg(), service)) {
               isService = true;
               serviceType = ASRAbstractPortPrototype.ServiceType.FireAndForget;
               initServicesPrototype(side, map, signal, isTx, service, serviceType, existingPorts);
            }
            if (AutosarExportHelper.isServiceTypeEventRelevant(getModel().getCfg(), service)) {
               isService = true;
               serviceType = ASRAbstractPortPrototype.ServiceType.Event;
               initServicesPrototype(side, map, signal, isTx, service, serviceType, existingPorts);
            }
            if (AutosarExportHelper.isServiceTypeMethodRelevant(getModel().getCfg(), service)) {
               isService = true;
               serviceType = ASRAbstractPortPrototype.ServiceType.Method;
               initServicesPrototype(side, map, signal, isTx, service, serviceType, existingPorts);
            }
         }
      }
      return isService;
   }

   /**
    * map.get returns the ECU ids on the opposite side, or null if that ECU has no entry.
    */
   private void initServicesPrototype(SwConnectorWrapper side, Map<BigInteger, Set<BigInteger>> map, Signal signal, boolean isTx, Service service, ASRAbstractPortPrototype.ServiceType serviceType, Set<String> existingPorts) {
      if (serviceType != ASRAbstractPortPrototype.ServiceType.None) {
         if (isTx) {
            ASROuterPPortPrototype newPPortPrototype = new ASROuterPPortPrototype(getModel(), this, signal, side.getEcuName(), side.getEcuId(), map.get(side.getEcuId()), service, serviceType);
            optionalAdd(newPPortPrototype, pPortPrototypes, existingPorts);
         } else {
            ASROuterRPortPrototype newRPortPrototype = new ASROuterRPortPrototype(getModel(), this, signal, side.getEcuName(), side.getEcuId(), map.get(side.getEcuId()), service, serviceType);
            optionalAdd(newRPortPrototype, rPortPrototypes, existingPorts);
         }
      }
   }

   /**
    * Adds the element only if no element with the same short name was added through this set, and
    * records the name; the first element with a given name wins.
    */
   private <T extends AbstractModelElement<?>> void optionalAdd(T element, Collection<T> coll, Collection<String> existing) {
      if (!existing.contains(element.getShortName())) {
         coll.add(element);
         existing.add(element.getShortName());
      }
   }

   /**
    * Multimap insert: creates the set on the first value for a key, then adds to it; the HashSet
    * ignores repeated values.
    */
   private void addNewValToMap(BigInteger key, BigInteger newVal, Map<BigInteger, Set<BigInteger>> map) {
      if (map.get(key) == null) {
         Set<BigInteger> set = new HashSet<>();
         set.add(newVal);
         map.put(key, set);
      } else {
         map.get(key).add(newVal);
      }
   }

   /**
    * For an ECU, internal connectors are looked for on that ECU only.
    */
   private void initInternalConnectorFromEcu(InternalSignalTransfer signalTransfer, ECU ecu) {
      initInternalConnector(signalTransfer, Collections.singleton(ecu));
   }

   /**
    * For a module, every ECU the module runs on in the current configuration is searched.
    */
   private void initInternalConnectorFromFBlock(InternalSignalTransfer signalTransfer, ProcessingModule pModule) {
      initInternalConnector(signalTransfer, pModule.getECUs(getModel().getCfg()));
   }

   /**
    * Only the sending side creates connectors, so each sender/receiver pair is built once and
    * receiving transfers add nothing. The owner of the sender is cast to ProcessingModule; any
    * other owner type throws ClassCastException. Both the ECUs and the receivers are sorted so the
    * connector order is deterministic. These connectors bypass the short-name dedup used for
    * external signals.
    */
   private void initInternalConnector(InternalSignalTransfer signalTransfer, Collection<ECU> ecus) {
      if (signalTransfer.isSender()) {
         for (ECU ecu : CommonAutosarModel.sort(ecus)) {
            for (InternalSignalTransfer st : CommonAutosarModel.sort(findInternalTransfers(signalTransfer, ecu))) {
               swConnectors.add(new ASRSwConnector(getModel(), this,
                     ecu, signalTransfer.getSignal(),
                     (ProcessingModule) signalTransfer.getOwner(),
                     st.getProcessingModule()));
            }
         }
      }
   }

   /**
    * Scans the signal's sub-infos for internal transfers that are receivers, active in the current
    * configuration and owned by a module running on the given ECU. The HashSet removes duplicates;
    * the caller sorts the result.
    */
   private Collection<InternalSignalTransfer> findInternalTransfers(InternalSignalTransfer signalTransfer, ECU ecu) {
      Collection<InternalSignalTransfer> recInternalTransfers = new HashSet<>();

      for (InternalSignalSubInfo issi : signalTransfer.getSignal().getSubInfos()) {
         if (!(issi.getOwner() instanceof InternalSignalTransfer))
            continue;

         InternalSignalTransfer ist = (InternalSignalTransfer) issi.getOwner();
         if (ist.isReceiver() && ist.isActive(getModel().getCfg()) && ist.getOwningModule().getECUs(getModel().getCfg()).contains(ecu)) {
            recInternalTransfers.add(ist);
         }
      }

      return recInternalTransfers;
   }

   @Override
   protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elems) {
      // The component is registered for UUID handling before its content is written.
      COMPOSITIONSWCOMPONENTTYPE componentType = registerForUUID(context, elems.addNewCOMPOSITIONSWCOMPONENTTYPE());
      componentType.addNewSHORTNAME().setStringValue(getShortName());
      // Typ1 compositions always export their ports; the configuration composition exports them
      // only when the export context is filtered by ECU. The PORTS element is created only if at
      // least one port exists, and P ports are written before R ports.
      if (isTyp1 || context.isEcuFiltered()) {
         if (!pPortPrototypes.isEmpty() || !rPortPrototypes.isEmpty()) {
            COMPOSITIONSWCOMPONENTTYPE.PORTS ports = componentType.addNewPORTS();
            for (ASRAbstractPortPrototype pPort : pPortPrototypes) {
               pPort.export(context, ports);
            }
            for (ASRAbstractPortPrototype rPort : rPortPrototypes) {
               rPort.export(context, ports);
            }
         }
      }

      // Only module compositions get admin data: paths of the function tag and function ID found
      // by functionName. Each entry is written only if found. Base compositions get neither admin
      // data nor components.
      if (isTyp1 && !isBasis) {
         String functionPath = null;
         String tagPath = null;
         ASRFunctionTag functionTag = getModel().findElementWithFunctionName(ASRFunctionTag.class, functionName);
         if (functionTag != null) {
            tagPath = functionTag.getPath();
         }

         ASRFunctionID functionID = getModel().findElementWithFunctionName(ASRFunctionID.class, functionName);
         if (functionID != null) {
            functionPath = functionID.getPath();
         }

         if (tagPath != null) {
            AutosarExportHelper.addAdminData(componentType, "Tags", null, REFERRABLESUBTYPESENUM.SDG_CAPTION, Collections.singleton(tagPath));
         }
         if (functionPath != null) {
            AutosarExportHelper.addAdminData(componentType, "FunctionList_IDs", null, REFERRABLESUBTYPESENUM.SDG_CAPTION, Collections.singleton(functionPath));
         }
      } else if (!isTyp1) {
         // For the configuration composition, the COMPONENTS and CONNECTORS elements are created
         // even when the lists are empty.
         COMPOSITIONSWCOMPONENTTYPE.COMPONENTS components = componentType.addNewCOMPONENTS();
         COMPOSITIONSWCOMPONENTTYPE.CONNECTORS connectors = componentType.addNewCONNECTORS();

         for (ASRSwComponentPrototype p : swComponentPrototypes) {
            p.export(context, components);
         }

         for (ASRSwConnector swConnector : swConnectors) {
            swConnector.export(context, connectors);
         }
      }
   }

   @Override
   public String getConfigName() {
      return configName;
   }

   @Override
   public String getProcessingModuleName() {
      return fBlockName;
   }

   @Override
   public String getEcuName() {
      return ecuName;
   }

   @Override
   public boolean matches(String fBlockOrEcuOrConfig) {
      if (!isTyp1) {
         return StringUtilities.equalsIgnoreCase(getConfigName(), fBlockOrEcuOrConfig);
      } else if (isTyp1 && isBasis) {
         return StringUtilities.equalsIgnoreCase(getEcuName(), fBlockOrEcuOrConfig);
      } else if (isTyp1 && !isBasis) {
         return StringUtilities.equalsIgnoreCase(getProcessingModuleName(), fBlockOrEcuOrConfig);
      } else {
         return false;
      }
   }
}
