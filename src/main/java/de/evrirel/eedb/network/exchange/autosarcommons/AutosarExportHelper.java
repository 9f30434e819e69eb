/*
 * Static helpers used by the AUTOSAR 3.2 and 4.1 exporters. They pick the busses each schema
 * version supports and compute FlexRay frame lengths and multiplex names and groups. They decide
 * whether an ECU sends or receives a message through signal transfers or gateway transformations,
 * and they validate CAN transport-protocol connections and collect multicast targets. They also
 * test secured and LIN traffic, trace transformation chains back to a real sender for K-matrix
 * symbols, write ADMIN-DATA special-data groups into XmlBeans objects by reflection, and pair send
 * and receive ports into connector maps. The only shared state is the SUPPORTED_BUSSES map, which
 * the static initializer fills once; every other method works only on its arguments and the
 * objects reachable from them.
 */
package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.InternalSignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.GeneralOptypeInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.CompuMethod;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuSignalPort;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EthernetCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarFunctionServiceNameDir;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.LOG;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.DatatypeConverter;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.ADMINDATA;
import org.autosar.schema.r40.REFERRABLESUBTYPESENUM;
import org.autosar.schema.r40.SD;
import org.autosar.schema.r40.SDG;
import org.autosar.schema.r40.SDGCAPTION;

@SuppressWarnings({"PMD", "JavadocMethod", "JavadocType", "JavadocVariable"})
public final class AutosarExportHelper {
    // Accessor names looked up by reflection in getOrCreateAdminData; the target XmlObject's
    // runtime class must declare methods with exactly these names.
    private static final String ADD_NEW_ADMINDATA = "addNewADMINDATA";
    private static final String GET_ADMINDATA = "getADMINDATA";
    private static final String IS_SET_ADMINDATA = "isSetADMINDATA";
    public static final BigDecimal TAUSEND = new BigDecimal("1000");
    // Colon separator used when building MAC and hex byte strings; getValidAddress replaces it
    // with an underscore.
    public static final String SEPARATOR = ":";
    // Underscore placed by getSeparator between a truncated identifier and its hash suffix.
    public static final String SEPARATOR_2 = "_";
    // Fixed leading bytes that getMacAddressFormat writes before the four bytes it takes from the
    // address.
    public static final String MAC_Prefix = "33:33";
    // Direction tokens compared with SignalTransfer.getDirection() and with the dir argument of
    // the send/receive checks; any other dir string never matches.
    public static final String SEND = "SEND";
    public static final String RECEIVE = "RECV";
    public static final String PHYSICAL = "Physical";
    public static final String FUNCTIONAL = "Functional";

  //Utility class: shouldn't have a public or default constructor!
  private AutosarExportHelper() {
  }

  // Schema version key into SUPPORTED_BUSSES.
  public enum ASRType {
    ASR32,
    ASR41
  }

  // Throwable used as a shared step counter rather than as an error: thereIsAnyTrafoPath calls
  // count() once per visited info across all recursion levels, and count() throws this same
  // instance once the total passes LIMIT. With counter starting at 0, the 502nd call sees 501 >
  // 500 and throws, so a search visits at most 501 infos.
  private static class EndlessLoop extends Throwable {
    private static final int LIMIT = 500;
    private int counter = 0;
    private void count() throws EndlessLoop {
      if (counter++ > LIMIT) {
        throw this;
      }
    }

  }//endless loop

  // Bus classes exported per schema version; ASR32 omits EthernetBus. The lists are filled once in
  // the static block, and getSupportedBusses matches subclasses of these entries as well.
  public static final Map<ASRType, List<Class<? extends Bus>>> SUPPORTED_BUSSES = new HashMap<>();

  static {
    SUPPORTED_BUSSES.put(ASRType.ASR32, new ArrayList<Class<? extends Bus>>());
    SUPPORTED_BUSSES.put(ASRType.ASR41, new ArrayList<Class<? extends Bus>>());
    SUPPORTED_BUSSES.get(ASRType.ASR32).add(LINBus.class);
    SUPPORTED_BUSSES.get(ASRType.ASR32).add(CANBus.class);
    SUPPORTED_BUSSES.get(ASRType.ASR32).add(FlexRayChannel.class);
    SUPPORTED_BUSSES.get(ASRType.ASR41).add(CANBus.class);
    SUPPORTED_BUSSES.get(ASRType.ASR41).add(FlexRayChannel.class);
    SUPPORTED_BUSSES.get(ASRType.ASR41).add(LINBus.class);
    SUPPORTED_BUSSES.get(ASRType.ASR41).add(EthernetBus.class);
  }

  // Keeps the input order and drops null elements and any element whose runtime class is not a
  // subtype of one of the version's bus classes. The break stops at the first matching class, so
  // each bus is added at most once. asrType must be one of the two keys, because the inner loop
  // iterates the list the map returns for it.
  public static <T> Collection<T> getSupportedBusses(Collection<T> busses, ASRType asrType) {
    Collection<T> goodBusses = new ArrayList<>();
    for (T bus : busses) {
      if (bus == null) {
        continue;
      }
      for (Class<? extends Bus> busClass : SUPPORTED_BUSSES.get(asrType)) {
        if (busClass.isAssignableFrom(bus.getClass())) {
          goodBusses.add(bus);
          break;
        }
      }
    }
    return goodBusses;
  }

  // Computes the frame length in bytes from its PDU timings. Each PDU covers bits pduPosition*8 to
  // that plus 8*length-1, and the update bit can extend the end further. The highest bit is turned
  // into bytes and padded to an even count. For example, a PDU at byte 2 with length 5 ends at bit
  // 16+40-1=55, giving 55/8+1=7 bytes, padded to 8. With no timings the result is 0.
  public static long getLengthForTransientFlexRayFrame(TransientFlexRayFrame tframe) {
    // The TreeSet uses PDUInst's own ordering, so timings that compare equal collapse into one
    // entry; the order does not affect the maximum.
    TreeSet<TransientFlexRayFrame.PDUInst> frameAsts = new TreeSet<>(tframe.getTimings());
    long lastBit = -1;
    int bitPosition;
    int lastPduBit;
    for (TransientFlexRayFrame.PDUInst pduInst : frameAsts) {
      bitPosition = pduInst.getPduPosition() * 8;
      lastPduBit = bitPosition + 8 * pduInst.getPdu().getLength().intValue() - 1;
      // An update bit can lie beyond the PDU payload, so it can also raise the last used bit.
      if (pduInst.getUpdateBitPosition() != null && pduInst.getUpdateBitPosition() > lastBit) {
        lastBit = pduInst.getUpdateBitPosition();
      }
      if (lastPduBit > lastBit) {
        lastBit = lastPduBit;
      }
    }
    long length = 0;
    // lastBit is still -1 only when there were no timings.
    if (lastBit != -1) {
      length = lastBit / 8 + 1;
      // Odd byte counts are rounded up to the next even number.
      if (length % 2 != 0) {
        length++;
      }
    }
    return length;
  }

  public static String getMUXExtension(SignalPosition pos) {
    return getMUXExtension(pos.getMultiplexCode());
  }

  // A null code denotes the static part; otherwise the code is shown as two digits, e.g. 5 gives
  // "_Mx05".
  public static String getMUXExtension(Integer muxCode) {
    return muxCode == null ? "_MxStatic" : "_Mx" + intToDualDecString(muxCode);
  }

  public static boolean isMuxPosition(CommonAutosarModel<?, ?> model, SignalPosition pos) {
    // True only for the active multiplexer selector position, not for positions that carry a
    // multiplex code.
    return pos.isActive(model.getCfg()) && pos.isMultiplexFlag();
  }

  public static boolean isMuxMsg(CommonAutosarModel<?, ?> model, Message msg) {
    return isMuxStructure(model, msg.getMessageStructure());
  }

  public static boolean isMuxStructure(CommonAutosarModel<?, ?> model, MessageStructure struct) {
    // Structures the model treats as secure are never reported as multiplexed, and a null
    // structure counts as not multiplexed.
    return struct != null && !model.isSecure(struct) && struct.hasMuxSignal(model.getCfg());
  }

  public static boolean isMuxStructureAndPosition(CommonAutosarModel<?, ?> model, SignalPosition sigPos) {
    return sigPos != null && isMuxStructure(model, sigPos.getMessageStructure()) && isMuxPosition(model, sigPos);
  }

  // Static positions have neither the selector flag nor a multiplex code. A null structure yields
  // an empty list.
  public static Collection<SignalPosition> getSignalPositionsStatic(Configuration cfg, MessageStructure struct) {
    Collection<SignalPosition> sigPositions = new ArrayList<>();
    if (struct == null) {
      return sigPositions;
    }
    for (SignalPosition sigPos : struct.getSignalPositions(cfg)) {
      if (isStatic(sigPos)) {
        sigPositions.add(sigPos);
      }
    }
    return sigPositions;
  }

  // Groups the dynamic positions by multiplex code and then adds the selector position to every
  // group. For example, A with code 1, B with code 2 and selector S give {1:[A,S], 2:[B,S]}. A
  // position with a code lands only in its code group even if flagged. If several positions carry
  // the flag, the last one seen is used. With no coded positions, the selector is not stored
  // anywhere. A null structure gives an empty map.
  public static PartitionMap<Integer, SignalPosition> getSignalPositionGroupDynamic(Configuration cfg, MessageStructure struct) {
    PartitionMap<Integer, SignalPosition> groupsMap = new PartitionMap<>();
    if (struct == null) {
      return groupsMap;
    }
    SignalPosition sigPosWithFlag = null;
    for (SignalPosition sigPos : struct.getSignalPositions(cfg)) {
      if(sigPos.getMultiplexCode() != null) {
        groupsMap.putPartitionElement(sigPos.getMultiplexCode(), sigPos);
      } else if (sigPos.isMultiplexFlag()) {
        sigPosWithFlag = sigPos;
      }
    }
    if (sigPosWithFlag != null) {
      for (Integer key : groupsMap.keySet()) {
        groupsMap.putPartitionElement(key, sigPosWithFlag);
      }
    }
    return groupsMap;
  }

  // A position is dynamic when it is the selector or belongs to a multiplex group.
  public static boolean isDynamic(SignalPosition sigPos) {
    return sigPos.isMultiplexFlag() || sigPos.getMultiplexCode() != null;
  }

	public static boolean isStatic(SignalPosition sigPos) {
		return !isDynamic(sigPos);
	}

  // Looks for an active signal transfer on this message's structure whose port reaches the bus for
  // this ECU, whose direction equals dir, and whose signal position passes the multiplex check. A
  // muxGroup of -1 acts as a wildcard that accepts any position. A message without a structure
  // never has a transfer.
  public static boolean hasSignalTransfer(Integer muxGroup,
      Bus bus, ECU ecu, Message msg, Configuration cfg, String dir, boolean isASR4) {
    MessageStructure struct = msg.getMessageStructure();
    if (struct == null) {
      return false;
    }
    for (StructureInfo info : struct.getInfos()) {
      if (info.getSignalTransfer() == null
              || info.getSignalTransfer().getPort() == null
              || !info.getSignalTransfer().getPort().getBusses(cfg, ecu).contains(bus)) {
        continue;
      }
      SignalTransfer transfer = info.getSignalTransfer();
      if ((transfer.getDirection().equals(SEND) && dir.equals(SEND))
              || (transfer.getDirection().equals(RECEIVE) && dir.equals(RECEIVE))) {
        // && binds tighter than ||, so the position must be non-null, and then either the wildcard
        // -1 or checkMuxLogic must hold.
        if (transfer.getSignalPosition() != null && (muxGroup != null && muxGroup == -1
                || checkMuxLogic(muxGroup, transfer.getSignalPosition(), isASR4))) {
          if (transfer.isActive(cfg)) {
            return true;
          }
        }
      }
    }
    return false;
  }


