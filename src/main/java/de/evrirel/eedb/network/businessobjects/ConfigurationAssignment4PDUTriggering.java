/*
 * Adds PDU-specific settings to the message triggering assignment: two inheritable strings and a
 * set of AbsolutelyScheduledTiming children that share one inherit flag. The children hang on a
 * cascading, orphan-removing one-to-many mapped by their back reference. copy and
 * setAbsolutelyScheduledTimings keep that back reference pointing at the right assignment. The
 * getter exposes only a read-only view, so every change goes through the setter, which releases
 * removed timings and links added ones. initializeAssociations must create the set before copy,
 * the getter or the setter runs.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Shares C_MSG_TRG_CA with its abstract parent; rows of this type carry the discriminator value
 * PDUTriggering.
 */
@Entity
@Table(name="C_MSG_TRG_CA")
@DiscriminatorValue("PDUTriggering")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4PDUTriggering extends ConfigurationAssignment4MessageTriggering {

    public static final InheritableAttributeRef<Collection<AbsolutelyScheduledTiming>, InheritableCollection<AbsolutelyScheduledTiming>> 
           ASTS_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4PDUTriggering.class, "absolutelyScheduledTimings",  InheritableCollection.class);
    public static final InheritableAttributeRef<String, InheritableString> 
           PDU_CYCLE_TIME1_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4PDUTriggering.class, "pduCycleTime1",  InheritableString.class);
    public static final InheritableAttributeRef<String, InheritableString> 
           PDU_START_DELAY_TIME_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4PDUTriggering.class, "pduStartDelayTime",  InheritableString.class);

    /**
     * True by default, so a new assignment reports an inherited, empty timing collection until a
     * non-inheriting collection is set.
     */
    @Column(name="INHERIT_ASTS")
    @Convert(value = "BooleanConverter")
    private boolean inheritAsts = true;
    /**
     * The owning side is AbsolutelyScheduledTiming.backPDUTriggering; with orphanRemoval, a timing
     * taken out of this set is deleted when the change is persisted.
     */
    @OneToMany(targetEntity=AbsolutelyScheduledTiming.class, mappedBy="backPDUTriggering", cascade={CascadeType.ALL}, orphanRemoval = true)
    private Set<AbsolutelyScheduledTiming> absolutelyScheduledTimings;
    /**
     * Both val and the inherit flag get explicit columns for these two strings.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name="val",column=@Column(name="PDU_T_CYCLE1")),
        @AttributeOverride(name="inherit",column=@Column(name="INHERIT_PDU_T_CYCLE1"))})
    private InheritableString pduCycleTime1 = new InheritableString();
    @Embedded
    @AttributeOverrides({@AttributeOverride(name="val",column=@Column(name="PDU_DBC_STARTDELAY")),
        @AttributeOverride(name="inherit",column=@Column(name="INHERIT_PDU_DBC_STARTDELAY"))})
    private InheritableString pduStartDelayTime = new InheritableString();

    public ConfigurationAssignment4PDUTriggering() {
        super();
    }
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        absolutelyScheduledTimings = new HashSet<AbsolutelyScheduledTiming>();
    }
    @Override
    public ConfigurationAssignment4PDUTriggering copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // Each timing is copied and pointed at the new assignment, so the copy owns separate
        // children; the copy's set must already exist here.
        ConfigurationAssignment4PDUTriggering copy = (ConfigurationAssignment4PDUTriggering)super.copy(reg, copyMap);
        for (AbsolutelyScheduledTiming ast : this.absolutelyScheduledTimings) {
            AbsolutelyScheduledTiming astCopy = (AbsolutelyScheduledTiming)ast.copy(reg, copyMap);
            copy.absolutelyScheduledTimings.add(astCopy);
            astCopy.primSetPDUTriggering(copy);
        }
        return copy;
    }

    @Override
    public PDUTriggering getOwner() {
        // The cast assumes the owner set through the parent's primSetOwner is a PDUTriggering; any
        // other MessageTriggering throws ClassCastException.
        return (PDUTriggering)super.getOwner();
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4MessageTriggering#isRedundant()
     */
    @Override
    public boolean isRedundant() {
        // Adds three checks to the parent's: the timing flag and both string inherit flags must
        // all be true.
        return super.isRedundant() && 
                this.inheritAsts && 
                this.getPduCycleTime1().getInherit() && 
                this.getPduStartDelayTime().getInherit(); 
    }

    /**
     * @return the absolutelyScheduledTimings
     */
    public InheritableCollection<AbsolutelyScheduledTiming> getAbsolutelyScheduledTimings() {
        // The non-inheriting result is a read-only view of the live set, so later setter changes
        // show through it, but callers cannot add or remove through it.
        return inheritAsts ? new InheritableCollection<AbsolutelyScheduledTiming>() : new InheritableCollection<AbsolutelyScheduledTiming>(Collections.unmodifiableCollection(this.absolutelyScheduledTimings));
    }

    /**
     * @param asts the absolutelyScheduledTimings to set
     */
    public void setAbsolutelyScheduledTimings(InheritableCollection<AbsolutelyScheduledTiming> asts) {
        // The flag is taken from the argument first, so the branch below follows the requested
        // mode.
        this.inheritAsts = asts.getInherit();
        if (inheritAsts) {
            // Switching to inherit releases every local timing before clearing, so none stays
            // linked.
            for (AbsolutelyScheduledTiming ast : this.absolutelyScheduledTimings) {
                ast.release();
            }
            this.absolutelyScheduledTimings.clear();
        } else {
            // Removal goes through the iterator to avoid a ConcurrentModificationException.
            // Example: with current {A, B} and requested {B, C}, A is released and removed, B
            // stays untouched, and C is added below.
            for (Iterator<AbsolutelyScheduledTiming> i= this.absolutelyScheduledTimings.iterator(); i.hasNext(); ) {
                AbsolutelyScheduledTiming ast = i.next();
                if (!asts.getValue().contains(ast)) {
                    ast.release();
                    i.remove();
                }
            }
            for( AbsolutelyScheduledTiming ast : asts.getValue()) {
                // A timing must be unowned or already owned by this assignment; any other owner
                // fails the assertion.
                Assert.isTrue(ast.getOwner() == null || ast.getOwner() == this);
                if (!this.absolutelyScheduledTimings.contains(ast)) {
                    this.absolutelyScheduledTimings.add(ast);
                    // Only newly added timings get their back reference set; timings already in
                    // the set are left as they are.
                    ast.primSetPDUTriggering(this);
                }
            }
        }
    }

    /**
     * @return the pduCycleTime1
     */
    public InheritableString getPduCycleTime1() {
        return pduCycleTime1;
    }

    /**
     * @param pduCycleTime the pduCycleTime1 to set
     */
    public void setPduCycleTime1(InheritableString pduCycleTime) {
        this.pduCycleTime1 = pduCycleTime;
    }
    /**
     * @return the pduStartDelayTime
     */
    public final InheritableString getPduStartDelayTime() {
        return pduStartDelayTime;
    }
    /**
     * @param pduStartDelayTime the pduStartDelayTime to set
     */
    public final void setPduStartDelayTime(InheritableString pduStartDelayTime) {
        this.pduStartDelayTime = pduStartDelayTime;
    }

}
