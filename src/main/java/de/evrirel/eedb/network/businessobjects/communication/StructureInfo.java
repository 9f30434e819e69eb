/*
 * Records that a message structure is used and, optionally, at which PDU position; the owner of
 * that PDU position supplies the frame. Ordering, equality and hashing look only at the structure,
 * so two infos on the same structure with different PDU positions or frame groups compare as
 * equal. registerAtSlaves adds this info to the structure and the PDU position, and
 * unregisterAtSlaves removes it. Both of these, and registerSlaves, end with resetTransientData.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "INFO")
@DiscriminatorValue("StructureInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class StructureInfo extends AbstractStructureInfo {

	@ManyToOne(targetEntity = MessageStructure.class)
	@JoinColumn(name = "C_MSG_STRUCT_ID")
	private MessageStructure str;
	/**
	 * Reads the same column as str in read-only form; because it is neither insertable nor
	 * updatable, the column is written only through the str association.
	 */
	@SuppressWarnings("unused")
	// only for database access
	@Column(name = "C_MSG_STRUCT_ID", insertable = false, updatable = false)
	private BigInteger strId = null;

	@ManyToOne(targetEntity = PDUPosition.class)
	@JoinColumn(name = "E_PDUPOS_ID")
	private PDUPosition pduPosition;

	@Column(name = "FRAME_GROUP")
	private Long frameGroup;

	/**
	 * Default constructor required by JPA.
	 */
	public StructureInfo() {
	}

	public StructureInfo(MessageStructure str) {
		this.str = str;
	}

	public StructureInfo(PDUPosition pos) {
		// The structure is taken from the position's PDU, so a null pos throws
		// NullPointerException.
		this(pos.getPdu().getMessageStructure());
		this.pduPosition = pos;
	}

	@Override
	protected int cmp(AbstractInfo rhs) {
		StructureInfo r = (StructureInfo) rhs;
		// The cast throws ClassCastException for any other info type; str may be null on either
		// side.
		return CompareTo.compareTo(str, r.str);
	}

	@Override
	protected boolean equal(AbstractInfo rhs) {
		StructureInfo r = (StructureInfo) rhs;
		return Equal.areObjectsEqual(str, r.str);
	}

	@Override
	public int hashCodeForIsEqual() {
		return getStructure() != null ? getStructure().hashCode() : 0;
	}

	@Override
	public StructureInfo copy() {
		StructureInfo copy = new StructureInfo(str);
		copy.pduPosition = pduPosition;
		if (this.getFrameGroup() != null) {
			// A frame group of 3 becomes 4 in the copy; a null group stays null, because the new
			// object starts with null.
			copy.setFrameGroup(this.getFrameGroup() + 1);
		}

		return copy;
	}

	@Override
	public MessageStructure getStructure() {
		return str;
	}

	@Override
	public Collection<Element> getChildrenVersions() {
		// Builds a fresh list on each call, holding the structure and the frame, each only when it
		// is present.
		Collection<Element> res = new ArrayList<>();
		if (getStructure() != null) {
			res.add(getStructure());
		}
		if (getFrame() != null) {
			res.add(getFrame());
		}
		return res;
	}

	@Override
	public Collection<? extends StructureInfo> getEquivalentBackInfosOfSlaves() {
		// Returns the structure's info collection directly; unlike the other getters, this does
		// not check str for null.
		return str.getInfos();
	}

	@Override
	public String getName() {
		String s = (getStructure() != null) ? getStructure().getName() : "";
		// With frame "F1" and structure "S": a complete frame info gives "F1", a frame info gives
		// "F1.S", and any other info gives "S". A missing structure contributes "".
		if (isCompleteFrameInfo()) {
			return getFrame().getName();
		} else if (isFrameInfo()) {
			return getFrame().getName() + "." + s;
		} else {
			return s;
		}
	}

	@Override
	public boolean isAllowedToView(UserAsRole role) {
		// An info without a structure can be viewed by every role.
		return getStructure() == null || getStructure().isAllowedToView(role);
	}

	@Override
	public boolean isAllowedToView(UserAsRole role, AbstractSubInfo subInfo) {
		// The sub-info is ignored; the check depends only on the structure.
		return this.isAllowedToView(role);
	}

	@Override
	void registerAtSlaves() {
		if (getStructure() != null) {
			getStructure().primAddInfo(this);
		}
		if (getPduPosition() != null) {
			getPduPosition().primAddInfo(this);
		}
		resetTransientData();
	}

	@Override
	void unregisterAtSlaves() {
		if (getStructure() != null) {
			getStructure().primRemoveInfo(this);
		}
		if (getPduPosition() != null) {
			getPduPosition().primRemoveInfo(this);
		}
		resetTransientData();
	}

	@Override
	public void registerSlaves(ObjectRegistry fct) {
		// str is passed to the registry even when null, but pduPosition only when set.
		str = fct.registerObject(str);
		if (pduPosition != null) {
			pduPosition = fct.registerObject(pduPosition);
		}
		resetTransientData();
	}

	@Override
	public Frame getFrame() {
		// There is no frame unless a PDU position is set.
		return pduPosition != null ? pduPosition.getOwner() : null;
	}

	public void setPDUPosition(PDUPosition pos) {
		this.pduPosition = pos;
	}

	@Override
	public PDUPosition getPduPosition() {
		return pduPosition;
	}

	@Override
	public Long getFrameGroup() {
		return frameGroup;
	}

	public void setFrameGroup(Long frameGroup) {
		this.frameGroup = frameGroup;
	}
}
