/*
 * Persists the per-instance configuration of a TP node: an inheritable physical address and an
 * inheritable reference to a node parameter. The parameter sits in a value holder, and
 * primSetParameter keeps the parameter's list of assignments in step by unregistering from the old
 * parameter and registering with the new one. setParameter turns an inheritable relation into the
 * inheritParameter flag plus the stored reference and, for a LIN node parameter, presets the
 * physical address from the owning ECU's configured NAD. It then has that ECU reset its transient
 * TP types.
 */
package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveInteger;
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
 * Configuration of the TPNodeParameter-Assignment-Relation.
 *
 */
@Entity
@Table(name = "TP_NODE_INST_CA")
@DiscriminatorValue(value = "TPNodeInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("serial")
public class ConfigurationAssignment4TPNodeInstance extends ConfigurationAssignment {

    /**
     * AttributeRef to physicalAddress
     */
    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> PHYSICAL_ADDRESS_REF = InheritableAttributeRef.createIAR(
            ConfigurationAssignment4TPNodeInstance.class, "physicalAddress", InheritablePositiveInteger.class);

    /**
     * AttributeRef to parameter
     */
    public static final InheritableAttributeRef<TPNodeParameter, InheritableToOneRelation<TPNodeParameter>> PARAMETER_REF = InheritableAttributeRef.createIAR(
            ConfigurationAssignment4TPNodeInstance.class, "parameter", InheritableToOneRelation.class);

    /**
     * The logical physicalAddress for the Connection to use if a request is sent.<br>
     * Targeting at the physicalAddress and addressed only addressing enables sending a single request message
     * to one and receiving a response from one specific ECU.<br>
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "PHYS_ADDR"))
    private InheritablePositiveInteger physicalAddress = new InheritablePositiveInteger();

    /**
     * Indicates if parameter is inherited.
     */
    @Column(name = "INHERIT_PAR")
    @Convert("BooleanConverter")
    private boolean inheritParameter;

    /**
     * Attributes referenced by this assignment.
     */
    @ManyToOne(targetEntity = TPNodeParameter.class)
    @JoinColumn(name = "TP_NODE_PAR_ID")
    private ValueHolderInterface parameter;

    /**
     * The DBObject this configuration-assignment is defined for.
     */
    @ManyToOne(targetEntity = TPNodeInstance.class)
    @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
    private TPNodeInstance owner = null;

    /**
     * Leaves parameter unset; in the shown code only initializeAssociations creates its holder, so
     * it has to run before the parameter accessors are used.
     */
    public ConfigurationAssignment4TPNodeInstance() {

    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();

        // A fresh holder returns null from getValue, so a new assignment starts with no parameter.
        parameter = new ValueHolder();
    }

    @Override
    public ConfigurationAssignment4TPNodeInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        ConfigurationAssignment4TPNodeInstance copy = (ConfigurationAssignment4TPNodeInstance) super.copy(reg,
                copyMap);
        // Going through primSetParameter makes the shared parameter register the copy too, so it
        // then lists both original and copy.
        if (primGetParameter() != null) {
            copy.primSetParameter(primGetParameter());
        }
        // The copy gets its own address object, so editing one does not change the other.
        copy.physicalAddress = physicalAddress.copy();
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
        // True only if the base class agrees and both the parameter and the physical address are
        // inherited.
        return super.isRedundant() && inheritParameter && physicalAddress.getInherit();
    }

    @Override
    public TPNodeInstance getOwner() {
        return owner;
    }

    /**
     * Only sets the field; nothing is registered on the node instance.
     */
    public void primSetOwner(TPNodeInstance owner) {
        this.owner = owner;
    }

    public InheritablePositiveInteger getPhysicalAddress() {
        return physicalAddress;
    }

    public void setPhysicalAddress(InheritablePositiveInteger physicalAddress) {
        this.physicalAddress = physicalAddress;
    }

    /**
     * Returns null when no parameter is stored.
     */
    TPNodeParameter primGetParameter() {
        return (TPNodeParameter) parameter.getValue();
    }

    /**
     * Order matters: the old parameter is unregistered before the holder is overwritten, and the
     * new one registered after. Passing null only unregisters; passing the current parameter
     * removes and re-adds it.
     */
    private void primSetParameter(TPNodeParameter param) {
        if (primGetParameter() != null) {
            primGetParameter().primRemoveECU(this);
        }

        parameter.setValue(param);

        if (primGetParameter() != null) {
            primGetParameter().primAddECU(this);
        }
    }

    public InheritableToOneRelation<TPNodeParameter> getParameter() {
        // In the inherited case a relation built without a value is returned; otherwise the stored
        // parameter, possibly null, is wrapped.
        return inheritParameter ? new InheritableToOneRelation<TPNodeParameter>()
                : new InheritableToOneRelation<TPNodeParameter>(primGetParameter());
    }

    /**
     * An inherited value clears the stored reference and leaves the physical address alone. An
     * explicit value is stored first, then may preset the address. The final call requires an
     * owner with an ECU, so primSetOwner must have run.
     */
    public void setParameter(InheritableToOneRelation<TPNodeParameter> value) {
        if (value.getInherit()) {
            inheritParameter = true;
            primSetParameter(null);
        } else {
            inheritParameter = false;
            primSetParameter(value.getValue());
            initDefaultPhysicalAddress(value.getValue());
        }
        getOwner().getECU().resetTransientTPTypes();
    }

    /**
     * Acts only for a TPLINNodeParameter on an ECU that is a LIN slave with a configured NAD.
     * Example: a NAD of 5 replaces any earlier physical address with an explicit 5; in every other
     * case the address stays unchanged.
     */
    private void initDefaultPhysicalAddress(TPNodeParameter param) {
        if (!(param instanceof TPLINNodeParameter)) {
            return;
        }
        ECU ecu = getOwner().getECU();
        if (ecu.isLinSlave() && ecu.getLinSlaveParameter() != null
                && ecu.getLinSlaveParameter().getConfiguredNAD() != null) {
            setPhysicalAddress(new InheritablePositiveInteger(ecu.getLinSlaveParameter().getConfiguredNAD()));
        }
    }
}
