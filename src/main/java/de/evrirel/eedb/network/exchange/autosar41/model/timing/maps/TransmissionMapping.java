/*
 * Turns a CAN signal's send type and transmission mode into three timing values for a timing
 * description: a repeating time, a repetition period and a number of repeats. Two static tables,
 * one for each mode, map each send type to a three-slot array of TYPE markers. Slot 0 is the
 * repeating time, slot 1 the period and slot 2 the count. The public methods pick the table by
 * mode and read one slot, then either test it or resolve it through getValue. getValue returns a
 * fixed zero or reads the cycle times or repetition count of the signal's message triggering. The
 * static initialiser fills both tables once, and they are only read afterwards.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.timing.maps;

import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC.CANSigDbcSendType;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * This class maps the transmission mode true and false to required elements in timing description. Parameters for transmission mode true are:
 * TMT1 = Time Period Type 1, TMT2 = Time Period Type 2, TNR = the MaxNoOfRepetitions (if cycle not Zero)
 */
@SuppressWarnings("PMD.TooFewBranchesForSwitchStatement") public final class TransmissionMapping {

	/**
	 * Shared all-null slots for a send type with no timing in a mode; six mode-false entries and
	 * the mode-true NO entry point at this one array, so it must not be written to.
	 */
	private static final TYPE[] NONE = new TYPE[] {null, null, null}; //NOPMD

	private TransmissionMapping() {
	}

	/**
	 * Marks where a slot's value comes from: ZERO_DEC and ZERO_INT are constant zeros, and the
	 * other three are read from the message triggering by getValue.
	 */
	enum TYPE {
		ZERO_DEC, ZERO_INT, CYCLE1, CYCLE2, REPETITIONS; boolean isNotZero() {
			if (this == ZERO_DEC || this == ZERO_INT) {
				return false;
			}
			return true;
		}
	}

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
	 * Indexed by send type; a type that was never put here makes get return null, and the
	 * following slot access then throws NullPointerException.
	 */
	private static final HashMap<CANSigDbcSendType, TYPE[]> MAP_TRUE = new HashMap<CANSigDbcSendType, TYPE[]>(); //NOPMD
	private static final HashMap<CANSigDbcSendType, TYPE[]> MAP_FALSE = new HashMap<CANSigDbcSendType, TYPE[]>(); //NOPMD

	static {
		MAP_TRUE.put(ON_W, new TYPE[] {TYPE.CYCLE1, TYPE.ZERO_DEC, TYPE.ZERO_INT});
		MAP_TRUE.put(ON_W_REP, new TYPE[] {TYPE.CYCLE1, TYPE.CYCLE2, TYPE.REPETITIONS});
		// Example for ON_C in mode true: slot 0 CYCLE1 gives cycle time 1, slot 1 null gives null
		// and slot 2 ZERO_INT gives 0, so the signal is cyclic but not event controlled.
		MAP_TRUE.put(ON_C, new TYPE[] {TYPE.CYCLE1, null, TYPE.ZERO_INT});
		MAP_TRUE.put(ON_C_REP, new TYPE[] {TYPE.CYCLE1, TYPE.CYCLE2, TYPE.REPETITIONS});
		MAP_TRUE.put(IF_ACT, new TYPE[] {TYPE.CYCLE2, null, null});
		MAP_TRUE.put(IF_ACT_REP, new TYPE[] {TYPE.CYCLE2, null, null});
		MAP_TRUE.put(ON_C_IF_ACT, new TYPE[] {TYPE.CYCLE2, null, TYPE.ZERO_INT});
		MAP_TRUE.put(CYC, new TYPE[] {TYPE.CYCLE1, null, null});
		MAP_TRUE.put(NO, NONE);
		MAP_TRUE.put(ON_C_IF_ACT_REP, new TYPE[] {TYPE.CYCLE2, null, TYPE.ZERO_INT});

		MAP_FALSE.put(ON_W, NONE);
		MAP_FALSE.put(ON_W_REP, NONE);
		MAP_FALSE.put(ON_C, NONE);
		MAP_FALSE.put(ON_C_REP, NONE);
		MAP_FALSE.put(CYC, NONE);
		MAP_FALSE.put(NO, NONE);
		MAP_FALSE.put(IF_ACT, new TYPE[] {TYPE.CYCLE1, null, null});
		MAP_FALSE.put(IF_ACT_REP, new TYPE[] {TYPE.CYCLE1, TYPE.CYCLE2, TYPE.REPETITIONS});
		MAP_FALSE.put(ON_C_IF_ACT, new TYPE[] {TYPE.CYCLE1, null, null});
		MAP_FALSE.put(ON_C_IF_ACT_REP, new TYPE[] {TYPE.CYCLE1, TYPE.CYCLE2, TYPE.REPETITIONS});
	}

