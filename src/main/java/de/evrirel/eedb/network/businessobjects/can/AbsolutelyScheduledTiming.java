package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.Activatable;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4PDUTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4FlexRayFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrameInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Comparator;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Absolutely scheduled frames are scheduled according to schedule tables shared
 * by the FlexRay cluster.
 * 
 */
@Entity
@Table(name = "F_ABS_TIMING")
@DiscriminatorValue("AbsolutelyScheduledTiming")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class AbsolutelyScheduledTiming extends VersionPart implements Activatable, Nameable {

	/**
	 * This static inner class is used to provide name, slot, PDU position and
	 * base cycle based comparison.
	 */
	public static class AbsolutelyScheduledTimingComparator implements Comparator<AbsolutelyScheduledTiming> {
		/**
		 * Static instance of this comparator.
		 */
		private static AbsolutelyScheduledTimingComparator instance = new AbsolutelyScheduledTimingComparator();

		/**
		 * returns the unique instance of this comparator.
		 * 
		 * @return AbsolutelyScheduledTimingComparator.
		 */
		public static AbsolutelyScheduledTimingComparator getInstance() {
			return instance;
		}

		/**
		 * default method of comparison.
		 * 
		 * @param pAST1
		 *            first {@link AbsolutelyScheduledTiming} element.
		 * @param pAST2
		 *            second {@link AbsolutelyScheduledTiming} element.
		 * @return zero if name, slot id, PDU position and base cycle are equal,
		 *         <br>
		 *         otherwise the order of the first differing of them.
		 */
		@Override
		public int compare(AbsolutelyScheduledTiming pAST1, AbsolutelyScheduledTiming pAST2) {
			// Null names sort first and two null names are equal; getName of this class never
			// returns null, so this matters only for subclasses overriding it.
			if (pAST1.getName() == null) {
				if (pAST2.getName() == null) {
					return 0;
				}
				return -1;
			}
			if (pAST2.getName() == null) {
				return 1;
			}
			int result = pAST1.getName().compareTo(pAST2.getName());
			if (result != 0) {
				return result;
			}
			// Explicit comparisons instead of subtraction avoid int overflow on extreme values.
			if (pAST1.getSlotId() != pAST2.getSlotId()) {
				return pAST1.getSlotId() < pAST2.getSlotId() ? -1 : 1;
			}
			if (pAST1.getPduPosition() != pAST2.getPduPosition()) {
				return pAST1.getPduPosition() < pAST2.getPduPosition() ? -1 : 1;
			}
			if (pAST1.getBaseCycle() != pAST2.getBaseCycle()) {
				return pAST1.getBaseCycle() < pAST2.getBaseCycle() ? -1 : 1;
			}
			return 0;
		}
	}

	/**
	 * valid cycle repetitions
	 */
	private static final int[] VALID_CYCLE_REPETITIONS = { 1, 2, 4, 8, 16, 32, 64 };

	/**
	 * Names of the attributes to be checked during diff and merge of
	 * absolutely scheduled timings. This array defines all attributes which
	 * may impact this objects behaviour, that indicates the absolute timing
	 */
	public static final String[] DIFF_ATTRIBUTES = { "slotId", "pduPosition", "baseCycle", "cycleRepetition", "updateBitPosition" };
	/**
	 * The classes modeling "parent" version parts.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { PDU.class };
	/**
	 * The classes modeling "children" version parts.
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};

	/**
	 * Returns a array of {@link Class}es describing possible children version
	 * parts for this class.
	 * 
	 * @return array of Classes.
	 */
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	/**
	 * Returns a array of {@link Class}es describing possible parent version
	 * parts for this class.
	 * 
	 * @return array of Classes.
	 */
	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * Back-reference to the PDU triggering assignment this absolutely
	 * scheduled timing belongs to, if it does belong to a PDU triggering at
	 * all. May be <code>null</code>.
	 */
	@ManyToOne(targetEntity = ConfigurationAssignment4PDUTriggering.class)
	@JoinColumn(name = "C_MSG_TRG_CA_ID")
	private ConfigurationAssignment4PDUTriggering backPDUTriggering;
	/**
	 * Possible back-reference to a
	 * <code>ConfigurationAssignment4FlexRayFrameInstance</code>, to which this
	 * absolutely scheduled timing belongs to, if it does belong to a FlexRay
	 * frame instance at all. May be <code>null</code>.
	 */
	@ManyToOne(targetEntity = ConfigurationAssignment4FlexRayFrameInstance.class)
	@JoinColumn(name = "E_BUS_FRAME_CA_ID")
	private ConfigurationAssignment4FlexRayFrameInstance backFlexRayFrameInstance;
	/**
	 * Name of this absolutely scheduled timing.
	 */
	@Column(name = "NAME")
	private String name;
	/**
	 * Slot id, i.e. number of the slot this instance does belong to.
	 */
	@Column(name = "SLOT_ID")
	private int slotId;
	/**
	 * Position of the PDU within a dynamic or a message in a static slot.
	 */
	@Column(name = "PDU_POSITION")
	private int pduPosition;
	/**
	 * Base cycle, which defines the number of cycles to wait with the first
	 * transmission after the PDU occurrence.
	 */
	@Column(name = "BASE_CYCLE")
	private int baseCycle;
	/**
	 * Cycle repetition, which defines the interval of PDU transmission.
	 */
	@Column(name = "CYCLE_REPETITION")
	private int cycleRepetition;
	/**
	 * bit position within a frame specifying the PDU instance for update and
	 * confirmation.
	 */
	@Column(name = "UPDATE_BIT_POSITION")
	private Integer updateBitPosition = null;

	public AbsolutelyScheduledTiming() {
		super();
	}

	/**
	 * Copies only the scheduling values and the name; the back-references to PDU triggering and
	 * FlexRay frame instance are not copied, so the copy starts unlinked.
	 */
	public AbsolutelyScheduledTiming(AbsolutelyScheduledTiming ast) {
		this();
		this.setBaseCycle(ast.baseCycle);
		this.setCycleRepetition(ast.cycleRepetition);
		this.setPduPosition(ast.pduPosition);
		this.setName(ast.name);
		this.setSlotId(ast.slotId);
		this.setUpdateBitPosition(ast.updateBitPosition);
	}

	@Override
	public ConfigurationAssignment getOwner() {
		// A PDU triggering back-reference takes precedence; if neither is set, null is returned.
		if (this.backPDUTriggering != null) {
			return this.backPDUTriggering;
		} else {
			return this.backFlexRayFrameInstance;
		}
	}

	public PDU getPDU() {
		// Throws NullPointerException unless the timing is linked to a PDU triggering.
		return this.backPDUTriggering.getOwner().getMessage();
	}

	public FlexRayFrame getFlexRayFrame() {
		// Throws NullPointerException unless the timing is linked to a FlexRay frame instance.
		return this.backFlexRayFrameInstance.getOwner().getFrame();
	}

	/**
	 * Clears both back-references only; the owning assignments are not changed here.
	 */
	public void release() {
		this.primSetPDUTriggering(null);
		this.primSetFlexRayFrameInstance(null);
	}

	public final int getBaseCycle() {
		return this.baseCycle;
	}

	public final void setBaseCycle(final int bCycle) {
		this.baseCycle = bCycle;
	}

	public final int getCycleRepetition() {
		return this.cycleRepetition;
	}

	public final void setCycleRepetition(final int cycleRep) {
		this.cycleRepetition = cycleRep;
	}

	public final int getPduPosition() {
		return this.pduPosition;
	}

	public final void setPduPosition(final int pduPos) {
		this.pduPosition = pduPos;
	}

	public final int getSlotId() {
		return this.slotId;
	}

	public final void setSlotId(final int sId) {
		this.slotId = sId;
	}

	public final Integer getUpdateBitPosition() {
		return this.updateBitPosition;
	}

	public final void setUpdateBitPosition(final Integer pUpdateBitPosition) {
		this.updateBitPosition = pUpdateBitPosition;
	}

	/**
	 * Primitive setter of the PDU triggering back-reference.
	 * 
	 * @param owner
	 *            The PDU triggering assignment to be connected to this timing.
	 */
	public void primSetPDUTriggering(final ConfigurationAssignment4PDUTriggering owner) {
		this.backPDUTriggering = owner;
	}

	/**
	 * Primitive method of <code>AbsolutelyScheduledTiming</code>
	 * 
	 * @param owner
	 *            The flexray frame instance assignment to be connected to this
	 *            timing.
	 */
	public void primSetFlexRayFrameInstance(final ConfigurationAssignment4FlexRayFrameInstance owner) {
		this.backFlexRayFrameInstance = owner;
	}

	@Override
	public String getName() {
		// Never returns null; a missing name is reported as the empty string, so comparators and
		// displays need not check for null.
		return (name != null) ? name : "";
	}

	@Override
	public void setName(String pName) {
		this.name = pName;
	}

	/**
	 * compares the slot, base cycle and cycle repetition of this object with
	 * another absolute scheduled timing.
	 * 
	 * @param pAST
	 *            {@link AbsolutelyScheduledTiming }
	 * @return true if IDs are equals.
	 */
	public boolean hasSameId(AbsolutelyScheduledTiming pAST) {
		// Despite the name, this compares slot, base cycle and cycle repetition, not database ids;
		// name, PDU position and update bit position are ignored.
		return (this.getSlotId() == pAST.getSlotId()) && (this.getBaseCycle() == pAST.getBaseCycle()) && (this.getCycleRepetition() == pAST.getCycleRepetition());
	}

	/**
	 * This method provides access to the backpointer to the <code>PDUTriggering</code>.
	 * 
	 * @return the PDUTriggering if this element is contained in one, or
	 *         <code>null</code> otherwise
	 */
	public PDUTriggering getPDUTriggering() {
		return (this.backPDUTriggering != null) ? this.backPDUTriggering.getOwner() : null;
	}

	/**
	 * This method provides access to the backpointer to the
	 * <code>FlexRayFrameInstance</code> in which this object is contained, if
	 * any.
	 * 
	 * @return the FlexRayFrameInstance in which, if any, this object is
	 *         contained or <code>null</code> otherwise.
	 */
	public FlexRayFrameInstance getFlexRayFrameInstance() {
		return (this.backFlexRayFrameInstance != null) ? this.backFlexRayFrameInstance.getOwner() : null;
	}

	@Override
	public boolean isActive(Configuration cfg) {
		// The PDU triggering link decides first; the FlexRay frame instance is consulted only when
		// no PDU triggering is set.
		if (this.getPDUTriggering() != null) {
			return this.getPDUTriggering().isActive(cfg);
		} else if (this.getFlexRayFrameInstance() != null) {
			return this.getFlexRayFrameInstance().isActive(cfg);
		} else {
			/*
			 * this abs timing is not yet linked to any part.
			 */
			return true;
		}
	}

	/**
	 * Checks if the cycleRepetion has one of the valid values
	 * {1,2,4,8,16,32,64}
	 * 
	 * @return true if cycle repetition has a valid value.
	 */
	public boolean hasValidCycleRepetition() {
		for (int validRepetition : VALID_CYCLE_REPETITIONS) {
			if (this.getCycleRepetition() == validRepetition) {
				return true;
			}
		}
		return false;
	}

	/**
	 * checks if the slot id has a valid value between 1..2047.
	 * 
	 * @return true if slotId is between 1..2047.
	 */
	public boolean hasValidSlotId() {
		// Accepts the closed range 1 to 2047; 0 and 2048 are rejected.
		return (this.getSlotId() >= 1) && (this.getSlotId() <= 2047);
	}
}
