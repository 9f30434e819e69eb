package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrame;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * LIN Composed Frame
 * 
 */
@Entity
@Table(name = "C_CMPFRM")
@DiscriminatorValue("LINComposedFrame")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class LINComposedFrame extends StandardElement implements ScheduleTableFramed, ConfigurableFrame
{
    @SuppressWarnings("hiding")
    public static final String[] DIFF_ATTRIBUTES = { "linFrameId",
            "typeAsString" };

    @SuppressWarnings("hiding")
    public static final String[] DIFF_COMPONENTS = { "frames" };
    
    /**
     * Event-triggered Frame
     */
    public static final int TYPE_EVENT_TRIGGERED_FRAME = 1;
    /**
     * Event-triggered Frame
     */
    public static final String TYPE_EVENT_TRIGGERED_FRAME_STRING = "EVENT";

    /**
     * Sporadic Frame
     */
    public static final int TYPE_SPORADIC_FRAME = 2;
    /**
     * Sporadic Frame
     */
    public static final String TYPE_SPORADIC_FRAME_STRING = "SPORADIC";
    

    /**
     * The type is transient; it reaches the FRAME_TYPE column only through getTypeAsString and
     * setTypeAsString, so the two sets of constants must stay in step.
     */
    @Transient
    private int type = TYPE_EVENT_TRIGGERED_FRAME;

    /**
     * @return Fremetyp (EVENT oder SPORADIC), siehe  {@link #TYPE_EVENT_TRIGGERED_FRAME} und {@link #TYPE_SPORADIC_FRAME}
     */
    public final int getType() {
        return type;
    }
    
    /**
     * @return {@link #TYPE_EVENT_TRIGGERED_FRAME}
     */
    public final boolean isTypeEventTriggeredFrame() {
        return getType() == TYPE_EVENT_TRIGGERED_FRAME;
    }
    
    /**
     * @return {@link #TYPE_SPORADIC_FRAME}
     */
    public final boolean isTypeSporadicFrame() {
        return getType() == TYPE_SPORADIC_FRAME;
    }

    /**
     * @return Fremetyp (EVENT oder SPORADIC), siehe  {@link #TYPE_EVENT_TRIGGERED_FRAME} und {@link #TYPE_SPORADIC_FRAME}
     */
    @Column(name = "FRAME_TYPE")
    @Access(AccessType.PROPERTY)    
    public String getTypeAsString() {
        // Only 1 and 2 map to a string; any other value throws here, which would stop the object
        // from being written, but setType and setTypeAsString never store another value.
        switch (this.getType())  {
        case TYPE_EVENT_TRIGGERED_FRAME:
            return TYPE_EVENT_TRIGGERED_FRAME_STRING;
        case TYPE_SPORADIC_FRAME:
            return TYPE_SPORADIC_FRAME_STRING;
        default:
            throw new IllegalStateException("Ungültiger Wert für LinComposedFrame.type:"+this.getType());
        
        }
    }
    
    
    /**
     * @param type Fremetyp (EVENT oder SPORADIC), siehe  {@link #TYPE_EVENT_TRIGGERED_FRAME} und {@link #TYPE_SPORADIC_FRAME}
     */
    public final void setType(final int type) {
        // Rejects every other value, so getTypeAsString can rely on the field holding 1 or 2.
        if (type != TYPE_EVENT_TRIGGERED_FRAME && type != TYPE_SPORADIC_FRAME) {
            throw new IllegalArgumentException("Type must be " + TYPE_EVENT_TRIGGERED_FRAME + " or " + TYPE_SPORADIC_FRAME);
        }
        this.type = type;
    }
    /**
     * @param type  Fremetyp (EVENT oder SPORADIC), siehe  {@link #TYPE_EVENT_TRIGGERED_FRAME} und {@link #TYPE_SPORADIC_FRAME}
     */
    public void setTypeAsString(String type)  {
        // Null and unknown strings both throw; matching is exact and case-sensitive, so "event" is
        // rejected.
        if (type == null) {
            throw new IllegalArgumentException();
        }
        if (type.equals(TYPE_EVENT_TRIGGERED_FRAME_STRING)) {
            this.type = TYPE_EVENT_TRIGGERED_FRAME;
        } else if (type.equals(TYPE_SPORADIC_FRAME_STRING)) {
            this.type = TYPE_SPORADIC_FRAME;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    
    @Column(name = "FRAME_ID")
    private Integer linFrameId;
    
    /**
     * Liste mit den enthaltenen LIN-Nachrichten
     */
    @ManyToMany(targetEntity = LINFrame.class)
    @JoinTable(name = "C_CMPFRM_C_MSG", joinColumns = @JoinColumn(name = "C_CMPFRM_ID"), inverseJoinColumns = @JoinColumn(name = "C_MSG_ID"))
    private Set<LINFrame> frames;
    
    /**
     * @return die enthaltenen LIN-Nachrichten
     */
    public final Collection<LINFrame> getFrames() {
        return frames;
    }
    
    /**
     * Returns a copy of the <code>frames</code> set where the elements
     * are ordered by <code>getName()</code>
     * @return a sorted unmodifiable collection with all elements of the <code>frames</code> field.
     */
    public final Collection<LINFrame> getFramesOrderByName() {
        // Sorting relies on LINFrame's natural order; the result is a fresh snapshot, so later
        // changes to frames do not show in it.
        return Collections.unmodifiableSortedSet(new TreeSet<LINFrame>(this.frames));
    }
    
    /**
     * Der folgende Schedule-Table-Eintrag, der diesen Frame enthält
     */
    @OneToMany(mappedBy = "getTLMessage")
    private Set<ScheduleTableEntry> backScheduleTableEntries;
    
    /**
     * Die folgenden Frame-Elemente von Config Frames, die diesen Frame enthalten
     */
    @OneToMany(mappedBy = "frame")
    private Set<ConfigurableFrameItem> backConfigurableFrameItems;
    
    /**
     * Fügt den Frame hinzu und übernimmt die Konfiguration hierarchisch.
     * @param frame frame
     */
    public void addFrame(LINFrame frame) {
        // The local link is made first, then the configuration is carried over along the wider
        // hierarchy for the same frame.
        addFrameLocal(frame);
        addConfigurationHierarchically(frame);
    }

    /**
     * Fügt nur dem direkten Zusammenhang Frame, LinCopositeFrame hinzu, nicht den indirekten Zusammenhang
     * über Ecu, NetworkMap und Konfigurationsbaum
     * @param frame frame
     */
    protected void addFrameLocal(LINFrame frame) {
        // Sicherstellen, dass der Frame nicht doppelt aufgenommen wird
        if(!this.getFrames().contains(frame)) {
            // Both sides of the many-to-many link are updated together, keeping the frame's back
            // references in step with this set.
            this.frames.add(frame);
            frame.primAddLINComposedFrame(this);        
        }
    }

    /**
     * Entfernt den Frame.
     * @param frame frame
     */
    public void removeFrame(LINFrame frame) {
        // Unlike adding, removing does not touch the configuration hierarchy; the back reference
        // is removed even if the frame was not in the set.
        this.frames.remove(frame);
        frame.primRemoveLINComposedFrame(this);        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<LINFrame> getChildrenVersions() {
        // Children are returned sorted by name, giving a stable order, and cannot be changed
        // through this view.
        return getFramesOrderByName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Element> getParentVersions() {
        @SuppressWarnings("unchecked")
        Collection<Element> parents = new HashSet<Element>();
        // Schedule table entries whose table has no LIN schedule add no parent.
        for (ScheduleTableEntry entry : this.backScheduleTableEntries) {
            LINSchedule linSchedule = entry.getScheduleTable().getLINSchedule();
            if (linSchedule != null) {
                parents.add(linSchedule);
            }
        }
        
        // Each configurable frame item adds its slave parameter; the set drops duplicates when
        // several items share one.
        for (ConfigurableFrameItem item : this.backConfigurableFrameItems) {
            parents.add(item.getLinSlaveParameter());
        }
        
        return parents;
    }
    
    /**
     * @return die ID
     */
    public Integer getLinFrameId() {
        return linFrameId;
    }
    
    /**
     * @param linFrameId the linFrameId to set
     */
    public void setLinFrameId(Integer linFrameId) {
        this.linFrameId = linFrameId;
    }
    
    /** {@inheritDoc} */
    @Override
    public void initializeAssociations()    {
        super.initializeAssociations();
        // These sets start empty here; methods that use them assume this has run first.
        this.backScheduleTableEntries = new HashSet<ScheduleTableEntry>(20);
        this.backConfigurableFrameItems = new HashSet<ConfigurableFrameItem>(20);
        this.frames = new HashSet<LINFrame>(50);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void primAddScheduleTableEntry(ScheduleTableEntry entry) {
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
     * Kopiert das Objekt, <b>ohne</b> die enthaltenen {@link LINFrame}s zu kopieren.
     * <BR> Die enthaltenen LINFrames werden der Kopie nur zugeordnet
     */
    @SuppressWarnings("hiding")
    @Override
    protected LINComposedFrame copy(final ObjectRegistry reg,
            final Map<VersionPart, VersionPart> copyMap) {
        // The contained frames are not copied; the copy is linked to the same LINFrame objects,
        // and only locally, without carrying over the configuration hierarchy.
        LINComposedFrame copy = (LINComposedFrame) super.copy(reg, copyMap);
        for (LINFrame msg : this.getFrames()) {
            copy.addFrameLocal(msg);
        }
        return copy;
    }
    
    private static final Class<?>[] PARENT_VERSION_CLASSES = {LINSchedule.class, LINSlaveParameter.class};

    /** {@inheritDoc} */
    public static Class<?>[]  getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;             
    }
    
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = { LINFrame.class };
    
    /** {@inheritDoc} */
    public static Class<?>[] getChildrenVersionClasses()  {
        return CHILDREN_VERSION_CLASSES;        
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

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends Message> getMessages(Configuration cfg) {
        // Only frames active in the given configuration are returned; an empty set means none are
        // active.
        Collection<LINFrame> result = new HashSet<LINFrame>();
        for (LINFrame frame : this.getFrames())
        {
            if (frame.isActive(cfg))
            {
                result.add(frame);
            }
        }
        return result;
    }
    
}
