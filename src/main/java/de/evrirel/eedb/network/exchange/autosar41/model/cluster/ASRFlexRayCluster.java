/*
 * Converts a FlexRay cluster business object and its channel buses into an AUTOSAR FLEXRAY-CLUSTER
 * element. The constructor first reads the cluster parameters into fields through init. It then
 * builds one physical channel per bus, keeping a channel-B bus apart from the others.
 * exportInternal later writes a single conditional variant from those fields, scaling the timing
 * values and exporting the physical channels before the protocol settings. Fields that init leaves
 * null are left out of the output, while a few elements are always written with fixed or default
 * values.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigDecimal;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.FLEXRAYCLUSTER;
import org.autosar.schema.r40.FLEXRAYCLUSTERCONDITIONAL;

public class ASRFlexRayCluster extends AbstractCluster<FlexRayChannel, FlexRayPhysicalChannel> {

	/**
	 * Each key/path pair below is passed to checkForNullException when init reads the matching
	 * value, with the parameter property key first and the AUTOSAR element path second.
	 */
	private static final String FR_CLUSTER_PARAMETER_SAMPLE_CLOCK_PERIOD = "frClusterParameter.sampleClockPeriod";

	private static final String FLEXRAY_CLUSTER_SAMPLE_CLOCK_PERIOD = "FLEXRAY-CLUSTER > SAMPLE-CLOCK-PERIOD";

	private static final String FR_CLUSTER_PARAMETER_BIT = "frClusterParameter.bit";

	private static final String FLEXRAY_CLUSTER_BIT = "FLEXRAY-CLUSTER > BIT";

	/**
	 * Assigned to protocolName for every cluster in init and written unchanged as PROTOCOL-NAME.
	 */
	private static final String FLEXRAY = "Flexray";

	private static final String FR_CLUSTER_PARAMETER_PROTOCOL_VERSION = "frClusterParameter.protocolVersion";

	private static final String FLEXRAY_CLUSTER_PROTOCOL_VERSION = "FLEXRAY-CLUSTER > PROTOCOL-VERSION";

	private static final String FR_CLUSTER_PARAMETER_CAS_RX_LOW_MAX = "frClusterParameter.casRxLowMax";

	private static final String FLEXRAY_CLUSTER_CAS_RX_LOW_MAX = "FLEXRAY-CLUSTER > CAS-RX-LOW-MAX";

	private static final String FR_CLUSTER_PARAMETER_NUMBER_OF_CYCLES = "frClusterParameter.numberOfCycles";

	private static final String FLEXRAY_CLUSTER_NUMBER_OF_CYCLES = "FLEXRAY-CLUSTER > NUMBER-OF-CYCLES";

	private static final String FR_CLUSTER_PARAMETER_GD_MACRO_TICK = "frClusterParameter.gdMacroTick";

	private static final String FLEXRAY_CLUSTER_MACRO_TICK = "FLEXRAY-CLUSTER > MACRO-TICK";

	private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_IDLE = "frClusterParameter.wakeupSymbolRxIdle";

	private static final String FLEXRAY_CLUSTER_WAKEUP_RX_IDLE = "FLEXRAY-CLUSTER > WAKEUP-RX-IDLE";

	private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_LOW = "frClusterParameter.wakeupSymbolRxLow";

	private static final String FLEXRAY_CLUSTER_WAKEUP_RX_LOW = "FLEXRAY-CLUSTER > WAKEUP-RX-LOW";

	private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_WINDOW = "frClusterParameter.wakeupSymbolRxWindow";

	private static final String FLEXRAY_CLUSTER_WAKEUP_RX_WINDOW = "FLEXRAY-CLUSTER > WAKEUP-RX-WINDOW";

	/**
	 * The wakeupSymbolTxLow key is paired with the WAKEUP-TX-ACTIVE path, because init stores that
	 * parameter in wakeupTxActive.
	 */
	private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_LOW = "frClusterParameter.wakeupSymbolTxLow";

	private static final String FLEXRAY_CLUSTER_WAKEUP_TX_ACTIVE = "FLEXRAY-CLUSTER > WAKEUP-TX-ACTIVE";

	private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_IDLE = "frClusterParameter.wakeupSymbolTxIdle";

	private static final String FLEXRAY_CLUSTER_WAKEUP_TX_IDLE = "FLEXRAY-CLUSTER > WAKEUP-TX-IDLE";

	/**
	 * Raw values copied from the cluster parameters. Any field stays null when the cluster has no
	 * parameter set, and export then omits its element. The exceptions are casRxLowMax and
	 * cycleCountMax, which fall back to defaults.
	 */
	private BigDecimal sampleClockPeriod;
	/**
	 * Holds the same bit value as the bit field below. It becomes a rate only at export, by
	 * dividing 1000000 by it.
	 */
	private BigDecimal baudrate;
	private Short actionPointOffset;
	private BigDecimal bit;
	private Integer casRxLowMax;
	private Short coldStartAttempts;
	private Short cycle;
	private Integer cycleCountMax;
	/**
	 * Set to true for every cluster in init and never read from the parameters.
	 */
	private boolean detectNitError;
	private Short dynamicSlotIdlePhase;
	private Short listenNoise;
	private Short macroPerCycle;
	private BigDecimal macrotickDuration;
	private Short maxWithoutClockCorrectionFatal;
	private Short maxWithoutClockCorrectionPassive;
	private Short minislotActionPointOffset;
	private Short minislotDuration;
	private Short networkIdleTime;
	private Short numberOfMinislots;
	private Short numberOfStaticSlots;
	private Short offsetCorrectionStart;
	private Short payloadLengthStatic;
	private Short staticSlotDuration;
	private Short symbolWindow;
	// Taken from the general ActionPointOffset of the cluster parameters
	private Short symbolWindowActionPointOffset;
	private Short syncFrameIdCountMax;
	private Short transmissionStartSequenceDuration;
	private Integer wakeupRxIdle;
	private Integer wakeupRxLow;
	private Integer wakeupRxWindow;
	private Integer wakeupTxActive;
	private Integer wakeupTxIdle;

	/**
	 * Second physical channel, created only for a bus flagged as channel B. It stays null
	 * otherwise and is then skipped at export.
	 */
	public FlexRayPhysicalChannel channelB;

	/**
	 * init runs before the channels are built, so the cluster's fields are already set when each
	 * FlexRayPhysicalChannel is constructed with this cluster. Each bus must be a FlexRayChannel
	 * or the cast throws ClassCastException. A bus not flagged as channel B goes to setChannel
	 * with true, a channel-B bus goes to channelB with false. With two non-B buses, setChannel is
	 * called twice.
	 */
	public ASRFlexRayCluster(AutosarExportModel41 model, PackageCluster packageCluster, FlexRayCluster frCluster, List<Bus> busses) {
		super(model, packageCluster, frCluster, busses);

		init(model, frCluster);

		for (Bus bus : busses) {
			if (!((FlexRayChannel) bus).isChannelB()) {
				setChannel(new FlexRayPhysicalChannel(model, this, frCluster, (FlexRayChannel) bus, true));
			} else {
				channelB = new FlexRayPhysicalChannel(model, this, frCluster, (FlexRayChannel) bus, false);
			}
		}
	}

	@Override
	protected void initChannel(FlexRayChannel channel) {
		return;
	}

	/**
	 * Version, short name, protocol name and the NIT flag are set for every cluster. Parameter
	 * values are copied only when the cluster has a parameter set; otherwise every
	 * parameter-backed field stays null. Values routed through checkForNullException use ERROR
	 * severity plus the key and path constants, while the rest are copied as they are.
	 */
	private void init(AutosarExportModel41 model, FlexRayCluster frCluster) {
		initVersion(frCluster);
		setShortNameFromElement(frCluster);
		protocolName = FLEXRAY;

		detectNitError = true;

		if (frCluster.getParameter() != null) {
			sampleClockPeriod = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_SAMPLE_CLOCK_PERIOD, FLEXRAY_CLUSTER_SAMPLE_CLOCK_PERIOD, frCluster.getParameter().getSampleClockPeriod());
			// Reads getBit with the same key and path as bit below. The value is kept raw here and
			// inverted only at export.
			baudrate = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_BIT, FLEXRAY_CLUSTER_BIT, frCluster.getParameter().getBit());
			protocolVersion = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_PROTOCOL_VERSION, FLEXRAY_CLUSTER_PROTOCOL_VERSION, frCluster.getParameter().getProtocolVersion());
			actionPointOffset = frCluster.getParameter().getActionPointOffset();
			bit = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_BIT, FLEXRAY_CLUSTER_BIT, frCluster.getParameter().getBit());
			casRxLowMax = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_CAS_RX_LOW_MAX, FLEXRAY_CLUSTER_CAS_RX_LOW_MAX, frCluster.getParameter().getCASRxLowMax());
			coldStartAttempts = frCluster.getParameter().getColdStartAttempts();
			cycle = frCluster.getParameter().getGdCycle();
			cycleCountMax = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_NUMBER_OF_CYCLES, FLEXRAY_CLUSTER_NUMBER_OF_CYCLES, frCluster.getParameter().getNumberOfCycles());
			dynamicSlotIdlePhase = frCluster.getParameter().getDynamicSlotIdlePhase();
			listenNoise = frCluster.getParameter().getListenNoise();
			macroPerCycle = frCluster.getParameter().getMacroPerCycle();
			macrotickDuration = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_GD_MACRO_TICK, FLEXRAY_CLUSTER_MACRO_TICK, frCluster.getParameter().getGdMacroTick());
			maxWithoutClockCorrectionPassive = frCluster.getParameter().getMaxWithoutClockCorrectionPassive();
			maxWithoutClockCorrectionFatal = frCluster.getParameter().getMaxWithoutClockCorrectionFatal();
			minislotActionPointOffset = frCluster.getParameter().getMinislotActionPointOffset();
			minislotDuration = frCluster.getParameter().getMinislot();
			networkIdleTime = frCluster.getParameter().getNIT();
			numberOfMinislots = frCluster.getParameter().getNumberOfMinislots();
			numberOfStaticSlots = frCluster.getParameter().getNumberOfStaticSlots();
			offsetCorrectionStart = frCluster.getParameter().getOffsetCorrectionStart();
			payloadLengthStatic = frCluster.getParameter().getGPayloadLengthStatic();
			staticSlotDuration = frCluster.getParameter().getStaticSlot();
			symbolWindow = frCluster.getParameter().getSymbolWindow();
			symbolWindowActionPointOffset = frCluster.getParameter().getActionPointOffset();
			syncFrameIdCountMax = frCluster.getParameter().getSyncNodeMax();
			transmissionStartSequenceDuration = frCluster.getParameter().getTSSTransmitter();
			wakeupRxIdle = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_IDLE, FLEXRAY_CLUSTER_WAKEUP_RX_IDLE, frCluster.getParameter().getWakeupSymbolRxIdle());
			wakeupRxLow = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_LOW, FLEXRAY_CLUSTER_WAKEUP_RX_LOW, frCluster.getParameter().getWakeupSymbolRxLow());
			wakeupRxWindow = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_WINDOW, FLEXRAY_CLUSTER_WAKEUP_RX_WINDOW, frCluster.getParameter().getWakeupSymbolRxWindow());
			// The TX-low wakeup symbol value is kept as wakeupTxActive and exported as
			// WAKEUP-TX-ACTIVE.
			wakeupTxActive = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_LOW, FLEXRAY_CLUSTER_WAKEUP_TX_ACTIVE, frCluster.getParameter().getWakeupSymbolTxLow());
			wakeupTxIdle = checkForNullException(AutosarValidationException.TYPE.ERROR, frCluster.getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_IDLE, FLEXRAY_CLUSTER_WAKEUP_TX_IDLE, frCluster.getParameter().getWakeupSymbolTxIdle());
		}
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elementsAsrElement) {

		FLEXRAYCLUSTER frCluster = registerForUUID(context, elementsAsrElement.addNewFLEXRAYCLUSTER());
		frCluster.addNewSHORTNAME().setStringValue(getShortName());

		// DESC is added only when a description exists.
		if (description != null) {
			setDescription(frCluster.addNewDESC());
		}

		addClusterVersion(frCluster);

		FLEXRAYCLUSTERCONDITIONAL clusterConditional = frCluster.addNewFLEXRAYCLUSTERVARIANTS().addNewFLEXRAYCLUSTERCONDITIONAL();

		if (sampleClockPeriod != null) {
			// Divided by 10^9 before conversion, so 12.5 becomes 1.25E-8. A power-of-ten divisor
			// always gives an exact BigDecimal quotient.
			clusterConditional.addNewSAMPLECLOCKPERIOD().setDoubleValue(sampleClockPeriod.divide(BigDecimal.valueOf(1000000000L)).doubleValue());
		}
		if (baudrate != null) {
			// BAUDRATE is 1000000 divided by the bit value: bit 0.1 gives 10000000 and 0.2 gives
			// 5000000. BigDecimal.divide without a MathContext needs a nonzero divisor and an
			// exact decimal quotient, otherwise it throws ArithmeticException.
			clusterConditional.addNewBAUDRATE().setStringValue(BigDecimal.valueOf(1000000L).divide(this.baudrate).toPlainString());
		}

		FLEXRAYCLUSTERCONDITIONAL.PHYSICALCHANNELS channels = clusterConditional.addNewPHYSICALCHANNELS();
		// The channel set in the constructor is exported into PHYSICAL-CHANNELS before channel B,
		// so it comes first in the output.
		getChannel().export(context, channels);

		if (channelB != null) {
			channelB.export(context, channels);
		}

		// Always written, because init sets protocolName for every cluster.
		clusterConditional.addNewPROTOCOLNAME().setStringValue(protocolName);
		if (protocolVersion != null) {
			clusterConditional.addNewPROTOCOLVERSION().setStringValue(protocolVersion);
		}
		
		if (actionPointOffset != null) {
			clusterConditional.addNewACTIONPOINTOFFSET().setStringValue(actionPointOffset.toString());
		}
		if (bit != null) {
			// BIT is the bit value divided by 10^6, so 0.1 becomes 1.0E-7.
			clusterConditional.addNewBIT().setDoubleValue(bit.divide(BigDecimal.valueOf(1000000L)).doubleValue());
		}
		// Unlike most values, CAS-RX-LOW-MAX is always written, falling back to 29 when no value
		// was read.
		clusterConditional.addNewCASRXLOWMAX().setStringValue(casRxLowMax != null ? casRxLowMax.toString() : "29");
		if (coldStartAttempts != null) {
			clusterConditional.addNewCOLDSTARTATTEMPTS().setStringValue(coldStartAttempts.toString());
		}
		if (cycle != null) {
			// The short cycle value is divided by 10^6 as a double, so 5000 becomes 0.005.
			clusterConditional.addNewCYCLE().setDoubleValue(((double) cycle) / 1000000);
		}
		// Exported as the number of cycles minus 1, default 63
		clusterConditional.addNewCYCLECOUNTMAX().setStringValue(cycleCountMax != null ? String.valueOf(cycleCountMax - 1) : "63");
		// Always "true", since init sets detectNitError unconditionally.
		clusterConditional.addNewDETECTNITERROR().setStringValue(String.valueOf(detectNitError));
		if (dynamicSlotIdlePhase != null) {
			clusterConditional.addNewDYNAMICSLOTIDLEPHASE().setStringValue(dynamicSlotIdlePhase.toString());
		}
		// IGNORE-AFTER-TX is always written as 0, and no field feeds it.
		clusterConditional.addNewIGNOREAFTERTX().setStringValue("0");
		if (listenNoise != null) {
			clusterConditional.addNewLISTENNOISE().setStringValue(listenNoise.toString());
		}
		if (macroPerCycle != null) {
			clusterConditional.addNewMACROPERCYCLE().setStringValue(macroPerCycle.toString());
		}
		if (macrotickDuration != null) {
			// Divided by 10^6 as a double, so 1.375 becomes 1.375E-6.
			clusterConditional.addNewMACROTICKDURATION().setDoubleValue(macrotickDuration.doubleValue() / 1000000);
		}
		if (maxWithoutClockCorrectionPassive != null) {
			clusterConditional.addNewMAXWITHOUTCLOCKCORRECTIONPASSIVE().setStringValue(maxWithoutClockCorrectionPassive.toString());
		}
		if (maxWithoutClockCorrectionFatal != null) {
			clusterConditional.addNewMAXWITHOUTCLOCKCORRECTIONFATAL().setStringValue(maxWithoutClockCorrectionFatal.toString());
		}
		if (minislotActionPointOffset != null) {
			clusterConditional.addNewMINISLOTACTIONPOINTOFFSET().setStringValue(minislotActionPointOffset.toString());
		}
		if (minislotDuration != null) {
			clusterConditional.addNewMINISLOTDURATION().setStringValue(minislotDuration.toString());
		}
		if (networkIdleTime != null) {
			clusterConditional.addNewNETWORKIDLETIME().setStringValue(networkIdleTime.toString());
		}
		// NETWORK-MANAGEMENT-VECTOR-LENGTH is always written as 0, like IGNORE-AFTER-TX.
		clusterConditional.addNewNETWORKMANAGEMENTVECTORLENGTH().setStringValue("0");
		if (numberOfMinislots != null) {
			clusterConditional.addNewNUMBEROFMINISLOTS().setStringValue(numberOfMinislots.toString());
		}
		if (numberOfStaticSlots != null) {
			clusterConditional.addNewNUMBEROFSTATICSLOTS().setStringValue(numberOfStaticSlots.toString());
		}
		if (offsetCorrectionStart != null) {
			clusterConditional.addNewOFFSETCORRECTIONSTART().setStringValue(offsetCorrectionStart.toString());
		}
		if (payloadLengthStatic != null) {
			clusterConditional.addNewPAYLOADLENGTHSTATIC().setStringValue(payloadLengthStatic.toString());
		}
		if (staticSlotDuration != null) {
			clusterConditional.addNewSTATICSLOTDURATION().setStringValue(staticSlotDuration.toString());
		}
		if (symbolWindow != null) {
			clusterConditional.addNewSYMBOLWINDOW().setStringValue(symbolWindow.toString());
		}
		if (symbolWindowActionPointOffset != null) {
			// Carries the same number as ACTION-POINT-OFFSET whenever both are present.
			clusterConditional.addNewSYMBOLWINDOWACTIONPOINTOFFSET().setStringValue(symbolWindowActionPointOffset.toString());
		}
		if (syncFrameIdCountMax != null) {
			clusterConditional.addNewSYNCFRAMEIDCOUNTMAX().setStringValue(syncFrameIdCountMax.toString());
		}
		if (transmissionStartSequenceDuration != null) {
			clusterConditional.addNewTRANSMISSIONSTARTSEQUENCEDURATION().setStringValue(transmissionStartSequenceDuration.toString());
		}
		// The wakeup fields stay null when the cluster had no parameter set, and their elements
		// are then left out.
		if (wakeupRxIdle != null) {
			clusterConditional.addNewWAKEUPRXIDLE().setStringValue(wakeupRxIdle.toString());
		}
		if (wakeupRxLow != null) {
			clusterConditional.addNewWAKEUPRXLOW().setStringValue(wakeupRxLow.toString());
		}
		if (wakeupRxWindow != null) {
			clusterConditional.addNewWAKEUPRXWINDOW().setStringValue(wakeupRxWindow.toString());
		}
		if (wakeupTxActive != null) {
			clusterConditional.addNewWAKEUPTXACTIVE().setStringValue(wakeupTxActive.toString());
		}
		if (wakeupTxIdle != null) {
			clusterConditional.addNewWAKEUPTXIDLE().setStringValue(wakeupTxIdle.toString());
		}
	}
}
