/*
 * Merges the timing requirements of all signal triggerings of one PDU into a single IPDU-TIMING.
 * The constructor decides whether the PDU gets any timing at all, reads the secure flag and
 * collects the triggerings. It also takes a minimum delay from the message triggering;
 * initTriggering later supplies the repetition count. At export, every value is recomputed from
 * the current triggerings: the smallest starting time, repeating time and repetition period, and
 * the largest number of repeats. This is done for transmission mode true, and for false as well
 * when transmission modes are requested. Validation errors for missing required values are
 * recorded before anything is written.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.timing;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.fibex.exporting.FibexExportConstants;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.CYCLICTIMING;
import org.autosar.x322.EVENTCONTROLLEDTIMING;
import org.autosar.x322.IPDUTIMING;
import org.autosar.x322.TRANSMISSIONMODEDECLARATION;
import org.autosar.x322.TRANSMISSIONMODEFALSETIMING;

/**
 * Timing-Anforderung eines PDU, zusammengefasst aus den Timings seiner SignalTriggerings.
 * 
 * (isCyclicExpected() und isEventControlledExpected() von SignalTimingRequirement
 * beschreiben, wann eine Gruppe erwartet wird)
 */
public class PDUTimingRequirement extends AbstractTimingRequirement {

    /*------------------------------------------
    * 
    *  Constants
    * 
    *-----------------------------------------*/
    
    private static final String MESSAGE_SIGNAL_TRIGGERING = "message.signalTriggering";

    /**
     * Keys passed to checkForNullException: the message-triggering check pairs MESSAGE_TRIGGERING
     * with MESSAGE_SIGNAL_TRIGGERING, and the signal-triggering list check pairs
     * MESSAGE_SIGNAL_TRIGGERINGS with SIGNAL_TRIGGERINGS.
     */
    private static final String MESSAGE_TRIGGERING = "bus.messageTriggering";

    private static final String SIGNAL_TRIGGERINGS = "bus.signalTriggering";

    private static final String MESSAGE_SIGNAL_TRIGGERINGS = "message.signalTriggerings";

    /*------------------------------------------
    * 
    *  Variables
    * 
    *-----------------------------------------*/
    
    // SignalTriggerings, die zu diesem PDU gehören...
    // Jedes liefert seine Timings für beide TransmissionModes.
    
    // Hier wird je nach dem z.B. die minimale Periode extrahiert.
    
    Double minDelayTime;

    /**
     * Set only by initTriggering and read only when FINAL-REPETITIONS is written; it stays null
     * until initTriggering is called with a triggering.
     */
    Integer nrOfRepetitions;
    
    /**
     * Source of every aggregated value; it stays empty for TP messages on CAN unless
     * setSignalTriggerings replaces it.
     */
    List<AbstractSignalTriggering> signalTriggerings = new ArrayList<>();
    
    /**
     * When the message structure is secure, getTimings prefers each triggering's secured timing,
     * provided isPDU() holds.
     */
    boolean abgesichert;
    
    /**
     * Field name reported in the validation exceptions raised by exportExceptions.
     */
    String msgElementName;
    /**
     * True for TP messages on a CAN bus; such a requirement skips init, ignores initTriggering and
     * exports nothing.
     */
    boolean empty;

    /*------------------------------------------
    * 
    *  C'Tors
    * 
    *-----------------------------------------*/
    
    public PDUTimingRequirement(
            AutosarExportModel32 model,
            AbstractModelElement parent,
            Bus bus,
            Message msg,
            List<? extends AbstractSignalTriggering> signalTriggerings) {
        // No UUID-relevant objects are passed, so the requirement takes its identity from its
        // parent.
        super(model, parent);
        
        // TP-Botschaften auf CAN bekommen kein Timing
        empty = (bus instanceof CANBus) && (msg instanceof TriggeredMessage) && msg.isTp();
        
        // Computed even for empty requirements, although it is only used once timings are read.
        abgesichert = model.isSecure(msg.getMessageStructure());
        
        // Skipping init leaves msgElementName and minDelayTime null and the triggering list empty.
        if (!empty) {
            init(bus, msg, signalTriggerings, parent instanceof AbstractPDU);
        }
    }

