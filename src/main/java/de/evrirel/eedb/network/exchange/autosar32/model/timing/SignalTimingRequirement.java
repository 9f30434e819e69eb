/*
 * Holds the timing values and expectation flags of one signal triggering for both transmission
 * modes. The constructors resolve them once, through TransmissionMapping, from the send type and
 * the model configuration. PDUTimingRequirement reads them through the boolean-keyed getters and
 * aggregates them across a PDU's triggerings. A signal without a triggering gets only the cyclic
 * send type, so it adds no values and no expectations.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.timing;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.timing.maps.TransmissionMapping;

import java.math.BigDecimal;

/**
 * Timing-Anforderung eines SignalTriggerings, abhängig vom Sendtyp.
 * 
 * (isCyclicExpected() und isEventControlledExpected()
 * beschreiben, wann eine Gruppe erwartet wird)
 */
public class SignalTimingRequirement extends AbstractTimingRequirement {

    /*------------------------------------------
    * 
    *  Variables
    * 
    *-----------------------------------------*/
    
    // für den Sendtyp und die jeweiligen INTIMES
    public SignalDBC.CANSigDbcSendType sendType;

    // Erwartete CYCLIC timings
    private BigDecimal startingTimeTrue;
    private BigDecimal startingTimeFalse;
    private BigDecimal repeatingTimeTrue;
    private BigDecimal repeatingTimeFalse;

    // Erwartete EVENT-CONTROLLED timings
    private BigDecimal repetitionPeriodTrue;
    private BigDecimal repetitionPeriodFalse;
    /**
     * Null here means the mapping supplies no count; the PDU's maximum then skips this signal.
     */
    private Integer numberOfRepeatsTrue;
    private Integer numberOfRepeatsFalse;
    
    // wann muss ein cyclic erwartet werden?
    boolean cyclicExpectedTrue;
    /**
     * Flags read by PDUTimingRequirement.exportExceptions to decide whether a missing
     * REPEATING-TIME is an error.
     */
    boolean cyclicExpectedFalse;

    // wann muss ein event controlled erwartet werden?
    boolean eventControlledExpectedTrue;
    /**
     * Flags that make missing REPETITION-PERIOD or NUMBER-OF-REPEATS values an error at PDU level.
     */
    boolean eventControlledExpectedFalse;

    /*------------------------------------------
    * 
    *  C'Tors
    * 
    *-----------------------------------------*/
    
    public SignalTimingRequirement(AutosarExportModel32 model,
            AbstractModelElement parent,
            CANSignalTriggering s) {
        // The triggering is passed as the UUID-relevant object.
        super(model, parent, s);
        
        // The send type is read from the triggering's configuration, which is the difference from
        // the next constructor.
        initTiming(model, s, s.getDBCGenSigSendType(model.getCfg()));
    }
    
    public SignalTimingRequirement(AutosarExportModel32 model,
            AbstractModelElement parent,
            CANSignalTriggering s,
            SignalDBC.CANSigDbcSendType sendType) {
        super(model, parent, s);
        
        // The caller's send type replaces the configured one for every lookup below.
        initTiming(model, s, sendType);
    }

    private void initTiming(AutosarExportModel32 model, CANSignalTriggering s, SignalDBC.CANSigDbcSendType sendType) {
        // Stored first and kept public because PDUTimingRequirement checks it for on-change
        // sending when deciding on MINIMUM-DELAY.
        this.sendType = sendType;

        // Cyclic times holen
        startingTimeTrue = TransmissionMapping.getStartingTime(model.getCfg(), s, sendType, true);
        // Each value is looked up separately for mode true and mode false; a null result is left
        // out by the PDU aggregation.
        startingTimeFalse = TransmissionMapping.getStartingTime(model.getCfg(), s, sendType, false);
        repeatingTimeTrue = TransmissionMapping.getRepeatingTime(model.getCfg(), s, sendType, true);
        repeatingTimeFalse = TransmissionMapping.getRepeatingTime(model.getCfg(), s, sendType, false);
        
        // Event Controlled times holen
        repetitionPeriodTrue = TransmissionMapping.getRepetitionPeriod(model.getCfg(), s, sendType, true);
        repetitionPeriodFalse = TransmissionMapping.getRepetitionPeriod(model.getCfg(), s, sendType, false);
        numberOfRepeatsTrue = TransmissionMapping.getNumberOfRepeats(model.getCfg(), s, sendType, true);
        numberOfRepeatsFalse = TransmissionMapping.getNumberOfRepeats(model.getCfg(), s, sendType, false);
        
        // Erwartungen holen
        cyclicExpectedTrue = TransmissionMapping.isCyclicExcpected(model.getCfg(), s, sendType, true);
        // Expectations come from the same mapping as the values, so a signal can expect a group
        // whose values are still null, which is what exportExceptions reports.
        cyclicExpectedFalse = TransmissionMapping.isCyclicExcpected(model.getCfg(), s, sendType, false);
        eventControlledExpectedTrue = TransmissionMapping.isEventControlledExcpected(model.getCfg(), s, sendType, true);
        eventControlledExpectedFalse = TransmissionMapping.isEventControlledExcpected(model.getCfg(), s, sendType, false);
    }
    
    public SignalTimingRequirement(AutosarExportModel32 model,
            AbstractModelElement parent,
            Signal s) {
        // No UUID-relevant object is passed, and all timing fields stay null and all flags false.
        super(model, parent);
        // Signale ohne SignalTriggering gelten als zyklisch
        this.sendType = SignalDBC.CANSigDbcSendType.DBC_CYCLIC;
    }

    /*------------------------------------------
    * 
    *  Functions
    * 
    *-----------------------------------------*/
    
    public boolean isCyclicExpected(boolean transmissionMode) {
        // true selects the ...True fields and false the ...False fields; all getters below follow
        // this pattern.
        return transmissionMode ? cyclicExpectedTrue : cyclicExpectedFalse;
    }

    public boolean isEventControlledExpected(boolean transmissionMode) {
        return transmissionMode ? eventControlledExpectedTrue : eventControlledExpectedFalse;
    }

    public BigDecimal getStartingTime(boolean transmissionMode) {
        return transmissionMode ? startingTimeTrue : startingTimeFalse;
    }
    
    public BigDecimal getRepeatingTime(boolean transmissionMode) {
        return transmissionMode ? repeatingTimeTrue : repeatingTimeFalse;
    }
    
    public BigDecimal getRepetitionPeriod(boolean transmissionMode) {
        return transmissionMode ? repetitionPeriodTrue : repetitionPeriodFalse;
    }
    
    public Integer getNumberOfRepeats(boolean transmissionMode) {
        return transmissionMode ? numberOfRepeatsTrue : numberOfRepeatsFalse;
    }

    
    /*------------------------------------------
    * 
    *  Export
    * 
    *-----------------------------------------*/
    
    @SuppressWarnings("unused")
    private SignalTriggering getSignalTriggering() {
        return (SignalTriggering) getParent();
    }

}
