/*
 * Persists the owning MOST parameter of a shared reference in the OWNER_ID column, while
 * subclasses supply the target. Function ids are not held here: the getter yields null and the
 * setter throws.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.Version;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A shared reference to MOST parameters. See {@link SharedReference} and subclasses for more information.
 *
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "M_SHARED_REF")
public abstract class SharedParameterReference extends SharedReference {

    /** The back reference to the owning parameter. */
    @JoinColumn(name = "OWNER_ID")
    @ManyToOne(targetEntity = MOSTParameter.class)
    private MOSTParameter backParameter;

    @Override
    public MOSTParameter getOwner() {
        return this.backParameter;
    }

    @Override
    public void setOwner(final Version owner) {
        // The cast throws ClassCastException for any owner that is not a MOSTParameter; a null
        // owner clears the back reference.
        this.backParameter = (MOSTParameter) owner;
    }

    /* unsupported methods */
    @Override
    public Integer getFctId() {
        // Because this is null, the static SharedReference.getFctId falls back to the function's
        // protocol id.
        return null;
    }

    @Override
    public void setFctId(final Integer id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return getName();
    }
}
