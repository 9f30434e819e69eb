/*
 * A one-to-one gateway transformation (kind "1zu1") with two flags, baf and baes, and a frame
 * group number. Transformations of the same owning module that share a frame group form a group.
 * When this transformation covers a complete frame on either side, the setters for the flags,
 * timeout cycle, ports and selection push the value to the other group members. They do so through
 * private setters or a direct assignment, so the push does not start again from each member.
 * enumerateActiveSubTrafos expands source and destination infos into sub-infos active in a
 * configuration and pairs them into KOP entries sent to a Receiver. No explicit
 * sub-transformations are kept.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.PrimitiveGetterAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "G_TRAFO")
@DiscriminatorValue("Zu1Transformation")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Zu1Transformation extends Aus1Transformation {

  /**
   * Names the two boolean fields baf and baes.
   */
  public static final String[] DIFF_ATTRIBUTES = new String[] { "baf", "baes" };

  /**
   * Each ref addresses a MessageTriggering attribute getter by name and takes a Configuration; the
   * refs are only exposed through the static getters below.
   */
  private static final PrimitiveGetterAttributeRef<CANMsgDbcSendType> SEND_TYPE_REF = PrimitiveGetterAttributeRef
      .create(MessageTriggering.class, "DBCGenMsgSendType", CANMsgDbcSendType.class, Configuration.class);
  private static final PrimitiveGetterAttributeRef<BigDecimal> CYCLE_TIME_1_REF = PrimitiveGetterAttributeRef.create(
      MessageTriggering.class, "CycleTime1", BigDecimal.class, Configuration.class);
  private static final PrimitiveGetterAttributeRef<BigDecimal> CYCLE_TIME_2_REF = PrimitiveGetterAttributeRef.create(
      MessageTriggering.class, "CycleTime2", BigDecimal.class, Configuration.class);
  private static final PrimitiveGetterAttributeRef<BigDecimal> DELAY_TIME_REF = PrimitiveGetterAttributeRef.create(
      MessageTriggering.class, "DBCGenMsgDelayTime", BigDecimal.class, Configuration.class);
  private static final PrimitiveGetterAttributeRef<Integer> START_DELAY_TIME_REF = PrimitiveGetterAttributeRef
      .create(MessageTriggering.class, "DBCGenMsgStartDelayTime", Integer.class, Configuration.class);
  private static final PrimitiveGetterAttributeRef<Integer> NR_OF_REPETITION_REF = PrimitiveGetterAttributeRef.create(
      MessageTriggering.class, "DBCGenMsgNrOfRepetition", Integer.class, Configuration.class);

  /**
   * Stored through BooleanConverter; false for new objects.
   */
  @Column(name = "BAF")
  @Convert("BooleanConverter")
  private boolean baf = false;
  @Column(name = "BAES")
  @Convert("BooleanConverter")
  private boolean baes = false;

  /**
   * Null means no group; members are found by value through the owning module's
   * getZu1Transformations(Long).
   */
  @Column(name = "FRAME_GROUP")
  private Long frameGroup;

  @Override
  public Zu1Transformation copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
    Zu1Transformation copy = (Zu1Transformation) super.copy(reg, copyMap);
    // The original's group is tested, but the value read from the copy is incremented. A copy
    // holding 4 after super.copy gets 5, so it is not found among the original's group members.
    if (getFrameGroup() != null)
      copy.setFrameGroup(copy.getFrameGroup() + 1);
    return copy;
  }

  public boolean isBaf() {
    return baf;
  }

  /**
   * Sets this object first, then writes each group member through privSetBaf, which does not
   * propagate again.
   */
  public void setBaf(boolean baf) {
    privSetBaf(baf);

    if (isCompleteFrameTrafo())
      for (Zu1Transformation t : getFrameGroupTrafos(false))
        t.privSetBaf(baf);
  }

  private void privSetBaf(boolean baf) {
    this.baf = baf;
  }

  @Override
  public void setTimeOutCycle(BigDecimal timeOutCycle) {
    privSetTimeOutCycle(timeOutCycle);

    if (isCompleteFrameTrafo())
      for (Zu1Transformation t : getFrameGroupTrafos(false))
        t.privSetTimeOutCycle(timeOutCycle);
  }

  /**
   * Calls the superclass setter directly to bypass the propagating override.
   */
  private void privSetTimeOutCycle(BigDecimal timeOutCycle) {
    super.setTimeOutCycle(timeOutCycle);
  }

  @Override
  public String getKind() {
    return "1zu1";
  }

  /**
   * Sends this transformation's source port, infos, destination ports, flags and type KOP; either
   * sub-info may be null.
   */
  private void sendSubTrafo(Receiver r, AbstractSubInfo srcSubInfo, AbstractSubInfo dstSubInfo) {
    r.receive(getSourcePort(), getSourceInfo(), srcSubInfo, getDestinationPorts(), getDestinationInfo(), dstSubInfo,
        isBaes(), isBaf(), SubTransformation.Type.KOP);
  }

  /**
   * An empty list is false; otherwise every sub-info must represent a signal.
   */
  private boolean allSignalsAndNotEmpty(List<? extends AbstractSubInfo> subInfos) {
    if (subInfos.isEmpty())
      return false;

    for (AbstractSubInfo subInfo : subInfos)
      if (!subInfo.representsSignal())
        return false;

    return true;
  }

  private boolean singleParameter(List<? extends AbstractSubInfo> subInfos) {
    // Exactly one sub-info that is not a signal.
    return subInfos.size() == 1 && !subInfos.get(0).representsSignal();
  }

  /**
   * Examples: [sigA, sigB] is valid, [param] is valid, while [sigA, param] and [] are not.
   */
  private boolean valid(List<? extends AbstractSubInfo> subInfos) {
    return singleParameter(subInfos) || allSignalsAndNotEmpty(subInfos);
  }

  /**
   * Removes inactive entries in place through the iterator, so the list passed in must allow
   * removal.
   */
  private static void removeNonAvtive(Configuration cfg, List<? extends AbstractSubInfo> col) {
    Iterator<? extends AbstractSubInfo> i = col.iterator();
    while (i.hasNext())
      if (!i.next().isActive(cfg))
        i.remove();
  }

  @Override
  public void enumerateActiveSubTrafos(Receiver r, Configuration cfg) {
    // A null info leaves an immutable empty list, which is never passed to removeNonAvtive.
    List<? extends AbstractSubInfo> dstSubInfos = Collections.emptyList();
    if (getDestinationInfo() != null) {
      dstSubInfos = getDestinationInfo().createAllPossibleSubInfos(cfg);
      removeNonAvtive(cfg, dstSubInfos);
    }
    List<? extends AbstractSubInfo> srcSubInfos = Collections.emptyList();
    if (getSourceInfo() != null) {
      srcSubInfos = getSourceInfo().createAllPossibleSubInfos(cfg);
      removeNonAvtive(cfg, srcSubInfos);
    }
    // Neither side valid sends nothing. Only the source valid sends each source with a null
    // destination, and only the destination valid sends the reverse. Next a single destination
    // parameter takes every source, and a single source parameter feeds every destination.
    // Otherwise signals are paired.
    if (!valid(dstSubInfos)) {
      if (valid(srcSubInfos)) {
        for (AbstractSubInfo srcSubInfo : srcSubInfos) {
          sendSubTrafo(r, srcSubInfo, null);
        }
      }
    } else if (!valid(srcSubInfos)) {
      for (AbstractSubInfo dstSubInfo : dstSubInfos) {
        sendSubTrafo(r, null, dstSubInfo);
      }
    } else if (singleParameter(dstSubInfos)) {
      for (AbstractSubInfo srcSubInfo : srcSubInfos) {
        sendSubTrafo(r, srcSubInfo, dstSubInfos.get(0));
      }
    } else if (singleParameter(srcSubInfos)) {
      for (AbstractSubInfo dstSubInfo : dstSubInfos) {
        sendSubTrafo(r, srcSubInfos.get(0), dstSubInfo);
      }
    } else {
      // Signals are compared by identity, and the search only moves forward. With sources [A,B,C]
      // and destinations [B,A,C], A matches index 1 and dstIdx becomes 2; B finds nothing from
      // index 2 and is dropped; C matches index 2.
      int dstIdx = 0;
      for (AbstractSubInfo srcSubInfo : srcSubInfos) {
        for (int i = dstIdx; i < dstSubInfos.size(); ++i) {
          if (srcSubInfo.getSignal() == dstSubInfos.get(i).getSignal()) {
            sendSubTrafo(r, srcSubInfo, dstSubInfos.get(i));
            dstIdx = i + 1;
            break;
          }
        }
      }
    }
  }

  public boolean isBaes() {
    return baes;
  }

  /**
   * Same propagation pattern as setBaf.
   */
  public void setBaes(boolean baes) {
    privSetBaes(baes);

    if (isCompleteFrameTrafo())
      for (Zu1Transformation t : getFrameGroupTrafos(false))
        t.privSetBaes(baes);
  }

  private void privSetBaes(boolean baes) {
    this.baes = baes;
  }

  public static PrimitiveGetterAttributeRef<CANMsgDbcSendType> getSendTypeRef() {
    return SEND_TYPE_REF;
  }

  public static PrimitiveGetterAttributeRef<BigDecimal> getCycleTime1Ref() {
    return CYCLE_TIME_1_REF;
  }

  public static PrimitiveGetterAttributeRef<BigDecimal> getCycleTime2Ref() {
    return CYCLE_TIME_2_REF;
  }

  public static PrimitiveGetterAttributeRef<BigDecimal> getDelayTimeRef() {
    return DELAY_TIME_REF;
  }

  public static PrimitiveGetterAttributeRef<Integer> getStartDelayTimeRef() {
    return START_DELAY_TIME_REF;
  }

  public static PrimitiveGetterAttributeRef<Integer> getNrOfRepetitionRef() {
    return NR_OF_REPETITION_REF;
  }

  /**
   * Sub-transformations are derived in enumerateActiveSubTrafos, never stored, so both getters
   * return empty sets.
   */
  @Override
  public Collection<? extends SubTransformation> getSubTransformations() {
    return Collections.emptySet();
  }

  @Override
  public Collection<? extends SubTransformation> getSubTransformations(Configuration cfg) {
    return Collections.emptySet();
  }

  @Override
  public SubTransformation addSubTransformation() {
    // Explicit sub-transformations cannot be added to this kind.
    throw new UnsupportedOperationException();
  }

  public PDUPosition getSourcePduPos() {
    return getSourceInfo() != null ? getSourceInfo().getPduPosition() : null;
  }

  public PDUPosition getDestinationPDUPos() {
    return getDestinationInfo() != null ? getDestinationInfo().getPduPosition() : null;
  }

  public Long getFrameGroup() {
    return frameGroup;
  }

  public void setFrameGroup(Long frameGroup) {
    this.frameGroup = frameGroup;
  }

  @Override
  public void setSourceInfo(AbstractInfo i) {
    super.setSourceInfo(i);
  }

  @Override
  public void setDestinationInfo(AbstractInfo i) {
    super.setDestinationInfo(i);
  }

  /**
   * True when either side's info covers a complete frame; this gates every propagating setter.
   */
  public boolean isCompleteFrameTrafo() {
    return (getSourceInfo() != null && getSourceInfo().isCompleteFrameInfo())
        || (getDestinationInfo() != null && getDestinationInfo().isCompleteFrameInfo());
  }

  /**
   * Uses the source info's frame and falls back to the destination info's only when there is no
   * source info.
   */
  public Frame getFrame() {
    if (isFrameTrafo())
      return getSourceInfo() != null ? getSourceInfo().getFrame() : getDestinationInfo().getFrame();
    return null;
  }

  public Frame getDestinationFrame() {
    return getDestinationInfo() != null ? getDestinationInfo().getFrame() : null;
  }

  public Frame getSourceFrame() {
    return getSourceInfo() != null ? getSourceInfo().getFrame() : null;
  }

  @Override
  public void setSelected(Configuration cfg, InheritableBoolean val) {
    // Group members receive the value through ConfigurationAssignment.setValueFor rather than
    // their own setSelected, so propagation stops after one level.
    super.setSelected(cfg, val);
    if (isCompleteFrameTrafo())
      for (Zu1Transformation t : getFrameGroupTrafos(false))
        ConfigurationAssignment.setValueFor(t, ConfigurationAssignment.SELECTED_REF, val, cfg);
  }

  /**
   * The module lookup builds a new list, so removing this object does not touch the module's set.
   * A complete-frame transformation with an owning module but a null frame group fails the
   * assertion in that lookup. Otherwise the result is an immutable empty list.
   */
  public List<Zu1Transformation> getFrameGroupTrafos(boolean includeMyself) {
    if (isCompleteFrameTrafo() && getOwningModule() != null) {
      List<Zu1Transformation> res = getOwningModule().getZu1Transformations(getFrameGroup());
      if (!includeMyself)
        res.remove(this);
      return res;
    }
    return Collections.emptyList();
  }

  @Override
  public void setSourcePort(Port p) {
    // Every group member receives the same Port through privSetSourcePort.
    privSetSourcePort(p);

    if (isCompleteFrameTrafo())
      for (Zu1Transformation t : getFrameGroupTrafos(false))
        t.privSetSourcePort(p);
  }

  private void privSetSourcePort(Port p) {
    super.setSourcePort(p);
  }

  @Override
  public void setDestinationPorts(Collection<Port> ports) {
    // The same collection instance is passed to every group member.
    privSetDestinationPorts(ports);

    if (isCompleteFrameTrafo())
      for (Zu1Transformation t : getFrameGroupTrafos(false))
        t.privSetDestinationPorts(ports);
  }

  private void privSetDestinationPorts(Collection<Port> ports) {
    super.setDestinationPorts(ports);
  }

  @Override
  public Collection<SignalPosition> getActiveSignalPositions(Configuration cfg, boolean isSourceSide) {
    if (isSourceSide && getSourceStructure() != null) {
      return getSourceStructure().getSignalPositions(cfg);
    } else if (!isSourceSide && getDestinationStructure() != null) {
      return getDestinationStructure().getSignalPositions(cfg);
    }
    return new ArrayList<SignalPosition>();
  }
}
