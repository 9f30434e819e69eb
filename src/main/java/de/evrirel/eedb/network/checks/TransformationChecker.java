package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.Equal;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

/**
 * Checker-Bibliothek für (Zu1, Auf1, SubTransformation)-übergreifende Errors.
 */
public class TransformationChecker {
  
  private static final String ERROR_BAF_BAES_CONSISTENCY = "{0}: Sowohl BAF als auch BÄS sind gesetzt!";
  private static final String ERROR_BAF_UNMATCHING_MSGTRG_ATTR = "{0}.{1}: BAF ist zwar gesetzt, aber die Werte für {2} stimmen nicht überein!";
  private static final String ERROR_BAF_UNMATCHING_SIGTRG_ATTR = "{0}.{1}.{2}: BAF ist gesetzt, aber die Werte für {3} stimmen nicht überein!";
  private static final String ERROR_BAES_WRONG_SIGTRG_ATTR = "{0}.{1}.{2}: BÄS ist gesetzt, aber {3} ist nicht {4}!";
  private static final String ERROR_NO_BAES_BAF_WRONG_SIGTRG_ATTR = "{0}.{1}.{2}: Weder BÄS noch BAF ist gesetzt, aber {3} ist nicht {4}!";
  private static final String ERROR_NOBAF_INVALIDTIMEOUT = "{0}.{1}: BAF ist nicht gesetzt, aber die TO-Regel bzgl. {2} ist verletzt!";
  private static final String ERROR_NOBAF_NOTOCYLE = "{0}.{1}'': BAF ist nicht gesetzt und es ist kein TO Zyklus gesetzt!";
  private static final String ERROR_ROUTED_STRUCT_CONSISTENCY = "{0}: Quell- und Zielbus verwendet die gleiche Botschaftsstruktur, jedoch sind nicht alle Teiltransformationen gepflegt!";
  private static final String ERROR_ROUTED_STRUCT_INCOMPLETE = "{0}.{1}.1auf1->{2}: Teiltransformation unvollständig {3}";
  private static final String WARNING_CAN_FD_ROUTING = "{0}  {1}->{2}: unterschiedliches Protokoll bei 1:1 CAN_FD Routing";

  /**
   * Führt einen Check auf einem TransformationModule durch
   * @param module Der zu durchsuchende TransformationModule
   * @param mon Der Monitor auf dem Fehlermeldungen abgefeuert werden sollen
   * @param check der CheckFilter mit dem der Fehler gespeichert werden soll.
   * @param cfg die gewünschte Konfiguration
   * @param ctxEcu ECU für die auf dieser Transformation aufgerufenen Check-Methoden
   */
  public static void checkTransformationModule(TransformationModule module, CheckMonitor mon, AbstractCheck check, Configuration cfg, ECU ctxEcu, Bus bus) {
    // Zu1Transformations get their own check and skip checkTransformation, so their
    // subtransformations are never send-type checked through checkSubTransformation.
    for (Transformation tr : module.getTransformations(cfg)) {
      if (tr instanceof Zu1Transformation) {
        checkZu1Transformation((Zu1Transformation) tr, mon, check, cfg, ctxEcu, bus);
        continue;
      }
      checkTransformation(tr, mon, check, cfg, ctxEcu, bus);
    }    
  }

  /**
   * Führt auf einem Transformation folgende Tests durch: Überprüft die Konsistenz für
   * jede Subtransformation und bei Routing die Konsistenz auf Transformationsebene.
   * 
   * @param trans Transformation die überprüft werden soll
   * @param mon Monitor auf welchem Fehler gemeldet werden.
   * @param check das Check Objekt das die wirkt.
   * @param cfg die gewünschte Konfiguration
   * @param ctxEcu ECU für die auf dieser Transformation aufgerufenen Check-Methoden
   */
  public static void checkTransformation(Transformation trans, CheckMonitor mon, AbstractCheck check,
          Configuration cfg, ECU ctxEcu, Bus dstFilter) {
    if (trans instanceof Auf1Transformation) {
      checkRoutingConsistency((Auf1Transformation) trans, cfg, mon, check);
    }
    
    for (SubTransformation subTr : trans.getSubTransformations()) {
      checkSubTransformation(subTr, mon, check, cfg, ctxEcu, dstFilter);
    }
  }

