/*
 * Holds the Ethernet settings of a frame on a bus, per configuration: send buffer size, timeout,
 * source and target IP address, address type, priority and ports. Each setting is read through a
 * Prim getter that first asks getInheritedFrame(cfg); if a base instance exists its value is
 * returned read-only, otherwise the value is looked up in this instance's configuration
 * assignments with a per-setting default. The plain getters unwrap that result, and the setters
 * write through ConfigurationAssignment.setValueFor. presetInheritedFrameValues writes fresh empty
 * wrappers for all eight settings, while presetRemovedFrameValues writes each currently resolved
 * value back as an explicit one.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigDecimal;
import java.util.Collection;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Represents an Instance of a Frame for Ethernet-Busses. <br>
 * The {@link EthernetFrameInstance} is responsible for managing the attributes
 * in a version scope.</br>
 * A {@link EthernetFrameInstance} holds the following attributes:<br>
 * - MaxSendBuffer<br>
 * - FrameTimeout<br>
 * - IpAddressType (MULTICAST or UNICAST)<br>
 * - SourceIpAddress<br>
 * - TargetIpAddress<br>
 * - Priority<br>
 * - SourcePort<br>
 * - TargetPort<br>
 */

@Entity
@Table(name = "E_BUS_FRAME")
@DiscriminatorValue(value = "EthernetFrameInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EthernetFrameInstance extends FrameInstance {
    public EthernetFrameInstance() {
    }
    
    /**
     * These refs pair a property name with its value type and inheritable wrapper type; the
     * getters and setters in this class use the like-named refs on
     * ConfigurationAssignment4EthernetFrameInstance, not these constants.
     */
    public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> MAX_SEND_BUFF_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "maxSendBufferPrim",
                Integer.class,
                InheritablePositiveInteger.class);
    
    public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> FRAME_TIMEOUT_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "frameTimeoutPrim",
                BigDecimal.class,
                InheritablePositiveBigDecimal.class);

    public static final ConfigurableAttributeRef<String, InheritableString> SOURCE_IP_ADDRESS_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "sourceIpAddressPrim",
                String.class,
                InheritableString.class);

    public static final ConfigurableAttributeRef<String, InheritableString> TARGET_IP_ADDRESS_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "targetIpAddressPrim",
                String.class,
                InheritableString.class);
    
    public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> PRIORITY_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "priorityPrim",
                Integer.class,
                InheritablePositiveInteger.class);

    public static final ConfigurableAttributeRef<EthernetAddressType, InheritableEthernetAddressType> IP_ADDRESS_TYPE_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "ipAddressTypePrim",
                EthernetAddressType.class,
                InheritableEthernetAddressType.class);
    
    public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> SOURCE_PORT_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "sourcePortPrim",
                Integer.class,
                InheritablePositiveInteger.class);

    public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> TARGET_PORT_REF =
        ConfigurableAttributeRef.create(EthernetFrameInstance.class,
                "targetPortPrim",
                Integer.class,
                InheritablePositiveInteger.class);

    @Override
    protected void presetInheritedFrameValues(Configuration cfg) {
        super.presetInheritedFrameValues(cfg);
        // After the base reset, each of the eight settings gets a new wrapper built without a
        // value; a setting added to this class must also be added here and in
        // presetRemovedFrameValues.
        setMaxSendBufferPrim(cfg, new InheritablePositiveInteger());
        setFrameTimeoutPrim(cfg, new InheritablePositiveBigDecimal());
        setSourceIpAddressPrim(cfg, new InheritableString());
        setTargetIpAddressPrim(cfg, new InheritableString());
        setPriorityPrim(cfg, new InheritablePositiveInteger());
        setIpAddressTypePrim(cfg, new InheritableEthernetAddressType());
        setSourcePortPrim(cfg, new InheritablePositiveInteger());
        setTargetPortPrim(cfg, new InheritablePositiveInteger());
    }
    
    @Override
    protected void presetRemovedFrameValues(Configuration cfg) {
        super.presetRemovedFrameValues(cfg);
        // Each getter runs before its setter, so the value resolved at that moment, possibly taken
        // from the base instance, is written back as an explicit value of this instance.
        setMaxSendBufferPrim(cfg, new InheritablePositiveInteger(getMaxSendBuffer(cfg)));
        setFrameTimeoutPrim(cfg, new InheritablePositiveBigDecimal(getFrameTimeout(cfg)));
        setSourceIpAddressPrim(cfg, new InheritableString(getSourceIpAddress(cfg)));
        setTargetIpAddressPrim(cfg, new InheritableString(getTargetIpAddress(cfg)));
        setPriorityPrim(cfg, new InheritablePositiveInteger(getPriority(cfg)));
        setIpAddressTypePrim(cfg, new InheritableEthernetAddressType(getIpAddressType(cfg)));
        setSourcePortPrim(cfg, new InheritablePositiveInteger(getSourcePort(cfg)));
        setTargetPortPrim(cfg, new InheritablePositiveInteger(getTargetPort(cfg)));
    }
    
    /**
     * Callers treat null as having no base instance; a non-null result that is not an
     * EthernetFrameInstance throws ClassCastException here.
     */
    @Override
    public EthernetFrameInstance getInheritedFrame(Configuration cfg) {
        return (EthernetFrameInstance)super.getInheritedFrame(cfg);
    }
    
    @Override
    public EthernetFrame getFrame() {
        return (EthernetFrame)super.getFrame();
    }

    @Override
    public EthernetBus getOwner() {
        return (EthernetBus)super.getOwner();
    }
     
    /**
     * Delegates to the base instance when there is one. Otherwise, with no stored assignment, a
     * dynamic-layout UDP frame yields 1452, matching the UDP payload limit of EthernetFrame, while
     * any other frame, such as a TCP frame, gets a null default.
     */
    public InheritedValue<Integer> getMaxSendBufferPrim(Configuration cfg) {
      EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
      if (inherFrame != null) {
        // Inherit all values from base instance (read only)
        return inherFrame.getMaxSendBufferPrim(cfg);
      } else {
          // getFrame() must return a frame here, or the check throws NullPointerException.
          if (getFrame().isDynamicAndUDPFrame()) {
              // default is the maximum UDP payload
              return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                      ConfigurationAssignment4EthernetFrameInstance.MAX_SEND_BUFF_REF, 
                      1452, cfg);
          }
          return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
              ConfigurationAssignment4EthernetFrameInstance.MAX_SEND_BUFF_REF, 
              null, cfg);
      }
    }
    
    @Override
    public void setMaxSendBufferPrim(Configuration cfg, InheritablePositiveInteger val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.MAX_SEND_BUFF_REF, val, cfg);
    }
    
    /**
     * The plain getters below all follow this pattern: resolve through the Prim getter, including
     * inheritance and defaults, then unwrap the value.
     */
    public Integer getMaxSendBuffer(Configuration cfg) {
        InheritedValue<Integer> val = getMaxSendBufferPrim(cfg);
        return val.getValue();
    }

    public BigDecimal getFrameTimeout(Configuration cfg) {
        InheritedValue<BigDecimal> val = getFrameTimeoutPrim(cfg);
        return val.getValue();    
    }

    /**
     * The timeout has no default, unlike the buffer size and priority.
     */
    public InheritedValue<BigDecimal> getFrameTimeoutPrim(Configuration cfg) {
        EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
        if (inherFrame != null) {
            // Inherit all values from base instance (read only)
            return inherFrame.getFrameTimeoutPrim(cfg);
        } else {
          return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                  ConfigurationAssignment4EthernetFrameInstance.FRAME_TIMEOUT_REF, 
                  null, cfg);
        }
    }

    public void setFrameTimeoutPrim(Configuration cfg, InheritablePositiveBigDecimal val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.FRAME_TIMEOUT_REF, val, cfg);
    }

    /**
     * The default depends on the resolved address type: for UNICAST it is computed by
     * EthernetHelper.calculateIpAddress with false, for MULTICAST it is null. Java evaluates the
     * argument before getValueFor runs, so the type lookup and the helper call happen even when an
     * explicit address is stored.
     */
    public InheritedValue<String> getTargetIpAddressPrim(Configuration cfg) {
        EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
        if (inherFrame != null) {
            // Inherit all values from base instance (read only)
            return inherFrame.getTargetIpAddressPrim(cfg);
        } else {
            return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                    ConfigurationAssignment4EthernetFrameInstance.TARGET_IP_ADDRESS_REF, 
                    (isUnicastIpAddressType(cfg) ? EthernetHelper.calculateIpAddress(cfg, getOwner(), getFrame(), false) : null), cfg);
        }
    }

    public void setTargetIpAddressPrim(Configuration cfg, InheritableString v) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.TARGET_IP_ADDRESS_REF, v, cfg);
    }
    
    public String getTargetIpAddress(Configuration cfg) {
        InheritedValue<String> val = getTargetIpAddressPrim(cfg);
        return val.getValue();
    }
    
    public EthernetAddressType getIpAddressType(Configuration cfg) {
        InheritedValue<EthernetAddressType> val = getIpAddressTypePrim(cfg);
        return val.getValue();
    }
    
    /**
     * With no stored assignment the type is MULTICAST, which in turn makes the default target
     * address null.
     */
    public InheritedValue<EthernetAddressType> getIpAddressTypePrim(Configuration cfg) {
        EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
        if (inherFrame != null) {
            // Inherit all values from base instance (read only)
            return inherFrame.getIpAddressTypePrim(cfg);
        } else {
            return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4EthernetFrameInstance.IP_ADDRESS_TYPE_REF, 
                EthernetAddressType.MULTICAST, cfg);
        }
    }

    public void setIpAddressTypePrim(Configuration cfg, InheritableEthernetAddressType v) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.IP_ADDRESS_TYPE_REF, v, cfg);
    }
    
    /**
     * Compares the resolved type, so a type inherited from the base instance decides the result; a
     * null type throws NullPointerException.
     */
    public boolean isUnicastIpAddressType(Configuration cfg) {
        return getIpAddressType(cfg).equals(EthernetAddressType.UNICAST);
    }
    
    public boolean isMulticastIpAddressType(Configuration cfg) {
        return getIpAddressType(cfg).equals(EthernetAddressType.MULTICAST);
    }
    
    /**
     * Priority defaults to 0 when nothing is assigned.
     */
    public InheritedValue<Integer> getPriorityPrim(Configuration cfg) {
        EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
        if (inherFrame != null) {
            // Inherit all values from base instance (read only)
            return inherFrame.getPriorityPrim(cfg);
        } else {
            return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4EthernetFrameInstance.PRIORITY_REF, 0, cfg);
        }
        
    }

    public void setPriorityPrim(Configuration cfg, InheritablePositiveInteger val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.PRIORITY_REF, val, cfg);
    }

    public Integer getPriority(Configuration cfg) {
        InheritedValue<Integer> val = getPriorityPrim(cfg);
        return val.getValue();
    }
    
    /**
     * The source port has no default.
     */
    public InheritedValue<Integer> getSourcePortPrim(Configuration cfg) {
        EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
        if (inherFrame != null) {
            // Inherit all values from base instance (read only)
            return inherFrame.getSourcePortPrim(cfg);
        } else {
            return ConfigurationAssignment.
                getValueFor(getConfigurationAssignments(),
                    ConfigurationAssignment4EthernetFrameInstance.SOURCE_PORT_REF, null, cfg);
        }
    }

    public void setSourcePortPrim(Configuration cfg, InheritablePositiveInteger val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.SOURCE_PORT_REF, val, cfg);
    }

    public Integer getSourcePort(Configuration cfg) {
        InheritedValue<Integer> val = getSourcePortPrim(cfg);
        return val.getValue();
    }
    
    /**
     * The default source address is always computed by EthernetHelper.calculateIpAddress with
     * true, and it is computed on every call, even when an explicit address is stored.
     */
    public InheritedValue<String> getSourceIpAddressPrim(Configuration cfg) {
        EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
        if (inherFrame != null) {
            // Inherit all values from base instance (read only)
            return inherFrame.getSourceIpAddressPrim(cfg);
        } else {
            return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4EthernetFrameInstance.SOURCE_IP_ADDRESS_REF, 
                EthernetHelper.calculateIpAddress(cfg, getOwner(), getFrame(), true), cfg);
        }
    }

    public void setSourceIpAddressPrim(Configuration cfg, InheritableString v) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.SOURCE_IP_ADDRESS_REF, v, cfg);
    }

    public String getSourceIpAddress(Configuration cfg) {
        InheritedValue<String> val = getSourceIpAddressPrim(cfg);
        return val.getValue();
    }
    
    /**
     * The target port has no default.
     */
    public InheritedValue<Integer> getTargetPortPrim(Configuration cfg) {
        EthernetFrameInstance inherFrame = getInheritedFrame(cfg);
        if (inherFrame != null) {
            // Inherit all values from base instance (read only)
            return inherFrame.getTargetPortPrim(cfg);
        } else {
            return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4EthernetFrameInstance.TARGET_PORT_REF, 
                null, cfg);
        }
    }

    public void setTargetPortPrim(Configuration cfg, InheritablePositiveInteger val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4EthernetFrameInstance.TARGET_PORT_REF, val, cfg);
    }

    public Integer getTargetPort(Configuration cfg) {
        InheritedValue<Integer> val = getTargetPortPrim(cfg);
        return val.getValue();
    }
            
    /**
     * Supplies the Ethernet assignment type, which matches the refs on
     * ConfigurationAssignment4EthernetFrameInstance used by the getters and setters above.
     */
    @Override
    protected ConfigurationAssignment createNewConfigurationAssignment() {
        return new ConfigurationAssignment4EthernetFrameInstance();
    }

    /**
     * Creating EthernetTriggering here is what the narrowing casts in the triggering getters below
     * depend on.
     */
    @Override
    protected MessageTriggering createNewTriggering() {
        return new EthernetTriggering();
    }

    /**
     * The cast is unchecked; the elements are expected to be EthernetTriggering objects as made by
     * createNewTriggering.
     */
    @Override
    public Collection<EthernetTriggering> getTriggerings() {
        return (Collection<EthernetTriggering>) super.getTriggerings();
    }

    @Override
    public Collection<EthernetTriggering> getTriggerings(Configuration cfg) {
        return (Collection<EthernetTriggering>) super.getTriggerings(cfg);
    }
    
    /**
     * A found triggering that is not an EthernetTriggering throws ClassCastException here.
     */
    @Override
    public EthernetTriggering findTriggeringFor(TriggeredMessage message) {
        return (EthernetTriggering) super.findTriggeringFor(message);
    }
}
