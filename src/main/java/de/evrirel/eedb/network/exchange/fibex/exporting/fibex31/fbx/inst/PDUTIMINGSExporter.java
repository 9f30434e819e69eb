/*
 * Writes the FIBEX timing elements of one PDU triggering from its DBC send attributes. export adds
 * a cyclic timing when the message send type is DBC_CYCLIC. It then keeps only the PDU's signal
 * triggerings whose send type is event or activity based for one multiplex code, and exportTiming
 * turns each of them into event-controlled and/or cyclic timing entries with signal conditions.
 * Every helper appends new children to the PDUTIMINGS element it is given, so calling export twice
 * on the same element duplicates entries. All times are taken as milliseconds and written as XML
 * durations through createDuration.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Equal;

import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.fbx.CYCLICTIMINGTYPE;
import fibex3.net.asam.xml.fbx.EVENTCONTROLLEDTIMINGTYPE;
import fibex3.net.asam.xml.fbx.EXECUTECONDITIONSIGNALSTATETYPE;
import fibex3.net.asam.xml.fbx.EXECUTECONDITIONTYPE;
import fibex3.net.asam.xml.fbx.PDUTIMINGS;
import fibex3.net.asam.xml.fbx.SIGNALINSTANCEREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTRIGGER;
import fibex3.net.asam.xml.fbx.TIMERANGETYPE;
import fibex3.net.asam.xml.fbx.TOLERANCE;

import java.math.BigDecimal;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.xmlbeans.GDuration;

public class PDUTIMINGSExporter {

	/**
	 * Exports the timings of the given PDU triggering.
	 */
	public PDUTIMINGS export(FIBEX31ExportContext _context, PDUTIMINGS t, FlexRayChannel pChannel,
			PDUTriggering pduT, Integer muxCode) {
		// The message-level cyclic entry comes first and uses the static part cycle time with no
		// start offset; signal-driven entries are appended after it in the set's order.
		if (pduT.getDBCGenMsgSendType(_context.config) == CANMsgDbcSendType.DBC_CYCLIC) {
			exportCyclicTiming(_context, t, pduT);
		}
		// muxCode selects which signal positions count; PDUTRIGGERINGTYPEExporter passes null for
		// the static part and for messages without multiplex groups.
		for (CANSignalTriggering sigT : getTimingRelevantSignalTriggerings(_context, pduT, muxCode)) {
			exportTiming(_context, t, pduT, sigT);
		}
		return t;
	}

	/**
	 * Finds and returns a sorted set of timing relevant {@link CANSignalTriggering}s for the given {@link PDUTriggering}.
	 * Timing relevant means, one of the following interval types:
	 *  DBC_ON_WRITE, DBC_ON_WRITE_WITH_REPETITION, DBC_ON_CHANGE,
	 *  DBC_ON_CHANGE_WITH_REPETITION, DBC_IF_ACTIVE, DBC_IF_ACTIVE_WITH_REPETITION,
	 *  DBC_ON_CHANGE_AND_IF_ACTIVE, DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION
	 *  
	 *  DBC_CYCLIC and DBC_NO_SIG_SEND_TYPE are not timing relevant signal triggerings and will be ignored. 
	 */
	public SortedSet<CANSignalTriggering> getTimingRelevantSignalTriggerings(FIBEX31ExportContext _context, PDUTriggering pduT, Integer muxCode) {
		// A TreeSet without a comparator relies on the natural ordering of CANSignalTriggering,
		// which fixes the export order and drops triggerings that compare as equal.
		SortedSet<CANSignalTriggering> signalTriggerings = new TreeSet<CANSignalTriggering>();
		for (CANSignalTriggering sigT : pduT.getSignalTriggerings(_context.config)) {
			SignalPosition pos = sigT.getSignalPosition();
			// A triggering is kept only if its send type is neither DBC_NO_SIG_SEND_TYPE nor
			// DBC_CYCLIC, its position's multiplex flag is not set, and its position's multiplex
			// code matches muxCode according to Equal.areObjectsEqual.
			if (sigT.getDBCGenSigSendType(_context.config) != SignalDBC.CANSigDbcSendType.DBC_NO_SIG_SEND_TYPE
					&& sigT.getDBCGenSigSendType(_context.config) != SignalDBC.CANSigDbcSendType.DBC_CYCLIC
					&& !pos.isMultiplexFlag() && Equal.areObjectsEqual(pos.getMultiplexCode(), muxCode))
				signalTriggerings.add(sigT);
		}
		// An empty set means there is no signal-driven timing; PDUTRIGGERINGTYPEExporter uses this
		// to decide whether to create a TIMINGS element at all.
		return signalTriggerings;
	}

	/**
	 * Exports a single signal triggering timing.
	 */
	protected void exportTiming(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		// Each send type maps to one helper; the types that getTimingRelevantSignalTriggerings
		// excludes reach the default branch and add nothing.
		switch (sigT.getDBCGenSigSendType(_context.config)) {
		case DBC_ON_WRITE:
			exportOnWrite(_context, t, pduT, sigT);
			break;
		case DBC_ON_WRITE_WITH_REPETITION:
			exportOnWriteWithRepetition(_context, t, pduT, sigT);
			break;
		case DBC_ON_CHANGE:
			exportOnChange(_context, t, pduT, sigT);
			break;
		case DBC_ON_CHANGE_WITH_REPETITION:
			exportOnChangeWithRepetition(_context, t, pduT, sigT);
			break;
		case DBC_IF_ACTIVE:
			exportIfActive(_context, t, pduT, sigT);
			break;
		case DBC_IF_ACTIVE_WITH_REPETITION:
			exportIfActiveWithRepetition(_context, t, pduT, sigT);
			break;
		case DBC_ON_CHANGE_AND_IF_ACTIVE:
			exportOnChangeAndIfActive(_context, t, pduT, sigT);
			break;
		case DBC_ON_CHANGE_AND_IF_ACTIVE_WITH_REPETITION:
			exportOnChangeAndIfActiveWithRepetition(_context, t, pduT, sigT);
			break;
		default:
			// nothing to do for DBC_CYCLIC and DBC_NO_SIG_SEND_TYPE
			break;
		}
	}

	/**
	 * DBC: on change + if active + repetitions
	 */
	private void exportOnChangeAndIfActiveWithRepetition(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		// Combines the on-change entry, which is debounced by the message delay time and sent when
		// the value changes, with the if-active cycle, which runs from the signal leaving its
		// default until it returns to it.
		Integer rep = sigT.getDBCGenSigActiveRepetitionsPrim(_context.config).getValue();
		EVENTCONTROLLEDTIMINGTYPE eventType = addEventControlledTiming(t, (Number) pduT.getDBCGenMsgDelayTimePrim(_context.config).getValue());
		addCondition(_context, eventType.addNewSENDCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_CHANGED, pduT, sigT);
		CYCLICTIMINGTYPE cycleType = addCyclicTiming(_context, t, pduT);
		addCondition(_context, cycleType.addNewSTARTCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_NOT_DEFAULT, pduT, sigT);
		addCondition(_context, cycleType.addNewSTOPCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_DEFAULT, pduT, sigT);
		// Unlike the event-controlled variants, the cyclic variants always write FINALREPETITIONS,
		// using 0 when the signal has no repetition value.
		cycleType.setFINALREPETITIONS(rep == null ? 0 : rep);
	}

	/**
	 * DBC: on change + if active
	 */
	private void exportOnChangeAndIfActive(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		// Builds the same two entries as the repetition variant but writes no FINALREPETITIONS.
		EVENTCONTROLLEDTIMINGTYPE eventType = addEventControlledTiming(t, (Number) pduT.getDBCGenMsgDelayTimePrim(_context.config).getValue());
		addCondition(_context, eventType.addNewSENDCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_CHANGED, pduT, sigT);
		CYCLICTIMINGTYPE cycleType = addCyclicTiming(_context, t, pduT);
		addCondition(_context, cycleType.addNewSTARTCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_NOT_DEFAULT, pduT, sigT);
		addCondition(_context, cycleType.addNewSTOPCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_DEFAULT, pduT, sigT);
	}

	/**
	 * DBC: if active + repetition
	 */
	private void exportIfActiveWithRepetition(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		// Only a cyclic timing is written, at the PDU cycle time from getCycleTime2, started when
		// the signal takes a non-default value and stopped when it returns to its default.
		CYCLICTIMINGTYPE type = addCyclicTiming(_context, t, pduT);
		addCondition(_context, type.addNewSTARTCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_NOT_DEFAULT, pduT, sigT);
		addCondition(_context, type.addNewSTOPCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_DEFAULT, pduT, sigT);
		Integer rep = sigT.getDBCGenSigActiveRepetitionsPrim(_context.config).getValue();
		type.setFINALREPETITIONS(rep == null ? 0 : rep);
	}

	/**
	 * DBC: if active
	 */
	private void exportIfActive(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		CYCLICTIMINGTYPE type = addCyclicTiming(_context, t, pduT);
		addCondition(_context, type.addNewSTARTCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_NOT_DEFAULT, pduT, sigT);
		addCondition(_context, type.addNewSTOPCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_DEFAULT, pduT, sigT);
	}
	
	/**
	 * DBC: on change + repetitions
	 */
	private void exportOnChangeWithRepetition(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		BigDecimal delayTimePrimValue = pduT.getDBCGenMsgDelayTimePrim(_context.config).getValue();
		// The delay time is truncated to whole milliseconds for the tolerance minimum, so 12.7
		// becomes 12; a missing value stays null and later becomes 0.
		Integer delayTimePrimValue2 = delayTimePrimValue != null ? delayTimePrimValue.intValue() : null;
		// Here the fast cycle time serves as both the debounce value and the tolerance maximum,
		// and the delay time is the tolerance minimum; e.g. fast cycle 20 and delay 10 give a 20
		// ms debounce with a tolerance of 10 to 20 ms.
		EVENTCONTROLLEDTIMINGTYPE type =
				addEventControlledTiming(t, 
										pduT.getDBCGenMsgCycleTimeFast(_context.config), 
										delayTimePrimValue2,
										pduT.getDBCGenMsgCycleTimeFast(_context.config));
		
		addCondition(_context, type.addNewSENDCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_CHANGED, pduT, sigT);
		Integer rep = sigT.getDBCGenSigActiveRepetitionsPrim(_context.config).getValue();
		// The repetition count is written only when it is set, so FINALREPETITIONS is left out
		// rather than written as 0.
		if (rep != null)
			type.setFINALREPETITIONS(rep);
	}

	/**
	 * DBC: on change
	 */
	private void exportOnChange(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		// The debounce is the message delay time, or zero when it has no value; no tolerance is
		// added.
		EVENTCONTROLLEDTIMINGTYPE type = addEventControlledTiming(t, (Number) pduT.getDBCGenMsgDelayTimePrim(_context.config).getValue());
		addCondition(_context, type.addNewSENDCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.VALUE_CHANGED, pduT, sigT);
	}
	
	/**
	 * DBC: on write + repetitions
	 */
	private void exportOnWriteWithRepetition(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		Configuration cfg = _context.config;
		BigDecimal delayTimePrimValue = pduT.getDBCGenMsgDelayTimePrim(cfg).getValue();
		Integer delayTimePrimValue2 = delayTimePrimValue != null ? delayTimePrimValue.intValue() : null;
		EVENTCONTROLLEDTIMINGTYPE type =
				addEventControlledTiming(t, 
										pduT.getDBCGenMsgCycleTimeFast(cfg), 
										delayTimePrimValue2,
										pduT.getDBCGenMsgCycleTimeFast(cfg));
		// The signal state OTHER is the only difference from exportOnChangeWithRepetition, which
		// uses VALUE_CHANGED.
		addCondition(_context, type.addNewSENDCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.OTHER, pduT, sigT);
		Integer rep = sigT.getDBCGenSigActiveRepetitionsPrim(cfg).getValue();
		if (rep != null)
			type.setFINALREPETITIONS(rep);
	}

	/**
	 * DBC: on write
	 */
	private void exportOnWrite(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT, CANSignalTriggering sigT) {
		EVENTCONTROLLEDTIMINGTYPE type = addEventControlledTiming(t, (Number) pduT.getDBCGenMsgDelayTimePrim(_context.config).getValue());
		// Same as exportOnChange except that the signal state is OTHER.
		addCondition(_context, type.addNewSENDCONDITION(), EXECUTECONDITIONSIGNALSTATETYPE.OTHER, pduT, sigT);
	}

	/**
	 * Exports a cyclic timing by using the given {@link PDUTriggering}'s current MUXCycleTimeStaticPart.
	 * @see #exportCyclicTiming(FIBEX31ExportContext, PDUTIMINGS, BigDecimal, Integer)
	 */
	protected void exportCyclicTiming(FIBEX31ExportContext _context, PDUTIMINGS t, PDUTriggering pduT) {
		// Passing null as the start offset means no STARTINGTIMERANGE is written.
		exportCyclicTiming(_context, t, pduT.getMUXCycleTimeStaticPart(_context.config), null);
	}

	/**
	 * Exports a cyclic timing. All times are given in milliseconds.
	 * @param cycleTime the message cycle time in milliseconds
	 * @param startOffset the message's start offset in milliseconds
	 */
	protected void exportCyclicTiming(FIBEX31ExportContext _context, PDUTIMINGS t, BigDecimal cycleTime, Integer startOffset) {
		CYCLICTIMINGTYPE cyclicTimingType = t.addNewCYCLICTIMING();
		// add the description
		if (cycleTime != null) {
			DESCDocument.DESC cyclicTimingTypeDesc = cyclicTimingType.addNewDESC();
			// getCyclicTimingName gives e.g. "CT_100ms" for 100 and "CT_020ms" for 20.
			cyclicTimingTypeDesc.setStringValue(getCyclicTimingName(cycleTime));
		}
		
		// add cycle time xml node
		TIMERANGETYPE timeRangeType = cyclicTimingType.addNewREPEATINGTIMERANGE();
		// A null cycle time still produces a repeating range, with a zero duration and no
		// description.
		timeRangeType.setVALUE(createDuration(cycleTime == null ? BigDecimal.ZERO : cycleTime));
		
		// add a start offset if not null
		if (startOffset != null) {
			timeRangeType = cyclicTimingType.addNewSTARTINGTIMERANGE();
			// The offset is an integer millisecond count, so this conversion is exact; e.g. 5
			// becomes a duration of 0.005 s.
			timeRangeType.setVALUE(createDuration(new BigDecimal(startOffset)));
		}
	}

	/**
	 * Records the signal state on the trigger and, when both triggerings are given, adds a
	 * reference to the signal instance whose ID the context derives from the PDU's message and the
	 * signal's position.
	 */
	private void setStateAndSignalRef(FIBEX31ExportContext _context, SIGNALTRIGGER t, EXECUTECONDITIONSIGNALSTATETYPE.Enum state, PDUTriggering pduT, CANSignalTriggering sigT) {
		t.addSIGNALSTATE(state);
		if (pduT != null && sigT != null) {
			SIGNALINSTANCEREFDocument.SIGNALINSTANCEREF sigRef = t.addNewSIGNALINSTANCEREF();
			sigRef.setIDREF(_context.getSignalInstanceId(pduT.getMessage(), sigT.getSignalPosition()));
		}
	}

	/**
	 * Adds a signal condition to the given EXECUTECONDITIONTYPE. If pduT and sigT are not null, an additional SIGNALINSTANCEREF is added.
	 */
	private EXECUTECONDITIONTYPE addCondition(FIBEX31ExportContext _context, EXECUTECONDITIONTYPE type, EXECUTECONDITIONSIGNALSTATETYPE.Enum value, PDUTriggering pduT, CANSignalTriggering sigT) {
		// Each call adds one more SIGNALTRIGGER to the condition, and the same condition is
		// returned.
		SIGNALTRIGGER trigger = type.addNewSIGNALTRIGGER();
		setStateAndSignalRef(_context, trigger, value, pduT, sigT);
		return type;
	}

	private CYCLICTIMINGTYPE addCyclicTiming(FIBEX31ExportContext _context, PDUTIMINGS timings, PDUTriggering t) {
		// Reads getCycleTime2 rather than the static part cycle time used by exportCyclicTiming;
		// it adds no description or start offset and returns the element so that callers can
		// attach start and stop conditions and repetitions.
		BigDecimal cT = t.getCycleTime2(_context.config);
		CYCLICTIMINGTYPE cyclicTimingType = timings.addNewCYCLICTIMING();
		// add cycle time xml node
		TIMERANGETYPE timeRangeType = cyclicTimingType.addNewREPEATINGTIMERANGE();
		timeRangeType.setVALUE(createDuration(cT == null ? BigDecimal.ZERO : cT));
		return cyclicTimingType;
	}

	private EVENTCONTROLLEDTIMINGTYPE addEventControlledTiming(PDUTIMINGS timings, Number time, Integer min, BigDecimal max) {
		EVENTCONTROLLEDTIMINGTYPE eventControlledType = timings.addNewEVENTCONTROLLEDTIMING();
		TIMERANGETYPE timeRangeType = eventControlledType.addNewDEBOUNCETIMERANGE();
		// Going through double means the BigDecimal holds the exact binary value of that double;
		// whole millisecond values stay exact.
		timeRangeType.setVALUE(createDuration(time == null ? BigDecimal.ZERO : new BigDecimal(time.doubleValue())));
		TOLERANCE tolerance = timeRangeType.addNewTOLERANCE();
		// The ternary mixes Integer and double, so min is widened to double; e.g. 10 becomes 10.0,
		// and a null min becomes 0.
		tolerance.setMINVALUE(createDuration(new BigDecimal(min != null ? min : 0.0)));
		// A null max gives a zero maximum.
		tolerance.setMAXVALUE(createDuration(new BigDecimal(max != null ? max.doubleValue() : 0.0)));
		return eventControlledType;
	}

	/**
	 * This overload writes a debounce without a TOLERANCE element; every variant uses it except
	 * exportOnChangeWithRepetition and exportOnWriteWithRepetition.
	 */
	private EVENTCONTROLLEDTIMINGTYPE addEventControlledTiming(PDUTIMINGS timings, Number time) {
		EVENTCONTROLLEDTIMINGTYPE eventControlledType = timings.addNewEVENTCONTROLLEDTIMING();
		TIMERANGETYPE timeRangeType = eventControlledType.addNewDEBOUNCETIMERANGE();
		timeRangeType.setVALUE(createDuration(time == null ? BigDecimal.ZERO : new BigDecimal(time.doubleValue())));
		return eventControlledType;
	}

	public static GDuration createDuration(BigDecimal timeValue) {
		// Dividing by 1000 turns milliseconds into seconds, and the division always terminates, so
		// divide without a MathContext cannot throw here; e.g. 250 becomes 0.25.
		BigDecimal fractionDiv1000 = timeValue.divide(new BigDecimal("1000"));
		// Sign 1 makes the duration positive; years, months, days, hours, minutes and whole
		// seconds are all zero, and the whole value goes into the fraction field.
		return new GDuration(1,
				     		 0,
				     		 0,
				     		 0,
				     		 0,
				     		 0,
				     		 0,
				     		 fractionDiv1000);
	}

	public static String getCyclicTimingName(BigDecimal cycleTime) {
		// intValue truncates, so 12.9 gives "CT_012ms"; %03d pads to three digits, and values of
		// 1000 or more print in full, e.g. "CT_1000ms".
		return cycleTime != null ? String.format("CT_%03dms", cycleTime.intValue()) : null;
	}
}
