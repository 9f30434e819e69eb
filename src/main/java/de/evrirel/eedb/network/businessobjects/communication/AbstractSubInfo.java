package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Common information at a communication partner that is owned by a transfer or a sub transformation.
 */

@Entity
@Table(name = "SUBINFO")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "SUBINFO_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractSubInfo extends VersionPart implements IVisibility, INameable, Comparable<AbstractSubInfo> {
    /**
     * Attributes of this class relevant for delta computation
     */
    public static final String[] DIFF_KEY_ATTRIBUTES = new String[] { "nameWithPosition" };
    public static final String[] DIFF_ATTRIBUTES = new String[] { "name", "nameWithPosition" };
    public static final String[] DIFF_COMPONENTS = new String[] { "signal", "signalPosition", "parameter" };

    /**
     * The three back references are read-only mapped sides; at most one of them holds a value
     * after any setter runs.
     */
    @OneToOne(targetEntity = AbstractTransfer.class, mappedBy = "subInfo")
    private ValueHolderInterface backTransfer;

    @OneToOne(targetEntity = SubTransformation.class, mappedBy = "destinationSubInfo")
    private ValueHolderInterface backDestinationSubTransformation;

    @OneToOne(targetEntity = SubTransformation.class, mappedBy = "sourceSubInfo")
    private ValueHolderInterface backSourceSubTransformation;

    /**
     * Owning columns written to the database; a subinfo owned by a source or destination
     * subtransformation shares this one column.
     */
    @ManyToOne(targetEntity = SubTransformation.class)
    @JoinColumn(name = "G_SIGTRAFO_ID")
    protected ValueHolderInterface owningSubTrafo;

    @ManyToOne(targetEntity = AbstractTransfer.class)
    @JoinColumn(name = "C_SIGXFER_ID")
    protected ValueHolderInterface owningTransfer;

    /*
     * Returns a copy of this sub info
     */

    public abstract AbstractSubInfo copy();

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();

        // Fresh holders keep getOwner and the setters from needing null checks on the holders
        // themselves.
        backTransfer = new ValueHolder();
        backDestinationSubTransformation = new ValueHolder();
        backSourceSubTransformation = new ValueHolder();
        owningSubTrafo = new ValueHolder();
        owningTransfer = new ValueHolder();
    }

    @Override
    public SubInfoOwner getOwner() {
        // Order matters when several holders are set: transfer first, then destination, then
        // source subtransformation.
        if (backTransfer.getValue() != null) {
            return (AbstractTransfer) backTransfer.getValue();
        }
        if (backDestinationSubTransformation.getValue() != null) {
            return (SubTransformation) backDestinationSubTransformation.getValue();
        }
        if (backSourceSubTransformation.getValue() != null) {
            return (SubTransformation) backSourceSubTransformation.getValue();
        }
        return null;
    }

    private void clearOwner() {
        backTransfer.setValue(null);
        backDestinationSubTransformation.setValue(null);
        backSourceSubTransformation.setValue(null);
        owningSubTrafo.setValue(null);
        owningTransfer.setValue(null);
    }

    /**
     * Registers at slaves only when the owner changes from none to some, and unregisters only when
     * it changes from some to none; moving between owners leaves registration unchanged.
     */
    private void fixRegistration(final SubInfoOwner owner) {
        if (getOwner() == null && owner != null) {
            registerAtSlaves();
        }
        else if (getOwner() != null && owner == null) {
            unregisterAtSlaves();
        }
    }

    public void setTransferAndFixRegistrationAtSlaves(final AbstractTransfer t) {
        // Must run before clearOwner, because it reads the current owner to choose whether to
        // register or unregister.
        fixRegistration(t);
        // Clearing every holder keeps a subinfo from having two owners at once; passing null
        // therefore just detaches it.
        clearOwner();
        backTransfer.setValue(t);
        owningTransfer.setValue(t);
    }

    public void setDestinationSubTransformationAndFixRegistrationAtSlaves(final SubTransformation t) {
        fixRegistration(t);
        clearOwner();
        backDestinationSubTransformation.setValue(t);
        owningSubTrafo.setValue(t);
    }

    public void setSourceSubTransformationAndFixRegistrationAtSlaves(final SubTransformation t) {
        fixRegistration(t);
        clearOwner();
        backSourceSubTransformation.setValue(t);
        owningSubTrafo.setValue(t);
    }

    abstract void registerAtSlaves();

    abstract void unregisterAtSlaves();

    /**
     * Returns the children for base version. When implementing the method, simple return an empty collection instead of <CODE>null</CODE> if you actually do not have any children.
     * 
     * @return the children for base version or <CODE>null</CODE>. The returned collection must not be modified.
     */
    public abstract Collection<Element> getChildrenVersions();

    @Override
    public abstract String getName();

    public abstract String getNameWithPosition();

    /**
     * Returns the signal that this subinfo references.
     */
    public Signal getSignal() {
        return null;
    }

    /**
     * Compares child-specific (!) attributes.<BR>
     * The method is only called if both subinfos are of the same class.
     * 
     * @param ref
     * @return <CODE>true</CODE> if the child-specific (!) attributes are equal.
     */
    protected abstract boolean equ(AbstractSubInfo ref);

    /**
     * @return hash code consistent with {@link #isEqual(AbstractSubInfo)}
     */
    public abstract int hashCodeForIsEqual();

    /**
     * Checks that <code>rhs</code> is of the same class and dispatches the call to equ().
     * 
     * @param rhs
     * @return <CODE>true</CODE> if this is equal to <code>rhs</code>
     * @see #equ(AbstractSubInfo)
     */
    public final boolean isEqual(final AbstractSubInfo rhs) {
        // Different runtime classes are never equal, so equ implementations may cast rhs safely.
        if (rhs == null || !rhs.getClass().equals(getClass())) {
            return false;
        }
        else {
            return equ(rhs);
        }
    }

    /**
     * Gets the owning <code>SubTransformationRange</code> of this subinfo.
     * 
     * @return <code>SubTransformationRange</code> or <code>null</code> if the owning object isn't a sub transformation.
     */
    public SubTransformationRange getOwningSubTransformationRange() {
        // For a transfer owner or no owner the result is null.
        return getOwner() instanceof SubTransformation ? ((SubTransformation) getOwner()).getSubTransformationRange() : null;
    }

    /**
     * Compares child-specific attributes of subinfos of the same class. Defines natural ordering
     * 
     * @param ref
     * @return comparison result
     */
    protected abstract int cmp(AbstractSubInfo ref);

    @Override
    public int compareTo(final AbstractSubInfo rhs) {
        // A null argument sorts after this, which is the reverse of Comparable's usual exception
        // for null.
        if (rhs == null) {
            return -1;
        }
        else if (rhs.getClass().equals(getClass())) {
            return cmp(rhs);
        }
        else {
            // Different subclasses are ordered by fully qualified class name, so subinfos group by
            // type before cmp applies.
            return getClass().getName().compareTo(rhs.getClass().getName());
        }
    }

    /**
     * Returns <CODE>this.getName()</CODE>.
     * 
     * @return <BR>
     *         ensures: <CODE>return.equals(this.getName())</CODE>
     */
    @Override
    public String toString() {
        // May return null when a subclass has no name yet.
        return getName();
    }

    /**
     * Returns true if this represents a signal.
     */
    public boolean representsSignal() {
        return false;
    }

    public SignalPosition getSignalPosition() {
        return null;
    }

    public MOSTParameter getParameter() {
        return null;
    }

    public OptypeCallPosition getOptypeCallPosition() {
        return null;
    }

    public abstract void registerSlaves(ObjectRegistry fct);

    public abstract boolean isActive(Configuration cfg);

    public final AbstractTransfer getOwningTransfer() {
        // The holder can be null here if initializeAssociations has not run, so that case yields
        // null too.
        return owningTransfer != null ? (AbstractTransfer) owningTransfer.getValue() : null;
    }

    public final AbstractProcessingModule<? extends AbstractTransfer> getOwningModule() {
        return getOwningTransfer() != null ? getOwningTransfer().getOwningModule() : null;
    }

    public boolean isInternal() {
        return false;
    }
}