  // Looks for a gateway transformation, run by a module on this ECU, that moves this message
  // through the bus in direction dir. Infos owned by transfers, inactive infos and inactive owners
  // are skipped. Whole transformations check each sub-transformation. A free AusNSubTransformation
  // checks itself. A Zu1Transformation moves the whole message, so no signal position or multiplex
  // group is checked for it. Owner types not listed here are ignored.
  public static boolean hasTransformation(CommonAutosarModel<?, ?> model, Integer muxGroup, Bus bus,
		  ECU ecu, Message msg, Configuration cfg, String dir, boolean isASR4) {
    if (msg.getMessageStructure() == null) {
      return false;
    }
    SubTransformation subTrans;
    for (StructureInfo info : msg.getMessageStructure().getInfos()) {
      if (info.getOwner() == null
              || info.isTransferOwner()
              || !info.getOwner().getOwningModule().getECUs(cfg).contains(ecu)
              || !info.isActive(cfg)
              || !info.getOwner().isActive(cfg)) {
        continue;
      }
      // Auf1 and AusN are tested before AusNSubTransformation, so a sub-transformation info
      // reaches only the second branch.
      if ((info.getOwner() instanceof Auf1Transformation)
              || info.getOwner() instanceof AusNTransformation) {
        for (SubTransformation subTran : ((Transformation) info.getOwner()).getSubTransformations(cfg)) {
          if (isValidSourceSide(model, muxGroup, bus, ecu, msg, subTran, cfg, dir, isASR4)) {
            return true;
          }
          if (isValidTargetSide(model, muxGroup, bus, ecu, msg, subTran, cfg, dir, isASR4)) {
            return true;
          }
        }
      } else if (info.getOwner() instanceof AusNSubTransformation) {
        subTrans = (AusNSubTransformation) info.getOwner();
        if (isValidSourceSide(model, muxGroup, bus, ecu, msg, subTrans, cfg, dir, isASR4)) {
          return true;
        }
        if (isValidTargetSide(model, muxGroup, bus, ecu, msg, subTrans, cfg, dir, isASR4)) {
          return true;
        }
      } else if (info.getOwner() instanceof Zu1Transformation) {
        Zu1Transformation trafo = (Zu1Transformation) info.getOwner();
        // Receiving means this bus is on the source side and the source info describes this
        // message; sending means it is on the destination side. Both cases also need the opposite
        // side to have valid triggerings on its own busses.
        if((dir.equals(RECEIVE) && trafo.getSourceBusses(cfg, ecu).contains(bus)
        		&& isValidInfo(model, Collections.singleton(bus), trafo.getSourceInfo(), msg.getMessageStructure())
          			&& isValidSideInfo(model, trafo.getDestinationBusses(cfg, ecu), trafo.getDestinationInfo()))
        || (dir.equals(SEND) && trafo.getDestinationBusses(cfg, ecu).contains(bus)
        		&& isValidInfo(model, Collections.singleton(bus), trafo.getDestinationInfo(), msg.getMessageStructure())
        			&& isValidSideInfo(model, trafo.getSourceBusses(cfg, ecu), trafo.getSourceInfo()))) {
            return true;
        }
      }
    }
    return false;
  }

  // An info matches only when it refers to exactly this structure and the model confirms its
  // triggerings on the given busses; a null info never matches.
  private static boolean isValidInfo(CommonAutosarModel<?, ?> model, Collection<Bus> busses, AbstractInfo info, MessageStructure struct) {
  	return info != null
            && info.getStructure() != null
            && info.getStructure().equals(struct)
            && model.checkTrafoTriggerings(info, busses);
  }

  private static boolean isValidSideInfo(CommonAutosarModel<?, ?> model, Collection<Bus> busses, AbstractInfo info) {
  	return info != null && model.checkTrafoTriggerings(info, busses);
  }

  // Receive-direction test: the bus must be among the sub-transformation's source busses, and the
  // source info must describe this message. The parent transformation's destination side must have
  // triggerings, and the active source position must exist and pass the multiplex check, where -1
  // is a wildcard.
  private static boolean isValidSourceSide(CommonAutosarModel<?, ?> model, Integer muxGroup, Bus bus,
		  ECU ecu, Message msg, SubTransformation subTran, Configuration cfg, String dir, boolean isASR4) {
  	  Collection<Bus> destBusses = subTran.getTransformation().getDestinationBusses(cfg, ecu);
	  AbstractInfo destInfo = subTran.getTransformation().getDestinationInfo();
	  return (dir.equals(RECEIVE) && subTran.getSourceBusses(cfg, ecu).contains(bus)
		      && isValidInfo(model, Collections.singleton(bus), subTran.getSourceInfo(), msg.getMessageStructure())
		      && isValidSideInfo(model, destBusses, destInfo)
		      && subTran.getActiveSignalPosition(cfg, true) != null
		      && (muxGroup != null && muxGroup == -1
		      || checkMuxLogic(muxGroup, subTran.getActiveSignalPosition(cfg, true), isASR4)));
  }

  // Send-direction test. An AusN sub-transformation carries its own source side, and other
  // sub-transformations use the parent transformation's source busses and info. The destination
  // info must describe this message, and the active destination position must pass the multiplex
  // check.
  private static boolean isValidTargetSide(CommonAutosarModel<?, ?> model, Integer muxGroup, Bus bus,
		  ECU ecu, Message msg, SubTransformation subTran, Configuration cfg, String dir, boolean isASR4) {
		Collection<Bus> sourceBusses = subTran instanceof AusNSubTransformation
		        ? subTran.getSourceBusses(cfg, ecu) : subTran.getTransformation().getSourceBusses(cfg, ecu);
		AbstractInfo sourceInfo = subTran instanceof AusNSubTransformation
		        ? subTran.getSourceInfo() : subTran.getTransformation().getSourceInfo();
		return (dir.equals(SEND) && subTran.getDestinationBusses(cfg, ecu).contains(bus)
		      && isValidInfo(model, Collections.singleton(bus), subTran.getDestinationInfo(), msg.getMessageStructure())
		      && isValidSideInfo(model, sourceBusses, sourceInfo)
		      && subTran.getActiveSignalPosition(cfg, false) != null
		      && (muxGroup != null && muxGroup == -1
		      || checkMuxLogic(muxGroup, subTran.getActiveSignalPosition(cfg, false), isASR4)));
  }

  // For ASR4, the selector position belongs to every non-null group, and other positions must have
  // a code equal to muxGroup. For ASR3, only the code comparison applies. For example, group 3
  // against the selector is true for ASR4 and false for ASR3 unless the selector also carries code
  // 3.
  private static boolean checkMuxLogic(Integer muxGroup, SignalPosition sigPos, boolean isASR4) {
	  	if (isASR4) {
		  	return (sigPos.isMultiplexFlag() && muxGroup != null)
		  			|| (!sigPos.isMultiplexFlag() && ObjectUtilities.areObjectsEqual(muxGroup, sigPos.getMultiplexCode()));
	  	}
	  	  return ObjectUtilities.areObjectsEqual(muxGroup, sigPos.getMultiplexCode());
  }

  // Fills the caller-owned outputs without clearing them: sendingEcus collects short names of ECUs
  // that send the message in any valid group, and muxGroupToRecvEcus collects receiver names per
  // group. Both transfers and transformations count. Names are used as keys, so ECUs with equal
  // short names merge.
  public static void calculateSendRecvEcus(CommonAutosarModel<?, ?> model, Collection<ECU> ecusInThisBus, Bus bus, Message msg,
		  Set<Integer> validMuxGroups, Set<String> sendingEcus, Map<Integer, Set<String>> muxGroupToRecvEcus, boolean isASR4) {
		for (Integer mGroup : validMuxGroups) {
	        for (ECU ecu : ecusInThisBus) {
	          // An ECU already recorded as sender is not tested again for later groups, because
	          // the sender set is not kept per group.
	          if (!sendingEcus.contains(CommonAutosarElement.getShortNameFromElement(ecu))) {
	            if (hasSignalTransfer(mGroup, bus, ecu, msg, model.getCfg(), SEND, isASR4)
	                    || hasTransformation(model, mGroup, bus, ecu, msg, model.getCfg(), SEND, isASR4)) {
	                sendingEcus.add(CommonAutosarElement.getShortNameFromElement(ecu));
	            }
	          }
	          if (hasSignalTransfer(mGroup, bus, ecu, msg, model.getCfg(), RECEIVE, isASR4)
	                  || hasTransformation(model, mGroup, bus, ecu, msg, model.getCfg(), RECEIVE, isASR4)) {
	            // Creates the group's set on first use so receivers of different groups stay
	            // separate.
	            if (!muxGroupToRecvEcus.containsKey(mGroup)) {
	                muxGroupToRecvEcus.put(mGroup, new HashSet<String>());
	            }
	            muxGroupToRecvEcus.get(mGroup).add(CommonAutosarElement.getShortNameFromElement(ecu));
	          }
	        }
	      }
  }

  public static boolean includeSignals(Message msg) {
    // Signals are exported only for messages that have a structure and are neither TP nor CDD
    // frames.
    return !(msg.getMessageStructure() == null || msg.isTp() || msg.isCDDFrame());
  }

  // Formats with at least two digits and keeps only the last two characters, so 7 gives "07" and
  // 123 gives "23".
  public static String intToDualDecString(Integer val) {
    String s = String.format("%02d", val);
    if (s.length() > 2 ) {
      return s.substring(s.length() - 2);
    }
    return s;
  }

  // True as soon as one message qualifies under the single-message rule; an empty collection gives
  // false.
  public static boolean includeSignals(Collection<Message> messages) {
    for (Message message : messages) {
      if (includeSignals(message)) {
        return true;
      }
    }
    return false;
  }

  // Converts a decimal string to uppercase hex and writes exactly 16 hex digits in pairs joined by
  // colons. Missing digits are filled with '0' after the existing ones, and digits beyond the
  // sixteenth are dropped. For example, "255" becomes "FF", and the result is
  // "FF:00:00:00:00:00:00:00". Input that is not a decimal integer makes the BigInteger
  // constructor throw NumberFormatException.
  public static String convertToHexString(String i) {
    StringBuilder result = new StringBuilder();
    String toHex = new BigInteger(i, 10).toString(16).toUpperCase();
    char[] array = toHex.toCharArray();
    for (int j = 0; j < 16; j++) {
      result.append(j < array.length ? array[j] : "0");
      // A colon follows every odd index except the last, giving eight pairs and seven separators.
      if (j % 2 != 0 && j < 15) {
        result.append(SEPARATOR);
      }
    }
    return result.toString();
  }

  // True if any ASR 3.2 model element belongs to the ECU extract of the context; an empty list
  // gives false.
  public static boolean thereIsElementsInEcuExtract(AutosarExportContext32 _context, List<? extends AbstractModelElement> elements) {
    for (AbstractModelElement elem : elements) {
      if (elem.isInEcuExtract(_context)) {
        return true;
      }
    }
    return false;
  }

  // Same test for ASR 4.1 model elements.
  public static <T extends XmlObject> boolean thereIsElementsInEcuExtract(AutosarExportContext41 context, List<? extends de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement<T>> elements) {
    for (de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement<T> elem : elements) {
      if (elem.isInEcuExtract(context)) {
        return true;
      }
    }
    return false;
  }

