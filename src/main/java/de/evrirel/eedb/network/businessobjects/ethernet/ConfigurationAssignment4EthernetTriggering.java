/*
 * Persists a message-triggering configuration assignment with an inheritable trigger flag and
 * timeout, stored in table C_MSG_TRG_CA under the discriminator EthernetTriggering. getOwner
 * narrows the inherited owner to EthernetTriggering. copy rebuilds both settings on top of the
 * superclass copy, and isRedundant adds the two inherit flags to the superclass test.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4MessageTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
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
import javax.persistence.Table;

/**
 * Configuration assignment for Ethernet triggering.
 */
@Entity
@Table(name="C_MSG_TRG_CA")
@DiscriminatorValue("EthernetTriggering")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4EthernetTriggering extends ConfigurationAssignment4MessageTriggering {

    /**
     * The name strings "trigger" and "timeout" equal the private field names below, so a field
     * rename has to be mirrored here.
     */
    public static final InheritableAttributeRef<Boolean,InheritableBoolean> TRIGGER_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetTriggering.class,"trigger",InheritableBoolean.class);

    public static final InheritableAttributeRef<BigDecimal,InheritablePositiveBigDecimal> TIMEOUT_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetTriggering.class,"timeout",InheritablePositiveBigDecimal.class);

    /**
     * Only the val column is renamed here; the wrapper's other columns keep the names from its own
     * mapping.
     */
    @Embedded
    @AttributeOverride(name="val",column=@Column(name="TRIGG"))
    private InheritableBoolean trigger = new InheritableBoolean();

    @Embedded
    @AttributeOverride(name="val",column=@Column(name="TIMEOUT"))
    private InheritablePositiveBigDecimal timeout = new InheritablePositiveBigDecimal();


    /**
     * The cast throws ClassCastException if the owner is anything other than an
     * EthernetTriggering, but a null owner is returned as null.
     */
    @Override
    public EthernetTriggering getOwner() {
        return (EthernetTriggering)super.getOwner();
    }

    @Override
    public ConfigurationAssignment4EthernetTriggering copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        // The cast expects the superclass copy to produce this class. Both settings are then taken
        // from their wrappers' copy() so the copy does not keep this object's wrappers.
        final ConfigurationAssignment4EthernetTriggering copy = (ConfigurationAssignment4EthernetTriggering)super.copy(reg, copyMap);
        copy.trigger = this.trigger.copy();
        copy.timeout = this.timeout.copy();
        return copy;
    }

    /**
     * Returns the trigger boolean.
     * @return The trigger boolean.
     */
    public InheritableBoolean getTrigger() {
        return this.trigger;
    }

    /**
     * Sets the trigger boolean.
     * @param trigger The new trigger boolean.
     */
    public void setTrigger(final InheritableBoolean trigger) {
        // No null check is made. A null wrapper makes later copy or isRedundant calls throw
        // NullPointerException.
        this.trigger = trigger;
    }

    /**
     * Returns the timeout.
     * @return The timeout.
     */
    public InheritablePositiveBigDecimal getTimeout() {
        return this.timeout;
    }

    /**
     * Sets the timeout.
     * @param timeout The new timeout.
     */
    public void setTimeout(final InheritablePositiveBigDecimal timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean isRedundant() {
        // The result is true only if the superclass reports redundant and both settings inherit.
        // For example, setting a local timeout while trigger still inherits gives false.
        return super.isRedundant() &&
                        this.trigger.getInherit() &&
                        this.timeout.getInherit();
    }
}
