/*
 * Models a sub info that points at one position in a MOST optype call, stored in the single field
 * pos. Function, call position, name, equality, ordering, visibility and activity are all derived
 * from that position, and the derived getters return null when pos is null. Ownership changes in
 * AbstractSubInfo call registerAtSlaves or unregisterAtSlaves, which keep the position's own list
 * of sub infos in step with this object.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SUBINFO")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractOptypeSubInfo extends AbstractSubInfo {
    /**
     * Attributes of this class relevant for delta computation
     */
    public static final String[] DIFF_COMPONENTS = new String[] { "function", "optypeCallPosition" };
    public static final String[] DIFF_ATTRIBUTES = new String[] { "callPosition" };

    /**
     * The only persistent state of this class; it is null after the no-argument constructor or
     * initializeAssociations, so the getters check it before use.
     */
    @ManyToOne(targetEntity = OptypeCallPosition.class)
    @JoinColumn(name = "M_OPTCALLPOS_ID")
    private OptypeCallPosition pos;

    protected AbstractOptypeSubInfo() {
        super();
    }

    /**
     * Creates new OptypeSubInfo associated with the given optype call position.
     * 
     * @param pos
     *            <BR>
     *            requires: <code>not null</code> <BR>
     *            <code>pos.getOptypeCall().getFunction() instanceof de.evrirel.eedb.network.businessobjects.most.MOSTFunction</code>
     */
    protected AbstractOptypeSubInfo(OptypeCallPosition pos) {
        Assert.isNotNull(pos);
        Assert.isNotNull(pos.getOptypeCall().getFunction() instanceof MOSTFunction);

        this.pos = pos;
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // Cleared after the base class resets its value holders, so a freshly initialized subinfo
        // has no position until one is set or registered.
        pos = null;
    }

    @Override
    public AbstractOptypeSubInfo copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        final AbstractOptypeSubInfo copy = (AbstractOptypeSubInfo) super.copy(reg, copyMap);

        // The copy shares this object's position instead of looking it up in copyMap, so original
        // and copy point at the same OptypeCallPosition.
        if (getOptypeCallPosition() != null) {
            copy.pos = getOptypeCallPosition();
        }

        return copy;
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        final Collection<Element> res = new ArrayList<>();

        // Yields a list holding just the MOST function, or an empty list when there is no
        // position, never null as the base contract asks.
        if (getFunction() != null) {
            res.add(getFunction());
        }

        return res;
    }

    @Override
    void registerAtSlaves() {
        if (getOptypeCallPosition() != null) {
            getOptypeCallPosition().primAddSubInfo(this);
        }
    }

    @Override
    void unregisterAtSlaves() {
        if (getOptypeCallPosition() != null) {
            getOptypeCallPosition().primRemoveSubInfo(this);
        }
    }

    @Override
    protected boolean equ(final AbstractSubInfo rhs) {
        // The cast holds because isEqual compares classes before calling equ; two subinfos are
        // equal when their positions are.
        return de.tellevo.util.Equal.areObjectsEqual(getOptypeCallPosition(),
                ((AbstractOptypeSubInfo) rhs).getOptypeCallPosition());
    }

    @Override
    public int hashCodeForIsEqual() {
        // Hashes the same position that equ compares, or gives 0 without a position.
        return getOptypeCallPosition() != null ? getOptypeCallPosition().hashCode() : 0;
    }

    @Override
    protected int cmp(final AbstractSubInfo rhs) {
        final AbstractOptypeSubInfo r = (AbstractOptypeSubInfo) rhs;

        // Orders subinfos of the same class by integer call position, for instance position 2
        // before 5; compareTo only calls cmp when the classes match.
        return CompareTo.compareTo(getCallPosition(), r.getCallPosition());
    }

    /**
     * Returns <CODE>this.getOptypeCallPosition().getOptypeCall().getFunction()</CODE>.
     * 
     * @return <BR>
     *         ensures: <CODE>return.equals(this.getOptypeCallPosition().getOptypeCall().getFunction())</CODE>
     */
    public MOSTFunction getFunction() {
        // The cast relies on the constructor's precondition that the call's function is a
        // MOSTFunction.
        return getOptypeCallPosition() != null ? (MOSTFunction) getOptypeCallPosition().getOptypeCall().getFunction()
                : null;
    }

    /**
     * Returns <CODE>this.getOptypeCallPosition().getPosition()</CODE>.
     * 
     * @return <BR>
     *         ensures: <CODE>return.equals(this.getOptypeCallPosition().getPosition())</CODE>
     */
    public Integer getCallPosition() {
        return getOptypeCallPosition() != null ? getOptypeCallPosition().getPosition() : null;
    }

    /**
     * Returns <CODE>this.pos</CODE>.
     * 
     * @return <BR>
     *         ensures: <CODE>return == this.pos</CODE>
     */
    @Override
    public OptypeCallPosition getOptypeCallPosition() {
        return pos;
    }

    /**
     * Returns the name of the optype subinfo.<BR>
     * The result is based on the name of the position ({@link OptypeCallPosition#toString()}).
     * 
     * @return the name of the optype subinfo.
     */
    @Override
    public String getName() {
        return getOptypeCallPosition() != null ? getOptypeCallPosition().toString() : null;
    }

    @Override
    public boolean isAllowedToView(final UserAsRole role) {
        // Without a position every role may view the subinfo; otherwise the role must be allowed
        // to view both the owner of the position's owner and that owner's optype.
        return pos == null || (pos.getOwner().getOwner().isAllowedToView(role)
                && ((MOSTOptype) pos.getOwner().getOptype()).isAllowedToView(role));
    }

    @Override
    public void registerSlaves(final ObjectRegistry fct) {
        pos = fct.registerObject(pos);
    }

    @Override
    public boolean isActive(final Configuration cfg) {
        // Active unless a parameter or function is present and outside cfg; getParameter returns
        // null here unless a subclass overrides it.
        return (getParameter() == null || getParameter().isInConfiguration(cfg))
                && (getFunction() == null || getFunction().isInConfiguration(cfg));
    }
}
