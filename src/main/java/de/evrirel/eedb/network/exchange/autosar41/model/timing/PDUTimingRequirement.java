/*
 * Builds the I-PDU timing element of a message from the timing of its signal triggerings. The
 * constructor collects inputs from the bus, the message and its message triggering, and then
 * records validation exceptions from that state. Later, exportInternal reads the same fields.
 * Per-signal values from SignalTimingRequirement are merged over all triggerings, separately for
 * the true and false transmission modes: the shortest repeating time, the shortest repetition
 * period and the highest repeat count win. Export writes the minimum delay, then a transmission
 * mode declaration with cyclic and event-controlled parts, then one transmission mode condition
 * per exportable signal triggering, each pointing at its signal-to-PDU mapping.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.timing;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.AbstractSignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SignalToPDUMapping;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarEmptyFieldValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarActiveSecure;
import de.evrirel.eedb.network.exchange.autosarcommons.timingmaps.DataFilterMap;
import de.evrirel.eedb.network.exchange.autosarcommons.timingmaps.DataFilterMapping;
import de.evrirel.eedb.network.exchange.autosarcommons.timingmaps.DataFilterType;
import de.evrirel.eedb.network.exchange.fibex.exporting.FibexExportConstants;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.CYCLICTIMING;
import org.autosar.schema.r40.DATAFILTER;
import org.autosar.schema.r40.DATAFILTERTYPEENUM;
import org.autosar.schema.r40.EVENTCONTROLLEDTIMING;
import org.autosar.schema.r40.IPDUTIMING;
import org.autosar.schema.r40.ISIGNALTOIPDUMAPPINGSUBTYPESENUM;
import org.autosar.schema.r40.TRANSMISSIONMODECONDITION;
import org.autosar.schema.r40.TRANSMISSIONMODEDECLARATION;
import org.autosar.schema.r40.TRANSMISSIONMODETIMING;

public class PDUTimingRequirement extends AbstractTimingRequirement<IPDUTIMING>
{
	/**
	 * Property keys passed to checkForNullException, which names the missing field in the reported
	 * validation problem.
	 */
	private static final String MESSAGE_SIGNAL_TRIGGERING = "message.signalTriggering";
	private static final String MESSAGE_TRIGGERING        = "bus.messageTriggering";
	private static final String SIGNAL_TRIGGERINGS        = "bus.signalTriggering";
	private static final String MESSAGE_SIGNAL_TRIGGERINGS = "message.signalTriggerings";

	/**
	 * Inhibit time taken from the message triggering; it stays null when the bus has no message
	 * triggerings or none is found for the message.
	 */
	private Double minDelayTime;
	private Integer startDelayTime;
	/**
	 * Filled in init from the constructor argument. Every merge helper and the condition export
	 * iterate over this list.
	 */
	private List<AbstractSignalTriggering> signalTriggerings = new ArrayList<AbstractSignalTriggering>();
	
	private String msgElementName;
	
	/**
	 * True for TP messages on CAN; exportInternal then writes nothing into the element.
	 */
	private boolean empty;
	
	/**
	 * Set only when the parent is an AbstractPDU, and otherwise left null. It is used to build the
	 * lookup key for multiplexed signals.
	 */
	private Integer muxGroup;

	/**
	 * True only when the positions returned for a null mux group are exactly one and that one is a
	 * mux position. In that case MINIMUM-DELAY is not written.
	 */
	private boolean onlyMuxSignalInStaticPart;
	
	public PDUTimingRequirement(AutosarExportModel41 model, AbstractModelElement<?> parent, Bus bus, Message msg, List<? extends AbstractSignalTriggering> signalTriggerings)
	{
		super(model, parent, parent.getBusFilter(), parent.getEcuFilter(), parent.getCPUPortFilter(), bus, msg);
		
		// Computed before init so that the flag holds even if init reports missing data.
		this.empty = bus instanceof CANBus && msg instanceof TriggeredMessage && msg.isTp();
		
		// init must run before exportExceptions, because the exception checks read minDelayTime
		// and msgElementName, which init sets.
		init(bus, msg, signalTriggerings ,model.getCfg());
		
		if(parent instanceof AbstractPDU)
			muxGroup = ((AbstractPDU)parent).getMuxGroup();
		
		exportExceptions();
	}

	private void init(Bus bus, Message msg, List<? extends AbstractSignalTriggering> signalTriggerings, Configuration cfg)
	{
		// A null list is reported as an error by the parent check; the returned value, when not
		// null, is copied into this element's own list.
		List<? extends AbstractSignalTriggering> checkedTriggerings = getParent().<List<? extends AbstractSignalTriggering>> checkForNullException(AutosarValidationException.TYPE.ERROR,msg, MESSAGE_SIGNAL_TRIGGERINGS, 
				SIGNAL_TRIGGERINGS, signalTriggerings);
		// A null check result leaves the list empty, so every later aggregation yields null or
		// false instead of failing.
		if(checkedTriggerings!=null)
			this.signalTriggerings.addAll(checkedTriggerings);
		
		Collection<SignalPosition> staticPart = msg.getMessageStructure().getSignalPositionsWithMUXGroup(cfg, null);
		// The ternary avoids calling iterator().next() on an empty or multi-element collection.
		onlyMuxSignalInStaticPart = staticPart.size() == 1 ? AutosarExportHelper.isMuxPosition(getModel(), staticPart.iterator().next()) : false;
		
		msgElementName = getBusnetElementName(msg);
		if(bus instanceof BusWithMessageTriggerings)
		{
			MessageTriggering trig = getParent().<MessageTriggering> checkForNullException(AutosarValidationException.TYPE.ERROR, msg, MESSAGE_TRIGGERING, 
					MESSAGE_SIGNAL_TRIGGERING, ((BusWithMessageTriggerings) bus).findTriggeringFor(msg));

			if(trig!=null)
			{
				// Both delay values come from the same triggering, so they are null together when
				// no triggering was found.
				minDelayTime = computeMinDelayTime(getModel().getCfg(), trig);
				startDelayTime = trig.getDBCGenMsgStartDelayTime(getModel().getCfg());
			}
		}
	}
	
	public void initTriggering(MessageTriggering t)
	{
	}
	
	public void setSignalTriggerings(List<AbstractSignalTriggering> signalTriggerings)
	{
		// Replaces the list reference itself. Later exports see any changes the caller makes to
		// the passed list.
		this.signalTriggerings = signalTriggerings;
	}

	/**
	 * Returns the message delay time as is when it is present. Otherwise it falls back to the
	 * cycle times scaled by 0.1. Example: cycle time 100 and fast cycle time 20 give min(100, 20)
	 * * 0.1 = 2.0. With only cycle time 100 set, the result is 10.0.
	 */
	private Double computeMinDelayTime(Configuration cfg, MessageTriggering trig)
	{
		BigDecimal msgDelayTime = trig.getDBCGenMsgDelayTime(getModel().getCfg());
		if (msgDelayTime != null)
			return msgDelayTime.doubleValue();

		BigDecimal time = trig.getDBCGenMsgCycleTime(cfg);
		BigDecimal timeFast = trig.getDBCGenMsgCycleTimeFast(cfg);

		if (time == null && timeFast == null)
			return null;

		if (time != null && timeFast != null)
			return (double) Math.min(time.intValue(), timeFast.intValue()) * 0.1;

		return (time == null ? timeFast : time).doubleValue() * 0.1;
	}
	
	/**
	 * True as soon as any signal expects event-controlled sending in the given mode.
	 */
	private boolean isEventControlledExpected(boolean transMode)
	{
		for(SignalTimingRequirement timing : getTimings())
		{
			if(timing.isEventControlledExpected(transMode))
				return true;
		}
		
		return false;
	}
	
	/**
	 * For each triggering, uses the secured timing when the parent is IAutosarActiveSecure, this
	 * element is not under a PDUASRTriggering and a secured timing exists. In every other case it
	 * uses the normal timing.
	 */
	private List<SignalTimingRequirement> getTimings()
	{
		List<SignalTimingRequirement> timings = new ArrayList<SignalTimingRequirement>();
		for(final AbstractSignalTriggering t : signalTriggerings)
		{
			boolean isActiveSecure = parent instanceof IAutosarActiveSecure;
			if(isActiveSecure && isPDU() && t.getTimingAbgesichert()!=null)
				timings.add( t.getTimingAbgesichert() );
			else
				timings.add( t.getTiming() );
		}
		
		return timings;
	}
	
	/**
	 * Smallest non-null repeating time over all signals, or null if none has one. Example: 100 and
	 * 50 give 50.
	 */
	private BigDecimal getTimePeriod(boolean transmissionMode)
	{
		BigDecimal minRepeatingTime = null;
		for(SignalTimingRequirement timing : getTimings())
		{
			BigDecimal repeatingTime = timing.getRepeatingTime(transmissionMode);
			if(repeatingTime !=null && (minRepeatingTime==null || repeatingTime.compareTo(minRepeatingTime)<0))
				minRepeatingTime = repeatingTime;
		}

		return minRepeatingTime;
	}
	
	private BigDecimal getRepetitionPeriod(boolean transmissionMode)
	{
		BigDecimal minRepetitionPeriod = null;
		for(SignalTimingRequirement timing : getTimings())
		{
			BigDecimal repetitionPeriod = timing.getRepetitionPeriod(transmissionMode);
			if(repetitionPeriod !=null && (minRepetitionPeriod==null || repetitionPeriod.compareTo(minRepetitionPeriod)<0))
				minRepetitionPeriod = repetitionPeriod;
		}
		return minRepetitionPeriod;
	}

	/**
	 * Largest non-null repeat count over all signals, unlike the period helpers, which take the
	 * minimum. Example: 2 and 3 give 3.
	 */
	private Integer getNumberOfRepeats(boolean transmissionMode)
	{
		Integer maxNumberOfRepeats = null;
		for(SignalTimingRequirement timing : getTimings())
		{
			Integer numberOfRepeats = timing.getNumberOfRepeats(transmissionMode);
			if(numberOfRepeats!=null 
					&& (maxNumberOfRepeats==null || numberOfRepeats.compareTo(maxNumberOfRepeats)>0 ))
				maxNumberOfRepeats = numberOfRepeats;
		}
		return maxNumberOfRepeats;
	}
	
	private boolean exportCyclic(boolean transmissionMode)
	{
		return  getTimePeriod(transmissionMode) != null;
	}
	
	private boolean exportEventControlled(boolean transmissionMode)
	{
		return getRepetitionPeriod(transmissionMode) !=null || getNumberOfRepeats(transmissionMode) !=null;
	}
	
	/**
	 * True when at least one signal has an on-change send type. Signals with a null send type are
	 * skipped.
	 */
	private boolean exportDelayTime()
	{
		for(SignalTimingRequirement timing : getTimings())
		{
			if(timing.sendType!=null && timing.sendType.isOnChange())
				return true;
		}
		return false;
	}

	private boolean isPDU()
	{
		return !(this.parent instanceof PDUASRTriggering);
	}
	
	/**
	 * An on-change signal without an inhibit time only gives a warning. Missing event-controlled
	 * values give errors. False-mode values are checked only when no signal expects event control
	 * in true mode.
	 */
	private void exportExceptions()
	{
		// 1 Exception DelayTime
		if(exportDelayTime() && this.minDelayTime==null) 
		{
			addException(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.WARNING, getParent(), msgElementName, "messageTriggering.dbcGenMsgDelayTimePrim", "INHIBIT-TIME"));
		}
		
		// 2 Exception TransmMode true
		if(isEventControlledExpected(true))
		{
			if( getRepetitionPeriod(true)==null )
				addException(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.ERROR, getParent(), msgElementName, "messageStructure.repetitionPeriodTrue", "REPETITION-PERIOD"));
			if( getNumberOfRepeats(true)==null )
				addException(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.ERROR, getParent(), msgElementName, "messageStructure.numberOfRepeatsTrue", "NUMBER-OF-REPEATS"));
		} 
		else // 3 Exception TransmMode false
		{
			if( isEventControlledExpected(false) )
			{
				if( getRepetitionPeriod(false)==null )
					addException(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.ERROR, getParent(), msgElementName, "messageStructure.repetitionPeriodTrue", "REPETITION-PERIOD"));
				if( getNumberOfRepeats(false)==null )
					addException(new AutosarEmptyFieldValidationException(AutosarValidationException.TYPE.ERROR, getParent(), msgElementName, "messageStructure.numberOfRepeatsTrue", "NUMBER-OF-REPEATS"));
			}
		}
	}
	
	@Override
	protected void exportInternal(AutosarExportContext41 context, IPDUTIMING pduTiming)
	{
		if(empty) return; // TP messages on CAN get no timing content
		
		{
			// ### POSITION 1: Minimum delay Time OnChange
			if(!onlyMuxSignalInStaticPart && exportDelayTime() && minDelayTime != null) 
				pduTiming.addNewMINIMUMDELAY().setDoubleValue(minDelayTime / 1000.0);
			
			// ### POSITION 2:
			TRANSMISSIONMODEDECLARATION transModeDeclaration = pduTiming.addNewTRANSMISSIONMODEDECLARATION();
			
			// ### False Time Condition
			TRANSMISSIONMODETIMING transmissionModeFalse = null;
			
			// The false-mode timing is created lazily, at most once, and then shared by the cyclic
			// part and the event-controlled part.
			if(exportCyclic(false)) {
				transmissionModeFalse = transModeDeclaration.addNewTRANSMISSIONMODEFALSETIMING();  // ### Position 2a _1
				
				exportCyclic(transmissionModeFalse.addNewCYCLICTIMING(),false); 
			}
			
			if(exportEventControlled(false)) {
				if(transmissionModeFalse==null) // if not set yet
					transmissionModeFalse = transModeDeclaration.addNewTRANSMISSIONMODEFALSETIMING();
				
				exportEventControlled(transmissionModeFalse.addNewEVENTCONTROLLEDTIMING(), false);
			}
			
			// ### True Time Condition
			TRANSMISSIONMODETIMING transmissionModeTrue = null;
			
			if(exportCyclic(true)) {
				transmissionModeTrue = transModeDeclaration.addNewTRANSMISSIONMODETRUETIMING(); // ### Position 2b _2
				
				exportCyclic(transmissionModeTrue.addNewCYCLICTIMING(), true);
			}
			
			if(exportEventControlled(true)) {
				if(transmissionModeTrue==null) // if not set yet
					transmissionModeTrue = transModeDeclaration.addNewTRANSMISSIONMODETRUETIMING();
				
				exportEventControlled(transmissionModeTrue.addNewEVENTCONTROLLEDTIMING(), true);
			}
			
			// ### TRANSMISSIONMODECONDITIONS
			List<AbstractSignalTriggering> filteredSignalTriggerings = new ArrayList<AbstractSignalTriggering>();
			// Only triggerings that are exportable in this context get a condition. The conditions
			// container is added only when at least one remains.
			for(final AbstractSignalTriggering t : signalTriggerings) {
				if(t.isExportable(context)) {
					filteredSignalTriggerings.add(t);
				}
			}
			
			if(!filteredSignalTriggerings.isEmpty()) {
				TRANSMISSIONMODEDECLARATION.TRANSMISSIONMODECONDITIONS transModeConditions = transModeDeclaration.addNewTRANSMISSIONMODECONDITIONS();
				
				for(final AbstractSignalTriggering t : filteredSignalTriggerings) {
					exportTransModeCondition(transModeConditions, t);
				}
			}
		}
	}
	
	private void exportTransModeCondition(TRANSMISSIONMODEDECLARATION.TRANSMISSIONMODECONDITIONS t, AbstractSignalTriggering signalTriggering) // ### Position 2c
	{
		TRANSMISSIONMODECONDITION e = t.addNewTRANSMISSIONMODECONDITION();
		
		// The filter comes from the normal timing's send type, even when getTimings would pick the
		// secured timing.
		DataFilterMap map = DataFilterMapping.getDataFilter(signalTriggering.getTiming().sendType);
		
		DATAFILTER filter = e.addNewDATAFILTER();
		
		// Only MASKED_NEW_DIFFERS maps to MASKED_NEW_DIFFERS_X. Every other mapped type is written
		// as ALWAYS.
		if(map.type==DataFilterType.MASKED_NEW_DIFFERS)
			filter.addNewDATAFILTERTYPE().set(DATAFILTERTYPEENUM.MASKED_NEW_DIFFERS_X);
		else
			// TODO others please
			filter.addNewDATAFILTERTYPE().set(DATAFILTERTYPEENUM.ALWAYS);

		// MASK and X are each written only when the mapping supplies a value.
		if(map.mask!=null)
			filter.addNewMASK().setStringValue(String.valueOf(map.mask));
		
		if(map.value!=null)
			filter.addNewX().setStringValue(String.valueOf(map.value));

		SignalToPDUMapping signalMapping = findSignalToPDUMapping(signalTriggering);
		TRANSMISSIONMODECONDITION.ISIGNALINIPDUREF sigPduRef = e.addNewISIGNALINIPDUREF();
		{
			// The reference destination is always set. Its path text is set only when a mapping
			// was found.
			sigPduRef.setDEST(ISIGNALTOIPDUMAPPINGSUBTYPESENUM.I_SIGNAL_TO_I_PDU_MAPPING);

			if(signalMapping!=null)
				setText(sigPduRef, signalMapping.getPath());
		}
	}

	private SignalToPDUMapping findSignalToPDUMapping(AbstractSignalTriggering signalTriggering)
	{
		// Multiplexed SignalTriggerings are looked up with a key that includes muxGroup; all other
		// triggerings use the bus, message and signal names only.
		List<SignalToPDUMapping> signalMappings = getModel().findElementsWithBusMsgSignalName(SignalToPDUMapping.class, 
				signalTriggering instanceof SignalTriggering && ((SignalTriggering)signalTriggering).isMuxSignal() ?
						getModel().getBusMsgSigMuxName(signalTriggering.getBusName(), signalTriggering.getMsgName(), signalTriggering.getSignalName(), muxGroup) : 
							getModel().getBusMsgSigName(signalTriggering.getBusName(), signalTriggering.getMsgName(), signalTriggering.getSignalName())  );
		boolean isActiveSecure = parent instanceof IAutosarActiveSecure;
		for(SignalToPDUMapping mapping : signalMappings)
		{
			// Returns the first mapping whose parent matches this element's parent in being
			// IAutosarActiveSecure. If none matches, it returns null.
			if(isActiveSecure == mapping.getParent() instanceof IAutosarActiveSecure)
				return mapping;
		}
		return null;
	}
	
	private void exportEventControlled(EVENTCONTROLLEDTIMING e, boolean transmissionMode) // ### Position 2c1_1-
	{
		// The period is divided by FibexExportConstants.TAUSEND before it is written as a double.
		if(getRepetitionPeriod(transmissionMode) != null)
			e.addNewREPETITIONPERIOD().addNewVALUE().setDoubleValue(getRepetitionPeriod(transmissionMode).divide(FibexExportConstants.TAUSEND).doubleValue());
		if(getNumberOfRepeats(transmissionMode)!=null)
			e.addNewNUMBEROFREPETITIONS().setStringValue(String.valueOf(getNumberOfRepeats(transmissionMode).toString()));
	}
	
	private CYCLICTIMING exportCyclic(CYCLICTIMING e, boolean transmissionMode) // ### Position 2c1_2
	{
		if(getTimePeriod(transmissionMode) != null)
		{
			// TIMEPERIOD and TIMEOFFSET are written only when a time period exists. The start
			// delay is divided by 1000.0, so 20 becomes 0.02.
			e.addNewTIMEPERIOD().addNewVALUE().setDoubleValue(getTimePeriod(transmissionMode).divide(FibexExportConstants.TAUSEND).doubleValue());
			
			// ### POSITION 3:
			if(startDelayTime!=null) // export if available and not null
				e.addNewTIMEOFFSET().addNewVALUE().setDoubleValue(startDelayTime / 1000.0);
		}
		return e;
	}
}
