/*
 * Base persistent entity for a piece of communication content owned by a transfer or a
 * transformation. Ownership is stored as four lazy back-references, and the set-owner methods keep
 * at most one of them filled. Owner, ports, buses, ECUs and direction are all derived from
 * whichever reference is present. Equality, hashing and ordering are split into final entry
 * points, which check the runtime class, and abstract hooks that subclasses implement. Message
 * triggerings found through the PDU position are cached per configuration and bus until
 * resetTransientData discards them.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.ITransientData;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.gateway.Aus1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "INFO")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "INFO_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractInfo extends VersionPart
        implements Comparable<AbstractInfo>, IVisibility, INameable, ITransientData {

    public static final String[] DIFF_ATTRIBUTES = {"name", "length", "optype" };
    public static final String[] DIFF_KEY_ATTRIBUTES = {"name" };
    public static final String[] DIFF_COMPONENTS = {"structure", "fBlock", "function"	};
    /**
     * Sentinel stored in the triggering cache to mean that no triggering was found.
     * ConcurrentHashMap does not accept null values, so without it a failed lookup could not be
     * cached and would be repeated.
     */
    private static final MessageTriggering NULL_TRG = new CANMessageTriggering();

    /**
     * Hash key pairing an info with a port. The info is compared by content through isEqual rather
     * than by identity, and the port by equality.
     */
    public static final class InfoWrap {
        public final AbstractInfo info;
        public final Port port;
        
        public InfoWrap(AbstractInfo info, Port port) {
            this.info = info;
            this.port = port;
        }
        
        @Override
        public int hashCode() {
            // Uses hashCodeForIsEqual so that infos equal under isEqual land in the same bucket,
            // which keeps hashCode consistent with equals.
            int hash = info == null ? 0 : info.hashCodeForIsEqual();
            if(port != null) {
                hash ^= port.hashCode();
            }
            return hash;
        }
        
        @Override
        public boolean equals(Object rhs) {
            return rhs instanceof InfoWrap && info.isEqual(((InfoWrap)rhs).info) && ObjectUtilities.areObjectsEqual(port, ((InfoWrap)rhs).port);
        }
    }
    
    public abstract AbstractInfo copy();
    
    /**
     * Mapped by the owning side. These back-references are read here and written through the
     * set-owner methods below.
     */
    @OneToOne(targetEntity = AbstractTransfer.class, fetch= FetchType.LAZY, mappedBy = "info")
    private ValueHolderInterface backTransfer;
    
    @OneToOne(targetEntity = Transformation.class, fetch= FetchType.LAZY, mappedBy = "destinationInfo")
    private ValueHolderInterface backTransformation;
    
    @OneToOne(targetEntity = Transformation.class, fetch= FetchType.LAZY, mappedBy = "sourceInfo")
    private ValueHolderInterface backAus1Transformation;
    
    @OneToOne(targetEntity = SubTransformation.class, fetch= FetchType.LAZY, mappedBy = "sourceInfo")
    private ValueHolderInterface backAusNSubTransformation;

    /**
     * For each configuration, maps each bus to its cached triggering or to NULL_TRG. It is not
     * persisted and is created lazily by getTriggeringMap.
     */
    @Transient
    private ConcurrentHashMap<Configuration, ConcurrentHashMap<BusWithMessageTriggerings, MessageTriggering>> triggeringsMap;

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        backTransfer = new ValueHolder();
        backTransformation = new ValueHolder();
        backAus1Transformation = new ValueHolder();
        backAusNSubTransformation = new ValueHolder();
    }
    
    /**
     * Checks the back-references in a fixed order and returns the first owner found, or null when
     * the info has no owner.
     */
    @Override
    public InfoOwner getOwner() {
        if(this.backTransfer.getValue() != null) {
            return (AbstractTransfer) this.backTransfer.getValue();
        } else if(this.backTransformation.getValue() != null) {
            return (Transformation) this.backTransformation.getValue();
        } else if(this.backAus1Transformation.getValue() != null) {
            return (Aus1Transformation) this.backAus1Transformation.getValue();
        } else if(this.backAusNSubTransformation.getValue() != null) {
            return (AusNSubTransformation) this.backAusNSubTransformation.getValue();
        } else {
            return null;
        }
    }

    public AbstractTransfer getTransfer() {
        return this.isTransferOwner() ? (AbstractTransfer) this.backTransfer.getValue() : null;
    }
    
    /**
     * Null unless the owning transfer is specifically a SignalTransfer.
     */
    public SignalTransfer getSignalTransfer() {
        return this.backTransfer.getValue() instanceof SignalTransfer ? (SignalTransfer) this.backTransfer.getValue() : null;
    }

    public boolean isTransferOwner() {
        return this.backTransfer.getValue() != null;
    }
    
    public boolean isDestInfoTrafoOwner() {
        return this.backTransformation.getValue() != null;
    }
    
    /**
     * An owning transfer decides the direction itself. Otherwise an info owned as a
     * transformation's destination counts as sent, and any other owner, or none, counts as
     * received.
     */
    public boolean isSender() {
        if(this.getTransfer() != null) {
            return this.getTransfer().isSender();
        } else {
            return this.isDestInfoTrafoOwner();
        }
    }
    
    public String getDirection() {
        return (this.isSender() ? "SEND" : "RECV");
    }

    /**
     * Union of the buses of every port from getPorts. The result is empty when the info has no
     * owner.
     */
    public Collection<Bus> getBusses(Configuration cfg) {
        HashSet<Bus> busses = new HashSet<Bus>();
        for (Port port : this.getPorts()) {
            busses.addAll(port.getBusses(cfg));
        }
        return busses;
    }

    /**
     * Follows the same priority as getOwner. A transfer or an AusN sub-transformation gives one
     * port; a transformation gives its destination ports and an Aus1 transformation gives its
     * source ports.
     */
    public Collection<Port> getPorts() {
        if(this.backTransfer.getValue() != null) {
            return CollectionsOps.singleton(((AbstractTransfer)this.backTransfer.getValue()).getPort());            
        } else if(this.backTransformation.getValue() != null) {
            return ((Transformation)this.backTransformation.getValue()).getDestinationPorts();
        } else if(this.backAus1Transformation.getValue() != null) {
            return ((Aus1Transformation)this.backAus1Transformation.getValue()).getSourcePorts();
        } else if(this.backAusNSubTransformation.getValue() != null) {
            return CollectionsOps.singleton(((AusNSubTransformation)this.backAusNSubTransformation.getValue()).getSourcePort());             
        } else {
            return Collections.emptySet();
        }
    }
    
    public boolean isZu1TrafoOwner() {
        return this.getOwner() instanceof Zu1Transformation;
    }
    
    public Module getOwningModule() {
        return this.getOwner() != null ? this.getOwner().getOwningModule() : null;
    }
    
    /**
     * Empty when no owning module can be reached through the owner.
     */
    public Set<ECU> getECUs(Configuration cfg) {
        if(this.getOwningModule() != null) {
            return this.getOwningModule().getECUs(cfg);
        }
        return Collections.emptySet();
    }
    
    /**
     * Empties all four back-references so that the setter that follows leaves exactly one owner.
     */
    private void clearOwner() {
        this.backTransfer.setValue(null);
        this.backTransformation.setValue(null);
        this.backAus1Transformation.setValue(null);
        this.backAusNSubTransformation.setValue(null);
    }
    
    /**
     * Must run before clearOwner, because it compares the current owner with the new one. Going
     * from unowned to owned registers this info at its slaves, and going from owned to unowned
     * unregisters it. A switch between two owners leaves the registration as it is.
     */
    private void fixRegistration(InfoOwner owner) {
        if(this.getOwner() == null && owner != null) {
            this.registerAtSlaves();
        } else if(this.getOwner() != null && owner == null) {
            this.unregisterAtSlaves();
        }
    }
    
    /**
     * Passing null detaches the info and unregisters it at its slaves.
     */
    public void setTransferAndFixRegistrationAtSlaves(AbstractTransfer t) {
        this.fixRegistration(t);
        this.clearOwner();
        this.backTransfer.setValue(t);
    }
    
    public void setTransformationAndFixRegistrationAtSlaves(Transformation t) {
        this.fixRegistration(t);
        this.clearOwner();
        this.backTransformation.setValue(t);
    }
    
    public void setAus1TransformationAndFixRegistrationAtSlaves(Aus1Transformation t) {
        this.fixRegistration(t);
        this.clearOwner();
        this.backAus1Transformation.setValue(t);
    }
    
    public void setAusNSubTransformationAndFixRegistrationAtSlaves(AusNSubTransformation t) {
        this.fixRegistration(t);
        this.clearOwner();
        this.backAusNSubTransformation.setValue(t);
    }
    
    abstract void registerAtSlaves();
    abstract void unregisterAtSlaves();
    
    public abstract Collection<Element> getChildrenVersions();

    @Override
    public abstract boolean isAllowedToView(UserAsRole role);

    @Override
    public abstract String getName();
    
    public abstract Integer getLength();

    public abstract List<? extends AbstractSubInfo> createAllPossibleSubInfos(Configuration cfg);
    
    public abstract boolean isAllowedToView(UserAsRole role, AbstractSubInfo subInfo);
    
    public abstract Integer getOffset(AbstractSubInfo subInfo);
    public abstract Integer getStartByte(AbstractSubInfo subInfo);
    public abstract Integer getStartBit(AbstractSubInfo subInfo);
    public abstract Integer getLength(AbstractSubInfo subInfo);

    protected abstract boolean equal(AbstractInfo rhs);
    
    /**
     * The class check means equal only ever receives an instance of the same class, so it can cast
     * without checking.
     */
    public final boolean isEqual(AbstractInfo rhs) {
        if(rhs == null || !rhs.getClass().equals(this.getClass())) {
            return false;
        } else {
            return this.equal(rhs);
        }
    }
    
    public abstract int hashCodeForIsEqual();
    
    protected abstract int cmp(AbstractInfo rhs);
    
    /**
     * Infos of one class use the subclass order, and infos of different classes are ordered by
     * fully qualified class name. A null argument returns -1, so null sorts after every info.
     */
    public final int compareTo(AbstractInfo rhs) {
        if(rhs == null) {
            return -1;
        } else if(rhs.getClass().equals(this.getClass())) {
            return this.cmp(rhs);
        } else {
            return this.getClass().getName().compareTo(rhs.getClass().getName());
        }
    }

    public abstract boolean isMOST();

    /**
     * These defaults suit infos without a message structure, frame or MOST parts, and subclasses
     * override them. With the defaults, getMessages is empty and isFrameInfo and
     * isCompleteFrameInfo are false.
     */
    public MessageStructure getStructure() {
        return null;
    }

    public Collection<Message> getMessages() {
        if (this.getStructure() != null) {
            return this.getStructure().getMessages();
        } else {
            return Collections.emptySet();
        }
    }

    public Frame getFrame() {
        return null;
    }

    public EthernetFrame getEthernetFrame() {
        return this.getFrame() instanceof EthernetFrame ? (EthernetFrame) this.getFrame() : null;
    }

    public PDUPosition getPduPosition() {
        return null;
    }

    public Signal getSignal() {
        return null;
    }

    /**
     * Having a PDU position makes an info a frame info; having a frame group makes it a complete
     * one.
     */
    public boolean isFrameInfo() {
        return (this.getPduPosition() != null);
    }

    public boolean isCompleteFrameInfo() {
        return (this.getFrameGroup() != null);
    }

    public Long getFrameGroup() {
        return null;
    }

    public MOSTFBlock getFBlock() {
        return null;
    }

    public MOSTFunction getFunction() {
        return null;
    }

    public MOSTOptype getOptype() {
        return null;
    }

    public OptypeCall getOptypeCall() {
        return null;
    }

    @Override
    public String toString() {
        return this.getName();
    }
    
    public abstract Collection<? extends AbstractInfo> getEquivalentBackInfosOfSlaves();
    
    /**
     * Collects owners of the given type across all equivalent infos registered at this info's
     * slaves. A null configuration skips the activity filter; otherwise only owners active in cfg
     * are kept. The result is a set, so an owner shared by several infos appears once.
     */
    public <T extends InfoOwner> Collection<T> getOwners(Class<T> cl, Configuration cfg) {
        Collection<T> res = new HashSet<T>();
        for (AbstractInfo info : this.getEquivalentBackInfosOfSlaves()) {
            if (cl.isInstance(info.getOwner()) && (cfg == null || info.getOwner().isActive(cfg))) {
                res.add(cl.cast(info.getOwner()));
            }
        }
        return res;
    }

    public Collection<AbstractTransfer> getTransfers(Configuration cfg) {
        return this.getOwners(AbstractTransfer.class, cfg);
    }

    public Collection<Transformation> getTransformations(Configuration cfg) {
        Collection<Transformation> res = this.getOwners(Transformation.class, cfg);
        // A sub-transformation is reported through its parent transformation, which must itself be
        // active in cfg.
        for (AusNSubTransformation str : this.getOwners(AusNSubTransformation.class, cfg)) {
            Assert.isTrue(cfg == null || str.getTransformation().isActive(cfg));
            res.add(str.getTransformation());
        }
        return res;
    }
    
    public abstract void registerSlaves(ObjectRegistry reg);
    
    /**
     * Active only if every child version is in the configuration. An info with no child versions
     * is therefore always active.
     */
    public boolean isActive(Configuration cfg) {
        for (Element e : this.getChildrenVersions()) {
            if (!e.isInConfiguration(cfg)) {
                return false;
            }
        }
        return true;
    }

    public boolean isInternal() {
        return false;
    }
    
    /**
     * Created on first use, because the transient field is null after loading and after
     * resetTransientData.
     */
    private final ConcurrentHashMap<Configuration, ConcurrentHashMap<BusWithMessageTriggerings, MessageTriggering>> getTriggeringMap() {
        if (this.triggeringsMap == null) {
            this.triggeringsMap = new ConcurrentHashMap<Configuration, ConcurrentHashMap<BusWithMessageTriggerings, MessageTriggering>>();
        }
        return this.triggeringsMap;
    }

    /**
     * Looks up the triggering in the two-level cache and, on a miss, asks the PDU position, so any
     * subclass used here must return a non-null getPduPosition. Example: the first call for
     * configuration X and bus B stores the result, or NULL_TRG if none is found, and returns it. A
     * repeat call for X and B returns the stored value, with NULL_TRG turned back into null.
     */
    public MessageTriggering findTriggeringFor(Configuration cfg, EthernetBus bus) {
        ConcurrentHashMap<BusWithMessageTriggerings, MessageTriggering> cfgMap = this.getTriggeringMap().get(cfg);
        if(cfgMap == null) {
            cfgMap = new ConcurrentHashMap<BusWithMessageTriggerings, MessageTriggering>();
            MessageTriggering t = this.getPduPosition().findTriggeringFor(cfg, bus);
            cfgMap.put(bus, t == null ? NULL_TRG : t);
            this.getTriggeringMap().put(cfg, cfgMap);
            return t;
        }
        // The configuration has been seen before, but not this bus.
        if (cfgMap.get(bus) == null) {
            MessageTriggering t = this.getPduPosition().findTriggeringFor(cfg, bus);
            cfgMap.put(bus, t == null ? NULL_TRG : t);
            return t;
        }
        MessageTriggering t = cfgMap.get(bus);
        return t == NULL_TRG ? null : t;
    }

    /**
     * Drops the cached triggerings of every configuration. The map is rebuilt on the next lookup.
     */
    public void resetTransientData() {
        this.triggeringsMap = null;
        
    }
}
