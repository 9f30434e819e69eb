/*
 * Models one timed slot of a schedule table: a position, a delay and the framed message it sends,
 * plus a back reference to its table. The message link is kept on both sides, because setMessage
 * and unsetMessage also update the message's own entry list, while the JPA setter writes only the
 * field. Total and cycle times are delegated to the owning table, so that table must be set.
 * Entries sort by position and are matched in diffs by message name.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.Positionable;
import de.tellevo.util.CompareTo;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "SCHED_ENTRY")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ScheduleTableEntry extends VersionPart implements Comparable, Positionable {

    public final static String[] DIFF_ATTRIBUTES = new String[] { "position", "delayTime" };
    public final static String[] DIFF_KEY_ATTRIBUTES = new String[] { "messageAsString" };

    @Column(name = "POS")
    private Integer position;

    /**
     * Transient because the persisted mapping is the FRAME_ID property on getTLMessage.
     */
    @Transient
    private ScheduleTableFramed message;

    /**
     * Starts at zero so the table's delay sums have a value for new entries.
     */
    @Column(name = "DELAY")
    private BigDecimal delayTime = BigDecimal.ZERO;

    @ManyToOne(targetEntity = ScheduleTable.class)
    @JoinColumn(name = "SCHED_ID")
    private ScheduleTable backScheduleTable;

    public ScheduleTableEntry() {
    }

    /**
     * Only the back reference is set; the table's list is unchanged until addScheduleTableEntry is
     * called.
     */
    public ScheduleTableEntry(ScheduleTable scheduleTable) {
        super();
        primSetScheduleTable(scheduleTable);
    }

    @Override
    public Integer getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    public final BigDecimal getDelayTime() {
        return delayTime;
    }

    public final void setDelayTime(BigDecimal delayTime) {
        this.delayTime = delayTime;
    }

    public final ScheduleTableFramed getMessage() {
        return message;
    }

    public String getMessageAsString() {
        return this.getMessage() != null ? getMessage().getName() : "";
    }

    /**
     * Registers this entry with the new message but does not leave a previous one, so resetMessage
     * calls unsetMessage first.
     */
    private final void setMessage(ScheduleTableFramed message) {
        primSetMessage(message);
        if (this.getMessage() != null) {
            getMessage().primAddScheduleTableEntry(this);
        }
    }

    /**
     * Passing null just detaches the current message.
     */
    public void resetMessage(ScheduleTableFramed message) {
        unsetMessage();
        setMessage(message);
    }

    /**
     * Does nothing when there is no message.
     */
    public void unsetMessage() {
        if (this.getMessage() != null) {
            getMessage().primRemoveScheduleTableEntry(this);
            primSetMessage(null);
        }
    }

    private void primSetMessage(ScheduleTableFramed message) {
        this.message = message;
    }


    // Just for JPA, since other property is transient
    @ManyToOne(targetEntity = Element.class)
    @JoinColumn(name = "FRAME_ID")
    @Access(AccessType.PROPERTY)
    public ScheduleTableFramed getTLMessage() {
        return message;
    }

    /**
     * Writes only the field for loading and does not register this entry in the message's list.
     */
    public void setTLMessage(ScheduleTableFramed message) {
        this.message = message;
    }

    public ScheduleTable getScheduleTable() {
        return backScheduleTable;
    }

    void primSetScheduleTable(ScheduleTable backScheduleTable) {
        this.backScheduleTable = backScheduleTable;
    }

    /**
     * Offset of this entry from the start of its table.
     */
    public BigDecimal getTotalTime() {
        return this.getScheduleTable().getTotalTime(this);
    }

    /**
     * Null when this entry has no message.
     */
    public BigDecimal getCycleTime() {
        return this.getScheduleTable().getCycleTime(this);
    }

    //------------------------------------------------------------------------
    // DiffAble
    //------------------------------------------------------------------------

    @Override
    public String[] getDiffAttributes() {
        return DIFF_ATTRIBUTES;
    }

    @Override
    public Map<String, Object> getAllDiffArguments() {
        Map<String, Object> arguments = super.getAllDiffArguments();
        arguments.put("message", this.getMessageAsString());
        return arguments;
    }

    @Override
    public String getDiffName() {
        return "{0} " + this.getMessageAsString();
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ScheduleTableEntry) o);
    }

    public int compareTo(ScheduleTableEntry scheduleTableEntry) {
        return CompareTo.compareTo(this.getPosition(), scheduleTableEntry.getPosition());
    }

    /**
     * Only the message link is released; the table link stays.
     */
    void release() {
        unsetMessage();
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Pos=").
            append(this.getPosition()).
            append(", Delay=").
            append(this.getDelayTime()).
            append(", ").
            append(" Frame=").
            append(this.getMessageAsString()).toString();
    }

    @Override
    public ScheduleTableEntry copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // setMessage registers the copy with the same message object, so that message then lists
        // both the original and the copy. The table link is set when the caller adds the copy.
        ScheduleTableEntry copy = (ScheduleTableEntry) super.copy(reg, copyMap);

        copy.setMessage(this.getMessage());

        return copy;
    }

    @Override
    public void initializeAssociations() {
        // Clears both links directly, without removing this entry from the message's list.
        super.initializeAssociations();
        primSetScheduleTable(null);
        message = null;
    }

    @Override
    public final ScheduleTable getOwner() {
        return this.getScheduleTable();
    }
}