  // Functional connections target the ECUs referenced by the target node. Multicast connections
  // target every ECU of matching multicast connections. Unicast connections target the target ECU
  // plus the node's referenced ECUs. The HashSet removes duplicates, so the order is unspecified.
  public static Collection<ECU> getTrgEcus(Configuration cfg, Collection<? extends TPMConnection> mConnections, TPMConnection tpConn) {
    Collection<ECU> trgEcus = new HashSet<>();
    if (tpConn.isFunctional()) { //TP_Switch
      trgEcus.addAll(tpConn.getTrgNode().getConnectionRefs());
    } else if (tpConn.isMulticast()) {
      trgEcus.addAll(getTrgEcusForMulticastConnection(cfg, mConnections, tpConn));
    } else { //Unicast
      trgEcus.add(tpConn.getTrgECU());
      trgEcus.addAll(tpConn.getTrgNode().getConnectionRefs());
    }
    return trgEcus;
  }

  // Collects, in first-seen order and without duplicates, the target ECU of each connection in
  // mConnections that matches the multicast connection. The multicast connection contributes only
  // if it is itself in the collection.
  public static List<ECU> getTrgEcusForMulticastConnection(Configuration cfg, Collection<? extends TPMConnection> mConnections, TPMConnection multicastConn) {
    List<ECU> trgEcus = new ArrayList<>();
    for (TPMConnection c : mConnections) {
      if (!isMulticastConnectionMatch(c, multicastConn)) {
        continue;
      }
      if (!trgEcus.contains(c.getChannel().getTrgEcu())) {
        trgEcus.add(c.getChannel().getTrgEcu());
      }
    }
    return trgEcus;
  }

  public static boolean isMulticastConnectionMatch(TPMConnection c, TPMConnection multicastConn) {
    // A match needs a multicast connection, the same channel type instance, a source ECU with an
    // equal name and the same target address.
    return c.isMulticast() && c.getChannel().getTPChannelType() == multicastConn.getChannel().getTPChannelType()
            && c.getChannel().getSrcEcu().getName().equals(multicastConn.getChannel().getSrcEcu().getName())
            && c.getTA() == multicastConn.getTA();
  }

  // CAN variant: the matched connections plus multicastConn itself supply their channel target
  // ECUs. For ASR4, the ECUs of each source node's target variant references are added too. The
  // contains checks keep ECUs unique, and the final sort uses ECU's natural ordering so callers
  // get a stable order.
  public static List<ECU> getTrgEcusForMulticastConnection(Configuration cfg, Collection<TPCANMConnection> mConnections, TPCANMConnection multicastConn, boolean isASR4) {
    List<ECU> trgEcus = new ArrayList<>();
    Collection<TPCANMConnection> multicastConnections = new ArrayList<>(findMatchMulticastConnections(cfg, mConnections, multicastConn, isASR4));
    multicastConnections.add(multicastConn);
    for (TPCANMConnection c : multicastConnections) {
      if (!trgEcus.contains(c.getChannel().getTrgEcu())) {
        trgEcus.add(c.getChannel().getTrgEcu());
      }
      if (isASR4) {
        for (TPChannelInstance inst : c.getSrcNode().getTrgVariantRefs()) {
          if (!trgEcus.contains(inst.getECU())) {
            trgEcus.add(inst.getECU());
          }
        }
      }
    }
    Collections.sort(trgEcus);
    return trgEcus;
  }

  // Returns the source-side or target-side ECUs of a multicast connection, taken from the source
  // node's variant references. If there are none, it falls back to the channel's own source or
  // target ECU. Unicast connections and connections without a source node give an empty list.
  public static Collection<ECU> getMulticastECUs(TPCANMConnection tpConn, boolean isSrc) {
    Collection<ECU> result = new ArrayList<>();
    if (tpConn.isMulticast() && tpConn.getSrcNode() != null) {
      Collection<TPChannelInstance> tpChannelInstances = isSrc ? tpConn.getSrcNode().getSrcVariantRefs() : tpConn.getSrcNode().getTrgVariantRefs();
      if (tpChannelInstances.isEmpty()) {
        result.add(isSrc ? tpConn.getChannel().getSrcEcu() : tpConn.getChannel().getTrgEcu());
      } else {
        for (TPChannelInstance tpChannelInstance : tpChannelInstances) {
          result.add(tpChannelInstance.getECU());
        }
      }
    }
    return result;
  }

  // The validity check is applied to multicastConn, not to each candidate. So the list is empty
  // whenever multicastConn is invalid; otherwise it holds every connection passing the CAN match,
  // including multicastConn if it is in mConnections.
  public static List<TPCANMConnection> findMatchMulticastConnections(Configuration cfg, Collection<TPCANMConnection> mConnections, TPCANMConnection multicastConn, boolean isASR4) {
    List<TPCANMConnection> res = new ArrayList<>();
    for (TPCANMConnection c : mConnections) {
      if (!isInvalidTPConnection(cfg, multicastConn, isASR4)
              && isMulticastConnectionMatch(c, multicastConn)) {
        res.add(c);
      }
    }
    return res;
  }

  private static boolean isMulticastConnectionMatch(TPCANMConnection c, TPCANMConnection multicastConn) {
    // The isEmpty checks come before iterator().next(), so the first-request name comparison never
    // reads an empty collection; connections without requests never match.
    return c.isMulticast()
            && c.getChannel().getTPChannelType() == multicastConn.getChannel().getTPChannelType()
              && c.getChannel().getSrcEcu().getName().equals(multicastConn.getChannel().getSrcEcu().getName())
              && !c.getRequests().isEmpty() && !multicastConn.getRequests().isEmpty()
              && c.getRequests().iterator().next().getName().equals(multicastConn.getRequests().iterator().next().getName())
              && c.getTA() == multicastConn.getTA();
  }

  // Finds the target-side node instance of the connection with the same channel type, located on
  // the ECU of the channel's target instance. Returns null when there is none.
  public static TPNodeInstance findTrgNodeInMulticastConnection(Configuration cfg, TPCANMConnection c) {
    for (TPNodeInstance nodeInst : c.getConnection().getTPNodeInstances(cfg, ECU.TPType.CAN)) {
      if (nodeInst.getTPSide(cfg) == TPChannelInstance.Side.TRG
              && nodeInst.getTPChannelType() == c.getTPChannelType()
              && nodeInst.getECU().equals(c.getChannel().getTrgTpChannelInst().getECU())) {
        return nodeInst;
      }
    }
    return null;
  }

  public static boolean isInvalidTPConnection(Configuration cfg, TPCANMConnection tpConn, boolean isASR4) {
    // The count rules run first, so both extra checks, which read the first request and response,
    // only run after the counts have passed.
    return isInvalidTPConnection(tpConn)
            || extraCheckInvalidTPUnicast(tpConn)
            || extraCheckInvalidTPMulticastConnection(cfg, tpConn, isASR4);
  }

  public static boolean isInvalidTPConnection(TPMConnection tpConn) {
    return isInvalidTPUnicast(tpConn) || isInvalidTPMulticast(tpConn);
  }

  // For unicast connections, the first request and the first response must both be valid TP
  // messages. The caller must guarantee both collections are non-empty, as isInvalidTPConnection
  // does.
  public static boolean extraCheckInvalidTPUnicast(TPCANMConnection tpConn) {
    if (!tpConn.isMulticast()) {
      TriggeredMessage reqMsg = tpConn.getRequests().iterator().next();
      TriggeredMessage respMsg = tpConn.getResponses().iterator().next();
      if (!isValidTPMsg(tpConn, reqMsg) || !isValidTPMsg(tpConn, respMsg)) {
        return true;
      }
    }
    return false;
  }

  // For multicast connections, the first request must be a valid TP message. If the connection has
  // a functional address, a request protocol id that is set must equal it. Without a functional
  // address, diagnostic and OBDC channel types are invalid.
  public static boolean extraCheckInvalidTPMulticastConnection(Configuration cfg, TPCANMConnection tpConn, boolean isASR4) {
    if (tpConn.isMulticast()) {
      Integer multicastAdd = tpConn.getConnection().getFunctionalAddress(cfg);
      TriggeredMessage msg = tpConn.getRequests().iterator().next();
      if (!isValidTPMsg(tpConn, msg)
              || (multicastAdd != null && msg.getProtocolId() != null && !msg.getProtocolId().equals(multicastAdd))
              || (multicastAdd == null && isDiagObdcTPChannelType(tpConn, isASR4))) {
        return true;
      }
    }
    return false;
  }

  public static boolean isInvalidTPUnicast(TPMConnection tpConn) {
    // Unicast requires hasOnlyOneRequest and hasOnlyOneResponse to hold.
    return !tpConn.isMulticast() && (!tpConn.hasOnlyOneRequest() || !tpConn.hasOnlyOneResponse());
  }

  public static boolean isInvalidTPMulticast(TPMConnection tpConn) {
    // Multicast requires a single request and no response at all.
    return tpConn.isMulticast() && (!tpConn.hasOnlyOneRequest() || !tpConn.hasNoResponse());
  }

  // ASR4 decides diagnosis from the channel type name or from the first request's DBC diagnostic
  // flags; ASR3 uses the channel name only. In both cases, a channel name starting with "OBDC",
  // ignoring case, also counts.
  public static boolean isDiagObdcTPChannelType(TPCANMConnection tpConn, boolean isASR4) {
    Message reqMsg = isASR4 && !tpConn.getRequests().isEmpty() ? tpConn.getRequests().iterator().next() : null;
    boolean isDiagnose = isASR4 ? isCANTPDiagnose(tpConn.getConnection(), reqMsg, null) : isTPDiagnose(tpConn.getTPChannelType());
    return isDiagnose || tpConn.getTPChannelType().getName().toUpperCase().startsWith("OBDC");
  }

  // A TP message is valid when its address type is not BOTH and matches the connection kind:
  // MULTICAST for multicast connections and UNICAST for unicast ones.
  public static boolean isValidTPMsg(TPCANMConnection tpConn, TriggeredMessage msg) {
    return msg.isTp()
            && msg.getAddressType() != Message.AddressType.BOTH
            && ((tpConn.isMulticast() && msg.getAddressType() == Message.AddressType.MULTICAST)
            || (!tpConn.isMulticast() && msg.getAddressType() == Message.AddressType.UNICAST));
  }

  // Callers derive the GUID from this list in its exact order, with the connection, request, bus
  // and channel type first and the sorted ECUs last; reordering any of these changes the generated
  // GUID.
  public static List<IDBObject> getUUIDsForTpElem(Bus bus, TPConnection tpConn, Message reqMsg, Collection<ECU> ecus) {
    //Create a collection of IDB Objects in order to make sure that the generated GUID is always the same!
    List<IDBObject> uuids = new ArrayList<>();
    uuids.add(tpConn);
    uuids.add(reqMsg);
    uuids.add(bus);
    uuids.add(tpConn.getTPChannelType());
    uuids.addAll(CommonAutosarModel.sort(ecus));
    return uuids;
  }

  // The ECUs come first, sorted, followed by connection and cluster; this order fixes the
  // resulting GUID.
  public static List<IDBObject> getUUIDsForTpFrNode(FlexRayCluster cluster, TPConnection connection, Collection<ECU> objects) {
    List<IDBObject> uuids = new ArrayList<>();
    uuids.addAll(CommonAutosarModel.sort(objects));
    uuids.add(connection);
    uuids.add(cluster);
    return uuids;
  }

  public static boolean isTPDiagnose(TPChannelType tpChannelType) {
    // Prefix test on the upper-cased name, so "Diagnose_X" matches.
    return tpChannelType.getName().toUpperCase().startsWith("DIAGNOSE");
  }

