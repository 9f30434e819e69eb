/*
 * MOST variant of an info, identified by a function block and an optype call, with the function
 * and optype read through the call. Registration adds this info to, or removes it from, the info
 * collections of the block and the call. The infos equivalent to this one are those registered at
 * both. Equality and hashing use the block and the call, while ordering compares block, function
 * and optype in turn.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "INFO")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractOptypeInfo extends AbstractInfo {

    @ManyToOne(targetEntity = MOSTFBlock.class)
    @JoinColumn(name = "M_FBLOCK_ID")
    private MOSTFBlock fblock;

    @ManyToOne(targetEntity = OptypeCall.class)
    @JoinColumn(name = "M_OPTCALL_ID")
    private OptypeCall call;

    // Constructors

    protected AbstractOptypeInfo() {
    }

    protected AbstractOptypeInfo(MOSTFBlock fblock, OptypeCall call) {
        super();
        Assert.isNotNull(call);
        // getFunction casts the call's function to MOSTFunction, and this assertion backs that
        // cast.
        Assert.isTrue(call.getFunction() instanceof MOSTFunction);
        this.fblock = fblock;
        this.call = call;
    }
    
    /**
     * Clears both references, so a fresh instance starts without a block or a call.
     */
    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        this.fblock = null;
        this.call = null;
    }
    
    /**
     * The copy shares the same block and call objects rather than copies of them.
     */
    @Override
    public AbstractOptypeInfo copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        AbstractOptypeInfo copy = (AbstractOptypeInfo)super.copy(reg, copyMap);
        if(this.getFBlock() != null) {
            copy.fblock = this.getFBlock();
        }
        if(this.getOptypeCall() != null) {
            copy.call = this.getOptypeCall();
        }
        return copy;
    }

    /**
     * These are the child versions that isActive checks: the block and the call's function, each
     * only when present.
     */
    @Override
    public Collection<Element> getChildrenVersions() {
        Collection<Element> res = new ArrayList<Element>();
        if (this.fblock != null) {
            res.add(this.fblock);
        }
        if (this.getFunction() != null) {
            res.add(this.getFunction());
        }
        return res;
    }

    /**
     * Called through fixRegistration when the info gains an owner; unregisterAtSlaves reverses it
     * when the owner is removed.
     */
    void registerAtSlaves() {
        if (this.getFBlock() != null) {
            this.getFBlock().primAddInfo(this);
        }
        if (this.getOptypeCall() != null) {
            this.getOptypeCall().primAddInfo(this);
        }
    }

    void unregisterAtSlaves() {
        if (this.getFBlock() != null) {
            this.getFBlock().primRemoveInfo(this);
        }
        if (this.getOptypeCall() != null) {
            this.getOptypeCall().primRemoveInfo(this);
        }
    }

    @Override
    protected boolean equal(AbstractInfo rhs) {
        AbstractOptypeInfo r = (AbstractOptypeInfo)rhs;
        return Equal.areObjectsEqual(this.getFBlock(), r.getFBlock()) 
        && Equal.areObjectsEqual(this.getOptypeCall(), r.getOptypeCall());
    }
    
    /**
     * XOR of the block and call hash codes, with a missing part contributing 0. Infos that match
     * under equal therefore get equal hashes.
     */
    @Override
    public int hashCodeForIsEqual() {
        int res = this.getFBlock() != null ? this.getFBlock().hashCode() : 0;
        if(this.getOptypeCall() != null) {
            res ^= this.getOptypeCall().hashCode();
        }
        return res;
    }
    
    /**
     * Example: with equal blocks, a differing function decides the order before the optypes are
     * compared.
     */
    @Override
    protected int cmp(AbstractInfo rhs) {
        AbstractOptypeInfo r = (AbstractOptypeInfo)rhs;
        return CompareTo.lexCompareTo(
                this.getFBlock(), r.getFBlock(),
                this.getFunction(), r.getFunction(), 
                this.getOptype(), r.getOptype());
    }
    
    @Override
    public MOSTFBlock getFBlock() {
        return this.fblock;
    }

    @Override
    public OptypeCall getOptypeCall() {
        return this.call;
    }
    
    @Override
    public MOSTFunction getFunction() {
        return this.call != null ? (MOSTFunction)this.call.getFunction() : null;
    }
    
    @Override
    public MOSTOptype getOptype() {
        return this.call != null ? (MOSTOptype)this.call.getOptype() : null;
    }

    @Override
    public boolean isAllowedToView(UserAsRole role) {
        return (this.getFBlock() == null || this.getFBlock().isAllowedToView(role))
                && (this.getFunction() == null || this.getFunction().isAllowedToView(role))
                && (this.getOptype() == null || this.getOptype().isAllowedToView(role));
    }

    /**
     * Always joins three parts with dots, leaving a part empty when it or its name is missing. A
     * block named B with no call gives "B..".
     */
    @Override
    public String getName() {
        StringBuilder buf = new StringBuilder();
        if(this.fblock != null && this.fblock.getName() != null) {
            buf.append(this.fblock.getName());
        }
        buf.append('.');
        if(this.getFunction() != null && this.getFunction().getName() != null) {
            buf.append(this.getFunction().getName());
        }
        buf.append('.');
        if(this.getOptype() != null && this.getOptype().getName() != null) {
            buf.append(this.getOptype().getName());
        }
        return buf.toString();
    }
    
    @Override 
    public boolean isMOST() {
        return true;
    }
    
    /**
     * Intersection of the infos registered at the call and at the block, so both must be set.
     */
    public Collection<AbstractOptypeInfo> getEquivalentBackInfosOfSlaves() {
        Collection<AbstractOptypeInfo> res = new HashSet<AbstractOptypeInfo>(this.call.getInfos());
        res.retainAll(this.fblock.getInfos());
        return res;
    }
    
    /**
     * Replaces the block and the call with the instances held by the registry.
     */
    public void registerSlaves(ObjectRegistry fct) {
        this.fblock = fct.registerObject(this.fblock);
        this.call = fct.registerObject(this.call);
    }

    /**
     * Needs a call, since the length comes from it.
     */
    @Override
    public Integer getLength() {
        return this.getOptypeCall().getLength();
    }
}