	private static HashMap<CANSigDbcSendType, TYPE[]> getMap(boolean transmissionMode) {
		return transmissionMode ? MAP_TRUE : MAP_FALSE;
	}

	/**
	 * is_cyclic is true while xia_tmt1 IS NOT NULL.
	 */
	public static boolean isCyclicExcpected(Configuration cfg, CANSignalTriggering s, CANSigDbcSendType sendType, boolean mode) {
		// Only a null marker means non-cyclic; a zero marker in slot 0 would still count as
		// cyclic, though no entry puts one there.
		TYPE timePeriodType = getMap(mode).get(sendType)[0];
		return timePeriodType != null;
	}

	/**
	 * The is_eventControlled is true whenever the xia_tmt2 OR the xia_tnr is not zero. Otherwise false.
	 */
	public static boolean isEventControlledExcpected(Configuration cfg, CANSignalTriggering s, CANSigDbcSendType sendType,
			boolean transmissionMode) {
		TYPE repType = getMap(transmissionMode).get(sendType)[1];
		TYPE repeatsType = getMap(transmissionMode).get(sendType)[2];

		// Null and the two zero markers both count as zero, so ON_C in mode true (null, ZERO_INT)
		// is not event controlled, while ON_W_REP (CYCLE2, REPETITIONS) is.
		return (repType != null && repType.isNotZero()) || (repeatsType != null && repeatsType.isNotZero());
	}

	public static BigDecimal getRepeatingTime(Configuration cfg, CANSignalTriggering t, CANSigDbcSendType sendType, boolean transmissionMode) {
		return (BigDecimal) getValue(cfg, t.getMessageTriggering(), getMap(transmissionMode).get(sendType)[0]);
	}

	public static BigDecimal getRepetitionPeriod(Configuration cfg, CANSignalTriggering t, CANSigDbcSendType sendType, boolean transmissionMode) {
		return (BigDecimal) getValue(cfg, t.getMessageTriggering(), getMap(transmissionMode).get(sendType)[1]);
	}

	public static Integer getNumberOfRepeats(Configuration cfg, CANSignalTriggering t, CANSigDbcSendType sendType, boolean transmissionMode) {
		return (Integer) getValue(cfg, t.getMessageTriggering(), getMap(transmissionMode).get(sendType)[2]);
	}

	/**
	 * The triggering is cast to MessageTriggering only for the three reading markers; null and the
	 * zero markers never touch it.
	 */
	private static Object getValue(Configuration cfg, IConfigurableVersionPart t, TYPE type) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case ZERO_DEC:
				return BigDecimal.ZERO;
			case ZERO_INT:
				return 0;
			case CYCLE1:
				return ((MessageTriggering) t).getCycleTime1(cfg);
			case CYCLE2:
				return ((MessageTriggering) t).getCycleTime2(cfg);
			case REPETITIONS:
				return ((MessageTriggering) t).getDBCGenMsgNrOfRepetition(cfg);
		}
		// Reached only if the switch has no case for the marker; each of the five constants
		// currently has one.
		return null;
	}

}