  public static boolean isCANTPDiagnose(TPConnection conn, Message reqMsg, Message respMsg) {
    // Either the channel type is diagnostic, or the request is a CAN diagnostic message and the
    // response is absent (null) or diagnostic too.
    return isTPDiagnose(conn.getTPChannelType()) || (isDiagnoseCanTpMsg(reqMsg) && (respMsg == null || isDiagnoseCanTpMsg(respMsg)));
  }

  private static boolean isDiagnoseCanTpMsg(Message msg) {
    // Any of the three DBC diagnostic flags on a CANMessage qualifies; other message types never
    // do.
    return msg != null && msg instanceof CANMessage && (((CANMessage) msg).isDBCDiagRequest() || ((CANMessage) msg).isDBCDiagResponse() || ((CANMessage) msg).isDBCDiagState());
  }

  // Starts from the multicast connection's own DCM flag and ANDs in the flag of every matching
  // connection, so the result is true only if all of them are DCM type.
  public static boolean isDcmMulticastConnection(Collection<TPDoIPMConnection> mConnections, TPDoIPMConnection multicastConn) {
    boolean dcmType = multicastConn.isDcmType();
    for (TPDoIPMConnection c : mConnections) {
      if (isMulticastConnectionMatch(c, multicastConn)) {
        dcmType = dcmType && c.isDcmType();
      }
    }
    return dcmType;
  }

  // Keeps ECUs connected to at least one TP bus of the element; the set holds each ECU once even
  // when several busses match.
  public static Collection<ECU> filterBusConnectedEcus(Configuration cfg, ITPNetElement netElem, Collection<ECU> ecus) {
    Collection<ECU> res = new HashSet<>();
    for (ECU ecu : ecus) {
      for (Bus bus : netElem.getTpBusses(cfg)) {
        if (ecu.getBusses(cfg).contains(bus)) {
          res.add(ecu);
        }
      }
    }
    return res;
  }

  // Returns the element's TP busses that this ECU is connected to in the configuration.
  public static Collection<Bus> getTPBussesForEcu(Configuration cfg, ITPNetElement netElem, ECU ecu) {
    Collection<Bus> res = new HashSet<>();
    for (Bus bus : netElem.getTpBusses(cfg)) {
      if (ecu.getBusses(cfg).contains(bus)) {
        res.add(bus);
      }
    }
    return res;
  }

  // True if any message is a TP message; empty input gives false.
  public static boolean isTP(Collection<? extends Message> messages) {
    for (Message msg : messages) {
      if (msg.isTp()) {
        return true;
      }
    }
    return false;
  }

  // Replaces every colon with an underscore, e.g. "fe80::1" becomes "fe80__1".
  public static String getValidAddress(String ipAd) {
    String result = ipAd;
    result = result.replace(SEPARATOR, "_");
    return result;
  }

  // Builds a six-byte MAC from the last two colon groups of a fully written address, after the
  // fixed prefix. For example, "FF02:0:0:0:0:1:FF00:0001" gives "33:33:FF:00:00:01". Input with
  // fewer than eight groups, or last groups shorter than four characters, throws an index
  // exception.
  public static String getMacAddressFormat(String address) {
    String ad = address.toUpperCase();
    StringBuilder result = new StringBuilder(MAC_Prefix);
    String[] group = ad.split(SEPARATOR);
    String aux;
    for (int i = 6; i < 8; i++) {
      aux = group[i].substring(0, 2);
      result.append(SEPARATOR).append(aux);
      aux = group[i].substring(2, 4);
      result.append(SEPARATOR).append(aux);
    }
    return result.toString();
  }


  // One frame per instance in the same order; frames used by several instances appear several
  // times.
  public static List<EthernetFrame> getEthernetFrames(List<EthernetFrameInstance> ethFrameInstances) {
    List<EthernetFrame> result = new ArrayList<>();
    for (EthernetFrameInstance ethernetFrameInstance : ethFrameInstances) {
      result.add(ethernetFrameInstance.getFrame());

    }
    return result;
  }

  /**
   * This method provides the information if the IP address is related to this specific EthernetCommunicationConnector
   * or not, i.e. whether it is one of the addresses of the connector's bus/ECU connection.
   *
   * @param connector, connector that is tested
   * @param ipAddress, ip address given
   * @return true if the ipAddress is match with this connector, otherwise false
   */
  public static boolean isIpAddressRelatedToThisConnector(EthernetCommunicationConnector connector, String ipAddress) {
    return connector.getAddressesInThisBusEcuConnection().contains(ipAddress);
  }

  // The busses come first, then port, module and ECU; the list order is part of the GUID input.
  public static List<IDBObject> getUUIDsForCouplingPort(ECU ecu, Collection<Bus> busses, Port port) {
    //Create a collection of IDB Objects in order to make sure that the generated GUID is always the same!
    List<IDBObject> uuids = new ArrayList<>();
    uuids.addAll(busses);
    uuids.add(port);
    uuids.add(port.getModule());
    uuids.add(ecu);
    return uuids;
  }

  // Direction comes from whether the transfer is a sender. The transfer counts only when its
  // processing module is among the FBlocks the model finds for this signal in that direction;
  // without a module it never counts.
  public static boolean isRelevantTCPServerCommunication(AutosarExportModel41 model, SignalTransfer transfer) {
    Signal signal = transfer.getSignal();
    IAutosarFunctionServiceNameDir.Direction dir = transfer.isSender() ? IAutosarFunctionServiceNameDir.Direction.Tx : IAutosarFunctionServiceNameDir.Direction.Rx;
    return transfer.getProcessingModule() != null && model.getFBlockForServiceSignal(signal, dir).contains(transfer.getProcessingModule());
  }

  // Request/response style is needed when the service has request calls, getters or setters.
  public static boolean isServiceTypeMethodRelevant(Configuration cfg, Service service) {
    return !service.getRemoteProcedureCalls(cfg, RemoteProcedureCall.MethodType.REQUEST).isEmpty()
            || !service.getProperties(cfg, Property.FieldType.GETTER).isEmpty()
            || !service.getProperties(cfg, Property.FieldType.SETTER).isEmpty();
  }

  // Fire-and-forget style is needed only when such remote procedure calls exist.
  public static boolean isServiceTypeFireForgetMethodRelevant(Configuration cfg, Service service) {
    return !service.getRemoteProcedureCalls(cfg, RemoteProcedureCall.MethodType.FIREANDFORGET).isEmpty();
  }

  // Event style is needed for events or notifier properties.
  public static boolean isServiceTypeEventRelevant(Configuration cfg, Service service) {
    return !service.getEvents(cfg).isEmpty() || !service.getProperties(cfg, Property.FieldType.NOTIFIER).isEmpty();
  }

  // Applies only to structures the model treats as secure. It builds per-direction maps from
  // signal position to the ECUs that transfer it on the given busses. When testedEcu is set, only
  // that ECU is recorded. The CRC and BZ positions are then checked for shared ECUs. A null
  // direction accepts either map, SEND or RECV selects one, and any other string gives false.
  public static boolean isActiveSecureMessage(CommonAutosarModel<?, ?> model, Collection<Bus> busses,
		  Message msg, ECU testedEcu, String direction) {
    Configuration cfg = model.getCfg();
    MessageStructure struct = msg.getMessageStructure();
  	if (!model.isSecure(struct)) {
      return false;
    }
    SignalPosition crcXorSigPos = model.getCRCSignal(cfg, struct);
    SignalPosition bzSigPos = model.getBZSignal(cfg, struct);
    Map<SignalPosition, Set<ECU>> sendMap = new HashMap<>();
    Map<SignalPosition, Set<ECU>> recvMap = new HashMap<>();
    Collection<AbstractTransfer> transfers = struct.getTransfers(cfg, busses, null);
    for (AbstractTransfer transfer : transfers) {
	    AbstractProcessingModule<? extends AbstractTransfer> owningModule = transfer.getOwningModule();
    	Map<SignalPosition, Set<ECU>> map = transfer.isDirectionSend() ? sendMap : recvMap;
    	// A transfer is recorded only if its module's ECUs reach one of the busses through the
    	// transfer port and, when testedEcu is set, testedEcu is among them.
    	if (checkEcuAndBusRestriction(cfg, owningModule, Collections.singleton(transfer.getPort()), busses, testedEcu)) {
    		updateSigPosEcuMap(map, transfer.getSignalPosition(), getValidEcusForModule(cfg, owningModule, Collections.singleton(transfer.getPort()), busses), testedEcu);
    	}
    }
    if (direction == null && (intersect(sendMap, crcXorSigPos, bzSigPos)
    			|| intersect(recvMap, crcXorSigPos, bzSigPos))) {
    		return true;
    }
    if (direction != null && direction.equals(SEND) && intersect(sendMap, crcXorSigPos, bzSigPos)) {
		return true;
    }
    if (direction != null && direction.equals(RECEIVE) && intersect(recvMap, crcXorSigPos, bzSigPos)) {
    		return true;
    }
    return false;
  }

  // Requires both CRC and BZ entries with shared ECUs. It then looks for a position whose ECUs
  // overlap with the CRC ECUs and the BZ ECUs in at least one common ECU.
  private static boolean intersect(Map<SignalPosition, Set<ECU>> map, SignalPosition crcXorSigPos, SignalPosition bzSigPos) {
      if (!containsCrcBzSignals(map, crcXorSigPos, bzSigPos)) {
          return false;
      }
      for (SignalPosition pos : map.keySet()) {
          List<ECU> listA = CollectionsOps.intersect(map.get(crcXorSigPos), map.get(pos));
          List<ECU> listB = CollectionsOps.intersect(map.get(bzSigPos), map.get(pos));
          if (!CollectionsOps.intersect(listA, listB).isEmpty()) {
              return true;
          }
      }
      return false;
  }

  // Both signal positions must be present with non-empty ECU sets that have at least one ECU in
  // common.
  private static boolean containsCrcBzSignals (Map<SignalPosition, Set<ECU>> map, SignalPosition crcXorSigPos, SignalPosition bzSigPos) {
      if (map.containsKey(crcXorSigPos) && map.containsKey(bzSigPos)
              && !map.get(crcXorSigPos).isEmpty() && !map.get(bzSigPos).isEmpty()
              && !CollectionsOps.intersect(map.get(crcXorSigPos), map.get(bzSigPos)).isEmpty()) {
          return true;
      }
      return false;
  }

  // The key is created even when no ECU gets added, so an empty set can appear;
  // containsCrcBzSignals treats an empty set like a missing one. With ecuToCheck set, only that
  // ECU is stored, and only if it is in the valid list.
  private static void updateSigPosEcuMap (Map<SignalPosition, Set<ECU>> map,
		  SignalPosition pos, List<ECU> ecus, ECU ecuToCheck) {
      if (!map.containsKey(pos)) {
    	  map.put(pos, new HashSet<ECU>());
      }
      if (ecuToCheck == null) {
    	  map.get(pos).addAll(ecus);
      } else {
    	  if (ecus.contains(ecuToCheck)) {
    		  map.get(pos).add(ecuToCheck);
    	  }
      }
  }

  // Returns each ECU of the module that some given port links to a valid bus; the break keeps each
  // ECU in the list at most once.
  private static List<ECU> getValidEcusForModule (Configuration cfg, Module module, Collection<Port> ports, Collection<Bus> validBusses) {
	  List<ECU> validEcus = new ArrayList<> ();
	  Set<ECU> ecus = module.getECUs(cfg);
	  for (ECU ecu : ecus) {
		  for (Port port : ports) {
			  if (!CollectionsOps.intersect(port.getBusses(cfg, ecu), validBusses).isEmpty()) {
				  validEcus.add(ecu);
				  break;
			  }
		  }
	  }
	  return validEcus;
  }

