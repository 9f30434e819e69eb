/*
 * Persists a LIN bus whose schedule and bus parameter are chosen per configuration through
 * ConfigurationAssignment4LINBus records held in configAssignments. For a given Configuration the
 * schedule is resolved first, and its schedule tables and their entries are then walked to derive
 * messages, LIN frames, diagnostic frames, structure mappings and communication nodes. Speed and
 * LIN version getters delegate to the bus parameter resolved for the same configuration and yield
 * null when there is none. Master entries are gathered from master ECUs on the bus that point back
 * to it, then sorted or filtered. The comment and export flags are plain persisted columns, and
 * configAssignments must be created by initializeAssociations before assignments are added, read
 * or removed.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ITPNetElement;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.LINFrameCommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "C_BUS")
@DiscriminatorValue("LINBus")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class LINBus extends Bus implements IVisibilityFlag, ITPNetElement {

    /**
     * Primitive inheritable reference to the schedule; getLINSchedule resolves the target for one
     * configuration through it.
     */
    public static final ConfigurableAttributeRef<LINSchedule, InheritableToOneRelation<LINSchedule>> SCHEDULE_PRIM_REF =
            ConfigurableAttributeRef.create(LINBus.class, "LINSchedulePrim", LINSchedule.class, InheritableToOneRelation.class);
    public static final ConfigurableGetterAttributeRef<LINSchedule> SCHEDULE_REF =
            ConfigurableGetterAttributeRef.create(LINBus.class, "LINSchedule", LINSchedule.class);
    /**
     * Primitive reference used by getLINBusParameter, which in turn backs the speed and version
     * getters.
     */
    public static final ConfigurableAttributeRef<LINBusParameter, InheritableToOneRelation<LINBusParameter>> PARAMETER_PRIM_REF =
            ConfigurableAttributeRef.create(LINBus.class, "LINBusParameterPrim", LINBusParameter.class, InheritableToOneRelation.class);
    public static final ConfigurableGetterAttributeRef<LINBusParameter> PARAMETER_REF =
            ConfigurableGetterAttributeRef.create(LINBus.class, "LINBusParameter", LINBusParameter.class);
    /**
     * No attributes are listed for diffing, and the bus declares no parent version classes.
     */
    public static final String[] DIFF_ATTRIBUTES = new String[0];
    private static final Class<?>[] PARENT_VERSION_CLASSES = new Class[]{};
    /**
     * Matches getChildrenVersions, which collects exactly the schedules and bus parameters.
     */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class[]{LINSchedule.class, LINBusParameter.class};

    /**
     * Assignments are owned by the bus: cascading covers every operation, and a record dropped
     * from this set is deleted as an orphan.
     */
    @OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private Set<ConfigurationAssignment4LINBus> configAssignments;

    @Column(name = "DESCRIPTION_IDF_FLAG_1")
    @Convert("BooleanConverter")
    private boolean commentOneActive = false;

    @Column(name = "DESCRIPTION_IDF_1")
    private String commentOneText;

    @Column(name = "DESCRIPTION_IDF_FLAG_2")
    @Convert("BooleanConverter")
    private boolean commentTwoActive = false;

    @Column(name = "DESCRIPTION_IDF_2")
    private String commentTwoText;

    @Column(name = "DESCRIPTION_IDF_FLAG_3")
    @Convert("BooleanConverter")
    private boolean commentThreeActive = false;

    @Column(name = "DESCRIPTION_IDF_3")
    private String commentThreeText;

    /**
     * Both export flags start as true for a newly constructed bus, unlike the comment flags, which
     * start as false.
     */
    @Column(name = "ADDITIONAL_EXPORT_LDF")
    @Convert("BooleanConverter")
    private boolean additionalExportLDF = true;

    @Column(name = "ADDITIONAL_EXPORT_KMATRIX")
    @Convert("BooleanConverter")
    private boolean additionalExportKMatrix = true;

    public LINBus() {
    }

    public LINBus(final String name) {
        super(name);
    }

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected LINBus copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // Narrows the superclass copy to LINBus; a ClassCastException follows if the copy has a
        // different runtime type.
        return (LINBus) super.copy(reg, copyMap);
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        // Merges schedules and parameters referenced from every configuration; the set collapses
        // one object referenced by several assignments.
        HashSet<Element> res = new HashSet<>();
        res.addAll(getLINSchedules());
        res.addAll(getLINBusParameters());

        return res;
    }

    @Override
    public Collection<? extends Element> getInheritingChildrenVersions() {
        // No child versions inherit from this bus.
        return Collections.emptySet();
    }

    @Override
    public ConfigurationAssignment4LINBus createNewConfigurationAssignment() {
        return new ConfigurationAssignment4LINBus();
    }

    @Override
    public Collection<ConfigurationAssignment4LINBus> getConfigurationAssignments() {
        // Read-only view; changes must go through addConfigurationAssignment and
        // removeConfigurationAssignment.
        return Collections.unmodifiableCollection(configAssignments);
    }

    @Override
    public void removeConfigurationAssignment(final ConfigurationAssignment cfgAss) {
        // The assignment is released before it is removed from the owned set, whose orphan removal
        // then deletes it.
        cfgAss.release();
        configAssignments.remove(cfgAss);
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // Replaces the set with a new empty one, so any assignments held before are dropped from
        // this bus.
        configAssignments = new HashSet<>();
    }

    @Override
    protected void addConfigurationAssignment(final ConfigurationAssignment ca) {
        // Any other assignment type fails with ClassCastException; both directions of the link are
        // set, the set entry here and the owner back-reference.
        ConfigurationAssignment4LINBus tca = (ConfigurationAssignment4LINBus) ca;
        configAssignments.add(tca);
        tca.primSetOwner(this);
    }

    public final BigDecimal getSpeed(final Configuration cfg) {
        // Null when no bus parameter resolves for the configuration; the other parameter-backed
        // getters follow the same rule.
        LINBusParameter p = getLINBusParameter(cfg);

        return p == null ? null : p.getSpeed();
    }

    public Integer getLinLanguageVersion(Configuration cfg) {
        LINBusParameter p = getLINBusParameter(cfg);

        return p == null ? null : p.getLanguageVersion();
    }

    public String getLinLanguageVersionAsString(Configuration cfg) {
        LINBusParameter p = getLINBusParameter(cfg);

        return p == null ? null : p.getLanguageVersionAsString();
    }

    public Integer getLinProtocolVersion(Configuration cfg) {
        LINBusParameter p = getLINBusParameter(cfg);

        return p == null ? null : p.getProtocolVersion();
    }

    public String getLinProtocolVersionAsString(Configuration cfg) {
        LINBusParameter p = getLINBusParameter(cfg);

        return p == null ? null : p.getProtocolVersionAsString();
    }

    public InheritedValue<LINSchedule> getLINSchedulePrim(Configuration cfg) {
        // Returns the inheritable value stored for this configuration, not the resolved target
        // object.
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4LINBus.SCHEDULE_REF, null, cfg);
    }

    public void setLINSchedulePrim(Configuration cfg, InheritableToOneRelation<LINSchedule> value) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4LINBus.SCHEDULE_REF, value, cfg);
    }

    public Collection<LINSchedule> getLINSchedules() {
        // Collects schedule targets across all configurations, whereas getLINSchedule resolves
        // just the one for cfg.
        return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4LINBus.SCHEDULE_REF);
    }

    public LINSchedule getLINSchedule(Configuration cfg) {
        return ConfigurationAssignment.getToOneTarget(this, SCHEDULE_PRIM_REF, cfg);
    }

    public Collection<LINComposedFrame> getComposedFrames(Configuration cfg) {
        LINSchedule schedule = getLINSchedule(cfg);
        // With no schedule for the configuration, an empty immutable set is returned instead of
        // null.
        Collection<LINComposedFrame> empty = Collections.emptySet();

        return schedule != null ? schedule.getComposedFrames() : empty;
    }

    public InheritedValue<LINBusParameter> getLINBusParameterPrim(Configuration cfg) {
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4LINBus.PARAMETER_REF, null, cfg);
    }

    public void setLINBusParameterPrim(Configuration cfg, InheritableToOneRelation<LINBusParameter> value) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4LINBus.PARAMETER_REF, value, cfg);
    }

    public Collection<LINBusParameter> getLINBusParameters() {
        return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4LINBus.PARAMETER_REF);
    }

    public LINBusParameter getLINBusParameter(Configuration cfg) {
        return ConfigurationAssignment.getToOneTarget(this, PARAMETER_PRIM_REF, cfg);
    }

    /**
     * Every schedule-based query below starts here, so an unresolved schedule yields empty results
     * throughout.
     */
    public Collection<ScheduleTable> getScheduleTables(Configuration cfg) {
        LINSchedule schedule = getLINSchedule(cfg);
        Collection<ScheduleTable> empty = Collections.emptySet();

        return schedule != null ? schedule.getScheduleTables() : empty;
    }

    public Collection<ScheduleTableEntry> getScheduleEntries(Configuration cfg) {
        // A list keeps table and entry order; contains() prevents duplicate entries, and entries
        // without a message are skipped.
        List<ScheduleTableEntry> entries = new ArrayList<>();

        for (ScheduleTable t : getScheduleTables(cfg)) {
            for (ScheduleTableEntry entry : t.getScheduleTableEntries()) {
                if ((entry.getMessage() != null) && !entries.contains(entry)) {
                    entries.add(entry);
                }
            }
        }

        return entries;
    }

    public Collection<? extends Message> getMessages(Configuration cfg) {
        // The set removes messages reached through several entries; each entry's message is
        // expanded with its own getMessages(cfg).
        Collection<Message> messages = new HashSet<>();

        for (ScheduleTable table : getScheduleTables(cfg)) {
            for (ScheduleTableEntry entry : table.getScheduleTableEntries()) {
                if (entry.getMessage() == null) {
                    continue;
                }

                messages.addAll(entry.getMessage().getMessages(cfg));
            }
        }

        return messages;
    }

    public Collection<? extends Message> getRealMessages(Configuration cfg) {
        Collection<Message> messages = new HashSet<>();

        for (ScheduleTable table : getScheduleTables(cfg)) {
            for (ScheduleTableEntry entry : table.getScheduleTableEntries()) {
                // Diagnostic frames are excluded at the entry level before expansion, so they do
                // not reach getLINFrames.
                if ((entry.getMessage() != null) && !(entry.getMessage() instanceof LINDiagnosticFrame)) {
                    messages.addAll(entry.getMessage().getMessages(cfg));
                }
            }
        }

        return messages;
    }

    public Collection<LINFrame> getLINFrames(Configuration cfg) {
        HashSet<LINFrame> linFrames = new HashSet<>();

        // Only LINFrame instances among the non-diagnostic messages are kept.
        for (Message msg : getRealMessages(cfg)) {
            if (!(msg instanceof LINFrame)) {
                continue;
            }

            linFrames.add((LINFrame) msg);
        }

        return linFrames;
    }

    public Collection<ScheduleTableEntry> getScheduleEntriesForStruct(MessageStructure msgStruct, Configuration cfg) {
        Set<ScheduleTableEntry> result = new HashSet<>();

        for (ScheduleTable table : getScheduleTables(cfg)) {
            for (ScheduleTableEntry entry : table.getScheduleTableEntries()) {
                // An entry matches when its own frame has the structure, or when it is a composed
                // frame containing a sub-frame with that structure; the set stores the entry once
                // even if several sub-frames match.
                if ((entry.getMessage() instanceof LINFrame) &&
                        msgStruct.isSame(((LINFrame) entry.getMessage()).getMessageStructure())) {
                    result.add(entry);
                } else if (entry.getMessage() instanceof LINComposedFrame) {
                    Collection<LINFrame> subFrames = ((LINComposedFrame) entry.getMessage()).getFrames();
                    for (LINFrame linFrame : subFrames) {
                        if (msgStruct.isSame(linFrame.getMessageStructure())) {
                            result.add(entry);
                        }
                    }
                }
            }
        }

        return result;
    }

    public Collection<ScheduleTableEntry> getScheduleEntriesForFrame(LINFrame frame, Configuration cfg) {
        Set<ScheduleTableEntry> result = new HashSet<>();

        for (ScheduleTable table : getScheduleTables(cfg)) {
            for (ScheduleTableEntry entry : table.getScheduleTableEntries()) {
                // Same matching as by structure, but comparing frames with isSame against the
                // given frame.
                if ((entry.getMessage() instanceof LINFrame) && ((LINFrame) entry.getMessage()).isSame(frame)) {
                    result.add(entry);
                } else if (entry.getMessage() instanceof LINComposedFrame) {
                    Collection<LINFrame> subFrames = ((LINComposedFrame) entry.getMessage()).getFrames();
                    for (LINFrame linFrame : subFrames) {
                        if (linFrame.isSame(frame)) {
                            result.add(entry);
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public PartitionMap<MessageStructure, Message> getStructureMapping(Configuration cfg) {
        // Groups this configuration's LIN frames by their message structure.
        PartitionMap<MessageStructure, Message> map = new PartitionMap<>();

        for (LINFrame frame : getLINFrames(cfg)) {
            map.putPartitionElement(frame.getMessageStructure(), frame);
        }

        return map;
    }

    @Override
    public LINFrameCommNode createCommNode(final Configuration cfg, final ECU ecu, final CommNode.Direction dir, final AbstractInfo info, final AbstractSubInfo subInfo) {
        // Only StructureInfo leads to a node; subInfo is then cast to MessageSubInfo, which throws
        // ClassCastException for any other type.
        if (!(info instanceof StructureInfo)) {
            return null;
        }

        StructureInfo i = (StructureInfo) info;
        MessageSubInfo si = (MessageSubInfo) subInfo;
        LINFrame res = null;

        for (LINFrame frame : getLINFrames(cfg)) {
            // Structures are compared by identity, and among matching frames the greatest by
            // compareTo wins: if A.compareTo(B) is below zero, B replaces A. Null is returned when
            // none match.
            if ((frame.getMessageStructure() == i.getStructure()) && ((res == null) || (res.compareTo((IVersion) frame) < 0))) {
                res = frame;
            }
        }

        return res == null ? null : new LINFrameCommNode(ecu, dir, res, i, si, this);
    }

    @Override
    public LINFrameCommNode createCommNode(final Configuration cfg, final ModuleInstance mod, final CommNode.Direction dir, final AbstractInfo info, final AbstractSubInfo subInfo) {
        // Same selection as the ECU overload, but the node is created for a module instance.
        if (!(info instanceof StructureInfo)) {
            return null;
        }

        StructureInfo i = (StructureInfo) info;
        MessageSubInfo si = (MessageSubInfo) subInfo;
        LINFrame res = null;

        for (LINFrame frame : getLINFrames(cfg)) {
            if ((frame.getMessageStructure() == i.getStructure()) && ((res == null) || (res.compareTo((IVersion) frame) < 0))) {
                res = frame;
            }
        }

        return res == null ? null : new LINFrameCommNode(mod, dir, res, i, si, this);
    }

    public Collection<LINDiagnosticFrame> getLINDiagnosticFrames(Configuration cfg) {
        HashSet<LINDiagnosticFrame> diagnosticFrames = new HashSet<>();

        // Builds on getScheduleEntries, so only entries with a message are examined, and each
        // diagnostic frame is kept once.
        for (ScheduleTableEntry entry : getScheduleEntries(cfg)) {
            if (entry.getMessage() instanceof LINDiagnosticFrame) {
                diagnosticFrames.add((LINDiagnosticFrame) entry.getMessage());
            }
        }

        return diagnosticFrames;
    }

    /**
     * The primitive field is autoboxed, as in the other Boolean-returning flag getters.
     */
    public final Boolean isCommentOneActive() {
        return commentOneActive;
    }

    public final void setCommentOneActive(final boolean commentOneActive) {
        this.commentOneActive = commentOneActive;
    }

    public final String getCommentOneText() {
        return commentOneText;
    }

    public final void setCommentOneText(final String commentOneText) {
        this.commentOneText = commentOneText;
    }

    public final boolean isCommentTwoActive() {
        return commentTwoActive;
    }

    public final void setCommentTwoActive(final boolean commentTwoActive) {
        this.commentTwoActive = commentTwoActive;
    }

    public final String getCommentTwoText() {
        return commentTwoText;
    }

    public final void setCommentTwoText(final String commentTwoText) {
        this.commentTwoText = commentTwoText;
    }

    public final Boolean isCommentThreeActive() {
        return commentThreeActive;
    }

    public final void setCommentThreeActive(final boolean commentThreeActive) {
        this.commentThreeActive = commentThreeActive;
    }

    public final String getCommentThreeText() {
        return commentThreeText;
    }

    public final void setCommentThreeText(final String commentThreeText) {
        this.commentThreeText = commentThreeText;
    }

    public final Boolean isAdditionalLDFActive() {
        return additionalExportLDF;
    }

    public final void setAdditionalLDF(final boolean additionalExportLDF) {
        this.additionalExportLDF = additionalExportLDF;
    }

    public final Boolean isAdditionalKMatrixActive() {
        return additionalExportKMatrix;
    }

    public final void setAdditionalKMatrix(final boolean additionalExportKMatrix) {
        this.additionalExportKMatrix = additionalExportKMatrix;
    }

    public Collection<ECU> getLinMasters(Configuration cfg) {
        List<ECU> result = new ArrayList<>();

        // Keeps those ECUs returned by getECUs for the configuration that report themselves as LIN
        // masters, in their original order.
        for (ECU ecu : getECUs(cfg)) {
            if (ecu.isLinMaster()) {
                result.add(ecu);
            }
        }

        return result;
    }

    public List<LINBusMasterEntry> getSortedLinBusMasterEntries(Configuration cfg) {
        List<LINBusMasterEntry> linBusMasterEntries = new ArrayList<>();

        // Master ECUs may hold entries for several buses, so only entries whose bus is the same as
        // this one are kept.
        for (ECU ecu : getLinMasters(cfg)) {
            for (LINBusMasterEntry e : ecu.getLinBusMasterEntries()) {
                if (isSame(e.getBus())) {
                    linBusMasterEntries.add(e);
                }
            }
        }

        // Sorted by the natural ordering of LINBusMasterEntry; the list is newly built on each
        // call, so callers may reorder it.
        Collections.sort(linBusMasterEntries);

        return linBusMasterEntries;
    }

    /**
     * this method get all active linBusMaster
     */
    public List<LINBusMasterEntry> getActiveLinBusMasterEntries(Configuration cfg) {
        List<LINBusMasterEntry> linBusMasterEntries = new ArrayList<>();
        LINBusMasterEntry entry;
        // Keeps the sorted order and retains entries whose export is active for the given
        // configuration.
        List<LINBusMasterEntry> entriesSorted = getSortedLinBusMasterEntries(cfg);

        Iterator<LINBusMasterEntry> it = entriesSorted.iterator();
        while (it.hasNext()) {
            entry = it.next();
            if (entry.isExportAktiv(cfg)) {
                linBusMasterEntries.add(entry);
            }

        }

        return linBusMasterEntries;
    }

    public boolean hasActiveLinBusMasterEntries(Configuration cfg) {
        List<LINBusMasterEntry> entriesSorted = getSortedLinBusMasterEntries(cfg);

        // Checks getExportAktiv(), which takes no configuration, and returns on the first active
        // entry.
        for (LINBusMasterEntry entry : entriesSorted) {
            if (entry.getExportAktiv()) {
                return true;
            }
        }

        return false;
    }

    public LINBusMasterEntry getDefaultActiveLinBusEntry(Configuration cfg) {
        List<LINBusMasterEntry> entries = getSortedLinBusMasterEntries(cfg);
        // Preconditions: no entry is active and at least one entry exists; otherwise Assert fails.
        Assert.isTrue(!hasActiveLinBusMasterEntries(cfg), "Invalid context for this method !");
        Assert.isTrue(!entries.isEmpty(), "Invalid context for this method !");

        // Re-sorts by lexical comparison of ids, so the entry with the smallest id is returned.
        Collections.sort(entries, new Comparator<LINBusMasterEntry>() {
            @Override
            public int compare(final LINBusMasterEntry o1, final LINBusMasterEntry o2) {
                return CompareTo.lexCompareTo(o1.getId(), o2.getId());
            }
        });

        return entries.get(0);
    }

    public String getBusmasterOrECUName(final ECU ecuMaster) {
        if (ecuMaster == null) {
            return null;
        }

        // Prefers a non-empty bus master name of the ECU's entry for this bus, falling back to the
        // ECU name; a null ECU gives null.
        LINBusMasterEntry entry = ecuMaster.findLinBusMasterEntry(this);

        return (entry != null) && StringUtilities.notEmpty(entry.getBusMasterName()) ? entry.getBusMasterName() : ecuMaster.getName();
    }

    @Override
    public boolean isLINBus() {
        return true;
    }

    @Override
    public ECU.TPType getTpType() {
        // The transport protocol type and technology are both LIN.
        return ECU.TPType.LIN;
    }

    @Override
    public ECU.TPType getTpTechnology() {
        return getTpType();
    }

    @Override
    public Collection<? extends Bus> getTpBusses(final Configuration cfg) {
        // For TP purposes the bus covers only itself, whatever the configuration.
        return Collections.singleton(this);
    }
}
