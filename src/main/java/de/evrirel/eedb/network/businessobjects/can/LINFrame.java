/*
 * A plain LIN message that can sit in schedule tables, in LIN composed frames and in configurable
 * frame items. It tracks the holders of each kind in its own back-reference set. The holders keep
 * those sets current through the prim add and remove methods; for composed frames,
 * LINComposedFrame.addFrameLocal and removeFrame make these calls. getParentVersions joins three
 * sources: the LIN schedules reached through schedule-table entries, the composed frames
 * themselves and the slave parameters of the frame items. getBusses follows the schedule path one
 * step further, to the LIN busses of each schedule. initializeAssociations must run before any of
 * the sets is used.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrame;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * LIN-Nachricht
 *
 */
@Entity
@Table(name = "C_MSG")
@DiscriminatorValue("LINFrame")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class LINFrame extends Message implements ScheduleTableFramed,
                                                 ConfigurableFrame  {
    
    /**
     * Property names compared when diffing this type: the event id and the event-triggered flag.
     */
    @SuppressWarnings("hiding")
    public static final String[] DIFF_ATTRIBUTES ={ "eventTriggerId","eventTriggered" };

    /**
     * Event-Triggered Id, wenn "eventTriggered" gesetzt ist
     */
    @Column(name = "EVENT_ID")
     private Integer eventTriggerId;
     
    /**
     * true, wenn dieser Frame ein Event-Triggered Frame ist
     */
     @Column(name = "EVENT_TRIGGERED")
    @Convert("BooleanConverter")
     private boolean eventTriggered;
      

      /**
       * The id is not checked against eventTriggered; it can be set or null whatever the flag
       * says.
       */
      public final Integer getEventTriggerId() {
        return eventTriggerId;
    }
    
    public final void setEventTriggerId(Integer eventTriggerId) {
        this.eventTriggerId = eventTriggerId;
    }
     
         
    /**
     * Die folgenden Schedule-Table-Einträge, die diesen Frame enthalten
     */
    @OneToMany(mappedBy = "getTLMessage")
    private Set<ScheduleTableEntry> backScheduleTableEntries;
    
    /**
     * Die folgenden LIN-Composed Frames, die diesen LIN-Frame enthalten.
     */
    @ManyToMany(targetEntity = LINComposedFrame.class, mappedBy = "frames")
    private Set<LINComposedFrame> backLINComposedFrames;
    
    /**
     * Die folgenden Frame-Elemente von Config Frames, die diesen Frame enthalten
     */
    @OneToMany(mappedBy = "frame")
    private Set<ConfigurableFrameItem> backConfigurableFrameItems;


    {
        // The initializer runs in both constructors right after super(), so every new frame starts
        // not event-triggered and with no event id.
        eventTriggered = false;
        eventTriggerId = null;
    }
    
    /**
     * Neuer LIN Frame
     */
    public LINFrame() {
        super();
    }
    
    /**
     * Neuer LIN Frame mit gegebenem Namen
     * @param name Name des Frames
     */
    public LINFrame(String name) {
        super(name);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Element> getParentVersions() {
        // All three sources go into one hash set, so a holder reached by more than one path is
        // listed once.
        Collection<Element> parents = new HashSet<Element>();
        parents.addAll(this.getLINSchedules());
        // Composed frames are taken from the back-reference set as they are, without any
        // filtering.
        parents.addAll(this.backLINComposedFrames);
        parents.addAll(this.getLinSlaveParameters());
        
        return parents;
    }
    
    /**
     * @return LIN-Schedules, die diesen LINFrame beinhalten
     */
    public Collection<LINSchedule> getLINSchedules()  {
        // To get the Parents LINSchedule    
        Collection<LINSchedule> res = new HashSet<LINSchedule>();
        // Each entry leads to its table's LIN schedule. Tables without one are skipped, and two
        // entries in tables of the same schedule add that schedule once.
        for (ScheduleTableEntry entry : this.backScheduleTableEntries) {
            LINSchedule linSchedule = entry.getScheduleTable().getLINSchedule();
            if (linSchedule != null) {
                res.add(linSchedule);
            }
        }
        return res;
    }
    
    /**
     * @return die Slaves, die den Frame enthalten
     */
    protected Collection<LINSlaveParameter> getLinSlaveParameters() {
        Collection<LINSlaveParameter> ecus = new HashSet<LINSlaveParameter>();
        // Frame items belonging to the same slave parameter collapse to one element of the set.
        for (ConfigurableFrameItem item : this.backConfigurableFrameItems) {
            ecus.add(item.getLinSlaveParameter());
        }
        return ecus;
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

    /**
     * Wird aufgerufen, wenn dieser {@link LINFrame} in
     * einen {@link LINComposedFrame} aufgenommen wird.
     * @param composedFrame composedFrame
     */
    void primAddLINComposedFrame(LINComposedFrame composedFrame) {
        // Package-private, so only classes in this package, such as LINComposedFrame, can change
        // this set; that class adds its forward link itself.
        this.backLINComposedFrames.add(composedFrame);
    }
    
    /**
     * Wird aufgerufen, wenn dieser {@link LINFrame} aus
     * einem {@link LINComposedFrame} entfernt wird.
     * @param composedFrame composedFrame
     */
    void primRemoveLINComposedFrame(LINComposedFrame composedFrame) {
        this.backLINComposedFrames.remove(composedFrame);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void primAddConfigurableFrameItem(ConfigurableFrameItem item) {
        this.backConfigurableFrameItems.add(item);        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void primRemoveConfigurableFrameItem(ConfigurableFrameItem item) {
        this.backConfigurableFrameItems.remove(item);        
    }

    
    /** {@inheritDoc} */
    @Override
    public void initializeAssociations()    {
        // Super runs first so that the inherited associations exist before this class creates its
        // three sets.
        super.initializeAssociations();
        // The capacity of 20 is only an initial size, not a limit on the number of holders.
        this.backScheduleTableEntries = new HashSet<ScheduleTableEntry>(20);
        this.backLINComposedFrames = new HashSet<LINComposedFrame>(20);
        this.backConfigurableFrameItems = new HashSet<ConfigurableFrameItem>(20);
    }
    
    
    /**
     * Five parent types are declared for version handling, in this order; the array itself is
     * returned, not a copy.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { LINSchedule.class,
                                                               LINComposedFrame.class,
                                                               ProcessingModule.class,
                                                               TransformationModule.class,
                                                               LINSlaveParameter.class };
    /** {@inheritDoc} */
    public static Class<?>[]  getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;             
    }
    
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = {MessageStructure.class};
    
    /** {@inheritDoc} */
    public static Class<?>[] getChildrenVersionClasses()  {
        return CHILDREN_VERSION_CLASSES;        
    }    
    
    /**
     * @return event triggered flag object
     */
    public boolean isEventTriggered() {
        return eventTriggered;
    }
    
    /**
     * @param eventTriggered boolean value
     */
    public void setEventTriggered(boolean eventTriggered) {
        // The setter leaves eventTriggerId untouched, so clearing the flag keeps any id that was
        // set before.
        this.eventTriggered = eventTriggered;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageStructure(final MessageStructure messageStructure) {
        try {
            // An exception about referring triggerings from the parent setter is rethrown wrapped
            // in a RuntimeException, with the original as its cause, so callers of this setter
            // need no handler for it.
            super.setMessageStructure(messageStructure);    
        } catch (ReferringTriggeringsException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public boolean isTp() {
        // Plain LIN frames are not transport-protocol frames, unlike LINDiagnosticFrame.
        return false;
    }

    @Override
    public Collection<? extends Bus> getBusses(Configuration cfg) {
        // Busses are reached only through schedules, from the entries to their LIN schedules and
        // then to each schedule's LIN busses in cfg; a frame that is in no schedule yields an
        // empty set.
        Collection<LINSchedule> LINSchedules = this.getLINSchedules();
        Collection<LINBus> res = new HashSet<LINBus>();
        for (LINSchedule linSchedule : LINSchedules)
        {
            Collection<LINBus> LINBusses = linSchedule.getBusses(cfg);
            for (LINBus linBus : LINBusses)
            {
                // The hash set merges busses shared by schedules; two schedules on the same bus
                // give one element.
                res.add(linBus);
            }
        }
        return res;
    }

    @Override
    public boolean isEIDFrame() {
        return false;
    }

    @Override
    public boolean isCDDFrame() {
        return false;
    }

    @Override
    public Class<? extends Bus> getBusClass() {
        // The bus class is LIN in every configuration, matching the LIN busses that getBusses
        // returns.
        return LINBus.class;
    }

    @Override
    public ECU.TPType getTPType() {
        return ECU.TPType.LIN;
    }

    @Override
    public Collection<? extends Message> getMessages(Configuration cfg) {
        // A one-element set holding this frame when it is active in cfg, otherwise the empty set.
        return isActive(cfg) ? Collections.singleton(this) : Collections.EMPTY_SET;
    }
}
