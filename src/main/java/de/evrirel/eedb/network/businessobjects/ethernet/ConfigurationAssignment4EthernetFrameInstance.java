/*
 * Persists a frame-instance configuration assignment with eight extra Ethernet settings, stored in
 * table E_BUS_FRAME_CA under the discriminator EthernetFrameInstance. Each setting is an embedded
 * inheritable wrapper whose columns are renamed by attribute overrides, and a public static
 * attribute reference names each one by field name for generic access. copy lets the superclass
 * build the new object and then fills in the Ethernet settings. isRedundant extends the superclass
 * test so that the assignment counts as redundant only while every Ethernet setting is inherited.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4FrameInstance;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableString;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Configuration assignment for Ethernet frame instances.
 */
@Entity
@Table(name="E_BUS_FRAME_CA")
@DiscriminatorValue("EthernetFrameInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4EthernetFrameInstance extends ConfigurationAssignment4FrameInstance {

    /**
     * Each name string given to createIAR equals the name of a private field declared below, so
     * renaming a field means changing the matching string here too.
     */
    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> MAX_SEND_BUFF_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "maxSendBuffer", InheritablePositiveInteger.class);

    public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> FRAME_TIMEOUT_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "frameTimeout", InheritablePositiveBigDecimal.class);

    public static final InheritableAttributeRef<String, InheritableString> SOURCE_IP_ADDRESS_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "sourceIpAddress", InheritableString.class);

    public static final InheritableAttributeRef<String, InheritableString> TARGET_IP_ADDRESS_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "targetIpAddress", InheritableString.class);

    public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> PRIORITY_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "priority", InheritablePositiveInteger.class);

    /**
     * The value type ties this reference to the EthernetAddressType enum, whose toString renders
     * MULTICAST as "Multicast" and UNICAST as "Unicast".
     */
    public static final InheritableAttributeRef<EthernetAddressType, InheritableEthernetAddressType> IP_ADDRESS_TYPE_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "ipAddressType", InheritableEthernetAddressType.class);

        public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> SOURCE_PORT_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "sourcePort", InheritablePositiveInteger.class);

        public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> TARGET_PORT_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4EthernetFrameInstance.class, "targetPort", InheritablePositiveInteger.class);

    /**
     * Only the val column is overridden, so the wrapper's other persisted columns keep the names
     * from its own mapping.
     */
    @Embedded
    @AttributeOverride(name="val",column=@Column(name="MAX_SEND_BUFF"))
    private InheritablePositiveInteger maxSendBuffer = new InheritablePositiveInteger();

    @Embedded
    @AttributeOverride(name="val",column=@Column(name="FRAME_TIMEOUT"))
    private InheritablePositiveBigDecimal frameTimeout = new InheritablePositiveBigDecimal();

    /**
     * Both columns are overridden because targetIpAddress embeds the same wrapper type in this
     * table, and without distinct names the two strings would map to the same columns.
     */
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name="val",column=@Column(name="SOURCE_IP_ADDRESS")),
        @AttributeOverride(name="inherit",column=@Column(name="S_INHERIT_IP_ADD"))
    })
    private InheritableString sourceIpAddress = new InheritableString();

    /**
     * The target address takes the unprefixed column names IP_ADDRESS and INHERIT_IP_ADDRESS,
     * while the source address uses the SOURCE_ and S_ names above.
     */
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name="val",column=@Column(name="IP_ADDRESS")),
        @AttributeOverride(name="inherit",column=@Column(name="INHERIT_IP_ADDRESS"))
    })
    private InheritableString targetIpAddress = new InheritableString();

    @Embedded
    @AttributeOverride(name="val",column=@Column(name="PRIORITY"))
    private InheritablePositiveInteger priority = new InheritablePositiveInteger();

    /**
     * The field starts with a fresh wrapper rather than null, so isRedundant and copy can call it
     * on a newly constructed assignment.
     */
    @Embedded
    @AttributeOverride(name="val",column=@Column(name="IP_ADDRESS_TYPE"))
    private InheritableEthernetAddressType ipAddressType = new InheritableEthernetAddressType();

    @Embedded
    @AttributeOverride(name="val",column=@Column(name="SOURCE_PORT"))
    private InheritablePositiveInteger sourcePort = new InheritablePositiveInteger();

    @Embedded
    @AttributeOverride(name="val",column=@Column(name="TARGET_PORT"))
    private InheritablePositiveInteger targetPort = new InheritablePositiveInteger();


    /**
     * The superclass copy handles the inherited state and the copy map. It does not know about the
     * fields declared here, so they are assigned afterwards.
     */
    @Override
    public ConfigurationAssignment4EthernetFrameInstance copy(final ObjectRegistry reg,
            final Map<VersionPart, VersionPart> copyMap) {
        // The cast assumes the superclass copy returns an object of this runtime class; any other
        // class would throw ClassCastException here.
        final ConfigurationAssignment4EthernetFrameInstance copy = (ConfigurationAssignment4EthernetFrameInstance)super
                        .copy(reg, copyMap);
        // Each setting is taken from its wrapper's own copy() instead of assigning the field, so
        // the copy does not keep this object's wrapper references.
        copy.maxSendBuffer = this.maxSendBuffer.copy();
        copy.frameTimeout = this.frameTimeout.copy();
        copy.sourceIpAddress = this.sourceIpAddress.copy();
        copy.targetIpAddress = this.targetIpAddress.copy();
        copy.priority = this.priority.copy();
        copy.ipAddressType = this.ipAddressType.copy();
        copy.sourcePort = this.sourcePort.copy();
        copy.targetPort = this.targetPort.copy();
        return copy;
    }

    @Override
    public boolean isRedundant() {
        // The checks short-circuit from left to right. If the superclass reports redundant and all
        // settings inherit except priority, the result is false. A single locally set value keeps
        // the assignment non-redundant.
        return super.isRedundant() &&
                        this.maxSendBuffer.getInherit() &&
                        this.frameTimeout.getInherit() &&
                        this.sourceIpAddress.getInherit() &&
                        this.targetIpAddress.getInherit() &&
                        this.priority.getInherit() &&
                        this.ipAddressType.getInherit() &&
                        this.sourcePort.getInherit() &&
                        this.targetPort.getInherit();
    }

    /**
     * @return the sourceIpAddress
     */
    public final InheritableString getSourceIpAddress() {
        // Returns the stored wrapper itself, so changes made through it change this assignment's
        // setting directly.
        return this.sourceIpAddress;
    }

    /**
     * @param s the sourceIpAddress to set
     */
    public final void setSourceIpAddress(final InheritableString s) {
        // No null check is made. A null wrapper stored here makes a later isRedundant or copy
        // throw NullPointerException when it dereferences the field.
        this.sourceIpAddress = s;
    }

    /**
     * @return the targetIpAddress
     */
    public final InheritableString getTargetIpAddress() {
        return this.targetIpAddress;
    }

    /**
     * @param s the targetIpAddress to set
     */
    public final void setTargetIpAddress(final InheritableString s) {
        this.targetIpAddress = s;
    }

    /**
     * @return the priority
     */
    public final InheritablePositiveInteger getPriority() {
        return this.priority;
    }

    /**
     * @param p the priority to set
     */
    public final void setPriority(final InheritablePositiveInteger p) {
        this.priority = p;
    }

    /**
     * @return the ipAddressType
     */
    public InheritableEthernetAddressType getIpAddressType() {
        return this.ipAddressType;
    }

    /**
     * @param type the ipAddressType to set
     */
    public void setIpAddressType(final InheritableEthernetAddressType type) {
        // The wrapper holds an EthernetAddressType, matching IP_ADDRESS_TYPE_REF.
        this.ipAddressType = type;
    }

    /**
     * @return the frameTimeout
     */
    public InheritablePositiveBigDecimal getFrameTimeout() {
        return this.frameTimeout;
    }
    /**
     * @param frameTimeout the frameTimeout to set
     */
    public void setFrameTimeout(final InheritablePositiveBigDecimal frameTimeout) {
        // A null value here makes isRedundant and copy fail the same way as the other setters.
        this.frameTimeout = frameTimeout;
    }

    /**
     * @return the maxSendBuffer
     */
    public final InheritablePositiveInteger getMaxSendBuffer() {
        return this.maxSendBuffer;
    }

    /**
     * @param b the maxSendBuffer to set
     */
    public final void setMaxSendBuffer(final InheritablePositiveInteger b) {
        this.maxSendBuffer = b;
    }

    /**
     * Returns the source port number.
     * @return The port number.
     */
    public final InheritablePositiveInteger getSourcePort() {
        return this.sourcePort;
    }

    /**
     * Sets the source port number.
     * @param p The new port number.
     */
    public final void setSourcePort(final InheritablePositiveInteger p) {
        this.sourcePort = p;
    }

    /**
     * Returns the destination port number.
     * @return The port number.
     */
    public final InheritablePositiveInteger getTargetPort() {
        return this.targetPort;
    }

    /**
     * Sets the destination port number.
     * @param p The new port number.
     */
    public final void setTargetPort(final InheritablePositiveInteger p) {
        this.targetPort = p;
    }

}
