/*
 * A CAN-specific message triggering stored in table C_MSG_TRG. It narrows the message, owner and
 * configuration-assignment types of its parent to CAN types, and adds two attributes, IL support
 * and FD protocol type, which are stored per Configuration through ConfigurationAssignment. The
 * IL-support getter first follows an inherited CAN triggering and otherwise reads its own
 * assignments; the protocol-type getter reads only its own. The preset hooks clear or freeze
 * values when an inheritance link is set or removed. initDefaultValues copies values from a
 * DefaultValuesEntry, and matchesEntry decides which entry fits.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="C_MSG_TRG")
@DiscriminatorValue("CANMessage")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class CANMessageTriggering extends MessageTriggering {

    @Override
    public CANMessage getMessage(){
        // The cast assumes the parent holds a CANMessage; any other message type throws
        // ClassCastException here.
        return (CANMessage) super.getMessage();
    }

    /**
     * Describes the IL-support attribute by property name, value type and inheritable type; the
     * getters and setters below use the matching reference on
     * ConfigurationAssignment4CANMessageTriggering.
     */
    public final static ConfigurableAttributeRef<Boolean, InheritableBoolean> IL_SUPPORT_REF =
            ConfigurableAttributeRef.create(CANMessageTriggering.class, "dbcGenMsgILSupportPrim",
                    Boolean.class, InheritableBoolean.class);

    public final static ConfigurableAttributeRef<FDProtocolType, InheritableFDProtocolType> PROTOCOL_TYPE_REF =
            ConfigurableAttributeRef.create(CANMessageTriggering.class, "dbcGenMsgProtocolTypePrim",
                    FDProtocolType.class, InheritableFDProtocolType.class);

    @Override
    protected ConfigurationAssignment4CANMessageTriggering createNewConfigurationAssignment() {
        // Makes the parent create CAN-specific assignments, which carry the IL_SUPPORT_REF and
        // PROTOCOL_TYPE_REF slots read and written below.
        return new ConfigurationAssignment4CANMessageTriggering();
    }

    @Override
    public Collection<ConfigurationAssignment4CANMessageTriggering> getConfigurationAssignments() {
        // The unchecked cast matches the element type produced by
        // createNewConfigurationAssignment.
        return (Collection<ConfigurationAssignment4CANMessageTriggering>) super.getConfigurationAssignments();
    }

    @Override
	public final CANBus getOwner() {
		return (CANBus) super.getOwner();
	}

    public InheritedValue<Boolean> getDBCGenMsgILSupportPrim(final Configuration cfg) {
        // If this triggering inherits from another CAN triggering in cfg, the call recurses into
        // it, so the value comes from the end of the inheritance chain. Otherwise it reads this
        // triggering's own assignment, with default false.
        if (super.getInheritedTriggering(cfg) != null && super.getInheritedTriggering(cfg) instanceof CANMessageTriggering) {
            final CANMessageTriggering inheritedTrig = (CANMessageTriggering) super.getInheritedTriggering(cfg);
            return inheritedTrig.getDBCGenMsgILSupportPrim(cfg);
        }
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4CANMessageTriggering.IL_SUPPORT_REF, false, cfg);
    }

    public void setDBCGenMsgILSupportPrim(final Configuration cfg, final InheritableBoolean val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4CANMessageTriggering.IL_SUPPORT_REF, val, cfg);
    }

    public Boolean isDBCGenMsgILSupport(final Configuration cfg) { return getDBCGenMsgILSupportPrim(cfg).getValue(); }

    /**
     * Only FD_BRS counts as FD; any other value, including the default CLASSICAL, gives false.
     */
    public boolean isProtocolTypeFD(final Configuration cfg) { return getDBCGenMsgProtocolType(cfg) == FDProtocolType.FD_BRS; }

    @Override
    public BigDecimal getDBCGenMsgCycleTime(final Configuration cfg) {
        // Transport-protocol messages (TP2.0 or ISO-TP) always report a cycle time of zero,
        // whatever value is stored.
        if (getMessage().isTypeTransportProtocolTp20() || getMessage().isTypeTransportProtocolIsoTp()) {
            return BigDecimal.ZERO;
        }
        return super.getDBCGenMsgCycleTime(cfg);
    }

    @Override
    protected void presetInheritedTriggeringValues(final Configuration cfg) {
        // When this triggering starts inheriting, cycle time 1, start delay and IL support are
        // overwritten with inheritables built without a value.
        super.presetInheritedTriggeringValues(cfg);
        setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal());
        setDBCGenMsgStartDelayTimePrim(cfg, new InheritablePositiveInteger());
        setDBCGenMsgILSupportPrim(cfg, new InheritableBoolean());
    }

    @Override
    protected void presetRemovedTriggeringValues(final Configuration cfg) {
        // The parent runs first. The values resolved in cfg are then written back as explicit
        // values, so they are kept once the link is removed.
        super.presetRemovedTriggeringValues(cfg);
        setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal(getCycleTime1(cfg)));
        setDBCGenMsgStartDelayTimePrim(cfg, new InheritablePositiveInteger(getDBCGenMsgStartDelayTime(cfg)));
        setDBCGenMsgILSupportPrim(cfg, new InheritableBoolean(isDBCGenMsgILSupport(cfg)));
    }

    public FDProtocolType getDBCGenMsgProtocolType(final Configuration cfg) { return getDBCGenMsgProtocolTypePrim(cfg).getValue(); }
    public InheritedValue<FDProtocolType> getDBCGenMsgProtocolTypePrim(final Configuration cfg) {
        // Defaults to CLASSICAL. Unlike IL support, this attribute does not follow an inherited
        // triggering.
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4CANMessageTriggering.PROTOCOL_TYPE_REF, FDProtocolType.CLASSICAL, cfg);
    }

    public void setDBCGenMsgProtocolTypePrim(final Configuration cfg, final InheritableFDProtocolType val) {
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4CANMessageTriggering.PROTOCOL_TYPE_REF, val, cfg);
    }

    public void initDefaultProtocolType(final Configuration targetCfg) {
        // Only FD buses get FD_BRS. On other buses nothing is written, so the getter's default
        // CLASSICAL applies.
        if (getOwner().isBusTypeFD(targetCfg)) {
            setDBCGenMsgProtocolTypePrim(targetCfg, new InheritableFDProtocolType(FDProtocolType.FD_BRS));
        }
    }

    @Override
    public void initDefaultValues(final Configuration cfg, final DefaultValuesEntry entry) {
        // Each field is written only when the entry has a non-null value; fields the entry leaves
        // empty keep their current value.
        if(entry.getSendType(cfg) != null) {
            setDBCGenMsgSendTypePrim(cfg, new InheritableCANMessageSendType(entry.getSendType(cfg)));
        }
        if(entry.getCycleTime1(cfg) != null) {
            setCycleTime1Prim(cfg, new InheritablePositiveBigDecimal(entry.getCycleTime1(cfg)));
        }
        if(entry.getCycleTime2(cfg) != null) {
            setCycleTime2Prim(cfg, new InheritablePositiveBigDecimal(entry.getCycleTime2(cfg)));
        }
        if(entry.getInhibitTime(cfg) != null) {
            // The inhibit time is truncated to an int before it is wrapped, so 12.7 becomes 12.
            setDBCGenMsgDelayTimePrim(cfg, new InheritablePositiveBigDecimal(entry.getInhibitTime(cfg).intValue()));
        }
        if(entry.getNrOfRepetition(cfg) != null) {
            setDBCGenMsgNrOfRepetitionPrim(cfg, new InheritablePositiveInteger(entry.getNrOfRepetition(cfg)));
        }
        if(entry.getStartOffset(cfg) != null) {
            setDBCGenMsgStartDelayTimePrim(cfg, new InheritablePositiveInteger(entry.getStartOffset(cfg)));
        }
        if(entry.getILSupport(cfg) != null) {
            setDBCGenMsgILSupportPrim(cfg, new InheritableBoolean(entry.getILSupport(cfg)));
        }
    }

    @Override
    public boolean matchesEntry(DefaultValuesEntry entry) {
        // The entry name is compiled as a regular expression on every call, and a malformed name
        // throws PatternSyntaxException. lookingAt needs only a prefix match, so the name
        // "Network" matches any type text that starts with "Network".
        Pattern pattern = Pattern.compile(entry.getName());
        Matcher matcher = pattern.matcher(getMessage().getMessageType().toString());
        return matcher.lookingAt();
    }

    @Override
    public String getValuesElementTable() {
        // Selects "CAN" as the key of the default-values table that applies to this triggering.
        return "CAN";
    }
}
