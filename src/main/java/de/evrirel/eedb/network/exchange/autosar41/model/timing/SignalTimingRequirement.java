/*
 * Holds one signal's timing values for the true and false transmission modes. PDUTimingRequirement
 * reads these through the getters and the public sendType field and merges them over all signals
 * of a PDU. The CANSignalTriggering constructors fill every value from TransmissionMapping using
 * the send type. The Signal constructor sets only a cyclic send type, so its periods and repeat
 * counts stay null and its expectation flags stay false.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.timing;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.SignalTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.timing.maps.TransmissionMapping;

import java.math.BigDecimal;

import org.apache.xmlbeans.XmlObject;

public class SignalTimingRequirement extends AbstractTimingRequirement
{
	/**
	 * Read directly by PDUTimingRequirement to decide on the minimum delay and to pick the data
	 * filter of a transmission mode condition.
	 */
	public SignalDBC.CANSigDbcSendType sendType;
	
	private BigDecimal repeatingTimeTrue;
	private BigDecimal repeatingTimeFalse;
	private BigDecimal repetitionPeriodTrue;
	private BigDecimal repetitionPeriodFalse;
	private Integer numberOfRepeatsTrue;
	private Integer numberOfRepeatsFalse;

	/**
	 * Package-private flags, read through isCyclicExpected and isEventControlledExpected.
	 */
	boolean cyclicExpectedTrue;
	boolean cyclicExpectedFalse;
	boolean eventControlledExpectedTrue;
	boolean eventControlledExpectedFalse;
	
	/**
	 * Creates the timing requirement using the send type configured for the signal triggering.
	 * 
	 * @param model
	 * @param parent
	 * @param s
	 */
	public SignalTimingRequirement(AutosarExportModel41 model, AbstractModelElement parent, CANSignalTriggering s)
	{
		// Reads the send type from the triggering's configuration and passes it on to the full
		// constructor.
		this(model, parent, s, s.getDBCGenSigSendType(model.getCfg()));
	}
	
	public SignalTimingRequirement(AutosarExportModel41 model, AbstractModelElement parent, CANSignalTriggering s, SignalDBC.CANSigDbcSendType sendType)
	{
		super(model, parent, parent.getBusFilter(), parent.getEcuFilter(), parent.getCPUPortFilter(), s);
		
		initTiming(model, s, sendType);
	}

	/**
	 * Each value is fetched once per mode with the same configuration, triggering and send type.
	 * The getters then only select the stored field.
	 */
	private void initTiming(AutosarExportModel41 model, CANSignalTriggering s, SignalDBC.CANSigDbcSendType sendType)
	{
		this.sendType = sendType;
		repeatingTimeTrue = TransmissionMapping.getRepeatingTime(model.getCfg(), s, sendType, true);
		repeatingTimeFalse = TransmissionMapping.getRepeatingTime(model.getCfg(), s, sendType, false);
		repetitionPeriodTrue = TransmissionMapping.getRepetitionPeriod(model.getCfg(), s, sendType, true);
		repetitionPeriodFalse = TransmissionMapping.getRepetitionPeriod(model.getCfg(), s, sendType, false);
		numberOfRepeatsTrue = TransmissionMapping.getNumberOfRepeats(model.getCfg(), s, sendType, true);
		numberOfRepeatsFalse = TransmissionMapping.getNumberOfRepeats(model.getCfg(), s, sendType, false);
		cyclicExpectedTrue = TransmissionMapping.isCyclicExcpected(model.getCfg(), s, sendType, true);
		cyclicExpectedFalse = TransmissionMapping.isCyclicExcpected(model.getCfg(), s, sendType, false);
		eventControlledExpectedTrue = TransmissionMapping.isEventControlledExcpected(model.getCfg(), s, sendType, true);
		eventControlledExpectedFalse = TransmissionMapping.isEventControlledExcpected(model.getCfg(), s, sendType, false);
	}
	
	/**
	 * Creates a cyclic timing requirement for the signal.
	 * 
	 * @param model
	 * @param parent
	 * @param s
	 */
	public SignalTimingRequirement(AutosarExportModel41 model, AbstractModelElement parent, Signal s)
	{
		super(model, parent, parent.getBusFilter(), parent.getEcuFilter(), parent.getCPUPortFilter(), s);
		// Nothing else is initialised here, so all getters on this instance return null or false.
		this.sendType = SignalDBC.CANSigDbcSendType.DBC_CYCLIC;
	}
	
	public boolean isCyclicExpected(boolean transmissionMode)
	{
		return transmissionMode ? cyclicExpectedTrue : cyclicExpectedFalse;
	}
	
	public boolean isEventControlledExpected(boolean transmissionMode)
	{
		return transmissionMode ? eventControlledExpectedTrue : eventControlledExpectedFalse;
	}
	
	/**
	 * Each getter returns the true-mode field when transmissionMode is true, and the false-mode
	 * field otherwise.
	 */
	public BigDecimal getRepeatingTime(boolean transmissionMode) 
	{
		return transmissionMode ? repeatingTimeTrue : repeatingTimeFalse;
	}

	public BigDecimal getRepetitionPeriod(boolean transmissionMode)
	{
		return transmissionMode ? repetitionPeriodTrue : repetitionPeriodFalse;
	}

	public Integer getNumberOfRepeats(boolean transmissionMode)
	{
		return transmissionMode ? numberOfRepeatsTrue : numberOfRepeatsFalse;
	}
	
	private SignalTriggering getSignalTriggering()
	{
		return (SignalTriggering)getParent();
	}
	
	@Override
	protected void exportInternal(AutosarExportContext41 context, XmlObject packages)
	{
		
	}
}
