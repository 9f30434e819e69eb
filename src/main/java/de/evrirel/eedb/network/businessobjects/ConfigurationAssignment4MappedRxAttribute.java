/*
 * Configuration assignment of a MappedRxAttribute holding three inheritable values: timeout, a
 * positive BigDecimal, and the booleans timeoutGW and sib. Each is reached by the generic helpers
 * through its static ref. copy duplicates all three, and isRedundant keeps the assignment while
 * any of them is explicit.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.MappedRxAttribute;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Own table holds only the three values, joined to the parent tables.
 */
@Entity()
@Table(name = "MAPPED_RX_CA")
@DiscriminatorValue("MappedRxAttribute")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4MappedRxAttribute extends ConfigurationAssignment {


    /**
     * Setze / bereinige / Inheritance
     */
    public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> TIMEOUT_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4MappedRxAttribute.class,
                    "timeout", InheritablePositiveBigDecimal.class);


    /**
     * Read and written generically through TIMEOUT_REF.
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "TOUT_TIME"))
    private InheritablePositiveBigDecimal timeout = new InheritablePositiveBigDecimal();


    /**
     * Setze / bereinige / Inheritance
     */
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> TIMEOUT_GW_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4MappedRxAttribute.class,
                    "timeoutGW", InheritableBoolean.class);

    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "FKT_TO_GW"))
    private InheritableBoolean timeoutGW = new InheritableBoolean();

    /**
     * Setze / bereinige / Inheritance
     */
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> SIB_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4MappedRxAttribute.class,
                    "sib", InheritableBoolean.class);

    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "SIB"))
    private InheritableBoolean sib = new InheritableBoolean();

    /**
     * OWNER_ID lives in the shared CONFIGASS table, as for the other assignment kinds shown, so
     * this class's table carries only the values.
     */
    @ManyToOne(targetEntity = MappedRxAttribute.class)
    @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
    private MappedRxAttribute owner = null;

    /**
     * After the parent copy, each of the three values is replaced by its own copy, so the copy can
     * be edited independently.
     */
    @Override
    public ConfigurationAssignment4MappedRxAttribute copy(ObjectRegistry reg,
                                                          Map<VersionPart, VersionPart> copyMap) {
        ConfigurationAssignment4MappedRxAttribute copy = (ConfigurationAssignment4MappedRxAttribute) super.copy(reg,
                copyMap);
        copy.timeout = this.timeout.copy();
        copy.timeoutGW = this.timeoutGW.copy();
        copy.sib = this.sib.copy();
        return copy;
    }


    /**
     * Redundant only when the parent's values, timeout, timeoutGW and sib all inherit; setValueFor
     * then removes the assignment.
     */
    @Override
    public boolean isRedundant() {
        return super.isRedundant() && timeout.getInherit() && timeoutGW.getInherit() &&
                sib.getInherit();
    }


    @Override
    public MappedRxAttribute getOwner() {
        return this.owner;
    }

    /**
     * Sets only this side of the owner link.
     */
    public void primSetOwner(MappedRxAttribute owner) {
        this.owner = owner;
    }

    public InheritablePositiveBigDecimal getTimeout() {
        return this.timeout;
    }

    /**
     * Replaces the whole embedded object, inherit flag included, rather than changing its value.
     */
    public void setTimeout(InheritablePositiveBigDecimal to) {
        this.timeout = to;
    }

    public InheritableBoolean getTimeoutGW() {
        return this.timeoutGW;
    }

    public void setTimeoutGW(InheritableBoolean toGw) {
        this.timeoutGW = toGw;
    }

    public InheritableBoolean getSib() {
        return this.sib;
    }

    public void setSib(InheritableBoolean sib) {
        this.sib = sib;
    }

}