  /**
   * Führt auf einer SubTransformation folgende Tests durch:
   * Überprüft ob die Sendeart der Ziel-CANSignalTriggerings (DST Bus wird aus ctxEcu/dstFilter bestimmt) mit dem erwarteten Wert übereinstimmt
   * (DBC_ON_CHANGE für BÄS bzw DBC_CYCLIC sonst)
   * @param subTr SubTransformation die überprüft werden soll
   * @param mon Monitor auf welchem Fehler gemeldet werden.
   * @param check der jeweilige Check
   * @param cfg die gewünschte Konfiguration
   * @param ctxEcu ECU für die auf dieser Transformation aufgerufenen Check-Methoden
   * @param dstFilter Bus für den evtl. Fehler gemeldet werden sollen.
   */
  private static void checkSubTransformation(SubTransformation subTr, CheckMonitor mon, AbstractCheck check, Configuration cfg, ECU ctxEcu, Bus dstFilter) {
    // Subtransformations without a destination structure or signal position are skipped silently,
    // and no send-type check runs for them.
    if (subTr.getDestinationStructure() == null || subTr.getDestinationSubInfo() == null || subTr.getDestinationSubInfo().getSignalPosition() == null) {
      return; //leere subTr => fehlermeldungen kommen an anderer stelle
    }
    SignalPosition pos = subTr.getDestinationSubInfo().getSignalPosition();

    Collection<CANSignalTriggering> strgs = subTr.getTransformation().getDestinationTriggerings(cfg, ctxEcu, dstFilter, pos);
    // BÄS requires every destination signal triggering at this position to send DBC_ON_CHANGE;
    // otherwise every one must send DBC_CYCLIC. A single error is reported per subtransformation,
    // not one per triggering.
    if (subTr.isBaes()) {
      if (! haveCertainValue(CANSignalTriggering.SEND_TYPE_REF, strgs, cfg, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE)) {
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(),
                String.format("%s.%s: BÄS ist gesetzt, aber die Sendeart ist nicht %s!", ctxEcu.getName(), subTr.getName(),
                              SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE.toString())));
      } 
    } else {
      if (! haveCertainValue(CANSignalTriggering.SEND_TYPE_REF, strgs, cfg, SignalDBC.CANSigDbcSendType.DBC_CYCLIC)) {
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(),
                String.format("%s.%s: BÄS ist nicht gesetzt, aber die Sendeart ist nicht %s!", ctxEcu.getName(), subTr.getName(),
                              SignalDBC.CANSigDbcSendType.DBC_CYCLIC.toString())));
      } 
    }
  }

  /**
   * Überprüft ob BÄS und BAF auf einer Transformation gleichzeitig gesetzt sind.
   * @param transformation Zu1Transformation für die gecheckt werden soll.
   * @param mon Monitor auf welchem Fehler gemeldet werden.
   * @param check das Check Objekt das die wirkt.
   */  
  public static void checkBaesBafConsistency(Zu1Transformation transformation, CheckMonitor mon, AbstractCheck check) {
    if (transformation.isBaes() && transformation.isBaf()) {
      String msg = MessageFormat.format(ERROR_BAF_BAES_CONSISTENCY, transformation.toString());
      // The configuration passed is null and the result is attached to the TransformationModule,
      // not to an ECU.
      mon.receiveResult(new CheckResult(check, null, transformation.getTransformationModule(), CheckResult.Status.ERROR, check.getName(), msg));
    }    
  }

  /**
   * Überprüft ob die Ziel- und Quellstruktur einer AUF1-Trafo identisch sind. In diesem Fall muss jedes Signal dieser Struktur
   * mindestens in einer Subtrafo als Ziel und als Quelle vorkommen. Ow wird eine Fehlermeldung abgesetzt.
   * @param t Auf1Transformation für die gecheckt werden soll.
   * @param cfg die gewünschte Konfiguration
   * @param mon Monitor auf welchem Fehler gemeldet werden.
   * @param check das Check Objekt das die wirkt.
   */ 

  public static void checkRoutingConsistency(Auf1Transformation t, Configuration cfg, CheckMonitor mon, AbstractCheck check) {
    if (t.getSourceInfo() == null || t.getDestinationInfo() == null || t.getSourceStructure() == null) {
      return;
    }
    // The completeness rule applies only when source and destination use the same structure; if
    // the structures differ, nothing is reported.
    if (! Equal.areObjectsEqual(t.getSourceStructure(), t.getDestinationStructure())) {
      return;
    }
    boolean hasError = false;
    for (Signal signal : t.getSourceStructure().getSignals(cfg)) {
      boolean foundSrc = false;
      boolean foundDst = false;
      // A signal counts as covered only if it appears both as a source and as a destination,
      // although the two may be in different subtransformations. For example, A as source in sub1
      // and as destination in sub2 is accepted.
      for (SubTransformation sub : t.getSubTransformations()) {
        if (! foundSrc && sub.getSourceSubInfo() != null && signal.equals(sub.getSourceSubInfo().getSignal())) {
          foundSrc = true;
        }
        if (! foundDst && sub.getDestinationSubInfo() != null && signal.equals(sub.getDestinationSubInfo().getSignal())) {
          foundDst = true;
        }
      }
      if (foundDst && foundSrc) {
        continue;
      }
      // All missing signals are gathered into a single error per transformation, and the message
      // names no signal.
      hasError = true;
    }

    if (hasError) {
      String msg = MessageFormat.format(ERROR_ROUTED_STRUCT_CONSISTENCY, t.toString());
      mon.receiveResult(new CheckResult(check, null, t.getTransformationModule(), CheckResult.Status.ERROR, check.getName(), msg));
    } 
  }

  /** 
   * Ermittelt für ein Gateway die Vollständigkeit von 1:1 Routings:
   * Es muss für ein 1:1 Routing die Gesamtheit der Signale einer Gatewaybotschaft von der Quellbotschaft vorhanden sein.
   * Für 1auf1-Routings: Wenn die Quell- und die Zielbotschaft dieselbe Botschaftsstruktur verwenden, dann müssen im gesamten Modell die Summe der Subtrafos
   * das gefordert Routing abdecken.
   * Im Gegensatz zu {@link #checkRoutingConsistency(Auf1Transformation, Configuration, CheckMonitor, AbstractCheck)} muss es hier keine Trafo geben, die ausschließlich routet.
   */
  public static void checkRoutingCompleteness(ECU ecu, Collection<TransformationModule> tModules, Configuration cfg, CheckMonitor mon, AbstractCheck check) {
    // A HashSet is built once, so every transformation is checked against all candidates from
    // every module, not only against its own module.
    Collection<Auf1Transformation> trafos = getRelevantTrafos4RoutingCompleteness(tModules, cfg);
    for (Auf1Transformation t : trafos) {
      for (Bus sourceBus : t.getSourceBusses(cfg, ecu)) {
        for (Bus targetBus : t.getDestinationBusses(cfg, ecu)) {
          checkRoutingCompleteness(ecu, trafos, t, sourceBus, targetBus, cfg, mon, check);
        }        
      }
    }
  }

  /**
   * Überprüft 1auf1-Trafos ecuübergreifend auf Vollständigkeit.
   */
  private static void checkRoutingCompleteness(ECU ecu, Collection<Auf1Transformation> trafos, Auf1Transformation t, Bus sourceBus, Bus targetBus, Configuration cfg, CheckMonitor mon, AbstractCheck check) {    
    Collection<Signal> signals = t.getDestinationStructure().getSignals(cfg);
    // signals is the list returned by getSignals and retainAll changes it in place; the result
    // keeps only signals present in both destination and source structure, e.g. destination
    // {A,B,C} and source {B,C,D} leave {B,C}.
    signals.retainAll(t.getSourceStructure().getSignals(cfg)); //nur schnittmenge betrachten
    Collection<Signal> missingSignals = new HashSet<Signal>();
    for (Signal signal : signals) {
      boolean found = false;
      for (Auf1Transformation trafo : trafos) {
        SubTransformation st = trafo.findSubTransformation(signal, cfg, false);
        // Another transformation covers the signal only if it shares this destination structure
        // and routes the same source bus to the same target bus; the signal may be routed by any
        // transformation, including t itself.
        if (st != null && trafo.getDestinationStructure().equals(t.getDestinationStructure()) && trafo.getSourceBusses(cfg, ecu).contains(sourceBus) && trafo.getDestinationBusses(cfg, ecu).contains(targetBus)) {
          found = true;
          break;
        }
      }
      if (! found) {
        missingSignals.add(signal);
      }      
    }
    if (! missingSignals.isEmpty()) {
      String msg = MessageFormat.format(ERROR_ROUTED_STRUCT_INCOMPLETE, 
                                        CollectionsOps.commaSeparatedList(t.getOwner().getECUs(cfg)), 
                                        t.getOwner().getName(), 
                                        t.getDestinationStructure().getName(), 
                                        CollectionsOps.commaSeparatedList(missingSignals));
      // Missing coverage is reported as a WARNING, while the other checks here report ERROR.
      mon.receiveResult(new CheckResult(check, null, t.getTransformationModule(), CheckResult.Status.WARNING, check.getName(), msg));
    } 
  }

  /**
   * Only Auf1Transformations with both a source and a destination structure are collected, so the
   * completeness check can dereference both structures without a null check.
   */
  private static Collection<Auf1Transformation> getRelevantTrafos4RoutingCompleteness(Collection<TransformationModule> tModules, Configuration cfg) {
    Collection<Auf1Transformation> coll = new HashSet<Auf1Transformation>();
    for (TransformationModule tModule : tModules) {
      for (Transformation t : tModule.getTransformations(cfg)) {
        if (! (t instanceof Auf1Transformation) || (t.getDestinationStructure() == null) || (t.getSourceStructure() == null)) {
          continue;
        }
        coll.add((Auf1Transformation) t);
      }
    }
    return coll;    
  }

    /**
   * Führt auf einer Zu1Transformation folgende Tests durch: BÄS/BAF-Konsistenz (siehe {@link #checkBaesBafConsistency(Zu1Transformation, CheckMonitor, AbstractCheck)})
   * , Parameterkonsistenz (SendType, Zykluszeiten, InhibitTime, NrOfRepetition) bei BAF-Einsatz, Konsistenz bei BAF-Nichteinsatz, Attributzustand bei BÄS-Einsatz
   * @param t Zu1Transformation die überprüft werden soll
   * @param mon Monitor auf welchem Fehler gemeldet werden.
   * @param check das Check Objekt das die Errors loswerden soll.
   * @param cfg die gewünschte Konfiguration
   * @param ctxEcu ECU für die Checks
   */
  public static void checkZu1Transformation(Zu1Transformation t, CheckMonitor mon, AbstractCheck check, Configuration cfg, ECU ctxEcu, Bus ctxBus) {
    checkBaesBafConsistency(t, mon, check);
    
    if (t.isBaf()) {
      Collection<MessageTriggering> mtrgs = t.getTriggerings(cfg, ctxEcu, ctxBus);
      
      // Under BAF, all message triggerings of the transformation must agree on each attribute; an
      // empty triggering collection passes every one of these checks.
      if (! Zu1Transformation.getSendTypeRef().haveCommonValue(mtrgs, cfg)) {
        String msg = MessageFormat.format(ERROR_BAF_UNMATCHING_MSGTRG_ATTR, ctxEcu.getName(), t.getName(), "SendType");
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
      }
      if (! Zu1Transformation.getCycleTime1Ref().haveCommonValue(mtrgs, cfg)) {
        String msg = MessageFormat.format(ERROR_BAF_UNMATCHING_MSGTRG_ATTR, ctxEcu.getName(), t.getName(), "Zykluszeit");
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
      }
      if (! Zu1Transformation.getCycleTime2Ref().haveCommonValue(mtrgs, cfg)) {
        String msg = MessageFormat.format(ERROR_BAF_UNMATCHING_MSGTRG_ATTR, ctxEcu.getName(), t.getName(), "Zykluszeit schnell");
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
      }
      // isFlexRayTransformation is evaluated first, so the InhibitTime comparison is skipped
      // entirely when either the source or the destination side has a FlexRay bus.
      if (! isFlexRayTransformation(t, cfg, ctxEcu) && ! Zu1Transformation.getDelayTimeRef().haveCommonValue(mtrgs, cfg)) {
        String msg = MessageFormat.format(ERROR_BAF_UNMATCHING_MSGTRG_ATTR, ctxEcu.getName(), t.getName(), "InhibitTime");
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
      }
      if (! Zu1Transformation.getNrOfRepetitionRef().haveCommonValue(mtrgs, cfg)) {
        String msg = MessageFormat.format(ERROR_BAF_UNMATCHING_MSGTRG_ATTR, ctxEcu.getName(), t.getName(), "NrOfRepetition");
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
      }
      
      // Identity comparison with ==: signal send types are compared only when source and
      // destination are the very same structure object.
      if (t.getDestinationStructure() != null && t.getSourceStructure() == t.getDestinationStructure()) {        
        MessageStructure structure = t.getDestinationStructure();
        for (SignalPosition pos : structure.getSignalPositions(cfg)) {
          if (! haveCommonValue(CANSignalTriggering.SEND_TYPE_REF, t.getTriggerings(cfg, ctxEcu, ctxBus, pos), cfg)) {
            String msg = MessageFormat.format(ERROR_BAF_UNMATCHING_SIGTRG_ATTR, ctxEcu.getName(), t.getName(), pos.getName(), "Signalsendeart");
            mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
          }
        }
      }
      
    } else { //BAF ist nicht gesetzt
      // Without BAF a timeout cycle is required, and it must equal the maximum timeout cycle of
      // every source triggering that has one; triggerings without a maximum are ignored.
      BigDecimal toCycle = t.getTimeOutCycle();
      if (toCycle != null) {
        for (MessageTriggering mtrg : t.getSourceTriggerings(cfg, ctxEcu)) {
          BigDecimal maxTO = mtrg.getMaxTimeoutCycleTime(cfg);
          if (maxTO != null && ! toCycle.equals(maxTO)) {
            String msg = MessageFormat.format(ERROR_NOBAF_INVALIDTIMEOUT, ctxEcu.getName(), t.getName(), mtrg.toString());
            mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
          }
        }
        
      } else {
        // Only two arguments are supplied here.
        String msg = MessageFormat.format(ERROR_NOBAF_NOTOCYLE, ctxEcu.getName(), t.toString());
        mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
      }
    }
    
    // This check is independent of BAF, so if BAF and BÄS are both set, it runs in addition to the
    // consistency error.
    if (t.isBaes() && t.getDestinationInfo() != null && t.getDestinationInfo().getStructure() != null) {
      //Überprüfe für jedes Sig in der Dst Struktur ob das CANSignalTriggering als Send Type = onChange definiert ist
      MessageStructure structure = t.getDestinationInfo().getStructure();
      for (SignalPosition pos : structure.getSignalPositions(cfg)) {
        if (! haveCertainValue(CANSignalTriggering.SEND_TYPE_REF, t.getDestinationTriggerings(cfg, ctxEcu, ctxBus, pos), cfg, SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE)) {
          String msg = MessageFormat.format(ERROR_BAES_WRONG_SIGTRG_ATTR, ctxEcu.getName(), t.getName(), pos.getName(), "Signalsendeart", SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE);
          mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
        }
      }
    }
    
    if (! t.isBaf() && ! t.isBaes() && t.getDestinationInfo() != null && t.getDestinationInfo().getStructure() != null) {
      //Bei weder BAF noch BÄS muss für jedes Sig in der Dst Struktur ein CANSignalTriggering als Send Type = Cyclic definiert sein
      MessageStructure structure = t.getDestinationInfo().getStructure();
      for (SignalPosition pos : structure.getSignalPositions(cfg)) {
        if (! haveCertainValue(CANSignalTriggering.SEND_TYPE_REF, t.getDestinationTriggerings(cfg, ctxEcu, ctxBus, pos), cfg, SignalDBC.CANSigDbcSendType.DBC_CYCLIC)) {
          String msg = MessageFormat.format(ERROR_NO_BAES_BAF_WRONG_SIGTRG_ATTR, ctxEcu.getName(), t.getName(), pos.getName(), "Signalsendeart", SignalDBC.CANSigDbcSendType.DBC_CYCLIC);
          mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.ERROR, check.getName(), msg));
        }
      }      
    }
    
    // The check compares every source–destination pair and only warns when both CAN owners are FD
    // buses with differing protocol types; non-CAN triggerings are skipped.
    for (MessageTriggering srcTrig : t.getSourceTriggerings(cfg, ctxEcu)) {
      for (MessageTriggering dstTrig : t.getDestinationTriggerings(cfg, ctxEcu, ctxBus)) {
        if ((dstTrig instanceof CANMessageTriggering) && (srcTrig instanceof CANMessageTriggering)) {
          CANMessageTriggering t1 = (CANMessageTriggering) srcTrig;
          CANMessageTriggering t2 = (CANMessageTriggering) dstTrig;
          // Both CAN buses must be of FD type before the protocol types are compared.
          if (t1.getOwner().isBusTypeFD(cfg) && t2.getOwner().isBusTypeFD(cfg)) {
            // The protocol types are compared with != instead of equals.
            if (t1.getDBCGenMsgProtocolType(cfg) != t2.getDBCGenMsgProtocolType(cfg)) {
              String msg = MessageFormat.format(WARNING_CAN_FD_ROUTING, ctxEcu.getName(), t1.toString(), t2.toString());
              mon.receiveResult(new CheckResult(check, cfg, ctxEcu, CheckResult.Status.WARNING, check.getName(), msg));
            }
          }
        }
      }
    }

  }

  /**
   * Ermittelt ob die übergebene Transformation FlexRay involviert. Betrachtet wird nur die Quell- und Ziel-Bus-Seite.
   * Bei Zu1Transformation kommen die dort befindlichen Triggerings daher nicht zum tragen.
   * @param transformation zu untersucherende Transformation
   * @param cfg die gewünschte Konfiguration
   * @param ecu zu Berechnung der Quelle/Ziel Busse
   * @return true, wenn mind. ein Bus ein FlexRay-Bus ist.
   */
  private static boolean isFlexRayTransformation(Zu1Transformation transformation, Configuration cfg, ECU ecu) {
    // addAll writes into the collection returned by getDestinationBusses; the merged set is read
    // only inside this method to test for a FlexRayChannel.
    Collection<Bus> busses = transformation.getDestinationBusses(cfg, ecu);
    busses.addAll(transformation.getSourceBusses(cfg, ecu));
    for (Bus destBus : busses) {
      if (destBus instanceof FlexRayChannel) {
        return true;
      }
    }
    return false;
  }

  /**
   * Ermittelt alle TransformationModule die betrachtet werden sollen. Falls o=Configuration wird jedes TransformationModule der übergebenen Konfiguration genommen. Sonst
   * wird das TransformationModule von o (bzw von seinen TModulen) genutzt.
   * @param fct Factory zum abfragen weiterer Objekte in der Konfiguration cfg
   * @param o zentrales Objekt (Configuration, ECU oder TransformationModule)
   * @return Collection von TransformationModule.
   */
  public static Collection<TransformationModule> getTModules(Factory fct, DBObject o) {
    Configuration cfg = fct.getConfiguration();
    Collection<TransformationModule> tModules = new HashSet<TransformationModule>();
    
    // For a Configuration argument, that object replaces the factory's configuration; every other
    // branch uses the factory configuration.
    if (o instanceof Configuration) {
      cfg = (Configuration) o;
      tModules.addAll(fct.readAllObjectsFromConfiguration(cfg, TransformationModule.class));
    } else if (o instanceof TransformationModule) {
      tModules.add((TransformationModule) o);
    } else {
      // Any argument that is not a Configuration, TransformationModule or ECU fails this
      // assertion.
      Assert.isTrue(o instanceof ECU);
      tModules.addAll(((ECU) o).getTransformationModules(cfg));
    }
    return tModules;
  }

  public static void checkSwitchRouter(Collection<TransformationModule> tModules, Configuration cfg, CheckMonitor monitor, AbstractCheck check) {    
    for (TransformationModule tm : tModules) {
      boolean isSwitch = false;
      boolean isRouter = false;
      for (ModuleInstance mod : tm.getModuleInstances()) {
        for (Port port : mod.getCPUAndSwitchPorts()) {
          // The flags only accumulate across all module instances; a module is flagged once it has
          // at least one switch port and at least one non-switch port.
          isRouter = isRouter || ! port.isSwitchPort();
          isSwitch = isSwitch || port.isSwitchPort(); 
        }
      }
      if (isSwitch && isRouter) {
        monitor.receiveResult(new CheckResult(check, cfg, tm, CheckResult.Status.ERROR, check.getName(), 
                String.format("Dem TModul %s sind sowohl CPU-Ports wie auch Switch-Ports angeschlossen", tm.getName())));        
      }
    }
  }

  /**
   * Überprüft die Subranges einer Transformation des übergebenen TransformationModules tm.
   * Pro Fehler, der gefunden wird, wird eine CheckResult-Errors auf dem monitor abgesetzt.
   * Geprüft wird auf:
   *  - Überlappungen am Ein- und Ausgang
   *  - Subbereiche mit Unterschiedlichen Signalen in S-Record und D-Record
   *  - Überlappungen der Signalpositionen im D-Record
   */
  public static void checkSubRanges(Configuration cfg, TransformationModule tm, CheckMonitor monitor, AbstractCheck check) {
    for (Transformation t : tm.getTransformations(cfg)) {
      for (SubTransformationRange range : t.getSubTransformationRanges()) {
        // Overlaps on the input side and the output side are reported separately, so a range can
        // produce two errors plus one per invalid subtransformation.
        Collection<SignalPosition> coll = range.getOverlappingPositions(cfg, CommNode.Direction.IN);
        if (! coll.isEmpty()) {
          monitor.receiveResult(new CheckResult(check, cfg, tm, CheckResult.Status.ERROR, check.getName(),
                  String.format("Bereich %s der Transformation %s  hat quellseitig Überschneidungen mit folgenden Signalen: %s", 
                          range.getName(), t.getName(), CollectionsOps.commaSeparatedList(coll))));
        }
        coll = range.getOverlappingPositions(cfg, CommNode.Direction.OUT);
        if (! coll.isEmpty()) {
          monitor.receiveResult(new CheckResult(check, cfg, tm, CheckResult.Status.ERROR, check.getName(),
                  String.format("Bereich %s der Transformation %s hat zielseitig Überschneidungen mit folgenden Signalen: %s", 
                           range.getName(), t.getName(), CollectionsOps.commaSeparatedList(coll))));
        }
        for (SubTransformation st : range.getInvalidSubTransformations(cfg)) {
            monitor.receiveResult(new CheckResult(check, cfg, tm, CheckResult.Status.ERROR, check.getName(),
                    String.format("Bereich %s der Transformation %s besitzt Unterschiede in Signalen für: %s", 
                             range.getName(), t.getName(), st.getSourceDestinationName())));
        }
        
      }      
      
      //ein Test, um Duplikate im Ziel eindeutig zu finden
      HashSet<SignalPosition> dstSigPos = new HashSet<SignalPosition>();
      // The first use of a destination position is kept; every further subtransformation with the
      // same position produces its own error. Three uses of one position give two errors.
      for (SubTransformation st : t.getSubTransformations(cfg)) {
        if (st.getDestinationSignalPosition() == null) {
          continue;
        }
        if (dstSigPos.contains(st.getDestinationSignalPosition())) {
          monitor.receiveResult(new CheckResult(check, cfg, tm, CheckResult.Status.ERROR, check.getName(),
                  String.format("Transformation %s besitzt Überlappung (mehrfache Verwendung) für Ziel: %s",
                          t.getName(), st.getDestinationSubInfo().getNameWithPosition())));
          // A duplicate position is already in the set, so adding it again is skipped.
          continue;
        }
        dstSigPos.add(st.getDestinationSignalPosition());
      }
    }    
  }


  /**
   * Überprüft für jedes Objekt in col ob der Attributwert die Bedingung einhält, daß für jedes col-Objekt der selbe Attributwert ref gesetzt ist.
   * @param ref AttributRef mit dem ein Attribut in col-Objekten ermittelt wird
   * @param col Objekte an denen für ref untersucht wird ob der Attributwert übereinstimmt
   * @param cfg die gewünschte Konfiguration
   * @param args optionale Parameter die bei ref.get genutzt werden.
   * @return true wenn die Bedingung erfüllt ist (auch bei leerem col).
   */
  private static boolean haveCommonValue(ConfigurableAttributeRef<?,?> ref, Collection<?> col, Configuration cfg, Object... args) {
    boolean isFirst = true;
    Object val = null;
    for (Object o : col) {
      Object nextval = null;
      // A null InheritedValue counts as the value null, so an object without the attribute equals
      // another object without it, but differs from one that has any value.
      InheritedValue<?> nextInval = ref.get(o, cfg, args);
      if (nextInval != null) {
        nextval = nextInval.getValue();
      } 

      // The first element only seeds the reference value; every later element is compared to it,
      // so one or zero elements always yield true.
      if (isFirst) {
        val = nextval;
        isFirst = false;
        continue;
      }
      
      if (! Equal.areObjectsEqual(val, nextval)) {
        return false;
      }      
    }
    return true;
  }

  /**
   * Überprüft für jedes Objekt in col ob der Attributwert die Bedingung einhält, daß jedes col-Objekt den Attributwert value besitzt.
   * @param ref AttributRef mit dem ein Attribut in col-Objekten ermittelt wird.
   * @param col Objekte an denen für ref untersucht wird ob der Attributwert übereinstimmt.
   * @param cfg die gewünschte Konfiguration.
   * @param value Wert, den das Attribut ref besitzen soll.
   * @param args optionale Parameter die bei ref.get genutzt werden.
   * @return true wenn die Bedingung erfüllt ist (auch bei leerem col).
   */
  private static boolean haveCertainValue(ConfigurableAttributeRef<?,?> ref, Collection<?> col, Configuration cfg, Object value, Object... args) {
    for (Object o : col) {
      Object nextval = null;
      InheritedValue<?> nextInVal = ref.get(o, cfg, args);
      if (nextInVal != null) {
        nextval = nextInVal.getValue();
      } 

      // Returns false on the first mismatch; an empty collection yields true, so a signal position
      // without destination triggerings never produces an error.
      if (! Equal.areObjectsEqual(value, nextval)) {
        return false;
      }      
    }
    return true;
  }
}