  private static boolean checkEcuAndBusRestriction (Configuration cfg, Module module, Collection<Port> ports, Collection<Bus> validBusses, ECU testedEcu) {
	// A null testedEcu means there is no ECU restriction.
	return testedEcu == null || getValidEcusForModule(cfg, module, ports, validBusses).contains(testedEcu);
  }

  // A slave is valid right away if the bus has diagnostic frames. Otherwise, within each LIN
  // frame, it records for every signal position whether the slave or the other side sends or
  // receives it. It returns true when one side sends a position the other side receives. For
  // example, the slave sends P and a master transformation receives P, so there is a match.
  public static boolean isValidSlave(Configuration cfg, ECU linSlaveEcu, LINBus bus) {
      if (!bus.getLINDiagnosticFrames(cfg).isEmpty()) {
          return true;
      }
      Collection<ECU> linMasterECUs = bus.getLinMasters(cfg);
      boolean isSlaveSide;
      Map<SignalPosition, Boolean> senders = new HashMap<>();
      Map<SignalPosition, Boolean> receivers = new HashMap<>();
      Map<SignalPosition, Boolean> map;
      for (LINFrame frame : bus.getLINFrames(cfg)) {
          if (frame.getMessageStructure() == null) {
              continue;
          }
          for (StructureInfo info : frame.getMessageStructure().getInfos()) {
              if (info.getOwner() == null) {
                  continue;
              }
              if (info.isTransferOwner()) {
                  SignalTransfer transfer = (SignalTransfer) info.getOwner();
                  SignalPosition signalPosition = transfer.getSignalPosition();
                  if (signalPosition != null
                          && transfer.getPort() != null
                          && isValidInfo(cfg, linMasterECUs, linSlaveEcu, bus, Collections.singleton(transfer.getPort()))) {
                      // Positions handled by a module on the slave ECU are marked true; all other
                      // modules count as the opposite side.
                      isSlaveSide = transfer.getOwningModule().getECUs(cfg).contains(linSlaveEcu);
                      map = transfer.isDirectionSend() ? senders : receivers;
                      // The new position is checked against the opposite-direction map before it
                      // is stored, so a pair is found whichever side comes first. A later put for
                      // the same position overwrites the earlier side flag.
                      if (isThereMatch(transfer.isDirectionSend() ? receivers : senders, Collections.singleton(signalPosition), isSlaveSide)) {
                          return true;
                      }
                      map.put(signalPosition, isSlaveSide);
                  }
              } else if (info.isDestInfoTrafoOwner()) {
                  Transformation trafo = (Transformation) info.getOwner();
                  if (isValidInfo(cfg, linMasterECUs, linSlaveEcu, bus, trafo.getDestinationPorts())) {
                      isSlaveSide = trafo.getOwningModule().getECUs(cfg).contains(linSlaveEcu);
                      Collection<SignalPosition> activeSignalPositions = trafo.getActiveSignalPositions(cfg, false);
                      if (isThereMatch(receivers, activeSignalPositions, isSlaveSide)) {
                          return true;
                      }
                      for (SignalPosition sigPos : activeSignalPositions) {
                          senders.put(sigPos, isSlaveSide);
                      }
                  }
              } else if (info.getOwner() instanceof Transformation) {
                  Transformation trafo = (Transformation) info.getOwner();
                  if (isValidInfo(cfg, linMasterECUs, linSlaveEcu, bus, trafo.getSourcePorts())) {
                      isSlaveSide = trafo.getOwningModule().getECUs(cfg).contains(linSlaveEcu);
                      Collection<SignalPosition> activeSignalPositions = trafo.getActiveSignalPositions(cfg, true);
                      if (isThereMatch(senders, activeSignalPositions, isSlaveSide)) {
                          return true;
                      }
                      for (SignalPosition sigPos : activeSignalPositions) {
                          receivers.put(sigPos, isSlaveSide);
                      }
                  }
              } else {
                  // A sub-transformation reads its active source position from this frame and is
                  // recorded as a receiver.
                  SubTransformation subTrafo = (SubTransformation) info.getOwner();
                  SignalPosition sigPos = subTrafo.getActiveSignalPosition(cfg, true);
                  if (sigPos == null || !isValidInfo(cfg, linMasterECUs, linSlaveEcu, bus, Collections.singleton(subTrafo.getSourcePort()))) {
                      continue;
                  }
                  isSlaveSide = subTrafo.getTransformation().getOwningModule().getECUs(cfg).contains(linSlaveEcu);
                  if (isThereMatch(senders, Collections.singleton(sigPos), isSlaveSide)) {
                      return true;
                  }
                  receivers.put(sigPos, isSlaveSide);
              }
          }
          // The maps are cleared per frame, so a sender and a receiver must meet within the same
          // LIN frame.
          senders.clear();
          receivers.clear();
      }
      return false;
  }

  // True when any given port connects the bus for any master ECU or for the slave ECU.
  private static boolean isValidInfo(Configuration cfg, Collection<ECU> linMasterECUs, ECU linSlaveEcu, LINBus bus, Collection<Port> ports) {
      Set<ECU> allEcus = new HashSet<>(linMasterECUs);
      allEcus.add(linSlaveEcu);
      for (Port port : ports) {
          for (ECU ecu : allEcus) {
              if (port.getBusses(cfg, ecu).contains(bus)) {
                  return true;
              }
          }
      }
      return false;
  }

  // A match needs an equal position whose stored side differs from isSlaveSide, so a slave sender
  // pairs with a non-slave receiver and the other way round.
  private static boolean isThereMatch(Map<SignalPosition, Boolean> currentMap, Collection<SignalPosition> sigPositions, boolean isSlaveSide) {
      for (SignalPosition pos : currentMap.keySet()) {
          for (SignalPosition pos2 : sigPositions) {
              if (pos.equals(pos2)  && ((currentMap.get(pos) && !isSlaveSide)
                                     || (!currentMap.get(pos) && isSlaveSide))) {
                  return true;
              }
          }
      }
      return false;
  }

  // Passes a gateway source when its destination side is missing, reaches a MOST bus for an FBlock
  // optype call, or has its structure triggered on a destination bus with the sub-info's signal
  // triggered where present.
  public static boolean checkSourceTrafoFilter(CommonAutosarModel<?, ?> model, ECU ecu, Transformation trafo, SubTransformation subTrafo) {
      AbstractInfo destinationInfo = trafo.getDestinationInfo();
      AbstractSubInfo destinationSubInfo = subTrafo != null ? subTrafo.getDestinationSubInfo() : null;
      if (destinationInfo == null) {
          return true;
      }
      Configuration cfg = model.getCfg();
      Collection<Bus> destinationBusses = trafo.getDestinationBusses(cfg, ecu);
      Signal signal;
      OptypeCall destOptypeCall = destinationInfo.getOptypeCall();
      if (destOptypeCall != null) {
          if (checkMost(destinationInfo, destinationBusses)) {
              return true;
          }
      } else if (destinationInfo.getStructure() != null) {
          signal = destinationSubInfo != null ? destinationSubInfo.getSignal() : null;
          if (checkSignalTriggeringTrafoFilter(cfg, destinationInfo.getStructure(), signal, destinationBusses)) {
              return true;
          }
      }
      return false;
  }

  // Mirror of the source filter. AusN transformations take their source side from the
  // sub-transformation, so a missing sub-transformation means no source info and the filter
  // passes.
  public static boolean checkDestinationTrafoFilter(CommonAutosarModel<?, ?> model, ECU ecu, Transformation trafo, SubTransformation subTrafo) {
      AbstractInfo sourceInfo = trafo instanceof AusNTransformation ? (subTrafo != null ? subTrafo.getSourceInfo() : null) : trafo.getSourceInfo();
      AbstractSubInfo sourceSubInfo = subTrafo != null ? subTrafo.getSourceSubInfo() : null;
      if (sourceInfo == null) {
          return true;
      }
      Configuration cfg = model.getCfg();
      Collection<Bus> sourceBusses = trafo instanceof AusNTransformation ? (subTrafo != null ? subTrafo.getSourceBusses(cfg, ecu) : new ArrayList<Bus>()) : trafo.getSourceBusses(cfg, ecu);
      Signal signal;
      OptypeCall sourceOptypeCall = sourceInfo.getOptypeCall();
      if (sourceOptypeCall != null) {
          if (checkMost(sourceInfo, sourceBusses)) {
              return true;
          }
      } else if (sourceInfo.getStructure() != null) {
          signal = sourceSubInfo != null ? sourceSubInfo.getSignal() : null;
          if (checkSignalTriggeringTrafoFilter(cfg, sourceInfo.getStructure(), signal, sourceBusses)) {
              return true;
          }
      }
      return false;
  }

  // Passes when the structure has no messages in the configuration. Otherwise, some message must
  // be triggered on a triggering-capable bus, with the signal's triggering active if a signal is
  // given, or be a LIN frame on a LIN bus.
  private static boolean checkSignalTriggeringTrafoFilter(Configuration cfg, MessageStructure struct, Signal signal, Collection<Bus> busses) {
      Collection<Message> messages = struct.getMessagesInConfiguration(cfg);
      if (messages.isEmpty()) {
          return true;
      }
      MessageTriggering msgTrig;
      for (Bus bus : busses) {
          for (Message message : messages) {
              if (bus instanceof BusWithMessageTriggerings && message instanceof TriggeredMessage) {
                  msgTrig = ((TriggeredMessage) message).getMessageTriggering(cfg, (BusWithMessageTriggerings) bus);
                  if (msgTrig != null && (signal == null || msgTrig.findActiveSignalTriggering(cfg, signal) != null)) {
                      return true;
                  }
              } else if (bus instanceof LINBus && message instanceof LINFrame && ((LINFrame) message).getBusses(cfg).contains(bus)) {
                  return true;
              }
          }
      }
      return false;
  }

  // Maps each symbol to its K-matrix text; constants not listed here give null.
  public static String getSymbol(KMatrixSymbol s) {
      switch (s) {
          case SENDER:
              return "S";
          case RECEIVER:
              return "E";
          case ZERO:
              return "0";
          case STAR_SENDER:
              return "S*";
          case STAR_RECEIVER:
              return "E*";
          case STAR_ZERO:
              return "0*";
          case NO_SYMBOL:
              return " ";
          default:
              return null;
      }
  }

