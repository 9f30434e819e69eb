/*
 * Holds the per-configuration timing and send settings of a message triggering. Each setting is an
 * inheritable value that either overrides locally or defers to inherited data. An optional link to
 * a MessageTriggering has its own inherit flag. copy duplicates the inheritable values and relinks
 * the triggering, isRedundant reports whether nothing is overridden, and release drops the link.
 * Every access to the link goes through the value holder that initializeAssociations creates, so
 * that call must come before copy, release or the prim accessors.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Abstract and mapped to C_MSG_TRG_CA; concrete subclasses pick their row type by discriminator
 * value, as the PDU variant does with PDUTriggering.
 */
@Entity
@Table(name = "C_MSG_TRG_CA")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class ConfigurationAssignment4MessageTriggering extends
        ConfigurationAssignment {

    /**
     * Each ref is built from this class, a field name and that field's inheritable type; each
     * string is the name of a field declared below, so the two should be renamed together.
     */
    public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> 
           CYCLE_TIME1_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageTriggering.class, "cycleTime1",  InheritablePositiveBigDecimal.class);
    public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> 
           CYCLE_TIME2_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageTriggering.class, "cycleTime2",  InheritablePositiveBigDecimal.class);
    /**
     * DELAY_TIME_REF and NR_REPETITION_REF carry the dbcGenMsg field names; those values are
     * stored in the columns INHIBIT and REPET_INACTIVE.
     */
    public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> 
           DELAY_TIME_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageTriggering.class, "dbcGenMsgDelayTime",  InheritablePositiveBigDecimal.class);
    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> 
           NR_REPETITION_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageTriggering.class, "dbcGenMsgNrOfRepetition",  InheritablePositiveInteger.class);
    public static final InheritableAttributeRef<CANMsgDbcSendType, InheritableCANMessageSendType> 
           SEND_TYPE_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageTriggering.class, "dbcGenMsgSendType",  InheritableCANMessageSendType.class);
    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> 
           START_DELAY_TIME_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageTriggering.class, "dbcGenMsgStartDelayTime",  InheritablePositiveInteger.class);
    /**
     * The field named here is a value holder, not an inheritable; its inheritable view is built on
     * demand by getInheritedTriggering.
     */
    public static final InheritableAttributeRef<MessageTriggering, InheritableToOneRelation<MessageTriggering>> 
           CAN_TRIGGERING_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4MessageTriggering.class, "inheritedTriggering",  InheritableToOneRelation.class);

    /**
     * These embedded values override only their val column, unlike the PDU subclass's strings,
     * which also map their inherit flag explicitly.
     */
    @Embedded
    @AttributeOverride(name="val", column=@Column(name="T_CYCLE1"))
    private InheritablePositiveBigDecimal cycleTime1 = new InheritablePositiveBigDecimal();
    @Embedded
    @AttributeOverride(name="val", column=@Column(name="T_CYCLE2"))
    private InheritablePositiveBigDecimal cycleTime2 = new InheritablePositiveBigDecimal();
    @Embedded
    @AttributeOverride(name="val", column=@Column(name="INHIBIT"))
    private InheritablePositiveBigDecimal dbcGenMsgDelayTime = new InheritablePositiveBigDecimal();
    @Embedded
    @AttributeOverride(name="val", column=@Column(name="REPET_INACTIVE"))
    private InheritablePositiveInteger dbcGenMsgNrOfRepetition = new InheritablePositiveInteger();
    @Embedded
    @AttributeOverride(name="val", column=@Column(name="DBC_GENMSGSENDTYPE"))
    private InheritableCANMessageSendType dbcGenMsgSendType = new InheritableCANMessageSendType();
    @Embedded
    @AttributeOverride(name="val", column=@Column(name="DBC_STARTDELAY"))
    private InheritablePositiveInteger dbcGenMsgStartDelayTime = new InheritablePositiveInteger();

    /**
     * True by default, so a new assignment inherits its triggering until setInheritedTriggering
     * receives a non-inheriting value.
     */
    @Column(name="INHERIT_C_MSG_TRG")
    @Convert(value = "BooleanConverter")
    private boolean inheritTriggering = true;
    /**
     * Stays null until initializeAssociations assigns a holder; apart from that assignment it is
     * read and written only through primGetInheritedTriggering and primSetInheritedTriggering.
     */
    @ManyToOne(targetEntity=MessageTriggering.class)
    @JoinColumn(name="C_MSG_TRG_ID")
    private ValueHolderInterface inheritedTriggering;

    /**
     * The owner's join column lives in CONFIGASS, not in this entity's C_MSG_TRG_CA table;
     * primSetOwner sets only this reference.
     */
    @ManyToOne
    @JoinColumn(name="OWNER_ID", table="CONFIGASS")
    private MessageTriggering owner = null;

    public ConfigurationAssignment4MessageTriggering() {
        super();
    }

    @Override
    public ConfigurationAssignment4MessageTriggering copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The cast requires super.copy to return an instance of this class; the six inheritable
        // values are then replaced by their own copy() results.
        ConfigurationAssignment4MessageTriggering copy = (ConfigurationAssignment4MessageTriggering)super.copy(reg, copyMap);
        copy.cycleTime1 = this.cycleTime1.copy();
        copy.cycleTime2 = this.cycleTime2.copy();
        copy.dbcGenMsgSendType = this.dbcGenMsgSendType.copy();
        copy.dbcGenMsgDelayTime = this.dbcGenMsgDelayTime.copy();
        copy.dbcGenMsgStartDelayTime = this.dbcGenMsgStartDelayTime.copy();
        copy.dbcGenMsgNrOfRepetition = this.dbcGenMsgNrOfRepetition.copy();
        // Linking through primSetInheritedTriggering also adds the copy to the triggering's back
        // references, so the original and the copy then point at the same MessageTriggering.
        if (this.primGetInheritedTriggering() != null) {
            copy.primSetInheritedTriggering(this.primGetInheritedTriggering());
        }
        return copy;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.ConfigurationAssignment#isRedundant()
     */
    @Override
    public boolean isRedundant() {
        // True only when the base is redundant and all seven local settings inherit; for example,
        // cycleTime2 set locally with inherit false makes the result false.
        return super.isRedundant() && 
                this.cycleTime1.getInherit() &&
                this.cycleTime2.getInherit() && 
                this.inheritTriggering &&
                this.dbcGenMsgSendType.getInherit() &&
                this.dbcGenMsgDelayTime.getInherit() &&
                this.dbcGenMsgStartDelayTime.getInherit() &&
                this.dbcGenMsgNrOfRepetition.getInherit(); 
    }
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // Creates the empty holder that every triggering access dereferences; without it
        // primGetInheritedTriggering throws a NullPointerException.
        inheritedTriggering = new ValueHolder();
    }
    @Override
    public MessageTriggering getOwner() {
        return owner;
    }
    /**
     * @param owner the owner to set
     */
    public void primSetOwner(MessageTriggering owner) {
        this.owner = owner;
    }
    /**
     * @return the cycleTime1
     */
    public InheritablePositiveBigDecimal getCycleTime1() {
        return cycleTime1;
    }

    /**
     * @param cycleTime1 the cycleTime1 to set
     */
    public void setCycleTime1(InheritablePositiveBigDecimal cycleTime1) {
        // Setters store the given instance itself; null must not be passed, since copy and
        // isRedundant call methods on each of these fields.
        this.cycleTime1 = cycleTime1;
    }

    /**
     * @return the cycleTime2
     */
    public InheritablePositiveBigDecimal getCycleTime2() {
        return cycleTime2;
    }

    /**
     * @return the dbcGenMsgDelayTime
     */
    public InheritablePositiveBigDecimal getDbcGenMsgDelayTime() {
        return dbcGenMsgDelayTime;
    }

    /**
     * @return the dbcGenMsgNrOfRepetition
     */
    public InheritablePositiveInteger getDbcGenMsgNrOfRepetition() {
        return dbcGenMsgNrOfRepetition;
    }

    /**
     * @return the dbcGenMsgSendType
     */
    public InheritableCANMessageSendType getDbcGenMsgSendType() {
        return dbcGenMsgSendType;
    }

    /**
     * @return the dbcGenMsgStartDelayTime
     */
    public InheritablePositiveInteger getDbcGenMsgStartDelayTime() {
        return dbcGenMsgStartDelayTime;
    }

    /**
     * @param cycleTime2 the cycleTime2 to set
     */
    public void setCycleTime2(InheritablePositiveBigDecimal cycleTime2) {
        this.cycleTime2 = cycleTime2;
    }

    /**
     * @param dbcGenMsgDelayTime the dbcGenMsgDelayTime to set
     */
    public void setDbcGenMsgDelayTime(InheritablePositiveBigDecimal dbcGenMsgDelayTime) {
        this.dbcGenMsgDelayTime = dbcGenMsgDelayTime;
    }

    /**
     * @param dbcGenMsgNrOfRepetition the dbcGenMsgNrOfRepetition to set
     */
    public void setDbcGenMsgNrOfRepetition(InheritablePositiveInteger dbcGenMsgNrOfRepetition) {
        this.dbcGenMsgNrOfRepetition = dbcGenMsgNrOfRepetition;
    }

    /**
     * @param dbcGenMsgSendType the dbcGenMsgSendType to set
     */
    public void setDbcGenMsgSendType(InheritableCANMessageSendType dbcGenMsgSendType) {
        this.dbcGenMsgSendType = dbcGenMsgSendType;
    }

    /**
     * @param dbcGenMsgStartDelayTime the dbcGenMsgStartDelayTime to set
     */
    public void setDbcGenMsgStartDelayTime(InheritablePositiveInteger dbcGenMsgStartDelayTime) {
        this.dbcGenMsgStartDelayTime = dbcGenMsgStartDelayTime;
    }

    public MessageTriggering primGetInheritedTriggering() {
        // Returns the holder's content cast to MessageTriggering, or null when nothing is linked.
        return (MessageTriggering)inheritedTriggering.getValue();
    }

    // keeps the back reference on the old and new triggering in sync
    private void primSetInheritedTriggering(MessageTriggering param) {
        // The old target loses its back reference before the holder changes and the new target
        // gains one afterwards; for example, moving from T1 to T2 removes this from T1, stores T2,
        // then adds this to T2, while passing null does only the first step.
        if (this.primGetInheritedTriggering() != null) {
            this.primGetInheritedTriggering().primRemoveBackInheritedTriggering(this);
        }
        this.inheritedTriggering.setValue(param);
        if (this.primGetInheritedTriggering() != null) {
            this.primGetInheritedTriggering().primAddBackInheritedTriggering(this);
        }
    }
    
    @Override
    public void release() {
        super.release();
        // Clearing through primSetInheritedTriggering also removes this assignment from the linked
        // triggering's back references.
        this.primSetInheritedTriggering(null);
    }
    
    public InheritableToOneRelation<MessageTriggering> getInheritedTriggering() {
        // When inheriting, any stored triggering is ignored and a relation from the no-arg
        // constructor is returned; otherwise the stored triggering, possibly null, is wrapped.
        return inheritTriggering ? new InheritableToOneRelation<MessageTriggering>() : new InheritableToOneRelation<MessageTriggering>(primGetInheritedTriggering());
    }

    public void setInheritedTriggering(InheritableToOneRelation<MessageTriggering> value) {
        // Inheriting discards the stored link, so switching back later needs the triggering passed
        // again; a non-inheriting value whose triggering is null leaves the flag false and nothing
        // linked.
        if (value.getInherit()) {
            inheritTriggering = true;
            primSetInheritedTriggering(null);
        } else {
            inheritTriggering = false;
            primSetInheritedTriggering(value.getValue());
        }
    }

}
