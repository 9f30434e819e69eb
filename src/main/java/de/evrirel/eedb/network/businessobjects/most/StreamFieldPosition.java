package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Position of a parameter in a {@link ParameterStreamCase}.
 *
 */
@Entity
@Table(name = "M_FIELDPOS")
@DiscriminatorValue("Stream")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class StreamFieldPosition extends AbstractParameterFieldPosition {

    /**
     * Attribute names compared when diffing positions.
     */
    public static final String[] DIFF_ATTRIBUTES =
        new String[] { "cyclic" };

    /** Flag whether this field of the stream is cyclic */
    @Column(name = "CYCLIC")
    @Convert("BooleanConverter")
    private boolean cyclic;

    /** The owning {@link ParameterStreamCase}. */
    @ManyToOne
    @JoinColumn(name = "M_PARENT_ID")
    private ParameterStreamCase backStreamCase;

    /**
     * Instantiates a new {@link StreamFieldPosition}.
     */
    public StreamFieldPosition() {
    }

    /**
     * Instantiates a new {@link StreamFieldPosition}.
     */
    public StreamFieldPosition(final ParameterStreamCase streamCase) {
        this();
        this.backStreamCase = streamCase;
    }

    /**
     * Gets the stream case.
     *
     * @return the stream case
     */
    public ParameterStreamCase getStreamCase() {
        return this.backStreamCase;
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // Only the back link to the stream case is cleared; the field association is left to the
        // superclass.
        this.backStreamCase = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCyclic() {
        return this.cyclic;
    }

    /**
     * Checks if is equal to.
     *
     * @param position The position to check with.
     * @return Are the positions equal to.
     */
    private boolean isEqualTo(final StreamFieldPosition position, final AbstractComparisonContext pComparisonContext) {
        // Field and position equality come from the superclass; this adds only the cyclic flag.
        if (!super.isEqualTo(position, pComparisonContext)) {
            return false;
        }
        if (this.isCyclic() != (position.isCyclic())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEqualTo(final Object obj, final AbstractComparisonContext pComparisonContext) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof StreamFieldPosition) {
            return isEqualTo((StreamFieldPosition) obj, pComparisonContext);
        }
        return false;
    }

    /**
     * This methods are just called by a parameter in order to clean up a referenced object. The parameter itself does
     * not exist anymore..
     */
    protected void release() {
        // Assumes the field is still set; unlike unsetField this does not null-check and leaves
        // the field reference in place.
        this.field.primRemoveSuperStreamFieldPosition(this);
    }

    /**
     * Sets the flag whether this parameter field is cyclic.
     *
     * @param newCyclic The flag.
     */
    public void setCyclic(final boolean newCyclic) {
        this.cyclic = newCyclic;
    }

    /**
     * Sets the {@link AbstractParameter}.
     *
     * @param field the new parameter
     */
    @Override
    void setField(final AbstractParameter field) {
        // Both directions are linked so the parameter knows this position; a null field throws
        // NullPointerException after the forward link was already set.
        this.primSetField(field);
        field.primAddSuperStreamFieldPosition(this);
    }

    /**
     * Sets the {@link ParameterStreamCase}.
     *
     * @param newStreamCase The new stream case.
     */
    void setStreamCase(final ParameterStreamCase newStreamCase) {
        this.backStreamCase = newStreamCase;
    }

    /**
     * The appropriate {@link AbstractParameter} gets removed from this object.
     */
    @Override
    public void unsetField() {
        // Guarded so calling it twice, or with no field set, is a no-op.
        if (getField() != null) {
            this.getField().primRemoveSuperStreamFieldPosition(this);
            this.primSetField(null);
        }
    }

    @Override
    public final ParameterStreamCase getOwner() {
        return getStreamCase();
    }

    @Override
    public AbstractParameter getParameter() {
        // Requires a stream case; without an owner this throws NullPointerException.
        return getOwner().getParameter();
    }
}
