/*
 * Links one numbered slot of an optype call to the parameter that fills it, and keeps both sides
 * of that link consistent. setArgument, unsetArgument and resetArgument update this object's
 * argument together with the parameter's list of positions. The prim* methods touch only one side
 * and are meant for the other end of each association. Sub infos and a shared reference point back
 * at the position. release refuses to detach while sub infos remain, and deepCopy carries the
 * shared reference along only when the argument is a MOSTParameter, the only kind that owns shared
 * references here.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.Positionable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "M_OPTCALLPOS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class OptypeCallPosition extends VersionPart implements FlexibleUserOfParameter, Positionable,
        ISharedReferenceTarget {
    public static final String[] DIFF_KEY_ATTRIBUTES = {
        "position"
    };
    /**
     * "argumentName" resolves to getArgumentName, so a position without an argument shows an empty
     * name rather than null.
     */
    public static final String[] DIFF_ATTRIBUTES = {
            "position", "argumentName"       
    };

    public static final String[] DIFF_COMPONENTS = {"argument"};  

    @ManyToOne(targetEntity = OptypeCall.class)
    @JoinColumn(name = "M_OPTCALL_ID")
    private OptypeCall optypeCall;

    @ManyToOne(targetEntity = AbstractParameter.class)
    @JoinColumn(name = "M_PARAM_ID")
    private AbstractParameter argument;

    @Column(name = "POS")
    private Integer position;

    /**
     * Sub infos that refer to this position through their pos field; a non-empty set blocks
     * release.
     */
    @OneToMany(targetEntity = AbstractOptypeSubInfo.class, mappedBy = "pos")
    private Set<AbstractOptypeSubInfo> backSubInfos;

    /**
     * Owned through cascade and orphanRemoval, so clearing this field in unsetSharedReference lets
     * the persistence layer delete the old reference.
     */
    @OneToOne(targetEntity = SharedOpTypeCallPositionReference.class, mappedBy = "target", fetch = FetchType.LAZY, cascade = {
            CascadeType.ALL }, orphanRemoval = true)
    private SharedOpTypeCallPositionReference backSharedReference;

    public OptypeCallPosition() {
        super();
    }

    @Override
    public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        
        // The copy shares this position's parameter. Going through setArgument also registers the
        // copy in that parameter's position list, instead of only setting the field.
        OptypeCallPosition copy = (OptypeCallPosition) super.copy(reg, copyMap);
        if (this.getArgument() != null) {
            copy.setArgument(this.getArgument());
        }
        return copy;
    }

    @Override

    protected OptypeCallPosition deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
        OptypeCallPosition deepCopy = (OptypeCallPosition) super.deepCopy(reg, copyMap);
        if (this.getArgument() != null) {
            // The argument is deep-copied with the same copyMap and linked both ways through
            // setArgument.
            deepCopy.setArgument(this.getArgument().deepCopy(reg, copyMap));
            // The shared reference is copied only when the copied argument is a MOSTParameter; the
            // new reference targets deepCopy and is added to that parameter.
            if (this.getSharedReference() != null && deepCopy.getSharedReferenceOwner() != null) {
                deepCopy.getSharedReferenceOwner().addSharedReference(
                        this.getSharedReference().deepCopy(reg, copyMap, deepCopy));
            }
        }
        
        return deepCopy;
    }

    public AbstractParameter getArgument() {
        return argument;
    }

    public String getArgumentName() {
        if (this.getArgument() != null) {
            return this.getArgument().getName();
        } else {
            return "";
        }
    }

    public OptypeCall getOptypeCall() {
        return optypeCall;
    }

    @Override
    public Integer getPosition() {
        return position;
    }

    public Integer getPositionAsInteger() {
        return position.intValue();
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        optypeCall = null;
        // A fresh empty set lets primAddSubInfo and release work on a newly initialized object;
        // the shared reference is left untouched.
        backSubInfos = new HashSet<AbstractOptypeSubInfo>();
        argument = null;
    }

    /**
     * Equal when positions match by equals and both arguments are absent or equal under the
     * comparison context; the owning call and the sub infos are not compared. Example: (2, P) and
     * (2, P') are equal only if P.isEqualTo(P', ctx) holds.
     */
    private boolean isEqualTo(OptypeCallPosition pCallPosition, AbstractComparisonContext pComparisonContext) {
        if (!this.getPosition().equals(pCallPosition.getPosition()))
            return false;
        if (getArgument() == null) {
            if (pCallPosition.getArgument() != null)
                return false;
        } else if (!getArgument().isEqualTo(pCallPosition.getArgument(), pComparisonContext))
            return false;
        return true;
    }

    public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
        if (this == pObj)
            return true;
        if (pObj == null)
            return false;
        if (pObj instanceof OptypeCallPosition)
            return isEqualTo((OptypeCallPosition) pObj, pComparisonContext);
        return false;
    }

    /**
     * Sets only this side of the link; unlike setArgument, the parameter's position list is not
     * updated.
     */
    public void primSetArgument(AbstractParameter aArgument) {
        this.argument = aArgument;
    }

    public void primSetOptypeCall(OptypeCall aOpType) {
        this.optypeCall = aOpType;
    }

    public void primAddSubInfo(AbstractOptypeSubInfo pSubInfo) {
        backSubInfos.add(pSubInfo);
    }

    public void primRemoveSubInfo(AbstractOptypeSubInfo pSubInfo) {
        backSubInfos.remove(pSubInfo);
    }

    Collection<AbstractOptypeSubInfo> getSubInfos() {
        return backSubInfos;
    }

    /**
     * Fails while any sub info still refers to this position, naming the module of whichever sub
     * info the set yields first. Otherwise it removes this position from its argument's list,
     * which expects an argument to be set. The argument field itself is kept.
     */
    protected void release() throws IllegalRemoveOptypeCallPositionException {
        if (!getSubInfos().isEmpty()) {
            Module mod = getSubInfos().iterator().next().getOwner().getInfoOwner().getOwningModule();
            throw new IllegalRemoveOptypeCallPositionException(this, mod);
        }
        getArgument().primRemoveOptypeCallPosition(this);
    }

    /**
     * Unsetting first removes this position from the old parameter's list, so the old parameter
     * keeps no stale entry.
     */
    public void resetArgument(AbstractParameter aArgument) {
        unsetArgument();
        setArgument(aArgument);
    }

    /**
     * Expects a non-null parameter, since the back link is added on it.
     */
    void setArgument(AbstractParameter aArgument) {
        primSetArgument(aArgument);
        aArgument.primAddOptypeCallPosition(this);
    }

    protected void setOptypeCall(OptypeCall aOpType) {
        this.optypeCall = aOpType;
    }

    @Override
    public void setPosition(int pos) {
        this.position = pos;
    }

    @Override
    public String toString() {
        // Example: position 3 gives "(3," followed by the argument's toString and ")".
        return ("(" + getPosition() + "," + getArgument() + ")");
    }

    /**
     * Does nothing when no argument is set; otherwise it removes the back link before clearing the
     * field.
     */
    public void unsetArgument() {
        if (getArgument() != null) {
            getArgument().primRemoveOptypeCallPosition(this);
            primSetArgument(null);
        }
    }

    @Override
    public Map<String, Object> getAllDiffArguments() {
        // Adds the owning call's name under "name", so an owning call must be set.
        Map<String, Object> arguments = super.getAllDiffArguments();
        arguments.put("name", getOptypeCall().getName());
        return arguments;
    }

    @Override
    public String getDiffName() {
        // Keeps the {0} placeholder in the text; for example, position 3 gives "{0} 3".
        return "{0} " + getPosition();
    }

    @Override
    public final OptypeCall getOwner() {
        return getOptypeCall();
    }

    /**
     * Null when no argument is set, otherwise the argument's own length.
     */
    Integer getLength() {
        return this.getArgument() != null ? this.getArgument().getLength() : null;
    }

    @Override
    public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) {
        // Compares by identity, so an equal but distinct parameter object is not replaced.
        if (getArgument() == oldPar) {
            resetArgument(newPar);
        }
    }

    @Override
    public void unsetSharedReference() {
        backSharedReference = null;
    }

    @Override
    public void setSharedReference(SharedReference pRef) {
        backSharedReference = (SharedOpTypeCallPositionReference) pRef;
    }

    @Override
    public String getTargetName() {
        // Joins the owning call's function name and the call name with a dot; for example,
        // function F and call C give "F.C".
        return getOwner().getFunction().getName() + "." + getOwner().getName();
    }

    @Override
    public Version getTargetVersion() {
        return getOwner().getFunction();
    }


    @Override
    public SharedReference getSharedReference() {
        return this.backSharedReference;
    }

    public String getName() {
        // A shared reference's name takes precedence; without one, the argument must be present.
        return this.getSharedReference() != null ? this.getSharedReference().getName() : this.getArgument().getName();
    }

    public String toStringWithType() {
        return this.getName() + ": " + this.getArgument().getPropertyTypeDisplayString();
    }

    public String toRefCountStringWithType() {
        return this.getArgument().toRefCountStringWithType();
    }
    
    @Override
    public SharedReference createNewSharedReference() {
        return new SharedOpTypeCallPositionReference();
    }


    @Override
    public ISharedReferencesOwner getSharedReferenceOwner() {
        // Only MOSTParameter arguments can own shared references. Any other argument, or none,
        // gives null, which also stops deepCopy from copying the shared reference.
        return (getArgument() instanceof MOSTParameter)?(MOSTParameter) getArgument():null;
    }
}