  // Chooses the K-matrix symbol for a gatewayed signal. On the source side, it gives STAR_RECEIVER
  // when the destination side exists and is not a MOST optype, or does reach a MOST bus; otherwise
  // RECEIVER. On the destination side, it gives STAR_SENDER or STAR_ZERO depending on whether a
  // real sender feeds the value; unconditioned cases give SENDER. For any trafo other than Zu1,
  // subTrafo must be non-null.
  public static KMatrixSymbol getZeroSignalSymbol(Configuration cfg, Transformation trafo, SubTransformation subTrafo, SignalPosition destSigPos, boolean isSourceSide) {
      if (isSourceSide) {
          if (trafo instanceof Zu1Transformation) {
              // Because destination info must be non-null, the null alternative inside the
              // brackets never holds; in effect, STAR_RECEIVER needs non-optype destination info
              // or a reachable MOST bus.
              return (trafo.getDestinationInfo()) != null && (trafo.getDestinationInfo() == null || !(trafo.getDestinationInfo() instanceof AbstractOptypeInfo)
                      || checkMost(trafo.getDestinationInfo(), trafo.getDestinationBusses(cfg))) ? KMatrixSymbol.STAR_RECEIVER : KMatrixSymbol.RECEIVER;
          } else {
              // With the destination info known to be non-null, this requires a destination
              // sub-info, and that sub-info must either not be an optype sub-info or reach a MOST
              // bus.
              return (subTrafo.getDestinationInfo() != null && (subTrafo.getDestinationInfo() == null || subTrafo.getDestinationSubInfo() != null)
                      && (subTrafo.getDestinationInfo() == null || subTrafo.getDestinationSubInfo() == null || !(subTrafo.getDestinationSubInfo() instanceof AbstractOptypeSubInfo)
                      || checkMost(subTrafo.getDestinationInfo(), subTrafo.getDestinationBusses(cfg))))
                      ? KMatrixSymbol.STAR_RECEIVER : KMatrixSymbol.RECEIVER;
          }
      } else {
          if (trafo instanceof Zu1Transformation) {
              if (trafo.getSourceInfo() == null) {
                  return KMatrixSymbol.SENDER;
              }
              // Zu1 copies the whole message, so the destination position itself is traced back
              // through the source busses.
              return thereIsRealSender(cfg, trafo.getSourceBusses(cfg), destSigPos, trafo.getSourceInfo()) ? KMatrixSymbol.STAR_SENDER : KMatrixSymbol.STAR_ZERO;
          } else {
              boolean isKopType = subTrafo.getType() == SubTransformation.Type.KOP;
              // Only KOP sub-transformations with a full source side are traced from their source
              // position; other sub-transformations produce the value themselves and count as
              // SENDER.
              return (subTrafo.getSourceInfo() != null && subTrafo.getSourceSubInfo() != null && isKopType)
                      ? (thereIsRealSender(cfg, trafo.getSourceBusses(cfg), (subTrafo.getSourceSubInfo()).getSignalPosition(), subTrafo.getSourceInfo()) ? KMatrixSymbol.STAR_SENDER : KMatrixSymbol.STAR_ZERO)
                      : KMatrixSymbol.SENDER;
          }
      }
  }

  public static boolean checkMost(AbstractInfo info, Collection<Bus> busses) {
      // True only for info with an FBlock and an optype call when at least one bus is a MOSTBus.
      if (info.getFBlock() != null && info.getOptypeCall() != null) {
          for (Bus bus : busses) {
              if (bus instanceof MOSTBus) {
                  return true;
              }
          }
      }
      return false;
  }

  // Decides whether a value at this position really comes from an ECU. It first looks for an
  // active sending transfer on a shared bus. Otherwise it follows transformation chains backwards.
  // A null position, no path, or more than EndlessLoop.LIMIT visited infos all give false.
  private static boolean thereIsRealSender(Configuration cfg, Collection<Bus> finalSourceBusses, SignalPosition finalSourceSignalPos, AbstractInfo finalSourceInfo) {
      if (finalSourceSignalPos == null) {
          return false;
      }
      Collection<StructureInfo> transferInfos = new HashSet<>();
      Collection<StructureInfo> trafoInfos = new HashSet<>();
      initVariables(cfg, transferInfos, trafoInfos, finalSourceSignalPos);
      if (findSignalTransfer(cfg, finalSourceBusses, finalSourceSignalPos, transferInfos)) {
          return true;
      }
      try {
          // One counter instance serves the whole search, so the limit bounds total work across
          // all branches, not only depth.
          if (!thereIsAnyTrafoPath(cfg, trafoInfos, new EndlessLoop(), finalSourceBusses, finalSourceInfo, finalSourceSignalPos)) {
              return false;
          }
      } catch (EndlessLoop e) {
          System.out.println("endless loop for: " + finalSourceSignalPos.toString());
          return false;
      }
      return true;
  }

  private static boolean thereIsCommonBusses(Collection<Bus> sourceBusses, Collection<Bus> destBusses) {
      // Works on a copy so neither input collection is modified.
      HashSet<Bus> busses = new HashSet<>(destBusses);
      busses.retainAll(sourceBusses);
      return !busses.isEmpty();
  }

  // Single pass that splits the owning structure's infos into active sending transfers and active
  // transformations that write into the structure; infos without an owner are skipped.
  private static void initVariables(Configuration cfg, Collection<StructureInfo> transferInfos, Collection<StructureInfo> trafoInfos, SignalPosition sigPos) {
      for (StructureInfo info : sigPos.getOwner().getInfos()) {
          if (info.getOwner() == null) {
              continue;
          }
          if (info.isTransferOwner()) {
              if (((AbstractTransfer) info.getOwner()).isDirectionSend() && info.getOwner().isActive(cfg)) {
                  transferInfos.add(info);
              }
          } else if (info.isDestInfoTrafoOwner() && info.getOwner().isActive(cfg)) {
              trafoInfos.add(info);
          }
      }
  }

  // Active send-direction transfers on the structure that owns the position.
  private static Collection<StructureInfo> getTransferInfos(Configuration cfg, SignalPosition sigPos) {
      Collection<StructureInfo> transferInfos = new HashSet<>();
      for (StructureInfo info : sigPos.getOwner().getInfos()) {
          if (info.getOwner() == null || !(info.isTransferOwner() && ((AbstractTransfer)info.getOwner()).isDirectionSend() && info.getOwner().isActive(cfg))) {
              continue;
          }
          transferInfos.add(info);
      }
      return transferInfos;
  }

  // Active transformations whose destination side writes into the structure that owns the
  // position.
  private static Collection<StructureInfo> getTrafoInfos(Configuration cfg, SignalPosition sigPos) {
      Collection<StructureInfo> trafoInfos = new HashSet<>();
      for (StructureInfo info : sigPos.getOwner().getInfos()) {
          if (info.getOwner() != null && !info.isTransferOwner() && info.isDestInfoTrafoOwner() && info.getOwner().isActive(cfg)) {
              trafoInfos.add(info);
          }
      }
      return trafoInfos;
  }

  // A structure carries many positions, so a transfer only counts if its own sub-info position is
  // exactly the wanted one and its port shares a bus with the given busses.
  private static boolean findSignalTransfer(Configuration cfg, Collection<Bus> sourceBusses, SignalPosition sourceSignalPos, Collection<StructureInfo> transferInfos) {
      SignalTransfer transfer;
      for (StructureInfo info : transferInfos) {
          if (info.getOwner() == null) {
              continue;
          }
          transfer = (SignalTransfer) info.getOwner();
          if (transfer.getPort() != null
                  && transfer.getSubInfo().getSignalPosition().equals(sourceSignalPos)
                  && thereIsCommonBusses(transfer.getPort().getBusses(cfg), sourceBusses)) {
              return true;
          }
      }
      return false;
  }

  // Returns the first sub-transformation writing the wanted position, or null.
  private static SubTransformation findMatchingSubTrafo(Configuration cfg, Transformation trafo, SignalPosition finalSourcePos) {
      for (SubTransformation subTrafo : trafo.getSubTransformations(cfg)) {
          if (subTrafo.getDestinationSubInfo() != null
                  && subTrafo.getDestinationSubInfo().getSignalPosition() != null
                  && subTrafo.getDestinationSubInfo().getSignalPosition().equals(finalSourcePos)) {
              return subTrafo;
          }
      }
      return null;
  }

  // Depth-first search backwards through gateway hops. A transformation is followed only if it
  // changes bus and writes onto the current busses. Zu1 keeps the same position and moves to its
  // source busses. Other transformations move to the source position of the matching KOP
  // sub-transformation. A transformation with no source side, or a non-KOP sub-transformation,
  // ends the path as the origin of the value. For example, a Zu1 copying from B1 to B2 with an ECU
  // sending P on B1 returns true at depth one.
  private static boolean thereIsAnyTrafoPath(Configuration cfg, Collection<StructureInfo> trafoInfos, EndlessLoop crappyEndlessLoop, Collection<Bus> finalSourceBusses, AbstractInfo finalSourceInfo, SignalPosition finalSourcePos) throws EndlessLoop {
      Transformation trafo;
      SubTransformation subTrafo;
      Collection<StructureInfo> nextTrafoInfos;
      Collection<StructureInfo> actualTrafoInfos;

      SignalPosition signalPosition;
      boolean isKopType;
      for (StructureInfo info2 : trafoInfos) {
          crappyEndlessLoop.count();
          if (info2.getOwner() == null) {
              continue;
          }
          trafo = (Transformation) info2.getOwner();
          // Equal source and destination bus sets are not a hop between busses and are skipped.
          if (CollectionsOps.equals(trafo.getSourceBusses(cfg), trafo.getDestinationBusses(cfg))
                  || !thereIsCommonBusses(trafo.getDestinationBusses(cfg), finalSourceBusses)) {
              continue;
          }
          if (trafo instanceof Zu1Transformation) {
              if (trafo.getSourceInfo() == null) {
                  return true;
              }
              // A source described by a general optype info is not traced further.
              if (trafo.getSourceInfo() instanceof GeneralOptypeInfo) {
                  continue;
              }
              if (findSignalTransfer(cfg, trafo.getSourceBusses(cfg), finalSourcePos, getTransferInfos(cfg, finalSourcePos))) {
                  return true;
              }
              // The current info is removed so this Zu1 hop is not taken again at the next level;
              // longer cycles are cut off by the counter.
              nextTrafoInfos = new HashSet<>(trafoInfos);
              nextTrafoInfos.remove(info2);
              if (thereIsAnyTrafoPath(cfg, nextTrafoInfos, crappyEndlessLoop, trafo.getSourceBusses(cfg), finalSourceInfo, finalSourcePos)) {
                  return true;
              }
          } else {
              subTrafo = findMatchingSubTrafo(cfg, trafo, finalSourcePos);
              if (subTrafo == null) {
                  continue;
              }
              isKopType = subTrafo.getType() == SubTransformation.Type.KOP;
              // A missing source side, or a type other than KOP, means the sub-transformation
              // itself creates the value.
              if (subTrafo.getSourceInfo() == null || subTrafo.getSourceSubInfo() == null || !isKopType) {
                    return true;
              }
              signalPosition = subTrafo.getSourceSubInfo().getSignalPosition();
              if (signalPosition == null) {
                  continue;
              }
              if (findSignalTransfer(cfg, trafo.getSourceBusses(cfg), signalPosition, getTransferInfos(cfg, signalPosition))) {
                  return true;
              }
              actualTrafoInfos = getTrafoInfos(cfg, signalPosition);
              if (thereIsAnyTrafoPath(cfg, actualTrafoInfos, crappyEndlessLoop, trafo.getSourceBusses(cfg), subTrafo.getSourceInfo(), signalPosition)) {
                  return true;
              }
          }
      }
      return false;
  }

  /*
  * Cluster version and channel version nodes are added in ADMIN-DATA element.
  *
  * @Param o The element to which the admin data is added
  * @Param elementVersion The cluster/channel version to add to the admin data
  */
  protected static final String CLUSTER_VERSION = "ClusterVersion";
  // SDG group ids for the cluster and channel version. The entry inside uses VERSION as its id,
  // giving an SD "Version" inside SDG "ChannelVersion" that holds the value.
  protected static final String CHANNEL_VERSION = "ChannelVersion";
  protected static final String VERSION = "Version";

  // Reuses an existing SDG with this id if present, but every call appends another SD entry.
  public static void addClusterVersion(XmlObject o, String elementVersion) {
    addAdminData(o, CLUSTER_VERSION, VERSION, elementVersion);
  }

  public static void addChannelVersion(XmlObject o, String elementVersion) {
    addAdminData(o, CHANNEL_VERSION, VERSION, elementVersion);
  }

