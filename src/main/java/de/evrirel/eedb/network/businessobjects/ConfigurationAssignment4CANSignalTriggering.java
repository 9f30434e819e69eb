/*
 * Configuration assignment of a CAN signal triggering, holding three inheritable values (active
 * repetitions, inactive value and send type) and a direct reference to its owning
 * CANSignalTriggering. The static refs let the helpers in ConfigurationAssignment resolve and
 * store these values per configuration. copy duplicates all three, and isRedundant keeps an
 * assignment while any of them is explicit.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANSignalSendType;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveInteger;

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
 * Own table holds only the three values, joined to the parent tables by key.
 */
@Entity
@Table(name = "C_SIGNAL_TRG_CA")
@DiscriminatorValue("CANSignalTriggering")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4CANSignalTriggering extends ConfigurationAssignment {


    /**
     * Setze / bereinige / Inheritance
     */
    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> ACTIVE_REPETITIONS_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4CANSignalTriggering.class,
                    "dbcGenSigActiveRepetitions", InheritablePositiveInteger.class);

    /**
     * Positive integer, read and written generically through ACTIVE_REPETITIONS_REF.
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "REPET_ACTIVE"))
    private InheritablePositiveInteger dbcGenSigActiveRepetitions = new InheritablePositiveInteger();

    /**
     * Setze / bereinige / Inheritance
     */
    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> INACTIVE_VALUE_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4CANSignalTriggering.class,
                    "dbcGenSigInactiveValue", InheritablePositiveInteger.class);

    /**
     * Also a positive integer, accessed through INACTIVE_VALUE_REF.
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "DBC_INACTIVEVALUE"))
    private InheritablePositiveInteger dbcGenSigInactiveValue = new InheritablePositiveInteger();

    /**
     * Setze / bereinige / Inheritance
     */
    public static final InheritableAttributeRef<SignalDBC.CANSigDbcSendType, InheritableCANSignalSendType> SEND_TYPE_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4CANSignalTriggering.class,
                    "dbcGenSigSendType", InheritableCANSignalSendType.class);

    /**
     * Holds a SignalDBC.CANSigDbcSendType, accessed through SEND_TYPE_REF.
     */
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "DBC_SENDTYPE"))
    private InheritableCANSignalSendType dbcGenSigSendType = new InheritableCANSignalSendType();

    /**
     * OWNER_ID lives in the shared CONFIGASS table rather than this class's own table, the same
     * column the Element and mapped rx assignments use.
     */
    @ManyToOne(targetEntity = CANSignalTriggering.class)
    @JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
    private CANSignalTriggering owner = null;

    /**
     * After the parent copy, each embedded value is replaced by its own copy, so edits to the copy
     * leave the original untouched.
     */
    @Override
    public ConfigurationAssignment4CANSignalTriggering copy(ObjectRegistry reg,
                                                            Map<VersionPart, VersionPart> copyMap) {
        ConfigurationAssignment4CANSignalTriggering copy = (ConfigurationAssignment4CANSignalTriggering) super.copy
                (reg, copyMap);
        copy.dbcGenSigActiveRepetitions = this.dbcGenSigActiveRepetitions.copy();
        copy.dbcGenSigInactiveValue = this.dbcGenSigInactiveValue.copy();
        copy.dbcGenSigSendType = this.dbcGenSigSendType.copy();
        return copy;
    }

    /**
     * Redundant only when the parent's values and all three signal values inherit.
     */
    @Override
    public boolean isRedundant() {
        return super.isRedundant() && dbcGenSigActiveRepetitions.getInherit() &&
                dbcGenSigInactiveValue.getInherit() && dbcGenSigSendType.getInherit();
    }

    /**
     * Returns the embedded object itself, so changing it changes this assignment.
     */
    public InheritablePositiveInteger getDBCGenSigActiveRepetitions() {
        return this.dbcGenSigActiveRepetitions;
    }

    public void setDBCGenSigActiveRepetitions(InheritablePositiveInteger dbcGenSigActiveRepetitions) {
        this.dbcGenSigActiveRepetitions = dbcGenSigActiveRepetitions;
    }

    public InheritablePositiveInteger getDBCGenSigInactiveValue() {
        return this.dbcGenSigInactiveValue;
    }

    public void setDBCGenSigInactiveValue(InheritablePositiveInteger dbcGenSigInactiveValue) {
        this.dbcGenSigInactiveValue = dbcGenSigInactiveValue;
    }

    /**
     * Getter
     */
    public InheritableCANSignalSendType getDbcGenSigSendType() {
        return dbcGenSigSendType;
    }

    /**
     * Setter
     */
    public void setDbcGenSigSendType(InheritableCANSignalSendType dbcGenSigSendType) {
        this.dbcGenSigSendType = dbcGenSigSendType;
    }

    @Override
    public CANSignalTriggering getOwner() {
        return this.owner;
    }

    /**
     * Sets only this side of the owner link; nothing on the CANSignalTriggering is updated here.
     */
    public void primSetOwner(CANSignalTriggering owner) {
        this.owner = owner;
    }

}
