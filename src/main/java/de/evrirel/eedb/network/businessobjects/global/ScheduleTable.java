/*
 * Models a persisted LIN schedule table that owns an ordered list of entries, each holding a delay
 * and possibly a message. The add methods also point each entry back to this table, and removal
 * releases an entry's message link before dropping it and marking the owning LINSchedule dirty.
 * Timings come from summing entry delays: over all entries, up to a given entry, or backwards
 * around the cycle until the same message comes round again. The run mode lives in a transient
 * enum field and is stored by name through property access.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList;
import de.tellevo.collection.Positionable;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "SCHED")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ScheduleTable extends VersionPart implements Comparable, Positionable, Nameable {

    /**
     * Stored only as the constant's name in RUN_MODE, so renaming a constant stops stored rows
     * from loading through valueOf.
     */
    public static enum LINRunMode {
        RUNCONTINUOUS,
        RUNONCE;
    }

    /**
     * Tables are matched in a diff by name, their entries are diffed as child components, and no
     * attributes of their own are compared.
     */
    public final static String[] DIFF_KEY_ATTRIBUTES = new String[] { "name" };
    public final static String[] DIFF_COMPONENTS = new String[] { "scheduleTableEntries" };
    public final static String[] DIFF_ATTRIBUTES = new String[0];

    @Column(name = "NAME")
    private String name = "new";

    /**
     * The entry's backScheduleTable is the owning side of this mapping, so every add must also set
     * it; orphanRemoval deletes the row of an entry dropped from this list.
     */
    @OneToMany(targetEntity = ScheduleTableEntry.class, mappedBy = "backScheduleTable", cascade = CascadeType.ALL, orphanRemoval = true)
    private OrderedList<ScheduleTableEntry> scheduleTableEntries = new OrderedList<ScheduleTableEntry>();

    @ManyToOne(targetEntity = LINSchedule.class)
    @JoinColumn(name = "LINSCHED_ID")
    private LINSchedule backLINSchedule;

    @Column(name = "PRIORITY")
    private Integer priority = 255;

    /**
     * Doubles as the Positionable position, see getPosition and setPosition.
     */
    @Column(name = "NR")
    private Integer nr;

    @Column(name = "ACTIVE")
    private String active;

    @Transient
    private LINRunMode runMode = LINRunMode.RUNCONTINUOUS;

    public ScheduleTable() {
        super();
    }

    /**
     * Sets only the back reference; the schedule's own side is left unchanged here.
     */
    ScheduleTable(LINSchedule linSchedule) {
        super();
        primSetLINSchedule(linSchedule);
    }

    /**
     * getOwner() is dereferenced, so the table must already belong to a LINSchedule. The new entry
     * already points here through its constructor, and the overload sets the link again.
     */
    public ScheduleTableEntry addScheduleTableEntry() {
        ScheduleTableEntry entry = new ScheduleTableEntry(this);
        this.getOwner().markAsDirty();
        return addScheduleTableEntry(entry);
    }

    /**
     * Appends at the end and, unlike the no-argument overload, does not mark the owner dirty; copy
     * relies on this to rebuild entries in order.
     */
    public ScheduleTableEntry addScheduleTableEntry(ScheduleTableEntry entry) {
        getScheduleTableEntries().add(entry);
        entry.primSetScheduleTable(this);
        return entry;
    }

    public ScheduleTableEntry addScheduleTableEntry(ScheduleTableEntry entry, int pos) {
        getScheduleTableEntries().add(pos, entry);
        entry.primSetScheduleTable(this);
        return entry;
    }

    public final OrderedList<ScheduleTableEntry> getScheduleTableEntries() {
        return scheduleTableEntries;
    }

    /**
     * The message link is dropped first, so the message no longer lists an entry that has left
     * this table.
     */
    public void removeScheduleTableEntry(ScheduleTableEntry entry) {
        entry.release();
        primRemoveScheduleTableEntry(entry);
    }

    /**
     * Removes without touching the entry's message link; callers that need the link cleared must
     * release the entry themselves.
     */
    void primRemoveScheduleTableEntry(ScheduleTableEntry entry) {
        getScheduleTableEntries().remove(entry);
        this.getOwner().markAsDirty();
    }

    @Override
    public final String getName() {
        // A null name reads as the empty string, so diffs and display never see null.
        return name != null ? name : "";
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    public final LINSchedule getLINSchedule() {
        return backLINSchedule;
    }

    final void primSetLINSchedule(LINSchedule backLINSchedule) {
        this.backLINSchedule = backLINSchedule;
    }

    /**
     * Sums every entry delay; an empty table yields zero. With delays 10, 20, 5 the result is 35.
     */
    public BigDecimal getTotalTime() {
        BigDecimal totalTime = BigDecimal.ZERO;
        for (Object element : this.getScheduleTableEntries()) {
            ScheduleTableEntry entry = (ScheduleTableEntry) element;
            totalTime = totalTime.add(entry.getDelayTime());
        }

        return totalTime;
    }

    /**
     * Start offset of the given entry: the sum of the delays before it, found by identity. With
     * delays 10, 20, 5 and the third entry, the result is 30; an entry not in the table gets the
     * full total.
     */
    public BigDecimal getTotalTime(ScheduleTableEntry entry) {
        BigDecimal totalTime = BigDecimal.ZERO;
        for (Object element : this.getScheduleTableEntries()) {
            ScheduleTableEntry currentEntry = (ScheduleTableEntry) element;
            if (currentEntry == entry) {
                return totalTime;
            }
            totalTime = totalTime.add(currentEntry.getDelayTime());
        }

        return totalTime;
    }

    /**
     * Returns null for an entry without a message. Otherwise it sums delays backwards from the
     * entry's predecessor up to and including the previous entry with the same message. Example
     * with A(10), B(20), A2(5), where A and A2 share a message, for A2: walking B then A gives 30.
     * For B, whose message occurs once, the walk wraps round to B itself and gives 35, the whole
     * cycle.
     */
    public BigDecimal getCycleTime(ScheduleTableEntry entry) {
        if (entry.getMessage() == null) {
            return null;
        }

        // walk backwards from the given entry until the same message is reached again
        List entryList = new ArrayList(this.getScheduleTableEntries());
        // Rotating by size minus index moves the entry to the front; reversing then puts it last,
        // with its predecessors leading in backward order and wrapping past the start.
        Collections.rotate(entryList, entryList.size() - entryList.indexOf(entry));
        Collections.reverse(entryList);

        BigDecimal cumulatedCycleTime = BigDecimal.ZERO;
        for (Iterator iter = entryList.iterator(); iter.hasNext();) {
            de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry currEntry = (de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry) iter.next();
            cumulatedCycleTime = cumulatedCycleTime.add(currEntry.getDelayTime());
            // Messages are compared by identity, not by name.
            if (currEntry.getMessage() == entry.getMessage()) {
                break;
            }
        }
        return cumulatedCycleTime;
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
        // Adds the name to the superclass arguments so it appears among the diff arguments.
        Map<String, Object> arguments = super.getAllDiffArguments();
        arguments.put("name", this.getName());
        return arguments;
    }

    @Override
    public String getDiffName() {
        return "{0} " + this.getName();
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((ScheduleTable) o);
    }

    /**
     * A null argument makes this table sort first. Names are compared ignoring case, and only the
     * same instance yields 0, so distinct tables with equal names stay apart in sorted
     * collections.
     */
    public int compareTo(ScheduleTable scheduleTable) {
        if (scheduleTable == null) {
            return -1;
        }

        int compareResult = 0;
        if (this.getName() == null) {
            if (scheduleTable.getName() != null) {
                compareResult = -1;
            }
        } else {
            if (scheduleTable.getName() != null) {
                compareResult = this.getName().compareToIgnoreCase(scheduleTable.getName());
            }
        }

        if (compareResult == 0) {
            return this == scheduleTable ? 0 : -1;
        } else {
            return compareResult;
        }
    }

    /**
     * Unlinks each entry from its message but leaves the list itself intact.
     */
    void release() {
        for (ScheduleTableEntry entry : this.getScheduleTableEntries()) {
            entry.release();
        }
    }

    @Override
    public ScheduleTable copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        ScheduleTable copy = (ScheduleTable) super.copy(reg, copyMap);

        for (ScheduleTableEntry scheduleTableEntry : this.getScheduleTableEntries()) {
            ScheduleTableEntry scheduleTableEntryCopy = scheduleTableEntry.copy(reg, copyMap);
            copy.addScheduleTableEntry(scheduleTableEntryCopy);
        }

        return copy;
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        primSetLINSchedule(null);
        scheduleTableEntries = new OrderedList<ScheduleTableEntry>();
    }

    @Override
    public final LINSchedule getOwner() {
        return this.getLINSchedule();
    }

    public final Integer getPriority() {
        return priority;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Property access maps the transient enum onto RUN_MODE by constant name; a null mode is
     * stored as null.
     */
    @Column(name = "RUN_MODE")
    @Access(AccessType.PROPERTY)
    public String getTLRunMode() {
        return runMode == null ? null : runMode.name();
    }

    protected void setTLRunMode(String pRunMode) {
        // A null RUN_MODE column loads as null; valueOf throws on an unknown name.
        this.runMode = pRunMode == null ? null : LINRunMode.valueOf(pRunMode);
    }

    public final LINRunMode getRunMode() {
        return runMode;
    }

    public final void setRunMode(LINRunMode runMode) {
        this.runMode = runMode;
    }

    public final Integer getNr() {
        return nr;
    }

    public final void setNr(Integer nr) {
        this.nr = nr;
    }

    /**
     * Position is stored as nr; setPosition boxes the int into it.
     */
    @Override
    public Integer getPosition() {
        return getNr();
    }

    @Override
    public void setPosition(int pos) {
        setNr(pos);
    }

    public final String getActive() {
        return active;
    }

    public final void setActive(String active) {
        this.active = active;
    }

    /**
     * Appends the active value in brackets when it is non-empty, e.g. name "Main" with active "X"
     * gives "Main (X)".
     */
    public String getNameAndActive() {
        StringBuffer sb = new StringBuffer();
        sb.append(StringUtilities.notNull(getName()));

        if (StringUtilities.notEmpty(getActive())) {
            sb.append(" (" + getActive() + ")");
        }
        return sb.toString();
    }
}