  //helper method for retrieving or creating ADMIN-DATA
  private static ADMINDATA getOrCreateAdminData(XmlObject o) {
    // The three accessors are found by name on the runtime class, so any XmlObject type declaring
    // them works. Existing ADMIN-DATA is reused, otherwise it is created, and an SDGS container is
    // ensured. Any reflection failure is logged and null is returned, so o must declare all three
    // methods.
    try {
      ADMINDATA adminData;
      if ((Boolean) o.getClass().getMethod(IS_SET_ADMINDATA).invoke(o)) {
        adminData = (ADMINDATA) o.getClass().getMethod(GET_ADMINDATA).invoke(o);
      } else {
        adminData = (ADMINDATA) o.getClass().getMethod(ADD_NEW_ADMINDATA).invoke(o);
      }
      // Later calls read getSDGS() directly, so the container must exist before the return.
      if (adminData.getSDGS() == null) {
        //add SDGS if it is not present yet
        adminData.addNewSDGS();
      }
      return adminData;
    } catch (NoSuchMethodException e) {
      LOG.logger().error(e);
    } catch (SecurityException e) {
      LOG.logger().error("Security violation", e);
    } catch (IllegalAccessException e) {
      LOG.logger().error("The executing method does not have access to the definition of the method 'addNewADMINDATA'", e);
    } catch (IllegalArgumentException e) {
      LOG.logger().error("The method has been passed an illegal or inappropiate argument", e);
    } catch (InvocationTargetException e) {
      LOG.logger().error("Checked exception that wraps an exception", e);
    }
    return null;
  }

  // Returns the SDG with this group id, creating ADMIN-DATA, SDGS and the SDG as needed.
  private static SDG addAdminDataSdg(XmlObject o, String sdgGID) {
    ADMINDATA.SDGS sdgs = getOrCreateAdminData(o).getSDGS();
    return getOrCreateSDG(sdgs, sdgGID);
  }

  // Always ensures the SDG exists, but adds an SD only when sdGID is non-null.
  public static void addAdminData(XmlObject o, String sdgGID, String sdGID, String sdValue) {
    SDG sdg = addAdminDataSdg(o, sdgGID);
    if (sdGID != null) {
      SD sd = sdg.addNewSD();
      sd.setGID(sdGID);
      sd.setStringValue(sdValue);
    }
  }


  // Adds a reference entry only when both the target kind and the path are non-null; otherwise
  // only the SDG is ensured.
  public static void addAdminData(XmlObject o, String sdgGID, REFERRABLESUBTYPESENUM.Enum dest, String sdValue) {
    SDG sdg = addAdminDataSdg(o, sdgGID);
    if (dest != null && sdValue != null) {
      SDG.SDXREF sdxRef = sdg.addNewSDXREF();
      sdxRef.setDEST(dest);
      sdxRef.setStringValue(sdValue);
    }
  }

  // Writes one reference per path, all with the same dest. A caption longer than 128 characters is
  // shortened by getValidIdentifier.
  public static void addAdminData(XmlObject o, String sdgGID, String captionShortName, REFERRABLESUBTYPESENUM.Enum dest, Collection<String> sdxReference) {
    ADMINDATA.SDGS sdgs = getOrCreateAdminData(o).getSDGS();
    //always add a new SDG, existing ones with the same GID are not reused
    SDG sdg = sdgs.addNewSDG();
    sdg.setGID(sdgGID);
    if (captionShortName != null) {
      SDGCAPTION sdgCaption = sdg.addNewSDGCAPTION();
      sdgCaption.addNewSHORTNAME().setStringValue(getValidIdentifier(captionShortName));
    }
    for (String path : sdxReference) {
      SDG.SDXREF sdxRef = sdg.addNewSDXREF();
      sdxRef.setDEST(dest);
      sdxRef.setStringValue(path);
    }
  }

  // Linear search for the first SDG with an equal group id; without one, a new SDG with that id is
  // appended.
  private static SDG getOrCreateSDG(ADMINDATA.SDGS sdgs, String sdgGID) {
    if (sdgs.getSDGArray() != null) {
      for(int i=0;i<sdgs.getSDGArray().length;i++) {
        if(StringUtilities.equals(sdgGID, sdgs.getSDGArray(i).getGID())) {
          return sdgs.getSDGArray(i);
        }
      }
    }

    SDG sdg = sdgs.addNewSDG();
    sdg.setGID(sdgGID);
    return sdg;
  }

  // Identifiers longer than 128 characters become the first 95 characters, an underscore unless
  // the prefix already ends in one, and the 32 uppercase hex digits of the MD5 of the UTF-8 bytes.
  // A 200-character name thus yields 95+1+32=128 characters. Null or short input is returned
  // unchanged, and so is the input when hashing fails.
  public static String getValidIdentifier(String identifier) {
    if (isInvalidIdentifier(identifier)) {
        try {
            MessageDigest mDig = MessageDigest.getInstance("MD5");
            byte[] hash = mDig.digest(identifier.getBytes("UTF-8"));
            String suffix = DatatypeConverter.printHexBinary(hash);
            // Input here is over 128 characters, so taking 95 is always in range.
            String prefix = identifier.substring(0, 95);
            return prefix + getSeparator(prefix) + suffix;
        }
        catch (NoSuchAlgorithmException e) {
            LOG.logger().info(e.getLocalizedMessage(), e);
        }
        catch (UnsupportedEncodingException e) {
            LOG.logger().info(e.getLocalizedMessage(), e);
        }
    }
    return identifier;
  }

  public static boolean isInvalidIdentifier(String identifier) {
    // The length limit applied to short names; null is never invalid.
    return identifier != null && identifier.length() > 128;
  }

  private static String getSeparator (String name) {
      if (name.endsWith(SEPARATOR_2)) {
          return "";
      }
      return SEPARATOR_2;
  }

  public static boolean isBooleanSignal(Signal signal) {
    // Lengths 0 and 1 are boolean, 2 to 32 integer, and above 32 opaque. A signal without a length
    // fits none of the three.
    return signal.getLength() != null && signal.getLength() <= 1;
  }

  public static boolean isIntegerSignal(Signal signal) {
    return signal.getLength() != null && signal.getLength() > 1 && signal.getLength() <= 32;
  }

  public static boolean isOpaqueSignal(Signal signal) {
    return signal.getLength() != null && signal.getLength() > 32;
  }



  // Distinct non-null signals of the transfers; the HashSet drops repeats.
  public static Collection<Signal> getSignals(Collection<SignalTransfer> transfers) {
	  Collection<Signal> signals = new HashSet<>();
	  for (SignalTransfer transfer : transfers) {
		  Signal signal = transfer.getSignal();
		  if (signal != null) {
			  signals.add(signal);
		  }
	  }
	  return signals;
  }

  // Collects transfers of processing modules on active ECUs that the model accepts as valid. When
  // requested, internal transfers are added without that check. The set keeps one copy of a
  // module's transfers when the module sits on several ECUs.
  public static Collection<SignalTransfer> getAllValidSignalTransfers(AutosarExportModel41 model, boolean includeInternal) {
    Collection<SignalTransfer> allSignalTransfers = new HashSet<>();
    Collection<ECU> ecus = model.getAllObjects(ECU.class);
    for (ECU ecu : ecus) {
      if (!ecu.isActive(model.getCfg())) {
        continue;
      }
      for (Module module : ecu.getModules(model.getCfg())) {
        if (!(module instanceof ProcessingModule)) {
          continue;
        }
        for (SignalTransfer st : ((ProcessingModule) module).getSignalTransfers(model.getCfg())) {
          if (model.isValidSignalTransfer(st)) {
            allSignalTransfers.add(st);
          }
        }
        if (includeInternal) {
          allSignalTransfers.addAll(((ProcessingModule) module).getInternalTransfer(model.getCfg()));
        }
      }
    }
    return allSignalTransfers;
  }

  // Maps each sending software connector of a signal to the receiving connectors it reaches. Names
  // of the signal before and after renaming transformations are gathered first, so all of its
  // ports are found. Ports are then sorted into send, receive and transformation lists. Each send
  // port is paired with receivers on the same bus directly, or through transformation hops across
  // busses.
  public static Map<SwConnectorWrapper, Set<SwConnectorWrapper>> getCombinationsSourceDestSide(AutosarExportModel41 model, Signal signal) {
    Map<SwConnectorWrapper, Set<SwConnectorWrapper>> map = new HashMap<>();
    String signalName = CommonAutosarElement.getShortNameFromElement(signal);
    Collection<EcuSignalPort> sendPorts;
    Collection<EcuSignalPort> recvPorts;
    Collection<EcuSignalPort> srcTrafoPorts;
    Collection<EcuSignalPort> trgTrafoPorts;
    Collection<String> alternativeSignalNames = new HashSet<>();
    // Alternative names come from non-zero ports and name the same value on the other side of a
    // transformation.
    for (EcuSignalPort port : model.getSignalPortsFromMap(signalName)) {
      if (port.isZeroSignalPort() || port.getAlternativeNames().isEmpty()) {
        continue;
      }
      alternativeSignalNames.addAll(port.getAlternativeNames());
    }
    alternativeSignalNames.add(signalName);
    sendPorts = new ArrayList<>();
    recvPorts = new ArrayList<>();
    srcTrafoPorts = new ArrayList<>();
    trgTrafoPorts = new ArrayList<>();
    for (String sigName : alternativeSignalNames) {
      for (EcuSignalPort port : model.getSignalPortsFromMap(sigName)) {
        if (port.isZeroSignalPort()) {
          continue;
        }
        // Send and receive lists take the ports of processing modules. Source transformation ports
        // receive from a bus, and target transformation ports send onto one. A port with neither
        // modules nor transformation ids lands in both lists of its direction.
        if (isRelevantPortForTheList(port, true, true)) {
          sendPorts.add(port);
        }
        if (isRelevantPortForTheList(port, false, true)) {
          recvPorts.add(port);
        }
        if (isRelevantPortForTheList(port, false, false)) {
          srcTrafoPorts.add(port);
        }
        if (isRelevantPortForTheList(port, true, false)) {
          trgTrafoPorts.add(port);
        }
      }
    }
    Collection<EcuSignalPort> visitedRecvPorts;
    Set<String> visitedBusses;
    for (EcuSignalPort sendPort : sendPorts) {
      // Reset for each send port, so a receiver already paired with this sender is not picked
      // again as an intermediate receiving port.
      visitedRecvPorts = new ArrayList<>();
      for (EcuSignalPort recvPort : recvPorts) {
        if (StringUtilities.equalsIgnoreCase(sendPort.getBusName(), recvPort.getBusName()) && StringUtilities.equalsIgnoreCase(sendPort.getSignalName(), recvPort.getSignalName())) {
          updateMap(map, sendPort, recvPort);
          visitedRecvPorts.add(recvPort);
        } else {
          // A fresh visited set per pair lets each search explore every bus once.
          visitedBusses = new HashSet<>();
          if (findConnection(visitedBusses, recvPorts, visitedRecvPorts, srcTrafoPorts, trgTrafoPorts, sendPort.getBusName(), sendPort.getSignalName(), recvPort.getBusName(), recvPort.getSignalName())) {
            updateMap(map, sendPort, recvPort);
            visitedRecvPorts.add(recvPort);
          }
        }
      }
    }
    return map;
  }

  private static boolean isRelevantPortForTheList(EcuSignalPort port, boolean isTxDirection, boolean isProcessing) {
    boolean isProc = !port.getProcessingModuleInfos().isEmpty();
    boolean isTransforming = !port.getTrafoIds().isEmpty();
    // The direction must match, and the port must match the requested list either by having
    // processing-module infos or by having transformation ids, as the flags demand.
    return port.isDirectionSend() == isTxDirection
            && (isProc == isProcessing || isTransforming == !isProcessing);
  }

