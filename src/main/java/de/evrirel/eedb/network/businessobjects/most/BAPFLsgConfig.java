/*
 * BAPFLsgConfig is a persisted LSG configuration that adds an optional heartbeat time and its own
 * validation on top of AbstractBAPLsgConfig. checkBAPConstraints runs the parent's BAP checks,
 * then checkCommonConstraints, then requires exactly one BAP config and range-checks six of its
 * values. Every failed check adds an error key and a name array to the shared
 * ConstraintCheckResult instead of throwing. New transfer functions for this configuration are
 * created as BAPFLsgTransferFunction.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "M_LSGCFG")
@DiscriminatorValue("BAPFLsgConfig")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPFLsgConfig extends AbstractBAPLsgConfig {

    /**
     * Names heartbeatTime, the only field this class declares.
     */
    public static final String[] DIFF_ATTRIBUTES = new String[] {
            "heartbeatTime",
    };

    /**
     * Nullable: null means unset and is skipped by the range check in checkCommonConstraints.
     */
    @Column(name = "HEARTBEAT_TIME")
    private Integer heartbeatTime;

    /**
     * Returns the heartbeatTime.
     */
    public Integer getHeartbeatTime() {
        return this.heartbeatTime;
    }

    /**
     * Sets the heartbeatTime.
     */
    public void setHeartbeatTime(Integer heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public boolean isFunctionLsgConfig() {
        return true;
    }

    public AbstractBAPTransferFunction getNewTransferFunction() {
        // Each call returns a new instance that is not yet attached to this configuration.
        return new BAPFLsgTransferFunction();
    }

    /**
     * Checks the BAP constraints of this FLSG configuration: exactly one BAP config is required and its
     * version and class values must lie between 0 and 255.
     */
    public void checkBAPConstraints(ConstraintCheckResult result) {
        super.checkBAPConstraints(result);
        checkCommonConstraints(result);
        // Zero configs and two or more configs get the same error, and the six range checks below
        // are then skipped.
        if (getBapConfigs().size() != 1) {
            // getLsg() must not be null here, or this throws instead of adding an error.
            Object[] args = new Object[] { getLsg().getName(), getName() };
            result.addError("BAPFLsgConfig.constraint.NumberOfLsgConfigAndBAPConfig", args);
        } else {
            BAPConfig config = getBapConfigs().iterator().next();
            // A null name becomes an empty string, so the message arguments never hold null.
            String bapConfigName = config.getName() == null ? "" : config.getName();
            Object[] args = new Object[] { getLsg().getName(), getName(), bapConfigName };
            // The six checks are independent, so one config can add up to six errors with the same
            // arguments. A null value counts as 0 and passes. For example, 255 passes and 256
            // fails.
            int value = config.getDfMajor() == null ? 0 : config.getDfMajor().intValue();
            if (value < 0 || value > 255) {
                result.addError("BAPFLsgConfig.constraint.DFMajor", args);
            }
            value = config.getDfMinor() == null ? 0 : config.getDfMinor().intValue();
            if (value < 0 || value > 255) {
                result.addError("BAPFLsgConfig.constraint.DFMinor", args);
            }
            value = config.getSgClass() == null ? 0 : config.getSgClass().intValue();
            if (value < 0 || value > 255) {
                result.addError("BAPFLsgConfig.constraint.SGClass", args);
            }
            value = config.getSgSub() == null ? 0 : config.getSgSub().intValue();
            if (value < 0 || value > 255) {
                result.addError("BAPFLsgConfig.constraint.SGSub", args);
            }
            value = config.getPvMajor() == null ? 0 : config.getPvMajor().intValue();
            if (value < 0 || value > 255) {
                result.addError("BAPFLsgConfig.constraint.PVMajor", args);
            }
            value = config.getPvMinor() == null ? 0 : config.getPvMinor().intValue();
            if (value < 0 || value > 255) {
                result.addError("BAPFLsgConfig.constraint.PVMinor", args);
            }
        }
    }

    /**
     * Checks the common constraints and additionally that the heartbeat time lies between 0 and 255.
     */
    public void checkCommonConstraints(ConstraintCheckResult result) {
        super.checkCommonConstraints(result);
        // A value of -1 or 300 adds an error, and null adds none.
        if (getHeartbeatTime() != null && (getHeartbeatTime().intValue() < 0 || getHeartbeatTime().intValue() > 255)) {
            Object[] args = new Object[] { getLsg().getName(), getName() };
            result.addError("BAPFLsgConfig.constraint.HeartbeatTime", args);
        }
    }
}
