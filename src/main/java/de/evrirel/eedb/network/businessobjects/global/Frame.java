/*
 * Models a frame as an ordered list of PDU positions, each holding a triggered message, and
 * derives lengths, parent links and transformations from that list. Adding a PDU creates and links
 * a position, registers a triggering on every frame instance (one per bus), and clones
 * complete-frame transformations so they also cover the new position. Removing a PDU position
 * checks for blocking parents, releases the position, then unlinks it. Most queries take a
 * Configuration: null means no filtering, otherwise only active positions, PDUs or instances
 * count. The layout is kept as an enum in memory but stored as a display-name string.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.IllegalRemovePDUPositionException;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <p>
 * Container for PDUs.
 * </p>
 */
@Entity
@Table(name = "E_FRAME")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class Frame extends StandardElement {

   public enum FrameLayout {
      NONE,Dynamic,Static;
      @Override
      public String toString() {
         // toString renders NONE as an empty string, while getFrameLayoutName uses NONE_NAME, so
         // toString output is not a value setTLFrameLayout accepts.
         switch(this) {
         case NONE:
            return "";
         case Dynamic:
            return LAYOUT_DYNAMIC_NAME;
         case Static:
            return LAYOUT_STATIC_NAME;
         default:
            return super.toString();
         }
      }
   }

   private static final String LAYOUT_STATIC_NAME = "PDU statisch";
   private static final String LAYOUT_DYNAMIC_NAME = "PDU dynamisch";
   /**
    * The persisted name for FrameLayout.NONE is a single space, and setTLFrameLayout matches it
    * exactly.
    */
   public static final String NONE_NAME = " ";

   /**
    * The position is linked to this frame before resetPDU, so the PDU is set on an attached
    * position. Triggerings and transformations are added only after that, which lets
    * addZu1Transformation point new structure info at the finished position.
    */
   public PDUPosition addPDU(TriggeredMessage pdu) {
      PDUPosition newPDUPosition = new PDUPosition();
      addPDUPosition(newPDUPosition);
      newPDUPosition.resetPDU(pdu);
      addPDUTriggering(pdu);
      addZu1Transformation(newPDUPosition);
      return newPDUPosition;
   }

   /**
    * Copy frame trafo from template. 
    * This is only done for trafos containing only that frame.
    */
   @SuppressWarnings("null")
   private void addZu1Transformation(PDUPosition newPDUPosition) {
      // Frame group ids already cloned: if two complete-frame transformations share group 5, only
      // the first one found yields a copy.
      HashSet<Long> handledGroups = new HashSet<Long>();
      // The transformations are gathered across all PDU positions of this frame with no
      // configuration filter, so inactive ones are cloned too.
      for (Zu1Transformation t : getZu1Transformations(null)) {
         if (t.isCompleteFrameTrafo() && !handledGroups.contains(t.getFrameGroup())) {
            handledGroups.add(t.getFrameGroup());
            StructureInfo srcInfo = null;
            StructureInfo dstInfo = null;

            // The new position becomes the source side only when this frame is the frame of the
            // template's source info, and the same rule applies to the destination side; each side
            // gets the template's frame group.
            if (t.getSourceInfo() != null && this.isSame(t.getSourceInfo().getFrame())) {
               srcInfo = new StructureInfo(newPDUPosition);
               srcInfo.setFrameGroup(t.getFrameGroup());
            }
            if (t.getDestinationInfo() != null && this.isSame(t.getDestinationInfo().getFrame())) {
               dstInfo = new StructureInfo(newPDUPosition);
               dstInfo.setFrameGroup(t.getFrameGroup());
            }
            // A complete-frame transformation that names this frame on neither side produces no
            // copy.
            if ((dstInfo == null) && (srcInfo == null)) {
               continue;
            }
            // The copy is created in the template's owner and takes its source port, flags,
            // timeout cycle and every destination port, but its structure info refers only to the
            // new position.
            Zu1Transformation trafo = t.getOwner().addZu1Transformation();
            trafo.setFrameGroup(t.getFrameGroup());
            trafo.setSourcePort(t.getSourcePort());
            trafo.setBaf(t.isBaf());
            trafo.setBaes(t.isBaes());
            trafo.setTimeOutCycle(t.getTimeOutCycle());
            for (Port p : t.getDestinationPorts()) {
               trafo.addDestinationPort(p);
            }
            trafo.setSourceInfo(srcInfo);
            trafo.setDestinationInfo(dstInfo);
         }
      }
   }

   private void addPDUTriggering(TriggeredMessage pdu) {
      // Every frame instance, whatever its configuration, gets a triggering for the new PDU.
      for (FrameInstance inst : getFrameInstances()) {
         inst.addTriggering(pdu);
      }
   }

   /**
    * The check runs first, so when it throws, the position is neither released nor removed.
    */
   public void removePDUPosition(Factory fct, PDUPosition pduPosition) throws IllegalRemovePDUPositionException {
      checkRemovePDUPosition(fct, pduPosition);
      pduPosition.release();
      primRemovePDUPosition(pduPosition);
   }

   /**
    * If the pdu position can not be safely deleted throw an exception
    * @param fct casted tm in the session context
    * @param pduPosition pdu position to delete
    * @throws IllegalRemovePDUPositionException if the pdu position can not be deleted
    */
   protected void checkRemovePDUPosition(Factory fct, PDUPosition pduPosition) throws IllegalRemovePDUPositionException {
      // Any parent left after the ones this call ignores blocks deletion, and the exception
      // reports the first one returned.
      Collection<? extends Element> parents = pduPosition.getParentsIgnoringOwnerAnd1zu1TModules();
      if (!parents.isEmpty()) {
         throw new IllegalRemovePDUPositionException(pduPosition, CollectionsOps.first(parents));
      }
   }

   /**
    * Sets the back reference to this frame, appends to the ordered list and marks the frame dirty;
    * primAddPDUPosition only appends and does neither of the other two.
    */
   public void addPDUPosition(PDUPosition pduPosition) {
      pduPosition.primSetFrame(this);
      pduPositions.add(pduPosition);
      markAsDirty();
   }

   protected void primAddPDUPosition(PDUPosition pduPosition) {
      pduPositions.add(pduPosition);
   }

   protected void primRemovePDUPosition(PDUPosition pduPosition) {
      pduPositions.remove(pduPosition);
      markAsDirty();
   }

   /**
    * Get the list of PDUs associated to this frame.
    * 
    * @return collection of PDUs which are owned by this frame.
    */
   public Collection<? extends TriggeredMessage> getPDUs() {
      return getPDUs(null);
   }

   /**
    * Returns the first position whose PDU equals pdu, in hash-set order; pdu must not be null
    * because equals is called on it.
    */
   public PDUPosition getPDUPositionFromPDU(Configuration cfg, TriggeredMessage pdu) {
      for (PDUPosition pduPos : getPDUPositions(cfg)) {
         if ((pduPos.getPdu() != null) && pdu.equals(pduPos.getPdu())) {
            return pduPos;
         }
      }
      return null;
   }

   /**
    * The HashSet keeps each PDU once even if several positions hold it. Positions with no PDU are
    * skipped, and with a non-null cfg the PDU itself must also be active.
    */
   public Collection<? extends TriggeredMessage> getPDUs(Configuration cfg) {
      Collection<TriggeredMessage> pdus = new HashSet<TriggeredMessage>();
      for (PDUPosition pduPos : getPDUPositions(cfg)) {
         if ((pduPos.getPdu() != null) && ((cfg == null) || pduPos.getPdu().isActive(cfg))) {
            pdus.add(pduPos.getPdu());
         }
      }
      return pdus;
   }

   /**
    * Returns the stored ordered list itself, so changes made through it bypass markAsDirty and the
    * back reference.
    */
   public OrderedList<PDUPosition> getPDUPositions() {
      return this.pduPositions;
   }

   /**
    * Works on a new HashSet copy, so the filter never alters pduPositions; the result has no
    * position order.
    */
   public Collection<PDUPosition> getPDUPositions(Configuration cfg) {
      HashSet<PDUPosition> res = new HashSet<PDUPosition>(getPDUPositions());
      ConfigurationAssignment.filterActive(cfg, res);
      return res;
   }

   /**
    * Get children versions of Frame. Lists the PDUs as children versions.
    */
   @Override
   public Collection<? extends Element> getChildrenVersions() {
      return getPDUs();
   }

   @Override
   public Collection<? extends Element> getParentVersions() {
      // Parents are the buses reached through frame instances plus the modules reached through PDU
      // positions, all unfiltered.
      Collection<Element> parents = new HashSet<Element>();
      parents.addAll(getBusses());
      parents.addAll(getModules());
      return parents;
   }

   @Override
   public void initializeAssociations() {
      super.initializeAssociations();
      // Fresh empty collections replace any existing ones, so this must run before positions or
      // instances are added.
      backFrameInstances = new HashSet<FrameInstance>();
      pduPositions = new OrderedList<PDUPosition>();
   }

   @Override
   protected Frame copy(ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap) {
      Frame copy = (Frame) super.copy(reg,copyMap);
      // Each copied position is attached through addPDUPosition, so its back reference points to
      // the copy, not to this frame.
      for (PDUPosition pos : getPDUPositions()) {
         PDUPosition posCopy = pos.copy(reg,copyMap);
         copy.addPDUPosition(posCopy);
      }
      return copy;
   }

   @Override
   public void release(Factory reg) {
      super.release(reg);
      // Iterating a HashSet snapshot keeps the loop independent of any change pos.release() makes
      // to pduPositions.
      for (PDUPosition pos : new HashSet<PDUPosition>(getPDUPositions())) {
         pos.release();
      }
   }

   // ----------------------------------------------------------------------
   // length calculations
   // ----------------------------------------------------------------------

   /**
    * Get the total length of the frame. For a dynamic layout this is 8 per pdu position plus the declared
    * length of all pdu positions, otherwise the data length.
    * 
    * @return total length of the frame.
    */
   public Integer getTotalLength(Configuration cfg) {
      // Example with a dynamic layout: three active positions with declared lengths 4, 8 and 16
      // give 3 * 8 + 28 = 52. Static, NONE and a null layout all fall through to the data length.
      if (frameLayout == FrameLayout.Dynamic) {
         return ((getPDUPositions(cfg).size() * 8) + getDeclaredLength(cfg));
      }
      return getDataLength(cfg);
   }

   /**
    * Get the declared length of the frame.
    * 
    * @return the sum of the declared length of all pdu positions
    */
   private Integer getDeclaredLength(Configuration cfg) {
      int length = 0;
      for (PDUPosition pos : getPDUPositions(cfg)) {
         length += pos.getDeclaredLength();
      }
      return length;
   }

   /**
    * Get the data length of the frame.
    * 
    * @return the sum of the data length of all pdu positions
    */
   public Integer getDataLength(Configuration cfg) {
      int length = 0;
      for (PDUPosition pos : getPDUPositions(cfg)) {
         length += pos.getDataLength();
      }
      return length;
   }

   /**
    * Get the calculated length of the frame.
    * 
    * @return the sum of the length of all pdus
    */
   public Integer getCalculatedLength(Configuration cfg) {
      int length = 0;
      // A PDU with a null length counts as 0, and a PDU held by several positions is counted once
      // because getPDUs returns a set.
      for (TriggeredMessage pdu : getPDUs(cfg)) {
         length += pdu.getLength() != null ? pdu.getLength() : 0;
      }
      return length;
   }

   @Column(name = "DECLARED_LENGTH")
   private Integer declaredLength;

   /**
    * Get the maximum of the calculated and declared frame length.
    * 
    * @return length for the frame.
    */
   public Integer getLength(Configuration cfg) {
      // Example: a calculated length of 20 with declared 16 gives 20; with declared 24 it gives
      // 24; with no declared length it gives 20.
      Integer calculatedLength = getCalculatedLength(cfg);
      if ((getDeclaredLength() != null) && (getDeclaredLength() >= calculatedLength)) {
         return getDeclaredLength();
      }
      return calculatedLength;
   }

   public final Integer getDeclaredLength() {
      return this.declaredLength;
   }

   public final void setDeclaredLength(Integer declaredLength) {
      // changes to declared length are mapped to diffs.
      this.declaredLength = declaredLength;
   }

   // ----------------------------------------------------------------------
   // merge rules
   // ----------------------------------------------------------------------

   @OneToMany(targetEntity = PDUPosition.class, mappedBy = "backFrame", cascade = CascadeType.ALL, orphanRemoval = true)
   private OrderedList<PDUPosition> pduPositions;

   /**
    * This is the inverse side of FrameInstance.frame; it changes only through primAddFrameInstance
    * and primRemoveFrameInstance.
    */
   @OneToMany(targetEntity = FrameInstance.class, mappedBy = "frame")
   private Set<FrameInstance> backFrameInstances;

   /**
    * @see de.evrirel.eedb.network.businessobjects.VersionPart#DIFF_ATTRIBUTES
    */
   public static final String[] DIFF_ATTRIBUTES = new String[] { "declaredLength" };

   @Column(name = "HEADER_LENGTH")
   private Integer headerLength;

   public boolean isStaticLayout() {
      return FrameLayout.Static == getFrameLayout();
   }

   public boolean isDynamicLayout() {
      return FrameLayout.Dynamic == getFrameLayout();
   }

   /**
    * Not mapped directly; it is persisted through the getTLFrameLayout property into FRAME_LAYOUT.
    */
   @Transient
   private FrameLayout frameLayout=FrameLayout.NONE;

   public final FrameLayout getFrameLayout() {
      return this.frameLayout;
   }

   public final void setFrameLayout(FrameLayout pFrameType) {
      this.frameLayout = pFrameType;
   }

   /**
    * A null layout maps to null, and every enum constant maps to its display name; the name()
    * branch covers constants this switch does not list.
    */
   public static String getFrameLayoutName(FrameLayout fLayout) {
      if (fLayout == null) {
         return null;
      }
      switch(fLayout) {
      case NONE:
         return NONE_NAME;
      case Dynamic:
         return LAYOUT_DYNAMIC_NAME;
      case Static:
         return LAYOUT_STATIC_NAME;
      default:
         return fLayout.name();
      }
   }

   /**
    * Property access makes the ORM read and write the layout as its display-name string through
    * this getter and setTLFrameLayout.
    */
   @Column(name = "FRAME_LAYOUT")
   @Access(AccessType.PROPERTY)
   public String getTLFrameLayout() {
      return getFrameLayoutName(this.frameLayout);
   }

   /**
    * Accepts only the three exact display names or null; null leaves frameLayout null, and any
    * other string throws UnsupportedOperationException.
    */
   protected void setTLFrameLayout(String pFrameLayoutName) {
      if (NONE_NAME.equals(pFrameLayoutName)) {
         this.frameLayout = FrameLayout.NONE;
      } else if (LAYOUT_DYNAMIC_NAME.equals(pFrameLayoutName)) {
         this.frameLayout = FrameLayout.Dynamic;
      } else if (LAYOUT_STATIC_NAME.equals(pFrameLayoutName)) {
         this.frameLayout = FrameLayout.Static;
      } else {
         if (pFrameLayoutName!=null) {
            throw new UnsupportedOperationException("wrong FrameLayout supplied !");
         }
         this.frameLayout = null;
      }

   }

   // ----------------------------------------------------------------------
   // additional relations
   // ----------------------------------------------------------------------

   public Collection<? extends FrameInstance> getFrameInstances() {
      return Collections.unmodifiableCollection(backFrameInstances);
   }

   /**
    * With a null cfg every instance is returned; otherwise only active ones are. The result is an
    * unmodifiable snapshot.
    */
   public Collection<? extends FrameInstance> getFrameInstances(Configuration cfg) {
      Collection<FrameInstance> res = new HashSet<FrameInstance>();
      for (FrameInstance f : backFrameInstances) {
         if ((cfg != null) && !f.isActive(cfg)) {
            continue;
         }
         res.add(f);
      }
      return Collections.unmodifiableCollection(res);
   }

   /**
    * Returns the triggering of the frame at the given bus.
    */
   public FrameInstance getFrameInstance(Configuration cfg, BusWithMessageTriggerings bus) {
      // Returns the first matching instance in hash-set order, or null; bus must not be null
      // because isSame is called on it.
      for (FrameInstance f : backFrameInstances) {
         if (bus.isSame(f.getOwner()) && ((cfg == null) || f.isActive(cfg))) {
            return f;
         }
      }
      return null;
   }

   public void primAddFrameInstance(FrameInstance frameInstance) {
      Assert.isNotNull(frameInstance);
      backFrameInstances.add(frameInstance);

   }

   public void primRemoveFrameInstance(FrameInstance frameInstance) {
      Assert.isNotNull(frameInstance);
      backFrameInstances.remove(frameInstance);
   }

   public Set<? extends BusWithMessageTriggerings> getBusses() {
      return getBusses(null);
   }

   /**
    * Each bus appears once even when several frame instances share an owner.
    */
   private Set<BusWithMessageTriggerings> getBusses(Configuration cfg) {
      Set<BusWithMessageTriggerings> res = new HashSet<BusWithMessageTriggerings>();
      for (FrameInstance inst : getFrameInstances()) {
         if ((cfg != null) && !inst.isActive(cfg)) {
            continue;
         }
         res.add(inst.getOwner());
      }
      return res;
   }

   private Collection<Module> getModules() {
      return getModules(null);
   }

   /**
    * Collects the modules of every position that the configuration keeps, removing duplicates.
    */
   private Collection<Module> getModules(Configuration cfg) {
      Set<Module> res = new HashSet<Module>();
      for (PDUPosition pos : getPDUPositions(cfg)) {
         res.addAll(pos.getModules(cfg));
      }
      return res;
   }

   public Collection<Zu1Transformation> getZu1Transformations(Configuration cfg) {
      Collection<Zu1Transformation> trafos = new HashSet<Zu1Transformation>();
      for (PDUPosition pos : getPDUPositions(cfg)) {
         trafos.addAll(pos.getFrameZu1Transformations(cfg));
      }
      return trafos;
   }

   /**
    * Looks through every frame instance regardless of configuration and keeps the triggerings
    * whose message isSame as the given one.
    */
   public Collection<MessageTriggering> getFrameTriggerings(TriggeredMessage message) {
      Collection<MessageTriggering> coll = new HashSet<MessageTriggering>();

      for (FrameInstance i : getFrameInstances()) {
         for (MessageTriggering trig : i.getTriggerings()) {
            if (trig.getMessage().isSame(message)) {
               coll.add(trig);
            }
         }
      }

      return coll;
   }

   /**
    * Plain frames are never UDP frames.
    */
   public boolean isUDPFrameType() {
      return false;
   }

   // ----------------------------------------------------------------------

   public final Integer getHeaderLength() {
      return this.headerLength;
   }

   public final void setHeaderLength(Integer headerLength) {
      this.headerLength = headerLength;
   }

}
