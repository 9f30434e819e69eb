package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * Superclass for shared references. Shared references are used to have the same object (potentially) in multiple
 * versions of FBlock. The references have a target that shares some properties with the reference but is not required
 * to exist in the version that references it.
 *
 */
@Entity
@Table(name = "M_SHARED_REF")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class SharedReference extends VersionPart implements Nameable, Descriptive {

    /** The name of the shared object. */
    @Column(name = "NAME")
    private String name;

    /** The description of the shared object. */
    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * Gets the name.
     *
     * @param ref the reference
     * @param v   the version
     * @return the name
     */
    public static String getName(final ISharedReferenceTarget ref, final IVersion v) {
        // A target with a shared reference uses the reference's name even when that name is null;
        // the version's own name is used only when no reference exists.
        return ref.getSharedReference() != null ? ref.getSharedReference().getName() : v.getName();
    }

    /**
     * Gets the description.
     *
     * @param ref the reference
     * @param v   the version
     * @return the description
     */
    public static String getDescription(final ISharedReferenceTarget ref, final IVersion v) {
        // Unlike getName, a null shared description also falls back to the version's description.
        return ref.getSharedReference() != null && ref.getSharedReference().getDescription() != null
            ? ref.getSharedReference().getDescription() : v.getDescription();
    }

    /**
     * Gets the FUNCTION_ID.
     *
     * @param ref the reference
     * @param v   the version
     * @return the FUNCTION_ID
     */
    public static Integer getFctId(final ISharedReferenceTarget ref, final MOSTFunction v) {
        // Falls back to the function's protocol id when there is no reference or its id is null,
        // which is always the case for parameter references.
        return ref.getSharedReference() != null && ref.getSharedReference().getFctId() != null
            ? ref.getSharedReference().getFctId() : v.getProtocolId();
    }

    /**
     * Find the shared reference for a given target version.
     *
     * @param owner  The reference owner.
     * @param target The target version.
     * @return The shared reference.
     */
    public static SharedReference find(final ISharedReferencesOwner owner, final IVersion target) {
        // Returns the first match only; if several references share a target version the rest are
        // never found, and a reference with no target throws NullPointerException here.
        for (final SharedReference ref : owner.getSharedReferences()) {
            if (ref.getTargetVersion().equals(target)) {
                return ref;
            }
        }
        return null;
    }

    /**
     * Do a deep copy of a shared reference and set a new target for it.
     *
     * @param reg     {@link ObjectRegistry}
     * @param copyMap Map from original objects to there copies.
     * @param target  The new target for the reference.
     * @return The copied reference with the given target.
     */
    public SharedReference deepCopy(final ObjectRegistry reg, final HashMap<DBObject, DBObject> copyMap,
        final ISharedReferenceTarget target) {
        // The copy keeps the copied state but is then bound to the given target, which also makes
        // that target point back at the copy.
        final SharedReference deepCopy = (SharedReference) super.deepCopy(reg, copyMap);
        deepCopy.setTarget(target);
        return deepCopy;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public final void setName(final String name) {
        this.name = name;
    }

    @Override
    abstract public Version getOwner();

    /**
     * Gets the target.
     *
     * @return the target
     */
    public abstract ISharedReferenceTarget getTarget();

    /**
     * Gets the version that owns the target.
     *
     * @return The target version.
     */
    public abstract Version getTargetVersion();

    /**
     * Sets the owner.
     *
     * @param owner the new owner
     */
    public abstract void setOwner(Version owner);

    /**
     * Sets the target of this reference.
     *
     * @param target The reference target.
     */
    public void setTarget(final ISharedReferenceTarget target) {
        // Only the back link on the target is set here; subclasses store the forward link after
        // calling this, and a null target throws NullPointerException.
        target.setSharedReference(this);
    }

    /**
     * Gets the function id.
     *
     * @return The function id.
     */
    public abstract Integer getFctId();

    /**
     * Sets the function id.
     *
     * @param id The funcion id.
     */
    public abstract void setFctId(Integer id);
}