    private void init(Bus bus,
            Message msg, 
            List<? extends AbstractSignalTriggering> signalTriggerings, 
            boolean isPDU) {
        // SignalTriggering aus PDU!
        this.signalTriggerings.addAll(
                getParent().checkForNullException(
                        AutosarValidationException.TYPE.ERROR, 
                        msg, 
                        MESSAGE_SIGNAL_TRIGGERINGS, 
                        SIGNAL_TRIGGERINGS, 
                        signalTriggerings));

        // Captured here so that exportExceptions can name the message field without access to msg.
        msgElementName = getBusnetElementName(msg);

        // MessageTriggering aus PDU!
        if (bus instanceof BusWithMessageTriggerings) {
            // Only buses that model message triggerings can provide a delay or cycle time; on
            // other buses minDelayTime stays null.
            MessageTriggering trig = getParent().checkForNullException(
                    AutosarValidationException.TYPE.ERROR, 
                    msg, 
                    MESSAGE_TRIGGERING, 
                    MESSAGE_SIGNAL_TRIGGERING, 
                    ((BusWithMessageTriggerings) bus).findTriggeringFor(msg));
            
            // A missing triggering has already been reported as an ERROR above, so the delay is
            // simply left unset.
            if (trig != null) {
                minDelayTime = computeMinDelayTime(getModel().getCfg(), trig);
            }
        }
    }

    /**
     * Must run before export322 for FINAL-REPETITIONS to appear; a null triggering or an empty
     * requirement leaves nrOfRepetitions unchanged.
     */
    public void initTriggering(MessageTriggering t) {
        if (!empty) {
            if (t != null) {
                nrOfRepetitions = t.getDBCGenMsgNrOfRepetition(getModel().getCfg());
            }
        }
    }

    /*------------------------------------------
    * 
    *  Setter
    * 
    *-----------------------------------------*/
    
    public void setSignalTriggerings(List<AbstractSignalTriggering> signalTriggerings) {
        // Stores the caller's list itself, not a copy, and bypasses the null check and the empty
        // flag used by the constructor.
        this.signalTriggerings = signalTriggerings;
    }

    /*------------------------------------------
    * 
    *  Functions
    * 
    *-----------------------------------------*/
    
    private Double computeMinDelayTime(Configuration cfg, MessageTriggering trig) {
        // minimaler Delay... wenn hier nicht gesetzt, wird er aus den
        // Zykluszeiten des MessageTriggerings errechnet.
        BigDecimal msgDelayTime = trig.getDBCGenMsgDelayTime(getModel().getCfg());
        // An explicit message delay time wins over any derived value; for example, a delay of 20
        // is returned as 20.0.
        if (msgDelayTime != null) {
            return msgDelayTime.doubleValue();
        } else {
            // Fallback: a cycle time of 100 alone gives 100 × 0.1 = 10.0. Cycle times of 100 and
            // 20 give min(100, 20) × 0.1 = 2.0. When both are present they are converted with
            // intValue, so 25.7 counts as 25.
            BigDecimal time = trig.getDBCGenMsgCycleTime(cfg);
            BigDecimal timeFast = trig.getDBCGenMsgCycleTimeFast(cfg);
            if ((time == null) && (timeFast == null)) {
                // keine: keine minDelayTime!
                return null;
            } else if ((time == null) || (timeFast == null)) {
                // eine: 1/10...(fibex sieht eins der beiden vor)
                return ((time == null) ? timeFast : time).doubleValue() * 0.1;
            } else {
                // beide: minimal, 1/10 (fibex sieht eins der beiden vor)
                return Math.min(time.intValue(), timeFast.intValue()) * 0.1;
            }
        }
    }
    
