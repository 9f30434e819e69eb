/*
 * Configuration assignment of a CAN message triggering that adds two inheritable values,
 * dbcGenMsgILSupport and dbcGenMsgProtocolType, to what its parent assignment holds. Each is
 * addressed by a static ref, so the generic helpers in ConfigurationAssignment can resolve and
 * store it per configuration. copy and isRedundant extend the parent versions, so both values are
 * duplicated with a copy and keep an assignment alive while explicit.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.FDProtocolType;
import de.evrirel.eedb.network.businessobjects.can.InheritableFDProtocolType;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;

import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Own table for the two values, joined to the parent tables; the discriminator marks rows of this
 * kind.
 */
@Entity
@Table(name = "C_MSG_TRG_CA")
@DiscriminatorValue("CANMessageTriggering")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4CANMessageTriggering extends ConfigurationAssignment4MessageTriggering {


    /**
     * Setze / bereinige / Inheritance
     */
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> IL_SUPPORT_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4CANMessageTriggering.class,
                    "dbcGenMsgILSupport", InheritableBoolean.class);
    /**
     * Ref to dbcGenMsgProtocolType, used with the same helpers as IL_SUPPORT_REF.
     */
    public static final InheritableAttributeRef<FDProtocolType, InheritableFDProtocolType> PROTOCOL_TYPE_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment4CANMessageTriggering.class,
                    "dbcGenMsgProtocolType", InheritableFDProtocolType.class);

    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "DBC_ILSUPPORT"))
    private InheritableBoolean dbcGenMsgILSupport = new InheritableBoolean();

    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "DBC_PROTOCOLL"))
    private InheritableFDProtocolType dbcGenMsgProtocolType = new InheritableFDProtocolType();


    @Override
    public ConfigurationAssignment4CANMessageTriggering copy(ObjectRegistry reg,
                                                             Map<VersionPart, VersionPart> copyMap) {
        // The parent copy creates the object; both embedded values are then replaced by copies so
        // the original and the copy do not share them.
        ConfigurationAssignment4CANMessageTriggering copy = (ConfigurationAssignment4CANMessageTriggering)
                super.copy(reg, copyMap);
        copy.dbcGenMsgILSupport = this.dbcGenMsgILSupport.copy();
        copy.dbcGenMsgProtocolType = this.dbcGenMsgProtocolType.copy();
        return copy;
    }

    /**
     * The owner is kept by a parent class; the cast throws ClassCastException if it is not a
     * CANMessageTriggering.
     */
    @Override
    public CANMessageTriggering getOwner() {
        return (CANMessageTriggering) super.getOwner();
    }

    /**
     * Getter
     */
    public InheritableBoolean getDbcGenMsgILSupport() {
        return dbcGenMsgILSupport;
    }

    /**
     * Setter
     */
    public void setDbcGenMsgILSupport(InheritableBoolean dbcGenMsgILSupport) {
        this.dbcGenMsgILSupport = dbcGenMsgILSupport;
    }

    /**
     * Redundant only if the parent's values and both values here inherit; an explicit IL support
     * or protocol type keeps setValueFor from removing the assignment.
     */
    @Override
    public boolean isRedundant() {
        return super.isRedundant() && dbcGenMsgILSupport.getInherit() && dbcGenMsgProtocolType.getInherit();
    }

    /**
     * Getter
     */
    public InheritableFDProtocolType getDbcGenMsgProtocolType() {
        return dbcGenMsgProtocolType;
    }

    /**
     * Setter
     */
    public void setDbcGenMsgProtocolType(InheritableFDProtocolType dbcGenMsgProtocollType) {
        this.dbcGenMsgProtocolType = dbcGenMsgProtocollType;
    }

}
