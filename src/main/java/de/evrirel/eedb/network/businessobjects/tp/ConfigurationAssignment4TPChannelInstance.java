/*
 * Persists the per-instance configuration of a TP channel: a source flag, a software type and a
 * reference to a channel parameter, each of which may be inherited instead of set locally. The
 * parameter sits in a value holder, and primSetParameter keeps the parameter's own list of
 * assignments in step by unregistering this assignment from the old parameter and registering it
 * with the new one. setParameter turns an inheritable relation into the inheritParameter flag plus
 * the stored reference, then has the owner's ECU reset its transient TP types. The static
 * attribute refs name the three properties for generic access.
 */
package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.InheritableTPSoftwareType;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Configuration of the TPChannelParameter-Assignment-Relation.
 *
 */
@Entity
@Table(name = "TP_CHANNEL_INST_CA")
@DiscriminatorValue(value = "TPChannelInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("serial")
public class ConfigurationAssignment4TPChannelInstance extends ConfigurationAssignment {

    /**
     * AttributeRef to isSource
     */
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> IS_SOURCE_REF = InheritableAttributeRef.createIAR(
            ConfigurationAssignment4TPChannelInstance.class, "isSource", InheritableBoolean.class);

    /**
     * AttributeRef to parameter
     */
    public static final InheritableAttributeRef<TPChannelParameter, InheritableToOneRelation<TPChannelParameter>> PARAMETER_REF = InheritableAttributeRef.createIAR(
            ConfigurationAssignment4TPChannelInstance.class, "parameter", InheritableToOneRelation.class);

    /**
     * AttributeRef to software type ranges
     */
    public static final InheritableAttributeRef<TPSoftwareType, InheritableTPSoftwareType> SOFTWARE_TYPE_REF = InheritableAttributeRef.createIAR(
            ConfigurationAssignment4TPChannelInstance.class, "softwareType", InheritableTPSoftwareType.class);

    /**
     * Is referenced attribute a source attribute.
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "IS_SRC"))
    private InheritableBoolean isSource = new InheritableBoolean();

    /**
     * Indicates if parameter is inherited.
     */
    @Column(name = "INHERIT_PAR")
    @Convert("BooleanConverter")
    private boolean inheritParameter;

    /**
     * Attributes referenced by this assignment.
     */
    @ManyToOne(targetEntity = TPChannelParameter.class)
    @JoinColumn(name = "TP_CHANNEL_PAR_ID")
    private ValueHolderInterface parameter;

    /**
     * The DBObject this configuration-assignment is defined for.
     */
    @ManyToOne(targetEntity = TPChannelInstance.class)
    @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
    private TPChannelInstance owner = null;

    /**
     * The applicable software type-range.
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "SOFTWARE_TYPE"))
    private InheritableTPSoftwareType softwareType = new InheritableTPSoftwareType();

    /**
     * Leaves parameter unset; in the shown code only initializeAssociations creates its holder, so
     * it has to run before the parameter accessors are used.
     */
    public ConfigurationAssignment4TPChannelInstance() {

    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();

        // A fresh holder returns null from getValue, so a new assignment starts with no parameter.
        parameter = new ValueHolder();
    }

    @Override
    public ConfigurationAssignment4TPChannelInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The base class creates the copy; the cast relies on it returning an instance of this
        // class.
        ConfigurationAssignment4TPChannelInstance copy = (ConfigurationAssignment4TPChannelInstance) super.copy(reg,
                copyMap);
        // Going through primSetParameter makes the shared parameter register the copy as well, so
        // it then lists both original and copy.
        if (primGetParameter() != null) {
            copy.primSetParameter(primGetParameter());
        }
        // The copy gets its own InheritableBoolean, so changing the flag on one does not affect
        // the other.
        copy.isSource = isSource.copy();
        return copy;
    }

    @Override
    public void release() {
        super.release();
        // Unregisters this assignment from its parameter so the parameter no longer lists it.
        primSetParameter(null);
    }

    @Override
    public boolean isRedundant() {
        // True only if the base class agrees and the parameter, source flag and software type are
        // all inherited; one local value, e.g. isSource set explicitly, makes it false.
        return super.isRedundant() && inheritParameter && isSource.getInherit() && softwareType.getInherit();
    }

    @Override
    public TPChannelInstance getOwner() {
        return owner;
    }

    /**
     * Only sets the field; nothing is registered on the owner side.
     */
    public void primSetOwner(TPChannelInstance owner) {
        this.owner = owner;
    }

    public InheritableBoolean getIsSource() {
        return isSource;
    }

    public void setIsSource(InheritableBoolean val) {
        isSource = val;
    }

    /**
     * Returns null when no parameter is stored.
     */
    TPChannelParameter primGetParameter() {
        return (TPChannelParameter) parameter.getValue();
    }

    /**
     * Order matters: the old parameter is unregistered before the holder is overwritten, and the
     * new one registered after. Passing null only unregisters; passing the current parameter
     * removes and re-adds it.
     */
    private void primSetParameter(TPChannelParameter param) {
        if (primGetParameter() != null) {
            primGetParameter().primRemoveECU(this);
        }

        parameter.setValue(param);

        if (primGetParameter() != null) {
            primGetParameter().primAddECU(this);
        }
    }

    public InheritableToOneRelation<TPChannelParameter> getParameter() {
        // In the inherited case a relation built without a value is returned; otherwise the stored
        // parameter, possibly null, is wrapped.
        return inheritParameter ? new InheritableToOneRelation<TPChannelParameter>()
                : new InheritableToOneRelation<TPChannelParameter>(primGetParameter());
    }

    /**
     * An inherited value clears the stored reference, so the flag and the holder stay consistent.
     * The final call requires an owner with an ECU; before primSetOwner, getOwner returns null and
     * the call fails.
     */
    public void setParameter(InheritableToOneRelation<TPChannelParameter> value) {
        if (value.getInherit()) {
            inheritParameter = true;
            primSetParameter(null);
        } else {
            inheritParameter = false;
            primSetParameter(value.getValue());
        }
        getOwner().getECU().resetTransientTPTypes();
    }

    public final InheritableTPSoftwareType getSoftwareType() {
        return softwareType;
    }

    /**
     * Stores the passed object itself, so the caller and this assignment share it.
     */
    public final void setSoftwareType(InheritableTPSoftwareType softwareType) {
        this.softwareType = softwareType;
    }

}