  // Records the transformation id and stores the source and destination signal names that differ
  // from signalName. This lets getCombinationsSourceDestSide and findConnection match ports of a
  // renamed signal.
  public static void initTrafoAttributesInPort(String signalName, Transformation trafo, SubTransformation subtrafo, EcuSignalPort port) {
    if (trafo != null) {
      port.addTrafoId(trafo.getId());
    }
    if (subtrafo != null) {
      SignalPosition sourceSignalPosition = subtrafo.getSourceSignalPosition();
      if (sourceSignalPosition != null
              && !ObjectUtilities.areObjectsEqual(signalName, CommonAutosarElement.getShortNameFromElement(sourceSignalPosition.getSignal()))) {
        port.addAlternativeName(CommonAutosarElement.getShortNameFromElement(sourceSignalPosition.getSignal()));
      }
      SignalPosition destinationSignalPosition = subtrafo.getDestinationSignalPosition();
      if (destinationSignalPosition != null
            && !ObjectUtilities.areObjectsEqual(signalName, CommonAutosarElement.getShortNameFromElement(destinationSignalPosition.getSignal()))) {
          port.addAlternativeName(CommonAutosarElement.getShortNameFromElement(destinationSignalPosition.getSignal()));
        }
    }
  }

  // Depth-first search from one bus and signal name to the target receiver. A bus already visited
  // ends the branch. An unvisited receiving processing port for the current signal that matches
  // the target succeeds. Otherwise, the search crosses each transformation receiving the signal
  // here to its ports that send with a shared transformation id on another bus. For example, with
  // X sent on bus A, transformation 7 receiving X on A and sending X on B, and the receiver on B,
  // the search succeeds.
  private static boolean findConnection(Set<String> visitedBusses, Collection<EcuSignalPort> recvPorts, Collection<EcuSignalPort> visitedRecvPorts, Collection<EcuSignalPort> srcTrafoPorts, Collection<EcuSignalPort> trgTrafoPorts, String srcBusName, String srcSignalName, String trgBusName, String trgSignalName) {
    Collection<EcuSignalPort> srcTrafoPorts2;
    EcuSignalPort recvProcPort;
    if (visitedBusses.contains(srcBusName)) {
      return false;
    }

    visitedBusses.add(srcBusName);
    recvProcPort = findRecvProcessingPort(recvPorts, visitedRecvPorts, srcBusName, srcSignalName);
    if (recvProcPort != null && recvProcPort.matches(trgBusName) && StringUtilities.equals(recvProcPort.getSignalName(), trgSignalName)) {
      return true;
    }

    srcTrafoPorts2 = findTrafoPorts(srcTrafoPorts, srcBusName, srcSignalName, null);
    if (srcTrafoPorts2.isEmpty()) {
      return false;
    }

    Collection<EcuSignalPort> matchTrgTrafoPorts;
    for (EcuSignalPort srcTrafoPort : srcTrafoPorts2) {
      matchTrgTrafoPorts = findTrafoPorts(trgTrafoPorts, null, srcSignalName, srcTrafoPort.getTrafoIds());
	  // If no target port carries the same name, the search tries the renamed names recorded on
	  // the source transformation port.
	  if (matchTrgTrafoPorts.isEmpty() && !srcTrafoPort.getAlternativeNames().isEmpty()) {
        Collection<String> otherSideSigNames = srcTrafoPort.getAlternativeNames();
        for (String otherSideSigName : otherSideSigNames) {
          matchTrgTrafoPorts.addAll(findTrafoPorts(trgTrafoPorts, null, otherSideSigName, srcTrafoPort.getTrafoIds()));
        }
      }
      if (matchTrgTrafoPorts.isEmpty()) {
        continue;
      }
      for (EcuSignalPort matchTrgTrafoPort : matchTrgTrafoPorts) {
        // Ports of the same transformation on the same bus are not a hop and are skipped.
        if (StringUtilities.equals(matchTrgTrafoPort.getBusName(), srcTrafoPort.getBusName())) {
          continue;
        }
        if (StringUtilities.equalsIgnoreCase(matchTrgTrafoPort.getBusName(), trgBusName) && StringUtilities.equalsIgnoreCase(matchTrgTrafoPort.getSignalName(), trgSignalName)) {
          return true;
        } else if (findConnection(visitedBusses, recvPorts, visitedRecvPorts, srcTrafoPorts, trgTrafoPorts, matchTrgTrafoPort.getBusName(), matchTrgTrafoPort.getSignalName(), trgBusName, trgSignalName)) {
          return true;
        }
      }
    }

    return false;
  }

  // Returns the first receive port on that bus with that signal name, ignoring case, that has not
  // already been paired; returns null if none.
  private static EcuSignalPort findRecvProcessingPort(Collection<EcuSignalPort> recvPorts, Collection<EcuSignalPort> visitedRecvPorts, String srcBusName, String srcSignalName) {
    for (EcuSignalPort port : recvPorts) {
      if (isVisitedPort(visitedRecvPorts, port) || !StringUtilities.equalsIgnoreCase(srcBusName, port.getBusName()) || !StringUtilities.equalsIgnoreCase(srcSignalName, port.getSignalName())) {
        continue;
      }
      return port;
    }
    return null;
  }

  private static boolean isVisitedPort(Collection<EcuSignalPort> visitedRecvPorts, EcuSignalPort port) {
    // A port counts as visited when bus and message match, and ECU and signal names are equal.
    for (EcuSignalPort p : visitedRecvPorts) {
      if (p.matches(port.getBusName(), port.getMsgName()) && StringUtilities.equals(port.getEcuName(), p.getEcuName())
        && StringUtilities.equals(port.getSignalName(), p.getSignalName())) {
        return true;
      }
    }
    return false;
  }

  // Ports without processing-module infos add nothing. Otherwise every send info is paired with
  // every receive info, and keys merge according to SwConnectorWrapper equality.
  private static void updateMap(Map<SwConnectorWrapper, Set<SwConnectorWrapper>> map, EcuSignalPort sendPort, EcuSignalPort recvPort) {
    if (sendPort.getProcessingModuleInfos().isEmpty() || recvPort.getProcessingModuleInfos().isEmpty()) {
      return;
    }
    for (EcuSignalPort.ProcessingModuleInfo sendInfo : sendPort.getProcessingModuleInfos()) {
      for (EcuSignalPort.ProcessingModuleInfo recvInfo : recvPort.getProcessingModuleInfos()) {
        SwConnectorWrapper sendWrapper = new SwConnectorWrapper(sendPort, sendInfo);
        SwConnectorWrapper recvWrapper = new SwConnectorWrapper(recvPort, recvInfo);
        if (!map.containsKey(sendWrapper)) {
          map.put(sendWrapper, new HashSet<SwConnectorWrapper>());
        }
        map.get(sendWrapper).add(recvWrapper);
      }
    }
  }

  // A null bus name means any bus, and null or empty ids mean any transformation; otherwise the
  // port must share an id. The result is a new list, so callers may add to it.
  private static Collection<EcuSignalPort> findTrafoPorts(Collection<EcuSignalPort> ports, String busName, String signalName, Collection<BigInteger> trafoIds) {
    Collection<EcuSignalPort> res = new ArrayList<>();
    for (EcuSignalPort signalPort : ports) {
      if ((busName == null || StringUtilities.equalsIgnoreCase(signalPort.getBusName(), busName))
        && StringUtilities.equalsIgnoreCase(signalPort.getSignalName(), signalName)
          && (trafoIds == null || trafoIds.isEmpty()
              || !CollectionsOps.intersect(signalPort.getTrafoIds(), trafoIds).isEmpty())) {
        res.add(signalPort);
      }
    }
    return res;
  }

  // Sorts transfers of active processing modules into the caller-owned maps. Manually created
  // modules without functions are grouped under each of their ECUs. Modules with functions are
  // grouped under the module itself. Internal transfers, transfers not owned by a processing
  // module, and non-manual modules without functions are left out. New map entries are HashSets.
  public static void distributeSignalTransferInBasisAndFunctionFBlocks(AutosarExportModel41 model, Collection<SignalTransfer> allSignalTransfer, HashMap<ProcessingModule, Collection<SignalTransfer>> functionFBlocks, HashMap<ECU, Collection<SignalTransfer>> basisFBlocks) {
    for (SignalTransfer signalTransfer: allSignalTransfer) {
      if (!(signalTransfer.getOwner() instanceof ProcessingModule)) {
        continue;
      }
      ProcessingModule fBlock = (ProcessingModule) signalTransfer.getOwner();
      if (signalTransfer instanceof InternalSignalTransfer || !isActiveFBlock(model, fBlock)) {
        continue;
      }
      if (fBlock.isManuallyCreated() && fBlock.getFunctions().isEmpty()) {
        Collection<ECU> ecusFromFBlock = fBlock.getECUs(model.getCfg());
        for (ECU ecu :ecusFromFBlock) {
          if (basisFBlocks.get(ecu) != null) {
            basisFBlocks.get(ecu).add(signalTransfer);
          } else {
            HashSet<SignalTransfer> fBlockTransfers = new HashSet<>();
            fBlockTransfers.add(signalTransfer);
            basisFBlocks.put(ecu, fBlockTransfers);
          }
        }
      } else if (!fBlock.getFunctions().isEmpty()) {
        if (functionFBlocks.get(fBlock) != null) {
          functionFBlocks.get(fBlock).add(signalTransfer);
        } else {
          HashSet<SignalTransfer> basisSignalTransfers = new HashSet<>();
          basisSignalTransfers.add(signalTransfer);
          functionFBlocks.put(fBlock, basisSignalTransfers);
        }
      }
    }
  }

  // A module counts when it is active and not marked deleted, and either has no functions or has
  // at least one active function.
  private static boolean isActiveFBlock(AutosarExportModel41 model, ProcessingModule module) {
    if (module.isActive(model.getCfg()) && !module.isMarkedAsDeleted()) {
      if (module.getFunctions().isEmpty()) {
        return true;
      }
      for (Function function :module.getFunctions()) {
        if (function.isActive(model.getCfg())) {
          return true;
        }
      }
    } else {
      return false;
    }
    return false;
  }

  public static boolean isSOKType(MessageStructure struct, Configuration cfg) {
  	// A null structure never counts; otherwise the authentic or the cryptographic SOK type
  	// qualifies.
  	return struct != null && (struct.isSOKAuthenticType(cfg) || struct.isSOKCryptographicType(cfg));
  }

  // Chooses the category from the encodings: physical only gives SCALE_LINEAR, and logical only,
  // including error values, gives TEXTTABLE. Both give the combined category, and neither gives
  // NONE.
  public static CompuMethod.CATEGORY getCompuMethodCategory(Signal signal) {
      boolean hasLogEncodingValues = !signal.getLogicalEncodingsWithErrorValue().isEmpty();
      boolean hasPhysEncodingValues= !signal.getPhysicalEncodings().isEmpty();
      if (hasPhysEncodingValues && !hasLogEncodingValues) {
          return CompuMethod.CATEGORY.SCALE_LINEAR;
      }
      if (hasLogEncodingValues && !hasPhysEncodingValues) {
          return CompuMethod.CATEGORY.TEXTTABLE;
      }
      if (hasPhysEncodingValues && hasLogEncodingValues) {
          return CompuMethod.CATEGORY.SCALE_LINEAR_AND_TEXTTABLE;
      }
      return CompuMethod.CATEGORY.NONE;
  }


}
