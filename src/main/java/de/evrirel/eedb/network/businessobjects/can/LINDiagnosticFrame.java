/*
 * A LIN diagnostic request or response message that schedule tables can hold. It keeps a
 * back-reference set of the schedule-table entries that contain it and derives its parent LIN
 * schedules from that set. The prim add and remove methods keep the set current, and
 * getParentVersions walks it through each entry's schedule table. The frame reports itself as a
 * transport-protocol frame of LIN bus type, returns no busses of its own and refuses protocol-id
 * changes. initializeAssociations must run before the set is used, because the set is only created
 * there.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.INotRemovableByUser;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Eine LIN-Diagnose-Requests/Response-Nachricht.
 * 
 */
@Entity
@Table(name = "C_MSG")
@DiscriminatorValue("LINDiagnosticFrame")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public final class LINDiagnosticFrame extends Message 
                                      implements ScheduleTableFramed,
                                                 INotRemovableByUser {
        
    /**
     * Property names compared when diffing this type; only the protocol id in hex form is listed.
     */
    @SuppressWarnings("hiding")
    public static final String[] DIFF_ATTRIBUTES = { "protocolIdAsHexString", };

    
    /**
     * LIN schedules are the only declared parent type, and they are the only kind
     * getParentVersions collects.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES = {LINSchedule.class};
    
    /** {@inheritDoc} */
    public static Class<?>[]  getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;             
    }
    
    /**
     * The message structure is the only declared child type; the array itself is returned, not a
     * copy.
     */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = {MessageStructure.class};
    
    /** {@inheritDoc} */
    public static Class<?>[] getChildrenVersionClasses()  {
        return CHILDREN_VERSION_CLASSES;        
    }
    
    
    /**
     * Der folgende Schedule-Table-Eintrag, der diesen Frame enthält
     */
    @OneToMany(mappedBy = "getTLMessage")
    private Set<ScheduleTableEntry> backScheduleTableEntries;
        
    
    /** {@inheritDoc} */
    @Override
    public void initializeAssociations()    {
        // Super runs first so that the inherited associations exist before this class adds its own
        // set.
        super.initializeAssociations();
        // Without this, getLINSchedules and the prim add and remove methods would meet a null set.
        this.backScheduleTableEntries = new HashSet<ScheduleTableEntry>();
    }
    
    /**
     * Das Protocol Id in Hex kann nicht überschrieben werden
     */
    @SuppressWarnings("hiding")
    @Override
    public void setProtocolIdAsHexString(final String id) {
        // The protocol id of a diagnostic frame is fixed, so every call fails, whatever the
        // argument.
        throw new UnsupportedOperationException();
    }
    
    public boolean isMaster() {       
        // The master request is recognised only by the exact name "MasterReq"; any other name
        // yields false.
        return StringUtilities.equals(this.getName(), "MasterReq");
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Collection<? extends Bus> getBusses(Configuration cfg) {
        // No busses are derived for diagnostic frames, unlike LINFrame, which goes through its
        // schedules; the result is empty for any configuration.
        return Collections.emptySet();
    }
    
    @Override
    public boolean isTp() {
        // Diagnostic frames count as transport-protocol frames, while a plain LINFrame returns
        // false.
        return true;
    }

    @Override
    public boolean isEIDFrame() {
        return false;
    }

    @Override
    public boolean isCDDFrame() {
        return false;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends Bus> getBusClass() {
        return LINBus.class;
    }

    @Override
    public ECU.TPType getTPType() {
        return ECU.TPType.LIN;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Collection<? extends Element> getParentVersions() {
        Collection<Element> parents = new HashSet<Element>();
        // The hash set merges schedules reached through several entries, so each parent appears
        // once.
        parents.addAll(this.getLINSchedules());
        return parents;
    }
    
    
    /**
     * @return LIN-Schedules, die diesen LINFrame beinhalten
     */
    private Collection<LINSchedule> getLINSchedules() {
        Collection<LINSchedule> res = new HashSet<LINSchedule>();
        for (ScheduleTableEntry entry : this.backScheduleTableEntries) {
            LINSchedule linSchedule = entry.getScheduleTable().getLINSchedule();
            // Entries whose schedule table has no LIN schedule add nothing.
            if (linSchedule != null) {
                res.add(linSchedule);
            }
        }
        return res;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void primAddScheduleTableEntry(ScheduleTableEntry entry) {
        // Only the back reference is stored here; the entry's own link to this frame is kept by
        // the caller.
        this.backScheduleTableEntries.add(entry);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void primRemoveScheduleTableEntry(ScheduleTableEntry entry)  {
        this.backScheduleTableEntries.remove(entry);
    }

    @Override
    public Collection<? extends Message> getMessages(Configuration cfg) {
        // A one-element set holding this frame when it is active in cfg, otherwise the empty set.
        return this.isActive(cfg) ? Collections.singleton(this) : Collections.EMPTY_SET;
    }
}
