/*
 * VersionPart is the abstract base for parts attached to an owning element. It supplies the same
 * DiffCalculator-based diffing as Version, but identifies parts only by class. It also provides
 * two copy paths: deepCopy via DBObject, and copy via clone. Both reset associations on the new
 * object through initializeAssociations. collectOwners gathers the distinct owners of a batch of
 * parts.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffCalculator;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.util.DevelopmentError;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class VersionPart extends DBObject implements IVersionPart {
    public final static String[] DIFF_KEY_ATTRIBUTES = new String[]{"class"};
    public final static String[] DIFF_ATTRIBUTES = new String[0];

    public VersionPart() {
        initializeAssociations();
    }

    /**
     * Parts without an owner are skipped, and each owner is asserted to be an instance of cl. The
     * raw Set bypasses generics because getOwner is not typed as O. Owners shared by several parts
     * appear once.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <O extends IOwner> java.util.Set<O> collectOwners(Class<O> cl,
                                                                    Collection<? extends VersionPart> parts) {
        java.util.Set<O> res = new HashSet<>();
        for (VersionPart p : parts) {
            if (p.getOwner() != null) {
                Assert.isTrue(
                        cl.isInstance(p.getOwner()));
                ((Set) res).add(p.getOwner());
            }

        }
        return res;
    }

    protected VersionPart deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
        final VersionPart deepCopy = (VersionPart) super.deepCopy(reg, copyMap);
        // Lets subclasses give the copy fresh collections instead of those carried over from the
        // original.
        deepCopy.initializeAssociations();
        return deepCopy;
    }

    public void initializeAssociations() {
    }

    public ChangeNode getDiff(Differentiable differentiable) {
        ChangeNode changeNode = new ChangeNode(this, differentiable);

        if (this.getClass() == differentiable.getClass()) {
            java.util.Collection diffAttributes = getDiffAttributes(differentiable);
            changeNode.addDiffAttributes(diffAttributes);

            diffSubnodes(differentiable, changeNode);
        } else {
            changeNode.addRemoveNode(differentiable);
            changeNode.addAddNode(this);
        }

        return changeNode;
    }

    public void diffSubnodes(Differentiable differentiable, ChangeNode changeNode) {
        DiffCalculator.diffSubnodes(this, differentiable, changeNode);
    }

    public List<String> getDiffAttributes(Differentiable differentiable) {
        return DiffCalculator.getDiffAttributes(this, differentiable, getAllDiffAttributes());
    }

    public String[] getDiffAttributes() {
        return DIFF_ATTRIBUTES;
    }

    public String getDiffName() {
        // Parts contribute only the {0} placeholder, filled by the caller.
        return '{' + "0" + '}';
    }

    public Set<String> getAllDiffAttributes() {
        return DiffCalculator.getAllDiffAttributes(this);
    }

    @SuppressWarnings("rawtypes")
    public Set getAllDiffComponents() {
        return DiffCalculator.getAllDiffComponents(this);
    }

    public boolean areDiffKeyAttributesEqual(Differentiable differentiable) {
        return DiffCalculator.areDiffKeyAttributesEqual(this, differentiable);
    }

    public Set<String> getAllDiffKeyAttributes() {
        return DiffCalculator.getAllDiffKeyAttributes(this);
    }

    public Map<String, Object> getAllDiffArguments() {
        Map<String, Object> arguments = new HashMap<>();
        // Supplies the value for the "class" key attribute used to pair parts in a diff.
        arguments.put("class", this.getClass().getSimpleName());
        return arguments;
    }

    public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        VersionPart copy = null;
        try {
            copy = (VersionPart) this.clone();
        } catch (CloneNotSupportedException ex) {
            // A failed clone is treated as a programming error and rethrown unchecked as
            // DevelopmentError.
            throw new DevelopmentError(ex);
        }
        // Clears the id so the clone is a new object rather than a second reference to the
        // original's identity.
        copy.resetId();
        VersionPart copyClone = copy;
        copyClone.initializeAssociations();
        // copyMap is optional. When given, it records original to copy so callers can rewire
        // references afterwards.
        if (copyMap != null) {
            copyMap.put(this, copyClone);
        }
        return copyClone;
    }
}
