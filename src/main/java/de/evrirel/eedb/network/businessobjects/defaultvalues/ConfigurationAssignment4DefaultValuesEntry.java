/*
 * Stores one set of default communication settings for a DefaultValuesEntry. These cover message,
 * frame and PDU types for three bus kinds, the send type, two cycle times, the inhibit time, the
 * repetition count, the start offset and iLSupport. Each value sits in an inheritable wrapper that
 * can either hold its own value or inherit one. The constructor creates a fresh wrapper for every
 * field, and the registry copy duplicates each wrapper. isRedundant is true only when the base
 * assignment is redundant and all ten wrappers inherit.
 */
package de.evrirel.eedb.network.businessobjects.defaultvalues;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "DEF_VALUES_ENTRY_CA")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4DefaultValuesEntry extends ConfigurationAssignment {

	/**
	 * Each ref ties this class to a field name given as a string and to that field's wrapper
	 * class, so the strings must match the field names declared below.
	 */
	public static final InheritableAttributeRef<CANMsgType, InheritableCANMsgType> ATTRIBUTE_CAN_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4DefaultValuesEntry.class, "attributeCAN", InheritableCANMsgType.class);
	public static final InheritableAttributeRef<PDU.FrameType, InheritableFrameType> ATTRIBUTE_FR_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4DefaultValuesEntry.class, "attributeFR", InheritableFrameType.class);
	public static final InheritableAttributeRef<EthernetPDU.PDUType, InheritablePDUType> ATTRIBUTE_ETH_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4DefaultValuesEntry.class, "attributeETH", InheritablePDUType.class);
	public static final InheritableAttributeRef<CANMsgDbcSendType, InheritableCANMessageSendType> SEND_TYPE_REF = InheritableAttributeRef
			.createIAR(ConfigurationAssignment4DefaultValuesEntry.class, "sendType", InheritableCANMessageSendType.class);
	public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> CYCLE_TIME1_REF = InheritableAttributeRef
			.createIAR(ConfigurationAssignment4DefaultValuesEntry.class, "cycleTime1", InheritablePositiveBigDecimal.class);
	public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> CYCLE_TIME2_REF = InheritableAttributeRef
			.createIAR(ConfigurationAssignment4DefaultValuesEntry.class, "cycleTime2", InheritablePositiveBigDecimal.class);
	public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> INHIBIT_TIME_REF = InheritableAttributeRef
			.createIAR(ConfigurationAssignment4DefaultValuesEntry.class, "inhibitTime", InheritablePositiveBigDecimal.class);
	public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> NR_REPETITION_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4DefaultValuesEntry.class, "nrOfRepetition", InheritablePositiveInteger.class);
	public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> START_OFFSET_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4DefaultValuesEntry.class, "startOffset", InheritablePositiveInteger.class);
	public static final InheritableAttributeRef<Boolean, InheritableBoolean> IL_SUPPORT_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4DefaultValuesEntry.class, "iLSupport", InheritableBoolean.class);

	/**
	 * Each wrapper is embedded with its "val" attribute mapped to its own column. This lets
	 * several wrappers of the same type, such as the three BigDecimal times, share this table
	 * without their columns clashing.
	 */
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "ATTRIBUTE_CAN"))
	private InheritableCANMsgType attributeCAN;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "ATTRIBUTE_FR"))
	private InheritableFrameType attributeFR;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "ATTRIBUTE_ETH"))
	private InheritablePDUType attributeETH;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "SENDTYPE"))
	private InheritableCANMessageSendType sendType;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "T_CYCLE1"))
	private InheritablePositiveBigDecimal cycleTime1;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "T_CYCLE2"))
	private InheritablePositiveBigDecimal cycleTime2;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "INHIBIT"))
	private InheritablePositiveBigDecimal inhibitTime;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "REPET_INACTIVE"))
	private InheritablePositiveInteger nrOfRepetition;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "STARTOFFSET"))
	private InheritablePositiveInteger startOffset;
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "ILSUPPORT"))
	private InheritableBoolean iLSupport;

	/**
	 * The join column lives in the CONFIGASS table, not in DEF_VALUES_ENTRY_CA.
	 */
	@ManyToOne
	@JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
	private DefaultValuesEntry owner = null;

	/**
	 * Every wrapper exists from construction, so copy and isRedundant call methods on all ten
	 * without null checks.
	 */
	public ConfigurationAssignment4DefaultValuesEntry() {
		attributeCAN = new InheritableCANMsgType();
		attributeFR = new InheritableFrameType();
		attributeETH = new InheritablePDUType();
		sendType = new InheritableCANMessageSendType();
		cycleTime1 = new InheritablePositiveBigDecimal();
		cycleTime2 = new InheritablePositiveBigDecimal();
		inhibitTime = new InheritablePositiveBigDecimal();
		nrOfRepetition = new InheritablePositiveInteger();
		startOffset = new InheritablePositiveInteger();
		iLSupport = new InheritableBoolean();
	}

	@Override
	public ConfigurationAssignment4DefaultValuesEntry copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The base class builds the copy and the cast relies on it returning this type; owner is
		// not set here.
		ConfigurationAssignment4DefaultValuesEntry copy = (ConfigurationAssignment4DefaultValuesEntry) super.copy(reg, copyMap);
		// Every inheritable value gets its own copy, so a change to one object does not show in the
		// other.
		copy.attributeCAN = this.attributeCAN.copy();
		copy.attributeFR = this.attributeFR.copy();
		copy.attributeETH = this.attributeETH.copy();
		copy.cycleTime1 = this.cycleTime1.copy();
		copy.cycleTime2 = this.cycleTime2.copy();
		copy.sendType = this.sendType.copy();
		copy.inhibitTime = this.inhibitTime.copy();
		copy.startOffset = this.startOffset.copy();
		copy.nrOfRepetition = this.nrOfRepetition.copy();
		copy.iLSupport = this.iLSupport.copy();
		return copy;
	}

	@Override
	public boolean isRedundant() {
		// The checks stop at the first false; for example, if only cycleTime1 holds its own value,
		// the result is false.
		return super.isRedundant() && this.attributeCAN.getInherit() && this.attributeFR.getInherit() && this.attributeETH.getInherit()
				&& this.cycleTime1.getInherit() && this.cycleTime2.getInherit() && this.sendType.getInherit() && this.inhibitTime.getInherit()
				&& this.startOffset.getInherit() && this.nrOfRepetition.getInherit() && this.iLSupport.getInherit();
	}

	@Override
	public DefaultValuesEntry getOwner() {
		return owner;
	}

	/**
	 * Sets only this side of the link; nothing is added to or removed from the entry itself.
	 */
	public void primSetOwner(DefaultValuesEntry owner) {
		this.owner = owner;
	}

	/**
	 * Setters store the given wrapper object itself, so the caller and this assignment share it
	 * until copy makes separate instances.
	 */
	public void setAttributeCAN(InheritableCANMsgType attributeCAN) {
		this.attributeCAN = attributeCAN;
	}

	public InheritableCANMsgType getAttributeCAN() {
		return attributeCAN;
	}

	public InheritableFrameType getAttributeFR() {
		return attributeFR;
	}

	public void setAttributeFR(InheritableFrameType attributeFR) {
		this.attributeFR = attributeFR;
	}

	public InheritablePDUType getAttributeETH() {
		return attributeETH;
	}

	public void setAttributeETH(InheritablePDUType attributeETH) {
		this.attributeETH = attributeETH;
	}

	public InheritablePositiveBigDecimal getCycleTime1() {
		return cycleTime1;
	}

	public void setCycleTime1(InheritablePositiveBigDecimal cycleTime1) {
		this.cycleTime1 = cycleTime1;
	}

	public InheritablePositiveBigDecimal getCycleTime2() {
		return cycleTime2;
	}

	public void setCycleTime2(InheritablePositiveBigDecimal cycleTime2) {
		this.cycleTime2 = cycleTime2;
	}

	public InheritableCANMessageSendType getSendType() {
		return sendType;
	}

	public void setSendType(InheritableCANMessageSendType sendType) {
		this.sendType = sendType;
	}

	public InheritablePositiveBigDecimal getInhibitTime() {
		return inhibitTime;
	}

	public void setInhibitTime(InheritablePositiveBigDecimal inhibitTime) {
		this.inhibitTime = inhibitTime;
	}

	public InheritablePositiveInteger getNrOfRepetition() {
		return nrOfRepetition;
	}

	public void setNrOfRepetition(InheritablePositiveInteger nrOfRepetition) {
		this.nrOfRepetition = nrOfRepetition;
	}

	public InheritablePositiveInteger getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(InheritablePositiveInteger startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * Getter for the iLSupport wrapper; like the other getters it returns the stored object
	 * itself, so changes made through it show here.
	 */
	public InheritableBoolean getiLSupport() {
		return iLSupport;
	}

	public void setiLSupport(InheritableBoolean iLSupport) {
		this.iLSupport = iLSupport;
	}

	@Override
	public void release() {
		// After the base class releases, the configuration link is cleared as well.
		super.release();
		primSetConfiguration(null);
	}
}