    /**
     * True as soon as any signal timing expects a cyclic part in the given mode; an empty
     * triggering list yields false.
     */
    private boolean isCyclicExpected(AutosarExportContext32 _context, boolean transMode) {
        for (SignalTimingRequirement timing : getTimings(_context)) {
            if (timing.isCyclicExpected(transMode)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same any-match rule for event-controlled timing, which drives the REPETITION-PERIOD and
     * NUMBER-OF-REPEATS checks.
     */
    private boolean isEventControlledExpected(AutosarExportContext32 _context, boolean transMode) {
        for (SignalTimingRequirement timing : getTimings(_context)) {
            if (timing.isEventControlledExpected(transMode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh list on every call, so the aggregate getters always reflect the current
     * triggerings.
     */
    private List<SignalTimingRequirement> getTimings(AutosarExportContext32 _context) {
        List<SignalTimingRequirement> timings = new ArrayList<>();
        for (AbstractSignalTriggering t : this.signalTriggerings) {
            // The secured timing is used only for a secure message, a parent that is not a
            // PDUASRTriggering, and a secured timing that exists; otherwise the plain timing is
            // taken.
            if (this.abgesichert && isPDU() && (t.getTimingAbgesichert() != null)) {
                timings.add(t.getTimingAbgesichert());
            } else {
                timings.add(t.getTiming());
            }
        }
        return timings;
    }
    
    /**
     * Smallest non-null starting time across all signals; for 30, null and 10 the result is 10,
     * and with no values it is null.
     */
    private BigDecimal getStartingTime(AutosarExportContext32 _context, boolean transmissionMode) {
        BigDecimal minStartingTime = null;
        for (SignalTimingRequirement timing : getTimings(_context)) {
            BigDecimal startingTime = timing.getStartingTime(transmissionMode);
            if (startingTime != null) {
                if ((minStartingTime == null) || (startingTime.compareTo(minStartingTime) < 0)) {
                    minStartingTime = startingTime;
                }
            }
        }
        return minStartingTime;
    }
    
    /**
     * Same minimum rule for repeating time, so the PDU repeats as often as its most demanding
     * signal requires.
     */
    private BigDecimal getRepeatingTime(AutosarExportContext32 _context, boolean transmissionMode) {
        BigDecimal minRepeatingTime = null;
        for (SignalTimingRequirement timing : getTimings(_context)) {
            BigDecimal repeatingTime = timing.getRepeatingTime(transmissionMode);
            if (repeatingTime != null) {
                if ((minRepeatingTime == null) || (repeatingTime.compareTo(minRepeatingTime) < 0)) {
                    minRepeatingTime = repeatingTime;
                }
            }
        }
        return minRepeatingTime;
    }
    
    /**
     * Minimum rule again, applied to the event-controlled repetition period.
     */
    private BigDecimal getRepetitionPeriod(AutosarExportContext32 _context, boolean transmissionMode) {
        BigDecimal minRepetitionPeriod = null;
        for (SignalTimingRequirement timing : getTimings(_context)) {
            BigDecimal repetitionPeriod = timing.getRepetitionPeriod(transmissionMode);
            if (repetitionPeriod != null) {
                if ((minRepetitionPeriod == null) || (repetitionPeriod.compareTo(minRepetitionPeriod) < 0)) {
                    minRepetitionPeriod = repetitionPeriod;
                }
            }
        }
        return minRepetitionPeriod;
    }

    /**
     * Unlike the times, the number of repeats is a maximum: for 2, null and 5 the result is 5.
     */
    private Integer getNumberOfRepeats(AutosarExportContext32 _context, boolean transmissionMode) {
        Integer maxNumberOfRepeats = null;
        for (SignalTimingRequirement timing : getTimings(_context)) {
            Integer numberOfRepeats = timing.getNumberOfRepeats(transmissionMode);
            if (numberOfRepeats != null) {
                if ((maxNumberOfRepeats == null) || (numberOfRepeats.compareTo(maxNumberOfRepeats) > 0)) {
                    maxNumberOfRepeats = numberOfRepeats;
                }
            }
        }
        return maxNumberOfRepeats;
    }

    // -----------------------------------------------------------------------------------
    // Export Funtions
    // -----------------------------------------------------------------------------------
    
    private boolean exportCyclic(AutosarExportContext32 _context, boolean transmissionMode) {
        // A CYCLIC-TIMING is worth writing when at least one of its two values exists; this check
        // stops empty elements from being added.
        return getStartingTime(_context, transmissionMode) != null || getRepeatingTime(_context, transmissionMode) != null;
    }

    /**
     * The same guard for EVENT-CONTROLLED-TIMING, based on repetition period or number of repeats.
     */
    private boolean exportEventControlled(AutosarExportContext32 _context, boolean transmissionMode) {
        return getRepetitionPeriod(_context, transmissionMode) != null || getNumberOfRepeats(_context, transmissionMode) != null;
    }

    /**
     * MINIMUM-DELAY applies only if some signal is sent on change; timings without a send type are
     * ignored.
     */
    private boolean exportDelayTime(AutosarExportContext32 _context) {
        for (SignalTimingRequirement timing : getTimings(_context)) {
            if (timing.sendType != null && timing.sendType.isOnChange()) {
                return true;
            }
        }
        return false;
    }

    
    /*------------------------------------------
    * 
    *  Export
    * 
    *-----------------------------------------*/
    
    private boolean isPDU() {
        // Anything except a PDUASRTriggering parent counts as a PDU; this choice decides secured
        // timings and FINAL-REPETITIONS.
        return !(this.parent instanceof PDUASRTriggering);
    }

    /**
     * Only transmission mode true is validated, and starting time is never required; each missing
     * value adds its own ERROR exception.
     */
    private void exportExceptions(AutosarExportContext32 context) {
        if (isCyclicExpected(context, true) && (getRepeatingTime(context, true) == null)) {
            addException(new AutosarEmptyFieldValidationException(
                    AutosarValidationException.TYPE.ERROR,
                    getParent(),
                    msgElementName,
                    "messageStructure.repeatingTimeTrue",
                    "REPEATING-TIME"));
        }
        if (isEventControlledExpected(context, true)) {
            if (getRepetitionPeriod(context, true) == null) {
                addException(new AutosarEmptyFieldValidationException(
                        AutosarValidationException.TYPE.ERROR,
                        getParent(),
                        msgElementName,
                        "messageStructure.repetitionPeriodTrue",
                        "REPETITION-PERIOD"));
            }
            if (getNumberOfRepeats(context, true) == null) {
                addException(new AutosarEmptyFieldValidationException(
                        AutosarValidationException.TYPE.ERROR,
                        getParent(),
                        msgElementName,
                        "messageStructure.numberOfRepeatsTrue",
                        "NUMBER-OF-REPEATS"));
            }
        }
    }
    
    public void export322(AutosarExportContext32 _context, IPDUTIMING e, boolean outputTransmissionModes) {
        // An empty requirement writes nothing and raises no validation errors.
        if (empty) {
            return;
        }
        // Validation runs before writing, so missing values are reported even when the matching
        // element is then left out.
        exportExceptions(_context);
        
        // --------------------------------------------------------------
        // MINIMUM-DELAY
        // --------------------------------------------------------------
        if (exportDelayTime(_context) && (this.minDelayTime != null)) {
            // The stored delay is divided by 1000 before it is written; for example, 20.0 is
            // written as 0.02.
            e.setMINIMUMDELAY(this.minDelayTime / 1000d);
        }
        
        // --------------------------------------------------------------
        // CYCLIC-TIMING
        // --------------------------------------------------------------
        if (exportCyclic(_context, true)) {
            // Mode true timings go directly under IPDU-TIMING, while mode false timings go inside
            // the transmission mode declaration below.
            exportCyclic(_context, e.addNewCYCLICTIMING(), true);
        }
                    
        // --------------------------------------------------------------
        // EVENT-CONTROLLED-TIMING
        // --------------------------------------------------------------
        if (exportEventControlled(_context, true)) {
            exportEventControlled(_context, e.addNewEVENTCONTROLLEDTIMING(), true);
        }

        // --------------------------------------------------------------
        // TRANSMISSION-MODE-TIMING
        // nur wenn Transmission Modes ausgegeben werden sollen
        // --------------------------------------------------------------
        if (outputTransmissionModes) {
            // The declaration is added whenever transmission modes are requested, even if no false
            // timing or condition follows.
            TRANSMISSIONMODEDECLARATION transModeDeclaration = e.addNewTRANSMISSIONMODEDECLARATION();
            
            // --------------------------------------------------------------
            // TRANSMISSION-MODE-FALSE-TIMING (cyclic)
            // --------------------------------------------------------------
            TRANSMISSIONMODEFALSETIMING transmissionModeFalse = null;
            // The FALSE-TIMING element is created lazily by whichever of the two parts needs it
            // first and then shared, so at most one is written.
            if (exportCyclic(_context, false)) {
                transmissionModeFalse = transModeDeclaration.addNewTRANSMISSIONMODEFALSETIMING();
                exportCyclic(_context, transmissionModeFalse.addNewCYCLICTIMING(), false);
            }
            // --------------------------------------------------------------
            // TRANSMISSION-MODE-FALSE-TIMING (EventControlled)
            // --------------------------------------------------------------
            if (exportEventControlled(_context, false)) {
                if (transmissionModeFalse == null) {
                    transmissionModeFalse = transModeDeclaration.addNewTRANSMISSIONMODEFALSETIMING();
                }
                exportEventControlled(_context, transmissionModeFalse.addNewEVENTCONTROLLEDTIMING(), false);
            }
            
            // --------------------------------------------------------------
            // all SignalTimings
            // --------------------------------------------------------------
            if (!this.signalTriggerings.isEmpty()) {
                // The conditions container is created when triggerings exist, even if none of them
                // is in the ECU extract.
                TRANSMISSIONMODEDECLARATION.TRANSMISSIONMODECONDITIONS transModeConditions = transModeDeclaration.addNewTRANSMISSIONMODECONDITIONS();
                for (AbstractSignalTriggering t : this.signalTriggerings) {
                    // Only triggerings that belong to the current ECU extract add their
                    // conditions.
                    if (t.isInEcuExtract(_context)) {
                        t.export322(transModeConditions);
                    }
                }
            }
        }
    }

    private void exportEventControlled(AutosarExportContext32 _context, EVENTCONTROLLEDTIMING e, boolean transmissionMode) {
        if (getRepetitionPeriod(_context, transmissionMode) != null) {
            // The aggregate is computed again for the value and divided by
            // FibexExportConstants.TAUSEND before it is written as a double.
            e.addNewREPETITIONPERIOD().setVALUE(getRepetitionPeriod(_context, transmissionMode).divide(FibexExportConstants.TAUSEND).doubleValue());
        }
        if (getNumberOfRepeats(_context, transmissionMode) != null) {
            // NUMBER-OF-REPEATS is an XML integer, so the Integer goes through its decimal string
            // into a BigInteger.
            e.setNUMBEROFREPEATS(new BigInteger(getNumberOfRepeats(_context, transmissionMode).toString()));
        }
    }

    private CYCLICTIMING exportCyclic(AutosarExportContext32 _context, CYCLICTIMING e, boolean transmissionMode) {
        if (getStartingTime(_context, transmissionMode) != null) {
            // Starting and repeating times are scaled by the same TAUSEND divisor as the
            // repetition period.
            e.addNewSTARTINGTIME().setVALUE(getStartingTime(_context, transmissionMode).divide(FibexExportConstants.TAUSEND).doubleValue());
        }
        if (getRepeatingTime(_context, transmissionMode) != null) {
            e.addNewREPEATINGTIME().setVALUE(getRepeatingTime(_context, transmissionMode).divide(FibexExportConstants.TAUSEND).doubleValue());
        }
        // FINAL-REPETITIONS is written only in mode true, only under a PDUASRTriggering parent,
        // and only after initTriggering has supplied a count.
        if (transmissionMode && !isPDU() && (this.nrOfRepetitions != null)) {
            e.setFINALREPETITIONS(asBigInteger(this.nrOfRepetitions));
        }
        return e;
    }

}
