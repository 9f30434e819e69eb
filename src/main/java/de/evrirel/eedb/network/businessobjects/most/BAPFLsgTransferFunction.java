/*
 * BAPFLsgTransferFunction is a persisted transfer function that adds a processing timer and a
 * heartbeat flag to AbstractBAPTransferFunction. checkConstraints runs the parent's checks, then
 * reports three cases: a sending function without messages, a sending cache function without the
 * CAN segmentation interface, and a method function whose timer lies outside 0..65535.
 * areBAPOptypesSSWCorrect fetches the allowed opcode combinations for the function's
 * classification type and getType() from BAPFunction's FLsg table. It then delegates the
 * comparison to the inherited two-argument check.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * This class inherits the functionality provided by @see AbstractBAPTransferFunction.
 * 
 */
@Entity
@Table(name = "M_TF")
@DiscriminatorValue("BAPFLsgTransferFunction")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPFLsgTransferFunction extends AbstractBAPTransferFunction {

    public static final String[] DIFF_ATTRIBUTES = new String[] {
            "processingTimer",
            "heartbeatOn"
    };

    /**
     * Checked through intValue(), which truncates, so 65535.9 passes as 65535.
     */
    @Column(name = "PROC_TIMER")
    private Number processingTimer;
    /**
     * A primitive field, so an unset flag reads as false.
     */
    @Column(name = "HEARTBEAT_ON")
    @Convert("BooleanConverter")
    private boolean heartbeatOn;

    /**
     * @return Returns the heartbeatOn.
     */
    public boolean isHeartbeatOn() {
        return heartbeatOn;
    }

    /**
     * @param heartbeatOn The heartbeatOn to set.
     */
    public void setHeartbeatOn(boolean heartbeatOn) {
        this.heartbeatOn = heartbeatOn;
    }

    /**
     * @return Returns the processingTimer.
     */
    public Number getProcessingTimer() {
        return processingTimer;
    }

    /**
     * @param processingTimer The processingTimer to set.
     */
    public void setProcessingTimer(Number processingTimer) {
        this.processingTimer = processingTimer;
    }

    /**
     * This method checks the constraints on transfer functions.
     * 
     * @param result the constraint check result
     */
    public void checkConstraints(ConstraintCheckResult result) {
        super.checkConstraints(result);

        // A null classification skips the cache and method checks below. Any other classification
        // must be a BAPFunctionClassification, or the cast fails.
        BAPFunctionClassification type = (BAPFunctionClassification) getFunction().getFunctionClassification();
        // The chain from BAP config to LSG must be complete, or this throws before any check runs.
        Object[] args = new Object[] {
                getBAPConfig().getLsgConfig().getLsg().getName(), // LSG
                getBAPConfig().getLsgConfig().getName(), // config
                getFunctionName()
        }; // function

        if (isSending() && getMessages().isEmpty()) {
            result.addError("BAPFLsgTransferFunction.constraint.MessageNeeded", args);
        }

        // Only functions classified as cache that are also sending are affected.
        if (type != null && type.isCache() && isSending() && isCanSegInterface() != true) {
            result.addError("BAPFLsgTransferFunction.constraint.CacheTX", args);
        }

        // A null timer is not checked. For example, 70000 adds an error and 0 passes.
        if (type != null && type.isMethod() && getProcessingTimer() != null) {
            if (getProcessingTimer().intValue() < 0 || getProcessingTimer().intValue() > 65535) {
                result.addError("BAPFLsgTransferFunction.constraint.ProcessingTimer", args);
            }
        }
    }

    /**
     * @see AbstractBAPTransferFunction#areBAPOptypesSSWCorrect()
     */
    public boolean areBAPOptypesSSWCorrect() {
        // Throws IllegalStateException when the classification is none of Array, Cache, Method or
        // Property.
        String functionClassificationType = getFunction().getFunctionClassificationType();
        // getType() goes through TXRX.valueOf, so anything other than exactly "TX" or "RX" throws
        // IllegalArgumentException.
        BAPFunction.BAPSSWFunctionConstraint bapFLsgFctBAPSSWFunctionConstraint = BAPFunction.getFLsgFctBAPSSWFunctionConstraints(
                functionClassificationType, getType());

        String[][] optypeConstraintsFLsgFct = bapFLsgFctBAPSSWFunctionConstraint.getAllowedOpcodes();
        if (!areBAPOptypesSSWCorrect(getFunction(), optypeConstraintsFLsgFct)) {
            return false;
        }
        return true;

    }

}
