/*
 * Answers timing questions about a CAN signal's sending, based on its DBC send type and a boolean
 * mode. Two static tables map each send type to four slots: starting time, repeating time,
 * repetition period and number of repeats. Each slot's TYPE says whether the value is absent, a
 * fixed zero, or read from the signal triggering's message triggering. The two predicates only
 * inspect those slot entries, while each of the four getters resolves one slot through getValue
 * against the given configuration.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.timing.maps;

import static de.evrirel.eedb.network.exchange.autosar32.model.timing.maps.TransmissionMapping.TYPE.*;

import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC.CANSigDbcSendType;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigDecimal;
import java.util.HashMap;

public final class TransmissionMapping {
  
  private TransmissionMapping(){

  }

  /**
   * Source of one timing slot: ZERO_DEC and ZERO_INT yield constant BigDecimal and Integer zeros,
   * CYCLE1 and CYCLE2 read the message's first or second cycle time, and REPETITIONS reads its
   * repetition count.
   */
  enum TYPE {
    ZERO_DEC,
    ZERO_INT,
    CYCLE1,
    CYCLE2,
    REPETITIONS;
    
    /**
     * True for CYCLE1, CYCLE2 and REPETITIONS, so a slot that can only yield a constant zero never
     * counts as active timing.
     */
    boolean isNotZero() {
      return this != ZERO_DEC && this != ZERO_INT;
    }

  }

  /**
   * All four slots are empty, so every getter returns null and both predicates return false; this
   * one array is shared by several keys, so writing into it would change all of them.
   */
  private static final TYPE[] NONE = { null, null, null, null };

  private static final CANSigDbcSendType ON_C_IF_ACT_REP = CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION;

  private static final CANSigDbcSendType NO = CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE;

  private static final CANSigDbcSendType CYC = CANSigDbcSendType.DBC_CYCLIC;

  private static final CANSigDbcSendType ON_C_IF_ACT = CANSigDbcSendType.DBC_ON_CHANGE_AND_IF_ACTIVE;

  private static final CANSigDbcSendType IF_ACT_REP = CANSigDbcSendType.DBC_IF_ACTIVE_WITH_REPETITION;

  private static final CANSigDbcSendType IF_ACT = CANSigDbcSendType.DBC_IF_ACTIVE;

  private static final CANSigDbcSendType ON_C_REP = CANSigDbcSendType.DBC_ON_CHANGE_WITH_REPETITION;

  private static final CANSigDbcSendType ON_C = CANSigDbcSendType.DBC_ON_CHANGE;

  private static final CANSigDbcSendType ON_W_REP = CANSigDbcSendType.DBC_ON_WRITE_WITH_REPETITION;

  private static final CANSigDbcSendType ON_W = CANSigDbcSendType.DBC_ON_WRITE;

  /**
   * In both tables slots 0 to 2 hold only null, ZERO_DEC, CYCLE1 or CYCLE2, and slot 3 holds only
   * null, ZERO_INT or REPETITIONS; the BigDecimal casts in the first three getters and the Integer
   * cast in getNumberOfRepeats rely on this layout.
   */
  private static final HashMap<CANSigDbcSendType, TYPE[]> MAP_TRUE = new HashMap<CANSigDbcSendType, TYPE[]>();

  /**
   * In the false table the six send types without an "if active" part map to NONE, and the four
   * IF_ACT variants all start at zero and repeat with the first cycle time.
   */
  private static final HashMap<CANSigDbcSendType, TYPE[]> MAP_FALSE = new HashMap<CANSigDbcSendType, TYPE[]>();

  static {
    MAP_TRUE.put(ON_W, new TYPE[] { null, CYCLE1, ZERO_DEC, ZERO_INT });
    MAP_TRUE.put(ON_W_REP, new TYPE[] { null, CYCLE1, CYCLE2, REPETITIONS });
    MAP_TRUE.put(ON_C, new TYPE[] { null, CYCLE1, null, null });
    MAP_TRUE.put(ON_C_REP, new TYPE[] { null, CYCLE1, CYCLE2, REPETITIONS });
    MAP_TRUE.put(IF_ACT, new TYPE[] { ZERO_DEC, CYCLE2, null, null });
    MAP_TRUE.put(IF_ACT_REP, new TYPE[] { ZERO_DEC, CYCLE2, null, null });
    MAP_TRUE.put(ON_C_IF_ACT, new TYPE[] { ZERO_DEC, CYCLE2, null, null });
    MAP_TRUE.put(CYC, new TYPE[] { ZERO_DEC, CYCLE1, null, null });
    MAP_TRUE.put(NO, NONE);
    MAP_TRUE.put(ON_C_IF_ACT_REP, new TYPE[] { ZERO_DEC, CYCLE2, null, null });
    MAP_FALSE.put(ON_W, NONE);
    MAP_FALSE.put(ON_W_REP, NONE);
    MAP_FALSE.put(ON_C, NONE);
    MAP_FALSE.put(ON_C_REP, NONE);
    MAP_FALSE.put(CYC, NONE);
    MAP_FALSE.put(NO, NONE);
    MAP_FALSE.put(IF_ACT, new TYPE[] { ZERO_DEC, CYCLE1, null, null });
    MAP_FALSE.put(IF_ACT_REP, new TYPE[] { ZERO_DEC, CYCLE1, CYCLE2, REPETITIONS });
    MAP_FALSE.put(ON_C_IF_ACT, new TYPE[] { ZERO_DEC, CYCLE1, null, null });
    MAP_FALSE.put(ON_C_IF_ACT_REP, new TYPE[] { ZERO_DEC, CYCLE1, CYCLE2, REPETITIONS });
  }

  private static HashMap<CANSigDbcSendType, TYPE[]> getMap(final boolean transmissionMode) {
    return transmissionMode ? MAP_TRUE : MAP_FALSE;
  }

  /**
   * True when slot 0 or 1 holds a non-zero source. Example: ON_W in true mode is {null, CYCLE1,
   * ZERO_DEC, ZERO_INT}, so slot 1 makes this true. A send type missing from the table, or null,
   * makes get return null, and the array index then throws NullPointerException; this holds for
   * every public method here.
   */
  public static boolean isCyclicExcpected(final Configuration cfg, final CANSignalTriggering signalTriggering,
      final CANSigDbcSendType sendType, final boolean mode) {
    TYPE cyclicType = TransmissionMapping.getMap(mode).get(sendType)[0];
    TYPE repeatingType = TransmissionMapping.getMap(mode).get(sendType)[1];

    return (cyclicType != null && cyclicType.isNotZero()) || (repeatingType != null && repeatingType.isNotZero());
  }

  /**
   * True when slot 2 or 3 holds a non-zero source. Example: ON_W in true mode has ZERO_DEC and
   * ZERO_INT there, giving false, while ON_W_REP has CYCLE2 and REPETITIONS, giving true.
   */
  public static boolean isEventControlledExcpected(final Configuration cfg, final CANSignalTriggering signalTriggering,
      final CANSigDbcSendType sendType, final boolean transmissionMode) {
    TYPE repType = TransmissionMapping.getMap(transmissionMode).get(sendType)[2];
    TYPE repeatsType = TransmissionMapping.getMap(transmissionMode).get(sendType)[3];
    return (repType != null && repType.isNotZero()) || (repeatsType != null && repeatsType.isNotZero());
  }

  /**
   * Slot 0 is only ever null or ZERO_DEC, so the starting time is null or zero and no message
   * value is read.
   */
  public static java.math.BigDecimal getStartingTime(final Configuration cfg,
      final CANSignalTriggering signalTriggering, final CANSigDbcSendType sendType, final boolean transmissionMode) {
    return (java.math.BigDecimal) getValue(cfg, signalTriggering.getMessageTriggering(),
        TransmissionMapping.getMap(transmissionMode).get(sendType)[0]);
  }

  public static java.math.BigDecimal getRepeatingTime(final Configuration cfg,
      final CANSignalTriggering signalTriggering, final CANSigDbcSendType sendType, final boolean transmissionMode) {
    return (java.math.BigDecimal) getValue(cfg, signalTriggering.getMessageTriggering(),
        TransmissionMapping.getMap(transmissionMode).get(sendType)[1]);
  }

  public static java.math.BigDecimal getRepetitionPeriod(final Configuration cfg,
      final CANSignalTriggering signalTriggering, final CANSigDbcSendType sendType, final boolean transmissionMode) {
    return (java.math.BigDecimal) getValue(cfg, signalTriggering.getMessageTriggering(),
        TransmissionMapping.getMap(transmissionMode).get(sendType)[2]);
  }

  /**
   * Slot 3 yields null, a constant zero, or the message's repetition count; for example,
   * IF_ACT_REP in false mode reads REPETITIONS.
   */
  public static Integer getNumberOfRepeats(final Configuration cfg, final CANSignalTriggering signalTriggering,
      final CANSigDbcSendType sendType, final boolean transmissionMode) {
    return (Integer) getValue(cfg, signalTriggering.getMessageTriggering(),
        TransmissionMapping.getMap(transmissionMode).get(sendType)[3]);
  }

  /**
   * The null check comes before the switch because switching on a null enum throws
   * NullPointerException. The three message-backed cases cast part to MessageTriggering, so a part
   * of another type fails with ClassCastException.
   */
  private static Object getValue(final Configuration cfg, final IConfigurableVersionPart part, final TYPE type) {
    if (type == null) {
      return null;
    }
    switch (type) {
    case ZERO_DEC:
      return BigDecimal.ZERO;
    case ZERO_INT:
      return Integer.valueOf(0);
    case CYCLE1:
      return ((MessageTriggering) part).getCycleTime1((cfg));
    case CYCLE2:
      return ((MessageTriggering) part).getCycleTime2((cfg));
    case REPETITIONS:
      return ((MessageTriggering) part).getDBCGenMsgNrOfRepetition((cfg));
    default:
      return null;
    }
  }
}
